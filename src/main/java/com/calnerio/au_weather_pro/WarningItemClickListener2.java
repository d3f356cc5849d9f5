/*
 * Tap handler for the warnings list that shows a post's stored link in an alert, unless it equals
 * the feed's own address.
 */
package com.calnerio.au_weather_pro;

import android.view.View;
import android.widget.AdapterView;

final class WarningItemClickListener2 implements AdapterView.OnItemClickListener {
	final Warnings warnings;

	WarningItemClickListener2(Warnings warnings) {
		this.warnings = warnings;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Position indexes warnings.items directly, so the list must show the items in that order.
        String itemLink = ((RssPost) this.warnings.items.get(position)).getDate();
        if (!itemLink.equals(this.warnings.feedUrl)) {
            Common.showAlert(itemLink, this.warnings.activityContext);
        }
    }
}
