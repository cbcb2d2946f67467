package com.evletix.tpl.tis.app;

import com.evletix.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs one plugin action in the app's Cordova host as the web side would.
 * mvn -q test -Dtest=StartRunner -Dservice=TisAcrossPlugin -Daction=info -Dargs='[]'
 * Options: -Dtaps=id,id (clicked in order in the top window), -Dfixtures=file.json (stand-in state),
 * -Dtimeout=seconds (default 20), -Daudio=file.wav (microphone input, repeated; silence without it).
 * "{server}" in args stands for the stand-in server's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server: " + server.base());
        System.setProperty("tpsl.server", server.base());
        System.setProperty("baidu.aip", server.base().substring(0, server.base().length() - 1));
        System.setProperty("cos.server", server.base());
        String fixtures = System.getProperty("fixtures", "");
        if (!fixtures.isEmpty()) server.load(fixtures);

        String service = System.getProperty("service", "TisAcrossPlugin");
        String action = System.getProperty("action", "info");
        String args = System.getProperty("args", "[]").replace("{server}", server.base());
        long timeout = Long.parseLong(System.getProperty("timeout", "20")) * 1000;

        MediaHost.installCodecs();
        String audio = System.getProperty("audio", "");
        MediaHost.installMic(audio.isEmpty() ? null : new java.io.File(audio));

        CordovaHost host = new CordovaHost();
        host.launchActivities = true;
        System.out.println("exec " + service + "." + action + " " + args);
        String id = host.exec(service, action, args);
        CordovaHost.Callback done = host.await(id, timeout);
        for (int i = 0; i < 10; i++) host.step();
        System.out.println("screen: " + CordovaHost.screen(action));
        int n = 0;
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            System.out.println("tap " + tap + ": " + (host.tap(tap, timeout) ? "clicked" : "not found"));
            for (int i = 0; i < 10; i++) host.step();
            System.out.println("screen: " + CordovaHost.screen(action + "-" + ++n + "-" + tap));
        }
        if (done == null) done = host.await(id, timeout);
        if (done == null) System.out.println("no final callback for " + id + " within " + timeout / 1000 + " s");
        server.stop();
    }
}
