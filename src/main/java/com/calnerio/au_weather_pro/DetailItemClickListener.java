/*
 * Handles taps on the station detail grid. The tapped row's SummaryItem is taken by position from
 * the fragment's station, and its icon resource id picks the action. The actions are: open a geo
 * map intent at the station's coordinates, open the station chart or history with the argument
 * "24", show the closest radar's request URL, share the station's detail text, or otherwise toast
 * the item's message. Most lookups go through StationData, Radar and Common.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calnerio.au_weather_retro.R;

// Click listener for station details grid (radar, map, share, etc.)
final class DetailItemClickListener implements AdapterView.OnItemClickListener {
    final fragDetail detail;
    final Context context;
    DetailItemClickListener(fragDetail fragment, Context c) {

        this.detail = fragment; this.context = c;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View v, int position, long id) {

        Common.logDebug("grid click=" + position);
        // The row position indexes the station's summaryItems directly, so the grid must be built
        // from that same list in the same order.
        SummaryItem item = detail.station.summaryItems.get(position);

        // Cases compare drawable ids, so items with the same icon get the same action, and both
        // radar icons lead to one branch.
        switch (item.iconId) {
            case R.drawable.ic_action_map:
                // Any exception while building or starting the map intent, including no installed
                // app handling geo URIs, ends in a failure toast instead of a crash.
                try {

                    Toast.makeText(Common.appContext, "Opening map...", Toast.LENGTH_LONG).show();
                    String uri;
                    uri = "geo:";
                    Intent geoIntent = new Intent(Intent.ACTION_VIEW);
                    double[] coords = StationData.getStationCoordinates(detail.station.locationId, Common.appContext);
                    // The URI puts coords[0] before coords[1] and adds zoom 15; for example,
                    // coords {-33.9, 151.2} give "geo:-33.9,151.2?z=15".
                    geoIntent.setData(Uri.parse(uri + coords[0] + "," + coords[1] + "?z=15" ));
                    detail.startActivity(geoIntent);

                } catch (Exception e) {
                    Toast.makeText(Common.appContext, "Could not open map.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.drawable.ic_action_picture:

                StationData.openStationChart(detail.station.locationId, "24", context);
                break;
            case R.drawable.ic_action_view_as_list:

                StationData.openStationHistory(detail.station.locationId, "24", Common.appContext);
                break;
            case R.drawable.radarsw:
            case R.drawable.radars:

                Location loc = new Location("me");
                loc.setLatitude(detail.station.latitude);
                loc.setLongitude(detail.station.longitude);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Common.appContext);
                // The saved range is appended to the closest radar id as text; with no saved
                // preference the range is "2", so a closest id "X" becomes "X2".
                String radarRange = prefs.getString("radarRange", "2");
                String radarId = Radar.getClosestRadar(Common.appContext, loc) + radarRange;
                String radarUrl = Radar.getIdrRequestUrl(radarId, Common.appContext);

                Common.showMessage(radarUrl, "radar:" + radarId, context);

                break;
            case R.drawable.ic_action_share:

                Location fLoc = new Location("me");
                fLoc.setLatitude(detail.station.latitude);
                fLoc.setLongitude(detail.station.longitude);

                // The share body is the station detail for the nearest forecast location id, and
                // the header is the first two station summary fields joined by a space.
                int fId = Common.getClosestForecastLocId(Common.appContext, fLoc);
                String fData = StationData.getStationDetail(detail.station.locationId, fId, Common.appContext);

                String summary[] =  StationData.getStationSummary(detail.station.locationId, Common.appContext);
                String header = summary[0] + " " + summary[1];
                Common.shareText(Common.appContext, header, fData);
                break;

            default:
                // Items whose icon matches no case just show their message in a short toast.
                Toast.makeText(Common.appContext, item.message, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
