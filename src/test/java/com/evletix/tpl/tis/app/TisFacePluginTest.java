/*
 * Drives TisFacePlugin's actions through a CordovaHost whose camera plays still frames, against
 * one StandInServer loaded with the face fixtures that also answers as the Baidu AIP endpoint.
 * Each test execs an action with a JSON argument array built by args. Where a screen opens, the
 * test taps btn_start and awaits the final callback, whose message is checked as JSON. startServer
 * runs once before any test, and a fresh host is made for each test. Two tests instead point the
 * plugin at a MockWebServer with fixed answers by swapping the base URL inside the arguments.
 */
package com.evletix.tpl.tis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.evletix.face.utils.MsgConstants;
import com.evletix.stubs.StandInServer;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** TisFacePlugin's actions through the Cordova host against the face API and Baidu stand-ins. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceSleep.class, DeviceYuvImage.class})
public class TisFacePluginTest {
    // Folder of frame images; CameraFeed.load is given this plus a name such as blank.png,
    // face.jpg, flat.png or mouth.
    static final String FRAMES = "src/test/resources/frames/";
    /** one server for the class: the app keeps its liveness token for the process */
    static StandInServer server;
    // Replaced before every test by start(), so no callbacks or launched screens carry over
    // between tests.
    CordovaHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static and shared by all tests, so its fixture state changes as tests run; tests that
        // write use their own uids (uid2, uid3, uid4, uid5).
        server = StandInServer.start();
        // base() ends in a slash, as the URL checks that append "face/pic/" show; the property
        // gets it without that last character.
        System.setProperty("baidu.aip", server.base().substring(0, server.base().length() - 1));
        // Loaded once, so a test that deletes or records a face leaves that change for the tests
        // after it.
        server.load("src/test/resources/fixtures/face.json");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void start() {
        host = new CordovaHost();
        // Lets the plugin's actions start their activities, which screen() then drives through
        // btn_start; registerUIWithAWrongPassword checks host.launched stays empty.
        host.launchActivities = true;
    }

    // Builds the plugin's argument array: base URL, user "u", the password, "S1", true, then each
    // extra quoted, e.g. args("p","uid1","SEQ1") gives ["<base>","u","p","S1",true,"uid1","SEQ1"];
    // extras are not escaped, so they must hold no quote.
    String args(String password, String... more) {
        StringBuilder s = new StringBuilder("[\"" + server.base() + "\",\"u\",\"" + password + "\",\"S1\",true");
        for (String m : more) s.append(",\"").append(m).append('"');
        return s.append(']').toString();
    }

    /** runs the action with frames fed and btn_start tapped, returns the final callback */
    CordovaHost.Callback screen(String action, String frames, String args) {
        // The feed is set before exec, so the screen's first frames already come from it.
        host.camera = CameraFeed.load(FRAMES + frames);
        String id = host.exec("TisFacePlugin", action, args);
        assertTrue(host.tap("btn_start", 20000));
        // Waits up to 60 s because the face screen keeps scanning frames until it finishes.
        CordovaHost.Callback c = host.await(id, 60000);
        assertNotNull("no callback", c);
        return c;
    }

    CordovaHost.Callback call(String action, String args) {
        CordovaHost.Callback c = host.await(host.exec("TisFacePlugin", action, args), 20000);
        assertNotNull("no callback", c);
        // Undoes JSON's escaped slashes ("\/" to "/"), so URLs in the message can be matched with
        // plain contains and startsWith.
        return new CordovaHost.Callback(c.callbackId, c.success, c.keep, c.status, c.message.replace("\\/", "/"));
    }

    @Test
    public void getPermissionRequestsTheFourPermissions() {
        CordovaHost.Callback c = host.await(host.exec("TisFacePlugin", "getPermission", args("p")), 5000);
        assertTrue(c != null && c.success);
        // The order matters: the list must match the last permission request element by element.
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.INTERNET"),
                Arrays.asList(shadowOf(host.controller.get()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void registerUIRecordsFiveFacesAfterTheTipLeavesNoFace() {
        host.camera = CameraFeed.load(FRAMES + "blank.png");
        String id = host.exec("TisFacePlugin", "registerUI", args("p", "uid2", "1", "Name"));
        assertTrue(host.tap("btn_start", 20000));
        // Forty host steps with a blank frame give the screen time to show its no-face tip before
        // a face appears.
        for (int i = 0; i < 40; i++) host.step();
        assertEquals(MsgConstants.ERROR_MSG_NOFACE, ((TextView) CordovaHost.view("tv_tip")).getText().toString());
        // Swaps the feed's first image in place, so the running screen now sees a face and
        // completes the five captures.
        host.camera.images.set(0, BitmapFactory.decodeFile(FRAMES + "face.jpg"));
        CordovaHost.Callback c = host.await(id, 60000);
        assertNotNull(c);
        assertTrue(c.message, c.success);
        assertEquals("{\"code\":\"OK\",\"message\":\"成功\"}", c.message);
        // query confirms the face was stored: isRecorded "1" for uid2.
        assertEquals("1", JsonParser.parseString(call("query", args("p", "uid2", "", "")).message)
                .getAsJsonObject().getAsJsonObject("body").get("isRecorded").getAsString());
    }

    @Test
    public void registerUIWithAWrongPasswordGivesMinus1002AndNoScreen() {
        // Uses call rather than screen because the login fails first and no screen opens for
        // btn_start to be tapped.
        CordovaHost.Callback c = call("registerUI", args("wrong", "uid1", "1", "Name"));
        assertEquals("{\"code\":\"ERROR\",\"message\":\"人脸录入失败[-1002]\"}", c.message);
        assertTrue(host.launched.isEmpty());
    }

    @Test
    public void registerUIOfAFlatFaceIsNotLive() {
        CordovaHost.Callback c = screen("registerUI", "flat.png", args("p", "uid3", "1", "Name"));
        assertEquals("{\"code\":\"ERROR\",\"message\":\"人脸录入失败[-3]\"}", c.message);
    }

    @Test
    public void recognizeUIPassesForTheRegisteredFaceWithThePictureUrl() {
        // SEQ1 is the sequence later passed to queryHistory, tying the recognition to its history
        // entry.
        CordovaHost.Callback c = screen("recognizeUI", "mouth", args("p", "uid1", "SEQ1"));
        assertTrue(c.message, c.success);
        String url = JsonParser.parseString(c.message).getAsJsonObject().getAsJsonObject("body").get("imageUrl").getAsString();
        assertTrue(url, url.startsWith(server.base() + "face/pic/"));
        assertEquals("OK", JsonParser.parseString(c.message).getAsJsonObject().get("code").getAsString());
        // The history for uid1 under SEQ1 must hold the same picture URL the recognition returned.
        assertTrue(call("queryHistory", args("p", "uid1", "SEQ1", "", "")).message.contains(url));
    }

    @Test
    public void recognizeUIOfAnUnregisteredUidFails() {
        CordovaHost.Callback c = screen("recognizeUI", "mouth", args("p", "uid9", "SEQ2"));
        // uid9 has no registered face, so recognition ends with -1004.
        assertTrue(c.message, !c.success && c.message.contains("人脸识别失败[-1004]"));
    }

    @Test
    public void theQueryActionsAnswerFromTheFaceApi() {
        assertTrue(call("getVersion", args("p")).message.contains("\"body\":\"1.0.190723\""));
        assertTrue(call("login", args("p")).message.contains("\"token\""));
        // A wrong password "x" gives -2, while "p" gets a token.
        assertEquals("登录失败[-2]", JsonParser.parseString(call("login", args("x")).message).getAsJsonObject().get("message").getAsString());
        assertTrue(call("queryPicture", args("p", "uid1")).message.contains("face/pic/0.jpg"));
        assertTrue(call("queryHistory", args("p", "uid1", "", "2026-12-01", "2026-12-01")).message.contains("2026-12-01 10:00:00"));
        // deleteByUid must run before the query on the next line, which then reports isRecorded
        // "0" for the same uid5.
        assertTrue(call("deleteByUid", args("p", "uid5")).message.contains("\"isDeleted\":\"1\""));
        assertTrue(call("query", args("p", "uid5", "", "")).message.contains("\"isRecorded\":\"0\""));
    }

    /** a face API of fixed answers: /token gives token, the first /insert firstInsert, the rest success */
    static MockWebServer fixedApi(String token, String firstInsert) throws Exception {
        MockWebServer api = new MockWebServer();
        // Counts only /insert requests, so just the first insert gets firstInsert.
        AtomicInteger inserts = new AtomicInteger();
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // && binds before ?:, so getAndIncrement runs only for /insert paths; e.g. /token,
                // /insert, /insert get token, firstInsert, then the success JSON.
                return StandInServer.json(r.getPath().startsWith("/token") ? token
                        : r.getPath().startsWith("/insert") && inserts.getAndIncrement() == 0 ? firstInsert
                        : "{\"resCode\":\"0000\",\"resMsg\":\"成功\",\"isRecorded\":\"1\"}");
            }
        });
        api.start();
        return api;
    }

    String args(MockWebServer api, String... more) {
        return args("p", more).replace(server.base(), api.url("/").toString());
    }

    @Test
    public void loginAnsweredWithACodeAndNoTokenGivesMinus1() throws Exception {
        // A /token reply with code 0006 and no token gives -1; try-with-resources shuts the mock
        // down after the test.
        try (MockWebServer api = fixedApi("{\"resCode\":\"0006\",\"resMsg\":\"未授权的访问\"}", "")) {
            assertTrue(call("login", args(api)).message.contains("\"登录失败[-1]\""));
        }
    }

    @Test
    public void registerUIUploadsAgainAfterAnInsertItMayRetry() throws Exception {
        // The first insert is answered 0001 and the second gets the default success, so an OK
        // callback means registerUI uploaded again.
        try (MockWebServer api = fixedApi("{\"resCode\":\"0000\",\"token\":\"t\"}", "{\"resCode\":\"0001\",\"resMsg\":\"接口入参错误\"}")) {
            assertEquals("{\"code\":\"OK\",\"message\":\"成功\"}", screen("registerUI", "face.jpg", args(api, "uid4", "1", "Name")).message);
        }
    }
}
