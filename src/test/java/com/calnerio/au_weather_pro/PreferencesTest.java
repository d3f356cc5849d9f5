/*
 * Opens the Preferences screen from the drawer's preferences button, as the for-result request the
 * drawer starts, and works its theme list, colour entry dialog and reset rows. Each change is
 * checked in the stored prefs through Common. The result is then handed back to the drawer to show
 * that the summary is redrawn with the stored colour. tap finds a preference row by identity and
 * ok confirms the latest dialog, and both idle the main looper so the dialog or pref write they
 * trigger is in place when they return.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The preference screen, its theme dialog, colour pickers and resets, read by the screens. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends ServerTest {

    /** Taps the preference with this key, as its row on the screen. */
    static void tap(Preferences screen, String key) {
        // The root adapter's rows can include category headers, so the position is found by
        // comparing each row with the preference object for the key.
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                // ListView.performItemClick takes a null view here; the position and id both come
                // from the matched row.
                screen.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown key fails the test at once.
        throw new AssertionError("no preference " + key);
    }

    /**
     * ok presses the positive button of whichever dialog was shown last, so it must follow the
     * step that opened that dialog.
     */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeColoursAndResetsAreStoredAndRead() {
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        drawer.findViewById(R.id.ibPreferences).performClick();
        ShadowActivity.IntentForResult request = shadowOf(drawer).getNextStartedActivityForResult();
        Preferences screen = Robolectric.buildActivity(Preferences.class, request.intent).setup().get();

        tap(screen, "themeId");
        // The theme dialog's list shows, in row 2, the name held at index 2 of the Themes array.
        ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.lvThemeSelect);
        assertEquals(screen.getResources().getStringArray(R.array.Themes)[2],
                ((TextView) themes.getAdapter().getView(2, null, themes).findViewById(R.id.txtThemeName)).getText().toString());
        shadowOf(themes).performItemClick(2);
        ok();
        // Confirming stores themeId 2 and then shows the Theme Change dialog.
        assertEquals(2, Common.getPrefInt("themeId", screen, 0));
        assertEquals("Theme Change", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // The style is looked up by name, "bgDark_" plus the theme's name, and must match the id
        // Common.getThemeStyleId returns.
        assertEquals(screen.getResources().getIdentifier("bgDark_" + screen.getResources().getStringArray(R.array.Themes)[2],
                "style", screen.getPackageName()), Common.getThemeStyleId(screen));

        tap(screen, "maxTempColour");
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("#FF00FF00");
        ok();
        // The text "#FF00FF00" is stored as the ARGB int 0xFF00FF00, which is opaque green.
        assertEquals(0xFF00FF00, Common.getPrefInt("maxTempColour", screen, 0));

        // the drawer redraws the summary with the stored colour
        screen.finish();
        // After finish, the screen's result code goes back to the drawer on the original request
        // intent; settle then lets the drawer redraw txtMax in the stored colour.
        shadowOf(drawer).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        settle();
        assertEquals(0xFF00FF00, ((TextView) drawer.findViewById(R.id.txtMax)).getCurrentTextColor());

        // resetColours puts the summary colours back to their resource values: red for maximum and
        // bgDark_Belize for minimum.
        tap(screen, "resetColours");
        assertEquals(screen.getResources().getColor(R.color.redtemp), Common.getPrefInt("maxTempColour", screen, 0));
        assertEquals(screen.getResources().getColor(R.color.bgDark_Belize), Common.getPrefInt("minTempColour", screen, 0));
        // resetWidgetColours resets the four widget colour prefs; their keys are spelled "widgit"
        // as they stand.
        tap(screen, "resetWidgetColours");
        assertEquals(screen.getResources().getColor(R.color.textgreen), Common.getPrefInt("widgitTempColour", screen, 0));
        assertEquals(screen.getResources().getColor(R.color.widgetbluetemp), Common.getPrefInt("minWidgitColour", screen, 0));
        assertEquals(screen.getResources().getColor(R.color.redtemp), Common.getPrefInt("maxWidgitColour", screen, 0));
        assertEquals(screen.getResources().getColor(R.color.white), Common.getPrefInt("widgitTextColour", screen, 0));
    }
}
