package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ContextMenu;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calnerio.au_weather_retro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Outside debug builds the ad and analytics paths run on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ServerTest {

    /**
     * This is captured when the test instance is made, before the drawer replaces the list with
     * the remote setting.
     */
    private final String networks = Flavour.adNetworkList;

    @After
    public void restoreFlavour() {
        // Static flags outlive a test, so they are put back to the build's values for the next
        // one.
        Flavour.isDebug = true;
        Flavour.adNetworkList = networks;
    }

    static boolean logged(String tag, String text) {
        // ShadowLog keeps every log of the test, so this is true if any message under tag contains
        // text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void bannersFallBackToNextNetworkAndInterstitialAndListGetsAds() {
        Flavour.isDebug = false;
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        assertTrue(logged("Tracker", "screenName=MainDrawer"));

        // the smart banner failed, then the alternate banner, then the next network took its turn
        fragSummary summary = MainDrawerTest.summary(drawer);
        // -1x-2 is the smart banner's size: full width, automatic height.
        assertTrue(logged("AdView", "size -1x-2"));
        assertTrue(logged("AdView", "size 320x50"));
        assertEquals("admob,smaato,applift", String.join(",", summary.mediationNetworks));
        // Index 2 is applift in the list just checked.
        assertEquals(2, summary.mediationIndex);
        // a turn to landscape reloads the ads: AppLift's banner, then, with every network tried, the interstitial
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling this directly, rather than rotating, keeps the activity from being recreated.
        summary.onConfigurationChanged(landscape);
        settle();
        assertEquals(1, summary.adContainer.getChildCount());
        assertTrue(summary.adContainer.getChildAt(0) instanceof com.appbrain.k);
        // The second change finds every network already tried, which leads to the interstitial.
        summary.onConfigurationChanged(landscape);
        settle();
        assertTrue(logged("InterstitialAd", "No interstitial for unit " + Flavour.interstitialAdUnitId));

        // the favourites list goes through the ad list adapter, and its rows still open their station
        fragFavourites favourites = FavouritesDrawerTest.favourites(drawer);
        StationSettings.saveSetting(drawer, 70351, "favourite", "yes");
        // The event makes the favourites list reload with the newly saved favourite.
        de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("favs updated"));
        ListView list = favourites.getView().findViewById(android.R.id.list);
        assertTrue(list.getAdapter() instanceof com.appbrain.a_2);
        shadowOf(list).performItemClick(0);
        settle();
        assertEquals("Canberra Airport", MainDrawerTest.text(drawer, R.id.txtStation));

        // the help menu carries the ad service's item
        ContextMenu help = new ContextMenuBuilder(drawer);
        favourites.onCreateContextMenu(help, drawer.findViewById(R.id.ibHelp), null);
        assertEquals("More apps", help.findItem(31).getTitle());
    }
}
