package com.si.roposovideodownloader.AdUtils;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad helper: the ad network's SDK can't be had here, so no ad is loaded or shown.
 * The interstitial step runs its callback at once; the native and banner boxes stay empty.
 */
public class AdmobGeneral {

    private static final AdmobGeneral instance = new AdmobGeneral();

    public interface AdmobCallback {
        void callbackCall();
    }

    public static AdmobGeneral getInstance() {
        return instance;
    }

    public void displayAdmobInterstitial(Activity activity, AdmobCallback callback) {
        callback.callbackCall();
    }

    public void loadAdmobNativeWithLoader(Activity activity, FrameLayout frameLayout) {
    }

    public void loadAdmobbannerWithLoader(Activity activity, LinearLayout adView) {
    }
}
