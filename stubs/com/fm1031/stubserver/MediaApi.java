// Media part of the stub backend: upload.php keeps the bytes, get.php serves them; also the static web pages of data.json.
package com.fm1031.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

public class MediaApi {

    static void register(StubServer srv) {
        // media.*.example/upload.php, audio.*.example/upload.php (app and chat): multipart field "media"
        srv.on(MediaApi::upload, "upload.php");
        // media.*.example/get.php?id=ID[thumb], audio.*.example/get.php?id=ID
        srv.on(MediaApi::get, "get.php");
        // pages the app opens in its web views (rules, terms, guides): "pages" of data.json by path
        for (JsonObject p : srv.store().table("pages")) srv.on(MediaApi::page, s(p, "path"));
        // files the app downloads (update and skin packages): a zip archive holding a note of what it is
        for (JsonObject d : srv.store().table("downloads")) srv.on(r -> download(d), s(d, "path"));
    }

    static Object download(JsonObject d) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bo)) {
            z.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
            z.write((s(d, "name") + ": " + s(d, "note")).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return new StubServer.Raw(200, "application/vnd.android.package-archive", bo.toByteArray());
    }

    /**
     * Keeps the uploaded file. An image answers {pic_url: id, pic_width, pic_height, type} (ImageInfoModel,
     * IMHttpImageInfo); any other file (voice: audio/amr) answers the id as a string.
     */
    static Object upload(StubServer.Req r) {
        StubServer.Part p = r.files.get("media");
        if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
        if (p == null || p.bytes == null || p.bytes.length == 0) throw new StubServer.Fail("没有上传文件");
        String id = r.store.digits(9);
        int[] size = imageSize(p.bytes);
        boolean image = size != null || (p.contentType != null && p.contentType.startsWith("image/"));
        if (p.contentType == null || p.contentType.isEmpty() || "application/octet-stream".equals(p.contentType))
            p.contentType = image ? "image/jpeg" : "audio/amr";
        r.store.media.put(id, p);
        if (!image) return ok(id);
        return ok(obj("pic_url", id, "pic_width", size == null ? 0 : size[0], "pic_height", size == null ? 0 : size[1],
                "type", r.num("type", 0)));
    }

    /** Serves an upload (a "thumb" suffix gives the same picture), or the placeholder picture data.json names. */
    static Object get(StubServer.Req r) {
        String id = r.str("id", "");
        if (id.endsWith("thumb")) id = id.substring(0, id.length() - 5);
        StubServer.Part p = r.store.media.get(id);
        if (p != null) return new StubServer.Raw(200, p.contentType, p.bytes);
        JsonObject ph = r.store.find("media", id);
        if (ph != null) {
            String color = s(ph, "color") == null ? "888888" : s(ph, "color");
            return new StubServer.Raw(200, "image/png", png(Store.i(ph, "width") > 0 ? Store.i(ph, "width") : 64,
                    Store.i(ph, "height") > 0 ? Store.i(ph, "height") : 64, Integer.parseInt(color, 16)));
        }
        return new StubServer.Raw(404, "text/plain", ("no media " + id).getBytes(StandardCharsets.UTF_8));
    }

    static Object page(StubServer.Req r) {
        for (JsonObject p : r.store.table("pages")) {
            if (StubServer.norm(s(p, "path")).equals(r.key)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + s(p, "title") + "</title></head><body><h3>"
                        + s(p, "title") + "</h3>" + s(p, "body") + "</body></html>";
                return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new StubServer.Raw(404, "text/plain", new byte[0]);
    }

    /** Width and height of a PNG, JPEG or GIF; null for anything else. */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
            return new int[]{be(b, 16, 4), be(b, 20, 4)};
        if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
            return new int[]{(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xFF) { i++; continue; }
                int m = b[i + 1] & 0xff;
                if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC)
                    return new int[]{be(b, i + 7, 2), be(b, i + 5, 2)};
                i += 2 + be(b, i + 2, 2);
            }
            return new int[]{0, 0};
        }
        return null;
    }

    private static int be(byte[] b, int off, int n) {
        int v = 0;
        for (int k = 0; k < n; k++) v = v << 8 | (b[off + k] & 0xff);
        return v;
    }

    /** A solid-colour PNG. */
    public static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1), 0, 7);
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }
}
