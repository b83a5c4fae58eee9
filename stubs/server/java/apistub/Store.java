// Stand-in for the app's backend, for tests and the start command: the catalogue and all state,
// held in memory. Every call runs under this object's lock (see ApiServer.handle).
package apistub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONObject;

final class Store {
    static final class User {
        long id;
        String login;
        String password;
        String nick;
        String mobile;
        int userType;
        String icon = "";
        String sex = "";
        String identify = "";
    }

    static final class Contact {
        long id;
        long uid;
        String name;
        String nick;
        String mobile;
        String identity;
        String address;
        int sex;
    }

    static final class Order {
        long id;
        long uid;
        String orderNo;
        String productId;
        int count;
        long amount;
        long time;
        String status = "0";
        String payType = "";
        String requestedPayType = "";
        String orderType;
        String address;
        String buyUser;
        String mobile;
        String postcode;
        String comment;
        final List<Card> cards = new ArrayList<>();
    }

    /** A physical-exam card: bought with an order, or seeded as a company's group card. */
    static final class Card {
        long id;
        long ownerUid;
        long endDate;
        String cardNo;
        String password;
        String orderNo;
        String productId;
        String holderName = "";
        String holderIdentify = "";
        String holderMobile = "";
        Reservation booking;
    }

    static final class Reservation {
        long id;
        long uid;
        Card card;
        String branchId;
        String name;
        String mobile;
        String identify;
        int sex;
        String reserveType;
        String reserveDate;
        String reportType;
        String recipient;
        String recipientAddress;
        String recipientMobile;
        boolean examined;
    }

    static final class Record {
        long id;
        long uid;
        String date;
        int typeId;
        String value;
    }

    static final class Report {
        long id;
        long uid;
        String institution;
        String reportDate;
        String comments;
        List<String> files;
    }

    static final class Message {
        long id;
        long uid;
        long time;
        int type;
        String content;
        String replier = "";
        String replierIcon = "";
    }

    final String base;
    final SecureRandom random = new SecureRandom();
    final Path uploadDir;
    JSONObject catalog;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    /** Codes that may still be used, by mobile; used codes are removed. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The last code made for each mobile, used or not (the SMS that is never sent). */
    final Map<String, String> smsLog = new HashMap<>();
    final List<Contact> contacts = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<Reservation> reservations = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<Long, Set<Long>> favourites = new HashMap<>();
    final Map<Long, Set<Long>> joins = new HashMap<>();
    private long lastId;

    Store(String base) throws IOException {
        this.base = base;
        this.uploadDir = Files.createTempDirectory("apistub-uploads");
        uploadDir.toFile().deleteOnExit();
        reset();
    }

    /** Back to the loaded catalogue: no users but the seeded ones, no orders, no uploads. */
    void reset() throws IOException {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        smsLog.clear();
        contacts.clear();
        orders.clear();
        cards.clear();
        reservations.clear();
        records.clear();
        reports.clear();
        messages.clear();
        favourites.clear();
        joins.clear();
        lastId = 1000;
        catalog = Json.parse(readCatalog().replace("{base}", base));
        for (JSONObject hr : Json.list(catalog, "hrAccounts")) {
            User u = new User();
            u.id = nextId();
            u.login = hr.optString("name");
            u.nick = u.login;
            u.mobile = "";
            u.password = hr.optString("password");
            u.userType = 2;
            users.put(u.id, u);
        }
        for (JSONObject g : Json.list(catalog, "groupCards")) {
            Card c = new Card();
            c.id = nextId();
            c.cardNo = g.optString("cardNo");
            c.password = g.optString("password");
            c.orderNo = g.optString("orderNo");
            c.productId = g.optString("productId");
            c.holderName = g.optString("name");
            c.holderIdentify = g.optString("identify");
            c.holderMobile = g.optString("mobile");
            c.endDate = endOfDay(LocalDate.parse(g.optString("endDate")));
            cards.add(c);
        }
        try (Stream<Path> files = Files.list(uploadDir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(p);
            }
        }
    }

    private static String readCatalog() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("catalog.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // Not on the class path: run from the project's root, as the start command does.
        Path file = Paths.get("stubs/server/resources/apistub/catalog.json");
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    long nextId() {
        return ++lastId;
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /**
     * Wall-clock milliseconds. Instant.now() rather than System.currentTimeMillis(), which
     * Robolectric rewrites to its paused clock in the classes it loads.
     */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static long endOfDay(LocalDate day) {
        return day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    // ---- sessions and users

    String openSession(User u) {
        String token = randomHex(16);
        sessions.put(token, u.id);
        return token;
    }

    User session(String token) {
        Long uid = sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    void closeSessions(User u) {
        sessions.values().removeIf(uid -> uid == u.id);
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equals(login)) {
                return u;
            }
        }
        return null;
    }

    // ---- catalogue look-ups

    JSONObject item(String listKey, String id) {
        for (JSONObject o : Json.list(catalog, listKey)) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** A catalogue list sorted by id, highest first, as the paged lists need. */
    List<JSONObject> newestFirst(String listKey) {
        List<JSONObject> out = Json.list(catalog, listKey);
        out.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        return out;
    }

    /** A topic as the lists show it; content stays HTML only where the app renders HTML. */
    JSONObject topicRow(JSONObject topic, boolean html) {
        long id = topic.optLong("id");
        int favs = 0;
        for (Set<Long> set : favourites.values()) {
            favs += set.contains(id) ? 1 : 0;
        }
        String content = topic.optString("content");
        return Json.obj("id", id, "image", topic.optString("image"), "title", topic.optString("title"),
                "content", html ? content : content.replaceAll("<[^>]*>", ""), "favNum", topic.optInt("favNum") + favs,
                "viewNum", topic.optInt("viewNum"), "link", topic.optString("link"));
    }

    JSONObject product(String id) {
        return item("products", id);
    }

    JSONObject institution(JSONObject product) {
        return item("institutions", product.optString("institutionId"));
    }

    /** The branches where a product can be booked: those of its institution. */
    List<JSONObject> branches(JSONObject product) {
        JSONObject inst = institution(product);
        return inst == null ? new ArrayList<>() : Json.list(inst, "branches");
    }

    JSONObject branch(String id) {
        for (JSONObject inst : Json.list(catalog, "institutions")) {
            for (JSONObject b : Json.list(inst, "branches")) {
                if (b.optString("id").equals(id)) {
                    return b;
                }
            }
        }
        return null;
    }

    String institutionName(JSONObject product) {
        JSONObject inst = institution(product);
        return inst == null ? "" : inst.optString("name");
    }

    String typeName(JSONObject product) {
        JSONObject type = item("productTypes", product.optString("productTypeId"));
        return type == null ? "" : type.optString("name");
    }

    /** The product's own link, or the route that buys it. */
    String buyLink(JSONObject product) {
        String link = product.optString("link");
        return link.isEmpty() ? "evvabex://buyProductById/new?productId=" + product.optString("id") : link;
    }

    Set<Long> favouritesOf(long uid) {
        return favourites.computeIfAbsent(uid, k -> new HashSet<>());
    }

    Set<Long> joinersOf(long activityId) {
        return joins.computeIfAbsent(activityId, k -> new HashSet<>());
    }

    // ---- uploaded files

    /** Stores an uploaded file and returns its absolute URL. */
    String saveUpload(Call.Upload upload) throws IOException {
        String ext = "";
        int dot = upload.fileName.lastIndexOf('.');
        if (dot >= 0) {
            ext = upload.fileName.substring(dot).toLowerCase();
        }
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = ".jpg";
        }
        String name = randomHex(8) + ext;
        Files.write(uploadDir.resolve(name), upload.data);
        uploadDir.resolve(name).toFile().deleteOnExit();
        return base + "files/" + name;
    }

    /** The stored file for a name from a files/ URL, or null. */
    Path uploaded(String name) {
        if (!name.matches("[0-9a-f]+\\.[a-z0-9]{1,5}")) {
            return null;
        }
        Path p = uploadDir.resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }

    boolean isUploadUrl(String url) {
        String prefix = base + "files/";
        return url.startsWith(prefix) && uploaded(url.substring(prefix.length())) != null;
    }
}
