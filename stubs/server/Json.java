// Stand-in for the app's server (not the real service): JSON helpers of the loopback replacement server.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Requests and answers are plain maps; these helpers read typed values out of them and build answers. */
final class Json {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    private Json() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String text) {
        Object o = GSON.fromJson(text, Object.class);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }

    /** A new answer with status "ok". */
    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        return m;
    }

    /** A new answer with status "error"; the app reads both error_code and err_code. */
    static Map<String, Object> error(int code, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "error");
        m.put("error_code", code);
        m.put("err_code", code);
        m.put("error_reason", reason);
        return m;
    }

    /** Builds a map from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o instanceof String ? (String) o : (o instanceof Map || o instanceof List ? write(o) : String.valueOf(o));
    }

    static long lng(Map<String, Object> m, String key, long dflt) {
        Object o = m == null ? null : m.get(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    static boolean bool(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(String.valueOf(o)) || "1".equals(String.valueOf(o));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        if (o instanceof String && ((String) o).trim().startsWith("{")) {
            return parse((String) o);
        }
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** A list value; a string holding a comma-separated list is split. */
    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        if (o instanceof List) {
            return (List<Object>) o;
        }
        List<Object> out = new ArrayList<>();
        if (o instanceof String) {
            String s = ((String) o).trim();
            if (s.startsWith("[")) {
                Object parsed = GSON.fromJson(s, Object.class);
                if (parsed instanceof List) {
                    return (List<Object>) parsed;
                }
            }
            for (String part : s.split("\\s*,\\s*")) {
                if (!part.isEmpty()) {
                    out.add(part);
                }
            }
        } else if (o != null) {
            out.add(o);
        }
        return out;
    }

    /** The list value as maps; entries that are not objects are skipped. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(m, key)) {
            if (o instanceof Map) {
                out.add((Map<String, Object>) o);
            }
        }
        return out;
    }

    static long asLong(Object o, long dflt) {
        return lng(map("v", o), "v", dflt);
    }
}
