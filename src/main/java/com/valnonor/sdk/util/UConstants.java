package com.valnonor.sdk.util;

import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the session. A game or test may change the settings before init; BASE_URL points
 * at the stand-in platform server on this machine (stubs/).
 */
public class UConstants {

    public static String BASE_URL = "http://127.0.0.1:8090/";
    public static String URL_AGREEMENT = BASE_URL + "agreement.html";
    public static String URL_POLICY = BASE_URL + "policy.html";
    public static String URL_INVITE = BASE_URL + "download.html";
    public static String URL_SERVICE = BASE_URL + "service";
    public static String BOX_PACKAGE_NAME = "com.valnonor.box";
    public static String GAME_ID = "1001";

    /**
     * Landscape, set by init from the activity's orientation.
     */
    public static boolean ISLAN = false;
    /**
     * On while a user is logged in: the float button may show.
     */
    public static boolean SHOW_WINDOW = false;
    public static boolean LEFT_WINDOW = true;
    public static String USERID = "";
    public static String USERNAME = "";

    private static final List<BaseWindow> WINDOWS = new ArrayList<>();

    public static void addWindow(BaseWindow window) {
        WINDOWS.add(window);
    }

    /**
     * Called when a window's exit animation ends. The float button shows again once no window is
     * left.
     */
    public static void removeWindow() {
        BaseWindow window = WINDOWS.remove(WINDOWS.size() - 1);
        if (WINDOWS.isEmpty()) {
            FloatWindowManager.getInstance(window.getContext()).showFloatView();
        }
    }

    /**
     * Dismisses every open window, each with its exit animation.
     */
    public static void removeAllWindows() {
        for (BaseWindow window : new ArrayList<>(WINDOWS)) {
            window.dismiss();
        }
    }

    /**
     * Removes every open window at once, without animation.
     */
    public static void removeAllWindowsAtOnce() {
        for (BaseWindow window : WINDOWS) {
            window.remove();
        }
        WINDOWS.clear();
    }
}
