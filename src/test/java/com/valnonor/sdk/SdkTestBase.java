package com.valnonor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindowManager;
import com.valnonor.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh stand-in platform server (stubs/) with the shipped data, a new Activity,
 * and the SDK's session and registries emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected PlatformServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0, dataPath());
        UConstants.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        UConstants.USERID = "";
        UConstants.USERNAME = "";
        UConstants.SHOW_WINDOW = false;
        UConstants.ISLAN = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Field instance = FloatWindowManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field windows = UConstants.class.getDeclaredField("WINDOWS");
        windows.setAccessible(true);
        ((List<?>) windows.get(null)).clear();
    }

    /**
     * The data file the server starts from; null is the shipped default.
     */
    protected String dataPath() throws Exception {
        return null;
    }

    /**
     * Logs in the data's first user, as a successful login leaves the session.
     */
    protected void loggedIn() {
        UConstants.USERID = "10001";
        UConstants.USERNAME = "player01";
        UConstants.SHOW_WINDOW = true;
    }

    /**
     * Runs the main looper, letting pool threads answer, until the condition holds.
     */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lets posted work and animations up to millis run.
     */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected int id(String name) {
        return MResource.getViewId(activity, name);
    }

    protected View find(View root, String name) {
        return root.findViewById(id(name));
    }

    protected View find(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    protected String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
