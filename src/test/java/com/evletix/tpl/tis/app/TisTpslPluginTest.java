package com.evletix.tpl.tis.app;

import static com.evletix.tpl.tis.app.TpslTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evletix.life.tpsl_sdk.R;
import com.evletix.life.tpsl_sdk.main.finished.FinishedFragment;
import com.evletix.life.tpsl_sdk.main.pending.PendingFragment;
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** TisTpslPlugin's actions and the main screen's lists, against the stand-in TPSL server. */
@RunWith(HostRunner.class)
public class TisTpslPluginTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh server and
     * fixtures.
     */
    private final TpslTestHost t = new TpslTestHost();

    /**
     * Declares Exception because the field initializer calls a constructor that throws checked
     * exceptions.
     */
    public TisTpslPluginTest() throws Exception {
    }

    @After
    public void stop() throws Exception {
        t.stop();
    }

    private View page(MainTabActivity main, int i) {
        // Fragment index follows the tabs: 0 pending, 1 inspecting, 2 finished, as the tests use
        // it.
        return main.getSupportFragmentManager().getFragments().get(i).getView();
    }

    @Test
    public void loginOpensTheThreeTabsWithThePendingList() {
        MainTabActivity main = t.login();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_tpsl)).getAdapter().getCount());
        View pending = page(main, 0);
        RecyclerView rv = pending.findViewById(R.id.rv_tpsl);
        // The wait is needed because the pending list fills only after the server answers.
        t.waitFor(() -> rv.getAdapter().getItemCount() == 6);  // header, W, W, L, J, footer
        // Each filter tab shows its own count: two pending, one rectification, one upload.
        assertEquals("待录2件", text(pending.findViewById(R.id.tab_pending_tpsl), R.id.tv_num_tpsl));
        assertEquals("整改1件", text(pending.findViewById(R.id.tab_rectification_tpsl), R.id.tv_num_tpsl));
        assertEquals("上传1件", text(pending.findViewById(R.id.tab_upload_tpsl), R.id.tv_num_tpsl));
    }

    @Test
    public void wrongAuthCodeIsRefusedWithTheServersMessage() {
        // Argument array [1,"WRONG"] carries an unknown auth code; the server's message is passed
        // through as the callback message.
        CordovaHost.Callback c = t.exec("loginTPSL", "[1,\"WRONG\"]");
        assertFalse(c.success);
        assertEquals("授权码无效,请重新登录", c.message);
        // No main screen is started on a failed login.
        assertNull(TpslTestHost.started());
    }

    @Test
    public void busyServerRefusesLogin() {
        // With the server flagged busy, even the valid code AUTH1 is refused.
        t.tpsl.state.busy = true;
        CordovaHost.Callback c = t.exec("loginTPSL", "[1,\"AUTH1\"]");
        assertFalse(c.success);
        assertEquals("访问人数较多,请稍后再试", c.message);
    }

    @Test
    public void getPermissionsAnswersOk() {
        CordovaHost.Callback c = t.exec("getPermissions", "[]");
        assertTrue(c.success);
        assertEquals("OK", c.message);
    }

    @Test
    public void logoutSucceeds() {
        assertTrue(t.exec("logout", "[]").success);
    }

    @Test
    public void pendingFiltersMergeNewestFirst() {
        View pending = page(t.login(), 0);
        RecyclerView rv = pending.findViewById(R.id.rv_tpsl);
        t.waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // Rectification alone leaves three adapter items.
        pending.findViewById(R.id.tab_rectification_tpsl).performClick();
        assertEquals(3, rv.getAdapter().getItemCount());
        // Now both tabs are selected, and their rows merge newest first.
        pending.findViewById(R.id.tab_pending_tpsl).performClick();
        // L by its check time 12-12, then W 12-11 and 12-10
        assertEquals("P003", text(t.row(rv, 1), R.id.tv_policy_num_tpsl));
        assertEquals("P002", text(t.row(rv, 2), R.id.tv_policy_num_tpsl));
        assertEquals("P001", text(t.row(rv, 3), R.id.tv_policy_num_tpsl));
        // Clicking rectification again deselects it, leaving four items.
        pending.findViewById(R.id.tab_rectification_tpsl).performClick();
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsThePendingList() throws Exception {
        RecyclerView rv = page(t.login(), 0).findViewById(R.id.rv_tpsl);
        t.waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // One policy fewer on the server, so a real reload shows five items instead of six.
        t.tpsl.state.policies.remove(0);
        Thread.sleep(15000);  // the list asks the server at most once in 15 s
        // All events share one timestamp and drag from y 10 down to 460 in 50 px steps, enough for
        // the list to pull and refresh.
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 460, 0));
        t.waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void inspectingAndFinishedTabsListTheirItems() {
        MainTabActivity main = t.login();
        // Clicking the tab label moves the ViewPager to page 1, which then loads its list.
        main.findViewById(R.id.tv_inspecting_tpsl).performClick();
        RecyclerView inspecting = page(main, 1).findViewById(R.id.rv_tpsl);
        assertEquals("上传时间: 2026-12-02 10:00:00", text(t.row(inspecting, 1), R.id.tv_handle_time_tpsl));
        assertEquals(3, inspecting.getAdapter().getItemCount());

        main.findViewById(R.id.tv_finished_tpsl).performClick();
        RecyclerView finished = page(main, 2).findViewById(R.id.rv_tpsl);
        assertEquals("完成时间: 2026-11-25 17:00:00", text(t.row(finished, 1), R.id.tv_handle_time_tpsl));
        assertEquals(3, finished.getAdapter().getItemCount());
    }

    @Test
    public void expiredTokenShowsTheReloginRow() {
        MainTabActivity main = t.login();
        // Tokens expire after login, so the inspecting list's request fails and row 1 becomes the
        // re-login row.
        t.tpsl.expireTokens();
        main.findViewById(R.id.tv_inspecting_tpsl).performClick();
        RecyclerView rv = page(main, 1).findViewById(R.id.rv_tpsl);
        View row = t.row(rv, 1);
        assertEquals("重新登录", text(row, R.id.tv_empty_list_tpsl));
        assertEquals(main.getString(R.string.re_login_tpsl), text(row, R.id.tv_empty_list_hint_tpsl));
    }

    @Test
    public void loginWithAnEmptyIdFolderSucceedsAndLogsNoRequests() {
        File ids = new File(Environment.getExternalStorageDirectory(), "tpslSDK");
        ids.mkdirs();
        // Deleting the id file forces login to create it again, which the next assertion checks.
        new File(ids, "deviceId.txt").delete();
        assertTrue(t.exec("loginTPSL", "[1,\"AUTH1\"]").success);
        assertTrue(new File(ids, "deviceId.txt").exists());
        // No okhttp log lines means the requests were not logged.
        assertTrue(ShadowLog.getLogsForTag("okhttp").isEmpty());
    }

    @Test
    public void aListAddedByAPlainTransactionLoadsWhenShown() {
        MainTabActivity main = t.login();
        FinishedFragment f = new FinishedFragment();
        // Added straight to the content view instead of through the ViewPager, the fragment must
        // still load its list.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RecyclerView rv = f.getView().findViewById(R.id.rv_tpsl);
        assertEquals("完成时间: 2026-11-25 17:00:00", text(t.row(rv, 1), R.id.tv_handle_time_tpsl));
    }

    @Test
    public void aSelectedTabLeftEmptyByAReloadIsDeselected() {
        PendingFragment f = (PendingFragment) t.login().getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = f.getView().findViewById(R.id.rv_tpsl);
        t.waitFor(() -> rv.getAdapter().getItemCount() == 6);
        View tab = f.getView().findViewById(R.id.tab_rectification_tpsl);
        tab.performClick();
        assertTrue(tab.isSelected());
        // A reload with an empty list must clear the tab's selection.
        f.loadSucc(new ArrayList<>());
        assertFalse(tab.isSelected());
    }
}
