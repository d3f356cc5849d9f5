/*
 * Stand-in for the licence checker's policy (com.google.android.a.a.t), written for this project.
 * It keeps the context and obfuscator it is built with and names the reason the checker (i)
 * gives when it refuses.
 */
package com.google.android.a.a;

import android.content.Context;

public class t {

    /** Reason passed to the callback when the app is not licensed. */
    static final int NOT_LICENSED = 561;

    final Context context;
    final a_2 obfuscator;

    public t(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
