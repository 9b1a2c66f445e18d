/*
 * Checks the consent flow. The first init shows the privacy dialog, and tv_enter closes it, stores
 * "1" under "first" and runs the init callback once. A second init then calls back immediately
 * without showing another dialog.
 */
package com.valnonor.sdk;

import android.app.Dialog;

import com.valnonor.sdk.ui.PrivacyDialog;
import com.valnonor.sdk.util.Util;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConsentTest extends SdkTestBase {

    @Test
    public void enterStoresConsentAndASecondInitSkipsTheDialog() {
        AtomicInteger inits = new AtomicInteger();
        ValnonorSDKManager.getInstance().init(activity, inits::incrementAndGet);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());

        find(dialog, "tv_enter").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", Util.getSP(activity, "first"));
        // Runs the looper 600 ms so work posted after the click finishes before the count is
        // checked.
        idle(600);
        assertEquals(1, inits.get());

        ValnonorSDKManager.getInstance().init(activity, inits::incrementAndGet);
        assertEquals(2, inits.get());
        // The latest dialog is still the first one, so the second init opened none.
        assertEquals(dialog, latestDialog());
    }
}
