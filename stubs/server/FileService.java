/*
 * Stand-in for the file server (ors/v2/...) that the share SDK uploads to and downloads from.
 * Files are kept in memory under "<owner>/<path>", the owner being the uploader's duid, or the
 * group id for a group folder. A registered user is known by the access_token query parameter
 * (a group folder by its folder token, which ShareService hands out). Small files arrive in one
 * POST; large ones as a multipart session (start, chunks, end). Published files get a public url
 * (carrying its auth code) that anyone can download from, whole or by a Range; an auth_code
 * parameter, when given, must match. A folder can be listed, its files published again, and a
 * file locked with a key (then only that key unlocks or touches it). Errors use the file server's
 * rcodes in {"rcode","rmsg"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class FileService {

    static final int FILE_NOT_EXISTS = 32002, RESOURCE_NOT_EXISTS = 32006, BAD_TOKEN = 19008,
            AUTH_CODE_INVALID = 39047, PUBLIC_TOKEN_INVALID = 39045, LOCKED = 32009;

    /** Public token lifetime. */
    static final long EXPIRY_MS = 30L * 24 * 60 * 60 * 1000;

    static class StoredFile {
        String owner, path, contentType, oid, revision, publicToken, authCode, lockKey;
        long timestamp, expiredTime;
        byte[] data;
    }

    static class Upload {
        String owner, path, contentType, tag;
        int chunkCount;
        long size;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
    }

    /** Files by "<owner>/<path>". */
    private static final Map<String, StoredFile> sFiles = new LinkedHashMap<>();
    private static final Map<String, StoredFile> sByPublicToken = new LinkedHashMap<>();
    private static final Map<String, Upload> sUploads = new LinkedHashMap<>();

    public static void register(StubServer s) {
        s.route("POST", "/ors/v2/upload/(.+)", r -> upload(s, r));
        s.route("POST", "/ors/v2/mupload/start/(.+)", r -> startUpload(r));
        s.route("POST", "/ors/v2/mupload/start", r -> startUploads(r));
        s.route("PUT", "/ors/v2/mupload/chunk/([^/]+)/(\\d+)", r -> chunk(r));
        s.route("POST", "/ors/v2/mupload/end/([^/]+)", r -> endUpload(s, r));
        s.route("GET", "/ors/v2/public/download/([^/_]+)_([1-9]\\d*)", r -> thumbnail(r));
        s.route("GET", "/ors/v2/public/download/([^/]+)", r -> publicDownload(r));
        s.route("GET", "/ors/v2/public/info/([^/]+)", r -> publicInfo(r));
        s.route("GET", "/ors/v2/download/(.+)", r -> download(r));
        s.route("GET", "/ors/v2/ls(?:/(.*))?", r -> list(r));
        s.route("PUT", "/ors/v2/public/update", r -> publish(s, r));
        s.route("PUT", "/ors/v2/(lock|unlock)/(.+)", r -> lock(r, r.match.group(1), r.match.group(2),
                r.query.get("lockKey")));
        s.route("PUT", "/ors/v2/touch/(.+)/([^/]+)", r -> lock(r, "touch", r.match.group(1), r.match.group(2)));
        s.route("DELETE", "/ors/v2/rm/(.+)", r -> remove(r));
        s.route("DELETE", "/ors/v2/rmdir/(.+)", r -> removeDirectory(r));
        s.route("GET", "/ors/v2/timestamp", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("rcode", 0);
            o.addProperty("serverTimestamp", System.currentTimeMillis());
            return StubServer.Response.json(o);
        });
        s.route("GET", "/ors/v2/policy", r -> {
            if (owner(r) == null) return badToken();
            JsonObject o = new JsonObject();
            JsonArray ext = new JsonArray();
            for (String e : new String[]{"jpg", "jpeg", "png", "gif", "mp4", "3gp", "mp3", "m4a", "txt", "pdf",
                    "doc", "docx", "xls", "xlsx", "ppt", "pptx", "vcf", "zip"}) {
                ext.add(e);
            }
            o.add("allowedExtensions", ext);
            return StubServer.Response.json(o);
        });
    }

    /** The duid of the user named by access_token, or the group id of a folder token. */
    static String owner(StubServer.Request r) {
        String token = r.query.get("access_token");
        if (token == null) return null;
        String group = ShareService.groupOfFolderToken(token);
        if (group != null) return group.equals(r.query.get("uid")) ? group : null;
        StubServer.User u = StubServer.get().usersByToken.get(token);
        return u == null ? null : u.duid;
    }

    static StubServer.Response badToken() {
        return StubServer.Response.error(401, BAD_TOKEN, "Bad access token.");
    }

    private static StubServer.Response upload(StubServer s, StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        String type = r.header("Content-Type");
        StoredFile f = store(s, owner, r.match.group(1), type, r.body, "true".equals(r.query.get("publish")));
        return StubServer.Response.json(describe(s, f));
    }

    private static StoredFile store(StubServer s, String owner, String path, String type, byte[] data, boolean publish) {
        StoredFile f = new StoredFile();
        f.owner = owner;
        f.path = path;
        f.contentType = type == null ? "application/octet-stream" : type;
        f.data = data;
        f.oid = UUID.randomUUID().toString();
        f.revision = "1";
        f.timestamp = System.currentTimeMillis();
        synchronized (sFiles) {
            StoredFile old = sFiles.put(owner + "/" + path, f);
            if (old != null) {
                f.revision = String.valueOf(Integer.parseInt(old.revision) + 1);
                if (old.publicToken != null) sByPublicToken.remove(old.publicToken);
            }
            if (publish) {
                f.publicToken = UUID.randomUUID().toString().replace("-", "");
                f.authCode = String.valueOf(10000000 + (long) (Math.random() * 90000000));
                f.expiredTime = f.timestamp + EXPIRY_MS;
                sByPublicToken.put(f.publicToken, f);
            }
        }
        return f;
    }

    static String publicUrl(StoredFile f) {
        return StubServer.get().url() + "/ors/v2/public/download/" + f.publicToken + "?authCode=" + f.authCode;
    }

    private static JsonObject describe(StubServer s, StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("oid", f.oid);
        o.addProperty("path", "/" + f.path);
        o.addProperty("revision", f.revision);
        o.addProperty("size", (long) f.data.length);
        o.addProperty("timestamp", f.timestamp);
        o.addProperty("type", f.contentType);
        if (f.publicToken != null) {
            o.addProperty("public_url", URLEncoder.encode(publicUrl(f), StandardCharsets.UTF_8));
            o.addProperty("auth_code", f.authCode);
            o.addProperty("expired_time", f.expiredTime);
        }
        return o;
    }

    private static Upload newUpload(String owner, String path, String type, String chunks, String size) {
        Upload u = new Upload();
        u.owner = owner;
        u.path = path;
        u.contentType = type;
        u.chunkCount = chunks == null ? 0 : Integer.parseInt(chunks);
        u.size = size == null ? 0 : Long.parseLong(size);
        return u;
    }

    private static JsonObject startResult(String key, Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("mupload_key", key);
        o.addProperty("chunk_count", String.valueOf(u.chunkCount));
        o.addProperty("path", "/" + u.path);
        if (u.tag != null) o.addProperty("tag", u.tag);
        return o;
    }

    private static String addUpload(Upload u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        synchronized (sUploads) {
            sUploads.put(key, u);
        }
        return key;
    }

    private static StubServer.Response startUpload(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        Upload u = newUpload(owner, r.match.group(1), r.header("x-upload-content-type"),
                r.query.get("chunk_count"), r.query.get("size"));
        return StubServer.Response.json(startResult(addUpload(u), u));
    }

    /** Keys for several files at once: {"mupload_list":[{path,size,chunk_count,content_type,tag}]}. */
    private static StubServer.Response startUploads(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        JsonArray results = new JsonArray();
        for (JsonElement e : r.json(JsonObject.class).getAsJsonArray("mupload_list")) {
            JsonObject file = e.getAsJsonObject();
            String path = file.get("path").getAsString();
            Upload u = newUpload(owner, path.startsWith("/") ? path.substring(1) : path,
                    file.has("content_type") ? file.get("content_type").getAsString() : null,
                    file.get("chunk_count").getAsString(), file.get("size").getAsString());
            u.tag = file.has("tag") ? file.get("tag").getAsString() : null;
            results.add(startResult(addUpload(u), u));
        }
        JsonObject o = new JsonObject();
        o.add("resultList", results);
        return StubServer.Response.json(o);
    }

    private static StubServer.Response chunk(StubServer.Request r) {
        if (owner(r) == null) return badToken();
        String key = r.match.group(1);
        int number = Integer.parseInt(r.match.group(2));
        Upload u;
        synchronized (sUploads) {
            u = sUploads.get(key);
            if (u == null) return StubServer.Response.error(404, RESOURCE_NOT_EXISTS, "no such upload key");
            u.chunks.put(number, r.body);
        }
        JsonObject o = new JsonObject();
        o.addProperty("chunk_number", String.valueOf(number));
        o.addProperty("mupload_key", key);
        o.addProperty("type", "chunk");
        o.addProperty("size", (long) r.body.length);
        return StubServer.Response.json(o);
    }

    /** Joins the chunks in chunk number order into the file. */
    private static StubServer.Response endUpload(StubServer s, StubServer.Request r) {
        if (owner(r) == null) return badToken();
        Upload u;
        synchronized (sUploads) {
            u = sUploads.remove(r.match.group(1));
        }
        if (u == null) return StubServer.Response.error(404, RESOURCE_NOT_EXISTS, "no such upload key");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : u.chunks.values()) data.write(part, 0, part.length);
        StoredFile f = store(s, u.owner, u.path, u.contentType, data.toByteArray(),
                "true".equals(r.query.get("publish")));
        JsonObject o = describe(s, f);
        o.addProperty("mupload_key", r.match.group(1));
        o.addProperty("chunk_count", String.valueOf(u.chunks.size()));
        return StubServer.Response.json(o);
    }

    /** Bytes of all files the owner keeps. */
    static long usage(String owner) {
        long used = 0;
        synchronized (sFiles) {
            for (StoredFile f : sFiles.values()) {
                if (f.owner.equals(owner)) used += f.data.length;
            }
        }
        return used;
    }

    static StoredFile byPublicToken(String token) {
        synchronized (sFiles) {
            return sByPublicToken.get(token);
        }
    }

    /** The file a public url names, or null. */
    static StoredFile byPublicUrl(String url) {
        String prefix = "/ors/v2/public/download/";
        int i = url == null ? -1 : url.indexOf(prefix);
        if (i < 0) return null;
        String token = url.substring(i + prefix.length());
        int q = token.indexOf('?');
        return byPublicToken(q < 0 ? token : token.substring(0, q));
    }

    private static StubServer.Response publicFile(StubServer.Request r, StoredFile f) {
        if (f == null) return StubServer.Response.error(404, PUBLIC_TOKEN_INVALID, "no such public token");
        String code = r.query.get("auth_code");
        if (code != null && !code.equals(f.authCode)) {
            return StubServer.Response.error(403, AUTH_CODE_INVALID, "invalid auth code");
        }
        return null;
    }

    private static StubServer.Response publicDownload(StubServer.Request r) {
        StoredFile f = byPublicToken(r.match.group(1));
        StubServer.Response error = publicFile(r, f);
        return error != null ? error : bytes(r, f);
    }

    /**
     * A published image scaled down to the width after its token ("<token>_<width>"), in the
     * image's own format and never wider than the image; other files have no thumbnail.
     */
    private static StubServer.Response thumbnail(StubServer.Request r) {
        StoredFile f = byPublicToken(r.match.group(1));
        StubServer.Response error = publicFile(r, f);
        if (error != null) return error;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(f.data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return StubServer.Response.error(404, RESOURCE_NOT_EXISTS, "no thumbnail");
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            int width = Math.min(Integer.parseInt(r.match.group(2)), image.getWidth());
            int height = Math.max(1, (int) ((long) image.getHeight() * width / image.getWidth()));
            BufferedImage scaled = new BufferedImage(width, height,
                    image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, reader.getFormatName(), out);
            return StubServer.Response.bytes(out.toByteArray(), f.contentType);
        } catch (IOException e) {
            return StubServer.Response.error(404, RESOURCE_NOT_EXISTS, "no thumbnail: " + e.getMessage());
        }
    }

    private static StubServer.Response publicInfo(StubServer.Request r) {
        StoredFile f = byPublicToken(r.match.group(1));
        StubServer.Response error = publicFile(r, f);
        if (error != null) return error;
        JsonObject o = describe(StubServer.get(), f);
        o.addProperty("name", f.path.substring(f.path.lastIndexOf('/') + 1));
        return StubServer.Response.json(o);
    }

    /** The file's bytes, or the part a "Range: bytes=a-b" or "bytes=a-" header asks for (206). */
    static StubServer.Response bytes(StubServer.Request r, StoredFile f) {
        StubServer.Response res = StubServer.Response.bytes(f.data, f.contentType);
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ab[0]);
            int to = ab[1].isEmpty() ? f.data.length - 1 : Math.min(Integer.parseInt(ab[1]), f.data.length - 1);
            if (from >= f.data.length || to < from) {
                return StubServer.Response.error(416, RESOURCE_NOT_EXISTS, "range not satisfiable");
            }
            res.status = 206;
            res.body = java.util.Arrays.copyOfRange(f.data, from, to + 1);
            res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + f.data.length);
        }
        return res;
    }

    private static StoredFile file(String owner, String path) {
        synchronized (sFiles) {
            return sFiles.get(owner + "/" + path);
        }
    }

    private static StubServer.Response download(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        StoredFile f = file(owner, strip(r.match.group(1)));
        if (f == null) return StubServer.Response.error(404, FILE_NOT_EXISTS, "no such file");
        return bytes(r, f);
    }

    /** The path without leading slashes, e.g. "//a/b.jpg" gives "a/b.jpg". */
    private static String strip(String path) {
        return path.replaceFirst("^/+", "");
    }

    /** Every file under the path (the owner's whole space for none), newer than modified_after. */
    private static StubServer.Response list(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        String dir = r.match.group(1) == null ? "" : strip(r.match.group(1));
        String prefix = owner + "/" + (dir.isEmpty() || dir.endsWith("/") ? dir : dir + "/");
        long after = r.query.containsKey("modified_after") ? Long.parseLong(r.query.get("modified_after")) : 0;
        JsonArray children = new JsonArray();
        synchronized (sFiles) {
            for (Map.Entry<String, StoredFile> e : sFiles.entrySet()) {
                StoredFile f = e.getValue();
                if (!e.getKey().startsWith(prefix) || f.timestamp <= after) continue;
                JsonObject child = describe(StubServer.get(), f);
                child.addProperty("deleted", false);
                child.addProperty("lock", f.lockKey != null);
                children.add(child);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("path", "/" + dir);
        o.addProperty("type", "directory");
        o.add("children", children);
        return StubServer.Response.json(o);
    }

    /** Publishes the listed files (a public token each, kept if they have one) until expiry. */
    private static StubServer.Response publish(StubServer s, StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        JsonArray updated = new JsonArray();
        for (JsonElement e : r.json(JsonObject.class).getAsJsonArray("file_paths")) {
            String path = strip(e.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("path", "/" + path);
            synchronized (sFiles) {
                StoredFile f = sFiles.get(owner + "/" + path);
                if (f == null) {
                    o.addProperty("rcode", String.valueOf(FILE_NOT_EXISTS));
                    o.addProperty("rmsg", "no such file");
                } else {
                    if (f.publicToken == null) {
                        f.publicToken = UUID.randomUUID().toString().replace("-", "");
                        f.authCode = String.valueOf(10000000 + (long) (Math.random() * 90000000));
                        sByPublicToken.put(f.publicToken, f);
                    }
                    f.expiredTime = r.query.containsKey("expiry") ? Long.parseLong(r.query.get("expiry"))
                            : System.currentTimeMillis() + EXPIRY_MS;
                    o.addProperty("public_token", f.publicToken);
                    o.addProperty("auth_code", f.authCode);
                    o.addProperty("expiry_time", String.valueOf(f.expiredTime));
                    o.addProperty("revision", f.revision);
                }
            }
            updated.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("updated_public_token_list", updated);
        return StubServer.Response.json(o);
    }

    /**
     * Locks a file with a key, unlocks it with the same key, or touches it (its time) when the
     * key matches or it is not locked.
     */
    private static StubServer.Response lock(StubServer.Request r, String action, String path, String key) {
        String owner = owner(r);
        if (owner == null) return badToken();
        synchronized (sFiles) {
            StoredFile f = sFiles.get(owner + "/" + strip(path));
            if (f == null) return StubServer.Response.error(404, FILE_NOT_EXISTS, "no such file");
            if (f.lockKey != null && !f.lockKey.equals(key)) {
                return StubServer.Response.error(423, LOCKED, "locked with another key");
            }
            if ("lock".equals(action)) {
                f.lockKey = key;
            } else if ("unlock".equals(action)) {
                f.lockKey = null;
            } else {
                f.timestamp = System.currentTimeMillis();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rcode", 0);
        o.addProperty("rmsg", action);
        return StubServer.Response.json(o);
    }

    private static StubServer.Response remove(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        StoredFile f;
        synchronized (sFiles) {
            f = sFiles.remove(owner + "/" + strip(r.match.group(1)));
            if (f != null && f.publicToken != null) sByPublicToken.remove(f.publicToken);
        }
        if (f == null) return StubServer.Response.error(404, FILE_NOT_EXISTS, "no such file");
        JsonObject o = new JsonObject();
        o.addProperty("path", "/" + f.path);
        o.addProperty("deleted", true);
        return StubServer.Response.json(o);
    }

    /** Removes every file under the directory; an empty or missing directory is an error. */
    private static StubServer.Response removeDirectory(StubServer.Request r) {
        String owner = owner(r);
        if (owner == null) return badToken();
        String prefix = owner + "/" + strip(r.match.group(1)) + "/";
        List<StoredFile> removed = new ArrayList<>();
        synchronized (sFiles) {
            for (Iterator<Map.Entry<String, StoredFile>> it = sFiles.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, StoredFile> e = it.next();
                if (e.getKey().startsWith(prefix)) {
                    removed.add(e.getValue());
                    if (e.getValue().publicToken != null) sByPublicToken.remove(e.getValue().publicToken);
                    it.remove();
                }
            }
        }
        if (removed.isEmpty()) return StubServer.Response.error(404, RESOURCE_NOT_EXISTS, "no such directory");
        JsonObject o = new JsonObject();
        o.addProperty("deleted", removed.size());
        return StubServer.Response.json(o);
    }
}
