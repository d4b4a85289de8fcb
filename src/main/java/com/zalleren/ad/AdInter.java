/*
 * Loads and shows an interstitial ad on request and keeps one loaded ad cached for the next
 * request. showInter() runs showInter(true) on the UI thread. That call shows a cached ad at once
 * or starts a load, and the listener shows the result only if it arrives within 3 s of the
 * request. When an ad closes, the listener calls showInter(false) to preload the next one without
 * showing it.
 */
package com.zalleren.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

public class AdInter {
    private static final String TAG = "AdInter";

    private Activity instance;


    private ATInterstitial interAd;
    private FrameLayout mFrameLayout;

    /**
     * Set when a load finishes but is not shown right away; consumed by the next showInter(true).
     */
    private boolean bInterLoaded = false;
    private boolean bInterLoading = false;
    /**
     * Last requested mode, read by the load callback to decide between showing the ad and caching
     * it.
     */
    boolean bShowInter = false;
    long tsInterRequest = 0;

    AdBanner adBanner;

    public AdInter() {
    }

    public AdInter(Activity _instance, FrameLayout _mFrameLayout) {
        instance = _instance;
        mFrameLayout = _mFrameLayout;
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

    public void showInter() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInter(true);
            }
        });
    }

    /**
     * With bShow false and an ad already cached, nothing is needed. Otherwise the request time is
     * recorded before the cache and loading checks, so a pending load can still be shown if it
     * finishes within 3 s of this call.
     */
    public void showInter(boolean bShow) {
        bShowInter = bShow;

        if (!bShow && bInterLoaded) return;

        tsInterRequest = System.currentTimeMillis();

        if (bShow && bInterLoaded) {
            bInterLoaded = false;
            interAd.show(instance);
            return;
        }

        // Only one load runs at a time; a second show request during a load just refreshes
        // bShowInter and the request time.
        if (bInterLoading) return;

        bInterLoading = true;

        if (interAd == null) {
            interAd = new ATInterstitial(instance, "YOUR_INTERSTITIAL_PLACEMENT_ID");

            interAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    // Preload the next interstitial without showing it
                    showInter(false);
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }

                @Override
                public void onInterstitialAdLoaded() {
                    bInterLoading = false;

                    // For a request at t = 0 s, a load finishing at 2.5 s is shown, while one
                    // finishing at 4 s is cached and shown by the next showInter(true).
                    if (bShowInter && System.currentTimeMillis() - tsInterRequest < 3000L) {
                        interAd.show(instance);
                        bShowInter = false;
                        bInterLoaded = false;
                    } else {
                        bInterLoaded = true;
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());

                    // Only the loading flag is cleared, so the next showInter call starts a fresh
                    // load.
                    bInterLoading = false;
                }
            });
        }
        interAd.load();
        showLog("inter加载开始");
    }
}
