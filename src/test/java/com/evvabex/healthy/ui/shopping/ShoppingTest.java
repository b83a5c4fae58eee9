/*
 * Robolectric tests that drive the mall screens from the app's start. A category icon's link
 * passes through PublicWebviewActivity to CategoryProductListActivity, whose rows, pull-down
 * refresh and row clicks are checked. A mall product without a link opens ProductDetailActivity,
 * whose buy button leads to SubmitOrderActivity. A reflective helper edits a product's price
 * inside ApiServer so that decimal totals can be checked on the order screen. The tests share the
 * `server` field and the screen helpers inherited from OrderTestBase.
 */
package com.evvabex.healthy.ui.shopping;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.order.OrderTestBase;
import com.evvabex.healthy.ui.order.SubmitOrderActivity;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** The category product list and the product detail, from the mall tab of the app's start screen. */
public class ShoppingTest extends OrderTestBase {

    /**
     * Reads the text of one view inside a row; the cast fails with ClassCastException if `id` is
     * not a TextView, and a missing id ends in a NullPointerException.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryLinkOfTheMallListsItsProductsRefreshesAndOpensARowsLink() throws Exception {
        MainActivity main = startApp(1);
        // The second category icon of the mall tab links to evvabex://categoryProductList/new?categoryId=2&...
        row((RecyclerView) main.findViewById(R.id.categoryRecyclerView), 1, 3).performClick();
        // The icon's click first starts the web link screen, which then starts the list, so `next`
        // is chained once for each hop.
        CategoryProductListActivity list = next(next(main, PublicWebviewActivity.class), CategoryProductListActivity.class);
        assertEquals("中老年体检", text(list, R.id.titleTxt));

        PullToRefreshRecycleView pull = list.findViewById(R.id.pullToRefreshRecycleView);
        RecyclerView rv = pull.get();
        // Both rows are checked because the list's order matters: row 0 must be the deep package
        // and row 1 the parents' package.
        View first = row(rv, 0, 2);
        assertEquals("中老年深度套餐", rowText(first, R.id.subTitle));
        assertEquals("父母关爱套餐", rowText(row(rv, 1, 2), R.id.subTitle));
        assertEquals("安和健康管理", rowText(first, R.id.productTitleTxt));
        assertEquals("￥1999", rowText(first, R.id.productSalePriceTxt));

        // Pull-down reloads the first page in place of the rows shown.
        pull(pull);
        settle(1000);
        row(rv, 0, 2);
        // Exactly 2 rows after the refresh proves the first page replaced the old rows; if it were
        // appended, the count would be 2 + 2 = 4.
        assertEquals(2, ((HomeContentListAdapter) rv.getAdapter()).getData().size());

        row(rv, 0, 2).performClick();
        // The row does not open a product screen directly: its link goes through
        // PublicWebviewActivity, carried in the TAG_URL extra.
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PublicWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("evvabex://buyProductById/new?productId=4", open.getStringExtra(PublicWebviewActivity.TAG_URL));
    }

    @Test
    public void mallProductWithoutLinkShowsItsDetailAndBuyOpensTheOrderScreen() throws Exception {
        logIn();
        MainActivity main = startApp(1);
        PullToRefreshRecycleView products = main.findViewById(R.id.productListView).findViewById(R.id.pullToRefreshRecycleView);
        // Newest first: product 7 has a link, product 6 has none.
        row(products.get(), 1, 2).performClick();
        ProductDetailActivity detail = next(main, ProductDetailActivity.class);
        assertEquals("产品详情", text(detail, R.id.titleTxt));
        // The detail is filled asynchronously, so the title is polled first and the remaining
        // fields are asserted only once it has arrived.
        waitUntil(() -> text(detail, R.id.productTitleTxt).equals("女性精选套餐"));
        assertEquals("￥799", text(detail, R.id.productNewPriceTxt));
        assertEquals("￥1099", text(detail, R.id.productPriceTxt));
        assertEquals("基础套餐加甲状腺彩超与激素检查", text(detail, R.id.productDescTxt));
        assertEquals("安和健康管理", text(detail, R.id.organizationTitleTxt));

        click(detail, R.id.buyBtn);
        // The order screen is built from the detail already loaded, so it must show the same title
        // and the sale price as the total.
        SubmitOrderActivity submit = next(detail, SubmitOrderActivity.class);
        assertEquals("女性精选套餐", text(submit, R.id.productTitleTxt));
        assertEquals("￥799", text(submit, R.id.totalMoneyTxt));
    }

    /** Test-only: a catalogue product's sale price on the stand-in, as its back office would set it. */
    private static void salePrice(String productId, double price) throws Exception {
        // Reaches ApiServer's private `store` field by name; renaming it fails the test with
        // NoSuchFieldException rather than silently using the old price.
        Field field = ApiServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server);
        // `product` is a private method of the store's own class, looked up at run time from the
        // object found above, taking the product id as a String.
        Method product = store.getClass().getDeclaredMethod("product", String.class);
        product.setAccessible(true);
        ((JSONObject) product.invoke(store, productId)).put("salePrice", price);
    }

    @Test
    public void aSalePriceWithDecimalsKeepsThemInTheOrderTotals() throws Exception {
        // Product 6 is repriced before its detail screen is built, so the very first load already
        // returns 30.5.
        salePrice("6", 30.5);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", "6");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        // The price label must keep the decimal, showing 30.5 rather than a rounded whole number.
        waitUntil(() -> text(detail, R.id.productNewPriceTxt).equals("￥30.5"));
        click(detail, R.id.buyBtn);
        SubmitOrderActivity submit = next(detail, SubmitOrderActivity.class);
        click(submit, R.id.addNumBtn);
        click(submit, R.id.addNumBtn);
        // Two clicks of the add button raise the quantity from 1 to 3, and 30.5 × 3 = 91.5; a
        // total of 91 or 92 would mean the decimals were lost.
        assertEquals("￥91.5", text(submit, R.id.totalMoneyTxt));
    }

    @Test
    public void aProductModelCloneIsACopy() {
        ProductModel model = new ProductModel();
        model.title = "女性精选套餐";
        // Only the title is compared, so this shows that `clone` returns a distinct object with
        // that field carried over, not that every field is copied.
        ProductModel copy = model.clone();
        assertNotSame(model, copy);
        assertEquals("女性精选套餐", copy.title);
    }

    @Test
    public void categoryLinkWithoutNameOrIdIsTitledProductsAndPagesThroughEveryProduct() {
        WebIntent intent = new WebIntent(RuntimeEnvironment.getApplication());
        // An empty categoryName and no categoryId at all; the list must fall back to its generic
        // title and load products from every category.
        intent.setPageUrl("evvabex://categoryProductList/new?categoryName=");
        CategoryProductListActivity list = next(Robolectric.buildActivity(PublicWebviewActivity.class, intent).setup().get(),
                CategoryProductListActivity.class);
        assertEquals("产品", text(list, R.id.titleTxt));
        RecyclerView rv = ((PullToRefreshRecycleView) list.findViewById(R.id.pullToRefreshRecycleView)).get();
        // Five rows a page: the second page comes from the list's end, with the cursor of the first.
        assertEquals("入职基础套餐", rowText(row(rv, 6, 7), R.id.subTitle));
        assertEquals(7, ((HomeContentListAdapter) rv.getAdapter()).getData().size());
    }
}
