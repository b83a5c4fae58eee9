// Stand-in for the app's backend, for tests and the start command: health data, reports and the
// consulting chat.
package apistub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ToolsCalls {
    private final Store store;

    ToolsCalls(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Handler> routes) {
        routes.put("healthData/typeList", this::dataTypes);
        routes.put("healthData/save", this::saveData);
        routes.put("healthData/dataList", this::dataList);
        routes.put("healthData/delete", this::deleteData);
        routes.put("my/report/uploadReport", this::uploadReport);
        routes.put("my/report/save", this::saveReport);
        routes.put("my/report/list", this::reports);
        routes.put("my/report/get", this::report);
        routes.put("my/report/delete", this::deleteReport);
        routes.put("message/list", this::messages);
        routes.put("message/send", this::send);
        routes.put("message/check", this::check);
    }

    /** A day as "yyyyMMdd" or with separators ("yyyy-MM-dd", "yyyy年M月d日"...); null if it is none. */
    static LocalDate day(String text) {
        try {
            String[] parts = text.trim().split("\\D+");
            if (parts.length == 1 && parts[0].length() == 8) {
                return LocalDate.parse(parts[0], DateTimeFormatter.BASIC_ISO_DATE);
            }
            if (parts.length == 3) {
                return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** A past or present day in "yyyyMMdd", else a refusal naming what. */
    private static String pastDay(String text, String what) {
        LocalDate d = day(text);
        if (d == null) {
            throw ApiError.of(what + "格式不正确");
        }
        if (d.isAfter(LocalDate.now())) {
            throw ApiError.of(what + "不能晚于今天");
        }
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    // ---- health data

    private JSONObject dataTypes(Call c) {
        c.user();
        return Json.ok("data", Json.array(Json.list(store.catalog, "healthTypes")));
    }

    /** data = "yyyyMMdd,typeId,value;" repeated; a new value replaces that day's value of the type. */
    private JSONObject saveData(Call c) {
        Store.User u = c.user();
        List<Store.Record> batch = new ArrayList<>();
        for (String entry : c.need("data", "数据").split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] f = entry.split(",", 3);
            if (f.length < 3 || f[2].trim().isEmpty()) {
                throw ApiError.of("数据格式不正确: " + entry);
            }
            if (store.item("healthTypes", f[1].trim()) == null) {
                throw ApiError.of("未知的数据类型: " + f[1].trim());
            }
            Store.Record r = new Store.Record();
            r.uid = u.id;
            r.date = pastDay(f[0], "记录日期");
            r.typeId = Integer.parseInt(f[1].trim());
            r.value = f[2].trim();
            batch.add(r);
        }
        if (batch.isEmpty()) {
            throw ApiError.of("请至少填写一项数据");
        }
        for (Store.Record r : batch) {
            store.records.removeIf(o -> o.uid == r.uid && o.date.equals(r.date) && o.typeId == r.typeId);
            r.id = store.nextId();
            store.records.add(r);
        }
        return Json.ok();
    }

    /** One group per day, latest day first; the cursor is the last day sent, as text. */
    private JSONObject dataList(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        TreeMap<String, List<Store.Record>> days = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Store.Record r : store.records) {
            if (r.uid == u.id) {
                days.computeIfAbsent(r.date, k -> new ArrayList<>()).add(r);
            }
        }
        List<String> page = Call.page(new ArrayList<>(days.keySet()), Long::parseLong, cursor);
        JSONArray groups = new JSONArray();
        for (String date : page) {
            List<Store.Record> list = days.get(date);
            list.sort((a, b) -> Integer.compare(a.typeId, b.typeId));
            JSONArray items = new JSONArray();
            for (Store.Record r : list) {
                JSONObject type = store.item("healthTypes", String.valueOf(r.typeId));
                items.put(Json.obj("id", r.id, "dataTypeId", r.typeId, "dataTypeName", type.optString("typeName"),
                        "dataTypeUnit", type.optString("unit"), "dataValue", r.value,
                        "displayText", r.value + type.optString("unit")));
            }
            groups.put(Json.obj("dateline", date, "dataList", items));
        }
        return Json.ok("lastId", String.valueOf(Call.nextCursor(page, Long::parseLong, cursor)), "data", groups);
    }

    private JSONObject deleteData(Call c) {
        Store.User u = c.user();
        LocalDate d = day(c.need("dateline", "日期"));
        if (d == null) {
            throw ApiError.of("日期格式不正确");
        }
        String date = d.format(DateTimeFormatter.BASIC_ISO_DATE);
        if (!store.records.removeIf(r -> r.uid == u.id && r.date.equals(date))) {
            throw ApiError.of("该日没有记录");
        }
        return Json.ok();
    }

    // ---- reports

    /** Stores every "files" part; urls is their comma-separated URLs, handed back to my/report/save. */
    private JSONObject uploadReport(Call c) throws IOException {
        c.user();
        List<Call.Upload> files = c.uploads("files");
        if (files.isEmpty()) {
            throw ApiError.of("请选择报告图片");
        }
        List<String> urls = new ArrayList<>();
        for (Call.Upload f : files) {
            urls.add(store.saveUpload(f));
        }
        return Json.ok("urls", String.join(",", urls));
    }

    private JSONObject saveReport(Call c) {
        Store.User u = c.user();
        String date = pastDay(c.need("reportDate", "报告日期"), "报告日期");
        String institution = c.need("institution", "体检机构");
        List<String> files = new ArrayList<>();
        for (String url : c.need("files", "报告图片").split(",")) {
            if (!url.trim().isEmpty()) {
                if (!store.isUploadUrl(url.trim())) {
                    throw ApiError.of("报告图片无效，请重新上传");
                }
                files.add(url.trim());
            }
        }
        if (files.isEmpty()) {
            throw ApiError.of("请上传报告图片");
        }
        Store.Report r = new Store.Report();
        r.id = store.nextId();
        r.uid = u.id;
        r.reportDate = date;
        r.institution = institution;
        r.comments = c.get("comments");
        r.files = files;
        store.reports.add(r);
        return Json.ok("data", Json.obj("id", r.id));
    }

    private Store.Report ownReport(Store.User u, String id) {
        for (Store.Report r : store.reports) {
            if (r.uid == u.id && String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        throw ApiError.of("报告不存在");
    }

    private JSONObject reports(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        List<Store.Report> page = Call.page(Call.newestFirst(store.reports, r -> r.uid == u.id), r -> r.id, cursor);
        JSONArray rows = new JSONArray();
        for (Store.Report r : page) {
            rows.put(Json.obj("id", r.id, "uid", r.uid, "institution", r.institution, "reportDate", r.reportDate,
                    "comments", r.comments));
        }
        return Json.ok("lastId", Call.nextCursor(page, r -> r.id, cursor), "reports", rows);
    }

    private JSONObject report(Call c) {
        Store.Report r = ownReport(c.user(), c.need("id", "报告"));
        JSONArray files = new JSONArray();
        for (String url : r.files) {
            files.put(Json.obj("imagePath", url));
        }
        return Json.ok("data", Json.obj("id", r.id, "uid", r.uid, "institution", r.institution,
                "reportDate", r.reportDate, "comments", r.comments, "files", files));
    }

    private JSONObject deleteReport(Call c) {
        store.reports.remove(ownReport(c.user(), c.need("id", "报告")));
        return Json.ok();
    }

    // ---- consulting chat

    /** Stores a message: type 0 from the user, any other type a consultant's reply. */
    static Store.Message addMessage(Store store, Store.User u, int type, String content, String replier) {
        Store.Message m = new Store.Message();
        m.id = store.nextId();
        m.uid = u.id;
        m.time = Store.now() / 1000;
        m.type = type;
        m.content = content;
        if (type != 0) {
            m.replier = replier == null ? "" : replier;
            m.replierIcon = store.catalog.optString("replierIcon");
        }
        store.messages.add(m);
        return m;
    }

    private static JSONObject messageRow(Store.Message m) {
        return Json.obj("id", String.valueOf(m.id), "dateline", m.time, "type", m.type, "content", m.content,
                "replyUserName", m.replier, "replyUserIcon", m.replierIcon);
    }

    /**
     * History, newest first. firstId is the newest id (the message/check cursor). lastId is the
     * oldest id sent, 0 for an empty conversation, and -1 once a request asks past the oldest.
     */
    private JSONObject messages(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        List<Store.Message> mine = Call.newestFirst(store.messages, m -> m.uid == u.id);
        List<Store.Message> page = Call.page(mine, m -> m.id, cursor);
        JSONArray rows = new JSONArray();
        for (Store.Message m : page) {
            rows.put(messageRow(m));
        }
        long last = page.isEmpty() ? (cursor > 0 ? -1 : 0) : page.get(page.size() - 1).id;
        return Json.ok("lastId", last, "firstId", mine.isEmpty() ? 0 : mine.get(0).id, "messages", rows);
    }

    private JSONObject send(Call c) {
        Store.User u = c.user();
        String content = c.need("content", "消息内容");
        if (content.length() > 300) {
            throw ApiError.of("消息不能超过300字");
        }
        return Json.ok("message", messageRow(addMessage(store, u, 0, content, "")));
    }

    /** Messages newer than lastId, oldest first; lastId is the newest sent, or the request's own. */
    private JSONObject check(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        JSONArray rows = new JSONArray();
        long last = cursor;
        for (Store.Message m : store.messages) {
            if (m.uid == u.id && m.id > cursor) {
                rows.put(messageRow(m));
                last = m.id;
            }
        }
        return Json.ok("lastId", last, "messages", rows);
    }
}
