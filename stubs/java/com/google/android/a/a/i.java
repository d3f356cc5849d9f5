/*
 * Stand-in for the licence checker (com.google.android.a.a.i), written for this project.
 * The check always refuses: a(m) answers dontAllow(NOT_LICENSED) on the main thread. a() releases
 * the checker, dropping an answer that has not been delivered yet.
 */
package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {

    private final Context context;
    private final t policy;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public i(Context context, t policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /** Runs the check; the answer is always "not licensed". */
    public synchronized void a(final m callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.dontAllow(t.NOT_LICENSED);
            }
        });
    }

    /** Releases the checker. */
    public synchronized void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
