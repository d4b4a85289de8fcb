/*
 * Tests AdBanner on a landscape screen 2400 wide. A banner load here succeeds only while an active
 * network is set, and it reports on the main looper. Each test builds a fresh activity whose
 * content is a FrameLayout and takes AdBanner's container from that layout. It then drives shows,
 * hides, removals, clicks and timer ticks, idling the looper so load results arrive. Going offline
 * shows whether a new load happened, since a failed load is expected to empty the container.
 */
package com.zalleren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land")
public class AdBannerTest {
    private Activity activity;
    private FrameLayout layout;
    private AdBanner banner;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        banner = new AdBanner(activity, layout);
        // The container is read right after construction, so AdBanner is expected to add it as the
        // layout's first child in its constructor, before any show.
        container = (FrameLayout) layout.getChildAt(0);
        // Runs whatever the constructor posted, so each test starts with an empty main-looper
        // queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds the device's original network info, so going back online restores the object that
     * ATBannerView.loadAd checks.
     */
    private NetworkInfo online;

    private void setOnline(boolean b) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, while it is still the real info. A capture made after
        // going offline would store null and keep the device offline.
        if (online == null) online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(b ? online : null);
    }

    private void tick(int n) {
        // Calls onTimer directly, once per tick, so the tests count ticks instead of waiting on a
        // real timer.
        for (int i = 0; i < n; i++) banner.onTimer();
    }

    @Test
    public void showBannerFillsWhiteContainerAtTopAndHidesAndReuses() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(1080, params.width);
        assertEquals(172, params.height);
        // 660 is (2400 − 1080) / 2, which centres the 1080-wide container on the 2400-wide screen.
        assertEquals(660, params.leftMargin);
        assertEquals(0, params.topMargin);
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());

        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        View view = container.getChildAt(0);
        assertTrue(view instanceof ATBannerView);
        assertEquals(View.VISIBLE, container.getVisibility());

        banner.hideBanner();
        assertEquals(View.INVISIBLE, container.getVisibility());
        // Offline, a new load would fail and empty the container
        setOnline(false);
        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        // This is the same object as before the hide, so the second show reused the view instead
        // of loading a new one.
        assertSame(view, container.getChildAt(0));

        banner.removeBanner();
        assertEquals(0, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void onTimerRequestsAgainWhileWantedAndOnceAfterClick() {
        banner.showBanner();
        // Lets 61 s of looper time pass after the first show, as the test does again before its
        // last run of ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // Offline, the re-request shows as a failed load that empties the container
        setOnline(false);
        tick(29);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        // After 29 ticks the view is still there. The thirtieth tick makes the re-request, which
        // fails offline and empties the container.
        tick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        setOnline(true);
        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();

        // The view's click listener reports onBannerClicked, and the container is expected to be
        // empty at once.
        container.getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        tick(30);
        shadowOf(Looper.getMainLooper()).idle();
        // Thirty ticks after the click, one re-request has loaded the banner again and shown it.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());

        // The click's single re-request is spent, so a banner the owner hid stays hidden
        banner.hideBanner();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tick(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void failedLoadEmptiesContainerAndNextShowBuildsNewView() {
        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        View first = container.getChildAt(0);
        banner.removeBanner();

        setOnline(false);
        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        setOnline(true);
        banner.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getChildAt(0) instanceof ATBannerView);
        // A view whose load failed is dropped, so the next show builds a new ATBannerView instead
        // of reusing the first.
        assertNotSame(first, container.getChildAt(0));
    }
}
