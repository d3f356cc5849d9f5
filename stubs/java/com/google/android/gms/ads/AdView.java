/*
 * Stand-in for the Google Play services (AdMob) banner view, written for this project.
 * A plain view: there is no ad server behind it, so every load ends in onAdFailedToLoad
 * (ERROR_CODE_INTERNAL_ERROR), delivered on the main thread as the real view does, and the view
 * itself takes no space.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real view lets the size be set only once and needs it before loadAd. This one checks
     * neither.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                Log.w(TAG, "No ad for unit " + adUnitId + " size " + adSize + " (" + request + ")");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    /** Nothing refreshes in the background, so there is nothing to hold back. */
    public void pause() {
    }

    /** Drops any load still waiting to report and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    /** No ad is ever shown, so the view takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
