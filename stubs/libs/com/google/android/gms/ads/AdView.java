// Stand-in for the mobile ads SDK (ad service, not rebuilt): a banner view declared in layouts.
// It stays empty: every load reports onAdFailedToLoad ("no ad service") on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noAdService());
                }
            }
        });
    }

    /** Drops any result still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
