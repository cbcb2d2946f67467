/*
 * Runs UploadActivity under Robolectric with the device and the test host's server left as a
 * finished recording leaves them. recorded() seeds the server's policy P001, the recording folder,
 * and two shared-preference entries. open() starts the activity and waits until both tab lists are
 * filled. The tests then upload, let the store refuse, re-record, open the screen from the pending
 * list, or open it with no saved result. Assertions read back the policy's recordStatus, the
 * upload part's grants, store and uploads, and the files on disk.
 */
package com.evletix.tpl.tis.app;

import static com.evletix.tpl.tis.app.TpslTestHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evletix.life.tpsl_sdk.R;
import com.evletix.life.tpsl_sdk.detail.RoleEntity;
import com.evletix.life.tpsl_sdk.login.TPSL;
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity;
import com.evletix.life.tpsl_sdk.record.RecordActivity;
import com.evletix.life.tpsl_sdk.upload.UploadActivity;
import com.evletix.life.tpsl_sdk.upload.service.UploadForegroundService;
import com.evletix.stubs.UploadPart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The upload screen as the recording screen leaves it (its saved result, the video in dir_path, the extras it
 * starts UploadActivity with), against the stand-in TPSL server and object store. Native graphics: the screen
 * decodes the recording's thumbnail.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {

    /**
     * Test host: owns the server, login, taps and the waitFor polling; stopped after each test.
     */
    private TpslTestHost t;
    /**
     * The server's upload part; its grants, store objects and uploads maps are what the assertions
     * inspect.
     */
    private UploadPart upload;
    /**
     * Server-side JSON for P001; tests set recordStatus on it first and afterwards read the status
     * the screen's actions leave in it.
     */
    private JsonObject policy;
    private File dir;
    /**
     * Recorded bytes, compared byte for byte with the video entry taken back out of the stored
     * zip.
     */
    private byte[] video;

    @Before
    public void recorded() throws Exception {
        t = new TpslTestHost();
        // Points the object-store address, read from this system property, at the test server's
        // base URL.
        System.setProperty("cos.server", t.server.base());
        upload = t.server.part(UploadPart.class);
        t.login();
        Application app = TpslTestHost.app();

        // what recordCompletion left on the server and the recording screen on the device
        policy = t.tpsl.state.policy("P001");
        policy.addProperty("contNo", "C001");
        policy.addProperty("recordStatus", "K");
        policy.addProperty("recordDateTime", "2026-12-17 10:00:00");
        dir = new File(app.getExternalFilesDir(""), "1765965600000");
        // Fails setup if the folder already exists, because mkdirs returns false when nothing was
        // created.
        assertTrue(dir.mkdirs());
        video = new byte[3 * 1024 * 1024];
        // Fixed seed, so every run writes the same 3 MiB (3 * 1024 * 1024 = 3145728 bytes).
        new Random(7).nextBytes(video);
        write(new File(dir, "video.mp4"), video);
        // A real 64x48 JPEG, so that decoding the thumbnail under native graphics succeeds.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new File(dir, "thumbnail.jpg"));
        // Robolectric's retriever reports no duration unless one is registered; 15000 ms matches
        // the saved result's timeLength of 15 s.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "video.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        // Maps the contract number to the recording folder.
        app.getSharedPreferences("file_path", Context.MODE_PRIVATE).edit().putString("C001", dir.getPath()).commit();
        // Saved result with one AIDPic picture and two ScreenShoot steps starting at 1 s and 6 s;
        // the steps give the result list's middle rows, and the three pictures are counted after
        // upload; zipUrl names the C001.zip expected gone afterwards.
        app.getSharedPreferences("preview_result", Context.MODE_PRIVATE).edit().putString("C001", "{\"source\":\"YBTApp\","
                + "\"contNo\":\"C001\",\"comCode\":\"24002\",\"riskTypes\":\"\",\"scanDateTime\":\"2026-12-10 10:00:00\","
                + "\"video\":{\"videoNo\":\"C001\",\"beginTime\":\"2026-12-17 09:58:00\",\"timeLength\":15,\"videoName\":\"video\","
                + "\"videoType\":\"mp4\",\"storageType\":\"D\",\"url\":\"\"},\"pictures\":["
                + "{\"picName\":\"0f1e\",\"picType\":\"jpg\",\"busiType\":\"AIDPic\"},"
                + "{\"stepName\":\"身份确认\",\"pointId\":\"1\",\"busiType\":\"ScreenShoot\",\"timeNode\":5,\"pointAiCheck\":\"S\","
                + "\"pointAiCheckDesc\":\"通过\",\"pointStartTime\":1,\"pointEndTime\":6,\"pointAiCheckTime\":3},"
                + "{\"stepName\":\"风险提示\",\"pointId\":\"2\",\"busiType\":\"ScreenShoot\",\"timeNode\":7,\"pointAiCheck\":\"L\","
                + "\"pointAiCheckDesc\":\"未听到投保人肯定回答\",\"pointStartTime\":6,\"pointEndTime\":13,\"pointAiCheckTime\":9}],"
                + "\"zipUrl\":\"" + app.getExternalFilesDir("") + "/C001.zip\",\"versionNum\":\"1.1.14\",\"serialNum\":\"\","
                + "\"eqInfor\":\"Android\",\"isSelfRead\":false,\"isElectronicSign\":false}").commit();
    }

    @After
    public void stop() throws Exception {
        // Stops the host after every test, whether it passed or not.
        t.stop();
    }

    private static void write(File f, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    /** UploadActivity started as the recording screen starts it when recordCompletion answered. */
    private UploadActivity open() {
        // Same extras as the recording screen sends, with from=record and the folder in dir_path.
        Intent intent = new Intent(TpslTestHost.app(), UploadActivity.class)
                .putExtra("policy_num_list", "P001").putExtra("contNo", "C001")
                .putExtra("record_time", "2026-12-17 10:00:00").putExtra("scan_date_time", "2026-12-10 10:00:00")
                .putExtra("dir_path", dir.getPath()).putExtra("from", "record");
        return open(intent);
    }

    private UploadActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // Waits until both tab fragments exist and the second has its view, because the lists
        // below are looked up in those views.
        t.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2 && a.getSupportFragmentManager().getFragments().get(1).getView() != null);
        // results tab: header, the two checked steps, footer; detail tab: the policy's applicant and insured
        RecyclerView results = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        RecyclerView detail = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_tpsl);
        // 4 rows = header, the two steps and the footer; the detail list needs more than one row.
        t.waitFor(() -> results.getAdapter().getItemCount() == 4 && detail.getAdapter().getItemCount() > 1);
        return a;
    }

    /** Taps "开始上传", then "确定" in the dialog that asks. */
    private void startUpload(UploadActivity a) {
        a.findViewById(R.id.tv_start_upload_tpsl).performClick();
        // The confirmation dialog is outside the activity's views, so it is found by id name
        // through CordovaHost.
        t.waitFor(() -> CordovaHost.view("tv_question_tpsl") != null);
        assertEquals("该视频上传可能质检不通过", text(CordovaHost.view("tv_warning_tpsl").getRootView(), R.id.tv_warning_tpsl));
        // Fails the test if no confirm button can be tapped within 5000 ms.
        assertTrue(t.host.tap("tv_confirm_tpsl", 5000));
    }

    @Test
    public void uploadZipsSendsToTheStoreAndNotifies() throws Exception {
        UploadActivity a = open();
        // replay of the second step (started at 6 s) first
        RecyclerView results = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        // Scrolls first, since findViewHolderForAdapterPosition returns null for a row that is not
        // bound.
        results.scrollToPosition(2);
        t.waitFor(() -> results.findViewHolderForAdapterPosition(2) != null);
        results.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_replay_tpsl).performClick();
        t.host.step();
        // The step's pointStartTime 6 s becomes 6 * 1000 = 6000 ms as the player's pending seek.
        assertEquals(6000, ((cn.jzvd.JzvdStd) a.findViewById(R.id.video_view_tpsl)).seekToInAdvance);
        startUpload(a);
        // Waits for the progress text to read success before inspecting the store.
        t.waitFor(() -> "上传成功".equals(text(a.getWindow().getDecorView(), R.id.tv_upload_progress_tpsl)));

        UploadPart.Grant grant = upload.grants.get("C001");
        // The grant gives the bucket and path the zip was stored under; a missing object gives
        // null and fails below.
        byte[] zip = upload.store.object(grant.bucket, grant.path);
        assertNotNull(zip);
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Gathers only entries whose name ends in video.mp4; if there were several, their
            // bytes would run together.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith("video.mp4")) continue;
                byte[] b = new byte[8192];
                // Copies in 8 KiB reads until read returns -1 at the entry's end.
                for (int n; (n = in.read(b)) > 0; ) mp4.write(b, 0, n);
            }
        }
        assertArrayEquals(video, mp4.toByteArray());
        JsonObject info = upload.uploads.get("C001");
        // The info sent after the upload must name the granted path as zipUrl and carry the
        // grant's serial number.
        assertEquals(grant.path, info.get("zipUrl").getAsString());
        assertEquals(grant.serialNum, info.get("serialNum").getAsString());
        // 3 = the AIDPic picture plus the two step screenshots.
        assertEquals(3, info.getAsJsonArray("pictures").size());
        // The server moves the policy from K to P once the info is received.
        assertEquals("P", policy.get("recordStatus").getAsString());
        // Cleanup is waited for, not asserted at once, as it may finish after the success text
        // appears.
        t.waitFor(() -> !dir.exists() && !new File(a.getExternalFilesDir(""), "C001.zip").exists());
    }

    @Test
    public void uploadTheStoreRefusesShowsTheErrorAndGivesTheButtonsBack() throws Exception {
        // A 1 MiB quota (1048576 bytes) is smaller than the 3 MiB video, so the store refuses the
        // zip.
        t.server.load(JsonParser.parseString("{\"cos\":{\"quotaBytes\":1048576}}").getAsJsonObject());
        UploadActivity a = open();
        startUpload(a);
        // Waits for the dialog showing the activity's upload-failure text.
        t.waitFor(() -> CordovaHost.view("tv_warning_tpsl") != null
                && a.getString(R.string.upload_fail_tpsl).equals(text(CordovaHost.view("tv_warning_tpsl").getRootView(), R.id.tv_warning_tpsl)));

        // After the refusal the bottom buttons are visible again and the progress area is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_tpsl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_progress_tpsl).getVisibility());
        // Nothing may be left in the store, the policy is marked J, and the video stays for a
        // retry.
        assertTrue(upload.store.objects.isEmpty());
        assertEquals("J", policy.get("recordStatus").getAsString());
        assertTrue(new File(dir, "video.mp4").exists());
    }

    @Test
    public void reRecordTellsTheServerAndStartsTheRecordingScreen() {
        UploadActivity a = open();
        a.findViewById(R.id.tv_re_record_tpsl).performClick();
        // Confirms the dialog that asks before re-recording.
        assertTrue(t.host.tap("tv_confirm_tpsl", 5000));
        t.waitFor(a::isFinishing);

        // The recording screen must be the activity started next, sent from "upload" with the same
        // folder.
        Intent next = TpslTestHost.started();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("upload", next.getStringExtra("page_from"));
        assertEquals(dir.getPath(), next.getStringExtra("dir_path"));
        assertEquals("P001", next.getStringArrayListExtra("policy_num_list").get(0));
        ArrayList<RoleEntity> roles = next.getParcelableArrayListExtra("id_num");
        // Two roles, the applicant and the insured of P001.
        assertEquals(2, roles.size());
        // The server marks the policy W, the recorded video is deleted, and no upload grant was
        // made.
        assertEquals("W", policy.get("recordStatus").getAsString());
        assertFalse(new File(dir, "video.mp4").exists());
        assertNull(upload.grants.get("C001"));
    }

    @Test
    public void pendingListJRowOpensTheSavedResult() {
        // as a refused upload leaves the policy on the server (UploadPart): J, recorded on this device
        policy.addProperty("recordStatus", "J");
        policy.addProperty("deviceId", TPSL.Companion.getDeviceId());
        MainTabActivity main = t.login();
        RecyclerView pending = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        assertEquals("P001", text(t.row(pending, 1), R.id.tv_policy_num_tpsl));
        t.click(pending, 1);
        Intent intent = TpslTestHost.started();
        assertEquals("pending", intent.getStringExtra("from"));
        // Opened from the pending list without dir_path, the screen must rebuild its rows from the
        // saved result.
        assertNull(intent.getStringExtra("dir_path"));
        UploadActivity a = open(intent);

        RecyclerView results = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        // Steps are numbered by position out of the count: "1/2", then "2/2".
        assertEquals("1/2 身份确认", text(t.row(results, 1), R.id.tv_step_name_tpsl));
        assertEquals("2/2 风险提示", text(t.row(results, 2), R.id.tv_step_name_tpsl));
        RecyclerView detail = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_tpsl);
        assertEquals("P001", text(t.row(detail, 1), R.id.tv_policy_num_tpsl));
        // From the pending list upload stays possible and re-recording is hidden.
        assertTrue(a.findViewById(R.id.tv_start_upload_tpsl).isClickable());
        assertEquals(View.GONE, a.findViewById(R.id.tv_re_record_tpsl).getVisibility());
    }

    @Test
    public void aFailedUploadWithoutItsSavedResultCannotBeSent() {
        // Removes every saved result, so nothing can be sent for C001.
        TpslTestHost.app().getSharedPreferences("preview_result", Context.MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(TpslTestHost.app(), UploadActivity.class).putExtra("contNo", "C001")
                .putExtra("status", "J").putExtra("from", "pending").putExtra("device_id", TPSL.Companion.getDeviceId());
        // Built directly rather than through open(), whose waits expect the two steps' rows.
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        assertFalse(a.findViewById(R.id.tv_start_upload_tpsl).isClickable());
    }

    @Test
    public void theUploadServiceNotificationHasAnIcon() {
        // Creating the service posts its foreground notification, whose small icon must be set.
        UploadForegroundService s = Robolectric.buildService(UploadForegroundService.class).create().get();
        assertNotNull(shadowOf(s).getLastForegroundNotification().getSmallIcon());
    }
}
