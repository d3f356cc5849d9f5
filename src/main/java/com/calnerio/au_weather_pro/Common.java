package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.WebView;

import com.calnerio.au_weather_retro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: logging, preferences (the default SharedPreferences, the same store the
 * preference screens use), formatting, forecast icons and colours, time zones, dialogs, and the
 * start of the background work.
 */
public class Common {

    private static final String TAG = "Au_Weather Retro";

    // Location used when no nearest station has been stored yet (Sydney Airport).
    static final int DEFAULT_LOC_ID = 66037;

    // The licence is checked again once this long has passed since the last successful check.
    private static final long LICENSE_CHECK_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;

    // At most this many interstitials a day, and no two within this interval.
    private static final int MAX_INTERSTITIALS_PER_DAY = 3;
    private static final long INTERSTITIAL_INTERVAL_MS = 60L * 60 * 1000;

    /** The application context; set by init (and by the widget and service entry points). */
    public static Context appContext = null;

    static boolean logEnabled = true;
    /**
     * Copies logEnabled once, when the class loads. Changing logEnabled later does not change
     * loggingEnabled.
     */
    static boolean loggingEnabled = logEnabled;
    static boolean isDebugVal = true;
    static boolean proFlavour = true;
    static boolean adsEnabled = false;
    static boolean hasPressureSensor = false;

    /** DESede key (24 bytes) and CBC IV (8 bytes) for the requests Manager encrypts. */
    public static final byte[] cipherKey = "AuWeatherStandInKey_2024".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] cipherIv = "StandInV".getBytes(StandardCharsets.US_ASCII);

    //region --- Logging ---

    static void logDebug(String message) {
        // Debug and info lines are dropped when logEnabled is false. Warnings and errors below are
        // always logged.
        if (logEnabled) Log.d(TAG, message);
    }

    static void logInfo(String message) {
        if (logEnabled) Log.i(TAG, message);
    }

    static void logWarning(String message) {
        Log.w(TAG, message);
    }

    static void logHandledError(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * values must not be null. For "ids" and {"7", "9"} the line is "ids: 7, 9", and an empty
     * array gives "ids:".
     */
    static void logArray(String label, String[] values) {
        StringBuilder sb = new StringBuilder(label).append(":");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? " " : ", ").append(values[i]);
        }
        logDebug(sb.toString());
    }

    //endregion

    //region --- Start-up and background work ---

    private static void keepAppContext(Context ctx) {
        // Sets the field only when init has not. It keeps the application context, so the static
        // field holds no activity.
        if (appContext == null) appContext = ctx.getApplicationContext();
    }

    /**
     * Keeps the application context, creates the tables nothing else creates, and runs the
     * version step when the installed version differs from the stored one.
     */
    static void init(Context ctx) {
        // Always replaces the stored context, unlike keepAppContext.
        appContext = ctx.getApplicationContext();

        // Database creates these tables only when it first creates the file. Making them on each
        // start covers a file that already existed.
        StationSettings.checkSettingsTable(appContext);
        UVindex.checkUVtable(appContext);
        Forecast.createDetailTable(appContext);

        try {
            int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            // With no stored code the value reads as 0, so a fresh install also runs the version
            // step.
            int stored = getPrefInt("version_code", ctx, 0);
            if (installed != stored) {
                logInfo("init: version changed from " + stored + " to " + installed);
                // version_code changes only when upgradeVersion runs. Until the task reaches it,
                // every init starts the step again.
                new VersionUpgradeTask(ctx).execute(new Integer[]{installed});
            }
        } catch (PackageManager.NameNotFoundException e) {
            logHandledError("init: could not read the installed version", e);
        }
    }

    /**
     * The version step run by VersionUpgradeTask: records the installed version code so the step
     * and its updates message run once per version.
     */
    static void upgradeVersion(Context ctx, int versionCode) {
        logInfo("upgradeVersion: now at version " + versionCode);
        // setPrefInt keeps the key's existing type, so this also works if version_code was stored
        // as a string.
        setPrefInt("version_code", versionCode, ctx);
    }

    /**
     * Restarts WeatherService with the current widget ids and refreshes the notifications.
     */
    static void startBackgroundWork(Context ctx) {
        keepAppContext(ctx);
        new WeatherServiceStarter().start();
        Manager.refreshWidgets(ctx);
    }

    /**
     * Saves the 4x2 clock widget ids (comma separated) under "clocks", and "has_clock", for the
     * Ticker, and starts the Ticker when there is a clock to update.
     */
    static void startClockTicker(Context ctx) {
        keepAppContext(ctx);
        // Ids are joined with bare commas: ids 12 and 15 give "12,15". With no clock, "clocks"
        // becomes "" and has_clock 0.
        List clockIds = Manager.getFourByTwoWidgetIds(ctx);
        StringBuilder clocks = new StringBuilder();
        for (Object id : clockIds) {
            if (clocks.length() > 0) clocks.append(",");
            clocks.append(id);
        }
        setPrefString("clocks", clocks.toString(), ctx);
        setPrefInt("has_clock", clockIds.isEmpty() ? 0 : 1, ctx);
        // This only starts the Ticker; nothing here stops it when the last clock is removed.
        if (!clockIds.isEmpty()) {
            logDebug("startClockTicker: clocks=" + clocks);
            ctx.startService(new Intent(ctx, Ticker.class));
        }
    }

    /** The number of widgets Manager has on record. */
    static int getManagerCount(Context ctx) {
        return Manager.getWidgetIds(ctx).length;
    }

    //endregion

    //region --- Preferences ---

    private static SharedPreferences prefs(Context ctx) {
        // This is the store the preference screens write to, so values set there and here are the
        // same entries.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // Ints written by a list preference are stored as strings; both forms are read.
    static int getPrefInt(String key, Context ctx, int defaultValue) {
        SharedPreferences p = prefs(ctx);
        try {
            // getInt throws ClassCastException when the key holds a string. Then "3" or " 3 "
            // gives 3, and text that is not a whole number gives defaultValue.
            return p.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                return Integer.parseInt(p.getString(key, "").trim());
            } catch (Exception ex) {
                return defaultValue;
            }
        }
    }

    // Keeps a value stored as a string (by a preference screen) a string.
    static void setPrefInt(String key, int value, Context ctx) {
        SharedPreferences p = prefs(ctx);
        SharedPreferences.Editor editor = p.edit();
        // A key not yet present is stored as an int. Writing "themeId" as 2 when it holds "1"
        // stores "2", so a list preference can still read it.
        if (p.getAll().get(key) instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else {
            editor.putInt(key, value);
        }
        // commit writes before returning, so a read right after sees the value. It blocks the
        // calling thread until the write is done.
        editor.commit();
    }

    static void updatePref(String key, int value, Context ctx) {
        setPrefInt(key, value, ctx);
    }

    static long getPrefLong(String key, Context ctx, long defaultValue) {
        // Only for keys written by setPrefLong: a key holding another type makes getLong throw
        // ClassCastException.
        return prefs(ctx).getLong(key, defaultValue);
    }

    static void setPrefLong(String key, long value, Context ctx) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    // Doubles are kept as their string form, which reads back exactly.
    static double getPrefDouble(String key, Context ctx, double defaultValue) {
        // A key holding a non-string type makes getString throw ClassCastException. An unparsable
        // string gives defaultValue.
        String value = prefs(ctx).getString(key, null);
        if (value == null) return defaultValue;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static void setPrefDouble(String key, double value, Context ctx) {
        // String.valueOf gives text that parses back to the same double, e.g. -33.9461. putFloat
        // would lose precision.
        prefs(ctx).edit().putString(key, String.valueOf(value)).commit();
    }

    static String getPrefString(String key, Context ctx, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    static void setPrefString(String key, String value, Context ctx) {
        prefs(ctx).edit().putString(key, value).commit();
    }

    //endregion

    //region --- Locations ---

    /** The nearest station to the device, as saved by LocationHelper.saveLocationAndNearest. */
    static int getDefaultLocId(Context ctx) {
        // A stored id of 0 or below falls back to DEFAULT_LOC_ID.
        int id = getPrefInt("nearestId", ctx, 0);
        return id > 0 ? id : DEFAULT_LOC_ID;
    }

    /** The chosen default observation station; with none chosen (or 0), the nearest one. */
    static int getObsLocId(Context ctx) {
        int id = getPrefInt("obsLocId", ctx, 0);
        return id > 0 ? id : getDefaultLocId(ctx);
    }

    /** True when no observation station is chosen, so the nearest (id 0) stands as the default. */
    static boolean noObsLocSet(Context ctx) {
        // Must stay the opposite of getObsLocId's id > 0 test, so both agree on which ids mean no
        // choice.
        return getPrefInt("obsLocId", ctx, 0) <= 0;
    }

    static void setObsLocId(int locId, Context ctx) {
        setPrefInt("obsLocId", locId, ctx);
    }

    static void setForecastLocId(int locId, Context ctx) {
        setPrefInt("forecastLocId", locId, ctx);
    }

    /**
     * The closest station with a forecast (Forecast='Y'), skipping stations excluded as nearest.
     * Without a location, the stored device location is used.
     */
    static int getClosestForecastLocId(Context ctx, Location location) {
        if (location == null) {
            location = LocationHelper.getDefaultLocation(ctx);
        }
        return LocationHelper.findClosestStationId(ctx, location, "Forecast='Y'");
    }

    /** The time zone of an Australian state code (a prefix before the code is allowed). */
    static TimeZone timeZoneForState(String state) {
        // A null code is treated as empty and so maps to Sydney. Matching is on the end of the
        // text, so "AU-QLD" gives Brisbane. The states get separate zone ids because their
        // daylight saving differs; Brisbane, for one, keeps none.
        String s = nullToEmpty(state).trim().toUpperCase(Locale.ENGLISH);
        String zone;
        if (s.endsWith("VIC")) {
            zone = "Australia/Melbourne";
        } else if (s.endsWith("TAS")) {
            zone = "Australia/Hobart";
        } else if (s.endsWith("QLD")) {
            zone = "Australia/Brisbane";
        } else if (s.endsWith("SA")) {
            zone = "Australia/Adelaide";
        } else if (s.endsWith("NT")) {
            zone = "Australia/Darwin";
        } else if (s.endsWith("WA")) {
            zone = "Australia/Perth";
        } else {
            // NSW, ACT and anything unknown
            zone = "Australia/Sydney";
        }
        return TimeZone.getTimeZone(zone);
    }

    //endregion

    //region --- Device ---

    static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null. With no active network the answer is false.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static boolean isServiceAvailable(Context ctx) {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    static void checkPressureSensor(Context ctx) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // The field is false until this runs, so call it before reading hasPressureSensor.
        hasPressureSensor = sm != null && sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
        logDebug("checkPressureSensor: pressure sensor=" + hasPressureSensor);
    }

    /** True when the hosts file sends ad servers nowhere. */
    static boolean isAdBlockerActive() {
        BufferedReader reader = null;
        try {
            // Any read error, including a missing file, is logged and gives false. The finally
            // block closes the reader even when a match returns early.
            reader = new BufferedReader(new FileReader("/system/etc/hosts"));
            String line;
            while ((line = reader.readLine()) != null) {
                String l = line.toLowerCase(Locale.ENGLISH);
                // Only lines whose first character is '#' are skipped as comments. The first line
                // naming either host ends the scan.
                if (!l.startsWith("#") && (l.contains("admob") || l.contains("doubleclick"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            logDebug("isAdBlockerActive: hosts file not readable");
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    //endregion

    //region --- Licence and ads ---

    /** True once the interval has passed since the last successful licence check. */
    static boolean requiresLicenseCheck(Context ctx) {
        long lastCheck = getPrefLong("last_check", ctx, 0);
        // With no recorded check, last_check is 0 and a check is due at once. The interval is
        // 604,800,000 ms. If the clock is set back before last_check, the difference is negative
        // and no check is due until time catches up.
        return Calendar.getInstance().getTimeInMillis() - lastCheck >= LICENSE_CHECK_INTERVAL_MS;
    }

    private static int interstitialCountToday(Context ctx) {
        String today = formatDate(Calendar.getInstance());
        // The count belongs to interstitial_date, in the device's time zone. On a new day it reads
        // as 0 without being reset.
        return today.equals(getPrefString("interstitial_date", ctx, "")) ? getPrefInt("interstitial_count", ctx, 0) : 0;
    }

    static boolean canShowInterstitialAd(Context ctx) {
        long last = getPrefLong("last_interstitial", ctx, 0);
        // Both limits must hold. After ads at 10:00 and 11:00 the next is allowed from 12:00, and
        // none after the third that day.
        return interstitialCountToday(ctx) < MAX_INTERSTITIALS_PER_DAY
                && Calendar.getInstance().getTimeInMillis() - last >= INTERSTITIAL_INTERVAL_MS;
    }

    static void incrementInterstitialCount(Context ctx) {
        // The count is taken before the date is rewritten, so the first ad of a new day stores 1,
        // not yesterday's count plus one.
        int count = interstitialCountToday(ctx) + 1;
        setPrefString("interstitial_date", formatDate(Calendar.getInstance()), ctx);
        setPrefInt("interstitial_count", count, ctx);
        setPrefLong("last_interstitial", Calendar.getInstance().getTimeInMillis(), ctx);
    }

    //endregion

    //region --- Dialogs and screens ---

    /** The licence failure message: go to the store, or leave the app. */
    static void applicationFailedMessage(Context ctx) {
        // ctx must be an Activity, since an application context cannot show a dialog window. The
        // dialog cannot be cancelled, so Buy or Exit is the only way out.
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.licenseCheckFailed))
                .setMessage(ctx.getString(R.string.licenseCheckFailedMessage))
                .setCancelable(false)
                .setPositiveButton("Buy", new MarketLinkListener())
                .setNegativeButton("Exit", new ExitDialogListener())
                .show();
    }

    /** An alert that cannot be cancelled; its button closes the app. */
    static void showBlockingAlert(String title, String message, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new ExitDialogListener())
                .show();
    }

    static void showDialog(String title, String message, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DismissDialogListener())
                .show();
    }

    /** Shows the page at url in an alert. */
    static void showAlert(String url, Context ctx) {
        WebView webView = new WebView(ctx);
        webView.loadUrl(Network.serviceUrl(url, ctx));
        new AlertDialog.Builder(ctx)
                .setView(webView)
                .setPositiveButton("OK", new NoOpDialogListener())
                .show();
    }

    static void showAdBlockDialog(Context ctx) {
        // Any failure to build or show the dialog is logged and not passed on.
        try {
            new AlertDialog.Builder(ctx)
                    .setTitle("Ad blocker detected")
                    .setMessage("Ads keep this app free. Please allow ads for this app in your ad blocker.")
                    .setPositiveButton("OK", new DismissDialogListener())
                    .show();
        } catch (Exception e) {
            logHandledError("showAdBlockDialog", e);
        }
    }

    /** Opens url in the app's Browser; postData, when not null, is posted to it. */
    static void openBrowser(String url, String title, String postData, Context ctx) {
        Intent intent = new Intent(ctx, Browser.class);
        intent.putExtra("url", Network.serviceUrl(url, ctx));
        intent.putExtra("title", title);
        intent.putExtra("postData", postData);
        // Starting an activity from a service or widget context needs FLAG_ACTIVITY_NEW_TASK; from
        // an activity it joins that activity's task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    static void showMessage(String url, String title, Context ctx) {
        openBrowser(url, title, null, ctx);
    }

    static void shareText(Context ctx, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "Share weather");
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }

    //endregion

    //region --- Themes, icons and colours ---

    /** The style bgDark_<theme> of the theme chosen in ThemeSelect (preference themeId). */
    static int getThemeStyleId(Context ctx) {
        int themeId = getPrefInt("themeId", ctx, 0);
        // themeId must be a valid index into R.array.Themes. getIdentifier returns 0 when no style
        // named bgDark_<name> exists.
        String themeName = ctx.getResources().getStringArray(R.array.Themes)[themeId];
        return ctx.getResources().getIdentifier("bgDark_" + themeName, "style", ctx.getPackageName());
    }

    /**
     * Icon for a forecast text: storms, rain, snow or frost, cloud or fog, wind, fine (sunny by
     * day, clear by night), and blank for no forecast.
     */
    static int getForecastIcon(String forecast, boolean isNight) {
        // Tests run in order and the first match wins. "thunderstorms and rain" gets the storm
        // icon, "cloudy with showers" the rain icon, and "windy and cloudy" the cloud one. "haz"
        // catches haze and hazy, and any other text gets the fine icon.
        String f = nullToEmpty(forecast).trim().toLowerCase(Locale.ENGLISH);
        if (f.equals("") || f.equals("-")) {
            return R.drawable.blank;
        }
        if (f.contains("storm") || f.contains("thunder")) {
            return R.drawable.warn_yellow;
        }
        if (f.contains("shower") || f.contains("rain") || f.contains("drizzle")) {
            return R.drawable.raintoday;
        }
        if (f.contains("snow") || f.contains("frost") || f.contains("hail")) {
            return R.drawable.templow;
        }
        if (f.contains("cloud") || f.contains("overcast") || f.contains("fog") || f.contains("mist")
                || f.contains("haz") || f.contains("dust") || f.contains("smoke")) {
            return R.drawable.humidity;
        }
        if (f.contains("wind")) {
            return R.drawable.gust;
        }
        return isNight ? R.drawable.sunset : R.drawable.sunrise;
    }

    static Drawable getForecastDrawable(String forecast, Context ctx, boolean isNight) {
        return ctx.getResources().getDrawable(getForecastIcon(forecast, isNight));
    }

    /** Background colour for a forecast icon from getForecastIcon. */
    static int forecastBackgroundColor(int iconId) {
        // Pairs with the icons getForecastIcon returns. Blank and the cloud icon fall through to
        // black.
        if (iconId == R.drawable.sunrise) return R.color.widgetbluetemp;
        if (iconId == R.drawable.sunset) return R.color.bgForecastNight;
        if (iconId == R.drawable.raintoday) return R.color.bgDark_Belize;
        if (iconId == R.drawable.warn_yellow) return R.color.uvpurple;
        if (iconId == R.drawable.gust) return R.color.textgreen;
        if (iconId == R.drawable.templow) return R.color.white;
        return R.color.black;
    }

    static int getForecastBackgroundColor(String forecast, boolean isNight) {
        // At night the colour is the night one whatever the forecast, so the icon is only looked
        // up by day.
        if (isNight) return R.color.bgForecastNight;
        return forecastBackgroundColor(getForecastIcon(forecast, false));
    }

    /** Status bar icon for a temperature such as "23.4": warm, cool, or blank when unknown. */
    static int getTempIcon(String temperature, Context ctx) {
        try {
            // Null or non-numeric text such as "-" gives blank. 20.0 and above count as warm, and
            // 19.9 as cool.
            double t = Double.parseDouble(nullToEmpty(temperature).trim());
            return t >= 20 ? R.drawable.temphighw : R.drawable.temploww;
        } catch (NumberFormatException e) {
            return R.drawable.blank;
        }
    }

    static int getWindDirectionIcon(String direction, boolean isLightTheme) {
        return isLightTheme ? R.drawable.compass : R.drawable.compassw;
    }

    //endregion

    //region --- Formatting ---

    static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static String nullToDash(String s) {
        return s == null ? "-" : s;
    }

    /** Pads with spaces on the left to the given width. */
    static String padLeft(String s, int width) {
        return padLeftWith(s, width, " ");
    }

    /**
     * The whole pad is inserted each time, so a pad longer than one character can overshoot: ("7",
     * 4, "ab") gives "abab7". pad must not be empty, or the loop never ends. Text already at width
     * comes back unchanged.
     */
    static String padLeftWith(String s, int width, String pad) {
        StringBuilder sb = new StringBuilder(nullToEmpty(s));
        while (sb.length() < width) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    /** "SYDNEY AIRPORT" gives "Sydney Airport". */
    static String capitaliseWords(String s) {
        char[] chars = nullToEmpty(s).toLowerCase(Locale.ENGLISH).toCharArray();
        boolean startOfWord = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (startOfWord) chars[i] = Character.toUpperCase(chars[i]);
                startOfWord = false;
            } else {
                // Digits and apostrophes keep the word going: "3RD ST" gives "3rd St" and
                // "O'BRIEN" gives "O'brien", while "MT-ISA" gives "Mt-Isa".
                startOfWord = !Character.isDigit(chars[i]) && chars[i] != '\'';
            }
        }
        return new String(chars);
    }

    static String formatStationName(String name) {
        return capitaliseWords(name).trim();
    }

    /** Local time of day, e.g. "3:05pm". */
    static String formatTimeLabel(Calendar c) {
        // Uses the device's time zone, not c's, unlike format below. "3:05PM" is lowercased to
        // "3:05pm".
        return new SimpleDateFormat("h:mma", Locale.ENGLISH).format(c.getTime()).toLowerCase(Locale.ENGLISH);
    }

    private static String format(String pattern, Calendar c) {
        // A new SimpleDateFormat per call, since instances are not thread-safe. Formatting uses
        // c's own zone: the instant of 01:00 on the 2nd in Sydney formats as the 1st from a
        // calendar in Perth's zone when neither keeps daylight saving.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    /** The date as yyyyMMdd, as stored in the Stations table; parseDate reads it back. */
    static String compactDate(Calendar c) {
        return format("yyyyMMdd", c);
    }

    /** Reads a compactDate value; anything else gives today. */
    static Calendar parseDate(String s) {
        // Non-lenient, so an impossible day such as 30 February is rejected. Null, empty or bad
        // text returns the current time, not a midnight. A good date gives its midnight in the
        // device's zone.
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            sdf.setLenient(false);
            c.setTime(sdf.parse(nullToEmpty(s).trim()));
        } catch (ParseException e) {
            logDebug("parseDate: not a date: " + s);
        }
        return c;
    }

    /** The date as yyyy-MM-dd, the form of the UV table's UVdate. */
    static String formatDate(Calendar c) {
        return format("yyyy-MM-dd", c);
    }

    /** The day of the week, e.g. "Monday". */
    static String dayName(Calendar c) {
        return format("EEEE", c);
    }

    static String formatHour(Context ctx) {
        // At 15:00 this gives "15" in 24-hour mode and "3" otherwise, with no leading zero.
        return new SimpleDateFormat(DateFormat.is24HourFormat(ctx) ? "HH" : "h", Locale.ENGLISH)
                .format(Calendar.getInstance().getTime());
    }

    static String currentMinuteString() {
        // Always two digits, e.g. "05".
        return new SimpleDateFormat("mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
    }

    static String amPmLabel(Context ctx) {
        // In 24-hour mode there is no am/pm label, so the text is empty.
        if (DateFormat.is24HourFormat(ctx)) return "";
        return Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
    }

    //endregion
}
