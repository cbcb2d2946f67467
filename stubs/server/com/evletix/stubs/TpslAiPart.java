package com.evletix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.evletix.stubs.BaiduPart.luma;
import static com.evletix.stubs.FacePart.text;
import static com.evletix.stubs.TpslPart.reply;

/**
 * Stand-in for the TPSL AI API (tpslai/api/v1/check/face, check/idcard, check/policytitle; tpsllog/api/v1/applogs).
 * It reads no text and knows no faces: check/face compares each posted face region with the stored ID photos of the
 * posted persons (fixtures "idPhotos": {idNo: image file}) by a simple image measure (grey-level histogram
 * intersection); check/idcard and check/policytitle judge whether the focus region holds printed content
 * (contrast), and check/policytitle names the expected title only when one is asked for (it can't tell titles apart);
 * applogs keeps the uploaded file.
 */
public class TpslAiPart implements StandInServer.Part {
    static final double SAME_FACE = 0.7;
    static final double CONTENT_STDDEV = 20;

    /** One check request as received. */
    public static class Check {
        public final String path;
        public final boolean success;

        Check(String path, boolean success) {
            this.path = path;
            this.success = success;
        }
    }

    private final Map<String, BufferedImage> idPhotos = new HashMap<>();
    private final List<Check> checks = new ArrayList<>();
    private final Map<String, byte[]> logs = new LinkedHashMap<>();

    public synchronized List<Check> checks() {
        return new ArrayList<>(checks);
    }

    /** Uploaded log files by applyCodes. */
    public synchronized Map<String, byte[]> logs() {
        return new LinkedHashMap<>(logs);
    }

    @Override
    public synchronized void load(JsonObject fixtures) {
        if (!fixtures.has("idPhotos")) return;
        for (Map.Entry<String, JsonElement> e : fixtures.getAsJsonObject("idPhotos").entrySet()) {
            try {
                idPhotos.put(e.getKey(), ImageIO.read(new File(e.getValue().getAsString())));
            } catch (IOException ex) {
                throw new IllegalArgumentException("idPhotos " + e.getKey(), ex);
            }
        }
    }

    @Override
    public boolean takes(String path) {
        return path.startsWith("/tpslai/api/v1/check/") || path.startsWith("/tpsllog/api/v1/applogs");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        Map<String, byte[]> form = FacePart.form(request);
        if (path.endsWith("/applogs")) {
            byte[] file = form.get("logFile");
            if (file == null) return reply(1, "no logFile", null);
            logs.put(text(form, "applyCodes"), file);
            return reply(0, "success", null);
        }
        byte[] imageBytes = form.get("imageFile");
        BufferedImage image = imageBytes == null ? null : ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (image == null) return reply(1, "imageFile is not an image", null);
        JsonObject data = new JsonObject();
        data.addProperty("sequenceNo", text(form, "sequenceNo"));
        boolean success;
        if (path.endsWith("/check/face")) {
            success = face(image, form, data);
        } else if (path.endsWith("/check/idcard")) {
            success = hasContent(image, text(form, "focusRect"));
            data.addProperty("desc", success ? "证件识别成功" : "未识别到证件");
        } else if (path.endsWith("/check/policytitle")) {
            success = hasContent(image, text(form, "focusRect"));
            JsonArray titles = JsonParser.parseString(text(form, "policyTitles")).getAsJsonArray();
            boolean named = success && titles.size() == 1;
            JsonObject result = new JsonObject();
            result.addProperty("matchedIdx", named ? 0 : -1);
            result.addProperty("policyTitle", named ? titles.get(0).getAsJsonObject().get("expectedTitle").getAsString() : "");
            data.add("result", result);
            data.addProperty("desc", success ? "识别到标题" : "未识别到标题");
        } else {
            return new MockResponse().setResponseCode(404);
        }
        data.addProperty("success", success);
        checks.add(new Check(path, success));
        return reply(0, "success", data);
    }

    private boolean face(BufferedImage image, Map<String, byte[]> form, JsonObject data) {
        JsonArray rects = JsonParser.parseString(text(form, "faceRects")).getAsJsonArray();
        JsonArray persons = JsonParser.parseString(text(form, "persons")).getAsJsonArray();
        JsonArray results = new JsonArray();
        StringBuilder failed = new StringBuilder();
        for (JsonElement p : persons) {
            JsonObject person = p.getAsJsonObject();
            BufferedImage photo = idPhotos.get(person.get("idNo").getAsString());
            double best = 0;
            JsonObject bestRect = null;
            for (JsonElement r : rects) {
                double score = photo == null ? 0 : similarity(crop(image, r.getAsJsonObject()), photo);
                if (score >= best) {
                    best = score;
                    bestRect = r.getAsJsonObject();
                }
            }
            boolean found = best >= SAME_FACE;
            if (!found) failed.append(failed.length() == 0 ? "" : "、").append(person.get("name").getAsString());
            JsonObject result = new JsonObject();
            result.add("person", person);
            result.addProperty("faceFound", found);
            result.add("faceRect", bestRect == null ? new JsonObject() : bestRect);
            result.addProperty("faceScore", String.valueOf(Math.round(best * 100)));
            result.addProperty("resultDesc", photo == null ? "无证件照" : (found ? "比对通过" : "比对不通过"));
            results.add(result);
        }
        boolean success = persons.size() > 0 && failed.length() == 0;
        data.addProperty("desc", success ? "人脸比对通过" : (persons.size() == 0 ? "无出镜人" : failed + "人脸比对不通过"));
        data.add("result", results);
        return success;
    }

    private static BufferedImage crop(BufferedImage image, JsonObject rect) {
        int left = clamp(rect.get("left").getAsInt(), 0, image.getWidth() - 1);
        int top = clamp(rect.get("top").getAsInt(), 0, image.getHeight() - 1);
        int right = clamp(rect.get("right").getAsInt(), left + 1, image.getWidth());
        int bottom = clamp(rect.get("bottom").getAsInt(), top + 1, image.getHeight());
        return image.getSubimage(left, top, right - left, bottom - top);
    }

    /** Intersection of the two images' normalised 32-bin grey-level histograms: 1 for the same distribution. */
    static double similarity(BufferedImage a, BufferedImage b) {
        double[] ha = histogram(a);
        double[] hb = histogram(b);
        double sum = 0;
        for (int i = 0; i < ha.length; i++) sum += Math.min(ha[i], hb[i]);
        return sum;
    }

    private static double[] histogram(BufferedImage image) {
        double[] h = new double[32];
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                h[luma(image.getRGB(x, y)) >> 3]++;
                n++;
            }
        }
        for (int i = 0; i < h.length; i++) h[i] /= n;
        return h;
    }

    /** Whether the focus rectangle (JSON {left,top,right,bottom}; the whole image without one) has printed content. */
    static boolean hasContent(BufferedImage image, String rectJson) {
        BufferedImage region = rectJson.isEmpty() ? image : crop(image, JsonParser.parseString(rectJson).getAsJsonObject());
        double sum = 0;
        double sq = 0;
        int n = 0;
        for (int y = 0; y < region.getHeight(); y++) {
            for (int x = 0; x < region.getWidth(); x++) {
                int g = luma(region.getRGB(x, y));
                sum += g;
                sq += g * g;
                n++;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sq / n - mean * mean)) >= CONTENT_STDDEV;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
