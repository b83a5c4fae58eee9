// Stand-in for the app's backend, for tests and the start command: the catalogue screens, most of
// them open to a caller without a token.
package apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class BrowseCalls {
    private final Store store;

    BrowseCalls(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Handler> routes) {
        routes.put("activity/list", this::activities);
        routes.put("activity/join", this::join);
        routes.put("mall/index", this::mallIndex);
        routes.put("mall/listProduct", this::productList);
        routes.put("mall/getProduct", this::product);
        routes.put("index/load", this::indexLoad);
        routes.put("topic/listByCatId", this::topics);
        routes.put("menu/sync", this::menus);
    }

    // ---- activities

    private JSONObject activities(Call c) {
        Store.User u = c.userOrNull();
        long cursor = c.number("lastId");
        List<JSONObject> page = Call.page(store.newestFirst("activities"), a -> a.optLong("id"), cursor);
        JSONArray rows = new JSONArray();
        for (JSONObject a : page) {
            Set<Long> joiners = store.joinersOf(a.optLong("id"));
            rows.put(Json.obj("id", a.optString("id"), "title", a.optString("title"), "image", a.optString("image"),
                    "status", a.optInt("status"), "joined", u != null && joiners.contains(u.id) ? 1 : 0,
                    "userCount", a.optInt("userCount") + joiners.size(), "startDate", a.optLong("startDate"),
                    "endDate", a.optLong("endDate"), "link", a.optString("link")));
        }
        return Json.ok("lastId", Call.nextCursor(page, a -> a.optLong("id"), cursor), "activities", rows);
    }

    private JSONObject join(Call c) {
        Store.User u = c.user();
        JSONObject a = store.item("activities", c.need("activityId", "活动"));
        if (a == null) {
            throw ApiError.of("活动不存在");
        }
        if (a.optInt("status") != 0) {
            throw ApiError.of("活动已结束");
        }
        if (!store.joinersOf(a.optLong("id")).add(u.id)) {
            throw ApiError.of("您已报名该活动");
        }
        return Json.ok();
    }

    // ---- mall

    /** A product as the lists show it: institutionName is the title there, name the subtitle. */
    private JSONObject productRow(JSONObject p, String link) {
        return Json.obj("id", p.optString("id"), "imageFile", p.optString("imageFile"),
                "institutionName", store.institutionName(p), "price", p.optString("price"),
                "productTypeName", store.typeName(p), "name", p.optString("name"), "salePrice", p.optLong("salePrice"),
                "productTypeId", p.optString("productTypeId"), "link", link);
    }

    private JSONObject mallIndex(Call c) {
        c.userOrNull();
        long cursor = c.number("lastId");
        List<JSONObject> page = Call.page(store.newestFirst("products"), p -> p.optLong("id"), cursor);
        JSONArray products = new JSONArray();
        for (JSONObject p : page) {
            products.put(productRow(p, p.optString("link")));
        }
        JSONArray icons = new JSONArray();
        for (JSONObject type : Json.list(store.catalog, "productTypes")) {
            String link = "evvabex://categoryProductList/new?categoryId=" + type.optString("id") + "&categoryName="
                    + type.optString("name");
            icons.put(Json.obj("title", type.optString("name"), "image", type.optString("image"), "link", link));
        }
        boolean first = cursor <= 0;
        return Json.ok("data", Json.obj("banners", first ? Json.array(Json.list(store.catalog, "mallBanners")) : new JSONArray(),
                "icons", first ? icons : new JSONArray(), "lastId", Call.nextCursor(page, p -> p.optLong("id"), cursor),
                "products", products));
    }

    /** mall/listProduct: this list has no fallback to the detail screen, so every row links to buying. */
    private JSONObject productList(Call c) {
        c.userOrNull();
        long cursor = c.number("lastId");
        String typeId = c.get("typeId");
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject p : store.newestFirst("products")) {
            if (typeId.isEmpty() || typeId.equals(p.optString("productTypeId"))) {
                of.add(p);
            }
        }
        List<JSONObject> page = Call.page(of, p -> p.optLong("id"), cursor);
        JSONArray products = new JSONArray();
        for (JSONObject p : page) {
            products.put(productRow(p, store.buyLink(p)));
        }
        return Json.ok("lastId", Call.nextCursor(page, p -> p.optLong("id"), cursor), "products", products);
    }

    /** mall/getProduct: name is the title here and description the subtitle. */
    private JSONObject product(Call c) {
        JSONObject p = store.product(c.need("productId", "商品"));
        if (p == null) {
            throw ApiError.of("商品不存在");
        }
        return Json.ok("product", Json.obj("id", p.optString("id"), "imageFile", p.optString("imageFile"),
                "institutionName", store.institutionName(p), "price", p.optString("price"),
                "productTypeName", store.typeName(p), "name", p.optString("name"),
                "description", p.optString("description"), "salePrice", p.opt("salePrice"),
                "productTypeId", p.optString("productTypeId")));
    }

    // ---- home, topics, menus

    private JSONObject indexLoad(Call c) {
        Store.User u = c.userOrNull();
        long cursor = c.number("lastTopicId");
        List<JSONObject> page = Call.page(store.newestFirst("topics"), t -> t.optLong("id"), cursor);
        JSONArray topics = new JSONArray();
        for (JSONObject t : page) {
            topics.put(store.topicRow(t, false));
        }
        JSONArray icons = new JSONArray();
        if (cursor <= 0) {
            List<JSONObject> all = Json.list(store.catalog, "indexIcons");
            if (u != null && u.userType != 1) {
                all.addAll(Json.list(store.catalog, "hrIcons"));
            }
            icons = Json.array(all);
        }
        return Json.ok("data", Json.obj("banners", cursor <= 0 ? Json.array(Json.list(store.catalog, "indexBanners")) : new JSONArray(),
                "icons", icons, "topics", topics));
    }

    private JSONObject topics(Call c) {
        c.userOrNull();
        long cursor = c.number("lastId");
        String categoryId = c.get("categoryId");
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject t : store.newestFirst("topics")) {
            if (categoryId.isEmpty() || categoryId.equals(t.optString("categoryId"))) {
                of.add(t);
            }
        }
        List<JSONObject> page = Call.page(of, t -> t.optLong("id"), cursor);
        JSONArray rows = new JSONArray();
        for (JSONObject t : page) {
            rows.put(store.topicRow(t, true));
        }
        return Json.ok("lastId", Call.nextCursor(page, t -> t.optLong("id"), cursor), "topics", rows);
    }

    /** menu/sync: "0" is the Mine tab; a missing appIconId gets the menu filed under "". */
    private JSONObject menus(Call c) {
        c.userOrNull();
        String appIconId = c.get("appIconId");
        for (JSONObject menu : Json.list(store.catalog, "menus")) {
            if (menu.optString("appIconId").equals(appIconId)) {
                return Json.ok("menus", Json.array(Json.list(menu, "rows")));
            }
        }
        return Json.ok("menus", new JSONArray());
    }
}
