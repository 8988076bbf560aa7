/*
 * Stand-in for the sticker shop service: the app's shop agent calls (shop/v1/item/...) and the
 * SDK's content calls (shop/v2/contents/...), and the file host of the package zips, sticker zips,
 * panel and thumbnail images. At start it builds a small catalogue of sticker packs with plain
 * one-colour frames, zipped in the layout that the install code reads: a package zip holds one
 * folder per sticker id, a sticker zip holds that sticker's frames at its root. Frame file names are
 * "<stickerId>_<frame>_<w>_<h>_<frames>_0_<thumbnail frame>.png". It counts the packages and
 * stickers that each user asks to download. Lists answer the category asked for, up to the count
 * asked for, and titles in the language asked for (English when the pack has no title in it).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopService {

    static final String CONTENT_TYPE = "sticker";
    static final int CATEGORY = 1;
    private static final int FRAMES = 2;
    private static final int THUMBNAIL_FRAME = 1;
    private static final int SIZE = 48;

    /** One sticker pack of the catalogue. */
    static class Pack {
        long id;
        /** Titles by language ("en", "ko"). */
        final Map<String, String> titles = new LinkedHashMap<>();
        int color;
        int version = 1;
        long start, end;
        final List<Long> stickers = new ArrayList<>();
        byte[] zip;
    }

    static final Map<Long, Pack> sPacks = new LinkedHashMap<>();
    /** Zips of single stickers by sticker id, and the pack each belongs to. */
    private static final Map<Long, byte[]> sStickerZips = new LinkedHashMap<>();
    private static final Map<Long, Pack> sStickerPack = new LinkedHashMap<>();
    /** What each user (by duid) asked to download: pack and sticker ids, in order. */
    static final Map<String, List<Long>> sDownloads = new ConcurrentHashMap<>();

    public static void register(StubServer s) throws IOException {
        buildCatalogue();
        // the app's shop agent
        s.userRoute("GET", "/shop/v1/item/list", r -> itemListV1(r));
        s.userRoute("GET", "/shop/v1/item/package", r -> packageV1(r));
        s.userRoute("GET", "/shop/v1/item/sticker", r -> stickerV1(r));
        // the SDK
        s.userRoute("GET", "/shop/v2/contents/?", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("contents", new String[] {CONTENT_TYPE});
            return StubServer.Response.json(m);
        });
        s.userRoute("GET", "/shop/v2/contents/([^/]+)/categories", r -> categories(r));
        s.userRoute("GET", "/shop/v2/contents/([^/]+)/?", r -> itemListV2(r));
        s.userRoute("GET", "/shop/v2/contents/([^/]+)/(\\d+)", r -> itemV2(r));
        // the file host
        s.route("GET", "/shop/files/package/(\\d+)\\.zip", r -> {
            Pack p = sPacks.get(Long.parseLong(r.match.group(1)));
            return p == null ? notFound() : StubServer.Response.bytes(p.zip, "application/zip");
        });
        s.route("GET", "/shop/files/sticker/(\\d+)\\.zip", r -> {
            byte[] zip = sStickerZips.get(Long.parseLong(r.match.group(1)));
            return zip == null ? notFound() : StubServer.Response.bytes(zip, "application/zip");
        });
        s.route("GET", "/shop/files/(panel|thumb)/(\\d+)\\.png", r -> {
            long id = Long.parseLong(r.match.group(2));
            Pack p = r.match.group(1).equals("panel") ? sPacks.get(id) : sStickerPack.get(id);
            return p == null ? notFound() : StubServer.Response.bytes(png(p.color), "image/png");
        });
    }

    /** The ids a user asked to download, in order (empty if none). */
    public static List<Long> downloads(String duid) {
        List<Long> l = sDownloads.get(duid);
        return l == null ? Collections.<Long>emptyList() : l;
    }

    private static void buildCatalogue() throws IOException {
        if (!sPacks.isEmpty()) return;
        long now = System.currentTimeMillis();
        addPack(1001, "Faces", "\uc5bc\uad74", 0xFFE0A030, 3, now);
        addPack(1002, "Animals", "\ub3d9\ubb3c", 0xFF40A060, 2, now);
    }

    private static void addPack(long id, String english, String korean, int color, int stickers, long now) throws IOException {
        Pack p = new Pack();
        p.id = id;
        p.titles.put("en", english);
        p.titles.put("ko", korean);
        p.color = color;
        p.start = now - 24L * 3600 * 1000;
        p.end = now + 365L * 24 * 3600 * 1000;
        ByteArrayOutputStream packBytes = new ByteArrayOutputStream();
        try (ZipOutputStream pack = new ZipOutputStream(packBytes)) {
            for (int i = 1; i <= stickers; i++) {
                long sid = id * 100 + i;
                p.stickers.add(sid);
                ByteArrayOutputStream stickerBytes = new ByteArrayOutputStream();
                try (ZipOutputStream sticker = new ZipOutputStream(stickerBytes)) {
                    pack.putNextEntry(new ZipEntry(sid + "/"));
                    pack.closeEntry();
                    for (int f = 0; f < FRAMES; f++) {
                        String name = sid + "_" + f + "_" + SIZE + "_" + SIZE + "_" + FRAMES + "_0_" + THUMBNAIL_FRAME + ".png";
                        // each frame a shade lighter, so frames tell apart
                        byte[] frame = png(color + f * 0x202020);
                        pack.putNextEntry(new ZipEntry(sid + "/" + name));
                        pack.write(frame);
                        pack.closeEntry();
                        sticker.putNextEntry(new ZipEntry(name));
                        sticker.write(frame);
                        sticker.closeEntry();
                    }
                }
                sStickerZips.put(sid, stickerBytes.toByteArray());
                sStickerPack.put(sid, p);
            }
        }
        p.zip = packBytes.toByteArray();
        sPacks.put(id, p);
    }

    // ---- shop agent (v1)

    /** The packs of the category asked for, at most count of them. */
    private static StubServer.Response itemListV1(StubServer.Request r) {
        long category = parse(r.query.get("categoryid"));
        long count = r.query.containsKey("count") ? parse(r.query.get("count")) : Long.MAX_VALUE;
        String lang = r.query.get("langcd");
        List<Object> list = new ArrayList<>();
        for (Pack p : sPacks.values()) {
            if (category != CATEGORY || list.size() >= count) break;
            String title = title(p.titles, lang);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("itemid", p.id);
            m.put("categoryid", CATEGORY);
            m.put("startdate", p.start);
            m.put("enddate", p.end);
            m.put("version", p.version);
            m.put("count", p.stickers.size());
            m.put("title", title);
            m.put("character", title);
            m.put("charactercode", String.valueOf(p.id));
            m.put("validperiod", p.end);
            m.put("filesize", p.zip.length);
            m.put("panelurl", base() + "/shop/files/panel/" + p.id + ".png");
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("itemlist", list);
        return StubServer.Response.json(m);
    }

    private static StubServer.Response packageV1(StubServer.Request r) {
        Pack p = pack(r.query.get("itemid"));
        if (p == null) return notFound();
        count(r, p.id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemid", p.id);
        item.put("categoryid", CATEGORY);
        item.put("expireddate", p.end);
        item.put("version", p.version);
        item.put("stickerids", p.stickers);
        item.put("downloadurl", base() + "/shop/files/package/" + p.id + ".zip");
        item.put("panelurl", base() + "/shop/files/panel/" + p.id + ".png");
        return StubServer.Response.json(Collections.singletonMap("item", item));
    }

    private static StubServer.Response stickerV1(StubServer.Request r) {
        long sid = parse(r.query.get("stickerid"));
        Pack p = sStickerPack.get(sid);
        if (p == null) return notFound();
        count(r, sid);
        Map<String, Object> sticker = new LinkedHashMap<>();
        sticker.put("stickerid", sid);
        sticker.put("itemid", p.id);
        sticker.put("stickerurl", base() + "/shop/files/sticker/" + sid + ".zip");
        return StubServer.Response.json(Collections.singletonMap("sticker", sticker));
    }

    // ---- SDK (v2)

    private static StubServer.Response categories(StubServer.Request r) {
        if (!CONTENT_TYPE.equals(r.match.group(1))) return notFound();
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("categoryid", CATEGORY);
        Map<String, String> titles = new LinkedHashMap<>();
        titles.put("en", "Stickers");
        titles.put("ko", "\uc2a4\ud2f0\ucee4");
        c.put("title", titles(titles, r.query.get("lang")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", 1);
        m.put("categories", Collections.singletonList(c));
        return StubServer.Response.json(m);
    }

    private static StubServer.Response itemListV2(StubServer.Request r) {
        if (!CONTENT_TYPE.equals(r.match.group(1))) return notFound();
        List<Object> items = new ArrayList<>();
        for (Pack p : sPacks.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("itemid", p.id);
            m.put("title", titles(p.titles, r.query.get("lang")));
            m.put("thumburl", base() + "/shop/files/thumb/" + p.stickers.get(0) + ".png");
            m.put("previewurl", base() + "/shop/files/panel/" + p.id + ".png");
            m.put("count", p.stickers.size());
            m.put("expirytime", p.end);
            m.put("version", p.version);
            m.put("filesize", p.zip.length);
            m.put("panelurl", base() + "/shop/files/panel/" + p.id + ".png");
            items.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", items.size());
        m.put("items", items);
        return StubServer.Response.json(m);
    }

    /** Details of a pack, or of one sticker when the id is a sticker's. */
    private static StubServer.Response itemV2(StubServer.Request r) {
        if (!CONTENT_TYPE.equals(r.match.group(1))) return notFound();
        long id = parse(r.match.group(2));
        Pack p = sPacks.get(id);
        Pack parent = sStickerPack.get(id);
        if (p == null && parent == null) return notFound();
        count(r, id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemid", id);
        if (p != null) {
            item.put("expirytime", p.end);
            item.put("title", titles(p.titles, r.query.get("lang")));
            item.put("contenturl", base() + "/shop/files/package/" + id + ".zip");
            item.put("version", p.version);
            item.put("panelurl", base() + "/shop/files/panel/" + id + ".png");
            item.put("thumburl", base() + "/shop/files/thumb/" + p.stickers.get(0) + ".png");
            List<Object> children = new ArrayList<>();
            for (long sid : p.stickers) {
                children.add(Collections.singletonMap("itemid", sid));
            }
            item.put("children", children);
        } else {
            item.put("expirytime", parent.end);
            item.put("parentid", parent.id);
            item.put("contenturl", base() + "/shop/files/sticker/" + id + ".zip");
            item.put("version", parent.version);
            item.put("thumburl", base() + "/shop/files/thumb/" + id + ".png");
        }
        return StubServer.Response.json(Collections.singletonMap("item", item));
    }

    // ---- helpers

    /** The language of a locale ("ko_KR" gives "ko") if there is a title in it, else "en". */
    private static String language(Map<String, String> titles, String locale) {
        String lang = locale == null ? "" : locale.split("[_-]")[0].toLowerCase();
        return titles.containsKey(lang) ? lang : "en";
    }

    private static String title(Map<String, String> titles, String locale) {
        return titles.get(language(titles, locale));
    }

    /** The title in the language asked for, as the v2 list of one {lang, value}. */
    private static List<Object> titles(Map<String, String> titles, String locale) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("lang", language(titles, locale));
        t.put("value", title(titles, locale));
        return Collections.singletonList(t);
    }

    private static Pack pack(String id) {
        return sPacks.get(parse(id));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void count(StubServer.Request r, long id) {
        sDownloads.computeIfAbsent(r.user.duid, k -> Collections.synchronizedList(new ArrayList<>())).add(id);
    }

    private static String base() {
        return StubServer.get().url();
    }

    private static StubServer.Response notFound() {
        return StubServer.Response.error(404, 40400, "no such item");
    }

    /** A square PNG of one colour (0xAARRGGBB, alpha ignored). */
    static byte[] png(int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIZE; y++) {
            raw.write(0);
            for (int x = 0; x < SIZE; x++) {
                raw.write(argb >> 16);
                raw.write(argb >> 8);
                raw.write(argb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, SIZE);
        writeInt(ihdr, SIZE);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
