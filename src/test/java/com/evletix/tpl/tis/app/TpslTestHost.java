package com.evletix.tpl.tis.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity;
import com.evletix.stubs.StandInServer;
import com.evletix.stubs.TpslPart;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The TPSL tests' host: stand-in server with the fixtures, the Cordova host, login, screens started from intents. */
class TpslTestHost {

    final StandInServer server;
    final TpslPart tpsl;
    final CordovaHost host;

    TpslTestHost() throws Exception {
        server = StandInServer.start();
        System.setProperty("tpsl.server", server.base());
        server.load("src/test/resources/fixtures/tpsl.json");
        tpsl = server.part(TpslPart.class);
        // the person allows what the app declares
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        host = new CordovaHost();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    CordovaHost.Callback exec(String action, String args) {
        return host.await(host.exec("TisTpslPlugin", action, args), 15000);
    }

    /** The next activity the app asked for. */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return activity;
    }

    /** loginTPSL as the web side calls it, then the main screen it starts, with the pending list loaded. */
    MainTabActivity login() {
        assertTrue(exec("loginTPSL", "[1,\"AUTH1\"]").success);
        return open(MainTabActivity.class, started());
    }

    /** The first frame: CordovaHost pauses the choreographer, so layout (and ViewPager's pages) comes with the clock. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.step();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at adapter position i, scrolled into view. */
    View row(RecyclerView rv, int i) {
        waitFor(() -> rv.getAdapter().getItemCount() > i);
        rv.scrollToPosition(i);
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Clicks the row at adapter position i as a person would. */
    void click(RecyclerView rv, int i) {
        row(rv, i).performClick();
        host.step();
    }

    void stop() throws Exception {
        server.stop();
    }
}
