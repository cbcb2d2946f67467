package com.evletix.tpl.tis.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of a run: starts MainActivity and sends plugin actions the way cordova.js does, through the
 * WebView's chrome client (gap_init, gap:[secret,service,action,callbackId], gap_poll), then reads back the
 * callback messages from the bridge queue. Also the person's part: taps on views by id name, screens as PNG.
 */
public class CordovaHost {

    static final String ORIGIN = "file:///android_asset/www/index.html";

    /** One decoded bridge message: a callback to callbackId with status and payload. */
    public static class Callback {
        public final String callbackId;
        public final boolean success;
        public final boolean keep;
        public final int status;
        public final String message;

        Callback(String callbackId, boolean success, boolean keep, int status, String message) {
            this.callbackId = callbackId;
            this.success = success;
            this.keep = keep;
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString() {
            return "callback " + callbackId + " " + (success ? "success" : "error") + " status=" + status
                    + (keep ? " keep" : "") + " message=" + message;
        }
    }

    public final ActivityController<MainActivity> controller;
    private final WebView webView;
    private final WebChromeClient chrome;
    private final String secret;
    private int nextId = 1;
    public final List<Callback> callbacks = new ArrayList<>();
    /** When set, activities the app starts are launched as the device would (the app's own) or printed. */
    public boolean launchActivities;
    public final List<ActivityController<?>> launched = new ArrayList<>();
    /** Intents the app sent to other apps (a gallery, a browser), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    /** The device's camera when set: fed on every step. */
    public CameraFeed camera;

    public CordovaHost() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = findWebView(controller.get().getWindow().getDecorView());
        chrome = shadowOf(webView).getWebChromeClient();
        // the device's WebView loads the launch page and reports it, which stops Cordova's load timer
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        secret = prompt("", "gap_init:0");
        // frames come as the clock advances (a running animation would otherwise make idle() endless)
        ShadowChoreographer.setPaused(true);
    }

    /** cordova.exec(service, action, args): returns the callbackId. */
    public String exec(String service, String action, String argsJson) {
        String id = service + nextId++;
        decode(prompt(argsJson, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + id + "\"]"));
        return id;
    }

    /** Idles the main looper and polls the bridge until a final callback for id arrives or the time runs out. */
    public Callback await(String id, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Callback c = done(id);
            if (c != null) return c;
            step();
        } while (System.currentTimeMillis() < end);
        return done(id);
    }

    /** Runs the main looper for 50 ms of its clock, lets other threads run a little and collects queued messages. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (launchActivities) launchStarted();
        if (camera != null) camera.step(launched);
        decode(prompt("", "gap_poll:" + secret));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activities the app asked for since the last step. */
    @SuppressWarnings("unchecked")
    public void launchStarted() {
        Intent intent;
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("start activity: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            if (intent.getComponent() == null) {
                outside.add(intent);
                continue;
            }
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                launched.add(Robolectric.buildActivity((Class<Activity>) type, intent).setup());
            } catch (ClassNotFoundException e) {
                outside.add(intent);
                System.out.println("  (not part of this app: nothing to show)");
            }
        }
    }

    private Callback done(String id) {
        for (Callback c : callbacks) {
            if (c.callbackId.equals(id) && !c.keep) return c;
        }
        return null;
    }

    /** Top window first: dialogs over activities. */
    public static List<View> windows() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) roots.add(0, v);
        }
        return roots;
    }

    /** The first view with that id name (in any package's R) in the top-most window that has it; "name#N": the Nth. */
    public static View view(String idName) {
        if (idName.contains("#")) return nth(idName.substring(0, idName.indexOf('#')), Integer.parseInt(idName.substring(idName.indexOf('#') + 1)));
        for (View root : windows()) {
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private static View nth(String idName, int n) {
        View first = view(idName);
        List<View> all = new ArrayList<>();
        if (first != null) collect(first.getRootView(), first.getId(), all);
        return n < all.size() ? all.get(n) : null;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Waits for the view to show, then clicks it (or its clickable parent) as a person would. */
    public boolean tap(String idName, long millis) {
        long end = System.currentTimeMillis() + millis;
        View v;
        while (((v = view(idName)) == null || !v.isShown()) && System.currentTimeMillis() < end) step();
        if (v == null || !v.isShown()) return false;
        // a touch on a view that takes no clicks (a list row's text) lands on its clickable parent
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        step();
        return true;
    }

    /** Draws the top window into target/screens/NAME.png. */
    public static File screen(String name) throws Exception {
        List<View> ws = windows();
        if (ws.isEmpty()) return null;
        View root = ws.get(0);
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private String prompt(String message, String defaultValue) {
        final String[] out = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                out[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        chrome.onJsPrompt(webView, ORIGIN, message, defaultValue, result);
        return out[0];
    }

    /** NativeToJsMessageQueue's packed form: "LEN MSG" repeated; MSG = (S|F)keep status " " id " " payload. */
    private void decode(String packed) {
        while (packed != null && !packed.isEmpty() && !packed.equals("*")) {
            int sp = packed.indexOf(' ');
            int len = Integer.parseInt(packed.substring(0, sp));
            String msg = packed.substring(sp + 1, sp + 1 + len);
            packed = packed.substring(sp + 1 + len);
            char kind = msg.charAt(0);
            if (kind != 'S' && kind != 'F') continue;
            int a = msg.indexOf(' '), b = msg.indexOf(' ', a + 1);
            Callback c = new Callback(msg.substring(a + 1, b), kind == 'S', msg.charAt(1) == '1',
                    Integer.parseInt(msg.substring(2, a)), payload(msg.substring(b + 1)));
            System.out.println(c);
            callbacks.add(c);
        }
    }

    private static String payload(String p) {
        if (p.isEmpty()) return "";
        switch (p.charAt(0)) {
            case 's': return p.substring(1);
            case 'n': return p.substring(1);
            case 't': return "true";
            case 'f': return "false";
            case 'N': return "null";
            default: return p;
        }
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
