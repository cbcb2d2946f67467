package com.evletix.tpl.tis.app;

import static org.robolectric.Shadows.shadowOf;

import com.evletix.stubs.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs one plugin action in the app's Cordova host as the web side would.
 * mvn -q test -Dtest=StartRunner -Dservice=TisAcrossPlugin -Daction=info -Dargs='[]'
 * Options: -Dtaps=id,id (clicked in order in the top window), -Dfixtures=file.json,... (stand-in state),
 * -Dtimeout=seconds (default 20), -Dframes=image file or folder (camera preview frames, in order),
 * -Daudio=file.wav (microphone input, repeated; silence without it).
 * "{server}" in args stands for the stand-in server's address.
 * Taps may also be ID#N (the Nth view with that id), swipe:ID (a page turn), phone:scan / phone:sign (the signer's
 * phone on the QR code), pick:FILE (a gallery's answer), allow (the screen-capture prompt), wait:SECONDS,
 * show:image file or folder (what the person now holds to the camera, in place of the frames).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowArchiveSigners.class, DeviceSleep.class, DeviceYuvImage.class})
public class StartRunner {

    private CordovaHost host;

    /** System.exit in the app ends the run (the app), not the JVM; activities started just before are printed. */
    @Test
    public void run() throws Exception {
        AppExit.install();
        try {
            start();
        } catch (AppExit e) {
            host.launchStarted();
            System.out.println("the app ended: " + e.getMessage());
        } finally {
            AppExit.uninstall();
        }
    }

    private void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server: " + server.base());
        System.setProperty("tpsl.server", server.base());
        System.setProperty("baidu.aip", server.base().substring(0, server.base().length() - 1));
        System.setProperty("cos.server", server.base());
        System.setProperty("tpaiface.kv", server.base().substring(0, server.base().length() - 1));
        System.setProperty("tpfrec.server", server.base().substring(0, server.base().length() - 1));
        String fixtures = System.getProperty("fixtures", "");
        for (String file : fixtures.split(",")) if (!file.isEmpty()) server.load(file);

        String service = System.getProperty("service", "TisAcrossPlugin");
        String action = System.getProperty("action", "info");
        String args = System.getProperty("args", "[]").replace("{server}", server.base());
        long timeout = Long.parseLong(System.getProperty("timeout", "20")) * 1000;

        MediaHost.installCodecs();
        String audio = System.getProperty("audio", "");
        MediaHost.installMic(audio.isEmpty() ? null : new File(audio));

        host = new CordovaHost();
        host.launchActivities = true;
        // the device's part: the installed app carries the release signature its update APKs are signed with
        ShadowArchiveSigners.signInstalledApp(new File("src/test/resources/fixtures/release.cer"));
        String frames = System.getProperty("frames", "");
        if (!frames.isEmpty()) host.camera = CameraFeed.load(frames);
        System.out.println("exec " + service + "." + action + " " + args);
        String id = host.exec(service, action, args);
        CordovaHost.Callback done = host.await(id, timeout);
        String[] asked = shadowOf(host.controller.get()).getLastRequestedPermission() == null ? null
                : shadowOf(host.controller.get()).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("permissions requested: " + String.join(", ", asked) + " (granted)");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        for (int i = 0; i < 10; i++) host.step();
        System.out.println("screen: " + CordovaHost.screen(action));
        int n = 0;
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            UploadSignHost.videoDurations();
            String did = UploadSignHost.act(host, server, tap);
            System.out.println("tap " + tap + ": " + (did != null ? did : host.tap(tap, timeout) ? "clicked" : "not found"));
            for (int i = 0; i < 10; i++) host.step();
            System.out.println("screen: " + CordovaHost.screen(action + "-" + ++n + "-" + tap.replaceAll("[^\\w.:-]", "_")));
        }
        if (done == null) done = host.await(id, timeout);
        if (done == null) System.out.println("no final callback for " + id + " within " + timeout / 1000 + " s");
        printFiles(RuntimeEnvironment.getApplication().getExternalFilesDir(""));
        UploadSignHost.printStore(server);
        server.stop();
    }

    /** The files the app keeps, by folder (a folder of many only counted). */
    private static void printFiles(File root) {
        Map<File, List<File>> byFolder = new TreeMap<>();
        collect(root, byFolder);
        byFolder.forEach((folder, files) -> {
            String name = root.toPath().relativize(folder.toPath()) + "/";
            long bytes = files.stream().mapToLong(File::length).sum();
            if (files.size() > 5) System.out.println("app files: " + name + " " + files.size() + " files, " + bytes + " bytes");
            else for (File f : files) System.out.println("app file: " + name + f.getName() + " (" + f.length() + " bytes)");
        });
    }

    private static void collect(File dir, Map<File, List<File>> byFolder) {
        File[] in = dir.listFiles();
        for (File f : in == null ? new File[0] : in) {
            if (f.isDirectory()) collect(f, byFolder);
            else byFolder.computeIfAbsent(dir, k -> new ArrayList<>()).add(f);
        }
    }
}
