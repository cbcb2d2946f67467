/*
 * Runs TisAcrossPlugin actions through a CordovaHost as the web side would and checks the
 * callback's success flag and message. It also checks the activity intent each action starts, and
 * for openPlanPage the URL the started page's WebView loads. Each test executes one action and
 * waits for its final callback before asserting.
 */
package com.evletix.tpl.tis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evletix.tpl.cordova.plugins.ProductsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TisAcrossPluginTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own host and
     * activity controller.
     */
    private final CordovaHost host = new CordovaHost();

    /**
     * exec returns the callback id, and await waits up to 5000 ms for that id's callback; with no
     * callback in time the result is null and the test fails on its first field access.
     */
    private CordovaHost.Callback run(String action, String args) {
        return host.await(host.exec("TisAcrossPlugin", action, args), 5000);
    }

    @Test
    public void infoAnswersTheManifestVersion() throws Exception {
        CordovaHost.Callback c = run("info", "[]");
        assertTrue(c.success);
        JSONObject o = new JSONObject(c.message);
        assertEquals("1", o.getString("versionCode"));
        assertEquals("1.0.0", o.getString("versionName"));
    }

    @Test
    public void plantAnswersTheFixedPlant() throws Exception {
        JSONObject o = new JSONObject(run("plant", "[\"A1\"]").message);
        assertEquals(174, o.getInt("plantId"));
        assertEquals(154, o.getInt("dstPlantId"));
    }

    @Test
    public void openStartsTheLeadActivityWithTheCredentials() {
        CordovaHost.Callback c = run("open", "[\"m\",\"user1\",\"tok9\"]");
        assertTrue(c.success);
        assertEquals("跳转成功", c.message);
        Intent i = shadowOf(host.controller.get()).getNextStartedActivity();
        assertEquals("com.evletix.coverage.activity.LeadActivity", i.getComponent().getClassName());
        assertEquals("user1", i.getStringExtra("userName"));
        assertEquals("tok9", i.getStringExtra("WINTOKEN"));
        assertTrue(i.getBooleanExtra("isFromYB", false));
    }

    @Test
    public void openWithoutTheAppOrADownloadPageAnswersAnError() {
        // With activity checking on, Robolectric throws when no installed activity resolves an
        // intent, which sends open into its error answer.
        shadowOf(host.controller.get().getApplication()).checkActivities(true);
        CordovaHost.Callback c = run("open", "[\"m\",\"user1\",\"tok9\"]");
        assertFalse(c.success);
        assertEquals("您没有安装APP,无法打开下载页面", c.message);
    }

    @Test
    public void openWithoutCredentialIsRefused() {
        // The empty user name and token are refused before any intent is built, so no activity is
        // started.
        CordovaHost.Callback c = run("open", "[\"m\",\"\",\"\"]");
        assertFalse(c.success);
        assertEquals("参数为空.", c.message);
        assertEquals(null, shadowOf(host.controller.get()).getNextStartedActivity());
    }

    @Test
    public void openPlanPageShowsTheUrlInProductsActivity() {
        CordovaHost.Callback c = run("openPlanPage", "[]");
        assertEquals("跳转成功", c.message);
        Intent i = shadowOf(host.controller.get()).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), i.getComponent().getClassName());
        // The intent is replayed into a real ProductsActivity and setup drives it to resumed, so
        // its WebView has received the URL before findWebView searches the decor view for it.
        ProductsActivity page = org.robolectric.Robolectric.buildActivity(ProductsActivity.class, i).setup().get();
        assertEquals("http://www.baidu.com", shadowOf(CordovaHost.findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
