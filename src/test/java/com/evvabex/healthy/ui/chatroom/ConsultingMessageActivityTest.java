/*
 * Drives the consulting chat screen: a deep link opened in the web page starts
 * ConsultingMessageActivity, and the tests check its message list against replies stored on the
 * server. open() keeps the web page underneath, and it attaches a RoboMenu so the visibility of
 * the copy and delete items can be read. frames() advances the main looper in 16 ms steps so
 * RecyclerView layout passes run before rows are read. Adapter position 0 holds the newest
 * message, and row(...) scrolls to a position before reading it.
 */
package com.evvabex.healthy.ui.chatroom;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebRouteTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsultingMessageActivityTest extends WebRouteTest {

    /**
     * chat, list and menu are set by open(), so each test must call open() before any other
     * helper.
     */
    private ConsultingMessageActivity chat;
    private RecyclerView list;
    private RoboMenu menu;

    private void open() {
        PublicWebviewActivity web = openLink("evvabex://consultingMessage/new?productId=1");
        chat = next(web, ConsultingMessageActivity.class);
        assertFalse("the page stays under the chat", web.isFinishing());
        list = (RecyclerView) chat.findViewById(R.id.messagesList);
        menu = new RoboMenu(chat);
        // The options menu is created by hand on the RoboMenu so the test holds the same items the
        // activity shows or hides as a selection starts and ends.
        chat.onCreateOptionsMenu(menu);
        frames();
    }

    /** Lets layout passes run (they come with the display's frames). */
    private static void frames() {
        // Five 16 ms steps advance the clock about 80 ms, so work posted for the following frames,
        // such as layout and scrolling, gets to run.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private View row(int position) {
        list.scrollToPosition(position);
        frames();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; scrolling
        // and running frames first makes sure the row is bound before itemView is read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        click(chat, R.id.messageSendButton);
    }

    private void waitForCount(int count) {
        waitUntil(() -> {
            frames();
            // This polls instead of asserting once because pages and sent messages arrive
            // asynchronously; frames() inside the loop lets adapter updates reach the list.
            return list.getAdapter().getItemCount() == count;
        });
    }

    /**
     * History by pages, send, the 5 s poll (again after the screen was left; sent messages it returns
     * show once), selection, copy and delete.
     */
    @Test
    public void consultingChat() throws Exception {
        signUp(MOBILE, PASSWORD);
        for (int i = 1; i <= 6; i++) {
            // Six replies are stored before login; the first page shows five, so the sixth arrives
            // only with the next page.
            server.addReply(MOBILE, "1", "回复" + i, "王医生");
        }
        logIn(MOBILE, PASSWORD);
        open();
        assertEquals("咨询", text(chat, R.id.titleTxt));
        waitForCount(5);
        // Position 4 is the last of the five rows, the oldest in a newest-first list; reaching it
        // loads the earlier page and the count becomes 6.
        list.scrollToPosition(4); // the user scrolls up to the oldest message: the page before it comes
        waitForCount(6);
        assertEquals("回复6", rowText(row(0), R.id.messageText));
        assertEquals("回复1", rowText(row(5), R.id.messageText));
        // With nothing selected, the copy action stays hidden.
        assertFalse(menu.findItem(R.id.action_copy).isVisible());

        send("你好");
        waitForCount(7);
        send("你好，我想咨询体检套餐");
        waitForCount(8);
        // A newly sent message takes position 0, the newest end.
        assertEquals("你好，我想咨询体检套餐", rowText(row(0), R.id.messageText));
        assertEquals("", text(chat, R.id.messageInput));

        // The pause and resume check that the 5 s poll still runs after the screen was left. A
        // count of 9 afterwards means 8 rows plus the one new reply, so the sent messages that the
        // poll also returns are not added again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat); // the user leaves and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        server.addReply(MOBILE, "1", "您好，请问有什么可以帮您？", "王医生");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForCount(9);
        View reply = row(0);
        assertEquals("您好，请问有什么可以帮您？", rowText(reply, R.id.messageText));
        assertEquals("王医生", rowText(reply, R.id.messageUserName));

        // The long click starts a selection with the reply, and the plain click on row 1 then adds
        // the user's latest message; during a selection a tap selects the row.
        reply.performLongClick();
        row(1).performClick();
        assertTrue(menu.findItem(R.id.action_copy).isVisible());
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        shadowOf(chat).clickMenuItem(R.id.action_copy);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins the selected messages oldest first, one per line, as "sender: text
        // (date)"; the user's own messages carry the mobile number as sender.
        assertEquals(MOBILE + ": 你好，我想咨询体检套餐 (" + day + ")\n王医生: 您好，请问有什么可以帮您？ (" + day + ")",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse("copy ends the selection", menu.findItem(R.id.action_copy).isVisible());

        // This time only row 1, the user's second message, is selected; after it is deleted the
        // reply stays at 0 and the first sent message moves up to 1.
        row(1).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        waitForCount(8);
        assertEquals("您好，请问有什么可以帮您？", rowText(row(0), R.id.messageText));
        assertEquals("你好", rowText(row(1), R.id.messageText));
    }

    /**
     * An empty conversation: a reply arriving by the poll while nothing is shown, then a sent message appear
     * once each (no first page asked for again); over 300 characters is refused; Back first ends a selection.
     */
    @Test
    public void emptyConversationLongTextAndBack() throws Exception {
        signUpAndLogIn();
        open();
        server.addReply(MOBILE, "1", "欢迎咨询", "李护士");
        // The reply is added after open(), so the first page came back empty and only the poll can
        // bring it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForCount(1);
        assertEquals("李护士", rowText(row(0), R.id.messageUserName));

        StringBuilder tooLong = new StringBuilder();
        // 301 characters, one past the 300 limit, so the send is refused and the input keeps its
        // text.
        for (int i = 0; i < 301; i++) {
            tooLong.append('字');
        }
        send(tooLong.toString());
        assertEquals("消息内容不可以超过300字哦！", lastToast());
        assertEquals(tooLong.toString(), text(chat, R.id.messageInput));

        send("谢谢");
        waitForCount(2);
        // This is real time rather than looper time, because a page request answered by the server
        // arrives on another thread. A count still at 2 shows that the first page was not loaded
        // again on top of the poll and the send.
        Thread.sleep(1500); // time for a reply to any page request the list made
        frames();
        assertEquals("each message once", 2, list.getAdapter().getItemCount());

        // With a selection open, the first Back only clears it and keeps the activity; the second
        // Back finishes it.
        row(0).performLongClick();
        chat.onBackPressed();
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
