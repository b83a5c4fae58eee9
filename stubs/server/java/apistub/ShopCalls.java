// Stand-in for the app's backend, for tests and the start command: orders, their cards and the
// pay parameters. An order turns paid only through markPaid, which stands
// in for the payment service's notice.
package apistub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopCalls {
    private final Store store;

    ShopCalls(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Handler> routes) {
        routes.put("order/create", this::create);
        routes.put("my/order/list", this::list);
        routes.put("my/order/detail", this::detail);
        routes.put("my/order/delete", this::delete);
        routes.put("pay/getPayParams", this::payParams);
    }

    private Store.Order ownOrder(Store.User u, String orderNo) {
        for (Store.Order o : store.orders) {
            if (o.uid == u.id && o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        throw ApiError.of("订单不存在");
    }

    private JSONObject create(Call c) {
        Store.User u = c.user();
        String[] item = c.need("products", "商品").split(",");
        JSONObject p = item.length == 2 ? store.product(item[0].trim()) : null;
        if (p == null) {
            throw ApiError.of("商品不存在");
        }
        int count = item[1].trim().matches("\\d{1,2}") ? Integer.parseInt(item[1].trim()) : 0;
        if (count < 1 || count > 99) {
            throw ApiError.of("购买数量不正确");
        }
        String orderType = c.get("orderType").isEmpty() ? "0" : c.get("orderType");
        if (!orderType.equals("0") && !orderType.equals("1")) {
            throw ApiError.of("卡类型不正确");
        }
        boolean physical = orderType.equals("1");
        Store.Order o = new Store.Order();
        o.address = physical ? c.need("address", "收货地址") : "";
        o.buyUser = physical ? c.need("buyUser", "收货人") : "";
        o.mobile = physical ? c.need("mobile", "收货人电话") : "";
        o.postcode = physical ? c.get("postcode") : "";
        o.comment = c.get("comment");
        o.orderType = orderType;
        o.id = store.nextId();
        o.uid = u.id;
        o.orderNo = "HS" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + o.id;
        o.productId = p.optString("id");
        o.count = count;
        o.amount = p.optLong("salePrice") * count;
        o.time = Store.now() / 1000;
        store.orders.add(o);
        return Json.ok("order", Json.obj("id", o.id, "orderNo", o.orderNo, "amount", String.valueOf(o.amount),
                "orderStatus", o.status));
    }

    /** orderStatus "-1" (or none) lists every order, else exactly that status. */
    private JSONObject list(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        String status = c.get("orderStatus");
        boolean all = status.isEmpty() || status.equals("-1");
        List<Store.Order> page = Call.page(Call.newestFirst(store.orders,
                o -> o.uid == u.id && (all || o.status.equals(status))), o -> o.id, cursor);
        JSONArray rows = new JSONArray();
        for (Store.Order o : page) {
            JSONObject p = store.product(o.productId);
            rows.put(Json.obj("id", o.id, "orderNo", o.orderNo, "orderStatus", o.status, "amount", o.amount,
                    "orderTime", o.time, "payType", o.payType, "orderType", o.orderType, "count", o.count,
                    "productImage", p.optString("imageFile"), "institutionName", store.institutionName(p),
                    "productName", p.optString("name"), "productPrice", p.optString("salePrice"),
                    "productId", p.optLong("id"), "productLink", store.buyLink(p)));
        }
        return Json.ok("lastId", Call.nextCursor(page, o -> o.id, cursor), "userOrders", rows);
    }

    private JSONObject detail(Call c) {
        Store.User u = c.user();
        Store.Order o = ownOrder(u, c.need("orderNo", "订单号"));
        JSONObject p = store.product(o.productId);
        JSONArray cards = new JSONArray();
        for (Store.Card card : o.cards) {
            cards.put(Json.obj("cardNo", card.cardNo, "cardPassword", card.password,
                    "status", card.booking == null ? 0 : 1));
        }
        JSONObject express = Json.obj("expressName", o.orderType.equals("1") ? "快递配送" : "", "expressNo", "",
                "linkUrl", "");
        JSONObject order = Json.obj("id", String.valueOf(o.id), "orderNo", o.orderNo, "orderStatus", o.status,
                "payType", o.payType, "orderType", o.orderType, "address", o.address, "buyUser", o.buyUser,
                "mobile", o.mobile, "postcode", o.postcode, "comment", o.comment, "orderTime", o.time,
                "amount", o.amount, "count", o.count);
        JSONObject line = Json.obj("imageFile", p.optString("imageFile"), "institutionName", store.institutionName(p),
                "productName", p.optString("name"), "salePrice", p.optString("salePrice"), "productId", p.optLong("id"),
                "count", o.count, "cardList", cards);
        JSONArray lines = new JSONArray();
        lines.put(line);
        return Json.ok("userOrder", Json.obj("expressVo", express, "userOrder", order, "userOrderDetails", lines));
    }

    private JSONObject delete(Call c) {
        Store.User u = c.user();
        String id = c.need("id", "订单");
        for (Store.Order o : store.orders) {
            if (o.uid == u.id && String.valueOf(o.id).equals(id)) {
                if (!o.status.equals("0")) {
                    throw ApiError.of("只能删除未支付的订单");
                }
                store.orders.remove(o);
                return Json.ok();
            }
        }
        throw ApiError.of("订单不存在");
    }

    /** Pay parameters for the app's payment SDKs; paying itself is markPaid's business. */
    private JSONObject payParams(Call c) {
        Store.User u = c.user();
        Store.Order o = ownOrder(u, c.need("orderNo", "订单号"));
        String payType = c.get("payType").isEmpty() ? "2" : c.get("payType");
        if (!payType.equals("1") && !payType.equals("2")) {
            throw ApiError.of("不支持的支付方式");
        }
        if (!o.status.equals("0")) {
            throw ApiError.of(o.status.equals("1") ? "订单已支付" : "订单已关闭，不能支付");
        }
        o.requestedPayType = payType;
        String nonce = store.randomHex(16);
        long now = Store.now() / 1000;
        JSONObject params;
        if (payType.equals("1")) {
            // The sign field here is random hex, not a signature computed over the other fields
            // with the merchant key, as WeChat Pay requires. The prepayid is built from the nonce
            // rather than coming from WeChat's prepay order. So the WeChat SDK cannot complete a
            // real payment with these parameters.
            params = Json.obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + nonce,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(now),
                    "sign", store.randomHex(16).toUpperCase());
        } else {
            // In this string, sign is the same nonce as above, not the RSA signature over the
            // parameters that Alipay's app payment requires. So the Alipay SDK cannot complete a
            // real payment with it.
            params = Json.obj("orderString", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no="
                    + o.orderNo + "&total_amount=" + o.amount + "&timestamp=" + now + "&sign=" + nonce);
        }
        return Json.ok("parameterMap", params);
    }

    /** The payment notice: an unpaid order (by orderNo or id) turns paid and gets one card per unit. */
    static boolean markPaid(Store store, String orderId) {
        for (Store.Order o : store.orders) {
            if (!(o.orderNo.equals(orderId) || String.valueOf(o.id).equals(orderId)) || !o.status.equals("0")) {
                continue;
            }
            o.status = "1";
            o.payType = o.requestedPayType.isEmpty() ? "2" : o.requestedPayType;
            int validDays = store.product(o.productId).optInt("validDays", 365);
            for (int i = 0; i < o.count; i++) {
                Store.Card card = new Store.Card();
                card.id = store.nextId();
                card.cardNo = "66" + card.id + store.randomDigits(4);
                card.password = store.randomDigits(6);
                card.orderNo = o.orderNo;
                card.productId = o.productId;
                card.ownerUid = o.uid;
                card.endDate = Store.endOfDay(LocalDate.now().plusDays(validDays));
                store.cards.add(card);
                o.cards.add(card);
            }
            return true;
        }
        return false;
    }
}
