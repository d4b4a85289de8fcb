/*
 * Stand-in for the ad SDK's interstitial, written for this project: the SDK and its ad service are
 * not served here. A load succeeds when the device has an active network and fails otherwise; the
 * result is reported on the main thread. The loaded ad is ready until it is shown. Showing it opens
 * a plain full-screen dialog, the video, which ends when the user closes it.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Context context;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;
    private boolean bReady = false;

    public ATInterstitial(Context _context, String _placementId) {
        context = _context;
        placementId = _placementId;
    }

    public void setAdListener(ATInterstitialListener _listener) {
        listener = _listener;
    }

    public void load() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        final boolean bOnline = info != null && info.isConnected();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bOnline) {
                    bReady = true;
                    if (listener != null) listener.onInterstitialAdLoaded();
                } else if (listener != null) {
                    listener.onInterstitialAdLoadFail(new AdError("interstitial " + placementId + ": no active network"));
                }
            }
        });
    }

    public boolean isAdReady() {
        return bReady;
    }

    public void show(Activity activity) {
        if (!bReady) return;
        bReady = false;

        // The ad plays full screen until the user has watched it and closed it
        final ATAdInfo info = new ATAdInfo();
        Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener == null) return;
                listener.onInterstitialAdVideoEnd(info);
                listener.onInterstitialAdClose(info);
            }
        });
        screen.show();
        if (listener == null) return;
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
    }
}
