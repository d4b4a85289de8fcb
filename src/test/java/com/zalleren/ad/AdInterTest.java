/*
 * Tests how AdInter loads, holds and shows interstitials. A load here succeeds only with an active
 * network and reports on the main looper, and a show opens a full-screen dialog. Tests call
 * showInter and idle the looper to deliver load results. They then check the latest dialog to see
 * whether an ad is on screen. AdFullTest also uses shownAd.
 */
package com.zalleren.ad;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdInterTest {
    private Activity activity;
    private AdInter inter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        inter = new AdInter(activity, layout);
    }

    /** The stand-in shows an ad as a full-screen dialog; null when none is on screen. */
    static Dialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog even after it is dismissed, so the isShowing check
        // is what makes a closed ad read as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showInterLoadsAndShowsAndPreloadsAfterClose() {
        inter.showInter();
        idle();
        Dialog ad = shownAd();
        assertTrue(ad != null);

        ad.dismiss();
        idle();
        assertNull(shownAd());
        // The ad preloaded after close is shown at once
        inter.showInter();
        // There is no idle before this check, so the preloaded ad must already have been ready and
        // shown at once.
        assertTrue(shownAd() != null);
    }

    @Test
    public void showInterFalseCachesForNextShowInter() {
        // Passing false loads an ad without showing it, and AdInter keeps the loaded ad.
        inter.showInter(false);
        idle();
        assertNull(shownAd());

        inter.showInter();
        assertTrue(shownAd() != null);
    }

    @Test
    public void loadEndingThreeSecondsAfterRequestIsCachedNotShown() {
        inter.showInter();
        // Moves the clock forward 3 s before the queued load result runs, so the load ends 3 s
        // after the request. AdInter is expected to keep that late ad instead of showing it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        idle();
        assertNull(shownAd());

        inter.showInter();
        assertTrue(shownAd() != null);
    }

    @Test
    public void failedLoadLetsNextCallLoadAgain() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, ATInterstitial reports a load failure.
        shadowOf(cm).setActiveNetworkInfo(null);
        inter.showInter();
        idle();
        assertNull(shownAd());

        shadowOf(cm).setActiveNetworkInfo(online);
        // After the failure, showInter starts a new load, and that load shows.
        inter.showInter();
        idle();
        assertTrue(shownAd() != null);
    }
}
