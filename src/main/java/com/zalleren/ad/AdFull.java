/*
 * Loads and shows a full-screen interstitial ad and tracks its state in flags shared with the
 * listener. loadFull() starts a load, with a timer that clears the loading flag after 10 s in case
 * no result arrives. showFull() shows a ready ad or starts a load. The listener stores a loaded ad
 * for later, records whether an ad is on screen, reloads after close and then asks the shared
 * AdClass instance to show its interstitial two seconds later. onVideoCallback_ clears the pending
 * request index once per request.
 */
package com.zalleren.ad;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.zalleren.AdClass;

import java.util.Timer;
import java.util.TimerTask;

public class AdFull {
    private static final String TAG = "AdFull";

    private Activity instance;

    ATInterstitial fullScreenVideoAd;
    private FrameLayout mFrameLayout;

    /**
     * True while a load is pending, cleared by the load result or by the 10 s timer task.
     */
    boolean bFullLoading = false;
    /**
     * The reset task of the latest accepted load; cancelled when a newer load schedules its own.
     */
    TimerTask loadingResetTask;
    boolean bFullLoaded = false;
    boolean bShowFull = false;
    /**
     * Time of the last showFull() request; a load finishing within 3 s of it may be shown at once.
     */
    long tsFullRequest = 0;

    Timer taskTimer = new Timer();

    /**
     * True from the ad's show callback until it closes or its video reports an error.
     */
    public boolean bPresent = false;

    public void playVideoAd_() {

    }

    private int nVideoCallIndex_;

    public AdFull() {
    }

    public AdFull(Activity _instance, FrameLayout _mFrameLayout) {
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

    /**
     * Returns early while a load is pending, so overlapping calls start no second load. Each
     * accepted call cancels the previous 10 s reset task and schedules its own on the shared Timer.
     */
    public void loadFull(final int nIndex, boolean bShow) {
        bShowFull = bShow;

        if (bFullLoading) return;

        // Clear the loading flag if no load callback arrives within 10 seconds
        if (loadingResetTask != null) loadingResetTask.cancel();
        loadingResetTask = new TimerTask() {
            @Override
            public void run() {
                bFullLoading = false;
            }
        };
        taskTimer.schedule(loadingResetTask,10 * 1000);

        bFullLoading = true;

        if (fullScreenVideoAd == null) {
            fullScreenVideoAd = new ATInterstitial(instance, "YOUR_INTERSTITIAL_PLACEMENT_ID");

            // The listener is attached once, when the ad object is first created.
            fullScreenVideoAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    ctrlBgm(0);
                    bPresent = true;
                }
                @Override
                public void onInterstitialAdLoaded() {
                    bFullLoading = false;
                    // Shows at once only if bShowFull is set and the request is under 3 s old. A
                    // load that finishes later is kept and reported by isAdReady() for the next
                    // showFull().
                    if (bShowFull && System.currentTimeMillis() - tsFullRequest < 3000L) {
                        fullScreenVideoAd.show(instance);
                        bShowFull = false;
                    } else {
                        bFullLoaded = true;
                    }
                }
                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                    bFullLoading = false;
                }
                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                }
                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    bPresent = false;
                    ctrlBgm(1);

                    // Reloading right after close keeps an ad ready for the next showFull().
                    loadFull(-1,false);
                    onVideoCallback_(1);
                    // The Handler is created on the thread running this callback and posts the
                    // follow-up request to that thread's looper after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdClass.getInst().showInter();
                        }
                    },2000);
                }
                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                }
                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    // The end-of-video and close callbacks both report flag 1. Whichever arrives
                    // first consumes the pending index, so the second does nothing.
                    onVideoCallback_(1);
                }
                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                    onVideoCallback_(0);
                    bPresent = false;
                }

            });
        }
        fullScreenVideoAd.load();
    }

    public void showFull(int nIndex) {
        tsFullRequest = System.currentTimeMillis();
        // A ready ad is shown directly. Otherwise a load starts and flag 2 is reported right away,
        // which clears the index just stored.
        if (fullScreenVideoAd != null && fullScreenVideoAd.isAdReady()) {
            bFullLoaded = false;
            nVideoCallIndex_ = nIndex;
            fullScreenVideoAd.show(instance);
        }
        else {
            loadFull(nIndex, true);
            showLog("插屏广告:广告加载中，请稍后播放");
            nVideoCallIndex_ = nIndex;
            onVideoCallback_(2);
        }
    }

    public boolean isAdReady() {
        return (fullScreenVideoAd != null && fullScreenVideoAd.isAdReady());
    }

    /**
     * Reports at most once per request: the first call resets the index to -1 and later calls
     * return early. Flag 0 comes from video errors, 1 from video end or close, and 2 from showFull
     * when no ad is ready.
     */
    private void onVideoCallback_(int flag) {
        if (nVideoCallIndex_ < 0) return;

        nVideoCallIndex_ = -1;
    }
}
