/*
 * Holds the one shared set of ad helpers that other parts reach through getInst(). init() takes the
 * host's Activity and FrameLayout and creates the interstitial helper with them; showInter() hands
 * on to it.
 */
package com.zalleren;

import android.app.Activity;
import android.widget.FrameLayout;

import com.zalleren.ad.AdInter;

public class AdClass {
    private static final AdClass inst = new AdClass();

    private AdInter adInter;

    private AdClass() {
    }

    public static AdClass getInst() {
        return inst;
    }

    public void init(Activity _instance, FrameLayout _mFrameLayout) {
        adInter = new AdInter(_instance, _mFrameLayout);
    }

    public void showInter() {
        adInter.showInter();
    }
}
