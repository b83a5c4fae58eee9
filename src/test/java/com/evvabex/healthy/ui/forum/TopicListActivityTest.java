/*
 * Checks the article list opened by a topicCategoryList deep link. Without catId it lists all
 * topics; with catId and catName it lists only that category and shows catName as the title. Rows
 * are compared as comma-joined ids in adapter order, newest first. Tapping a row, or its picture,
 * must start the web page with that topic's link, while a topic without a link starts nothing.
 */
package com.evvabex.healthy.ui.forum;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.IndexArticleBean;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebRouteTest;

import org.junit.Test;

import static com.evvabex.healthy.ui.web.ListScreens.frames;
import static com.evvabex.healthy.ui.web.ListScreens.list;
import static com.evvabex.healthy.ui.web.ListScreens.row;
import static com.evvabex.healthy.ui.web.ListScreens.rows;
import static com.evvabex.healthy.ui.web.ListScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TopicListActivityTest extends WebRouteTest {

    /**
     * Despite the name, this joins the rows' ids, so a single assertion checks both which topics
     * are shown and their newest-first order.
     */
    private static String titles(TopicListActivity a) {
        StringBuilder out = new StringBuilder();
        for (Object row : rows(a)) {
            out.append(out.length() == 0 ? "" : ",").append(((IndexArticleBean) row).id);
        }
        return out.toString();
    }

    /** The topics of a category, page by page, newest first; a row opens its link. */
    @Test
    public void topicList() {
        TopicListActivity all = route("evvabex://topicCategoryList/new", TopicListActivity.class);
        assertEquals("文章列表", text(all, R.id.titleTxt));
        waitUntil(() -> rows(all).size() == 5);
        // Scrolling to the last adapter position requests the next page; the first page holds five
        // rows, so seven topics need two pages.
        list(all).scrollToPosition(list(all).getAdapter().getItemCount() - 1); // the list's end asks for the next page
        waitUntil(() -> {
            frames();
            return rows(all).size() == 7;
        });
        assertEquals("7,6,5,4,3,2,1", titles(all));

        TopicListActivity a = route("evvabex://topicCategoryList/new?catId=1&catName=健康知识", TopicListActivity.class);
        assertEquals("健康知识", text(a, R.id.titleTxt));
        waitUntil(() -> rows(a).size() == 4);
        // Category 1 holds topics 7, 5, 3 and 2, so position 1 is topic 5 and its link ends in
        // page/topic/5.
        assertEquals("7,5,3,2", titles(a));
        assertEquals("睡眠与免疫力", ((IndexArticleBean) rows(a).get(1)).title);
        tapRow(a, 1);
        assertEquals(server.url() + "page/topic/5",
                next(a, PublicWebviewActivity.class).getIntent().getStringExtra(PublicWebviewActivity.TAG_URL));
        row(a, 1).findViewById(R.id.rootImage).performClick(); // the picture opens the link too
        assertEquals(server.url() + "page/topic/5",
                next(a, PublicWebviewActivity.class).getIntent().getStringExtra(PublicWebviewActivity.TAG_URL));
        // Position 0 is topic 7, which has no link; the check is that no activity at all was
        // started.
        tapRow(a, 0);
        assertNull("a topic without a link opens nothing", shadowOf(a).getNextStartedActivity());
    }
}
