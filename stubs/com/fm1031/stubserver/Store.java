// The stub backend's memory: users, tokens, SMS codes, uploads and generic tables seeded from data.json.
package com.fm1031.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Fields of a user record that never leave the server. */
    static final String[] PRIVATE = {"password", "tokenPlain", "usid", "thirdType"};

    final JsonObject data;
    final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>(); // tests read it while the server writes
    final Map<String, Integer> nextId = new HashMap<>();
    /** Codes sent by "SMS", by mobile; mobiles verified (ForgetPass/CheckCode) for a password reset. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> verified = new HashMap<>();
    final Map<String, String> regCodes = new HashMap<>();
    final Map<String, StubServer.Part> media = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();

    public Store(JsonObject data) {
        this.data = data;
        // Every array of data.json is a table the server may also add to (announcements get comments, etc.).
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement el : e.getValue().getAsJsonArray()) if (el.isJsonObject()) rows.add(el.getAsJsonObject().deepCopy());
        }
    }

    /**
     * data.json beside this class: from the classpath (com/fm1031/stubserver/data.json), else from the file named by
     * -Dstubserver.data, else from stubs/com/fm1031/stubserver/data.json under the working directory.
     */
    public static JsonObject loadData() throws IOException {
        InputStream in = Store.class.getResourceAsStream("data.json");
        if (in == null) {
            String f = System.getProperty("stubserver.data", "stubs/com/fm1031/stubserver/data.json");
            if (!new File(f).exists()) throw new IOException("data.json not found (classpath or " + f + ")");
            in = new FileInputStream(f);
        }
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(rd).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- envelope

    /** The app's envelope (com.fm1031.app.model.JsonHolder / IMHttpJsonHolder): state, msg, data, code, count. */
    public static JsonObject env(int state, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("code", state == 200 ? 0 : state);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("data", json(data));
        if (data instanceof List || data instanceof JsonArray) o.addProperty("count", json(data).getAsJsonArray().size());
        return o;
    }

    public static JsonObject ok(Object data) {
        return env(200, "成功", data);
    }

    public static JsonObject ok(Object data, int count) {
        JsonObject o = env(200, "成功", data);
        o.addProperty("count", count);
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    /** Builds an object from key, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), json(kv[i + 1]));
        return o;
    }

    public static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    /** A web page the app shows in a web view. */
    public static StubServer.Raw html(String title, String body) {
        String h = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
        return new StubServer.Raw(200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- tables

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public int newId(String table) {
        int max = 0;
        for (JsonObject o : table(table)) max = Math.max(max, i(o, "id"));
        int n = Math.max(nextId.getOrDefault(table, 1), max + 1);
        nextId.put(table, n + 1);
        return n;
    }

    /** Adds a row with a new id and a create time. */
    public synchronized JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", newId(table));
        if (!row.has("createtime")) row.addProperty("createtime", now());
        table(table).add(row);
        return row;
    }

    public synchronized JsonObject find(String table, Object id) {
        if (id == null) return null;
        for (JsonObject o : table(table)) if (String.valueOf(id).equals(s(o, "id"))) return o;
        return null;
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) if (p.test(o)) out.add(o);
        return out;
    }

    /** Newest first (by id). */
    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt((JsonObject o) -> i(o, "id")).reversed());
        return rows;
    }

    /**
     * One page of rows: "page" (1-based) with "pagesize"/"pageSize"/"numPerPage" (default 10); "lastid" (>0) keeps
     * only rows older than that id. count = all matching rows.
     */
    public static JsonObject page(StubServer.Req r, List<JsonObject> rows) {
        int last = r.num("lastid", r.num("lastId", 0));
        if (last > 0) {
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject o : rows) if (i(o, "id") < last) older.add(o);
            rows = older;
        }
        int size = r.num("pagesize", r.num("pageSize", r.num("numPerPage", r.num("page_size", 10))));
        if (size <= 0) size = 10;
        int page = last > 0 ? 1 : Math.max(1, r.num("page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows.subList(from, to)) out.add(o.deepCopy());
        return ok(arr(out), rows.size());
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users

    public List<JsonObject> users() {
        return table("users");
    }

    public JsonObject userById(Object id) {
        return find("users", id);
    }

    public JsonObject userByName(String name) {
        if (name == null) return null;
        for (JsonObject u : users()) if (name.equals(s(u, "userName"))) return u;
        return null;
    }

    public JsonObject userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (JsonObject u : users()) if (mobile.equals(s(u, "mobile"))) return u;
        return null;
    }

    /** The plain session token of a user (the app sends it as "token" once it has decrypted it). */
    public String tokenOf(int userId) {
        return s(userById(userId), "tokenPlain");
    }

    /** Whether token and shortToken (each unless null) belong to the user; an empty one matches none. For the IM server's login too. */
    public boolean checkToken(int userId, String token, String shortToken) {
        JsonObject u = userById(userId);
        if (u == null) return false;
        if (token != null && !token.equals(s(u, "tokenPlain"))) return false;
        return shortToken == null || shortToken.equals(s(u, "shortToken"));
    }

    /**
     * The user who sends the request. The app names itself by "userId", or by "uid" where userId names another user
     * (a friend's profile). With a token, the caller is the named user whose token it is, else whoever's token it is;
     * a token of no user gets state 310 (session expired), which the app answers by logging in again. Without a token (the app has none
     * before its first auto-login) uid, else userId, names the caller.
     */
    JsonObject requestUser(StubServer.Req r) {
        String token = r.any("token", "czfw_token");
        String uid = r.str("uid"), userId = r.str("userId");
        List<JsonObject> named = new ArrayList<>();
        for (String id : new String[]{uid, userId}) {
            JsonObject u = id == null || id.isEmpty() || "0".equals(id) ? null : userById(id);
            if (u != null) named.add(u);
        }
        if (token == null) return named.isEmpty() ? null : named.get(0);
        for (JsonObject u : named) if (token.equals(s(u, "tokenPlain"))) return u;
        // userId may name the user a list is about (a car friend's questions) while the token names the caller
        for (JsonObject u : users()) if (token.equals(s(u, "tokenPlain"))) return u;
        if (named.isEmpty()) return null;
        throw new StubServer.Fail(310, "会话超时", null);
    }

    /** Creates a user record with a fresh token and short token. */
    public JsonObject newUser(String name, String password) {
        JsonObject u = obj("id", newId("users"), "userName", name, "password", password,
                "tokenPlain", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()),
                "shortToken", digits(8), "sex", "1", "level", "0001", "score", 0, "coin", 0, "card_num", 0,
                "vipState", 0, "is_public", 1, "hover_type", 0, "is_hide", 0, "avatar", "", "signature", "",
                "default1", "", "createtime", now());
        users().add(u);
        return u;
    }

    /** The user as the app's model com.fm1031.app.model.User reads it; token AES-encrypted with md5(password). */
    public JsonObject userJson(JsonObject u) {
        JsonObject o = publicUser(u);
        String pwd = s(u, "password");
        o.addProperty("token", Crypto.encrypt(Crypto.md5(pwd == null ? "" : pwd), s(u, "tokenPlain")));
        return o;
    }

    /** A copy of a row with the public fields of the user it names (by userField) added, as the app's list models read them. */
    public JsonObject withAuthor(JsonObject row, String userField) {
        JsonObject o = row.deepCopy();
        JsonObject u = userById(s(row, userField));
        if (u == null) u = new JsonObject();
        o.addProperty("userName", s(u, "userName"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("sex", i(u, "sex"));
        o.addProperty("cityCode", s(u, "cityCode"));
        o.addProperty("level", s(u, "level"));
        o.addProperty("signature", s(u, "signature"));
        o.addProperty("series", s(u, "Brand_Series"));
        o.addProperty("Brand_Series_type", s(u, "Brand_Series_type"));
        o.addProperty("Brand_logo_name", s(u, "Brand_logo_name"));
        o.addProperty("authentic", i(u, "vipState"));
        if (!o.has("role")) o.addProperty("role", 0);
        return o;
    }

    /** The user without server-only fields. */
    public static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (String k : PRIVATE) o.remove(k);
        return o;
    }

    /** A one-time token for the web pages a user opens (getShareToken). */
    public String shareToken(JsonObject user) {
        String t = Long.toHexString(random.nextLong());
        add("shareTokens", obj("token", t, "userId", s(user, "id")));
        return t;
    }

    /** Whether a media id was uploaded or names a picture of data.json. */
    public boolean hasMedia(String id) {
        return media.containsKey(id) || find("media", id) != null;
    }

    // ---------------------------------------------------------------- SMS codes

    /**
     * "Sends" a code to a mobile (one code per mobile: the app checks a code sent by User/SendCode with
     * ForgetPass/CheckCode); it is printed, and tests read it with smsCode().
     */
    public String sendSms(String mobile) {
        String code = digits(6);
        smsCodes.put(mobile, code);
        System.out.println("[stubserver] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to a mobile. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public boolean checkSms(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    // ---------------------------------------------------------------- crypto

    /** AES as the app's com.fm1031.app.util.AESHelper does it; md5 as lowercase hex. */
    public static class Crypto {
        public static String md5(String s) {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) sb.append(String.format("%02x", b));
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static String encrypt(String key, String text) {
            try {
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec(key));
                return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static String decrypt(String key, String text) {
            try {
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec(key));
                return new String(c.doFinal(java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        static javax.crypto.spec.SecretKeySpec keySpec(String key) {
            byte[] k = new byte[16];
            byte[] kb = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            return new javax.crypto.spec.SecretKeySpec(k, "AES");
        }
    }
}
