/*
 * Drives the shopping flow from the order screen through checkout, my orders and order detail,
 * mostly via the base class helpers. Most tests check both what the screens show and, through
 * serverOrders, what the server stored. The Alipay result lives in a static field of PayTask that
 * alipayAnswers sets by reflection, and the After hook puts it back to "4000" so a paid answer
 * cannot leak into the next test. Tests that stop the server restart it in a finally block, so
 * later tests find it running even when an assertion fails.
 */
package com.evvabex.healthy.ui.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.shopping.CardItem;
import com.evvabex.healthy.ui.journey.ScheduleCalendarActivity;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.healthy.views.dialog.DialogMessageSureCancle;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.libcore.utils.MTimeTool;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Submit an order, pay it, my orders by status, the order's detail with its cards, delete it. */
public class OrderTest extends OrderTestBase {

    /** Test-only: what the Alipay stand-in answers (it answers unpaid, "4000", unless a test changes it). */
    private static void alipayAnswers(String resultStatus) throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lets the write
        // reach it even if it is not public.
        Field field = PayTask.class.getDeclaredField("resultStatus");
        field.setAccessible(true);
        // The null target means the field is static, so the answer holds for every PayTask until
        // it is written again.
        field.set(null, resultStatus);
    }

    @After
    public void alipayUnpaidAgain() throws Exception {
        alipayAnswers("4000");
    }

    /** The list of the my-orders tab at position (0 all, 1 unpaid, 2 paid), once it is shown. */
    private static RecyclerView tab(MyOrderListActivity list, int position) {
        ((ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Runs queued work so the page selected above has created its fragment and view before the
        // fragments are searched.
        idle();
        // Tab position maps to the orderType argument of its fragment: 0 gives "-1", 1 gives "0",
        // 2 gives "1". These are the same codes serverOrders sends as orderStatus.
        String orderType = new String[]{"-1", "0", "1"}[position];
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (orderType.equals(f.getArguments().getString("orderType"))) {
                return ((PullToRefreshRecycleView) f.getView().findViewById(R.id.pullToRefreshRecycleView)).get();
            }
        }
        // Reached when no created fragment carries the wanted orderType.
        throw new AssertionError("no tab " + position);
    }

    private static int dataRows(RecyclerView list) {
        // Counts the items in the adapter's data list, not the views laid out, so it drops as soon
        // as a reload replaces the data.
        return ((MultiRecycleAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static MyOrderListActivity myOrders() {
        // Opens my orders directly with an explicit intent, skipping the mine tab that one test
        // walks through.
        return Robolectric.buildActivity(MyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class)).setup().get();
    }

    private static JSONArray serverOrders(String orderStatus) throws Exception {
        // Asks the server itself, starting from lastId "0", so stored state is checked apart from
        // what any screen shows.
        return post("my/order/list", "lastId", "0", "orderStatus", orderStatus).getJSONArray("userOrders");
    }

    @Test
    public void submitKeepsCountAtLeastOneTotalsPriceTimesCountAndAsksForTheCardAddress() throws Exception {
        logIn();
        SubmitOrderActivity submit = orderScreen("5");
        assertEquals("确认订单", text(submit, R.id.titleTxt));
        assertEquals("女性基础套餐", text(submit, R.id.productTitleTxt));
        assertEquals("￥499", text(submit, R.id.totalMoneyTxt));
        // Reducing at one keeps the count at one, so the total stays 499.
        click(submit, R.id.reduceNumBtn);
        assertEquals("1", text(submit, R.id.buyNumTxt));
        assertEquals("￥499", text(submit, R.id.totalMoneyTxt));
        click(submit, R.id.addNumBtn);
        click(submit, R.id.addNumBtn);
        click(submit, R.id.reduceNumBtn);
        // The taps take the count 1 → 2 → 3 → 2 → 3, so the total is 3 × 499 = 1497.
        click(submit, R.id.addNumBtn);
        assertEquals("3", text(submit, R.id.buyNumTxt));
        assertEquals("￥1497", text(submit, R.id.totalMoneyTxt));

        // A physical card needs address, recipient and phone, each warned about in turn.
        assertEquals(View.GONE, submit.findViewById(R.id.addressView).getVisibility());
        // Choosing a physical card unticks the e-card box and reveals the address block.
        click(submit, R.id.cardCheckBoxView);
        assertFalse(((CheckBox) submit.findViewById(R.id.identifyCheckBoxView)).isChecked());
        assertEquals(View.VISIBLE, submit.findViewById(R.id.addressView).getVisibility());
        String[][] fields = {{"请填写完整的收货地址!", "北京市东城区1号"}, {"请填写收货人姓名!", "张三"},
                {"请填写收货人联系电话!", "13912345678"}};
        int[] ids = {R.id.addressEditText, R.id.contactEdittext, R.id.phoneEdittext};
        // Each pass taps buy with the next field still empty: the toast names that field and no
        // screen opens. Only then is the field filled, so the three warnings must come in this
        // order.
        for (int i = 0; i < ids.length; i++) {
            click(submit, R.id.buyBtn);
            assertEquals(fields[i][0], lastToast());
            assertNull(Shadows.shadowOf(submit).peekNextStartedActivity());
            ((EditText) submit.findViewById(ids[i])).setText(fields[i][1]);
        }
        CheckStandActivity pay = checkout(submit);
        assertEquals("1497", pay.getIntent().getStringExtra("orderTotalMoney"));
        assertEquals("订单号:" + pay.getIntent().getStringExtra("orderNo"), text(pay, R.id.orderCodeTxt));
        assertEquals("1497", text(pay, R.id.orderTotalMoneyTxt));
        // A physical card order is stored with orderType "1". The e-card test below expects "0".
        assertEquals("1", serverOrders("0").getJSONObject(0).getString("orderType"));
    }

    @Test
    public void alipayStandInAndWechatWithoutAppLeaveTheOrderUnpaidAConfirmedPaymentOpensMyOrders() throws Exception {
        logIn();
        SubmitOrderActivity submit = orderScreen("1");
        CheckStandActivity pay = checkout(submit);
        String orderNo = pay.getIntent().getStringExtra("orderNo");
        // Alipay is the option ticked when checkout opens.
        assertTrue(((CheckBox) pay.findViewById(R.id.zhifubaoCheckBoxView)).isChecked());

        click(pay, R.id.checkOutBtn);
        // With the default answer "4000", paying only toasts; the screen stays open and nothing is
        // started.
        waitUntil(() -> "支付失败".equals(lastToast()));
        assertFalse(pay.isFinishing());
        assertNull(Shadows.shadowOf(pay).peekNextStartedActivity());

        // Ticking the other option unticks Alipay. Without its app installed, paying there also
        // leaves the order unpaid on the server.
        click(pay, R.id.weixinCheckBoxView);
        assertFalse(((CheckBox) pay.findViewById(R.id.zhifubaoCheckBoxView)).isChecked());
        click(pay, R.id.checkOutBtn);
        waitUntil(() -> lastToast().startsWith("未安装微信客户端"));
        assertFalse(pay.isFinishing());
        assertNull(Shadows.shadowOf(pay).peekNextStartedActivity());
        assertEquals(orderNo, serverOrders("0").getJSONObject(0).getString("orderNo"));

        // "9000" is the answer under which checkout finishes and opens my orders.
        alipayAnswers("9000");
        click(pay, R.id.zhifubaoCheckBoxView);
        click(pay, R.id.checkOutBtn);
        waitUntil(pay::isFinishing);
        assertEquals(MyOrderListActivity.class.getName(),
                Shadows.shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity checkStand = Shadows.shadowOf(pay);
        // The checkout screen's result code, 32, is what the order screen reacts to.
        assertEquals(32, checkStand.getResultCode());
        // The checkout's own intent is passed back as the request, so the shadow can match it to
        // the order screen's earlier start for a result, which then finishes.
        Shadows.shadowOf(submit).receiveResult(pay.getIntent(), checkStand.getResultCode(), null);
        assertTrue(submit.isFinishing());
    }

    @Test
    public void myOrdersFromTheMineTabListAllUnpaidAndPaidOrdersWithTheirButtons() throws Exception {
        logIn();
        String paid = placeOrder("1", 1);
        // Two units at 499 make the 998 the unpaid row shows. Placed second, this order is the
        // newest and comes first in the all tab.
        String unpaid = placeOrder("5", 2);
        assertTrue(server.markOrderPaid(paid));
        MainActivity main = startApp(3);
        // Reaches my orders through the mine tab of the launcher screen, as a user would.
        click(main, R.id.myorderBtn);
        MyOrderListActivity list = next(main, MyOrderListActivity.class);

        RecyclerView all = tab(list, 0);
        View newest = row(all, 0, 2);
        assertEquals(2, dataRows(all));
        assertEquals("订单编号:" + unpaid, rowText(newest, R.id.orderNumberTxt));
        assertEquals("女性基础套餐", rowText(newest, R.id.productTitleTxt));
        assertEquals("￥998", rowText(newest, R.id.productPriceTxt));
        // An unpaid row offers to pay, while a paid row (next) offers to buy again.
        assertEquals("去支付", rowText(newest, R.id.productDealBtn));
        // The row shows only the date of the order, taken as today.
        assertEquals(MTimeTool.milliseconds2String(System.currentTimeMillis(), MTimeTool.DEFAULT_SDF_YMD),
                rowText(newest, R.id.orderTimeTxt));
        assertEquals("再次购买", rowText(row(all, 1, 2), R.id.productDealBtn));

        RecyclerView unpaidTab = tab(list, 1);
        assertEquals("订单编号:" + unpaid, rowText(row(unpaidTab, 0, 1), R.id.orderNumberTxt));
        assertEquals(1, dataRows(unpaidTab));
        RecyclerView paidTab = tab(list, 2);
        assertEquals("订单编号:" + paid, rowText(row(paidTab, 0, 1), R.id.orderNumberTxt));
        assertEquals(1, dataRows(paidTab));

        // The unpaid row's button pays it at the checkout screen.
        row(tab(list, 1), 0, 1).findViewById(R.id.productDealBtn).performClick();
        Intent checkout = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CheckStandActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(unpaid, checkout.getStringExtra("orderNo"));
        assertEquals("998", checkout.getStringExtra("orderTotalMoney"));
    }

    @Test
    public void paidOrderDetailShowsItsCardsAndAnUnusedCardOpensTheBookingCalendar() throws Exception {
        logIn();
        String orderNo = placeOrder("3", 2);
        assertTrue(server.markOrderPaid(orderNo));
        MyOrderListActivity list = myOrders();
        row(tab(list, 0), 0, 1).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        // Taken right after the detail screen opens, so this is the loading dialog of its first
        // request.
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();

        RecyclerView cards = ((PullToRefreshRecycleView) detail.findViewById(R.id.cardDatalistView)).get();
        // Two units bought give two cards.
        View card = row(cards, 0, 2);
        assertEquals(2, dataRows(cards));
        // Once the cards are shown the loading dialog must be closed.
        assertFalse(loading.isShowing());
        assertEquals("订单详情", text(detail, R.id.titleTxt));
        // The detail screen uses a full-width colon where the list rows use ":".
        assertEquals("订单编号：" + orderNo, text(detail, R.id.orderNumberTxt));
        assertEquals("父母关爱套餐", text(detail, R.id.productTitleTxt));
        assertEquals("￥899", text(detail, R.id.price_txt));
        assertEquals("￥1798", text(detail, R.id.totalPriceTxt));
        // An e-card order has no receiver block, and a paid order cannot be deleted.
        assertEquals(View.GONE, detail.findViewById(R.id.receiverInfoView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cancleOrderBtn).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.productDealBtn).getVisibility());

        card.performClick();
        // Booking a card is started for a result with request code 18.
        ShadowActivity.IntentForResult booking = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(18, booking.requestCode);
        assertEquals(ScheduleCalendarActivity.class.getName(), booking.intent.getComponent().getClassName());
        CardItem first = (CardItem) ((MultiRecycleAdapter<?, ?>) cards.getAdapter()).getData().get(0);
        assertEquals(first.cardNumber, booking.intent.getStringExtra("cardNo"));
        // The card row's title is its card number, so the tapped row and the first data item are
        // the same card.
        assertEquals(rowText(card, R.id.titleTxt), first.cardNumber);
        assertEquals(orderNo, booking.intent.getStringExtra("orderNo"));
        // Building the calendar from the same intent shows that the card and order extras are
        // enough for it to load the product.
        ScheduleCalendarActivity calendar = Robolectric.buildActivity(ScheduleCalendarActivity.class, booking.intent)
                .setup().get();
        assertEquals("产品名称：父母关爱套餐", text(calendar, R.id.productNameTv));
    }

    @Test
    public void theSubmittedOrderIsListedShownDeletedAndGoneFromTheRefreshedList() throws Exception {
        logIn();
        String orderNo = placeOrder("5", 1);
        MyOrderListActivity list = myOrders();
        RecyclerView all = tab(list, 0);
        View listed = row(all, 0, 1);
        assertEquals("订单编号:" + orderNo, rowText(listed, R.id.orderNumberTxt));
        listed.performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        // Waits for the detail to load before reading the delete button, which is shown for an
        // unpaid order.
        waitUntil(() -> text(detail, R.id.orderNumberTxt).equals("订单编号：" + orderNo));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancleOrderBtn).getVisibility());

        click(detail, R.id.cancleOrderBtn);
        DialogMessageSureCancle confirm = (DialogMessageSureCancle) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除本次的订单么？", confirm.getEditText().getText().toString());
        confirm.getSureView().performClick();
        waitUntil(detail::isFinishing);
        assertEquals("删除订单成功", lastToast());
        // Back on the list, the all tab reloads after the delete until it is empty, and the server
        // keeps no order.
        waitUntil(() -> dataRows(all) == 0);
        assertEquals(0, serverOrders("-1").length());
    }

    @Test
    public void orderScreenGoesBackToAnECardWithoutAddress() throws Exception {
        logIn();
        SubmitOrderActivity submit = orderScreen("2");
        click(submit, R.id.cardCheckBoxView);
        ((EditText) submit.findViewById(R.id.addressEditText)).setText("上海市1号");
        // Unticking the card again brings back the e-card and hides the address typed, so the
        // order goes in as orderType "0".
        click(submit, R.id.cardCheckBoxView);
        assertTrue(((CheckBox) submit.findViewById(R.id.identifyCheckBoxView)).isChecked());
        assertEquals(View.GONE, submit.findViewById(R.id.addressView).getVisibility());
        checkout(submit);
        assertEquals("0", serverOrders("0").getJSONObject(0).getString("orderType"));
    }

    @Test
    public void payingDoesNotSucceedForAnOrderPaidMeanwhile() throws Exception {
        logIn();
        CheckStandActivity pay = checkout(orderScreen("1"));
        // The server marks the order paid before the app tries to pay, and the payment answer is a
        // success.
        assertTrue(server.markOrderPaid(pay.getIntent().getStringExtra("orderNo")));
        alipayAnswers("9000");
        click(pay, R.id.checkOutBtn);
        waitUntil(() -> "订单已支付".equals(lastToast()));
        // Nothing signals that the app is done after the toast, so the looper runs a while to show
        // no late finish or navigation follows.
        settle(300);
        assertFalse(pay.isFinishing());
        assertNull(Shadows.shadowOf(pay).peekNextStartedActivity());
    }

    @Test
    public void buyOnAnOrderScreenWhoseProductFailedToLoadDoesNothing() throws Exception {
        logIn();
        WebIntent intent = new WebIntent(RuntimeEnvironment.getApplication());
        intent.setPageUrl("evvabex://buyProductById/new?productId=1");
        SubmitOrderActivity submit;
        // Stopping the server before the web route opens the order screen makes the product load
        // fail with a timeout toast.
        server.stop();
        try {
            submit = next(Robolectric.buildActivity(PublicWebviewActivity.class, intent).setup().get(),
                    SubmitOrderActivity.class);
            waitUntil(() -> "网络连接超时，请稍后再试".equals(lastToast()));
        } finally {
            server.restart();
        }
        // Buying on a screen with no product loaded opens nothing and creates no order.
        click(submit, R.id.buyBtn);
        settle(300);
        assertNull(Shadows.shadowOf(submit).peekNextStartedActivity());
        assertEquals(0, serverOrders("-1").length());
    }

    @Test
    public void myOrdersThatFailedToLoadReloadWhenTheEmptyViewIsTapped() throws Exception {
        logIn();
        String orderNo = placeOrder("1", 1);
        RecyclerView all;
        server.stop();
        try {
            all = tab(myOrders(), 0);
            // Gives the failed list request time to end while the server is still down.
            settle(500);
        } finally {
            server.restart();
        }
        ViewGroup frame = (ViewGroup) all.getParent();
        View empty = null;
        // The empty view is a sibling of the list in its parent. The loop keeps the last visible
        // child that holds the empty text.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.findViewById(R.id.list_empty_text) != null) {
                empty = child;
            }
        }
        assertEquals("没有内容", rowText(empty, R.id.list_empty_text));
        // With the server back, tapping the empty view reloads and the order appears.
        empty.performClick();
        assertEquals("订单编号:" + orderNo, rowText(row(all, 0, 1), R.id.orderNumberTxt));
    }

    @Test
    public void deletingFromTheUnpaidTabRefreshesItAndTheAllTabWhenShownAgain() throws Exception {
        logIn();
        String kept = placeOrder("1", 1);
        String deleted = placeOrder("2", 1);
        MyOrderListActivity list = myOrders();
        // Makes sure the all tab has loaded both orders before switching, so its later refresh is
        // what drops a row.
        row(tab(list, 0), 1, 2);
        RecyclerView unpaid = tab(list, 1);
        View newest = row(unpaid, 0, 2);
        assertEquals("订单编号:" + deleted, rowText(newest, R.id.orderNumberTxt));
        newest.performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.cancleOrderBtn).getVisibility() == View.VISIBLE);
        click(detail, R.id.cancleOrderBtn);
        ((DialogMessageSureCancle) ShadowDialog.getLatestDialog()).getSureView().performClick();
        waitUntil(detail::isFinishing);

        // The unpaid tab reloads at once and keeps only the other order.
        waitUntil(() -> dataRows(unpaid) == 1);
        assertEquals("订单编号:" + kept, rowText(row(unpaid, 0, 1), R.id.orderNumberTxt));
        RecyclerView all = tab(list, 0);
        // The all tab catches up once it is shown again.
        waitUntil(() -> dataRows(all) == 1);
        assertEquals("订单编号:" + kept, rowText(row(all, 0, 1), R.id.orderNumberTxt));
    }

    @Test
    public void physicalCardOrderDetailShowsTheAddressAndAFailedLoadClosesTheLoadingDialog() throws Exception {
        logIn();
        SubmitOrderActivity submit = orderScreen("1");
        click(submit, R.id.cardCheckBoxView);
        ((EditText) submit.findViewById(R.id.addressEditText)).setText("北京市东城区1号");
        ((EditText) submit.findViewById(R.id.contactEdittext)).setText("张三");
        ((EditText) submit.findViewById(R.id.phoneEdittext)).setText("13912345678");
        checkout(submit);
        MyOrderListActivity list = myOrders();
        row(tab(list, 0), 0, 1).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        // The address, recipient and phone typed on the order screen come back in the detail's
        // receiver block.
        waitUntil(() -> text(detail, R.id.addressTxt).equals("地址:北京市东城区1号"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.receiverInfoView).getVisibility());
        assertEquals("快递配送", text(detail, R.id.addressTitleTxt));

        server.stop();
        try {
            // A second detail screen from the same intent, with the server down: its loading
            // dialog must close after the failed load.
            Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup();
            LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing());
        } finally {
            server.restart();
        }
    }
}
