/*
 * On a tap, shows an alert with the tapped post's date field, which RssHandler fills from the link
 * tag, unless that value equals the fragment's feedUrl.
 */
package com.calnerio.au_weather_pro;

import android.view.View;
import android.widget.AdapterView;

// Show alert when item clicked on
final class WarningItemClickListener implements AdapterView.OnItemClickListener {

    final fragWarnings warnings;
    WarningItemClickListener(fragWarnings w) { warnings = w; }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {

        RssPost post = (RssPost) warnings.warnings.get(position);
        if (!post.getDate().equals(warnings.feedUrl))
            Common.showAlert(post.getDate(), warnings.context);

    }
}
