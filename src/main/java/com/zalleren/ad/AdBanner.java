/*
 * Manages one banner ad in a white container at the top of a given FrameLayout, sized from the
 * screen height. showBanner() decides whether to reuse the view already in the container, wait for
 * a load in progress, or start a new load. The listener fills, clears or drops the container and
 * view as results arrive. hideBanner() only hides the container, while removeBanner() also empties
 * it. onTimer(), called repeatedly by the owner, counts ticks and re-requests the banner every
 * INTERVAL_REFRESH ticks while it is wanted, and once, INTERVAL_REFRESH ticks later, after the user
 * clicked or closed it.
 */
package com.zalleren.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class AdBanner {
    private static final String TAG = "AdBanner";

    /**
     * Activity used for UI-thread posting, display metrics and building the ad view.
     */
    private Activity instance;
    /**
     * Created on the first load and reused; set back to null after a failed load so the next load
     * builds a fresh view.
     */
    private ATBannerView bannerAd;

    /**
     * Parent layout supplied by the caller; the banner container is added to it once.
     */
    private FrameLayout mFrameLayout;
    private FrameLayout mBannerContainer;
    private int bannerWidth;
    private int bannerHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * True from the start of a load until the listener reports success or failure.
     */
    private boolean bBannerLoading;

    /**
     * Ticks counted while the banner is wanted; reset each time it reaches INTERVAL_REFRESH.
     */
    private int nSec = 0;
    private int INTERVAL_REFRESH = 30;

    /**
     * Separate tick counter that runs only after a click or close has set bManualClose; the flag is
     * cleared once its re-request is posted.
     */
    private int nSecManual = 0;
    private boolean bManualClose = false;

    /**
     * Last requested visibility; the load callback reads it to choose the container's visibility.
     */
    private boolean bShowBanner;

    /**
     * Start time of the most recent load, used for the 10 s in-progress window and the 60 s reuse
     * window in showBanner.
     */
    private long nBannerTs;

    public AdBanner() {
    }

    /**
     * Reads the full physical display size, including any system bar area, before init() uses it
     * for the banner geometry.
     */
    public AdBanner(Activity _instance, FrameLayout _mFrameLayout) {
        instance = _instance;
        mFrameLayout = _mFrameLayout;

        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        init();
    }

    private void toast(final String msg) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLog(String tip) {
        Log.d(TAG, tip);
    }

    private void ctrlBgm(int flag) {
    }

    public void init() {
        // Guard keeps repeated init() calls from adding a second container.
        if (mBannerContainer == null) {
            mBannerContainer = new FrameLayout(instance);
            mBannerContainer.setVisibility(View.INVISIBLE);
            mBannerContainer.setBackgroundColor(Color.WHITE);

            // Banner size is scaled from a 750-unit-high design to the screen height
            float scale = screenHeight / 750.0f;

            // Width works out to the screen height and height to 120/750 of it. For a 2400x1080
            // landscape screen: scale = 1.44, width = 1080, height = 172 (172.8 truncated), left
            // margin = (2400 - 1080) / 2 = 660.
            bannerWidth = (int)(750 * scale);
            bannerHeight = (int)(120 * scale);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth,bannerHeight);

            float left = (screenWidth  - bannerWidth ) / 2.0f;

            params.leftMargin = (int)left;
            params.topMargin = 0;

            mFrameLayout.addView(mBannerContainer,params);
        }
    }

    public void showBanner() {
        showBanner(true);
    }

    /**
     * Load attempts are rate-limited: a call within 10 s of the last load start returns while that
     * load is still pending, and a call within 60 s that finds a banner already in the container
     * just applies the requested visibility and returns.
     */
    public void showBanner(boolean bShow) {
        bShowBanner = bShow;

        if (bBannerLoading && System.currentTimeMillis() - nBannerTs < 10000L) {
            return;
        }

        if (mBannerContainer.getChildCount() > 0 && System.currentTimeMillis() - nBannerTs < 60000L) {
            mBannerContainer.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
            return;
        }

        // Recording the time before loading is what opens both timing windows above for later
        // calls.
        nBannerTs = System.currentTimeMillis();
        bBannerLoading = true;

        // The listener is attached only when the view is created, so one listener serves every
        // later load of the same view.
        if (bannerAd == null) {
            bannerAd = new ATBannerView(instance);
            bannerAd.setPlacementId("YOUR_BANNER_PLACEMENT_ID");

            // The view takes the full screen width here, but once loaded it is re-added to the
            // container with MATCH_PARENT and so takes the container's size.
            int width = instance.getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerAd.setLayoutParams(params);

            bannerAd.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    showLog("onBannerAdLoaded");

                    bBannerLoading = false;
                    // Any earlier view is removed first so the container never holds more than one
                    // banner.
                    mBannerContainer.removeAllViews();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.TOP|Gravity.CENTER);
                    mBannerContainer.addView(bannerAd,0,params);

                    mBannerContainer.setVisibility(bShowBanner ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    bBannerLoading = false;
                    mBannerContainer.removeAllViews();
                    // Dropping the view makes the next showBanner() call build and configure a new
                    // one.
                    bannerAd = null;
                }

                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {
                    // removeBanner() empties the container, so the next showBanner() fails the
                    // reuse check and starts a new load. bManualClose lets onTimer() schedule that
                    // request.
                    removeBanner();
                    bManualClose = true;
                }

                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    removeBanner();
                    bManualClose = true;
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    showLog("onBannerAutoRefreshFail" + adError.getFullErrorInfo());
                }
            });
        }

        bannerAd.loadAd();
        showLog("banner加载开始");
    }

    /**
     * Keeps the loaded view in the container, so a showBanner() within 60 s of the last load start
     * only makes it visible again.
     */
    public void hideBanner() {
        bShowBanner = false;

        if (mBannerContainer == null) return;

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void removeBanner() {
        bShowBanner = false;

        if (mBannerContainer == null) return;

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerContainer != null)mBannerContainer.removeAllViews();
                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Each call counts one tick. Both counters can fire on the same tick, giving two showBanner()
     * posts, of which the second is normally stopped by the 10 s loading window. With
     * INTERVAL_REFRESH = 30, a wanted banner is re-requested on ticks 30, 60, 90 and so on, and a
     * new load starts only if 60 s have passed since the last one began.
     */
    public void onTimer() {
        if (bManualClose)
        {
            nSecManual++;
            if (nSecManual >= INTERVAL_REFRESH)
            {
                nSecManual = 0;
                bManualClose = false;
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBanner();
                    }
                });
            }
        }

        // The regular refresh count pauses while the banner is hidden or removed.
        if (!bShowBanner) return;

        nSec++;
        if (nSec >= INTERVAL_REFRESH)
        {
            nSec = 0;
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            });
        }
    }
}
