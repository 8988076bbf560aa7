/*
 * Stand-in for the group service (group/v1/...). Groups, their members, join requests and the
 * pushes waiting for each member are kept in memory, so what one registered user does is seen by
 * the others. A member id is a user's duid or phone number (or any id the caller uses for itself);
 * ids that belong to no registered user are reported as non-members and not added. Invited and
 * joining members wait (status 1) until they accept or are accepted; members in a group have
 * status 2. Each change leaves a push (type A, N, M, U, R, D or I) for the members it concerns,
 * handed out once by GET grouppush. Errors use the service's rcodes in {"rcode","rmsg"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.StubServer.Response.error;
import static server.StubServer.str;

public class GroupService {

    static final int NOT_MEMBER = 0, WAITING = 1, MEMBER = 2;
    static final long INVALID_GROUP_ID = 4000701153L, INVALID_MEMBER_ID = 4000701159L,
            PARAMETER_REQUIRED = 4000701011L, ALREADY_ACCEPTED = 4000701160L;

    static class Member {
        String id, optional_id;
        int status, permission;
    }

    static class Group {
        String id, app_id, type, group_name, owner_id, message;
        int sid, option;
        long created_at;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private static final Map<String, Group> sGroups = new LinkedHashMap<>();
    /** Pushes waiting for each member id. */
    private static final Map<String, List<JsonObject>> sPushes = new LinkedHashMap<>();

    public static void register(StubServer s) {
        s.userRoute("POST", "/group/v1/group", r -> createGroup(r));
        s.userRoute("PUT", "/group/v1/group", r -> updateGroup(r));
        s.userRoute("GET", "/group/v1/group", r -> {
            synchronized (sGroups) {
                Group g = sGroups.get(r.query.get("id"));
                return g == null ? badGroup() : StubServer.Response.json(info(g, null));
            }
        });
        s.userRoute("DELETE", "/group/v1/group", r -> deleteGroup(r));
        s.userRoute("GET", "/group/v1/members", r -> members(r));
        s.userRoute("POST", "/group/v1/members", r -> addMembers(r));
        s.userRoute("PUT", "/group/v1/members", r -> updateMembers(r));
        s.userRoute("DELETE", "/group/v1/members", r -> deleteMember(r));
        s.userRoute("POST", "/group/v1/checkmembers", r -> checkMembers(r));
        s.userRoute("GET", "/group/v1/mygroups", r -> myGroups(r));
        s.userRoute("DELETE", "/group/v1/mygroups", r -> deleteMyGroups(r));
        s.userRoute("GET", "/group/v1/groups", r -> userGroups(r.query.get("owner_id"), r.query.get("type")));
        s.userRoute("GET", "/group/v1/groupsguid", r -> groupsByGuid(r));
        s.userRoute("POST", "/group/v1/join", r -> join(r));
        s.userRoute("PUT", "/group/v1/join", r -> deny(r));
        s.userRoute("GET", "/group/v1/grouppush", r -> pushes(r));
        s.userRoute("POST", "/group/v1/grouppush", r -> answerPush(r));
        s.userRoute("PUT", "/group/v1/member", r -> replaceMsisdn(r));
        s.userRoute("DELETE", "/group/v1/member", r -> deleteFromAll(r));
    }

    // ---- groups

    private static StubServer.Response createGroup(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        Group g = new Group();
        g.id = UUID.randomUUID().toString();
        g.app_id = str(b, "app_id");
        g.sid = num(b, "sid");
        g.option = num(b, "option");
        g.type = str(b, "type");
        g.group_name = str(b, "group_name");
        g.owner_id = str(b, "owner_id");
        g.message = str(b, "message");
        g.created_at = System.currentTimeMillis();
        if (g.owner_id == null) return error(400, PARAMETER_REQUIRED, "owner_id is required");
        Member owner = new Member();
        owner.id = g.owner_id;
        owner.optional_id = str(b, "optional_id");
        owner.status = MEMBER;
        synchronized (sGroups) {
            g.members.put(owner.id, owner);
            JsonArray nonMembers = invite(g, array(b, "members"), g.owner_id, g.message);
            sGroups.put(g.id, g);
            JsonObject o = info(g, null);
            o.add("non_members", nonMembers);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response updateGroup(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            if (!g.owner_id.equals(str(b, "owner_id"))) return error(400, INVALID_MEMBER_ID, "not the owner");
            if (str(b, "group_name") != null) g.group_name = str(b, "group_name");
            if (b.has("option")) g.option = num(b, "option");
            if (str(b, "app_id") != null) g.app_id = str(b, "app_id");
            pushToMembers(g, "U", g.owner_id, null);
            return ok();
        }
    }

    private static StubServer.Response deleteGroup(StubServer.Request r) {
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            String requester = r.query.get("requester_id");
            if (requester != null && !g.owner_id.equals(requester)) return error(400, INVALID_MEMBER_ID, "not the owner");
            pushToMembers(g, "D", g.owner_id, null);
            sGroups.remove(g.id);
            return ok();
        }
    }

    // ---- members

    private static StubServer.Response members(StubServer.Request r) {
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            List<Member> all = new ArrayList<>(g.members.values());
            int display = Math.max(1, intQuery(r, "display", all.size()));
            int offset = Math.max(0, intQuery(r, "offset", 0));
            JsonArray page = new JsonArray();
            for (int i = offset; i < all.size() && i < offset + display; i++) {
                page.add(member(all.get(i)));
            }
            int left = Math.max(0, all.size() - offset - page.size());
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("total", all.size());
            o.addProperty("offset", offset);
            o.addProperty("display", display);
            o.addProperty("count", page.size());
            o.addProperty("pages_remain", (left + display - 1) / display);
            o.add("members", page);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response addMembers(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            String requester = r.query.get("member_id") != null ? r.query.get("member_id") : g.owner_id;
            int before = g.members.size();
            JsonArray nonMembers = invite(g, array(b, "members"), requester, str(b, "message"));
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("count", g.members.size() - before);
            o.add("non_members", nonMembers);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response updateMembers(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            for (JsonElement e : array(b, "members")) {
                JsonObject m = e.getAsJsonObject();
                Member member = g.members.get(str(m, "id"));
                if (member == null) return error(400, INVALID_MEMBER_ID, "not a member: " + str(m, "id"));
                if (str(m, "optional_id") != null) member.optional_id = str(m, "optional_id");
                member.permission = num(m, "permission");
            }
            pushToMembers(g, "U", g.owner_id, str(b, "message"));
            return ok();
        }
    }

    private static StubServer.Response deleteMember(StubServer.Request r) {
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            String id = r.query.get("member_id");
            if (g.members.remove(id) == null) return error(400, INVALID_MEMBER_ID, "not a member: " + id);
            push(id, g, "M", g.owner_id, null);
            pushToMembers(g, "M", id, null);
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("count", g.members.size());
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response checkMembers(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            JsonArray out = new JsonArray();
            for (JsonElement e : array(b, "members")) {
                String id = str(e.getAsJsonObject(), "id");
                Member m = g.members.get(id);
                if (m == null) {
                    m = new Member();
                    m.id = id;
                    m.status = NOT_MEMBER;
                }
                out.add(member(m));
            }
            JsonObject o = new JsonObject();
            o.add("members", out);
            return StubServer.Response.json(o);
        }
    }

    // ---- groups of a user

    private static StubServer.Response myGroups(StubServer.Request r) {
        synchronized (sGroups) {
            JsonArray out = new JsonArray();
            for (Group g : owned(r)) out.add(info(g, null));
            JsonObject o = new JsonObject();
            o.addProperty("groups_count", out.size());
            o.add("groups", out);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response deleteMyGroups(StubServer.Request r) {
        synchronized (sGroups) {
            JsonArray out = new JsonArray();
            for (Group g : owned(r)) {
                pushToMembers(g, "D", g.owner_id, null);
                sGroups.remove(g.id);
                JsonObject d = new JsonObject();
                d.addProperty("id", g.id);
                d.addProperty("deleted", true);
                out.add(d);
            }
            JsonObject o = new JsonObject();
            o.addProperty("groups_count", out.size());
            o.add("groups", out);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response userGroups(String id, String type) {
        synchronized (sGroups) {
            return StubServer.Response.json(groupsOf(id, type));
        }
    }

    /** guid: one or more member ids, comma separated. */
    private static StubServer.Response groupsByGuid(StubServer.Request r) {
        String guid = r.query.get("guid");
        if (guid == null) return error(400, PARAMETER_REQUIRED, "guid is required");
        synchronized (sGroups) {
            JsonArray all = new JsonArray();
            for (String id : guid.split(",")) all.add(groupsOf(id.trim(), r.query.get("type")));
            JsonObject o = new JsonObject();
            o.addProperty("members_count", all.size());
            o.add("all_groups", all);
            return StubServer.Response.json(o);
        }
    }

    private static StubServer.Response replaceMsisdn(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        String msisdn = str(b, "member_id");
        String type = str(b, "type");
        if (msisdn == null) return error(400, PARAMETER_REQUIRED, "member_id is required");
        String duid = r.user.duid;
        int count = 0;
        synchronized (sGroups) {
            for (Group g : sGroups.values()) {
                if (type != null && !type.equals(g.type)) continue;
                Member m = g.members.remove(msisdn);
                if (m == null) continue;
                m.id = duid;
                g.members.put(duid, m);
                if (msisdn.equals(g.owner_id)) g.owner_id = duid;
                count++;
            }
            List<JsonObject> waiting = sPushes.remove(msisdn);
            if (waiting != null) sPushes.computeIfAbsent(duid, k -> new ArrayList<>()).addAll(waiting);
        }
        JsonObject o = new JsonObject();
        o.addProperty("duid", duid);
        o.addProperty("groups_count", count);
        return StubServer.Response.json(o);
    }

    private static StubServer.Response deleteFromAll(StubServer.Request r) {
        String id = r.query.get("member_id");
        String type = r.query.get("type");
        JsonArray deleted = new JsonArray();
        synchronized (sGroups) {
            for (Group g : sGroups.values()) {
                if (type != null && !type.equals(g.type)) continue;
                if (g.owner_id.equals(id) || g.members.remove(id) == null) continue;
                pushToMembers(g, "M", id, null);
                JsonObject d = new JsonObject();
                d.addProperty("id", g.id);
                deleted.add(d);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("groups_count", deleted.size());
        o.add("deleted_groups", deleted);
        return StubServer.Response.json(o);
    }

    // ---- joining and pushes

    /** requester_id asks to join the group of member_id (of the given type); member_id decides. */
    private static StubServer.Response join(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        String requester = str(b, "requester_id"), to = str(b, "member_id"), type = str(b, "type");
        if (requester == null || to == null) return error(400, PARAMETER_REQUIRED, "requester_id and member_id are required");
        synchronized (sGroups) {
            Group target = null;
            for (Group g : sGroups.values()) {
                Member m = g.members.get(to);
                if (m != null && m.status == MEMBER && (type == null || type.equals(g.type))) target = g;
            }
            if (target == null) return error(400, INVALID_MEMBER_ID, "no group of " + to);
            Member m = target.members.get(requester);
            if (m != null && m.status == MEMBER) return error(400, ALREADY_ACCEPTED, "already a member");
            if (m == null) {
                m = new Member();
                m.id = requester;
                m.optional_id = str(b, "optional_id");
                m.status = WAITING;
                target.members.put(requester, m);
            }
            push(to, target, "R", requester, str(b, "message"));
            return ok();
        }
    }

    /** A member of the group turns down requester_id's wish to join it. */
    private static StubServer.Response deny(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        String requester = str(b, "requester_id");
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            Member m = g.members.get(requester);
            if (m == null || m.status != WAITING) return error(400, INVALID_MEMBER_ID, "no request of " + requester);
            g.members.remove(requester);
            push(requester, g, "N", str(b, "member_id"), str(b, "message"));
            return ok();
        }
    }

    private static StubServer.Response pushes(StubServer.Request r) {
        List<JsonObject> list;
        synchronized (sGroups) {
            list = sPushes.remove(r.query.get("member_id"));
        }
        JsonArray out = new JsonArray();
        if (list != null) for (JsonObject p : list) out.add(p);
        JsonObject o = new JsonObject();
        o.add("push_info", out);
        return StubServer.Response.json(o);
    }

    /**
     * member_id answers a push of group id: action 1 accepts (an invitation, or, from a member, the
     * waiting join requests), any other action declines.
     */
    private static StubServer.Response answerPush(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        boolean accept = num(b, "action") == 1;
        String me = r.query.get("member_id");
        synchronized (sGroups) {
            Group g = sGroups.get(r.query.get("id"));
            if (g == null) return badGroup();
            Member m = g.members.get(me);
            if (m == null) return error(400, INVALID_MEMBER_ID, "not invited: " + me);
            if (m.status == WAITING) {
                if (accept) {
                    m.status = MEMBER;
                } else {
                    g.members.remove(me);
                }
                push(g.owner_id, g, accept ? "A" : "N", me, null);
                return ok();
            }
            // a member answers the join requests waiting in the group
            for (Iterator<Member> it = g.members.values().iterator(); it.hasNext(); ) {
                Member w = it.next();
                if (w.status != WAITING) continue;
                if (accept) {
                    w.status = MEMBER;
                } else {
                    it.remove();
                }
                push(w.id, g, accept ? "A" : "N", me, null);
            }
            return ok();
        }
    }

    // ---- helpers (called with sGroups held)

    /** Adds the registered ids as waiting members with an invitation; returns the other ids. */
    private static JsonArray invite(Group g, JsonArray members, String requester, String message) {
        JsonArray nonMembers = new JsonArray();
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            String id = str(m, "id");
            if (id == null || g.members.containsKey(id)) continue;
            if (!registered(id)) {
                JsonObject n = new JsonObject();
                n.addProperty("id", id);
                nonMembers.add(n);
                continue;
            }
            Member member = new Member();
            member.id = id;
            member.optional_id = str(m, "optional_id");
            member.permission = num(m, "permission");
            member.status = WAITING;
            g.members.put(id, member);
            push(id, g, "I", requester, message);
        }
        return nonMembers;
    }

    private static boolean registered(String id) {
        StubServer s = StubServer.get();
        if (s.usersByDuid.containsKey(id)) return true;
        for (StubServer.User u : s.usersByDuid.values()) {
            if (id.equals(u.msisdn)) return true;
        }
        for (Group g : sGroups.values()) {
            if (id.equals(g.owner_id)) return true;
        }
        return false;
    }

    private static List<Group> owned(StubServer.Request r) {
        String owner = r.query.get("owner_id");
        String type = r.query.get("type");
        List<Group> out = new ArrayList<>();
        for (Group g : sGroups.values()) {
            if (g.owner_id.equals(owner) && (type == null || type.equals(g.type))) out.add(g);
        }
        return out;
    }

    private static JsonObject groupsOf(String id, String type) {
        JsonArray groups = new JsonArray();
        for (Group g : sGroups.values()) {
            Member m = g.members.get(id);
            if (m != null && (type == null || type.equals(g.type))) groups.add(info(g, m));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("groups_count", groups.size());
        o.add("groups", groups);
        return o;
    }

    private static JsonObject info(Group g, Member status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("app_id", g.app_id);
        o.addProperty("sid", g.sid);
        o.addProperty("option", g.option);
        o.addProperty("type", g.type);
        o.addProperty("group_name", g.group_name);
        o.addProperty("owner_id", g.owner_id);
        o.addProperty("created_at", g.created_at);
        o.addProperty("message", g.message);
        o.addProperty("members_count", g.members.size());
        if (status != null) o.addProperty("status", status.status);
        return o;
    }

    private static JsonObject member(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("optional_id", m.optional_id);
        o.addProperty("status", m.status);
        o.addProperty("permission", m.permission);
        return o;
    }

    private static void pushToMembers(Group g, String type, String requester, String message) {
        for (Member m : g.members.values()) {
            if (!m.id.equals(requester)) push(m.id, g, type, requester, message);
        }
    }

    private static void push(String to, Group g, String type, String requester, String message) {
        JsonObject p = new JsonObject();
        p.addProperty("requester_id", requester);
        p.addProperty("group_name", g.group_name);
        p.addProperty("id", g.id);
        Member m = g.members.get(requester);
        p.addProperty("optional_id", m == null ? null : m.optional_id);
        p.addProperty("device_2fa", 0);
        p.addProperty("push_type", type);
        p.addProperty("message", message);
        p.addProperty("requested_at", System.currentTimeMillis());
        sPushes.computeIfAbsent(to, k -> new ArrayList<>()).add(p);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int intQuery(StubServer.Request r, String key, int dflt) {
        try {
            return Integer.parseInt(r.query.get(key));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static StubServer.Response ok() {
        return StubServer.Response.json("{}");
    }

    private static StubServer.Response badGroup() {
        return error(400, INVALID_GROUP_ID, "invalid group id");
    }
}
