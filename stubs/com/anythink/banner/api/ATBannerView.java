/*
 * Stand-in for the ad SDK's banner view, written for this project: the SDK and its ad service are
 * not served here. A load succeeds when the device has an active network and fails otherwise; the
 * result is reported on the main thread. A click on the view reports onBannerClicked.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBannerClicked(new ATAdInfo());
            }
        });
    }

    public void setPlacementId(String _placementId) {
        placementId = _placementId;
    }

    public void setBannerAdListener(ATBannerListener _listener) {
        listener = _listener;
    }

    public void loadAd() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        final boolean bOnline = info != null && info.isConnected();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (bOnline) {
                    listener.onBannerLoaded();
                } else {
                    listener.onBannerFailed(new AdError("banner " + placementId + ": no active network"));
                }
            }
        });
    }
}
