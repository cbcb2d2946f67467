/*
 * Each sign call takes the next counter value n, stores a SignRequest as DSn with code QRn, and
 * gives signer ids docsignId-index that signResult repeats in order; sign refuses the whole
 * request for any unknown document, while docList skips one. The QR state is worked out on each
 * read: 2 once scanned at any age, else 3 past qrcodeTtl (300 s unless fixtures set it), else 1.
 * phone refuses a scan once expired and a sign before a scan. pdf() numbers catalog 1, pages 2,
 * font 3, then page i as 4+2i with contents 5+2i, so two pages give /Size 8.
 */
package com.evletix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.evletix.stubs.TpslPart.reply;

/**
 * Stand-in for the e-sign service under the TPSL AI base: the documents to show or sign (from fixtures,
 * section "esign": {"docs":[{docCategory,docNum,docName,pages}], "qrcodeTtlSeconds"}), each served as a small
 * real PDF the server writes; sign requests with a QR code; the QR state (1 waiting, 2 scanned, 3 expired);
 * the sign result (5 with the signed PDFs once signed). The signer's phone opens the QR content, a URL of this
 * server: {@code POST <qrcodeContent>?action=scan} marks it scanned, {@code ?action=sign} signs.
 */
public class EsignPart implements StandInServer.Part {
    private static final String API = "/tpsl/api/v1/";
    private static final String OWN = "/esign/";

    /** One sign request (one QR code). */
    public static class SignRequest {
        public final String docsignId;
        public final String qrcodeId;
        public final String docCategory;
        public final List<String> docNums;
        public final JsonArray signers;
        public final long created = System.currentTimeMillis();
        public boolean scanned;
        public boolean signed;
        public String signTime;

        SignRequest(String docsignId, String qrcodeId, String docCategory, List<String> docNums, JsonArray signers) {
            this.docsignId = docsignId;
            this.qrcodeId = qrcodeId;
            this.docCategory = docCategory;
            this.docNums = docNums;
            this.signers = signers;
        }
    }

    private final Map<String, JsonObject> docs = new LinkedHashMap<>();
    public final Map<String, SignRequest> requests = new LinkedHashMap<>();
    private long qrcodeTtl = 300_000;
    private int next = 1;

    @Override
    public boolean takes(String path) {
        return path.startsWith(API + "docsign/") || path.startsWith(API + "qrcode/") || path.startsWith(OWN);
    }

    @Override
    public synchronized void load(JsonObject fixtures) {
        JsonObject e = fixtures.getAsJsonObject("esign");
        if (e == null) return;
        if (e.has("docs")) {
            for (JsonElement d : e.getAsJsonArray("docs")) {
                JsonObject doc = d.getAsJsonObject();
                docs.put(doc.get("docCategory").getAsString() + "/" + doc.get("docNum").getAsString(), doc);
            }
        }
        if (e.has("qrcodeTtlSeconds")) qrcodeTtl = e.get("qrcodeTtlSeconds").getAsLong() * 1000;
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String base = "http://" + request.getHeader("Host") + "/";
        switch (path) {
            case API + "docsign/doc":
                return docList(url, base);
            case API + "docsign/doc/sign":
                return sign(JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject(), base);
            case API + "qrcode/state":
                return qrcodeState(url.queryParameter("qrcodeId"));
            case API + "docsign/doc/signresult":
                return signResult(url.queryParameter("docsignId"), base);
            default:
                break;
        }
        String[] p = path.substring(OWN.length()).split("/");
        if (p.length == 2 && p[0].equals("phone")) return phone(p[1], url.queryParameter("action"));
        if (p.length == 3 && p[0].equals("pdf")) return pdfOf(p[1], strip(p[2]), null);
        if (p.length == 4 && p[0].equals("signed")) {
            SignRequest r = requests.get(p[1]);
            if (r == null || !r.signed) return new MockResponse().setResponseCode(404);
            return pdfOf(p[2], strip(p[3]), r);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse docList(HttpUrl url, String base) {
        String category = url.queryParameter("docCategory");
        String nums = url.queryParameter("docNum");
        JsonArray items = new JsonArray();
        for (String num : nums == null ? new String[0] : nums.split("\\|")) {
            JsonObject doc = docs.get(category + "/" + num);
            if (doc == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("docCategory", category);
            item.addProperty("docNum", num);
            item.addProperty("docName", doc.get("docName").getAsString());
            item.addProperty("pdfUrl", base + "esign/pdf/" + category + "/" + num + ".pdf");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("dataItems", items);
        return reply(0, "success", data);
    }

    private MockResponse sign(JsonObject body, String base) {
        String category = body.get("docCategory").getAsString();
        List<String> nums = new ArrayList<>();
        for (JsonElement n : body.getAsJsonArray("docNums")) {
            if (!docs.containsKey(category + "/" + n.getAsString())) return reply(1, "unknown document " + n.getAsString(), null);
            nums.add(n.getAsString());
        }
        JsonArray signers = body.has("signers") && body.get("signers").isJsonArray() ? body.getAsJsonArray("signers") : new JsonArray();
        if (nums.isEmpty() || signers.size() == 0) return reply(1, "no documents or no signers", null);
        int n = next++;
        SignRequest r = new SignRequest("DS" + n, "QR" + n, category, nums, signers);
        requests.put(r.docsignId, r);
        JsonObject qrcode = new JsonObject();
        qrcode.addProperty("qrcodeId", r.qrcodeId);
        qrcode.addProperty("qrcodeContent", base + "esign/phone/" + r.qrcodeId);
        JsonObject data = new JsonObject();
        data.addProperty("docsignId", r.docsignId);
        data.add("qrcode", qrcode);
        JsonArray out = new JsonArray();
        int i = 0;
        for (JsonElement s : signers) {
            JsonObject person = s.getAsJsonObject().getAsJsonObject("person");
            JsonObject o = new JsonObject();
            JsonArray roles = new JsonArray();
            roles.add(String.valueOf(person.get("role").getAsInt()));
            o.add("signedRoles", roles);
            o.addProperty("signerId", r.docsignId + "-" + i++);
            o.addProperty("signedName", person.get("name").getAsString());
            out.add(o);
        }
        data.add("signers", out);
        return reply(0, "success", data);
    }

    private SignRequest byQrcode(String qrcodeId) {
        for (SignRequest r : requests.values()) if (r.qrcodeId.equals(qrcodeId)) return r;
        return null;
    }

    private int state(SignRequest r) {
        if (r.scanned) return 2;
        return System.currentTimeMillis() - r.created > qrcodeTtl ? 3 : 1;
    }

    private MockResponse qrcodeState(String qrcodeId) {
        SignRequest r = byQrcode(qrcodeId);
        if (r == null) return reply(1, "unknown qrcode", null);
        JsonObject data = new JsonObject();
        data.addProperty("qrcodeState", state(r));
        return reply(0, "success", data);
    }

    private MockResponse signResult(String docsignId, String base) {
        SignRequest r = requests.get(docsignId);
        if (r == null) return reply(1, "unknown docsign", null);
        JsonObject data = new JsonObject();
        data.addProperty("docsignId", r.docsignId);
        data.addProperty("status", r.signed ? 5 : r.scanned ? 2 : 1);
        JsonArray signers = new JsonArray();
        int i = 0;
        for (JsonElement s : r.signers) {
            JsonObject person = s.getAsJsonObject().getAsJsonObject("person");
            JsonObject info = new JsonObject();
            JsonArray roles = new JsonArray();
            roles.add(person.get("role").getAsInt());
            info.add("roles", roles);
            info.addProperty("signerId", r.docsignId + "-" + i++);
            info.addProperty("signerName", person.get("name").getAsString());
            info.addProperty("desc", "");
            JsonObject signer = new JsonObject();
            signer.add("signer", info);
            signer.addProperty("signed", r.signed);
            signer.addProperty("signTime", r.signed ? r.signTime : "");
            signers.add(signer);
        }
        data.add("signers", signers);
        if (r.signed) {
            JsonArray signed = new JsonArray();
            for (String num : r.docNums) {
                JsonObject doc = docs.get(r.docCategory + "/" + num);
                JsonObject d = new JsonObject();
                d.addProperty("docCategory", r.docCategory);
                d.addProperty("docNum", num);
                d.addProperty("docName", doc.get("docName").getAsString());
                d.addProperty("genDateTime", r.signTime);
                String pdf = base + "esign/signed/" + r.docsignId + "/" + r.docCategory + "/" + num + ".pdf";
                d.addProperty("pdfUrl", pdf);
                JsonArray tiffs = new JsonArray();
                for (int page = 1; page <= pages(doc); page++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("pageNum", page);
                    t.addProperty("tiffUrl", pdf + "#page=" + page);
                    tiffs.add(t);
                }
                d.add("tiffs", tiffs);
                signed.add(d);
            }
            data.add("signedDocs", signed);
        }
        return reply(0, "success", data);
    }

    /** What the signer's phone sends after opening the QR content: scan first, then sign. */
    private MockResponse phone(String qrcodeId, String action) {
        SignRequest r = byQrcode(qrcodeId);
        if (r == null) return reply(1, "unknown qrcode", null);
        if ("scan".equals(action)) {
            if (state(r) == 3) return reply(2, "qrcode expired", null);
            r.scanned = true;
        } else if ("sign".equals(action)) {
            if (!r.scanned) return reply(3, "qrcode not scanned", null);
            r.signed = true;
            r.signTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        } else {
            return reply(4, "action is scan or sign", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("qrcodeState", state(r));
        data.addProperty("signed", r.signed);
        return reply(0, "success", data);
    }

    /** The newest QR code's id: the one a signer's phone in a test or run would scan. */
    public synchronized String latestQrcodeId() {
        String id = null;
        for (SignRequest r : requests.values()) id = r.qrcodeId;
        return id;
    }

    private static String strip(String file) {
        return file.endsWith(".pdf") ? file.substring(0, file.length() - 4) : file;
    }

    private static int pages(JsonObject doc) {
        return doc.has("pages") ? doc.get("pages").getAsInt() : 1;
    }

    private MockResponse pdfOf(String category, String num, SignRequest signed) {
        JsonObject doc = docs.get(category + "/" + num);
        if (doc == null) return new MockResponse().setResponseCode(404);
        String[] lines = new String[pages(doc)];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = category + " " + num + " page " + (i + 1) + "/" + lines.length
                    + (signed != null && i == lines.length - 1 ? " signed " + signed.docsignId + " " + signed.signTime : "");
        }
        byte[] pdf = pdf(lines);
        return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(pdf));
    }

    /** A small valid PDF: one page per line of (ASCII) text. */
    static byte[] pdf(String... pageTexts) {
        List<String> objects = new ArrayList<>();
        int n = pageTexts.length;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            String text = pageTexts[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 18 Tf 60 760 Td (" + text + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
