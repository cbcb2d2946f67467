package com.evletix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.evletix.stubs.TpslPart.reply;
import static com.evletix.stubs.TpslPart.str;

/**
 * Stand-in for the TPSL business API's recording endpoints (under /easyrecord/, beside {@link TpslPart}, sharing its
 * state and token check): showTalkContent gives the steps of the asked policies from the fixtures' "tpsl"."talk"
 * section ({busiNum: {isBroadcast, points[], personsOnScreen[]}}; fields a step leaves out are filled from the
 * policy), recordCompletion allocates a contNo and marks the policies recorded (status K), trialRunInfo keeps the
 * trial run.
 */
public class TpslRecordPart implements StandInServer.Part {
    private final TpslPart tpsl;
    /** busiNum -> talk content as loaded */
    public final Map<String, JsonObject> talk = new LinkedHashMap<>();
    /** recordCompletion and trialRunInfo bodies as received */
    public final List<JsonObject> completions = new ArrayList<>();
    public final List<JsonObject> trialRuns = new ArrayList<>();
    private int nextContNo = 1;

    public TpslRecordPart(TpslPart tpsl) {
        this.tpsl = tpsl;
        tpsl.route("api/interface/AppTalkController/showTalkContent", (r, body) -> showTalkContent(body));
        tpsl.route("api/interface/AppRecordController/recordCompletion", (r, body) -> recordCompletion(body));
        tpsl.route("api/interface/AppRecordController/trialRunInfo", this::trialRunInfo);
    }

    /** The routes live in TpslPart; this part only loads its section. */
    @Override
    public boolean takes(String path) {
        return false;
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        return null;
    }

    @Override
    public synchronized void load(JsonObject fixtures) {
        JsonObject f = fixtures.getAsJsonObject("tpsl");
        if (f == null || !f.has("talk")) return;
        for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("talk").entrySet()) {
            talk.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    private static String[] busiNums(JsonObject body) {
        return str(body, "busiNums").split(Pattern.quote(TpslPart.SEPARATOR));
    }

    private synchronized MockResponse showTalkContent(JsonObject body) {
        JsonArray points = new JsonArray();
        JsonArray persons = new JsonArray();
        List<String> onScreen = new ArrayList<>();
        boolean broadcast = true;
        for (String busiNum : busiNums(body)) {
            JsonObject policy = tpsl.state.policy(busiNum);
            JsonObject content = talk.get(busiNum);
            if (policy == null || content == null) return reply(2, "无该保单的话术: " + busiNum, null);
            broadcast &= !"N".equals(str(content, "isBroadcast"));
            JsonObject appnt = person(policy.getAsJsonObject("appnt"), 2);
            for (JsonElement e : content.has("points") ? content.getAsJsonArray("points") : new JsonArray()) {
                points.add(point(e.getAsJsonObject(), points.size(), appnt, busiNum));
            }
            JsonArray screen = content.has("personsOnScreen") ? content.getAsJsonArray("personsOnScreen") : policyPersons(policy);
            for (JsonElement p : screen) {
                if (!onScreen.contains(str(p.getAsJsonObject(), "idNo"))) {
                    onScreen.add(str(p.getAsJsonObject(), "idNo"));
                    persons.add(p);
                }
            }
        }
        JsonObject aiCheck = new JsonObject();
        aiCheck.add("personsOnScreen", persons);
        JsonObject data = new JsonObject();
        data.add("points", points);
        data.add("aiCheck", aiCheck);
        data.addProperty("isBroadcast", broadcast ? "Y" : "N");
        return reply(0, "成功", data);
    }

    /** The applicant (role 2) and each distinct insured (role 3). */
    private static JsonArray policyPersons(JsonObject policy) {
        JsonArray persons = new JsonArray();
        persons.add(person(policy.getAsJsonObject("appnt"), 2));
        List<String> seen = new ArrayList<>();
        seen.add(str(policy.getAsJsonObject("appnt"), "idNo"));
        if (policy.has("insureds")) {
            for (JsonElement e : policy.getAsJsonArray("insureds")) {
                String idNo = str(e.getAsJsonObject(), "idNo");
                if (!seen.contains(idNo)) {
                    seen.add(idNo);
                    persons.add(person(e.getAsJsonObject(), 3));
                }
            }
        }
        return persons;
    }

    private static JsonObject person(JsonObject p, int role) {
        JsonObject o = new JsonObject();
        o.addProperty("role", role);
        for (String k : new String[]{"name", "sex", "birthday", "idNo"}) o.addProperty(k, str(p, k));
        o.addProperty("idType", p.has("idType") ? p.get("idType").getAsInt() : 4);
        return o;
    }

    /** A step with every field the app reads; a check without its settings gets them from the policy. */
    private JsonObject point(JsonObject given, int index, JsonObject appnt, String busiNum) {
        JsonObject p = given.deepCopy();
        if (!p.has("pointID")) p.addProperty("pointID", busiNum + "-" + (index + 1));
        if (!p.has("pointName")) p.addProperty("pointName", "环节" + (index + 1));
        if (!p.has("orderNum")) p.addProperty("orderNum", String.valueOf(index + 1));
        for (String k : new String[]{"talkContent", "question"}) if (!p.has(k)) p.addProperty(k, "");
        if (!p.has("isRead")) p.addProperty("isRead", "Y");
        JsonArray checks = p.has("postCheck") ? p.getAsJsonArray("postCheck") : new JsonArray();
        for (JsonElement e : checks) {
            JsonObject c = e.getAsJsonObject();
            int type = c.has("checkType") ? c.get("checkType").getAsInt() : 0;
            if (!c.has("screenTips")) c.addProperty("screenTips", "");
            if (!c.has("jumpOnSuccess")) c.addProperty("jumpOnSuccess", true);
            if (type == 2 && !c.has("vaR")) {
                JsonObject vaR = new JsonObject();
                vaR.add("answerer", appnt);
                vaR.addProperty("expectedAnswer", "是");
                c.add("vaR", vaR);
            }
            if (type == 4 && !c.has("idR")) {
                JsonObject idR = new JsonObject();
                idR.addProperty("side", 1);
                idR.add("person", appnt);
                c.add("idR", idR);
            }
            if (type == 3 && !c.has("ptR")) {
                JsonArray titles = new JsonArray();
                JsonObject detail = tpsl.state.details.get(busiNum);
                if (detail != null && detail.has("risk")) {
                    for (JsonElement risk : detail.getAsJsonArray("risk")) {
                        JsonObject t = new JsonObject();
                        t.addProperty("expectedTitle", str(risk.getAsJsonObject(), "riskName") + "条款");
                        titles.add(t);
                    }
                }
                JsonObject ptR = new JsonObject();
                ptR.add("policyTitles", titles);
                c.add("ptR", ptR);
            }
        }
        p.add("postCheck", checks);
        return p;
    }

    private synchronized MockResponse recordCompletion(JsonObject body) {
        String[] nums = busiNums(body);
        for (String busiNum : nums) {
            if (tpsl.state.policy(busiNum) == null) return reply(2, "保单不存在: " + busiNum, null);
        }
        if (str(body, "recordDateTime").isEmpty()) return reply(2, "缺少录制时间", null);
        String contNo = String.format("C%08d", nextContNo++);
        for (String busiNum : nums) {
            JsonObject policy = tpsl.state.policy(busiNum);
            policy.addProperty("contNo", contNo);
            policy.addProperty("recordStatus", "K");
            policy.addProperty("recordDateTime", str(body, "recordDateTime"));
            policy.addProperty("deviceId", str(body, "deviceId"));
        }
        completions.add(body);
        JsonObject data = new JsonObject();
        data.addProperty("contNo", contNo);
        return reply(0, "成功", data);
    }

    private synchronized MockResponse trialRunInfo(RecordedRequest request, JsonObject body) {
        JsonObject agent = tpsl.agent(request);
        if (!str(agent, "agentCode").equals(str(body, "agentCode"))) return reply(2, "代理人不符", null);
        for (String busiNum : busiNums(body)) {
            boolean trial = false;
            for (JsonObject p : tpsl.state.trial) trial |= busiNum.equals(str(p, "busiNum"));
            if (!trial) return reply(2, "非体验保单: " + busiNum, null);
        }
        trialRuns.add(body);
        return reply(0, "成功", "trial-" + trialRuns.size());
    }
}
