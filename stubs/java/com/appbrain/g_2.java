/*
 * Stand-in for the AppBrain ad service (com.appbrain.g_2), written for this project.
 * It wraps list adapters and owns the "more apps" menu item; with no offer wall behind this
 * stand-in, the item it is handed stays hidden.
 */
package com.appbrain;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ListAdapter;

public class g_2 {

    g_2() {
    }

    /** Wraps the app's list adapter for ad rows. */
    public a_2 a(Context context, ListAdapter adapter) {
        return new a_2(adapter);
    }

    /** Title of the offer menu item. */
    public CharSequence c(Context context) {
        return "More apps";
    }

    /** Takes over the offer menu item; there is no offer wall to open, so it is hidden. */
    public void a(Context context, MenuItem item) {
        item.setVisible(false);
    }
}
