/*
 * Stand-in for the AppBrain banner view (com.appbrain.k), written for this project.
 * A plain view with no ad inventory behind it: c() requests a banner, and the listener set with
 * a(listener) hears onAdNotLoaded on the main thread; the view takes no space.
 */
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class k extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a listener;

    public k(Context context) {
        super(context);
    }

    /** Requests a banner; the answer goes to whichever listener is set when it arrives. */
    public void c() {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdNotLoaded();
                }
            }
        });
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** No banner is ever shown, so the view takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
