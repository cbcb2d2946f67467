/*
 * Tests the screens reached from the main tabs: the trial list, policy detail with adding and
 * removing policies and ID photos, rectification with its video, plus two small model and file
 * checks. ShotCamera stands in for the device camera, reporting one 1280x720 picture size and
 * answering takePicture at once with the JPEG the test has placed in ShotCamera.jpeg. fromPending
 * logs in, clicks a pending row and builds the activity the app asked for. Dialogs are reached
 * through ShadowDialog.getLatestDialog, and results of screens started for a result are fed back
 * with receiveResult, as the app would receive them.
 */
package com.evletix.tpl.tis.app;

import static com.evletix.tpl.tis.app.TpslTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.life.tpsl_sdk.R;
import com.evletix.life.tpsl_sdk.detail.PolicyDetailActivity;
import com.evletix.life.tpsl_sdk.detail.RoleEntity;
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity;
import com.evletix.life.tpsl_sdk.photograph.IDPhotographyActivity;
import com.evletix.life.tpsl_sdk.record.RecordActivity;
import com.evletix.life.tpsl_sdk.rectify.RectifyActivity;
import com.evletix.life.tpsl_sdk.service.model.Applicant;
import com.evletix.life.tpsl_sdk.service.model.Insured;
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem;
import com.evletix.life.tpsl_sdk.trial.TrialActivity;
import com.evletix.life.tpsl_sdk.utils.BitmapUtils;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The TPSL screens the main tabs lead to: trial, policy detail (add, remove, ID photos), rectify. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TpslScreensTest.ShotCamera.class)
public class TpslScreensTest {

    /** The device's camera: a picture taken is the JPEG the test holds up to it. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow; the test sets it before the camera screen
         * opens.
         */
        static byte[] jpeg;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // getSupportedPictureSizes reads this key, so the screen sees exactly one size,
            // 1280x720.
            p.set("picture-size-values", "1280x720");
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Shutter first, then the JPEG with a null camera, and the raw callback never fires; a
            // null shutter callback would throw here.
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * A new instance per test, so each test gets its own server.
     */
    private final TpslTestHost t = new TpslTestHost();

    /**
     * Declares Exception because the field initializer calls a constructor that throws checked
     * exceptions.
     */
    public TpslScreensTest() throws Exception {
    }

    @After
    public void stop() throws Exception {
        t.stop();
    }

    private static byte[] jpeg(int w, int h) {
        // A solid w by h picture encoded as JPEG at quality 90, e.g. 640x400 for the shot and
        // 200x120 for the album.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        // Hex MD5 of the UTF-8 bytes; %032x puts back the leading zeros BigInteger drops, always
        // giving 32 characters, as the photo file names use.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /** Pending list row at position, opened as the app opens it. */
    private <T extends Activity> T fromPending(int position, Class<T> type) {
        MainTabActivity main = t.login();
        RecyclerView rv = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        // click also steps the host, so the start request is recorded before started() reads it.
        t.click(rv, position);
        // type must match what the app started; in these fixtures position 1 opens the detail and
        // position 3 the rectify screen.
        return TpslTestHost.open(type, TpslTestHost.started());
    }

    @Test
    public void trialListOpensTheDetailAsTrial() {
        MainTabActivity main = t.login();
        main.findViewById(R.id.rl_trial_tpsl).performClick();
        // The trial screen is built from the intent the trial entry started.
        TrialActivity trial = TpslTestHost.open(TrialActivity.class, TpslTestHost.started());
        RecyclerView rv = trial.findViewById(R.id.rv_tpsl);
        assertEquals("T001", text(t.row(rv, 0), R.id.tv_policy_num_tpsl));
        t.click(rv, 0);
        Intent i = TpslTestHost.started();
        // A detail opened from the trial list carries "from" = "trial" and the row's item under
        // "applicant".
        assertEquals("trial", i.getStringExtra("from"));
        assertEquals("T001", ((PolicyListItem) i.getParcelableExtra("applicant")).getPolicyNo());
        PolicyDetailActivity detail = TpslTestHost.open(PolicyDetailActivity.class, i);
        assertEquals("T001", text(t.row(detail.findViewById(R.id.rv_tpsl), 1), R.id.tv_policy_num_tpsl));
    }

    @Test
    public void detailAddsAndRemovesPolicies() {
        // Row 0 is the applicant header and row 1 the first policy card, P001.
        PolicyDetailActivity detail = fromPending(1, PolicyDetailActivity.class);
        RecyclerView rv = detail.findViewById(R.id.rv_tpsl);
        assertTrue(text(t.row(rv, 0), R.id.tv_applicant_tpsl).startsWith("投保人 张三 (男)"));
        View card = t.row(rv, 1);
        assertEquals("P001", text(card, R.id.tv_policy_num_tpsl));
        assertEquals("李四", text(card.findViewById(R.id.ll_insured_tpsl), R.id.tv_content_tpsl));
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.ll_product_name_tpsl)).getChildCount());

        View add = detail.findViewById(R.id.tv_add_policy_tpsl);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The add dialog offers one policy; confirm stays unclickable until one is chosen.
        assertEquals("全选(1项)", text(dialog.getWindow().getDecorView(), R.id.tv_total_num_tpsl));
        View confirm = dialog.findViewById(R.id.tv_confirm_tpsl);
        assertFalse(confirm.isClickable());
        // Row 1 is the dialog's first policy; its icon toggles the choice.
        t.row(dialog.findViewById(R.id.rv_tpsl), 1).findViewById(R.id.iv_icon_tpsl).performClick();
        assertTrue(confirm.isClickable());
        confirm.performClick();
        // After confirming, the list grows to three: header, P001, P002.
        t.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("P002", text(t.row(rv, 2), R.id.tv_policy_num_tpsl));
        assertFalse(add.isClickable());

        // Removing needs the confirmation dialog; afterwards the list has two items and adding is
        // possible again.
        t.row(rv, 2).findViewById(R.id.iv_remove_policy_tpsl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_tpsl).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(add.isClickable());
    }

    @Test
    public void idPhotosByCameraAndAlbumEnableRecording() throws Exception {
        PolicyDetailActivity detail = fromPending(1, PolicyDetailActivity.class);
        ShadowActivity shadow = shadowOf(detail);
        RecyclerView rv = detail.findViewById(R.id.rv_tpsl);
        View start = detail.findViewById(R.id.tv_start_record_tpsl);
        t.row(rv, 0).findViewById(R.id.iv_idPic_tpsl).performClick();
        // The middle option takes a photo, opening IDPhotographyActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture_select_dialog_middle_tpsl).performClick();
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(IDPhotographyActivity.class.getName(), shot.intent.getComponent().getClassName());
        // The folder and applicant from this intent give the expected photo path: dir plus MD5 of
        // the ID number plus .jpg.
        String dir = shot.intent.getStringExtra("dir_path");
        Applicant applicant = shot.intent.getParcelableExtra("applicant_name");

        // the camera screen: preview on the surface, then the shutter beside the frame
        ShotCamera.jpeg = jpeg(640, 400);
        IDPhotographyActivity camera = TpslTestHost.open(IDPhotographyActivity.class, shot.intent);
        SurfaceView sv = camera.findViewById(R.id.sv_tpsl);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
        // Waits until the screen has registered its surface callback, then starts the preview by
        // calling surfaceCreated directly.
        t.waitFor(() -> !holder.getCallbacks().isEmpty());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        View overlay = ((ViewGroup) camera.findViewById(R.id.rl_root_tpsl)).getChildAt(1);
        float d = camera.getResources().getDisplayMetrics().density;
        int w = overlay.getWidth(), h = overlay.getHeight();
        // The frame is int(0.6 h) high and int(1.6 times that) wide, centred, and the tap lands 50
        // dp right of its edge; e.g. w 1000, h 400 gives 240, 384 and (1000+384)/2 = 692 px plus
        // 50 dp.
        float x = (w + (int) (1.6 * (int) (0.6 * h))) / 2f + 50 * d;
        // A single ACTION_DOWN beside the frame acts as the shutter, and the screen finishes with
        // its result.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, h / 2f, 0));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        File photo = new File(dir, md5(applicant.getIdNo()) + ".jpg");
        assertEquals(Uri.fromFile(photo), result.getParcelableExtra("id_picture_path"));
        byte[] saved = Files.readAllBytes(photo.toPath());
        // The 640x400 shot is stored 400 wide, so it was turned upright.
        assertEquals(400, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());  // turned upright
        // Hands the camera's result back to the detail, as the app would receive it.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, result);
        assertFalse(start.isClickable());  // the insured has no photo yet

        t.row(rv, 1).findViewById(R.id.iv_idPic_tpsl).performClick();
        // The bottom option picks from the album with ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture_select_dialog_bottom_tpsl).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File album = new File(detail.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(album)) {
            out.write(jpeg(200, 120));
        }
        // The picked file is returned as a file Uri, as an album would return it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // Copied unchanged (same length) under the MD5 of the insured's ID number.
        assertEquals(album.length(), new File(dir, md5("110101199202025678") + ".jpg").length());
        // Both roles now have photos, so recording can start.
        assertTrue(start.isClickable());

        start.performClick();
        Intent record = shadow.getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The record screen gets the policy numbers, the photo folder, "detail" as its origin, and
        // the ID numbers with roles: 2 applicant, 3 insured.
        assertEquals(Arrays.asList("P001"), record.getStringArrayListExtra("policy_num_list"));
        assertEquals(dir, record.getStringExtra("dir_path"));
        assertEquals("detail", record.getStringExtra("page_from"));
        ArrayList<RoleEntity> roles = record.getParcelableArrayListExtra("id_num");
        assertEquals(Arrays.asList(new RoleEntity(2, applicant.getIdNo()), new RoleEntity(3, "110101199202025678")), roles);
        assertEquals(3, roles.get(1).getRole());
    }

    @Test
    public void rectifyShowsTheCheckResultAndDetailAndStartsRecording() {
        // Pending row 3 (the rectification item) opens RectifyActivity.
        RectifyActivity rectify = fromPending(3, RectifyActivity.class);
        // Fragment 0 is the check result: a summary row, then one row per failed step with its
        // reason.
        RecyclerView result = rectify.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_tpsl);
        assertEquals("2项不通过", text(t.row(result, 0), R.id.tv_pass_hint_tpsl));
        assertEquals("投保人身份确认", text(t.row(result, 1), R.id.tv_step_name_tpsl));
        assertEquals("原因: 未出示身份证件", text(t.row(result, 1), R.id.tv_fail_reason_tpsl));

        rectify.findViewById(R.id.tv_policy_detail_tpsl).performClick();
        // After the detail tab is clicked, fragment 1 holds the policy detail with P003 in row 1.
        RecyclerView detail = rectify.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_tpsl);
        assertEquals("P003", text(t.row(detail, 1), R.id.tv_policy_num_tpsl));

        TextView start = rectify.findViewById(R.id.tv_start_upload_tpsl);
        assertEquals("开始录制", start.getText().toString());
        start.performClick();
        Intent record = TpslTestHost.started();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("rectify", record.getStringExtra("page_from"));
        assertEquals(Arrays.asList("P003"), record.getStringArrayListExtra("policy_num_list"));
        // The rectify screen passes the applicant's name, which the detail screen does not.
        assertEquals("王五", record.getStringExtra("applicant_name"));
        assertNotNull(record.getStringExtra("dir_path"));
    }

    @Test
    public void anAlbumPictureThatCannotBeReadIsNotCopied() {
        PolicyDetailActivity detail = fromPending(1, PolicyDetailActivity.class);
        t.row(detail.findViewById(R.id.rv_tpsl), 0).findViewById(R.id.iv_idPic_tpsl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture_select_dialog_bottom_tpsl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(detail.getCacheDir(), "gone.jpg"))));
        assertFalse(detail.findViewById(R.id.tv_start_record_tpsl).isClickable());
    }

    @Test
    public void rectifyResultReloadsInARecreatedViewAndBackLeavesFullscreenFirst() {
        t.tpsl.state.checkResults.get("C003").addProperty("videoUrl", t.server.base() + "C003.mp4");
        RectifyActivity rectify = fromPending(3, RectifyActivity.class);
        FragmentManager fm = rectify.getSupportFragmentManager();
        Fragment result = fm.getFragments().get(0);
        // Waits until the result list has loaded before its view is torn down.
        t.row(result.getView().findViewById(R.id.rv_tpsl), 0);
        // as on a return from the back stack: a new view without onCreate
        fm.beginTransaction().detach(result).commitNow();
        fm.beginTransaction().attach(result).commitNow();
        assertEquals("2项不通过", text(t.row(result.getView().findViewById(R.id.rv_tpsl), 0), R.id.tv_pass_hint_tpsl));

        JzvdStd video = rectify.findViewById(R.id.video_view_tpsl);
        Jzvd.setCurrentJzvd(video);  // playing
        // Back while fullscreen must first return the video to normal size and start no other
        // screen.
        video.gotoScreenFullscreen();
        rectify.onBackPressed();
        assertEquals(Jzvd.SCREEN_NORMAL, video.screen);
        assertNull(TpslTestHost.started());
    }

    @Test
    public void savingAPictureReplacesOnlyTheFileOfItsName() throws Exception {
        File dir = TpslTestHost.app().getCacheDir();
        File other = new File(dir, "old-thumbnail.jpg");
        Files.write(other.toPath(), new byte[] {1});
        // Saving under "thumbnail" writes thumbnail.jpg and must leave old-thumbnail.jpg, whose
        // name merely ends the same, in place.
        BitmapUtils.INSTANCE.save2File(dir.getPath(), "thumbnail", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(other.exists() && new File(dir, "thumbnail.jpg").exists());
    }

    @Test
    public void anInsuredIsNotEqualToNullOrAnotherType() {
        Insured i = new Insured("李四", "0", "1992-02-02", 4, "110101199202025678", null);
        // equals must answer false, not throw, for null and for a String equal to the ID number.
        assertFalse(i.equals(null) || i.equals("110101199202025678"));
    }
}
