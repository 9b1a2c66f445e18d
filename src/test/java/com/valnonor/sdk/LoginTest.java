/*
 * Tests the login flows: the tip and auth link when the box app is missing or present, the
 * fallback to phone login when the link cannot start, phone login with code countdown and
 * agreement, account login, the float button's drag, click and hide behaviour, sub-account
 * switching, logout and a transport failure. Helpers install a package under the box name and make
 * activity checks strict so the phone view appears. idle(600) before taps spaces clicks so the
 * click guard keeps them. inWindows searches the views added straight to the WindowManager, where
 * the float button and the home panels live.
 */
package com.valnonor.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindowManager;
import com.valnonor.sdk.window.WindowTrumpet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseView.checkClick reads System.currentTimeMillis; instrumenting ui/ makes it the looper clock,
 * so idle(600) spaces clicks.
 */
@Config(instrumentedPackages = "com.valnonor.sdk.ui")
public class LoginTest extends SdkTestBase {

    /**
     * Set by the login callback. Tests await it becoming non-null.
     */
    private final AtomicReference<LoginCallback> user = new AtomicReference<>();
    /**
     * Each logout records USERID as it stands at that moment.
     */
    private final List<String> logouts = new ArrayList<>();
    /**
     * Holds the callback the SDK passes to the game's switchuser.
     */
    private final AtomicReference<LoginCallback> switched = new AtomicReference<>();

    /** Login with the box app installed but unable to take the link: the phone view shows. */
    private Dialog phoneLogin() {
        PackageInfo box = new PackageInfo();
        box.packageName = UConstants.BOX_PACKAGE_NAME;
        shadowOf(activity.getPackageManager()).installPackage(box);
        // Strict activity checks make an unresolvable intent throw, so the box link fails and the
        // phone view is used.
        shadowOf(activity.getApplication()).checkActivities(true);
        ValnonorSDKManager.getInstance().login(activity, user::set);
        Dialog dialog = latestDialog();
        // Waits out the click guard before pressing btn.
        idle(600);
        find(dialog, "btn").performClick();
        return dialog;
    }

    /** The account login through the phone view's order_login; returns the account dialog. */
    private Dialog accountLogin(String password) {
        find(phoneLogin(), "order_login").performClick();
        Dialog order = latestDialog();
        // The agreement is ticked before the login button is pressed.
        find(order, "tv_agree").performClick();
        ((EditText) find(order, "et_username")).setText("player01");
        ((EditText) find(order, "et_password")).setText(password);
        find(order, "btn").performClick();
        return order;
    }

    /** The first view by that name in a window added to the WindowManager (float button, panels). */
    private View inWindows(String name) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Searches each added root in turn. The first window holding the name wins.
            if (v.findViewById(id(name)) != null) {
                return v.findViewById(id(name));
            }
        }
        return null;
    }

    private void tap(Dialog dialog, String name) {
        // Spaces each tap 600 ms from the previous one so checkClick does not drop it.
        idle(600);
        find(dialog, name).performClick();
    }

    @Test
    public void boxLoginTipAuthLinkAndPhoneFallback() {
        ValnonorSDKManager.getInstance().login(activity, user::set);
        // The first shown dialog is the login host. The tip is the latest dialog, shown over it.
        Dialog host = ShadowDialog.getShownDialogs().get(0);
        Dialog tip = latestDialog();
        assertNotNull("the tip shows over the login dialog", find(tip, "jump"));
        assertEquals("未检测到羊托游APP，无法授权请前往下载", text(tip.getWindow().getDecorView(), "text"));
        find(tip, "jump").performClick();
        // With no box app installed, jump opens the invite page.
        assertEquals(Uri.parse(UConstants.URL_INVITE), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(tip.isShowing());

        PackageInfo box = new PackageInfo();
        box.packageName = UConstants.BOX_PACKAGE_NAME;
        shadowOf(activity.getPackageManager()).installPackage(box);
        // Once the package is installed, btn starts the auth link, which carries GAME_ID and the
        // package name plus .valnonor_sdk.
        tap(host, "btn");
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals("yangtuobox", auth.getData().getScheme());
        assertEquals(UConstants.GAME_ID, auth.getData().getQueryParameter("game_id"));
        assertEquals(activity.getPackageName() + ".valnonor_sdk", auth.getData().getQueryParameter("package"));

        shadowOf(activity.getApplication()).checkActivities(true);
        // With strict checks the link cannot start. A toast is shown, the host stays open and it
        // switches to its phone view with btn_code.
        tap(host, "btn");
        assertEquals("当前不是最新版本的盒子请使用手机登录", lastToast());
        assertTrue(host.isShowing());
        assertTrue(find(host, "btn_code").isShown());
    }

    @Test
    public void phoneLoginCodeCountdownAgreementAndLogin() throws Exception {
        Dialog dialog = phoneLogin();
        ((EditText) find(dialog, "et_username")).setText("13800000001");
        tap(dialog, "btn_code");
        // During the countdown the code button is disabled and its text moves off the idle label.
        await(() -> !find(dialog, "btn_code").isEnabled());
        assertNotEquals("获取验证码", text(dialog.getWindow().getDecorView(), "btn_code"));

        ((EditText) find(dialog, "et_code")).setText(server.codeSentTo("13800000001"));
        tap(dialog, "btn");
        // The agreement check comes before the code is sent, so a right code is still refused
        // here.
        assertEquals("请先阅读并同意隐私协议", lastToast());
        tap(dialog, "tv_agree");
        ((EditText) find(dialog, "et_code")).setText("0");
        tap(dialog, "btn");
        // A wrong code keeps the dialog open and runs no callback.
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());
        assertNull(user.get());

        ((EditText) find(dialog, "et_code")).setText(server.codeSentTo("13800000001"));
        tap(dialog, "btn");
        await(() -> user.get() != null);
        // Success fills the callback and UConstants' session, closes the dialog and shows the
        // float button.
        assertEquals(10001, user.get().id);
        assertEquals("player01", user.get().username);
        assertEquals("10001", UConstants.USERID);
        assertEquals("player01", UConstants.USERNAME);
        assertFalse(dialog.isShowing());
        assertTrue(inWindows("iv_float").isShown());
    }

    @Test
    public void accountLoginRefusesEmptyPasswordThenLogsIn() throws Exception {
        Dialog order = accountLogin("");
        // The refusal toast is already there without awaiting, so an empty password is caught
        // before any request.
        assertEquals("请输入密码", lastToast());
        ((EditText) find(order, "et_password")).setText("pass123");
        find(order, "btn").performClick();
        await(() -> user.get() != null);
        assertEquals("player01", user.get().username);
        assertFalse(order.isShowing());
    }

    /** Drags the button to the right half, holding still for pause ms before letting go. */
    private void drag(View ball, long pause) {
        long t = SystemClock.uptimeMillis();
        // Down at (100,600), a move to (250,650), and up there. Only the move is followed by the
        // pause, so pause sets how long the finger rests.
        int[][] events = {{MotionEvent.ACTION_DOWN, 100, 600}, {MotionEvent.ACTION_MOVE, 250, 650}, {MotionEvent.ACTION_UP, 250, 650}};
        for (int[] e : events) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], e[1], e[2], 0);
            event.setLocation(10, 10); // the button follows the finger
            ball.dispatchTouchEvent(event);
            idle(e[0] == MotionEvent.ACTION_MOVE ? pause : 0);
        }
        // Lets work posted after the release run before the checks.
        idle(100);
    }

    @Test
    public void floatButtonOpensHomeAndShowsAgainWhenItCloses() throws Exception {
        accountLogin("pass123");
        await(() -> user.get() != null);
        View ball = inWindows("iv_float");
        assertTrue(ball.isShown());
        drag(ball, 0);
        assertNull("a quick drag opens no home window", inWindows("radioG"));
        // Released at x=250, the button snaps right and LEFT_WINDOW turns false.
        assertFalse("it snaps to the right", UConstants.LEFT_WINDOW);
        drag(ball, 600);
        assertFalse("a slow drag shows no hide hint", inWindows("goneview1").isShown());
        assertNull(inWindows("radioG"));
        // A click hides the button and opens the home panel. Closing the panel through iv_back
        // brings the button back once its exit animation ends.
        ball.performClick();
        assertFalse(ball.isShown());
        assertTrue(inWindows("radioG").isShown());
        inWindows("iv_back").performClick();
        idle(400);
        assertNull(inWindows("radioG"));
        assertTrue(ball.isShown());

        // held still, the hide hint shows; tapping it removes the button, and a new one may start
        // before the hint's two seconds are up
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 650, 0));
        idle(600);
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 250, 650, 0));
        inWindows("goneview1").performClick();
        assertNull(inWindows("iv_float"));
        FloatWindowManager.getInstance(activity);
        idle(2100);
    }

    private WindowTrumpet trumpets() throws Exception {
        // Installed before login so logout and switchuser land in these fields.
        ValnonorSDKManager.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void logout() {
                logouts.add(UConstants.USERID);
            }

            @Override
            public void switchuser(LoginCallback callback) {
                switched.set(callback);
            }
        });
        accountLogin("pass123");
        await(() -> user.get() != null);
        WindowTrumpet window = new WindowTrumpet(activity);
        ListView list = window.findViewById("list");
        // The panel lists three accounts, and tests wait for all of them before clicking.
        await(() -> list.getAdapter().getCount() == 3);
        return window;
    }

    @Test
    public void switchUserHandsTheGameTheChosenSubAccount() throws Exception {
        WindowTrumpet window = trumpets();
        ListView list = window.findViewById("list");
        // Row 1's switch1 picks the first sub-account.
        list.getAdapter().getView(1, null, list).findViewById(id("switch1")).performClick();
        LoginCallback sub = switched.get();
        assertEquals(20001, sub.id);
        assertEquals("小号一", sub.username);
        assertEquals("t-20001-a1b2", sub.uuid);
        // sign is the hex MD5 of id, uuid and GAME_ID concatenated, here 20001 then t-20001-a1b2
        // then the game id, UTF-8 encoded.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                .digest(("20001t-20001-a1b2" + UConstants.GAME_ID).getBytes("UTF-8"))), sub.sign);
        assertEquals("20001", UConstants.USERID);
        assertEquals("小号一", UConstants.USERNAME);
        idle(400);
        // The panel is gone once its 400 ms exit has run.
        assertFalse(list.isShown());
    }

    @Test
    public void logoutRemovesWindowsAndFloatAndTellsTheGame() throws Exception {
        WindowTrumpet window = trumpets();
        window.findViewById("re_logout").performClick();
        assertFalse(window.findViewById("list").isShown());
        assertNull(inWindows("iv_float"));
        // The listener sees an empty USERID, so the session is cleared before the game is told.
        assertEquals(List.of(""), logouts);
        assertEquals("", UConstants.USERNAME);
    }

    @Test
    public void aTransportFailureIsToldAndTheDialogStays() throws Exception {
        // Nothing listens on port 1, so the request fails at the transport level rather than with
        // a server reply.
        UConstants.BASE_URL = "http://127.0.0.1:1/";
        Dialog order = accountLogin("pass123");
        awaitToast("连接异常，请稍后再试");
        assertTrue(order.isShowing());
        assertNull(user.get());
    }
}
