/*
 * Stand-in for the share server (share/v1/...) and the quota server (user/v2/quota). Shares are
 * kept in memory: who shared which uploaded files (their public urls on FileService) with which
 * phone numbers, for how long, and the share code or group folder token they carry. A recipient
 * that is a registered user (matched by phone number) can list the shares sent to it and read
 * them; the sender can read, update and delete its own. Anyone can read a share by its share
 * code. Contents tokens are 13 digits of the creation time in ms, the share type and 6 more
 * characters, as the client parses them. Unless send_push=false, each registered recipient is
 * pushed a new share and its deletion, held for the push app stand-in (takePushes); the push
 * status tells which recipients are registered. Messages shared through
 * share/v1/message are kept for their recipients. Errors use the share server's rcodes in
 * {"rcode","rmsg"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShareService {

    static final long SHARED_FILE_NOT_EXIST = 4000201016L, PARAMETER_INVALID = 4000201001L;

    static final int SHARE_TYPE_FOLDER = 2, SHARE_TYPE_CODE = 3;

    static final long DEFAULT_DURATION_MS = 30L * 24 * 60 * 60 * 1000;

    static class Content {
        String original, content_type, name;
        long size;
    }

    /** One change of a share's contents, for request_type=change. */
    static class Change {
        long time, update_type;
        String updater;
        Content content;
    }

    static class Share {
        String token, type, fromMsisdn, fromDuid, description, toMulti, shareCode, folderToken;
        int shareType;
        long expiredTime, updatedTime, codeExpiredTime, folderTokenExpiredTime;
        final List<String> toList = new ArrayList<>();
        /** The duids of the registered recipients. */
        final List<String> registered = new ArrayList<>();
        final List<Content> contents = new ArrayList<>();
        final List<Change> changes = new ArrayList<>();
    }

    private static final Map<String, Share> sShares = new LinkedHashMap<>();
    /** Messages shared with each registered user, by duid. */
    private static final Map<String, List<JsonObject>> sMessages = new LinkedHashMap<>();
    /** Share pushes for the push app by the recipient's duid: {"c0": contents token, "c1": "1" new, "5" deleted}. */
    private static final Map<String, List<String>> sPushes = new LinkedHashMap<>();
    private static final Random sRandom = new Random();
    private static long sLastTime;

    public static void register(StubServer s) {
        FileService.register(s);
        s.userRoute("POST", "/share/v1/contents", r -> create(r));
        s.userRoute("GET", "/share/v1/contents", r -> list(r));
        s.userRoute("POST", "/share/v1/contents/items/([^/]+)", r -> folderItems(r));
        s.userRoute("GET", "/share/v1/contents/([^/]+)", r -> info(r));
        s.userRoute("PUT", "/share/v1/contents/([^/]+)", r -> update(r));
        s.userRoute("DELETE", "/share/v1/contents/([^/]+)", r -> delete(r));
        s.userRoute("GET", "/share/v1/check/contents/([^/]+)", r -> {
            Share sh = readable(r, r.match.group(1));
            if (sh == null) return notFound();
            JsonObject o = new JsonObject();
            o.addProperty("content_token_expired_time", sh.expiredTime);
            o.add("urls", urls(sh, null));
            return StubServer.Response.json(o);
        });
        s.userRoute("GET", "/share/v1/policy", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("max_recipients", 100);
            o.addProperty("max_contents", 100);
            o.addProperty("default_duration_time", DEFAULT_DURATION_MS);
            return StubServer.Response.json(o);
        });
        s.userRoute("POST", "/share/v1/message", r -> message(r));
        s.route("GET", "/user/v2/quota", r -> quota(r));
    }

    static StubServer.Response notFound() {
        return StubServer.Response.error(404, SHARED_FILE_NOT_EXIST, "no such shared contents");
    }

    /** The push app's side: the share pushes held for a user, handed over once. */
    public static List<String> takePushes(String duid) {
        synchronized (sPushes) {
            List<String> pushes = sPushes.remove(duid);
            return pushes == null ? new ArrayList<>() : pushes;
        }
    }

    /** Holds a push of this kind about the share for each registered recipient, unless the sender said not to. */
    private static void push(StubServer.Request r, Share sh, String kind) {
        if ("false".equals(r.query.get("send_push"))) return;
        JsonObject push = new JsonObject();
        push.addProperty("c0", sh.token);
        push.addProperty("c1", kind);
        synchronized (sPushes) {
            for (String duid : sh.registered) {
                sPushes.computeIfAbsent(duid, k -> new ArrayList<>()).add(push.toString());
            }
        }
    }

    /** The group id of a folder token, or null. */
    static String groupOfFolderToken(String folderToken) {
        synchronized (sShares) {
            for (Share sh : sShares.values()) {
                if (folderToken.equals(sh.folderToken)) return sh.toMulti;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The registered user with this phone number (given with or without its country code). */
    static StubServer.User userOf(String ccc, String number) {
        String n = digits(number).replaceFirst("^0+", "");
        if (n.isEmpty()) return null;
        String full = digits(ccc) + n;
        for (StubServer.User u : StubServer.get().usersByDuid.values()) {
            String m = digits(u.msisdn);
            if (!m.isEmpty() && (m.equals(full) || m.equals(n) || (n.length() >= 6 && m.endsWith(n)))) return u;
        }
        return null;
    }

    private static boolean isRecipient(Share sh, StubServer.User u) {
        String m = digits(u.msisdn);
        for (String to : sh.toList) {
            if (!m.isEmpty() && m.equals(digits(to))) return true;
        }
        return false;
    }

    /** A new contents token: ms time (13 digits, unique), the share type, 6 characters. */
    private static synchronized String newToken(int shareType) {
        long now = Math.max(System.currentTimeMillis(), sLastTime + 1);
        sLastTime = now;
        StringBuilder sb = new StringBuilder(String.format("%013d", now)).append(shareType);
        for (int i = 0; i < 6; i++) sb.append((char) ('a' + sRandom.nextInt(26)));
        return sb.toString();
    }

    private static String newShareCode() {
        synchronized (sShares) {
            while (true) {
                String code = String.valueOf(10000000 + sRandom.nextInt(90000000));
                boolean used = false;
                for (Share sh : sShares.values()) used |= code.equals(sh.shareCode);
                if (!used) return code;
            }
        }
    }

    private static List<Content> contents(JsonObject body) {
        List<Content> list = new ArrayList<>();
        JsonArray arr = body.has("contents") ? body.getAsJsonArray("contents") : new JsonArray();
        for (JsonElement e : arr) {
            JsonObject c = e.getAsJsonObject();
            Content content = new Content();
            content.original = c.has("original") ? c.get("original").getAsString() : null;
            content.content_type = c.has("content_type") ? c.get("content_type").getAsString() : null;
            FileService.StoredFile f = FileService.byPublicUrl(content.original);
            if (f != null) {
                content.name = f.path.substring(f.path.lastIndexOf('/') + 1);
                content.size = f.data.length;
            }
            list.add(content);
        }
        return list;
    }

    private static void addChanges(Share sh, List<Content> contents, long type, String updater, long time) {
        for (Content c : contents) {
            Change ch = new Change();
            ch.time = time;
            ch.update_type = type;
            ch.updater = updater;
            ch.content = c;
            sh.changes.add(ch);
        }
    }

    private static StubServer.Response create(StubServer.Request r) {
        JsonObject body = r.json(JsonObject.class);
        Share sh = new Share();
        sh.shareType = body.has("share_type") ? body.get("share_type").getAsInt() : 0;
        sh.token = newToken(sh.shareType);
        sh.type = body.has("type") && !body.get("type").isJsonNull() ? body.get("type").getAsString() : null;
        sh.description = body.has("description") && !body.get("description").isJsonNull()
                ? body.get("description").getAsString() : null;
        sh.toMulti = body.has("to_multi") && !body.get("to_multi").isJsonNull() ? body.get("to_multi").getAsString() : null;
        sh.fromMsisdn = r.user.msisdn;
        sh.fromDuid = r.user.duid;
        sh.updatedTime = System.currentTimeMillis();
        long duration = 0;
        if (body.has("duration_time") && !body.get("duration_time").isJsonNull()) {
            duration = Long.parseLong(body.get("duration_time").getAsString()) * 1000;
        }
        sh.expiredTime = sh.updatedTime + (duration > 0 ? duration : DEFAULT_DURATION_MS);
        sh.contents.addAll(contents(body));
        addChanges(sh, sh.contents, 0, sh.fromMsisdn, sh.updatedTime);

        JsonArray pushStatus = new JsonArray();
        if (body.has("to_list") && body.get("to_list").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("to_list")) {
                JsonObject to = e.getAsJsonObject();
                String ccc = to.has("to_ccc") ? to.get("to_ccc").getAsString() : "";
                String number = to.has("to_number") ? to.get("to_number").getAsString() : "";
                StubServer.User u = userOf(ccc, number);
                String msisdn = u != null ? u.msisdn : digits(ccc) + digits(number).replaceFirst("^0+", "");
                sh.toList.add(msisdn);
                if (u != null) sh.registered.add(u.duid);
                JsonObject st = new JsonObject();
                st.addProperty("to_msisdn", msisdn);
                st.addProperty("pushable", u != null);
                st.addProperty("need_to_sms", u == null);
                st.addProperty("push_failed_reason", u == null ? 1 : 0);
                pushStatus.add(st);
            }
        }
        if (sh.shareType == SHARE_TYPE_CODE) {
            sh.shareCode = newShareCode();
            sh.codeExpiredTime = sh.expiredTime;
        }
        if (sh.shareType == SHARE_TYPE_FOLDER) {
            sh.folderToken = "f" + newToken(sh.shareType);
            sh.folderTokenExpiredTime = sh.expiredTime;
        }
        synchronized (sShares) {
            sShares.put(sh.token, sh);
        }
        push(r, sh, "1");
        JsonObject o = describe(sh, true);
        o.add("push_status", pushStatus);
        JsonArray authCodes = new JsonArray();
        for (Content c : sh.contents) {
            FileService.StoredFile f = FileService.byPublicUrl(c.original);
            if (f != null) authCodes.add(f.authCode);
        }
        o.add("auth_code", authCodes);
        return StubServer.Response.json(o);
    }

    static String webUrl(Share sh) {
        return StubServer.get().url() + "/share/v1/web/" + sh.token;
    }

    private static JsonObject content(Content c) {
        JsonObject o = new JsonObject();
        o.addProperty("original", c.original);
        o.addProperty("content_type", c.content_type);
        o.addProperty("name", c.name);
        o.addProperty("size", c.size);
        return o;
    }

    private static JsonObject describe(Share sh, boolean toList) {
        JsonObject o = new JsonObject();
        o.addProperty("type", sh.type);
        o.addProperty("url", webUrl(sh));
        o.addProperty("from_msisdn", sh.fromMsisdn);
        o.addProperty("contents_token", sh.token);
        o.addProperty("folder_token", sh.folderToken);
        o.addProperty("expired_time", sh.expiredTime);
        o.addProperty("description", sh.description);
        o.addProperty("to_multi", sh.toMulti);
        o.addProperty("updated_time", sh.updatedTime);
        o.addProperty("share_type", sh.shareType);
        o.addProperty("share_code", sh.shareCode);
        if (toList) {
            JsonArray to = new JsonArray();
            for (String m : sh.toList) to.add(m);
            o.add("to_list", to);
        }
        return o;
    }

    /** Shares sent to the caller (or to its group folder, to_multi), newer than modified_after. */
    private static StubServer.Response list(StubServer.Request r) {
        long after = r.query.containsKey("modified_after") ? Long.parseLong(r.query.get("modified_after")) : 0;
        String toMulti = r.query.get("to_multi");
        JsonArray list = new JsonArray();
        synchronized (sShares) {
            for (Share sh : sShares.values()) {
                boolean mine = toMulti != null ? toMulti.equals(sh.toMulti) : isRecipient(sh, r.user);
                if (!mine || Long.parseLong(sh.token.substring(0, 13)) <= after) continue;
                JsonObject o = new JsonObject();
                o.addProperty("contents_token", sh.token);
                o.addProperty("type", sh.type);
                o.addProperty("expired_time", sh.expiredTime);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return StubServer.Response.json(o);
    }

    /** The share with this token or share code, if the caller may read it. */
    private static Share readable(StubServer.Request r, String tokenOrCode) {
        synchronized (sShares) {
            Share sh = sShares.get(tokenOrCode);
            if (sh != null) {
                return sh.fromDuid.equals(r.user.duid) || isRecipient(sh, r.user) || sh.toMulti != null ? sh : null;
            }
            for (Share s : sShares.values()) {
                if (tokenOrCode.equals(s.shareCode)) return s;
            }
        }
        return null;
    }

    private static Share own(StubServer.Request r, String token) {
        synchronized (sShares) {
            Share sh = sShares.get(token);
            return sh != null && sh.fromDuid.equals(r.user.duid) ? sh : null;
        }
    }

    private static StubServer.Response info(StubServer.Request r) {
        Share sh = readable(r, r.match.group(1));
        if (sh == null) return notFound();
        synchronized (sShares) {
            if ("change".equals(r.query.get("request_type"))) return change(r, sh);
            JsonObject o = describe(sh, "true".equals(r.query.get("tolist")));
            int start = r.query.containsKey("content_start") ? Integer.parseInt(r.query.get("content_start")) : 0;
            int count = r.query.containsKey("content_count") ? Integer.parseInt(r.query.get("content_count"))
                    : sh.contents.size();
            int end = Math.min(sh.contents.size(), start + count);
            JsonArray arr = new JsonArray();
            for (int i = start; i < end; i++) arr.add(content(sh.contents.get(i)));
            o.add("contents", arr);
            o.addProperty("contents_total", sh.contents.size());
            o.addProperty("content_range", start + "-" + Math.max(start, end - 1));
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response change(StubServer.Request r, Share sh) {
        long after = r.query.containsKey("modified_after") ? Long.parseLong(r.query.get("modified_after")) : 0;
        JsonObject o = describe(sh, false);
        JsonArray updated = new JsonArray();
        for (Change ch : sh.changes) {
            if (ch.time <= after) continue;
            JsonObject c = content(ch.content);
            c.addProperty("update_type", ch.update_type);
            c.addProperty("updater_msisdn", ch.updater);
            updated.add(c);
        }
        o.add("updated_contents", updated);
        o.add("updated_to_list", new JsonArray());
        o.addProperty("modified_after", sh.updatedTime);
        return StubServer.Response.json(o);
    }

    /** Replaces the contents; create_share_code gives the share a new share code. */
    private static StubServer.Response update(StubServer.Request r) {
        Share sh = own(r, r.match.group(1));
        if (sh == null) return notFound();
        JsonObject body = r.json(JsonObject.class);
        synchronized (sShares) {
            long now = Math.max(System.currentTimeMillis(), sh.updatedTime + 1);
            if (body.has("contents")) {
                List<Content> contents = contents(body);
                addChanges(sh, sh.contents, 1, r.user.msisdn, now);
                addChanges(sh, contents, 0, r.user.msisdn, now);
                sh.contents.clear();
                sh.contents.addAll(contents);
            }
            if (body.has("create_share_code") && body.get("create_share_code").getAsBoolean()) {
                sh.shareCode = newShareCode();
                sh.codeExpiredTime = sh.expiredTime;
            }
            sh.updatedTime = now;
            JsonObject o = describe(sh, true);
            o.remove("share_code");
            JsonArray codes = new JsonArray();
            if (sh.shareCode != null) {
                JsonObject code = new JsonObject();
                code.addProperty("share_code", sh.shareCode);
                code.addProperty("expired_time", sh.codeExpiredTime);
                codes.add(code);
            }
            o.add("share_code", codes);
            JsonArray arr = new JsonArray();
            for (Content c : sh.contents) arr.add(content(c));
            o.add("contents", arr);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response delete(StubServer.Request r) {
        Share sh;
        synchronized (sShares) {
            sh = own(r, r.match.group(1));
            if (sh == null) return notFound();
            sShares.remove(sh.token);
        }
        push(r, sh, "5");
        return StubServer.Response.json(new JsonObject());
    }

    private static JsonArray urls(Share sh, JsonArray ids) {
        JsonArray urls = new JsonArray();
        for (int i = 0; i < sh.contents.size(); i++) {
            String id = String.valueOf(i);
            boolean wanted = ids == null;
            if (ids != null) for (JsonElement e : ids) wanted |= id.equals(e.getAsString());
            if (!wanted) continue;
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("url", webUrl(sh) + "/" + id);
            u.addProperty("expired_time", sh.expiredTime);
            urls.add(u);
        }
        return urls;
    }

    /** Web urls of a shared folder's items (by index), with the folder token when asked for. */
    private static StubServer.Response folderItems(StubServer.Request r) {
        Share sh = readable(r, r.match.group(1));
        if (sh == null) return notFound();
        JsonObject body = r.jsonObject();
        JsonObject o = new JsonObject();
        synchronized (sShares) {
            if ("true".equals(r.query.get("need_folder_token"))) {
                o.addProperty("folder_token", sh.folderToken);
                o.addProperty("folder_token_expired_time", sh.folderTokenExpiredTime);
            }
            o.addProperty("content_token_expired_time", sh.expiredTime);
            o.add("urls", urls(sh, body.has("url_ids") ? body.getAsJsonArray("url_ids") : null));
        }
        return StubServer.Response.json(o);
    }

    /** Keeps the message for each registered recipient; the push status tells which ones are. */
    private static StubServer.Response message(StubServer.Request r) {
        JsonObject body = r.json(JsonObject.class);
        if (!body.has("message") || !body.has("to_list")) {
            return StubServer.Response.error(400, PARAMETER_INVALID, "message and to_list are required");
        }
        JsonArray pushStatus = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("to_list")) {
            JsonObject to = e.getAsJsonObject();
            String ccc = to.has("to_ccc") ? to.get("to_ccc").getAsString() : "";
            String number = to.has("to_number") ? to.get("to_number").getAsString() : "";
            StubServer.User u = userOf(ccc, number);
            if (u != null) {
                JsonObject m = new JsonObject();
                m.addProperty("sender", r.user.msisdn);
                m.addProperty("message", body.get("message").getAsString());
                synchronized (sMessages) {
                    sMessages.computeIfAbsent(u.duid, k -> new ArrayList<>()).add(m);
                }
            }
            JsonObject st = new JsonObject();
            st.addProperty("to_msisdn", u != null ? u.msisdn : digits(ccc) + digits(number));
            st.addProperty("pushable", u != null);
            st.addProperty("need_to_sms", u == null);
            st.addProperty("push_failed_reason", u == null ? 1 : 0);
            pushStatus.add(st);
        }
        JsonObject o = new JsonObject();
        o.add("push_status", pushStatus);
        return StubServer.Response.json(o);
    }

    /** Messages shared with the user of this duid, oldest first. */
    public static List<JsonObject> messagesOf(String duid) {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages.getOrDefault(duid, new ArrayList<>()));
        }
    }

    /** Bytes the user keeps on the file server. */
    private static StubServer.Response quota(StubServer.Request r) {
        StubServer.User u = StubServer.get().usersByToken.get(r.query.get("access_token"));
        if (u == null || !u.duid.equals(r.query.get("uid"))) return FileService.badToken();
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.duid);
        o.addProperty("used", FileService.usage(u.duid));
        return StubServer.Response.json(o);
    }
}
