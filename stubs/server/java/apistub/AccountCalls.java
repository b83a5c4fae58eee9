// Stand-in for the app's backend, for tests and the start command: accounts, profile, contacts
// and favourites.
package apistub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountCalls {
    private final Store store;

    AccountCalls(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Handler> routes) {
        routes.put("user/sendSmsCode", this::sendRegisterCode);
        routes.put("user/sendSmsForForgotPwd", this::sendResetCode);
        routes.put("user/changePasswordWithSmsCode", this::resetPassword);
        routes.put("user/register", this::registerUser);
        routes.put("user/login", c -> login(c, false));
        routes.put("user/hrLogin", c -> login(c, true));
        routes.put("my/profile/get", this::profile);
        routes.put("my/profile/update", this::updateProfile);
        routes.put("my/profile/updatePassword", this::updatePassword);
        routes.put("my/profile/uploadUserIcon", this::uploadIcon);
        routes.put("my/contact/update", this::updateContact);
        routes.put("my/contact/list", this::contacts);
        routes.put("my/contact/delete", this::deleteContact);
        routes.put("my/fav/myFav", this::favourites);
    }

    // ---- sign-up, log-in, passwords

    private static String mobile(Call c) {
        String mobile = c.need("mobile", "手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw ApiError.of("手机号格式不正确");
        }
        return mobile;
    }

    private void sendCode(String mobile) {
        String code = store.randomDigits(6);
        store.smsCodes.put(mobile, code);
        store.smsLog.put(mobile, code);
    }

    private void useCode(String mobile, String code) {
        if (!code.equals(store.smsCodes.get(mobile))) {
            throw ApiError.of("验证码错误");
        }
        store.smsCodes.remove(mobile);
    }

    private JSONObject sendRegisterCode(Call c) {
        String mobile = mobile(c);
        if (store.userByLogin(mobile) != null) {
            throw ApiError.of("该手机号已注册，请直接登录");
        }
        sendCode(mobile);
        return Json.ok();
    }

    private JSONObject sendResetCode(Call c) {
        String mobile = mobile(c);
        if (store.userByLogin(mobile) == null) {
            throw ApiError.of("该手机号未注册");
        }
        sendCode(mobile);
        return Json.ok();
    }

    private JSONObject resetPassword(Call c) {
        String mobile = c.need("mobile", "手机号");
        String password = c.need("password", "新密码");
        String code = c.need("smsCode", "验证码");
        Store.User u = store.userByLogin(mobile);
        if (u == null) {
            throw ApiError.of("该手机号未注册");
        }
        useCode(mobile, code);
        u.password = password;
        store.closeSessions(u);
        return Json.ok();
    }

    private JSONObject registerUser(Call c) {
        String mobile = mobile(c);
        String password = c.need("password", "密码");
        String code = c.need("smsCode", "验证码");
        if (store.userByLogin(mobile) != null) {
            throw ApiError.of("该手机号已注册，请直接登录");
        }
        useCode(mobile, code);
        Store.User u = new Store.User();
        u.id = store.nextId();
        u.login = mobile;
        u.mobile = mobile;
        u.nick = mobile;
        u.password = password;
        u.userType = 1;
        store.users.put(u.id, u);
        return session(u);
    }

    /** user/login by mobile, or user/hrLogin by the HR account's name. */
    private JSONObject login(Call c, boolean hr) {
        String login = c.need("mobile", hr ? "姓名" : "手机号");
        String password = c.need("password", "密码");
        Store.User u = store.userByLogin(login);
        if (u == null || !u.password.equals(password) || (u.userType != 1) != hr) {
            throw ApiError.of(hr ? "姓名或密码错误" : "手机号或密码错误");
        }
        return session(u);
    }

    private JSONObject session(Store.User u) {
        String token = store.openSession(u);
        long expire = Store.now() / 1000 + 30L * 24 * 3600;
        return Json.ok("data", Json.obj("uid", String.valueOf(u.id), "token", token, "mobile", u.mobile,
                "expire", String.valueOf(expire), "userType", u.userType, "nick", u.nick, "userIcon", u.icon));
    }

    private JSONObject updatePassword(Call c) {
        Store.User u = c.user();
        String oldPassword = c.need("oldPwd", "原密码");
        String newPassword = c.need("newPwd", "新密码");
        if (!u.password.equals(oldPassword)) {
            throw ApiError.of("原密码错误");
        }
        u.password = newPassword;
        return Json.ok("data", Json.obj("id", String.valueOf(u.id), "mobile", u.mobile, "userType", u.userType,
                "nick", u.nick));
    }

    // ---- profile

    private static String sexText(String sex) {
        return "男".equals(sex) || "0".equals(sex) ? "男" : "女".equals(sex) || "1".equals(sex) ? "女" : "";
    }

    private JSONObject profile(Call c) {
        Store.User u = c.user();
        return Json.ok("data", Json.obj("id", String.valueOf(u.id), "mobile", u.mobile, "userType", u.userType,
                "nick", u.nick, "userIcon", u.icon, "sex", u.sex, "identify", u.identify));
    }

    private JSONObject updateProfile(Call c) {
        Store.User u = c.user();
        String nick = c.need("nick", "姓名");
        String identity = c.need("identity", "身份证号");
        String mobile = c.need("mobile", "手机号");
        u.nick = nick;
        u.identify = identity;
        u.mobile = mobile;
        u.sex = sexText(c.get("sex"));
        return Json.ok();
    }

    private JSONObject uploadIcon(Call c) throws IOException {
        Store.User u = c.user();
        List<Call.Upload> files = c.uploads("file");
        if (files.isEmpty()) {
            throw ApiError.of("请选择头像图片");
        }
        u.icon = store.saveUpload(files.get(0));
        return Json.ok("url", u.icon);
    }

    // ---- contacts

    private Store.Contact ownContact(Store.User u, String id) {
        for (Store.Contact ct : store.contacts) {
            if (ct.uid == u.id && String.valueOf(ct.id).equals(id)) {
                return ct;
            }
        }
        throw ApiError.of("联系人不存在");
    }

    private JSONObject updateContact(Call c) {
        Store.User u = c.user();
        Store.Contact ct = c.get("id").isEmpty() ? null : ownContact(u, c.get("id"));
        String name = c.need("name", "姓名");
        String identity = c.need("identity", "身份证号");
        String mobile = c.need("mobile", "手机号");
        if (ct == null) {
            ct = new Store.Contact();
            ct.id = store.nextId();
            ct.uid = u.id;
            store.contacts.add(ct);
        }
        ct.name = name;
        ct.identity = identity;
        ct.mobile = mobile;
        ct.nick = c.get("nick");
        ct.address = c.get("address");
        ct.sex = "女".equals(sexText(c.get("sex"))) ? 1 : 0;
        return Json.ok();
    }

    private JSONObject contacts(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        List<Store.Contact> page = Call.page(Call.newestFirst(store.contacts, ct -> ct.uid == u.id), ct -> ct.id, cursor);
        JSONArray rows = new JSONArray();
        for (Store.Contact ct : page) {
            rows.put(Json.obj("id", ct.id, "uid", ct.uid, "name", ct.name, "nick", ct.nick, "sex", ct.sex,
                    "mobile", ct.mobile, "identity", ct.identity, "address", ct.address));
        }
        return Json.ok("lastId", Call.nextCursor(page, ct -> ct.id, cursor), "contacts", rows);
    }

    private JSONObject deleteContact(Call c) {
        Store.User u = c.user();
        store.contacts.remove(ownContact(u, c.need("id", "联系人")));
        return Json.ok();
    }

    // ---- favourites (filled by ApiServer.addFavourite; no app call adds one)

    private JSONObject favourites(Call c) {
        Store.User u = c.user();
        long cursor = c.number("lastId");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject topic : store.newestFirst("topics")) {
            if (store.favouritesOf(u.id).contains(topic.optLong("id"))) {
                mine.add(topic);
            }
        }
        List<JSONObject> page = Call.page(mine, t -> t.optLong("id"), cursor);
        JSONArray rows = new JSONArray();
        for (JSONObject topic : page) {
            rows.put(store.topicRow(topic, false));
        }
        return Json.ok("lastId", Call.nextCursor(page, t -> t.optLong("id"), cursor), "topics", rows);
    }
}
