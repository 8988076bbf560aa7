/*
 * Stand-in for the contact, profile and presence service (the "orca" uc/ and prsc/ calls).
 * Everything is kept in memory per registered user: the phone book a user uploads, the profile,
 * its image list (the images themselves are on the file server, FileService), the privacy level
 * and the presence, so one user sees what another uploaded, as far as that user's privacy level
 * allows.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class ProfileService {

    /** What the service keeps for one user (by duid). */
    static class Person {
        /** Phone book entries by the uploader's row id: {"id","pn","nm"}. */
        final Map<String, JsonObject> book = new LinkedHashMap<>();
        JsonObject profile = new JsonObject();
        JsonArray imgs = new JsonArray();
        String privacy = "0";
        final List<String> privacyNumbers = new ArrayList<>();
        /** Presence values by service id. */
        final Map<Integer, JsonArray> presence = new LinkedHashMap<>();
        /** Number changes to tell this user on the next read: entries of type "U". */
        final List<JsonObject> notices = new ArrayList<>();
        String contactToken;
    }

    private static final Map<String, Person> sPeople = new ConcurrentHashMap<>();
    /** Profile pushes waiting for the push app, by the duid of the user to tell. */
    private static final Map<String, List<String>> sPushes = new LinkedHashMap<>();

    public static void register(StubServer s) {
        // contacts
        s.userRoute("POST", "/uc/v[12]/contact/new", r -> uploadBook(r, true));
        s.userRoute("POST", "/uc/v[12]/contact", r -> uploadBook(r, false));
        s.userRoute("GET", "/uc/v[12]/contact(/poll)?", r -> readBook(r));
        s.userRoute("GET", "/uc/v1/contact/token", r -> contactToken(r));
        s.userRoute("GET", "/uc/v1/search/contact", r -> searchContact(r));
        s.userRoute("GET", "/uc/v1/search/profile", r -> searchProfile(r));
        // profiles
        s.userRoute("GET", "/uc/v1/profile", r -> profileByNumber(r, r.header("msisdn")));
        s.userRoute("POST", "/uc/v1/profile", r -> {
            person(r.user).profile = body(r).getAsJsonObject();
            pushToWatchers(r.user);
            return ok();
        });
        s.userRoute("POST", "/uc/v1/profile/privacy", r -> setPrivacy(r));
        s.userRoute("GET", "/uc/v1/profile/privacy", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("lvl", person(r.user).privacy);
            return StubServer.Response.json(o);
        });
        s.userRoute("POST", "/uc/v1/profile/img", r -> {
            JsonElement imgs = body(r).getAsJsonObject().get("imgs");
            person(r.user).imgs = imgs == null || !imgs.isJsonArray() ? new JsonArray() : imgs.getAsJsonArray();
            pushToWatchers(r.user);
            return ok();
        });
        s.userRoute("DELETE", "/uc/v1/profile/img", r -> deleteImageMeta(r));
        s.userRoute("GET", "/uc/v1/profile/call", r -> profileForCall(r));
        s.userRoute("POST", "/uc/v1/profile/group", r -> profilesOf(r, "duidList", true));
        s.userRoute("POST", "/uc/v1/profile/service", r -> profilesOf(r, "msisdnList", false));
        s.userRoute("POST", "/uc/v1/profile/type", r -> ok());
        s.userRoute("POST", "/uc/v1/profile/number", r -> changeNumber(r));
        // presence
        s.userRoute("PUT", "/prsc/v1/presence", r -> setPresence(r));
        s.userRoute("POST", "/prsc/v1/presence", r -> getPresence(r));
    }

    /** The push app's side: the profile pushes held for a user, handed over once. */
    public static List<String> takePushes(String duid) {
        synchronized (sPushes) {
            List<String> pushes = sPushes.remove(duid);
            return pushes == null ? new ArrayList<>() : pushes;
        }
    }

    /** Tells every other user who has this user's number in the phone book that the profile changed. */
    static void pushToWatchers(StubServer.User changed) {
        for (Map.Entry<String, Person> e : sPeople.entrySet()) {
            if (e.getKey().equals(changed.duid)) continue;
            boolean watches;
            synchronized (e.getValue()) {
                watches = hasNumber(e.getValue().book.values(), changed.msisdn);
            }
            if (watches) push(e.getKey(), changed);
        }
    }

    /** Holds a push for the user of this duid: the changed user's profile is to be read again. */
    static void push(String duid, StubServer.User changed) {
        JsonObject push = new JsonObject();
        push.addProperty("duid", changed.duid);
        push.addProperty("tt", System.currentTimeMillis());
        synchronized (sPushes) {
            sPushes.computeIfAbsent(duid, k -> new ArrayList<>()).add(push.toString());
        }
    }

    static Person person(StubServer.User u) {
        return sPeople.computeIfAbsent(u.duid, k -> new Person());
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    static StubServer.Response ok() {
        return StubServer.Response.json("{}");
    }

    static JsonElement body(StubServer.Request r) throws IOException {
        byte[] data = r.body;
        if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            data = StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        String text = new String(data, "UTF-8");
        return StubServer.GSON.fromJson(text.isEmpty() ? "{}" : text, JsonElement.class);
    }

    static StubServer.User userByNumber(String number) {
        String d = digits(number);
        if (d.isEmpty()) return null;
        for (StubServer.User u : StubServer.get().usersByDuid.values()) {
            if (d.equals(digits(u.msisdn))) return u;
        }
        return null;
    }

    static boolean hasNumber(Iterable<JsonObject> entries, String number) {
        String d = digits(number);
        for (JsonObject e : entries) {
            if (e.has("pn") && d.equals(digits(e.get("pn").getAsString()))) return true;
        }
        return false;
    }

    /** Whether owner's privacy level lets viewer see owner's profile. */
    static boolean visible(StubServer.User owner, StubServer.User viewer) {
        if (owner.duid.equals(viewer.duid)) return true;
        Person p = person(owner);
        switch (p.privacy) {
            case "0":
                return true;
            case "1":
                return false;
            case "2":
                return hasNumber(p.book.values(), viewer.msisdn);
            default:
                return p.privacyNumbers.contains(digits(viewer.msisdn));
        }
    }

    /** The entry of one app user as the viewer may see it (ContactResponse). */
    static JsonObject entry(StubServer.User owner, StubServer.User viewer, String id) {
        JsonObject o = new JsonObject();
        if (id != null) o.addProperty("id", id);
        o.addProperty("duid", owner.duid);
        o.addProperty("msisdn", digits(owner.msisdn));
        o.addProperty("ty", "S");
        o.addProperty("sids", AccountService.serviceIds(owner));
        Person p = person(owner);
        o.addProperty("privacy", Integer.parseInt(p.privacy));
        if (visible(owner, viewer)) {
            for (String key : new String[] {"nm", "img", "status", "org", "evnt", "mail", "adrs"}) {
                if (p.profile.has(key)) o.add(key, p.profile.get(key));
            }
            o.add("imgs", p.imgs);
            if (p.imgs.size() > 0 && !o.has("img")) {
                o.add("img", p.imgs.get(0).getAsJsonObject().get("img"));
            }
        }
        return o;
    }

    /** The app users among the viewer's book entries. */
    static JsonArray users(StubServer.User viewer, Iterable<JsonObject> entries) {
        JsonArray cts = new JsonArray();
        for (JsonObject e : entries) {
            StubServer.User u = e.has("pn") ? userByNumber(e.get("pn").getAsString()) : null;
            if (u != null && !u.duid.equals(viewer.duid)) {
                cts.add(entry(u, viewer, e.has("id") ? e.get("id").getAsString() : null));
            }
        }
        return cts;
    }

    static StubServer.Response list(JsonArray cts) {
        JsonObject o = new JsonObject();
        o.addProperty("tt", System.currentTimeMillis());
        o.add("cts", cts);
        return StubServer.Response.json(o);
    }

    static StubServer.Response uploadBook(StubServer.Request r, boolean whole) throws IOException {
        Person p = person(r.user);
        List<JsonObject> set = new ArrayList<>();
        JsonElement cts = body(r).getAsJsonObject().get("cts");
        synchronized (p) {
            if (whole) p.book.clear();
            if (cts != null && cts.isJsonArray()) {
                for (JsonElement el : cts.getAsJsonArray()) {
                    JsonObject c = el.getAsJsonObject();
                    String id = c.has("id") ? c.get("id").getAsString() : c.get("pn").getAsString();
                    if (c.has("tp") && "W".equals(c.get("tp").getAsString())) {
                        p.book.remove(id);
                    } else {
                        p.book.put(id, c);
                        set.add(c);
                    }
                }
            }
        }
        return list(users(r.user, set));
    }

    static StubServer.Response readBook(StubServer.Request r) {
        Person p = person(r.user);
        JsonArray cts;
        synchronized (p) {
            cts = users(r.user, new ArrayList<>(p.book.values()));
            for (JsonObject n : p.notices) cts.add(n);
            p.notices.clear();
        }
        return list(cts);
    }

    static StubServer.Response contactToken(StubServer.Request r) {
        Person p = person(r.user);
        p.contactToken = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("contact_token", p.contactToken);
        o.addProperty("expire_time", System.currentTimeMillis() + 3600 * 1000L);
        return StubServer.Response.json(o);
    }

    static boolean matches(StubServer.User owner, StubServer.User viewer, String nameInBook, String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase();
        JsonElement nm = person(owner).profile.get("nm");
        boolean byProfile = visible(owner, viewer) && nm != null && nm.getAsString().toLowerCase().contains(k);
        return byProfile || (nameInBook != null && nameInBook.toLowerCase().contains(k));
    }

    static StubServer.Response searchResult(JsonArray result) {
        JsonObject o = new JsonObject();
        o.addProperty("result_count", result.size());
        o.add("result", result);
        return StubServer.Response.json(o);
    }

    static boolean badContactToken(StubServer.Request r) {
        String token = person(r.user).contactToken;
        return token == null || !token.equals(r.header("contact-token"));
    }

    static StubServer.Response searchContact(StubServer.Request r) {
        if (badContactToken(r)) return StubServer.Response.error(400, 40001, "Invalid contact token.");
        StubServer.User owner = StubServer.get().usersByDuid.get(r.query.get("duid"));
        if (owner == null) return StubServer.Response.error(404, 40400, "no such user");
        JsonArray result = new JsonArray();
        for (JsonObject e : new ArrayList<>(person(owner).book.values())) {
            StubServer.User u = userByNumber(e.has("pn") ? e.get("pn").getAsString() : null);
            String nm = e.has("nm") ? e.get("nm").getAsString() : null;
            if (u != null && matches(u, r.user, nm, r.query.get("keyword"))) {
                result.add(entry(u, r.user, null));
            }
        }
        return searchResult(result);
    }

    static StubServer.Response searchProfile(StubServer.Request r) {
        if (badContactToken(r)) return StubServer.Response.error(400, 40001, "Invalid contact token.");
        JsonArray result = new JsonArray();
        for (StubServer.User u : StubServer.get().usersByDuid.values()) {
            if (!u.duid.equals(r.user.duid) && person(u).profile.has("nm")
                    && matches(u, r.user, null, r.query.get("keyword"))) {
                result.add(entry(u, r.user, null));
            }
        }
        return searchResult(result);
    }

    static StubServer.Response profileByNumber(StubServer.Request r, String number) {
        StubServer.User u = userByNumber(number);
        if (u == null) return StubServer.Response.error(404, 40400, "no such user");
        return StubServer.Response.json(entry(u, r.user, null));
    }

    static StubServer.Response profileForCall(StubServer.Request r) {
        StubServer.User u = userByNumber(r.header("pn"));
        if (u == null) return StubServer.Response.error(404, 40400, "no such user");
        JsonObject e = entry(u, r.user, null);
        JsonObject o = new JsonObject();
        for (String key : new String[] {"nm", "img", "status"}) {
            if (e.has(key)) o.add(key, e.get(key));
        }
        return StubServer.Response.json(o);
    }

    static StubServer.Response profilesOf(StubServer.Request r, String listName, boolean byDuid) throws IOException {
        JsonArray cts = new JsonArray();
        JsonElement ids = body(r).getAsJsonObject().get(listName);
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                StubServer.User u = byDuid ? StubServer.get().usersByDuid.get(id.getAsString())
                        : userByNumber(id.getAsString());
                if (u != null) cts.add(entry(u, r.user, null));
            }
        }
        return list(cts);
    }

    static StubServer.Response setPrivacy(StubServer.Request r) throws IOException {
        JsonObject b = body(r).getAsJsonObject();
        Person p = person(r.user);
        synchronized (p) {
            p.privacy = b.has("lvl") ? b.get("lvl").getAsString() : "0";
            p.privacyNumbers.clear();
            if (b.has("cts") && b.get("cts").isJsonArray()) {
                for (JsonElement c : b.get("cts").getAsJsonArray()) {
                    JsonObject o = c.getAsJsonObject();
                    if (o.has("pn")) p.privacyNumbers.add(digits(o.get("pn").getAsString()));
                }
            }
        }
        return ok();
    }

    static StubServer.Response deleteImageMeta(StubServer.Request r) {
        Person p = person(r.user);
        String no = r.header("imgs");
        JsonArray kept = new JsonArray();
        for (JsonElement e : p.imgs) {
            if (!e.getAsJsonObject().get("no").getAsString().equals(no)) kept.add(e);
        }
        p.imgs = kept;
        return ok();
    }

    /**
     * The user, now on a new number, names the old one; each user named in duidList is pushed and
     * hears of the change (type "U", the old number in "old") on the next read.
     */
    static StubServer.Response changeNumber(StubServer.Request r) throws IOException {
        JsonObject b = body(r).getAsJsonObject();
        String old = b.has("msisdn") ? digits(b.get("msisdn").getAsString()) : "";
        if (b.has("duidList") && b.get("duidList").isJsonArray()) {
            for (JsonElement d : b.get("duidList").getAsJsonArray()) {
                StubServer.User u = StubServer.get().usersByDuid.get(d.getAsString());
                if (u == null) continue;
                JsonObject n = entry(r.user, u, null);
                n.addProperty("ty", "U");
                n.addProperty("old", old);
                Person p = person(u);
                synchronized (p) {
                    p.notices.add(n);
                }
                push(u.duid, r.user);
            }
        }
        return ok();
    }

    static StubServer.Response setPresence(StubServer.Request r) throws IOException {
        int sid = Integer.parseInt(r.header("sid"));
        JsonElement presences = body(r).getAsJsonObject().get("presences");
        Person p = person(r.user);
        synchronized (p) {
            JsonArray values = p.presence.computeIfAbsent(sid, k -> new JsonArray());
            if (presences != null && presences.isJsonArray()) {
                for (JsonElement el : presences.getAsJsonArray()) {
                    String id = el.getAsJsonObject().get("id").getAsString();
                    for (int i = values.size() - 1; i >= 0; i--) {
                        if (id.equals(values.get(i).getAsJsonObject().get("id").getAsString())) values.remove(i);
                    }
                    values.add(el);
                }
            }
        }
        return ok();
    }

    static StubServer.Response getPresence(StubServer.Request r) throws IOException {
        JsonArray prscList = new JsonArray();
        JsonElement duids = body(r).getAsJsonObject().get("duidList");
        if (duids != null && duids.isJsonArray()) {
            for (JsonElement d : duids.getAsJsonArray()) {
                StubServer.User u = StubServer.get().usersByDuid.get(d.getAsString());
                if (u == null || !visible(u, r.user)) continue;
                JsonArray svcList = new JsonArray();
                Person p = person(u);
                synchronized (p) {
                    for (Map.Entry<Integer, JsonArray> e : p.presence.entrySet()) {
                        JsonObject svc = new JsonObject();
                        svc.addProperty("sid", e.getKey());
                        svc.add("prsc", e.getValue().deepCopy());
                        svcList.add(svc);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("duid", u.duid);
                o.add("svcList", svcList);
                prscList.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("prscList", prscList);
        return StubServer.Response.json(o);
    }
}
