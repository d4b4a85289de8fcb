/*
 * Tests AdFull's full-screen ad flow. Interstitial loads here succeed only when online and report
 * on the main looper, and a shown ad is a full-screen dialog. The shared AdClass gets the same
 * activity and layout as the AdFull under test, because closing a full ad is expected to bring up
 * an AdClass interstitial. Dialogs are found through AdInterTest.shownAd.
 */
package com.zalleren.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zalleren.AdClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdFullTest {
    private AdFull full;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // AdClass is one instance shared by all tests, so it is initialised again with this test's
        // activity. Without this, it would have no interstitial helper, or a previous test's, when
        // a close leads to its interstitial.
        AdClass.getInst().init(activity, layout);
        full = new AdFull(activity, layout);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showFullWithNoAdReadyLoadsAndShows() {
        full.showFull(0);
        idle();
        assertTrue(AdInterTest.shownAd() != null);
        assertTrue(full.bPresent);
    }

    @Test
    public void readyAdIsShownThenNextLoadedAndInterstitialFollows() {
        full.loadFull(0, false);
        idle();
        assertNull(AdInterTest.shownAd());
        assertTrue(full.isAdReady());

        full.showFull(0);
        Dialog ad = AdInterTest.shownAd();
        assertTrue(ad != null);
        // Showing uses up the ready ad.
        assertFalse(full.isAdReady());
        assertTrue(full.bPresent);

        // Dismissing the dialog makes ATInterstitial report video end and then close.
        ad.dismiss();
        idle();
        assertFalse(full.bPresent);
        assertTrue("next ad loaded after close", full.isAdReady());
        assertNull(AdInterTest.shownAd());

        // The interstitial appears only after 2 more seconds of looper time, and it is a different
        // dialog from the first ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog inter = AdInterTest.shownAd();
        assertTrue("AdClass interstitial shown 2 s after close", inter != null);
        assertNotSame(ad, inter);
    }

    @Test
    public void secondLoadWhilePendingStartsNoSecondLoad() {
        // Clears what setUp queued, so the looper holds only what the two loadFull calls post.
        idle();
        full.loadFull(0, false);
        full.loadFull(0, false);
        // One task makes the ad ready and leaves the looper idle. So the second loadFull, made
        // while the first was pending, posted no load of its own.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(full.isAdReady());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
