// Stand-in for the app's backend, for tests and the start command: exam-card reservations and
// their calendar data.
package apistub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReserveCalls {
    private final Store store;

    ReserveCalls(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Handler> routes) {
        routes.put("reserve/toReserve", this::toReserve);
        routes.put("reserve/reserve", this::reserve);
        routes.put("reserve/list", this::list);
        routes.put("reserve/detail", this::detail);
        routes.put("reserve/cancel", this::cancel);
        routes.put("reserve/verify", this::verify);
    }

    /** The exam centre's notice that a reservation's exam took place. */
    static boolean markExamined(Store store, String reservationId) {
        for (Store.Reservation r : store.reservations) {
            if (String.valueOf(r.id).equals(reservationId) && !r.examined) {
                r.examined = true;
                return true;
            }
        }
        return false;
    }

    /** A card of this user, free to book, found by cardNo + orderNo whatever reserveType says. */
    private Store.Card freeCard(Store.User u, Call c) {
        String cardNo = c.need("cardNo", "卡号");
        String orderNo = c.need("orderNo", "订单号");
        for (Store.Card card : store.cards) {
            if (card.cardNo.equals(cardNo) && card.orderNo.equals(orderNo) && card.ownerUid == u.id) {
                if (card.booking != null) {
                    throw ApiError.of("该卡已预约，请在我的预约中改约");
                }
                if (card.endDate < Store.now()) {
                    throw ApiError.of("该卡已过期");
                }
                return card;
            }
        }
        throw ApiError.of("体检卡不存在");
    }

    /** A reservation of this user that is not yet examined. */
    private Store.Reservation openReservation(Store.User u, String id) {
        for (Store.Reservation r : store.reservations) {
            if (r.uid == u.id && String.valueOf(r.id).equals(id)) {
                if (r.examined) {
                    throw ApiError.of("该预约已完成体检");
                }
                return r;
            }
        }
        throw ApiError.of("预约不存在");
    }

    private JSONObject toReserve(Call c) {
        Store.User u = c.user();
        Store.Reservation r = c.get("reservationId").isEmpty() ? null : openReservation(u, c.get("reservationId"));
        Store.Card card = r == null ? freeCard(u, c) : r.card;
        JSONObject p = store.product(card.productId);
        JSONObject vo;
        if (r == null) {
            vo = Json.obj("name", card.holderName, "identify", card.holderIdentify, "mobile", card.holderMobile,
                    "sex", "", "city", "", "institutionId", "", "institutionName", store.institutionName(p),
                    "reportType", "0", "recipient", "", "recipientAddress", "", "recipientMobile", "", "reserveDate", "");
        } else {
            JSONObject branch = store.branch(r.branchId);
            vo = Json.obj("name", r.name, "identify", r.identify, "mobile", r.mobile, "sex", String.valueOf(r.sex),
                    "city", branch.optString("city"), "institutionId", r.branchId, "institutionName",
                    branch.optString("name"), "reportType", r.reportType, "recipient", r.recipient,
                    "recipientAddress", r.recipientAddress, "recipientMobile", r.recipientMobile,
                    "reserveDate", r.reserveDate);
        }
        Map<String, JSONArray> byCity = new LinkedHashMap<>();
        for (JSONObject b : store.branches(p)) {
            byCity.computeIfAbsent(b.optString("city"), k -> new JSONArray()).put(Json.obj("id", b.optString("id"),
                    "name", b.optString("name"), "address", b.optString("address")));
        }
        if (byCity.isEmpty()) {
            throw ApiError.of("该套餐暂无可预约的机构");
        }
        JSONArray cities = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byCity.entrySet()) {
            cities.put(Json.obj("city", e.getKey(), "institutions", e.getValue()));
        }
        return Json.ok("data", Json.obj("orderVo", vo, "citys", cities, "tips", store.catalog.optString("tips")));
    }

    /** A new booking (cardNo + orderNo) or, with reservationId, a change of an open one. */
    private JSONObject reserve(Call c) {
        Store.User u = c.user();
        Store.Reservation r = c.get("reservationId").isEmpty() ? null : openReservation(u, c.get("reservationId"));
        Store.Card card = r == null ? freeCard(u, c) : r.card;
        String branchId = c.need("institutionId", "体检机构");
        boolean offered = false;
        for (JSONObject b : store.branches(store.product(card.productId))) {
            offered |= b.optString("id").equals(branchId);
        }
        if (!offered) {
            throw ApiError.of("请选择该套餐可用的体检机构");
        }
        String name = c.need("endUser", "体检人");
        LocalDate date;
        try {
            String text = c.has("reseveDate") ? c.get("reseveDate") : c.get("reserveDate");
            date = LocalDate.parse(text, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            throw ApiError.of("请选择体检日期");
        }
        if (date.isBefore(LocalDate.now())) {
            throw ApiError.of("体检日期不能早于今天");
        }
        if (date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() > card.endDate) {
            throw ApiError.of("体检日期超出体检卡有效期");
        }
        String reportType = c.get("reportType").isEmpty() ? "0" : c.get("reportType");
        if (!reportType.matches("[012]")) {
            throw ApiError.of("请选择报告领取方式");
        }
        boolean courier = reportType.equals("1");
        String recipient = courier ? c.need("recipient", "收件人") : "";
        String recipientAddress = courier ? c.need("recipientAddress", "收件地址") : "";
        String recipientMobile = courier ? c.need("recipientMobile", "收件人电话") : "";
        if (r == null) {
            r = new Store.Reservation();
            r.id = store.nextId();
            r.uid = u.id;
            r.card = card;
            r.reserveType = c.get("reserveType").isEmpty() ? "0" : c.get("reserveType");
            card.booking = r;
            store.reservations.add(r);
        }
        r.branchId = branchId;
        r.name = name;
        r.mobile = c.get("mobile");
        r.identify = c.get("identify");
        r.sex = (int) c.number("sex");
        r.reserveDate = date.toString();
        r.reportType = reportType;
        r.recipient = recipient;
        r.recipientAddress = recipientAddress;
        r.recipientMobile = recipientMobile;
        return Json.ok("data", Json.obj("id", String.valueOf(r.id)));
    }

    /** A row of reserve/list (a free card, or a reservation), also the reserve/detail data. */
    private JSONObject row(Store.Card card, Store.Reservation r) {
        JSONObject p = store.product(card.productId);
        JSONObject branch = r == null ? null : store.branch(r.branchId);
        long orderId = 0;
        for (Store.Order o : store.orders) {
            orderId = o.orderNo.equals(card.orderNo) ? o.id : orderId;
        }
        LocalDate end = Instant.ofEpochMilli(card.endDate).atZone(ZoneId.systemDefault()).toLocalDate();
        long left = card.endDate < Store.now() ? -1 : ChronoUnit.DAYS.between(LocalDate.now(), end);
        String branchName = branch == null ? "" : branch.optString("name");
        return Json.obj("id", r == null ? card.id : r.id, "productId", p.optInt("id"), "uid", card.ownerUid,
                "institutionId", p.optInt("institutionId"),
                "reserveInstitutionId", branch == null ? 0 : p.optInt("institutionId"),
                "reserveInstitutionBranchId", branch == null ? 0 : branch.optInt("id"),
                "userOrderId", orderId, "userOrderDetailId", orderId, "orderNo", card.orderNo, "cardNo", card.cardNo,
                "cardPassword", card.password, "productName", p.optString("name"),
                "productImage", p.optString("imageFile"), "productLink", store.buyLink(p),
                "institutionName", store.institutionName(p), "name", r == null ? card.holderName : r.name,
                "identify", r == null ? card.holderIdentify : r.identify,
                "mobile", r == null ? card.holderMobile : r.mobile, "sex", r == null ? "" : String.valueOf(r.sex),
                "address", "", "comment", "", "recipient", r == null ? "" : r.recipient,
                "recipientAddress", r == null ? "" : r.recipientAddress,
                "recipientMobile", r == null ? "" : r.recipientMobile, "reportType", r == null ? "" : r.reportType,
                "reportUrl", "", "reserveDate", r == null ? "" : r.reserveDate, "reserveInstitutionName", branchName,
                "reserveInstitutionBranchName", branchName, "reserveType", r == null ? "0" : r.reserveType,
                "reserveStatus", left >= 0 ? "0" : "1", "leftDays", left >= 0 ? "剩余" + left + "天" : "已过期");
    }

    /** listType "0": the user's free cards; "1": open reservations; "2": examined ones. */
    private JSONObject list(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        String type = c.get("listType");
        JSONArray rows = new JSONArray();
        long next;
        if (type.equals("1") || type.equals("2")) {
            boolean examined = type.equals("2");
            List<Store.Reservation> page = Call.page(Call.newestFirst(store.reservations,
                    r -> r.uid == u.id && r.examined == examined), r -> r.id, cursor);
            for (Store.Reservation r : page) {
                rows.put(row(r.card, r));
            }
            next = Call.nextCursor(page, r -> r.id, cursor);
        } else {
            List<Store.Card> page = Call.page(Call.newestFirst(store.cards,
                    k -> k.ownerUid == u.id && k.booking == null), k -> k.id, cursor);
            for (Store.Card card : page) {
                rows.put(row(card, null));
            }
            next = Call.nextCursor(page, k -> k.id, cursor);
        }
        return Json.ok("lastId", next, "data", rows);
    }

    private JSONObject detail(Call c) {
        Store.User u = c.user();
        String id = c.need("reservationId", "预约");
        for (Store.Reservation r : store.reservations) {
            if (r.uid == u.id && String.valueOf(r.id).equals(id)) {
                return Json.ok("data", row(r.card, r));
            }
        }
        throw ApiError.of("预约不存在");
    }

    private JSONObject cancel(Call c) {
        Store.User u = c.user();
        Store.Reservation r = openReservation(u, c.need("reservationId", "预约"));
        r.card.booking = null;
        store.reservations.remove(r);
        return Json.ok();
    }

    /**
     * Card mode ("1"): cardNo + password. Identity mode ("2"): the holder's ID number + name.
     * Found cards are bound to the caller, so the calendar calls accept them; booked ones are left out.
     */
    private JSONObject verify(Call c) {
        Store.User u = c.user();
        List<Store.Card> found = new ArrayList<>();
        long now = Store.now();
        if (c.get("reserveType").equals("2")) {
            String identify = c.need("identify", "身份证号");
            String name = c.need("name", "姓名");
            boolean known = false;
            for (Store.Card card : store.cards) {
                if (card.holderIdentify.equalsIgnoreCase(identify) && card.holderName.equals(name)) {
                    known = true;
                    if (card.booking == null && card.endDate >= now && (card.ownerUid == 0 || card.ownerUid == u.id)) {
                        found.add(card);
                    }
                }
            }
            if (!known) {
                throw ApiError.of("未查询到该身份信息的体检卡");
            }
        } else {
            String cardNo = c.need("cardNo", "卡号");
            String password = c.need("password", "密码");
            Store.Card card = null;
            for (Store.Card k : store.cards) {
                card = k.cardNo.equals(cardNo) && k.password.equals(password) ? k : card;
            }
            if (card == null) {
                throw ApiError.of("卡号或密码错误");
            }
            if (card.booking != null) {
                throw ApiError.of("该卡已预约，请在我的预约中查看");
            }
            if (card.endDate < now) {
                throw ApiError.of("该卡已过期");
            }
            found.add(card);
        }
        JSONArray rows = new JSONArray();
        for (Store.Card card : found) {
            card.ownerUid = u.id;
            JSONObject p = store.product(card.productId);
            String institution = store.institutionName(p);
            rows.put(Json.obj("orderNo", card.orderNo, "cardNo", card.cardNo, "productId", p.optInt("id"),
                    "productName", p.optString("name"), "institutionName", institution, "instituitonName", institution,
                    "productImage", p.optString("imageFile"), "endDate", card.endDate, "productLink", store.buyLink(p)));
        }
        return Json.ok("products", rows);
    }
}
