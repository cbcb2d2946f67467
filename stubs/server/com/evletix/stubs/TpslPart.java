package com.evletix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the TPSL business API under /easyrecord/: replies {"code","message","data"}, answers computed from
 * the state loaded from the fixtures' "tpsl" section. Login issues a token that every later call must send as
 * "sino-token" (else 10006); while busy every call answers 11. More endpoints (record, upload) are added with
 * {@link #route} here or served by a sibling Part that reads {@link #state} and uses {@link #guard}/{@link #reply}.
 */
public class TpslPart implements StandInServer.Part {

    public static final String BASE = "/easyrecord/";
    /** The separator StringUtils.policyNum2Str joins busiNums with. */
    public static final String SEPARATOR = "|";

    public interface Handler {
        MockResponse answer(RecordedRequest request, JsonObject body) throws Exception;
    }

    /** The server's state, public for the tests and the sibling parts. */
    public static class State {
        /** authCode -> userInfo (agentCode, name, orgCode, channel, idNo) */
        public final Map<String, JsonObject> agents = new HashMap<>();
        /** issued token -> authCode */
        public final Map<String, String> tokens = new HashMap<>();
        /** the app configuration (video, ai, docShow), sent as JSON text */
        public JsonObject setting = new JsonObject();
        /** policy list items (busiNum, busiNums, contNo, appnt, insureds, recordStatus, dates) */
        public final List<JsonObject> policies = new ArrayList<>();
        public final List<JsonObject> trial = new ArrayList<>();
        /** busiNum -> selfPolicy and risk[] of that policy */
        public final Map<String, JsonObject> details = new HashMap<>();
        /** contNo -> check result (stateDesc, videoUrl, thumbnailUrl, qcPoint[]) */
        public final Map<String, JsonObject> checkResults = new HashMap<>();
        public boolean busy;

        public JsonObject policy(String busiNum) {
            for (List<JsonObject> list : Arrays.asList(policies, trial)) {
                for (JsonObject p : list) if (busiNum.equals(str(p, "busiNum"))) return p;
            }
            return null;
        }
    }

    public final State state = new State();
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    /** Which list each listType shows: pending, inspecting, finished. */
    static final Map<String, List<String>> LIST_STATUSES = new HashMap<>();

    static {
        LIST_STATUSES.put("0", Arrays.asList("W", "L", "K", "J"));
        LIST_STATUSES.put("1", Arrays.asList("B", "D", "M", "X"));
        LIST_STATUSES.put("2", Arrays.asList("P", "S"));
    }

    public TpslPart() {
        routes.put("sys/interface/BbLoginController/login", (r, body) -> login(body));
        route("api/interface/AppConfigurationController/getAppConfiguration", (r, body) -> {
            JsonObject data = new JsonObject();
            data.addProperty("setting", state.setting.toString());
            return reply(0, "成功", data);
        });
        route("api/interface/QueryProcessController/getProcessList", (r, body) -> {
            List<String> statuses = LIST_STATUSES.get(str(body, "listType"));
            if (statuses == null) return reply(2, "listType错误", null);
            JsonArray list = new JsonArray();
            for (JsonObject p : state.policies) if (statuses.contains(str(p, "recordStatus"))) list.add(p);
            return reply(0, "成功", list);
        });
        route("api/interface/AppRecordController/getExercizeInsureList", (r, body) -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : state.trial) list.add(p);
            return reply(0, "成功", list);
        });
        route("api/interface/AccessDetailsController/returnMessage", this::returnMessage);
        route("api/interface/AppRecordController/getCheckResult", (r, body) -> {
            String contNo = str(body, "contNo");
            JsonObject result = state.checkResults.get(contNo);
            if (result == null) return reply(2, "无质检结果", null);
            JsonObject data = result.deepCopy();
            data.addProperty("contNo", contNo);
            for (JsonObject p : state.policies) {
                if (contNo.equals(str(p, "contNo"))) data.addProperty("stateFlag", str(p, "recordStatus"));
            }
            if (!data.has("qcPoint")) data.add("qcPoint", new JsonArray());
            return reply(0, "成功", data);
        });
        route("api/interface/BbTimeController/time", (r, body) -> {
            JsonObject data = new JsonObject();
            data.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return reply(0, "成功", data);
        });
    }

    /** Adds an endpoint under /easyrecord/ that needs the token (busy and 10006 answered before it). */
    public void route(String path, Handler handler) {
        routes.put(path, (r, body) -> {
            MockResponse refused = guard(r);
            return refused != null ? refused : handler.answer(r, body);
        });
    }

    @Override
    public boolean takes(String path) {
        return routes.containsKey(relative(path));
    }

    @Override
    public MockResponse answer(RecordedRequest request) throws Exception {
        String text = request.getBody().readString(StandardCharsets.UTF_8);
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        return routes.get(relative(request.getPath())).answer(request, body);
    }

    @Override
    public void load(JsonObject fixtures) {
        JsonObject f = fixtures.getAsJsonObject("tpsl");
        if (f == null) return;
        if (f.has("agents")) {
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("agents").entrySet()) {
                state.agents.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        if (f.has("setting")) state.setting = f.getAsJsonObject("setting");
        if (f.has("policies")) for (JsonElement e : f.getAsJsonArray("policies")) state.policies.add(e.getAsJsonObject());
        if (f.has("trial")) for (JsonElement e : f.getAsJsonArray("trial")) state.trial.add(e.getAsJsonObject());
        if (f.has("details")) {
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("details").entrySet()) {
                state.details.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        if (f.has("checkResults")) {
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("checkResults").entrySet()) {
                state.checkResults.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        if (f.has("busy")) state.busy = f.get("busy").getAsBoolean();
    }

    /** Ends every issued token: later calls answer 10006. */
    public void expireTokens() {
        state.tokens.clear();
    }

    /** The agent (userInfo) whose token the request carries, or null. */
    public JsonObject agent(RecordedRequest request) {
        String authCode = state.tokens.get(request.getHeader("sino-token"));
        return authCode == null ? null : state.agents.get(authCode);
    }

    /** Code 11 while busy, 10006 without a valid token, else null (go on). */
    public MockResponse guard(RecordedRequest request) {
        if (state.busy) return reply(11, "访问人数较多,请稍后再试", null);
        if (agent(request) == null) return reply(10006, "登录已过期", null);
        return null;
    }

    public static MockResponse reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? null : StandInServer.GSON.toJsonTree(data));
        return StandInServer.json(o.toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String relative(String path) {
        int q = path.indexOf('?');
        String p = q < 0 ? path : path.substring(0, q);
        return p.startsWith(BASE) ? p.substring(BASE.length()) : "";
    }

    private MockResponse login(JsonObject body) {
        if (state.busy) return reply(11, "访问人数较多,请稍后再试", null);
        JsonObject agent = state.agents.get(str(body, "authCode"));
        if (agent == null || str(body, "source").isEmpty()) return reply(1, "授权码无效,请重新登录", null);
        String token = UUID.randomUUID().toString();
        state.tokens.put(token, str(body, "authCode"));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("expires_in", 7200);
        data.addProperty("refresh_token", UUID.randomUUID().toString());
        data.add("userInfo", agent);
        return reply(0, "登录成功", data);
    }

    /** Details of each busiNum: the list item's number, date and applicant, the policy's risks, the agent. */
    private MockResponse returnMessage(RecordedRequest request, JsonObject body) {
        JsonObject agent = agent(request);
        JsonArray list = new JsonArray();
        for (String busiNum : str(body, "busiNums").split(java.util.regex.Pattern.quote(SEPARATOR))) {
            JsonObject policy = state.policy(busiNum);
            JsonObject detail = state.details.get(busiNum);
            if (policy == null || detail == null) continue;
            JsonObject cont = new JsonObject();
            cont.addProperty("busiNum", busiNum);
            cont.addProperty("selfPolicy", detail.has("selfPolicy") && detail.get("selfPolicy").getAsBoolean());
            cont.add("scanDateTime", policy.get("scanDateTime"));
            cont.add("risk", detail.get("risk"));
            cont.add("appnt", policy.get("appnt"));
            JsonObject item = new JsonObject();
            item.add("cont", cont);
            JsonObject a = new JsonObject();
            for (String k : new String[]{"agentCode", "orgCode", "channel", "name"}) a.addProperty(k, str(agent, k));
            a.addProperty("birthday", agent.has("birthday") ? str(agent, "birthday") : "");
            a.addProperty("sex", agent.has("sex") ? str(agent, "sex") : "");
            item.add("agent", a);
            list.add(item);
        }
        return reply(0, "成功", list);
    }
}
