// Stand-in for the app's backend, for tests and the start command: one API request, its form or
// multipart fields, its session, and the paging rule shared by the lists.
package apistub;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

final class Call {
    interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    static final class Upload {
        final String field;
        final String fileName;
        final byte[] data;

        Upload(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** Rows per page of every paged list. */
    static final int PAGE_SIZE = 5;

    private final Map<String, String> params;
    private final List<Upload> uploads;
    private final String token;
    private final Store store;

    private Call(Map<String, String> params, List<Upload> uploads, String token, Store store) {
        this.params = params;
        this.uploads = uploads;
        this.token = token == null ? "" : token.trim();
        this.store = store;
    }

    static Call read(HttpExchange ex, Store store) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new HashMap<>();
        List<Upload> uploads = new ArrayList<>();
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && m.find()) {
            readMultipart(body, m.group(1), params, uploads);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Call(params, uploads, ex.getRequestHeaders().getFirst("D-Token"), store);
    }

    private static void readForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                uploads.add(new Upload(name, fileName, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- fields

    /** A field's trimmed text; "" when it was not sent. */
    String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    /** A field that must be non-empty; what names it in the refusal. */
    String need(String key, String what) {
        String v = get(key);
        if (v.isEmpty()) {
            throw ApiError.of("请填写" + what);
        }
        return v;
    }

    /** A numeric field; 0 when missing or not a number. */
    long number(String key) {
        try {
            return Long.parseLong(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    List<Upload> uploads(String field) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : uploads) {
            if (field.equals(u.field)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- session

    /** The logged-in user; errno 99 when D-Token is missing, empty or unknown. */
    Store.User user() {
        if (token.isEmpty()) {
            throw new ApiError(ApiError.SESSION, "请先登录");
        }
        return userOrNull();
    }

    /** For the browse calls: null for a caller without a token; errno 99 for an unknown one. */
    Store.User userOrNull() {
        if (token.isEmpty()) {
            return null;
        }
        Store.User u = store.session(token);
        if (u == null) {
            throw new ApiError(ApiError.SESSION, "登录已失效，请重新登录");
        }
        return u;
    }

    // ---- paging

    /**
     * One page of a list sorted by id, highest first: the first rows when the cursor is 0 or
     * less, else the rows whose id is below the cursor.
     */
    static <T> List<T> page(List<T> sorted, ToLongFunction<T> id, long cursor) {
        List<T> out = new ArrayList<>();
        for (T item : sorted) {
            if (cursor <= 0 || id.applyAsLong(item) < cursor) {
                out.add(item);
                if (out.size() == PAGE_SIZE) {
                    break;
                }
            }
        }
        return out;
    }

    /** The rows kept by the filter, newest (last added, highest id) first. */
    static <T> List<T> newestFirst(List<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (keep.test(all.get(i))) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** The reply cursor: the last row's id, or the request's cursor for an empty page. */
    static <T> long nextCursor(List<T> page, ToLongFunction<T> id, long cursor) {
        return page.isEmpty() ? cursor : id.applyAsLong(page.get(page.size() - 1));
    }
}
