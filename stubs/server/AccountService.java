/*
 * Stand-in for the account (sign-in) servers: the DP account server (dp/v1..v3, auth/v1/login),
 * the terms calls of the vendor account profile server (XML) and the vendor app store's
 * self-upgrade check (XML). A plain stand-in that lets the code run: it checks a device's number
 * (MO by the SIM's number as the network would report it, MT by an SMS or voice code, or by a
 * second device's 2FA request that the number's owner confirms), registers the device, hands out
 * a DUID and access and refresh tokens (users are added to StubServer so the other services know
 * them), keeps the services, terms agreements and 2FA requests in memory, answers heart beat and
 * policy, and lists this server as every entry of the address list. Messages that a real server
 * would send by SMS or push are held for the test's stand-in network and push app (lastSms,
 * takePushes). Errors use the account server's {"rcode","rmsg"} shape with HTTP 400.
 * It also serves the account's terms, privacy, notice and FAQ web pages (plain pages).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.StubServer.str;

/**
 * Stands in for the account servers, keeping all of its state in memory. register maps each HTTP
 * route to a handler, and every handler that reads or changes the shared static maps is
 * synchronized on the class; the private helpers those handlers call rely on that lock. A device
 * is found or created by its device id and IMSI. It proves a number by MO, by a code kept in
 * pendingCode, or by a 2FA request that the number's index-0 device answers. Only then can it
 * join, which gives it a user with a DUID and tokens that StubServer learns about. Later calls
 * find the device again by access token, by DUID and refresh token, or by the StubServer user that
 * a user route hands over, and SMS texts and push payloads are only recorded, for lastSms and
 * takePushes to read.
 */
public class AccountService {

    /** Number of the SMS gateway that takes MO verification messages (any number works here). */
    static final String MO_CCC = "1", MO_NATIONAL = "5550100", MO_INTERNATIONAL = "+15550100", MO_PREFIX = "ESU";
    /** Services the server offers (sid 0..4 are the agent's own). */
    static final int[] SERVICES = {0, 1, 2, 3, 4};
    /**
     * Heart beat times that alive returns as interval, dormant and expired; POLICY_INTERVAL is
     * sent as policy's itv.
     */
    static final long HEART_BEAT_INTERVAL = 43200000L, DORMANT = 172800000L, EXPIRED = 8640000000L;
    static final long POLICY_INTERVAL = 86400000L;

    /**
     * rcode values passed to error(); badToken uses its own code for an unknown access token.
     */
    static final long NOT_AUTHENTICATED = 4000401131L, INCORRECT_CODE = 4000401132L,
            BAD_REFRESH_TOKEN = 4000401111L, BAD_REQUEST = 4000401031L, INVALID_GUID = 4000401241L,
            INVALID_SID = 4000401062L;

    /** The terms, privacy, notice and FAQ documents that the account's web pages have. */
    static final List<String> PAGES = Arrays.asList("general_esu.html", "pp_esu.html", "pp.html", "tnc.html", "notice", "faq");

    /** A device as the server knows it: its SIM, the number it proved (and how) and its services. */
    static class Device {
        /**
         * deviceId and imsi form the device's key in sDevices; authenticate sets msisdn as country
         * code plus national number without '+', and only linkGuid sets guid.
         */
        String deviceId, imsi, msisdn, guid, authType;
        /**
         * Set by authenticate and never cleared here; join refuses a device without it.
         */
        boolean authenticated;
        /**
         * The MT code and the number it was sent to, both from requestCode; auth clears the code
         * once it accepts it, so each code works a single time.
         */
        String pendingCode, pendingMsisdn;
        /**
         * An index of 0 makes this the device that the code treats as the number's owner: join,
         * the 2FA owner lists and isValid's primary all test for 0.
         */
        int deviceIdx;
        /**
         * Null until join, or a 2FA answer with gen_duid_yn, creates it; this same User object
         * ties the device to StubServer's token and DUID maps.
         */
        StubServer.User user;
        /**
         * Service id to status, 1 for on and 0 for off; the LinkedHashMap keeps the order in which
         * ids were first added, and every services array follows that order.
         */
        Map<Integer, Integer> services = new LinkedHashMap<>();
    }

    /** A second device's request to join a number, waiting for the owner's answer. */
    static class TwoFARequest {
        /**
         * requester is the device asking and msisdn the number it asks for, normalized as in
         * requestCode; code has six digits and deviceType is always "02" here.
         */
        Device requester;
        String msisdn, code, mn, deviceType;
        long time;
    }

    private static final SecureRandom sRandom = new SecureRandom();
    /**
     * Keyed by deviceId + "/" + imsi (see device()); being static, this state is shared by every
     * StubServer that registers this class.
     */
    private static final Map<String, Device> sDevices = new HashMap<>();
    /**
     * IMSI to the number given by setSimNumber; an entry here decides whether isAuth offers MO and
     * whether auth accepts it.
     */
    private static final Map<String, String> sSimNumbers = new HashMap<>();
    /**
     * Number to the last SMS text sent to it; each new code for that number overwrites the one
     * before.
     */
    private static final Map<String, String> sLastSms = new HashMap<>();
    /**
     * Device id to its queued push payloads as JSON text, emptied by takePushes.
     */
    private static final Map<String, List<String>> sPushes = new HashMap<>();
    /**
     * Pending 2FA requests in arrival order; find2FA returns the first match, so when codes are
     * duplicated the oldest request wins.
     */
    private static final List<TwoFARequest> sRequests = new ArrayList<>();
    /** Device and SIM -> the version of the terms they agreed to. */
    private static final Map<String, Integer> sAgreements = new HashMap<>();
    /**
     * Package name to the version code that publish set.
     */
    private static final Map<String, Integer> sPublished = new HashMap<>();
    /**
     * Raised by updateTerms; an agreement counts only if it was recorded at this version.
     */
    private static int sTermsVersion = 1;
    /**
     * Counter behind newDuid; starting at 16 makes the first DUID 1048592.
     */
    private static long sNextUser = 16L;
    /**
     * Set by register and used by most handlers, so register has to run before any request
     * arrives.
     */
    private static StubServer sServer;

    public static void register(StubServer s) {
        sServer = s;
        s.route("POST", "/dp/v2/isauth", AccountService::isAuth);
        s.route("POST", "/dp/v1/reqauth", AccountService::requestCode);
        s.route("POST", "/dp/v1/auth", AccountService::auth);
        s.route("POST", "/dp/v1/user", AccountService::join);
        s.route("GET", "/dp/v1/user", AccountService::getUser);
        s.route("DELETE", "/dp/v1/user", AccountService::delete);
        s.route("GET", "/dp/v2/user", AccountService::getUsersByGuid);
        s.route("PUT", "/dp/v1/update", AccountService::update);
        s.route("POST", "/dp/v1/isvalid", AccountService::isValid);
        s.route("POST", "/auth/v1/login", AccountService::login);
        s.route("POST", "/dp/v1/alive", AccountService::alive);
        s.route("GET", "/dp/v3/policy", r -> StubServer.Response.json(policy()));
        // Handlers on user routes, here onOff and list2FA, find their device through r.user; group
        // 1 of this path chooses the on or off status.
        s.userRoute("POST", "/dp/v1/(on|off)", AccountService::onOff);
        s.userRoute("POST", "/dp/v1/message", AccountService::message);
        // Group 1 is the API version: version 3 changes the push type and adds auth_code and
        // device_idx to the answer.
        s.route("POST", "/dp/v(2|3)/reqauth", AccountService::request2FA);
        s.userRoute("GET", "/dp/v1/isreqauth", AccountService::list2FA);
        s.route("POST", "/dp/v1/cancel", AccountService::cancel2FA);
        s.route("POST", "/debugtool/temp/token/force-expire", AccountService::expireToken);
        s.route("POST", "/v2/profile/user/user/easySignup/(getVerifyTNCForEasySignup|createTNCInfoForEasySignup)",
                AccountService::terms);
        s.route("GET", "/stub/stubUpdateCheck.as", AccountService::stubUpdateCheck);
        // Group 3 names the document and groups 1 and 2 give the country and language; the next
        // form takes the country from its third segment and passes no language.
        s.route("GET", "/contents/legal/([^/]+)/([^/]+)/([^/]+)", r -> page(r.match.group(3), r.match.group(1), r.match.group(2)));
        s.route("GET", "/legal/[^/]+/[^/]+/([^/]+)/([^/]+)", r -> page(r.match.group(2), r.match.group(1), null));
        s.route("GET", "/mobile/easySignUpNotice.do", r -> page("notice", r.query.get("countryCode"), null));
        s.route("GET", "/csweb/auth/gosupport.do", r -> page("faq", r.query.get("_common_country"), r.query.get("_common_lang")));
    }

    // ---- for the test's stand-in network, push app and app store ----

    /** The number the network reports for a SIM (what an MO verification SMS would come from). */
    public static synchronized void setSimNumber(String imsi, String msisdn) {
        // A number stored here is what makes MO possible for this SIM; calling again replaces it.
        sSimNumbers.put(imsi, msisdn);
    }

    /** The last SMS the server sent to a number (country code and number, no "+"). */
    public static synchronized String lastSms(String msisdn) {
        // Keys have the '+' and any leading national zeros removed, e.g. ccc "+1" with number
        // "05550123" is stored as "15550123".
        return sLastSms.get(msisdn);
    }

    /** The account pushes (the "msg" JSON) held for a device since the last call. */
    public static synchronized List<String> takePushes(String deviceId) {
        // remove both hands over the list and clears the queue, so each push is returned once; a
        // device with nothing queued gets a new empty list.
        List<String> l = sPushes.remove(deviceId);
        return l == null ? new ArrayList<>() : l;
    }

    /** The services a user has on, one bit per service id (ids 0, 1 and 2 on give 7). */
    static synchronized int serviceIds(StubServer.User u) {
        // Walks every device of the user, so a service that is on at any one of them counts: ids
        // 0, 2 and 4 on give 1 | 4 | 16 = 21. Java takes an int shift count modulo 32, so id 32
        // would set the same bit as id 0.
        int sids = 0;
        for (Device d : sDevices.values()) {
            if (d.user != u) continue;
            for (Map.Entry<Integer, Integer> e : d.services.entrySet()) {
                if (e.getValue() == 1) sids |= 1 << e.getKey();
            }
        }
        return sids;
    }

    /** Publishes a version of an app in the app store stand-in. */
    public static synchronized void publish(String pkg, int versionCode) {
        sPublished.put(pkg, versionCode);
    }

    /** New terms: every device has to accept them again. */
    public static synchronized void updateTerms() {
        // Existing agreements keep their old version, so terms answers Y until the device agrees
        // again.
        sTermsVersion++;
    }

    // ---- number check ----

    private static synchronized StubServer.Response isAuth(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        // The lookup creates the device on its first call, so even a plain check leaves an entry
        // in sDevices.
        Device d = device(str(b, "device_id"), str(b, "imsi"));
        JsonObject o = new JsonObject();
        o.addProperty("auth_status", d.authenticated ? 1 : 0);
        JsonObject info = new JsonObject();
        // A checked device is offered MO only if MO was how it was checked; an unchecked one is
        // offered MO only if the network reports a number for its SIM.
        if (d.authenticated ? "MO".equals(d.authType) : sSimNumbers.containsKey(d.imsi)) {
            JsonObject mo = new JsonObject();
            mo.addProperty("ccc", MO_CCC);
            mo.addProperty("national_phone_number", MO_NATIONAL);
            mo.addProperty("international_phone_number", MO_INTERNATIONAL);
            mo.addProperty("prefix", MO_PREFIX);
            info.add("MO", mo);
        }
        o.add("auth_info", info);
        // The same ss list that the policy call returns.
        o.add("ss", policy().get("ss"));
        if (d.authenticated) {
            o.addProperty("msisdn", d.msisdn);
            o.addProperty("device_idx", d.deviceIdx);
            // A device with a non-zero index also gets a 2FA status entry for its number, with st
            // 1.
            if (d.deviceIdx > 0) {
                JsonObject tfa = new JsonObject();
                tfa.addProperty("msisdn", d.msisdn);
                tfa.addProperty("st", 1);
                JsonArray a = new JsonArray();
                a.add(tfa);
                o.add("tfa_status", a);
            }
        }
        // App status and DUID appear only once join, or a 2FA answer with gen_duid_yn, has given
        // the device a user; appid comes from the Basic Authorization header and is null without
        // one.
        if (d.user != null) {
            JsonObject app = new JsonObject();
            app.addProperty("appid", appId(r));
            app.add("services", services(d));
            JsonArray apps = new JsonArray();
            apps.add(app);
            o.add("app_status", apps);
            // DUIDs are held as decimal strings but are sent here as a JSON number.
            o.addProperty("duid", Long.parseLong(d.user.duid));
        }
        return StubServer.Response.json(o);
    }

    /** MT check: "sends" a 4-digit code to the number by SMS (or reads it out by voice call). */
    private static synchronized StubServer.Response requestCode(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        String ccc = str(b, "ccc"), number = str(b, "phone_number");
        if (ccc == null || number == null) return error(BAD_REQUEST, "Invalid request body.");
        Device d = device(str(b, "device_id"), str(b, "imsi"));
        // Normalizes to country code plus national number: ccc "+1" with phone_number "05550123"
        // gives "15550123"; 2FA and cancel use the same form.
        d.pendingMsisdn = ccc.replace("+", "") + number.replaceFirst("^0+", "");
        // A new request replaces any earlier code, so only the latest code is accepted.
        d.pendingCode = code(4);
        // The SMS text is only stored, for lastSms to hand to the test's network.
        sLastSms.put(d.pendingMsisdn, "ChatON : " + d.pendingCode);
        return StubServer.Response.json(new JsonObject());
    }

    /** Confirms a number (MO, SMS, ACS), or, for the number's owner, answers a 2FA request. */
    private static synchronized StubServer.Response auth(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        String type = str(b, "auth_type"), code = str(b, "auth_code");
        if ("2FA".equals(type)) {
            // This is the owner's answer: any query type other than refuse, including none at all,
            // counts as acceptance.
            return answer2FA(r, code, !"refuse".equals(r.query.get("type")));
        }
        Device d = device(str(b, "device_id"), str(b, "imsi"));
        // MO accepts any non-null code once the network reports a number for the SIM; the proven
        // number is the reported one, not anything in the request.
        if ("MO".equals(type)) {
            String number = sSimNumbers.get(d.imsi);
            if (number == null || code == null) return error(INCORRECT_CODE, "The auth code is incorrect.");
            authenticate(d, number);
        } else if ("SMS_2FA".equals(type)) {
            // SMS_2FA looks the code up across all numbers but accepts it only from the device
            // that asked; the request is then used up.
            TwoFARequest q = find2FA(code, null);
            if (q == null || q.requester != d) return error(INCORRECT_CODE, "The auth code is incorrect.");
            sRequests.remove(q);
            authenticate(d, q.msisdn);
        } else {
            // Every other type (SMS, ACS or any other value) is checked against the MT code from
            // requestCode.
            if (d.pendingCode == null || !d.pendingCode.equals(code)) {
                return error(INCORRECT_CODE, "The auth code is incorrect.");
            }
            authenticate(d, d.pendingMsisdn);
            d.pendingCode = null;
        }
        // Recorded so that isAuth keeps offering MO only to devices checked by MO.
        d.authType = type;
        return StubServer.Response.json(authResponse(d));
    }

    /**
     * Marks the device as owning msisdn at index 0. Only for the one IMSI value compared below is
     * the index raised, to one above the highest index among other checked devices with the same
     * number; others at 0 and 1, for example, give 2. It runs under the class lock held by its
     * synchronized callers.
     */
    private static void authenticate(Device d, String msisdn) {
        d.authenticated = true;
        d.msisdn = msisdn;
        d.deviceIdx = 0;
        if ("0000000000000000".equals(d.imsi)) {
            for (Device other : sDevices.values()) {
                if (other != d && msisdn.equals(other.msisdn) && other.authenticated) {
                    d.deviceIdx = Math.max(d.deviceIdx, other.deviceIdx + 1);
                }
            }
        }
    }

    /**
     * The answer to a successful check, which includes a duid only once the device has a user.
     */
    private static JsonObject authResponse(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("auth_status", 1);
        o.addProperty("msisdn", d.msisdn);
        o.addProperty("device_idx", d.deviceIdx);
        o.add("auth_info", new JsonObject());
        if (d.user != null) o.addProperty("duid", Long.parseLong(d.user.duid));
        return o;
    }

    // ---- users ----

    /** Registers a device whose number was checked, or hands a signed-in device new tokens. */
    private static synchronized StubServer.Response join(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        Device d = device(str(b, "device_id"), str(b, "imsi"));
        // Joining needs a checked number, so d.msisdn is non-null from here on, which the loop
        // below relies on.
        if (!d.authenticated) return error(NOT_AUTHENTICATED, "The device has not been authenticated.");
        if (d.user == null) {
            StubServer.User u = new StubServer.User();
            // A device keeps its DUID across later joins; only its tokens change.
            u.duid = newDuid();
            d.user = u;
        } else {
            // Drops the old access token so that it stops resolving before the new one is issued.
            sServer.usersByToken.remove(d.user.accessToken);
        }
        // Another index-0 device registered with the same number loses its registration: it gets a
        // delete push, and its tokens and DUID are dropped. Removing through the iterator keeps
        // the loop valid while entries go, and only a joining device at index 0 displaces others.
        for (Iterator<Device> it = sDevices.values().iterator(); it.hasNext(); ) {
            Device old = it.next();
            if (old != d && old.user != null && d.deviceIdx == 0 && old.deviceIdx == 0 && d.msisdn.equals(old.msisdn)) {
                JsonObject p = new JsonObject();
                p.addProperty("push_type", "delete");
                push(old, p);
                sServer.usersByToken.remove(old.user.accessToken);
                sServer.usersByDuid.remove(old.user.duid);
                it.remove();
            }
        }
        StubServer.User u = d.user;
        u.imsi = d.imsi;
        u.msisdn = d.msisdn;
        u.deviceId = d.deviceId;
        u.accessToken = token();
        u.refreshToken = token();
        sServer.addUser(u);
        // Listed sids overwrite any earlier status with 1, so joining again turns those services
        // back on; a missing or non-array sids leaves services as they were.
        if (b.has("sids") && b.get("sids").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("sids")) d.services.put(e.getAsInt(), 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("duid", u.duid);
        o.addProperty("access_token", u.accessToken);
        o.addProperty("refresh_token", u.refreshToken);
        o.add("urls", urls());
        o.add("services", services(d));
        if (b.has("pkg")) o.add("pkg", b.get("pkg"));
        return StubServer.Response.json(o);
    }

    private static synchronized StubServer.Response getUser(StubServer.Request r) {
        // Found by access token alone.
        Device d = signedIn(r);
        if (d == null) return badToken();
        JsonObject o = new JsonObject();
        o.addProperty("msisdn", d.msisdn);
        o.addProperty("device_idx", d.deviceIdx);
        return StubServer.Response.json(o);
    }

    /** The devices of the user whose vendor account GUID is given. */
    private static synchronized StubServer.Response getUsersByGuid(StubServer.Request r) {
        if (signedIn(r) == null) return badToken();
        String guid = r.query.get("guid");
        JsonArray list = new JsonArray();
        for (Device d : sDevices.values()) {
            // Matches only devices that linkGuid linked and that have a user; when none match, the
            // answer is an error rather than an empty list.
            if (d.user != null && guid != null && guid.equals(d.guid)) {
                JsonObject o = new JsonObject();
                o.addProperty("duid", d.user.duid);
                o.addProperty("device_idx", d.deviceIdx);
                list.add(o);
            }
        }
        if (list.size() == 0) return error(INVALID_GUID, "Invalid guid.");
        JsonObject o = new JsonObject();
        o.add("user_info", list);
        return StubServer.Response.json(o);
    }

    /** Vendor account link of a registered device (what the account app would tell the server). */
    public static synchronized void linkGuid(String deviceId, String guid) {
        for (Device d : sDevices.values()) {
            // Every device with this device id gets the link, whatever its SIM.
            if (d.deviceId.equals(deviceId)) d.guid = guid;
        }
    }

    /** Deletes the device's registration, or (delete_type=app) only one service of it. */
    private static synchronized StubServer.Response delete(StubServer.Request r) {
        // Needs the Duid header together with the matching Refresh-Token header.
        Device d = byRefreshToken(r);
        if (d == null) return error(BAD_REFRESH_TOKEN, "Invalid refresh_token.");
        if ("app".equals(r.query.get("delete_type"))) {
            // Removes one service, and app_count then counts the ones still on: {0:1, 1:0, 2:1}
            // without 2 gives 1.
            d.services.remove(Integer.parseInt(r.query.get("sid")));
            JsonObject o = new JsonObject();
            int active = 0;
            for (int status : d.services.values()) active += status == 1 ? 1 : 0;
            o.addProperty("app_count", active);
            o.add("services", services(d));
            return StubServer.Response.json(o);
        }
        // A full delete: the device's tokens and DUID stop resolving and the device is forgotten,
        // so its next request creates a new unchecked device.
        sServer.usersByToken.remove(d.user.accessToken);
        sServer.usersByDuid.remove(d.user.duid);
        // values().remove drops the entry whose value is this device, since its key is not at hand
        // here.
        sDevices.values().remove(d);
        return StubServer.Response.json(new JsonObject());
    }

    private static synchronized StubServer.Response update(StubServer.Request r) {
        Device d = signedIn(r);
        if (d == null) return badToken();
        JsonObject b = r.jsonObject();
        if (b.has("sids") && b.get("sids").isJsonArray()) {
            // putIfAbsent adds new ids as on but leaves the status of known ones, so {1:0} with
            // sids [1, 3] becomes {1:0, 3:1}.
            for (JsonElement e : b.getAsJsonArray("sids")) d.services.putIfAbsent(e.getAsInt(), 1);
        }
        JsonObject o = new JsonObject();
        o.add("services", services(d));
        return StubServer.Response.json(o);
    }

    /** Whether a number is registered, with its services and its other devices. */
    private static synchronized StubServer.Response isValid(StubServer.Request r) {
        if (signedIn(r) == null) return badToken();
        JsonObject b = r.jsonObject();
        String msisdn = str(b, "msisdn");
        String sid = str(b, "sid");
        Device primary = null;
        JsonArray children = new JsonArray();
        for (Device d : sDevices.values()) {
            // The number asked about may carry a '+', which stored numbers never do; devices
            // without a user are skipped.
            if (d.user == null || msisdn == null || !msisdn.replace("+", "").equals(d.msisdn)) continue;
            // Index 0 is the registered owner; if several devices match, the last one the HashMap
            // yields wins.
            if (d.deviceIdx == 0) {
                primary = d;
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("duid", d.user.duid);
                c.addProperty("device_idx", d.deviceIdx);
                // sid filters the svc list: null or "all" lists every service, and any other value
                // lists only that id.
                c.add("svc", conditions(d, sid));
                children.add(c);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("st", primary == null ? 0 : 1);
        o.addProperty("st_desc", primary == null ? "not registered" : "registered");
        if (primary != null) {
            o.add("svc", conditions(primary, sid));
            // Children are left out when exc_child_yn is "1", and they are never sent while the
            // number has no owner.
            if (!"1".equals(str(b, "exc_child_yn"))) o.add("child", children);
        }
        return StubServer.Response.json(o);
    }

    /** A new access token for the device's refresh token. */
    private static synchronized StubServer.Response login(StubServer.Request r) {
        Device d = byRefreshToken(r);
        if (d == null) return error(BAD_REFRESH_TOKEN, "Invalid refresh_token.");
        // Only the access token changes: the old one stops resolving, while the refresh token
        // keeps working.
        sServer.usersByToken.remove(d.user.accessToken);
        d.user.accessToken = token();
        sServer.addUser(d.user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", d.user.accessToken);
        return StubServer.Response.json(o);
    }

    /** Debug call: the device's access (or refresh) token stops working. */
    private static synchronized StubServer.Response expireToken(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        // The user is found by the DUID in the body, without any token check.
        StubServer.User u = sServer.usersByDuid.get(str(b, "duid"));
        if (u == null) return error(NOT_AUTHENTICATED, "The device has not been authenticated.");
        // The new token is not returned, so the device's current token fails from now on; it
        // recovers by login for an access token, or by joining again for a refresh token.
        if ("access_token".equals(r.query.get("token_type"))) {
            sServer.usersByToken.remove(u.accessToken);
            u.accessToken = token();
            sServer.usersByToken.put(u.accessToken, u);
        } else {
            // The new refresh token goes into no map; byRefreshToken compares it on the user
            // directly.
            u.refreshToken = token();
        }
        return StubServer.Response.json(new JsonObject());
    }

    // ---- services, heart beat, policy, messages ----

    private static synchronized StubServer.Response onOff(StubServer.Request r) {
        Device d = deviceOf(r.user);
        int status = "on".equals(r.match.group(1)) ? 1 : 0;
        String sids = r.query.get("sid");
        if (sids == null || sids.isEmpty()) return error(BAD_REQUEST, "Invalid request body.");
        // Every id is checked before any is set, so a list with a negative id changes nothing;
        // spaces around ids are trimmed, as in "1, 3".
        for (String sid : sids.split(",")) {
            if (Integer.parseInt(sid.trim()) < 0) return error(INVALID_SID, "Invalid sid.");
        }
        for (String sid : sids.split(",")) d.services.put(Integer.parseInt(sid.trim()), status);
        JsonObject o = new JsonObject();
        o.add("services", services(d));
        return StubServer.Response.json(o);
    }

    private static synchronized StubServer.Response alive(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        List<String> duids = new ArrayList<>();
        // Accepts a single duid, a list of them, or both.
        if (str(b, "duid") != null) duids.add(str(b, "duid"));
        if (b.has("list")) {
            for (JsonElement e : b.getAsJsonArray("list")) duids.add(str(e.getAsJsonObject(), "duid"));
        }
        // Every DUID has to be registered, and a null DUID in the list fails as well.
        for (String duid : duids) {
            if (duid == null || !sServer.usersByDuid.containsKey(duid)) {
                return error(NOT_AUTHENTICATED, "The device has not been authenticated.");
            }
        }
        // Checked after the loop, which does nothing for an empty list.
        if (duids.isEmpty()) return error(BAD_REQUEST, "Invalid request body.");
        JsonObject o = new JsonObject();
        o.addProperty("interval", HEART_BEAT_INTERVAL);
        o.addProperty("dormant", DORMANT);
        o.addProperty("expired", EXPIRED);
        return StubServer.Response.json(o);
    }

    private static JsonObject policy() {
        JsonArray ss = new JsonArray();
        // Every id in SERVICES is listed as feature 1, with cd as the text "{}" rather than an
        // object.
        for (int sid : SERVICES) {
            JsonObject s = new JsonObject();
            s.addProperty("sid", sid);
            s.addProperty("feature", 1);
            s.addProperty("cd", "{}");
            ss.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("ss", ss);
        o.addProperty("mv", "1");
        o.add("pl", new JsonArray());
        o.addProperty("itv", POLICY_INTERVAL);
        return o;
    }

    /** A push message to other users: each registered receiver gets a "noti" push. */
    private static synchronized StubServer.Response message(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        JsonObject msg = b.has("push_message") ? b.getAsJsonObject("push_message") : new JsonObject();
        JsonArray results = new JsonArray();
        if (b.has("receiver_info")) {
            for (JsonElement e : b.getAsJsonArray("receiver_info")) {
                JsonObject rcv = e.getAsJsonObject();
                // The number is joined as given, with no '+' or leading-zero removal, so it
                // matches stored numbers only when sent in that form, e.g. ccc "1" and number
                // "5550123".
                String msisdn = str(rcv, "ccc") + str(rcv, "phone_number");
                int sent = 0;
                for (Device d : sDevices.values()) {
                    // Every device with a user and that number is pushed, child devices included,
                    // and each gets its own copy of the payload.
                    if (d.user != null && msisdn.equals(d.msisdn)) {
                        JsonObject p = msg.deepCopy();
                        // A push_type already in the sender's message is kept.
                        if (!p.has("push_type")) p.addProperty("push_type", "noti");
                        push(d, p);
                        sent++;
                    }
                }
                JsonObject res = rcv.deepCopy();
                res.addProperty("st", sent > 0 ? 1 : 0);
                results.add(res);
            }
        }
        JsonObject o = new JsonObject();
        o.add("receiver_info", results);
        o.addProperty("left_blocking_hour", 0);
        return StubServer.Response.json(o);
    }

    // ---- two-factor ----

    /** A device without the number asks its owner (by push, or by SMS for SMS_2FA) to let it in. */
    private static synchronized StubServer.Response request2FA(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        // The requester is created if unknown; it needs neither a checked number nor a user.
        Device requester = device(str(b, "device_id"), str(b, "imsi"));
        String type = r.query.get("auth_type");
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        TwoFARequest last = null;
        if (b.has("receiver_info")) {
            for (JsonElement e : b.getAsJsonArray("receiver_info")) {
                JsonObject rcv = e.getAsJsonObject();
                TwoFARequest q = new TwoFARequest();
                q.requester = requester;
                q.msisdn = str(rcv, "ccc").replace("+", "") + str(rcv, "phone_number").replaceFirst("^0+", "");
                q.code = code(6);
                q.mn = r.header("User-Agent");
                q.deviceType = "02";
                q.time = System.currentTimeMillis();
                List<Device> owners = new ArrayList<>();
                for (Device d : sDevices.values()) {
                    // Only registered index-0 devices of the number count as owners to ask.
                    if (d.user != null && q.msisdn.equals(d.msisdn) && d.deviceIdx == 0) owners.add(d);
                }
                JsonObject res = rcv.deepCopy();
                res.addProperty("st", owners.isEmpty() ? 0 : 1);
                results.add(res);
                // With no owner the request is not stored, so its code can never be confirmed.
                if (owners.isEmpty()) continue;
                sRequests.add(q);
                last = q;
                // auth_type comes from the query: SMS_2FA stores the code as an SMS to the number,
                // for auth's SMS_2FA path, while any other value pushes the code to each owner.
                if ("SMS_2FA".equals(type)) {
                    sLastSms.put(q.msisdn, "ChatON : " + q.code);
                } else {
                    for (Device owner : owners) {
                        JsonObject p = new JsonObject();
                        p.addProperty("push_type", "3".equals(r.match.group(1)) ? "reqAuthV3" : "reqAuth");
                        p.addProperty("mn", q.mn);
                        p.addProperty("device_type", q.deviceType);
                        p.addProperty("auth_type", type);
                        p.addProperty("auth_code", q.code);
                        push(owner, p);
                    }
                }
            }
        }
        o.add("receiver_info", results);
        // Version 3 returns the code of the last stored request and a fixed device_idx of 1,
        // whatever index authenticate gives later.
        if ("3".equals(r.match.group(1)) && last != null) {
            o.addProperty("auth_code", last.code);
            o.addProperty("device_idx", 1);
        }
        return StubServer.Response.json(o);
    }

    /** The number's owner confirms (or refuses) a request; the requester hears the result by push. */
    private static StubServer.Response answer2FA(StubServer.Request r, String code, boolean accept) {
        Device owner = signedIn(r);
        if (owner == null) return badToken();
        TwoFARequest q = find2FA(code, owner.msisdn);
        if (q == null) return error(INCORRECT_CODE, "The auth code is incorrect.");
        // The request is used up on refusal too.
        sRequests.remove(q);
        // On acceptance the requester proves the number, with its index worked out by
        // authenticate.
        if (accept) authenticate(q.requester, q.msisdn);
        JsonObject p = new JsonObject();
        p.addProperty("push_type", "Auth");
        p.addProperty("auth_result", accept ? 1 : 0);
        p.addProperty("auth_type", "2FA");
        p.addProperty("auth_device", owner.user.duid);
        p.addProperty("device_type", q.deviceType);
        push(q.requester, p);
        JsonObject o = authResponse(q.requester);
        // gen_duid_yn=1 gives the requester a user with a DUID but no tokens, without adding it to
        // StubServer; a later join keeps this DUID.
        if ("1".equals(r.query.get("gen_duid_yn"))) {
            if (q.requester.user == null) {
                q.requester.user = new StubServer.User();
                q.requester.user.duid = newDuid();
            }
            o.addProperty("duid", Long.parseLong(q.requester.user.duid));
        }
        return StubServer.Response.json(o);
    }

    private static synchronized StubServer.Response list2FA(StubServer.Request r) {
        Device owner = deviceOf(r.user);
        JsonArray list = new JsonArray();
        for (TwoFARequest q : sRequests) {
            // Lists every pending request for the owner's number, whichever device made it.
            if (!q.msisdn.equals(owner.msisdn)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("device_type_value", q.deviceType);
            o.addProperty("mn", q.mn);
            o.addProperty("auth_code", q.code);
            o.addProperty("request_time", q.time);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return StubServer.Response.json(o);
    }

    private static synchronized StubServer.Response cancel2FA(StubServer.Request r) {
        JsonObject b = r.jsonObject();
        // Requests are matched by the caller's device id and the normalized number, not by its
        // SIM.
        Device requester = device(str(b, "device_id"), str(b, "imsi"));
        JsonArray results = new JsonArray();
        if (b.has("receiver_info")) {
            for (JsonElement e : b.getAsJsonArray("receiver_info")) {
                JsonObject rcv = e.getAsJsonObject();
                String msisdn = str(rcv, "ccc").replace("+", "") + str(rcv, "phone_number").replaceFirst("^0+", "");
                int cancelled = 0;
                for (Iterator<TwoFARequest> it = sRequests.iterator(); it.hasNext(); ) {
                    TwoFARequest q = it.next();
                    // Each cancelled request sends one cancel push to every registered index-0
                    // device of the number.
                    if (q.requester.deviceId.equals(requester.deviceId) && q.msisdn.equals(msisdn)) {
                        it.remove();
                        cancelled++;
                        for (Device d : sDevices.values()) {
                            if (d.user != null && msisdn.equals(d.msisdn) && d.deviceIdx == 0) {
                                JsonObject p = new JsonObject();
                                p.addProperty("push_type", "cancel");
                                p.addProperty("mn", q.mn);
                                p.addProperty("auth_type", "2FA");
                                p.addProperty("auth_code", q.code);
                                p.addProperty("device_type", q.deviceType);
                                push(d, p);
                            }
                        }
                    }
                }
                JsonObject res = rcv.deepCopy();
                res.addProperty("st", cancelled > 0 ? 1 : 0);
                results.add(res);
            }
        }
        JsonObject o = new JsonObject();
        o.add("receiver_info", results);
        return StubServer.Response.json(o);
    }

    private static TwoFARequest find2FA(String code, String msisdn) {
        for (TwoFARequest q : sRequests) {
            // Returns the first pending request with this code; a null msisdn matches any number,
            // which is how auth's SMS_2FA path calls it.
            if (q.code.equals(code) && (msisdn == null || q.msisdn.equals(msisdn))) return q;
        }
        return null;
    }

    // ---- terms and app store (XML) ----

    /** Terms check and agreement: "Y" where the current terms, privacy policy or marketing choice are still to be accepted. */
    private static synchronized StubServer.Response terms(StubServer.Request r) {
        String xml = r.text();
        // Agreements are kept per sign-up id and IMSI; a missing IMSIText becomes the key part
        // "null".
        String key = element(xml, "easySignupID") + "/" + element(xml, "IMSIText");
        if (element(xml, "easySignupID") == null) {
            return StubServer.Response.error(400, BAD_REQUEST, "Invalid request body.");
        }
        // Group 1 is the call name: the create call records agreement at the current version, and
        // the verify call only reads.
        if (r.match.group(1).startsWith("create")) {
            sAgreements.put(key, sTermsVersion);
        }
        Integer agreed = sAgreements.get(key);
        // Terms and privacy are required when never agreed, or agreed to an older version (agreed
        // at 1 after updateTerms raised it to 2); marketing is required only when never agreed.
        String required = agreed == null || agreed < sTermsVersion ? "Y" : "N";
        return StubServer.Response.xml("<VerifyTNCForEasySignupResponseVO>"
                + "<requiredTNCAccepted>" + required + "</requiredTNCAccepted>"
                + "<requiredPrivacyAccepted>" + required + "</requiredPrivacyAccepted>"
                + "<requiredMarketingAgreementAccepted>" + (agreed == null ? "Y" : "N") + "</requiredMarketingAgreementAccepted>"
                + "</VerifyTNCForEasySignupResponseVO>");
    }

    /** App store check: result 2 when a newer version of the app is published, 1 when not, 0 when unknown. */
    private static synchronized StubServer.Response stubUpdateCheck(StubServer.Request r) {
        String appId = r.query.getOrDefault("appId", "");
        // appId may carry the version as pkg@versionCode, e.g. "com.example@12"; without '@' the
        // version comes from the versionCode parameter.
        String pkg = appId.contains("@") ? appId.substring(0, appId.indexOf('@')) : appId;
        String vc = appId.contains("@") ? appId.substring(appId.indexOf('@') + 1) : r.query.get("versionCode");
        Integer published = sPublished.get(pkg);
        // A published 13 against 12 gives 2 and against 13 gives 1; nothing published gives 0, and
        // a missing version counts as older.
        String result = published == null ? "0" : (vc == null || published > Integer.parseInt(vc)) ? "2" : "1";
        return StubServer.Response.xml("<result><resultCode>0</resultCode><resultMsg>ok</resultMsg><appInfo>"
                + "<appId>" + pkg + "</appId><resultCode>" + result + "</resultCode>"
                + "<versionCode>" + (published == null ? "" : published) + "</versionCode>"
                + "</appInfo></result>");
    }

    /** A plain page that names the document, country and language asked for; 404 for a document it has no page for. */
    private static StubServer.Response page(String doc, String country, String language) {
        // Only names in PAGES are served; the country is written as given, so a missing one shows
        // as null.
        if (!PAGES.contains(doc)) return StubServer.Response.error(404, 40400, "no page " + doc);
        String html = "<html><body><h1>" + doc + "</h1><p>" + country + (language == null ? "" : ", " + language)
                + "</p></body></html>";
        return StubServer.Response.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html");
    }

    // ---- helpers ----

    private static Device device(String deviceId, String imsi) {
        // There is one Device per device id and SIM pair, created on first sight: the same phone
        // with another SIM is a separate device that needs its own number check.
        String key = deviceId + "/" + imsi;
        Device d = sDevices.get(key);
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
            d.imsi = imsi;
            sDevices.put(key, d);
        }
        return d;
    }

    private static Device deviceOf(StubServer.User u) {
        // Compares by identity and returns the first device holding this user, or null.
        for (Device d : sDevices.values()) {
            if (d.user == u) return d;
        }
        return null;
    }

    /** The device named by the Duid and Access-token headers, or null. */
    private static Device signedIn(StubServer.Request r) {
        // Only the Access-token header is read; the Duid header plays no part here.
        String token = r.header("Access-token");
        StubServer.User u = token == null ? null : sServer.usersByToken.get(token);
        return u == null ? null : deviceOf(u);
    }

    private static Device byRefreshToken(StubServer.Request r) {
        // A missing Duid header is looked up as the text "null".
        StubServer.User u = sServer.usersByDuid.get(String.valueOf(r.header("Duid")));
        if (u == null || u.refreshToken == null || !u.refreshToken.equals(r.header("Refresh-Token"))) return null;
        return deviceOf(u);
    }

    private static JsonArray services(Device d) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : d.services.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("sid", e.getKey());
            s.addProperty("status", e.getValue());
            a.add(s);
        }
        return a;
    }

    private static JsonArray conditions(Device d, String sid) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : d.services.entrySet()) {
            if (sid != null && !"all".equals(sid) && !sid.equals(String.valueOf(e.getKey()))) continue;
            JsonObject s = new JsonObject();
            s.addProperty("s", e.getKey());
            s.addProperty("c", e.getValue());
            a.add(s);
        }
        return a;
    }

    /** This server as every address of the list; the message proxies at the chat relay's port when it runs. */
    private static JsonArray urls() {
        JsonArray a = new JsonArray();
        for (String type : new String[] {"orca", "ors", "quota", "msgproxy-primary", "msgproxy-secondary"}) {
            JsonObject u = new JsonObject();
            u.addProperty("type", type);
            u.addProperty("address", "127.0.0.1");
            // The message proxies point at the chat relay's TCP port only when ChatService has set
            // a port above 0; every other entry uses this server over HTTP.
            if (type.startsWith("msgproxy") && ChatService.tcpPort > 0) {
                u.addProperty("scheme", "tcp");
                u.addProperty("port", ChatService.tcpPort);
            } else {
                u.addProperty("scheme", "http");
                u.addProperty("port", Integer.parseInt(sServer.host().substring(sServer.host().indexOf(':') + 1)));
            }
            a.add(u);
        }
        return a;
    }

    private static void push(Device d, JsonObject payload) {
        // Stored as JSON text, per device id, in the order sent.
        sPushes.computeIfAbsent(d.deviceId, k -> new ArrayList<>()).add(payload.toString());
    }

    private static String appId(StubServer.Request r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        // Decodes the Basic credentials and keeps the part before the first ':', so "app:secret"
        // gives "app"; with no ':' the whole text is the id.
        String idSecret = new String(java.util.Base64.getDecoder().decode(auth.substring(6)), java.nio.charset.StandardCharsets.UTF_8);
        return idSecret.contains(":") ? idSecret.substring(0, idSecret.indexOf(':')) : idSecret;
    }

    private static String element(String xml, String name) {
        // Finds the first element with this exact name whose text holds no '<'; the name goes into
        // the regex unquoted, so only plain tag names fit.
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String code(int digits) {
        StringBuilder sb = new StringBuilder();
        // Each digit is drawn from 0-9 on its own, so leading zeros occur and codes are compared
        // as strings.
        for (int i = 0; i < digits; i++) sb.append(sRandom.nextInt(10));
        return sb.toString();
    }

    /** A new DUID: its bits 10-15 stay clear, since the apps put a service id there (DuidMasker). */
    private static String newDuid() {
        long n = sNextUser++;
        // n shifted left 16 places with its low 10 bits below: n = 16 gives 1048576 | 16 =
        // 1048592, leaving bits 10-15 zero.
        return String.valueOf(n << 16 | (n & 0x3FF));
    }

    private static String token() {
        // 32 hex digits from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static StubServer.Response error(long rcode, String rmsg) {
        // Every account error is HTTP 400, and the rcode tells them apart.
        return StubServer.Response.error(400, rcode, rmsg);
    }

    private static StubServer.Response badToken() {
        return StubServer.Response.error(400, 4000401112L, "Invalid access_token.");
    }
}
