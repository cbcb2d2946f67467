/*
 * Answers the face API from memory: answer strips the query and any /face_tpcx prefix, keeps the
 * Host header as the base for picture URLs, serves stored JPEGs by their index in pictures, and
 * otherwise reads Basic credentials before parsing the form and switching on the operation. Tokens
 * come only from /token checked against users, and other non-tpcx operations need a user part that
 * is an issued token. Insert and query reduce a JPEG to a 12 by 12 colour thumbnail of its
 * skin-coloured box; query takes the least distance, mirror included, to the uid's thumbnails and
 * logs each comparison. Pictures are only appended, so their URLs outlive deletebyid.
 */
package com.evletix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the face API (TPFace's base URL, the plugin's args[0]): GET token with Basic user:pass,
 * then, with Basic token:unused, insert / query / isrecorded / deletebyid / querylog / getimglist.
 * Faces are kept per uid in memory; query compares the uploaded crop with the stored images by a small
 * colour thumbnail of the skin-coloured box (mirror allowed). Stored and queried images are served back
 * under face/pic/N.jpg. Fixtures: {"face": {"users": {"name": "password"}, "faces": {"uid": {"uname": "..",
 * "utype": "..", "images": ["file.jpg"]}}, "logs": {"uid": [{"datetime": "yyyy-MM-dd HH:mm:ss", "result": "1",
 * "sequenceNo": "..", "pic_url": ".."}]}}}.
 * The same four operations under face_tpcx/ (tpfrec.FaceRecognition, host from tpfrec.server) use the same
 * store and take no token, as that client sends none.
 */
public class FacePart implements StandInServer.Part {
    static final Pattern PATH = Pattern.compile("/(token|(face_tpcx/)?(insert|query|isrecorded|deletebyid)|querylog|getimglist|face/pic/\\d+\\.jpg)(\\?.*)?");
    /** largest thumbnail distance that still counts as the same face */
    public double sameFace = 0.08;

    static class Face {
        String utype, uname, url, time;
        double[] thumb;
    }

    final Map<String, String> users = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, List<Face>> faces = new HashMap<>();
    final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    final List<byte[]> pictures = new ArrayList<>();
    String base = "";

    @Override
    public boolean takes(String path) {
        return PATH.matcher(path).matches();
    }

    @Override
    public void load(JsonObject fixtures) {
        if (!fixtures.has("face")) return;
        JsonObject face = fixtures.getAsJsonObject("face");
        if (face.has("users")) {
            for (Map.Entry<String, JsonElement> e : face.getAsJsonObject("users").entrySet()) {
                users.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (face.has("faces")) {
            for (Map.Entry<String, JsonElement> e : face.getAsJsonObject("faces").entrySet()) {
                JsonObject u = e.getValue().getAsJsonObject();
                for (JsonElement file : u.getAsJsonArray("images")) {
                    try {
                        byte[] jpeg = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file.getAsString()));
                        Face f = new Face();
                        f.utype = u.has("utype") ? u.get("utype").getAsString() : "";
                        f.uname = u.has("uname") ? u.get("uname").getAsString() : "";
                        f.url = keep(jpeg);
                        f.time = now();
                        f.thumb = thumb(jpeg);
                        if (f.thumb != null) faces.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(f);
                    } catch (Exception ex) {
                        throw new IllegalArgumentException("face fixture " + file, ex);
                    }
                }
            }
        }
        if (face.has("logs")) {
            for (Map.Entry<String, JsonElement> e : face.getAsJsonObject("logs").entrySet()) {
                for (JsonElement l : e.getValue().getAsJsonArray()) {
                    Map<String, String> log = new LinkedHashMap<>();
                    log.put("uid", e.getKey());
                    log.put("uname", "");
                    for (Map.Entry<String, JsonElement> kv : l.getAsJsonObject().entrySet()) log.put(kv.getKey(), kv.getValue().getAsString());
                    logs.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(log);
                }
            }
        }
    }

    public synchronized void addUser(String name, String password) {
        users.put(name, password);
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getPath().replaceAll("\\?.*", "");
        boolean tpcx = path.startsWith("/face_tpcx/");
        if (tpcx) path = path.substring("/face_tpcx".length());
        base = "http://" + request.getHeader("Host") + "/";
        if (path.startsWith("/face/pic/")) {
            int n = Integer.parseInt(path.replaceAll("\\D", ""));
            if (n >= pictures.size()) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(pictures.get(n)));
        }
        String[] basic = basic(request.getHeader("Authorization"));
        if (path.equals("/token")) {
            if (basic == null || !basic[1].equals(users.get(basic[0])) || basic[1].isEmpty()) {
                return StandInServer.json(reply("0006", "未授权的访问")).setResponseCode(401);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, basic[0]);
            Map<String, Object> r = reply("0000", "成功");
            r.put("token", token);
            r.put("duration", 1);
            return StandInServer.json(r);
        }
        Map<String, Object> r;
        if (!tpcx && (basic == null || !tokens.containsKey(basic[0]))) {
            r = reply("0006", "未授权的访问");
            r.put("isRecorded", "0");
            r.put("isDeleted", "0");
            r.put("pic_url", "");
            return StandInServer.json(r);
        }
        Map<String, byte[]> form = form(request);
        String uid = text(form, "uid");
        List<Face> list = faces.get(uid);
        switch (path) {
            case "/insert": {
                byte[] jpeg = form.get("imageFile");
                if (uid.isEmpty() || jpeg == null) return StandInServer.json(reply("0001", "接口入参错误"));
                double[] thumb = thumb(jpeg);
                if (thumb == null) return StandInServer.json(reply("0002", "检测不到人脸"));
                Face f = new Face();
                f.utype = text(form, "utype");
                f.uname = text(form, "uname");
                f.url = keep(jpeg);
                f.time = now();
                f.thumb = thumb;
                faces.computeIfAbsent(uid, k -> new ArrayList<>()).add(f);
                return StandInServer.json(reply("0000", "成功"));
            }
            case "/query": {
                String seq = text(form, "sequenceNo");
                byte[] jpeg = form.get("imageFile");
                if (uid.isEmpty() || jpeg == null) r = reply("0001", "接口入参错误");
                else if (list == null || list.isEmpty()) r = reply("0003", "此用户未注册");
                else {
                    double[] thumb = thumb(jpeg);
                    if (thumb == null) r = reply("0002", "检测不到人脸");
                    else {
                        double d = Double.MAX_VALUE;
                        for (Face f : list) d = Math.min(d, distance(thumb, f.thumb));
                        String same = d <= sameFace ? "1" : "0";
                        String url = base + keep(jpeg);
                        r = reply("0000", "成功");
                        r.put("resultFs", same);
                        r.put("resultFx", same);
                        r.put("distance", String.format("%.4f", d));
                        r.put("pic_url", url);
                        Map<String, String> log = new LinkedHashMap<>();
                        log.put("uid", uid);
                        log.put("uname", list.get(0).uname);
                        log.put("datetime", now());
                        log.put("result", same);
                        log.put("pic_url", url);
                        log.put("sequenceNo", seq);
                        logs.computeIfAbsent(uid, k -> new ArrayList<>()).add(log);
                    }
                }
                r.put("sequenceNo", seq);
                if (!r.containsKey("pic_url")) r.put("pic_url", "");
                return StandInServer.json(r);
            }
            case "/isrecorded": {
                List<Face> in = between(list, text(form, "beginDate"), text(form, "endDate"));
                r = reply("0000", "成功");
                r.put("isRecorded", in.isEmpty() ? "0" : "1");
                r.put("recordTime", in.isEmpty() ? "" : in.get(in.size() - 1).time);
                r.put("imageCount", in.size());
                return StandInServer.json(r);
            }
            case "/deletebyid": {
                List<Face> gone = faces.remove(uid);
                r = reply("0000", "成功");
                r.put("isDeleted", gone == null || gone.isEmpty() ? "0" : "1");
                return StandInServer.json(r);
            }
            case "/querylog": {
                String seq = text(form, "sequenceNo"), begin = digits(text(form, "beginDate")), end = digits(text(form, "endDate"));
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> log : logs.getOrDefault(uid, new ArrayList<>())) {
                    String day = digits(log.get("datetime"));
                    boolean ok = !seq.isEmpty() ? seq.equals(log.get("sequenceNo"))
                            : (begin.isEmpty() || day.compareTo(begin) >= 0)
                            && (end.isEmpty() || day.substring(0, Math.min(day.length(), end.length())).compareTo(end) <= 0);
                    if (ok) out.add(log);
                }
                r = reply("0000", "成功");
                r.put("queryLog", out);
                return StandInServer.json(r);
            }
            default: { // getimglist
                List<String> urls = new ArrayList<>();
                if (list != null) for (Face f : list) urls.add(base + f.url);
                return StandInServer.json(urls);
            }
        }
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("resCode", code);
        r.put("resMsg", msg);
        return r;
    }

    /** the picture's path under the server's base */
    private String keep(byte[] jpeg) {
        pictures.add(jpeg);
        return "face/pic/" + (pictures.size() - 1) + ".jpg";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static List<Face> between(List<Face> list, String begin, String end) {
        List<Face> out = new ArrayList<>();
        if (list == null) return out;
        String b = digits(begin), e = digits(end);
        for (Face f : list) {
            String day = digits(f.time);
            if ((b.isEmpty() || day.compareTo(b) >= 0) && (e.isEmpty() || day.substring(0, Math.min(day.length(), e.length())).compareTo(e) <= 0)) out.add(f);
        }
        return out;
    }

    /** "Basic b64(a:b)" as {a, b} */
    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        try {
            String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String text(Map<String, byte[]> form, String name) {
        byte[] b = form.get(name);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** form-urlencoded or multipart/form-data fields (files as bytes) */
    static Map<String, byte[]> form(RecordedRequest request) throws Exception {
        Map<String, byte[]> out = new HashMap<>();
        String type = String.valueOf(request.getHeader("Content-Type"));
        byte[] body = request.getBody().readByteArray();
        if (type.startsWith("multipart/")) {
            byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (m.find()) {
                    byte[] v = new byte[next - 2 - (headEnd + 4)];
                    System.arraycopy(body, headEnd + 4, v, 0, v.length);
                    out.put(m.group(1), v);
                }
                at = next;
            }
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
                        URLDecoder.decode(kv.substring(i + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static final int T = 12;

    static boolean skin(int p) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        int cb = 128 + ((-43 * r - 85 * g + 128 * b) >> 8), cr = 128 + ((128 * r - 107 * g - 21 * b) >> 8);
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173 && r > 60;
    }

    /** T x T RGB thumbnail (0-1) of the skin-coloured box, or null when the image holds none */
    static double[] thumb(byte[] image) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) return null;
        int w = img.getWidth(), h = img.getHeight(), n = 0;
        int[] rows = new int[h], cols = new int[w], px = pixels(img);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (skin(px[y * w + x])) {
                    n++;
                    rows[y]++;
                    cols[x]++;
                }
            }
        }
        int[] lr = bounds(cols), tb = bounds(rows);
        int l = lr[0], r = lr[1], t = tb[0], b = tb[1];
        if (n < w * h / 100) return null;
        double[] out = new double[T * T * 3];
        for (int ty = 0; ty < T; ty++) {
            for (int tx = 0; tx < T; tx++) {
                int x0 = l + (r - l + 1) * tx / T, x1 = l + (r - l + 1) * (tx + 1) / T;
                int y0 = t + (b - t + 1) * ty / T, y1 = t + (b - t + 1) * (ty + 1) / T;
                double[] s = new double[3];
                int c = 0;
                for (int y = y0; y < Math.max(y1, y0 + 1); y++) {
                    for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
                        int p = px[y * w + x];
                        s[0] += (p >> 16) & 0xff; s[1] += (p >> 8) & 0xff; s[2] += p & 0xff;
                        c++;
                    }
                }
                for (int k = 0; k < 3; k++) out[(ty * T + tx) * 3 + k] = s[k] / c / 255.0;
            }
        }
        return out;
    }

    /** the image as packed RGB ints, row by row */
    static int[] pixels(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(img, 0, 0, null);
        return ((DataBufferInt) rgb.getRaster().getDataBuffer()).getData();
    }

    /** first and last index holding at least a fifth of the largest count */
    static int[] bounds(int[] count) {
        int max = 0, lo = -1, hi = -1;
        for (int c : count) max = Math.max(max, c);
        for (int i = 0; i < count.length; i++) {
            if (max > 0 && count[i] * 5 >= max) {
                if (lo < 0) lo = i;
                hi = i;
            }
        }
        return new int[]{lo, hi};
    }

    /** mean absolute difference, the mirrored image allowed */
    static double distance(double[] a, double[] b) {
        double d = 0, m = 0;
        for (int ty = 0; ty < T; ty++) {
            for (int tx = 0; tx < T; tx++) {
                for (int k = 0; k < 3; k++) {
                    double v = a[(ty * T + tx) * 3 + k];
                    d += Math.abs(v - b[(ty * T + tx) * 3 + k]);
                    m += Math.abs(v - b[(ty * T + (T - 1 - tx)) * 3 + k]);
                }
            }
        }
        return Math.min(d, m) / a.length;
    }
}
