/*
 * Exercises the upgrade flow two ways: through the Cordova host, by calling TisUpgradePlugin's
 * autoUpdate and clicking its dialogs, and directly through HttpPostUtils' static calls. A local
 * update server is started per test and loaded with JSON fixtures. Its UpdatePart lists each
 * request in calls and reported values in records, which the tests compare against. The host
 * advances only through step, so every wait goes through idleUntil, which also turns the app's
 * System.exit into a returned AppExit. Before each test the installed app is given the release
 * certificate as signer, so the downloaded APK's signer check can pass unless a test replaces it.
 */
package com.evletix.tpl.cordova.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evletix.stubs.StandInServer;
import com.evletix.stubs.UpdatePart;
import com.evletix.tpl.tis.app.AppExit;
import com.evletix.tpl.tis.app.CordovaHost;
import com.evletix.tpl.tis.app.HostRunner;
import com.evletix.tpl.tis.app.ShadowArchiveSigners;
import com.example.downloadapk.downApp.HttpPostUtils;
import com.example.downloadapk.downApp.InterFaceData;
import com.example.downloadapk.downApp.InterfaceListener;
import com.example.downloadapk.downApp.InterfaceUtils;
import com.example.downloadapk.downApp.ProgressListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** autoUpdate through the Cordova host against the stand-in update server, and the downloader's library calls. */
@RunWith(HostRunner.class)
@Config(shadows = ShadowArchiveSigners.class)
public class TisUpgradePluginTest {

    private static final String FIXTURES = "src/test/resources/fixtures/";
    /**
     * The fixture APK is read once for the class. read yields an empty array if the file is
     * missing, so that case appears as a byte mismatch in the comparisons.
     */
    private static final byte[] APK = read(new File(FIXTURES + "update.apk"));

    private StandInServer server;
    private UpdatePart part;
    private CordovaHost host;
    /**
     * Every percentage the downloader reports through recorder is appended here in order, and the
     * tests inspect its first, last and 100 entries.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final ProgressListener recorder = p -> progress.add(p);

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        part = server.part(UpdatePart.class);
        host = new CordovaHost();
        ShadowArchiveSigners.signInstalledApp(new File(FIXTURES + "release.cer"));
        // System.exit must be intercepted before anything runs that may exit the app, and stop
        // removes the hook again.
        AppExit.install();
    }

    @After
    public void stop() throws Exception {
        try {
            // Up to 10 s are allowed for a running download to end before the server stops. The
            // finally still removes the exit hook and stops the server if the wait throws.
            idleUntil(() -> !HttpPostUtils.isServiceDownload(), 10000);
        } finally {
            AppExit.uninstall();
            server.stop();
        }
    }

    private JsonObject fixtures(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(FIXTURES + name).toPath()), "UTF-8")).getAsJsonObject();
    }

    private String autoUpdate(JsonObject fixtures) {
        server.load(fixtures);
        // The call passes the server base URL, the app code APP1 and 1, and exec returns the
        // callback id that host.await resolves later.
        return host.exec("TisUpgradePlugin", "autoUpdate", "[\"" + server.base() + "\",\"APP1\",1]");
    }

    /** Idles the host until the condition holds; an exit of the app counts as done and is returned. */
    private AppExit idleUntil(BooleanSupplier done, long millis) {
        // The condition is checked before each step, so a condition already true returns null
        // without stepping. A timeout also returns null, so callers must assert the condition
        // themselves.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                host.step();
            } catch (AppExit e) {
                return e;
            }
        }
        return null;
    }

    private static File apkFile() {
        // This is the download target under external storage, named from the folder evletix_tis
        // and version 1.1.0 that the library calls pass.
        return new File(Environment.getExternalStorageDirectory(), "evletix_tis/TIS.1.1.0.apk");
    }

    private static String text(String id) {
        return ((TextView) CordovaHost.view(id)).getText().toString();
    }

    @Test
    public void channelOffAnswersNoChannelWithoutAskingForAVersion() throws Exception {
        CordovaHost.Callback c = host.await(autoUpdate(fixtures("update-off.json")), 10000);
        assertFalse(c.success);
        JSONObject o = new JSONObject(c.message);
        assertEquals("ERROR_NO_CHANNEL", o.getString("code"));
        assertEquals("下载通道不可用", o.getString("message"));
        // The only request the server saw was updateSwitch, proving that no version lookup
        // followed a closed channel.
        assertEquals(Arrays.asList("updateSwitch APP1"), part.calls);
    }

    @Test
    public void installedVersionEqualToTheLatestAnswersNoUpdate() throws Exception {
        CordovaHost.Callback c = host.await(autoUpdate(fixtures("update-none.json")), 10000);
        assertTrue(c.success);
        assertEquals("NO_UPDATE", new JSONObject(c.message).getString("code"));
        // The second request carries the installed version 1.0.0 and the app code, and the absence
        // of a confirm view shows that no dialog opened.
        assertEquals("getLastVersionId 1.0.0 APP1", part.calls.get(1));
        assertNull(CordovaHost.view("confirm"));
    }

    @Test
    public void forcedPromptShowsTheTipsAndItsExitButtonEndsTheApp() throws Exception {
        String id = autoUpdate(fixtures("update-forced.json"));
        // The dialog counts as shown once its button1 view exists.
        idleUntil(() -> CordovaHost.view("button1") != null, 10000);
        assertEquals("修复已知问题\n优化下载速度\n", text("content"));
        assertEquals("退出应用", text("button1"));
        assertEquals("立即更新", text("confirm"));
        AppExit exit = null;
        try {
            // The exit button calls System.exit, which surfaces here as an AppExit thrown out of
            // performClick.
            CordovaHost.view("button1").performClick();
        } catch (AppExit e) {
            exit = e;
        }
        assertNotNull(exit);
        assertEquals(0, exit.status);
        assertNull(CordovaHost.view("button1"));
        assertTrue(host.callbacks.isEmpty());
        // The app ended without answering the plugin call, so even a short 200 ms await finds no
        // callback.
        assertNull(host.await(id, 200));
    }

    @Test
    public void unforcedConfirmDownloadsChecksTheSignerAndStartsTheInstaller() throws Exception {
        JsonObject f = fixtures("update-unforced.json");
        // With UPDATE_TIPS removed, the dialog's content falls back to the fixed message checked
        // below.
        f.getAsJsonObject("update").getAsJsonObject("release").remove("UPDATE_TIPS");
        autoUpdate(f);
        idleUntil(() -> CordovaHost.view("confirm") != null, 10000);
        assertEquals("已有新版本，请更新！", text("content"));
        assertEquals("下次更新", text("button1"));
        CordovaHost.view("confirm").performClick();
        ProgressBar bar = (ProgressBar) CordovaHost.view("progress");
        assertEquals(100, bar.getMax());

        // The condition never holds, so this runs until the app exits after starting the installer
        // or until 15 s pass, and the next line requires the exit.
        AppExit exit = idleUntil(() -> false, 15000);
        assertNotNull(exit);
        assertEquals(100, bar.getProgress());
        assertArrayEquals(APK, read(apkFile()));
        // The installer must receive the APK as a content URI from the app's own authority, with
        // read permission granted to the installer.
        Intent i = shadowOf(host.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content", i.getData().getScheme());
        assertEquals("com.evletix.tpl.tis.app", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(CordovaHost.view("progress"));
        List<String> record = part.records.get(0);
        // The first report lists the app code, "1", the APK URL under the server base and the
        // final percentage 100.
        assertEquals(Arrays.asList("APP1", "1", server.base() + "apk/update.apk", "100"), record.subList(0, 4));
    }

    @Test
    public void apkOfAnotherSignerClosesTheProgressWithoutInstalling() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This replaces the installed app's signatures with an unrelated one, so the downloaded
        // APK's signer no longer matches.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        autoUpdate(fixtures("update-unforced.json"));
        idleUntil(() -> CordovaHost.view("confirm") != null, 10000);
        CordovaHost.view("confirm").performClick();
        assertNotNull(CordovaHost.view("progress"));
        // Here the app must not exit, so a null result together with the next check means the
        // progress view closed without an AppExit.
        assertNull(idleUntil(() -> CordovaHost.view("progress") == null, 15000));
        assertNull(CordovaHost.view("progress"));
        assertArrayEquals(APK, read(apkFile()));
        // The APK is fully written, yet no installer activity was started.
        assertNull(shadowOf(host.controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void unreachableServerAnswersCheckFailed() throws Exception {
        // Nothing is served on port 1 of the loopback address, so the version check fails and the
        // plugin answers with a generic error.
        String id = host.exec("TisUpgradePlugin", "autoUpdate", "[\"http://127.0.0.1:1/\",\"APP1\",1]");
        CordovaHost.Callback c = host.await(id, 10000);
        assertFalse(c.success);
        JSONObject o = new JSONObject(c.message);
        assertEquals("ERROR", o.getString("code"));
        assertEquals("检测失败", o.getString("message"));
    }

    /** The status behind the optional prompt: INSTALL only when a file of FILE_SIZE is already there. */
    @Test
    public void completeApkAlreadyPresentGivesInstallAndAPartOfItUnforced() throws Exception {
        server.load(fixtures("update-unforced.json"));
        apkFile().getParentFile().mkdirs();
        // A complete copy of the APK is written first, and it yields INSTALL; truncating it to 100
        // bytes then changes the status.
        Files.write(apkFile().toPath(), APK);
        assertEquals(InterFaceData.Status.INSTALL, status());
        Files.write(apkFile().toPath(), Arrays.copyOf(APK, 100));
        assertEquals(InterFaceData.Status.SHOW_UNFORCE_UPDATE, status());
    }

    /**
     * Only success adds to got. If the call fails, the wait runs its full 10 s and got.get(0)
     * throws.
     */
    private InterFaceData.Status status() {
        List<InterFaceData> got = new ArrayList<>();
        HttpPostUtils.updateSwitch(new InterfaceListener() {
            @Override
            public void success(InterFaceData interFaceData) {
                got.add(interFaceData);
            }

            @Override
            public void failed(InterFaceData interFaceData) {
            }
        }, server.base() + "mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl",
                "1.0.0", "APP1", "0", "0", "0", "TIS", "evletix_tis");
        idleUntil(() -> !got.isEmpty(), 10000);
        return got.get(0).getStatus();
    }

    /** LAST_VERSION_ID_TAG: an update marked FREEUPDATE=Y downloads silently to the registered progress listener. */
    @Test
    public void silentDownloadOnlyForFreeUpdates() throws Exception {
        Field f = HttpPostUtils.class.getDeclaredField("progressListener");
        f.setAccessible(true);
        // The private static progressListener is replaced by reflection, because the silent
        // download reports to that registered listener.
        f.set(null, recorder);
        JsonObject fixtures = fixtures("update-unforced.json");
        server.load(fixtures);
        lastVersionId();
        // Without FREEUPDATE, the version lookup must not lead to a download-path request.
        assertFalse(part.calls.contains("getUpdateDownloadPath APP1 0"));

        fixtures.getAsJsonObject("update").getAsJsonObject("release").addProperty("FREEUPDATE", "Y");
        server.load(fixtures);
        lastVersionId();
        // The wait covers both 100% and the end of the download service, so the file is complete
        // before it is compared.
        idleUntil(() -> progress.contains(100) && !HttpPostUtils.isServiceDownload(), 10000);
        assertTrue(progress.contains(100));
        assertArrayEquals(APK, read(apkFile()));
        assertEquals("1", part.records.get(0).get(1));
    }

    private void lastVersionId() {
        // The request count is taken before the call so the wait ends at the first new request.
        // The ten extra steps then let the host handle the answer and any request it triggers.
        int n = part.calls.size();
        HttpPostUtils.getLastVersionId(null, HttpPostUtils.LAST_VERSION_ID_TAG,
                server.base() + "mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl",
                "1.0.0", "APP1", "0", "0", "0", "TIS", "evletix_tis");
        idleUntil(() -> part.calls.size() > n, 10000);
        for (int i = 0; i < 10; i++) host.step();
    }

    /** stopDownload pauses the running download; with range download on, the next one resumes where it stopped. */
    @Test
    public void stopDownloadPausesAndTheNextDownloadResumes() throws Exception {
        JsonObject fixtures = fixtures("update-unforced.json");
        // At 1000 bytes per second the download is slow enough to be stopped before it completes.
        fixtures.getAsJsonObject("update").addProperty("bytesPerSecond", 1000);
        server.load(fixtures);
        // With range download enabled, the second download continues from the partial file instead
        // of starting over.
        InterfaceUtils.setRangeDownload(true);
        download();
        idleUntil(() -> !progress.isEmpty() && progress.get(progress.size() - 1) >= 30, 10000);
        assertTrue(HttpPostUtils.isServiceDownload());
        HttpPostUtils.stopDownload();
        idleUntil(() -> !HttpPostUtils.isServiceDownload(), 10000);
        long part1 = apkFile().length();
        // The stop must leave a partial file that is non-empty and shorter than the APK, with no
        // 100% reported.
        assertTrue(part1 > 0 && part1 < APK.length);
        assertFalse(progress.contains(100));

        progress.clear();
        download();
        idleUntil(() -> progress.contains(100) && !HttpPostUtils.isServiceDownload(), 15000);
        // The first report after resuming must be at least the share already on disk. For example,
        // with 30% of the bytes kept, the first percentage must be 30 or more.
        assertTrue(progress.get(0) >= part1 * 100 / APK.length);
        assertArrayEquals(APK, read(apkFile()));
    }

    private void download() {
        HttpPostUtils.getUpdateDownloadPath(recorder,
                server.base() + "mobile/servlet/com.evletix.intserv.mservice.auth.login.MLoginServiceImpl",
                "APP1", "0", "TIS", "1.1.0", "evletix_tis");
    }

    /**
     * Any read error, including a missing file, yields an empty array rather than an exception.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
