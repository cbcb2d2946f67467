/*
 * Runs RecordActivity end to end under Robolectric against one HTTP server shared by the whole
 * class, started with fixture data and named to the app through a system property. Each test logs
 * in through the Cordova plugin, may register a step script with talk, builds the detail intent,
 * then drives the screen with step: it advances the main looper to real time, feeds the current
 * scene to the camera as an NV21 preview frame, grants screen-capture requests and sleeps briefly.
 * Waits are polls through until, and outcomes are read from the server's recorded calls, the
 * review list, shared preferences and started intents.
 */
package com.evletix.life.tpsl_sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evletix.life.tpsl_sdk.R;
import com.evletix.life.tpsl_sdk.detail.RoleEntity;
import com.evletix.life.tpsl_sdk.record.camera.RecordManager;
import com.evletix.life.tpsl_sdk.record.download.DownloadManager;
import com.evletix.life.tpsl_sdk.record.download.OnDownloadListener;
import com.evletix.life.tpsl_sdk.record.ui.ElectronicSignView;
import com.evletix.life.tpsl_sdk.record.ui.ScrollTextureView;
import com.evletix.life.tpsl_sdk.record.ui.SpeechRecognitionSuccView;
import com.evletix.life.tpsl_sdk.trial.TrialActivity;
import com.evletix.life.tpsl_sdk.upload.UploadActivity;
import com.evletix.stubs.EsignPart;
import com.evletix.stubs.SpeechRecognitionPart;
import com.evletix.stubs.StandInServer;
import com.evletix.stubs.TpslAiPart;
import com.evletix.stubs.TpslPart;
import com.evletix.stubs.TpslRecordPart;
import com.evletix.tpl.tis.app.CameraFeed;
import com.evletix.tpl.tis.app.CordovaHost;
import com.evletix.tpl.tis.app.DeviceYuvImage;
import com.evletix.tpl.tis.app.HostRunner;
import com.evletix.tpl.tis.app.MediaHost;
import com.evletix.tpl.tis.app.UploadSignHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** RecordActivity from the intents its starters send, against the stand-in servers, the TTS stand-in and tpdr_ai. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceYuvImage.class)
public class RecordActivityTest {
    /**
     * ID numbers for roles 2 and 3 in the intent's id_num list; APPNT is also the signer's idNo in
     * SIGNER.
     */
    static final String APPNT = "110101199001011234";
    static final String INSURED = "110101199202025678";

    /**
     * Static because one server serves every test; its recorded calls pile up across tests, so
     * tests compare counts taken before they start.
     */
    static StandInServer server;
    /**
     * Set by startFromDetail; a test that starts the activity twice overwrites both fields.
     */
    ActivityController<RecordActivity> controller;
    RecordActivity activity;
    /**
     * scene is the picture the camera shows, frame its NV21 bytes cached for the current preview
     * size.
     */
    Bitmap scene;
    byte[] frame;

    @BeforeClass
    public static void startServer() throws Exception {
        // one server for the class: WSManager keeps the speech address it first read
        server = StandInServer.start();
        // Set before any activity runs so the app reads this server's address.
        System.setProperty("tpsl.server", server.base());
        // Loads the shared fixture data once, before the first test.
        server.load("src/test/resources/fixtures/tpsl.json");
        // P001's steps and the persons' ID photos, as the start runner's recording example loads them
        server.load("src/test/resources/fixtures/record.json");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void close() {
        // Skips tests that never built an activity and ones that destroyed it themselves, so a
        // controller is not destroyed twice.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    // ---- the host: login, the detail intent, camera frames, microphone, taps ----

    void login() throws Exception {
        MediaHost.installCodecs();
        CordovaHost host = new CordovaHost();
        // Waits up to 20 s for the plugin's callback; a null callback means none came and fails
        // the test.
        CordovaHost.Callback done = host.await(host.exec("TisTpslPlugin", "loginTPSL", "[1,\"AUTH1\"]"), 20000);
        assertNotNull("login", done);
    }

    void talk(String busiNum, String json) {
        // Replaces the step script the server returns for busiNum, so it must run before
        // startRecording loads the steps; reusing a busiNum keeps only the latest script.
        server.part(TpslRecordPart.class).talk.put(busiNum, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The intent PolicyDetailActivity (or TrialActivity's detail) sends. */
    void startFromDetail(String busiNum, String from) {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<String> nums = new ArrayList<>();
        nums.add(busiNum);
        ArrayList<RoleEntity> roles = new ArrayList<>();
        // Role 2 carries APPNT's number and role 3 INSURED's.
        roles.add(new RoleEntity(2, APPNT));
        roles.add(new RoleEntity(3, INSURED));
        Intent intent = new Intent(app, RecordActivity.class)
                .putStringArrayListExtra("policy_num_list", nums)
                .putExtra("dir_path", app.getExternalFilesDir("") + "/" + busiNum + "_rec")
                .putExtra("from", from)
                .putParcelableArrayListExtra("id_num", roles)
                .putExtra("scan_date_time", "2026-12-10 10:00:00")
                .putExtra("page_from", "detail")
                .putExtra("applicant_name", "张三")
                .putExtra("applicant_gender", 0);
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        activity = controller.get();
        TextureView preview = activity.findViewById(R.id.sv_tpsl);
        // No real surface appears under Robolectric, so the preview's listener is told by hand
        // that a 640x480 texture is ready.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // A grey scene gives the camera something to show until a test picks one.
        show(blank());
    }

    void show(Bitmap b) {
        scene = b;
        // Clearing the cache makes the next step convert the new scene.
        frame = null;
    }

    /**
     * Real time of the last idle; it starts when the test instance is made.
     */
    long clock = System.nanoTime();

    /** Runs the main looper up to now: its clock follows the real time the other threads run in. */
    void idle() {
        long now = System.nanoTime();
        // Advances the looper by the real time since the last call, e.g. about 40 ms after a
        // step's sleep, so delayed main-thread tasks fire in step with the background threads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(now - clock));
        clock = now;
    }

    /** One host step: the main looper, the camera's current frame, a little time for the other threads. */
    void step() {
        idle();
        Camera camera = camera();
        // Frames go only to a previewing camera; camera may also be null, and then nothing is
        // sent.
        if (camera != null && shadowOf(camera).isPreviewing()) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 holds w*h*3/2 bytes, e.g. 460800 for 640x480; the frame is rebuilt after show
            // or when the preview size changes.
            if (frame == null || frame.length != size.width * size.height * 3 / 2) frame = nv21(scene, size.width, size.height);
            // A copy each time, so whatever the callback does to the array leaves the cached frame
            // intact.
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }
        // with electronic signing the screen capture is asked for before recording: the person allows it
        ShadowActivity.IntentForResult capture = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
        if (capture != null) shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        try {
            // 40 ms of real time for the other threads to work.
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A second idle delivers what those threads posted back to the main thread.
        idle();
    }

    void until(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // Fails with the awaited thing's name once the deadline passes; otherwise one more
            // step runs.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    static boolean shown(View v) {
        // isShown also needs every ancestor visible, so a view under a hidden parent counts as not
        // shown.
        return v != null && v.isShown();
    }

    void tap(String idName) {
        // Waits up to 20 s for the view with that resource name, clicks it, then runs a step so
        // the click's effects start.
        until(idName, 20000, () -> shown(CordovaHost.view(idName)));
        CordovaHost.view(idName).performClick();
        step();
    }

    static Camera camera() {
        // The camera opened through RecordManager's singleton; step allows for it being null.
        return CameraFeed.openCamera(RecordManager.class, RecordManager.Companion.getInstance());
    }

    /** Pre-record check, load steps, AI init, first page, start. */
    void startRecording() {
        // The pre-record page's button first, then the start button once the first page shows;
        // recording counts as begun when the step number appears.
        tap("tv_next_step_tpsl");
        until("first page", 20000, () -> shown(activity.findViewById(R.id.tv_start_record_tpsl)));
        tap("tv_start_record_tpsl");
        until("recording", 20000, () -> shown(activity.findViewById(R.id.tv_step_num_tpsl)));
    }

    TextView speechTitle() {
        return activity.findViewById(R.id.tv_speech_title_tpsl);
    }

    void untilStep(String name) {
        // Compares only the start of the title, and waits up to 30 s.
        until("step " + name, 30000, () -> speechTitle().getText().toString().startsWith(name));
    }

    // ---- camera scenes: the start runner's frames ----

    static Bitmap blank() {
        // 640x480, the same size the surface is given in startFromDetail.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(128, 128, 128));
        return b;
    }

    static Bitmap scene(String file) {
        return BitmapFactory.decodeFile("src/test/resources/frames/record/" + file);
    }

    static byte[] nv21(Bitmap image, int w, int h) {
        // Scaled to the preview size before conversion so the byte count fits that size.
        return CameraFeed.nv21(Bitmap.createScaledBitmap(image, w, h, true));
    }

    /** Two seconds of a voiced sound (a 180 Hz buzz with harmonics) at speech level. */
    static short[] spokenAnswer() {
        // 32000 samples at 16 kHz make the two seconds.
        short[] s = new short[32000];
        for (int i = 0; i < s.length; i++) {
            double t = i / 16000.0;
            // The peaks add up to at most 3000*(1+0.5+0.3) = 5400, well inside a short's range.
            s[i] = (short) (3000 * (Math.sin(2 * Math.PI * 180 * t) + 0.5 * Math.sin(2 * Math.PI * 360 * t) + 0.3 * Math.sin(2 * Math.PI * 540 * t)));
        }
        return s;
    }

    // ---- the jobs ----

    @Test
    public void detailIntentRecordsEveryStepAndHandsTheVideoToUpload() throws Exception {
        login();
        MediaHost.installMic(spokenAnswer());
        // Counts taken first, since the shared server keeps checks and completions from earlier
        // tests.
        int facesBefore = count("/check/face"), idBefore = count("/check/idcard"), titleBefore = count("/check/policytitle");
        int completionsBefore = server.part(TpslRecordPart.class).completions.size();

        startFromDetail("P001", "default");
        // The persons scene for the face check at the start of P001's script.
        show(scene("persons.png"));
        startRecording();
        File video = new File(activity.getExternalFilesDir("") + "/P001_rec/video.mp4");

        // the opening face check: 16 samples, then the best frame goes to check/face
        untilStep("身份确认");
        until("face check posted", 10000, () -> count("/check/face") > facesBefore);
        assertTrue(lastCheck("/check/face").success);
        // Size after the face check, compared at the review to show the file kept growing.
        long early = video.length();

        // speech: the TTS speaks, then the answer in the microphone passes it
        until("speech passed", 20000, () -> speechTitle().getText().toString().startsWith("证件展示"));
        SpeechRecognitionPart.Session speech = last(server.part(SpeechRecognitionPart.class).sessions());
        // The last recognition session heard the answer, and its init asked for 是.
        assertTrue(speech.heard);
        assertEquals("是", speech.init.get("expectedAnswer").getAsString());

        // ID card: front and back three times each
        for (int i = 0; i < 80 && !speechTitle().getText().toString().startsWith("条款展示"); i++) {
            show(scene(i / 4 % 2 == 0 ? "card/1-front.png" : "card/2-back.png"));
            for (int k = 0; k < 6; k++) step();
        }
        untilStep("条款展示");
        // Exactly two ID card checks were posted during this step.
        assertEquals(2, count("/check/idcard") - idBefore);

        // title: matching frames are posted; done ends it
        show(scene("title.png"));
        // Waits until the title scene has led to at least one posted check.
        until("title posted", 10000, () -> count("/check/policytitle") > titleBefore);
        tap("tv_next_step_tpsl");

        untilStep("风险提示");
        untilStep("结束语");
        // The persons scene again for the closing step.
        show(scene("persons.png"));
        tap("tv_next_step_tpsl");

        // the review lists the checked steps, all passed
        until("review", 20000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        TextView summary = activity.findViewById(R.id.tv_result_tpsl);
        assertEquals("预检4项全部通过", summary.getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_tpsl);
        assertEquals(5 + 1, list.getAdapter().getItemCount());
        // The early size must be non-zero and the later one larger, so recording began early and
        // went on.
        assertTrue("video grows: " + early + " -> " + video.length(), video.length() > early && early > 0);

        tap("tv_stop_recording_tpsl");
        tap("tv_confirm_tpsl");
        // Stop, confirm, then wait for the server to record one more completion.
        until("recordCompletion", 10000, () -> server.part(TpslRecordPart.class).completions.size() > completionsBefore);
        Intent upload = null;
        // Polls up to 100 steps for the next activity the application started.
        for (int i = 0; i < 100 && upload == null; i++) {
            step();
            upload = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(upload);
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        String contNo = upload.getStringExtra("contNo");
        // contNo is one character followed by the server's completion count.
        assertEquals(server.part(TpslRecordPart.class).completions.size() + 0, Integer.parseInt(contNo.substring(1)));
        assertEquals("record", upload.getStringExtra("from"));
        // The file_path preferences map contNo to the recording directory.
        assertEquals(activity.getExternalFilesDir("") + "/P001_rec",
                activity.getSharedPreferences("file_path", Context.MODE_PRIVATE).getString(contNo, null));
        // preview_result holds the review as JSON under contNo, with the face check marked S.
        JsonObject result = JsonParser.parseString(activity.getSharedPreferences("preview_result", Context.MODE_PRIVATE)
                .getString(contNo, "")).getAsJsonObject();
        assertEquals(contNo, result.get("contNo").getAsString());
        assertEquals("S", result.getAsJsonObject("aiCheck").get("faceVCheck").getAsString());
        assertTrue(activity.isFinishing());
        assertTrue(video.length() > 0);
    }

    @Test
    public void silenceFailsTheSpeechCheckAfterTheDoneButton() throws Exception {
        login();
        // An empty buffer, so the microphone delivers silence.
        MediaHost.installMic(new short[0]);
        // One step whose single post check has a screen tip asking for an answer.
        talk("P002", "{\"isBroadcast\":\"Y\",\"personsOnScreen\":[],\"points\":["
                + "{\"pointName\":\"告知确认\",\"talkContent\":\"请确认\",\"isRead\":\"Y\",\"postCheck\":[{\"checkType\":2,\"screenTips\":\"请回答\"}]}]}");
        startFromDetail("P002", "default");
        startRecording();
        untilStep("告知确认");
        // More than 60 streamed frames give the recognizer time to hear something before the check
        // is judged.
        until("speech streaming", 20000, () -> {
            java.util.List<SpeechRecognitionPart.Session> s = server.part(SpeechRecognitionPart.class).sessions();
            return !s.isEmpty() && last(s).frames > 60;
        });
        assertFalse(last(server.part(SpeechRecognitionPart.class).sessions()).heard);
        // The done button ends the step, and the review names the missing answer as its one
        // failure.
        tap("tv_next_step_tpsl");
        until("review", 10000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        assertEquals("已检测出1项不通过", ((TextView) activity.findViewById(R.id.tv_result_tpsl)).getText().toString());
        assertEquals("原因: 未听到投保人肯定回答", reviewRow(0, R.id.tv_fail_reason_tpsl).getText().toString());
    }

    @Test
    public void trialRunNotifiesAndReturnsToTheTrialList() throws Exception {
        login();
        MediaHost.installMic(new short[0]);
        talk("T001", "{\"isBroadcast\":\"Y\",\"personsOnScreen\":[],\"points\":[{\"pointName\":\"体验环节\",\"isRead\":\"N\",\"postCheck\":[]}]}");
        // trialRuns counted first, as the server is shared.
        int runs = server.part(TpslRecordPart.class).trialRuns.size();
        startFromDetail("T001", "trial");
        // the guide overlay goes with the first tap, then the tip page's checks
        tap("tv_next_step_tpsl");
        startRecording();
        untilStep("体验环节");
        File dir = new File(activity.getExternalFilesDir("") + "/T001_rec");
        // The step is recorded into T001_rec before done, stop and confirm.
        until("video", 10000, () -> new File(dir, "video.mp4").length() > 0);
        tap("tv_next_step_tpsl");
        tap("tv_stop_recording_tpsl");
        tap("tv_confirm_tpsl");
        // The trial run is posted with T001, and the recording directory is gone afterwards.
        until("trialRunInfo", 10000, () -> server.part(TpslRecordPart.class).trialRuns.size() > runs);
        assertEquals("T001", server.part(TpslRecordPart.class).trialRuns.get(runs).get("busiNums").getAsString());
        assertFalse(dir.exists());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            step();
            next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Back to the trial list with CLEAR_TOP, so activities above it in the task are dropped.
        assertEquals(TrialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void exitAndInterruptionDeleteTheVideo() throws Exception {
        login();
        MediaHost.installMic(new short[0]);
        talk("P003", "{\"isBroadcast\":\"Y\",\"personsOnScreen\":[],\"points\":[{\"pointName\":\"说明\",\"isRead\":\"N\",\"postCheck\":[]}]}");
        startFromDetail("P003", "default");
        startRecording();
        File video = new File(activity.getExternalFilesDir("") + "/P003_rec/video.mp4");
        // Waits for real video data so that the deletion checked below means something.
        until("video", 10000, () -> video.length() > 0);
        // Close, then confirm: the activity finishes and its video is deleted.
        tap("iv_close_tpsl");
        tap("tv_confirm_tpsl");
        assertTrue(activity.isFinishing());
        assertFalse(video.exists());
        // Destroyed here so the second start runs in a fresh activity; startFromDetail then
        // replaces controller.
        controller.pause().stop().destroy();

        // coming back from the background: the interrupted dialog, whose confirm exits
        startFromDetail("P003", "default");
        startRecording();
        File again = new File(activity.getExternalFilesDir("") + "/P003_rec/video.mp4");
        until("video", 10000, () -> again.length() > 0);
        // Pause through restart to resume, as when the app comes back from the background.
        controller.pause().stop().restart().start().resume();
        step();
        // The interrupted-recording warning, whose confirm exits like the close button.
        TextView message = (TextView) CordovaHost.view("tv_warning_tpsl");
        assertEquals(activity.getString(R.string.video_interrupted_tpsl), message.getText().toString());
        tap("tv_confirm_tpsl");
        assertTrue(activity.isFinishing());
        assertFalse(again.exists());
    }

    /** P004 with one step, an ID-card check, up to the recording screen */
    void idCardStep() throws Exception {
        login();
        MediaHost.installMic(new short[0]);
        // One step with a single ID card post check.
        talk("P004", "{\"isBroadcast\":\"Y\",\"personsOnScreen\":[],\"points\":["
                + "{\"pointName\":\"证件展示\",\"isRead\":\"N\",\"postCheck\":[{\"checkType\":4,\"screenTips\":\"请出示身份证\"}]}]}");
        // Stops before startRecording so each test chooses the card scene first.
        startFromDetail("P004", "default");
    }

    @Test
    public void idCheckWithOnlyTheFrontShownFailsNamingTheBack() throws Exception {
        idCardStep();
        // Only the front is ever shown, so the review names the back as missing.
        show(scene("card/1-front.png"));
        startRecording();
        untilStep("证件展示");
        tap("tv_next_step_tpsl");
        until("review", 10000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        assertEquals("原因: 没展示身份证反面", reviewRow(0, R.id.tv_fail_reason_tpsl).getText().toString());
    }

    @Test
    public void aTapAsTheIdCheckPassesKeepsItPassed() throws Exception {
        idCardStep();
        startRecording();
        untilStep("证件展示");
        View root = activity.findViewById(R.id.rl_root_tpsl);
        // Polls until a SpeechRecognitionSuccView appears anywhere under the root, for at most 500
        // steps.
        for (int i = 0; CameraFeed.views(root, SpeechRecognitionSuccView.class, new ArrayList<>()).isEmpty(); i++) {
            assertTrue("card checked", i < 500);
            // The card flips every 24 steps, front first: steps 0, 48 and 96 show the front, 24
            // and 72 the back.
            if (i % 24 == 0) show(scene(i / 24 % 2 == 0 ? "card/1-front.png" : "card/2-back.png"));
            step();
        }
        // 我已完成 tapped just as the check passes
        activity.findViewById(R.id.tv_next_step_tpsl).performClick();
        until("review", 10000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        assertEquals("预检1项全部通过", ((TextView) activity.findViewById(R.id.tv_result_tpsl)).getText().toString());
    }

    @Test
    public void theSpeechPanelSnapsByTheWholeDrag() {
        ScrollTextureView view = new ScrollTextureView(RuntimeEnvironment.getApplication());
        float[] released = {0};
        view.setOnScrollListener(new ScrollTextureView.OnScrollListener() {
            public void onMove(float offset) {
            }

            public void onRelease(float offset) {
                released[0] = offset;
            }
        });
        // a drag to the left, held still before the finger lifts
        int[][] events = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        // obtain(downTime, eventTime, action, x, y, metaState): down at x 300, moves to 200, 100
        // and 100, up at 100.
        for (int[] e : events) view.onTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 50, 0));
        // The release offset is the whole drag, 100 - 300 = -200, not the last move's change of 0.
        assertEquals(-200f, released[0], 0f);
    }

    @Test
    public void aCancelledDownloadStopsAndReportsNoFinish() throws Exception {
        MockWebServer slow = new MockWebServer();
        // 64 KiB sent at 4096 bytes per 100 ms, so the full body takes about 1.6 s.
        slow.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 << 10])).throttleBody(4096, 100, TimeUnit.MILLISECONDS));
        String url = slow.url("/doc.pdf").toString();
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "cancelled.pdf");
        List<String> calls = new CopyOnWriteArrayList<>();
        DownloadManager.Companion.getInstance().download(url, file.getPath(), new OnDownloadListener() {
            public void onDownloadStart() {
            }

            public void onDownloadProgress(int progress) {
                calls.add("progress");
            }

            public void onDownloadFinish(String filePath) {
                calls.add("finish");
            }

            public void onDownloadFail(String errorMessage) {
                calls.add("fail");
            }
        });
        // Up to 200 * 20 ms = 4 s for the first callback before cancelling.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) Thread.sleep(20);
        DownloadManager.Companion.getInstance().cancel(url);
        // 2.5 s outlasts the 1.6 s the whole body needs, so a download that was not cancelled
        // would have finished by now.
        Thread.sleep(2500);
        slow.shutdown();
        assertFalse(calls.toString(), calls.contains("finish"));
        // Fewer bytes than the 65536 sent, since writing stopped early.
        assertTrue(file.length() < 64 << 10);
    }

    // ---- electronic signing: the app configuration, the documents, the pages, the signer's phone ----

    static final String SIGNER = "{\"person\":{\"role\":2,\"name\":\"张三\",\"gender\":0,\"birthday\":\"1990-01-01\",\"idType\":4,"
            + "\"idNo\":\"" + APPNT + "\"},\"comment\":false,\"signature\":true}";

    /** The configuration turns electronic signing on (then the preselected sign method); the documents at the stand-in. */
    void signingOn() {
        // The setting goes on first, then the server gets two documents: D1 with 2 pages, D2 with
        // 1.
        docShowOn(true);
        server.load(JsonParser.parseString("{\"esign\":{\"docs\":[{\"docCategory\":\"DC\",\"docNum\":\"D1\",\"docName\":\"投保须知\",\"pages\":2},"
                + "{\"docCategory\":\"DC\",\"docNum\":\"D2\",\"docName\":\"投保确认书\",\"pages\":1}]}}").getAsJsonObject());
    }

    static void docShowOn(boolean on) {
        // Changes the shared server's setting in place, so it stays until turned off.
        server.part(TpslPart.class).state.setting.getAsJsonObject("docShow").addProperty("on", on);
    }

    @After
    public void signingOff() {
        // Runs after every test so the shared server's signing setting never carries into the next
        // one.
        docShowOn(false);
    }

    /** A talk of steps that show documents, no check besides. */
    static String docSteps(String... docNumsAndNeedSign) {
        // Takes pairs, a JSON fragment of doc numbers then a needSign literal; e.g. ("\"D2\"",
        // "true", "\"D2\"", "true") builds steps 文件1 and 文件2.
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < docNumsAndNeedSign.length; i += 2) {
            // Each point shows its documents with SIGNER as the only signer; i/2+1 numbers the
            // points from 1.
            points.append(i == 0 ? "" : ",").append("{\"pointName\":\"文件").append(i / 2 + 1).append("\",\"talkContent\":\"请阅读\",\"isRead\":\"N\",")
                    .append("\"postCheck\":[],\"docShow\":{\"docCategory\":\"DC\",\"docNums\":[").append(docNumsAndNeedSign[i])
                    .append("],\"needSign\":").append(docNumsAndNeedSign[i + 1]).append(",\"signers\":[").append(SIGNER).append("]}}");
        }
        return "{\"isBroadcast\":\"Y\",\"personsOnScreen\":[],\"points\":[" + points + "]}";
    }

    /** A finger swipes up the shown document page by page until the button after its last page shows. */
    void readTo(String buttonId) {
        View pdf = activity.findViewById(R.id.pdfview_tpsl);
        until(buttonId, 20000, () -> {
            // Each poll swipes once while the document view is shown, then checks for the button.
            if (shown(pdf)) UploadSignHost.swipeUp(pdf);
            return shown(CordovaHost.view(buttonId));
        });
    }

    /** The device's clock runs on half a second (the sign view's polls, the timeouts), then one host step. */
    void later() {
        // Virtual time runs 500 ms ahead of real time, so timeouts of many seconds pass quickly.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        step();
    }

    void untilLater(String what, int seconds, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Two later calls per second of device time, e.g. 20 seconds allow 40 calls.
            assertTrue("timed out waiting for " + what, i < seconds * 2);
            later();
        }
    }

    /** Waits for the sign view's new QR code, then the signer's phone scans it. */
    String scanNewQrCode(String before) throws Exception {
        // Only a QR id different from before counts, so an older code from an earlier test or step
        // is not taken.
        until("QR code", 20000, () -> {
            String id = server.part(EsignPart.class).latestQrcodeId();
            return id != null && !id.equals(before);
        });
        // The phone's scan is then posted to the server, and the new id is returned.
        UploadSignHost.phone(server, "scan");
        return server.part(EsignPart.class).latestQrcodeId();
    }

    TextView reviewRow(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_tpsl);
        // The list is measured and laid out at 600x600 by hand so its rows exist before
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void browsingToTheLastPageOfTheLastDocumentPassesTheStep() throws Exception {
        signingOn();
        login();
        MediaHost.installMic(new short[0]);
        // One step showing D2, then D1, with no signing needed.
        talk("P005", docSteps("\"D2\",\"D1\"", "false"));
        startFromDetail("P005", "default");
        startRecording();
        untilStep("文件1");
        // the one page of the first document, then both pages of the last
        tap("tv_next_doc_tpsl");
        // The next-document button going away means the last document is up.
        until("last document", 20000, () -> !shown(CordovaHost.view("tv_next_doc_tpsl")));
        // Finish stays hidden until the last page of the last document is reached.
        assertFalse(shown(CordovaHost.view("tv_sign_finish_tpsl")));
        readTo("tv_sign_finish_tpsl");
        assertEquals("确认阅读完成", ((TextView) CordovaHost.view("tv_sign_finish_tpsl")).getText().toString());
        tap("tv_sign_finish_tpsl");
        until("review", 20000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        assertEquals("预检1项全部通过", ((TextView) activity.findViewById(R.id.tv_result_tpsl)).getText().toString());
        // Reading only, so the row reads 已通过, unlike 已签字 after signing.
        assertEquals("已通过", reviewRow(0, R.id.tv_pass_tpsl).getText().toString());
    }

    @Test
    public void signingOnThePhonePassesTheStepWithTheSignedDocuments() throws Exception {
        signingOn();
        login();
        MediaHost.installMic(new short[0]);
        // One step showing D1 and D2 that needs signing.
        talk("P006", docSteps("\"D1\",\"D2\"", "true"));
        int completionsBefore = server.part(TpslRecordPart.class).completions.size();
        // The latest QR id before this test, so only a new one counts.
        String before = server.part(EsignPart.class).latestQrcodeId();
        startFromDetail("P006", "default");
        startRecording();
        untilStep("文件1");
        // the device's clock runs ahead below: the video has started by then, as on a device
        until("video", 10000, () -> new File(activity.getExternalFilesDir(""), "P006_rec/video.mp4").length() > 0);
        View recordInfo = activity.findViewById(R.id.ll_record_info_tpsl);
        assertTrue("the preview shrinks", shown(recordInfo));
        // D1 has two pages to read before the next-document button shows.
        readTo("tv_next_doc_tpsl");
        tap("tv_next_doc_tpsl");
        until("last document", 20000, () -> !shown(CordovaHost.view("tv_next_doc_tpsl")));

        // the QR code below the last page: the phone scans it, the preview grows back
        String qrcodeId = scanNewQrCode(before);
        // The sign request is stored under DS plus the QR id after its first two characters.
        EsignPart.SignRequest request = server.part(EsignPart.class).requests.get("DS" + qrcodeId.substring(2));
        assertEquals(java.util.Arrays.asList("D1", "D2"), request.docNums);
        untilLater("scanned", 20, () -> shown(CordovaHost.view("tv_electronic_next_step_tpsl")));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.iv_qrcode_tpsl)).getDrawable());
        // While the code is scanned, the record info panel is hidden.
        assertEquals(View.GONE, recordInfo.getVisibility());

        // the phone signs: the signed copies are downloaded and shown
        UploadSignHost.phone(server, "sign");
        // Up to 25 s of device time for the signed copies to arrive and the panel to show again.
        untilLater("signed", 25, () -> shown(recordInfo));
        assertFalse(shown(CordovaHost.view("tv_electronic_next_step_tpsl")));
        readTo("tv_next_doc_tpsl");
        tap("tv_next_doc_tpsl");
        readTo("tv_sign_finish_tpsl");
        assertEquals("确认签署完成", ((TextView) CordovaHost.view("tv_sign_finish_tpsl")).getText().toString());
        int signedFiles = 0;
        // Bytes read as ISO-8859-1 map one to one onto chars, so the marker can be searched for in
        // binary PDF data.
        for (File f : new File(activity.getExternalFilesDir(""), "pdfFiles").listFiles()) {
            if (new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("signed " + request.docsignId)) signedFiles++;
        }
        assertEquals(2, signedFiles);
        tap("tv_sign_finish_tpsl");
        until("review", 20000, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        assertEquals("预检1项全部通过", ((TextView) activity.findViewById(R.id.tv_result_tpsl)).getText().toString());
        assertEquals("已签字", reviewRow(0, R.id.tv_pass_tpsl).getText().toString());

        // the record result carries the signed documents
        tap("tv_stop_recording_tpsl");
        tap("tv_confirm_tpsl");
        until("recordCompletion", 10000, () -> server.part(TpslRecordPart.class).completions.size() > completionsBefore);
        Intent upload = null;
        // Skips any other started activity until UploadActivity appears.
        for (int i = 0; i < 100 && (upload == null || !UploadActivity.class.getName().equals(upload.getComponent().getClassName())); i++) {
            step();
            upload = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        JsonObject result = JsonParser.parseString(activity.getSharedPreferences("preview_result", Context.MODE_PRIVATE)
                .getString(upload.getStringExtra("contNo"), "")).getAsJsonObject();
        assertTrue(result.get("isElectronicSign").getAsBoolean());
        // the ID photos' entries, then the step's
        com.google.gson.JsonArray pictures = result.getAsJsonArray("pictures");
        JsonObject picture = pictures.get(pictures.size() - 1).getAsJsonObject();
        assertEquals("ScreenShoot", picture.get("busiType").getAsString());
        // The screenshot entry records that signing was both needed and done.
        assertTrue(picture.get("docSignResult").getAsBoolean() && picture.get("docSignNeed").getAsBoolean());
        assertEquals(2, result.getAsJsonArray("docs").size());
        for (com.google.gson.JsonElement d : result.getAsJsonArray("docs")) {
            // Each document's URL points at the signed copy for this request's docsignId.
            assertTrue(d.getAsJsonObject().get("pdfUrl").getAsString().contains("/esign/signed/" + request.docsignId + "/"));
        }
    }

    @Test
    public void skippingFailsTheStepWithItsReasonAndTheTimeoutMovesOn() throws Exception {
        signingOn();
        login();
        MediaHost.installMic(new short[0]);
        // Two steps, each showing D2 and needing a signature; this replaces P002's earlier script.
        talk("P002", docSteps("\"D2\"", "true", "\"D2\"", "true"));
        String before = server.part(EsignPart.class).latestQrcodeId();
        startFromDetail("P002", "default");
        startRecording();
        untilStep("文件1");
        // the device's clock runs ahead below: the video has started by then, as on a device
        until("video", 10000, () -> new File(activity.getExternalFilesDir(""), "P002_rec/video.mp4").length() > 0);
        // The first step's code is scanned, then the step is skipped through the next-step button
        // and its confirm dialog.
        String first = scanNewQrCode(before);
        untilLater("scanned", 20, () -> shown(CordovaHost.view("tv_electronic_next_step_tpsl")));
        tap("tv_electronic_next_step_tpsl");
        tap("tv_confirm_tpsl");

        // the next step: scanned, then nobody signs within 30 s
        untilStep("文件2");
        // Waits for a code different from the first step's.
        scanNewQrCode(first);
        untilLater("scanned", 20, () -> shown(CordovaHost.view("tv_electronic_next_step_tpsl")));
        // the signer comes back to the last page: no second QR poll, no second timeout
        View sign = activity.findViewById(R.id.pdfview_tpsl);
        while (!(sign instanceof ElectronicSignView)) sign = (View) sign.getParent();
        ((ElectronicSignView) sign).onPageChanged(0, 1);
        // 35 s of device time cover the 30 s signing timeout.
        untilLater("timeout", 35, () -> shown(activity.findViewById(R.id.ll_preview_result_tpsl)));
        RecyclerView list = activity.findViewById(R.id.rv_tpsl);
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals("已检测出1项不通过", ((TextView) activity.findViewById(R.id.tv_result_tpsl)).getText().toString());
        assertEquals("原因: " + activity.getString(R.string.sign_fail_tpsl), reviewRow(0, R.id.tv_fail_reason_tpsl).getText().toString());
        // the timed-out sign view polls no more: a late signature does not shrink the preview again
        UploadSignHost.phone(server, "sign");
        // Ten seconds of device time after the late signature; the panel stays hidden.
        for (int i = 0; i < 20; i++) later();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_record_info_tpsl).getVisibility());
    }

    static int count(String pathEnd) {
        int n = 0;
        // Counts recorded checks whose path ends with pathEnd, across all tests so far.
        for (TpslAiPart.Check c : server.part(TpslAiPart.class).checks()) if (c.path.endsWith(pathEnd)) n++;
        return n;
    }

    static TpslAiPart.Check lastCheck(String pathEnd) {
        TpslAiPart.Check last = null;
        // The last matching check, or null when none matched.
        for (TpslAiPart.Check c : server.part(TpslAiPart.class).checks()) if (c.path.endsWith(pathEnd)) last = c;
        return last;
    }

    static <T> T last(java.util.List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
