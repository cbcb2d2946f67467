package com.evletix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plain stand-in for Baidu's cloud face liveness (the baidu.aip setting): /oauth/2.0/token issues an
 * access token for client credentials, /rest/2.0/face/v3/faceverify reads the base64 image of the first
 * entry and answers face_liveness from the image's fine texture: the share of pixels whose luma differs
 * from their neighbours by a few levels (camera grain, skin) is high on a live frame and near 0 on a
 * flat, drawn one. Not the cloud model: a stand-in so the app's liveness step runs.
 */
public class BaiduPart implements StandInServer.Part {
    final Set<String> tokens = new HashSet<>();
    /** set by a test to refuse every client (the token call then fails) */
    public boolean refuseClients;

    public BaiduPart() {
        // the image codecs load here, not within the app's liveness timeout
        try {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", b);
            ImageIO.read(new ByteArrayInputStream(b.toByteArray()));
        } catch (java.io.IOException ignored) {
        }
    }

    @Override
    public boolean takes(String path) {
        return path.startsWith("/oauth/2.0/token") || path.startsWith("/rest/2.0/face/v3/faceverify");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        Map<String, Object> r = new LinkedHashMap<>();
        if (url.encodedPath().equals("/oauth/2.0/token")) {
            String id = url.queryParameter("client_id"), secret = url.queryParameter("client_secret");
            if (refuseClients || !"client_credentials".equals(url.queryParameter("grant_type"))
                    || id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
                r.put("error", "invalid_client");
                r.put("error_description", "unknown client id");
                return StandInServer.json(r).setResponseCode(401);
            }
            String token = "24." + UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            r.put("access_token", token);
            r.put("expires_in", 2592000);
            return StandInServer.json(r);
        }
        if (!tokens.contains(url.queryParameter("access_token"))) {
            r.put("error_code", 110);
            r.put("error_msg", "Access token invalid or no longer valid");
            return StandInServer.json(r);
        }
        JsonArray list = JsonParser.parseString(request.getBody().readString(StandardCharsets.UTF_8)).getAsJsonArray();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(list.get(0).getAsJsonObject().get("image").getAsString())));
        if (img == null) {
            r.put("error_code", 222203);
            r.put("error_msg", "image check fail");
            return StandInServer.json(r);
        }
        JsonObject result = new JsonObject();
        result.addProperty("face_liveness", liveness(img));
        r.put("error_code", 0);
        r.put("error_msg", "SUCCESS");
        r.put("result", result);
        return StandInServer.json(r);
    }

    /** twice the share of pixels with a small, non-zero difference to their right and lower neighbours, at most 1 */
    static double liveness(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight(), grain = 0, n = 0;
        int[] px = FacePart.pixels(img);
        for (int y = 0; y < h - 1; y++) {
            for (int x = 0; x < w - 1; x++) {
                int c = luma(px[y * w + x]);
                int d = Math.abs(luma(px[y * w + x + 1]) - c) + Math.abs(luma(px[(y + 1) * w + x]) - c);
                if (d >= 3 && d <= 60) grain++;
                n++;
            }
        }
        return n == 0 ? 0 : Math.min(1.0, 2.0 * grain / n);
    }

    static int luma(int p) {
        return (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
    }
}
