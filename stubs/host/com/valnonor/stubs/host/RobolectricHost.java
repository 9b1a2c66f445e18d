package com.valnonor.stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valnonor.example.GameActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in of the Android host for the README's start command, not a test: Robolectric plays the
 * device, PlatformServer (the stand-in platform server) the platform, and this class the person at
 * the screen, who consents, then logs in by account on the example game (example/GameActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class RobolectricHost {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(RobolectricHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer server = PlatformServer.start(0, null);
        UConstants.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        // The box app is there but too old to take the login link, so the person goes on by phone,
        // then by account.
        PackageInfo box = new PackageInfo();
        box.packageName = UConstants.BOX_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(box);
        shadowOf(app).checkActivities(true);

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        tap(ShadowDialog.getLatestDialog(), "tv_enter");
        idle(600);
        tap(ShadowDialog.getLatestDialog(), "btn");
        idle(100);
        tap(ShadowDialog.getLatestDialog(), "order_login");
        idle(100);
        Dialog account = ShadowDialog.getLatestDialog();
        ((EditText) find(account, "et_username")).setText("player01");
        ((EditText) find(account, "et_password")).setText("pass123");
        tap(account, "tv_agree");
        tap(account, "btn");
        for (int i = 0; i < 100 && UConstants.USERID.isEmpty(); i++) {
            idle(50);
        }
        System.out.println("session uid: " + UConstants.USERID + ", float button shown: " + UConstants.SHOW_WINDOW + " (" + game.getClass().getSimpleName() + ")");
        server.stop();
    }

    private static View find(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getViewId(dialog.getContext(), id));
    }

    private static void tap(Dialog dialog, String id) {
        find(dialog, id).performClick();
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
