/*
 * Keeps per-widget settings in a widgets table of the station database, and builds the
 * notifications and encrypted request strings that depend on them. Most methods call
 * checkWidgetTable, then open the database through Database, query or change Database.database,
 * and close it again, so opening and closing is state they all share. refreshWidgets ties the
 * parts together: it finds the status-bar widget's location, resolves a station and a nearest
 * forecast location, shows the wear notification and starts a WidgetRefreshTask.
 * composeRequestString and decrypt use DESede in CBC mode with the key and IV held in Common, and
 * pass the ciphertext as base64 text.
 */
package com.calnerio.au_weather_pro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import net.iharder.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Manager {

    /**
     * Static, so every caller sees the same context; only refreshWidgets sets it, and it stays
     * null until that method has run with a location id other than -1.
     */
    static Context appContext = null;

    /**
     * Returns the loc_id stored for the widget, or 0 when the database cannot be opened or no row
     * matches; 0 is also the value refreshWidgets resolves to the default location, so callers
     * cannot tell these cases apart.
     */
    public static int getWidgetLocId(int widgetid, Context context) {
        Common.logInfo("getWidgetLocId");
        checkWidgetTable(context);
        int locationid;
        if (Database.openStationDatabase(context)) {
            // Only the first row the cursor returns is read, so if a widget id has several rows,
            // one of them is picked by cursor order.
            Cursor cur = Database.database.query("widgets", new String[]{"_id", "widgetid", "loc_id"}, "widgetid=" + widgetid,
                    null, null, null, null);
            locationid = (cur != null && cur.moveToFirst()) ? cur.getInt(cur.getColumnIndex("loc_id")) : 0;
            cur.close();
            Database.closeStationDatabase();
        }
        else {
            locationid = 0;
        }
        return locationid;
    }

    //decodes a base64 string and decrypts it with the shared DESede key
    public static String decrypt(String encrypted) {
        String decrypted;
        // Null or empty input skips decryption and gives an empty string rather than null.
        if (encrypted != null && !encrypted.equals("")) {
            // Starts empty, so the paths that only log and carry on (an IOException from the
            // base64 decode, or the general Exception) return an empty string; the named crypto
            // exceptions return null instead.
            byte[] plainBytes = new byte[0];
            try {
                byte[] encryptedBytes = Base64.decode(encrypted);
                Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                byte[] key = Common.cipherKey;
                // Key and IV must match those composeRequestString encrypts with, or doFinal
                // throws BadPaddingException and null is returned.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(Common.cipherIv));
                plainBytes = cipher.doFinal(encryptedBytes);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (NoSuchPaddingException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (InvalidKeyException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (IllegalBlockSizeException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (BadPaddingException e) {
                Common.logHandledError("decr", e);
                return null;
            } catch (Exception e) {
                Common.logHandledError("decr", e);
            }
            // Decoded with the platform default charset, the same one getBytes uses in
            // composeRequestString.
            decrypted = new String(plainBytes);
        }
        else {
            decrypted = "";
        }
        return decrypted;
    }

    //builds "prefix#part1#part2#appid", encrypts it and returns it base64 encoded
    public static String composeRequestString(String[] parts, Context context) {
        StringBuilder request = new StringBuilder();
        // A new random prefix on each call makes the first cipher block, and so the whole
        // ciphertext, usually differ for the same parts even though the IV is fixed.
        request.append(getRandomPrefix());
        request.append("#");
        // Only parts[0] and parts[1] are read, so parts needs at least two entries and any extras
        // are ignored. Example: prefix QWERT, parts {"12","34"} and app id abc give
        // QWERT#12#34#abc.
        for (int i = 0; i < 2; i++) {
            request.append(parts[i]);
            request.append("#");
        }
        // With logging enabled, the literal "test" takes the place of the app id, so no id is
        // created or stored in that mode.
        if (Common.logEnabled) {
            request.append("test");
        }
        else {
            // The id is generated once as a random UUID and saved in preferences, so later
            // requests reuse the same value.
            String appId = Common.getPrefString("app_id", context, "");
            if (appId == "") {
                appId = UUID.randomUUID().toString();
                Common.setPrefString("app_id", appId, context);
            }
            request.append(appId);
        }
        String encoded;
        try {
            Common.logDebug("raw req=" + request.toString());
            byte[] plainBytes = request.toString().getBytes();
            byte[] key = Common.cipherKey;
            byte[] iv = Common.cipherIv;
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
            // The output is base64 of the ciphertext, the same form decrypt takes as input.
            encoded = Base64.encodeBytes(cipher.doFinal(plainBytes));
        }
        catch (Exception e) {
            // Any failure while encrypting gives an empty string rather than null.
            Common.logHandledError("composeRequestString", e);
            encoded = "";
        }
        return encoded;
    }

    /**
     * Builds one notification from the station summary (name at index 0, temperature with °C at 1)
     * and the forecast summary (icon at 0, low at 1, high at 2, "night" at 3 for a night
     * forecast), then posts it under id 124, replacing any earlier one with that id.
     */
    public static void showWearNotification(int stationid, int forecastid, Context context) {

        String[] stationSummary = StationData.getStationSummary(stationid, context);

        Common.logInfo("showWearNotification");

        String forecast = "";
        String[] forecastSummary = StationData.getStationForecastSummary(forecastid, context);
        String lowString = Common.nullToEmpty(forecastSummary[1]);
        String highString = Common.nullToEmpty(forecastSummary[2]);
        String icon = forecastSummary[0];

        // Example: low "12" and high "25" give "Lo 12 Hi 25"; with only a high it is "Hi 25", and
        // with neither it stays empty.
        if (!lowString.equals("")){
            forecast = "Lo "+lowString+" ";
        }
        if (!highString.equals("")){
            forecast += "Hi "+highString;
        }

        boolean nightForecast = false;
        if ("night".equals(forecastSummary[3])) {
            nightForecast = true;
        }
        int wearIcon = Common.getForecastIcon(icon, nightForecast);
        // The small icon is chosen from the temperature with the °C suffix removed, so "21°C" is
        // passed as "21".
        int wearCurrentIcon = Common.getTempIcon(stationSummary[1].replace("°C", ""), context);
        String summary = forecast.replace("\n", " ");
        // Removing only the C keeps the degree sign, so "21°C" becomes "21°" followed by a space
        // and forecastSummary[0].
        String title = stationSummary[1].replace("C", "") + " " + Common.nullToEmpty(forecastSummary[0]);
        String text =  stationSummary[0] +  " " + title +  " " + summary;

        Intent intent = new Intent(context, Start.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Common.logDebug("setIntents: loc_id=" + stationid);
        intent.putExtra("com.calnerio.au_weather_pro.loc_id", stationid);

        // The station id is used as the request code, so each station gets its own PendingIntent
        // carrying its own loc_id extra.
        PendingIntent wearpendingIntent = PendingIntent.getActivity(context, stationid, intent, 0);

        Bitmap background = BitmapFactory.decodeResource(context.getResources(), wearIcon);
        // Two scaled copies are made: bgbmp is drawn onto mutablebg, and mutablebg becomes the
        // wear background.
        Bitmap bgbmp = Bitmap.createScaledBitmap(background, 400, 400, false);
        Bitmap mutablebg = Bitmap.createScaledBitmap(background, 400, 400, false);

        Canvas canvas = new Canvas(mutablebg);
        // The colour is filled first and the icon drawn over it, so transparent parts of the icon
        // show the night colour or the colour that matches this forecast icon.
        if (nightForecast){
            canvas.drawColor(context.getResources().getColor(com.calnerio.au_weather_retro.R.color.bgForecastNight));
        }
        else {
            canvas.drawColor(context.getResources().getColor(Common.forecastBackgroundColor(wearIcon)));
        }
        canvas.drawBitmap(bgbmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        Bitmap rawIcon = Bitmap.createScaledBitmap(background, 100, 100, false);

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true)
                        .setBackground(mutablebg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(wearCurrentIcon)
                .setLargeIcon(rawIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(wearpendingIntent)
                .extend(wearableExtender)
                .setStyle(bigTextStyle);

        //get our preferences
        SharedPreferences preferences = null;
        // Stays false if the preferences cannot be read, and then the notification is made
        // ongoing.
        boolean wearEnabled = false;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            wearEnabled = preferences.getBoolean("wear_notification", false);
        } catch (Exception e) {
            Common.logHandledError("showWearNotification: getting preferences", e);
        }

        //by default display as notification unless the user has selected to only
        //show for android wear (4.3+), and the device os is >=18
        if ((!wearEnabled) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            Common.logInfo("showWearNotification: set ongoing; SDK=" + Build.VERSION.SDK_INT);
            // An ongoing notification cannot be swiped away by the user; it goes away when
            // cancelNotifications cancels id 124.
            notification.setOngoing(true);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // 124 is the id cancelNotifications treats as the wear notification.
        notificationManager.notify(124, notification.build());
    }

    /**
     * Creates the widgets table at most once: the HasWidgetTable preference is set only after
     * CREATE succeeds, so a failed open or create is tried again on the next call. Once the flag
     * is 1, later calls do not touch the database.
     */
    public static void checkWidgetTable(Context context) {
        if (Common.getPrefInt("HasWidgetTable", context, 0) != 1) {
            Common.logInfo("checkWidgetTable: checking for widget table");
            if (!Database.openStationDatabase(context)) {
                Common.logWarning("checkSettingsTable: could not open database");
            }
            else {
                try {
                    // IF NOT EXISTS lets the statement run without error when the table already
                    // exists but the flag is missing, for example after preferences were cleared.
                    Database.database.execSQL("CREATE TABLE IF NOT EXISTS widgets ("
                            + "_id INTEGER PRIMARY KEY NOT NULL ,"
                            + "widgetid INTEGER,loc_id INTEGER,updated INTEGER,size VARCHAR,textcolour INTEGER,background INTEGER,sb_temp INTEGER,sb_colour INTEGER,interval INTEGER, show_name INTEGER)");
                    Common.setPrefInt("HasWidgetTable", 1, context);
                } catch (Exception e) {
                    Common.logHandledError("checkWidgetTable: create widgets table", e);
                }

                Database.closeStationDatabase();
            }
        }
    }

    /**
     * Inserts a new row on each call without looking for an existing one, so calling it twice for
     * one widget id leaves two rows; addUnconfiguredWidgets checks widgetExists first. The updated
     * and interval columns are left null. Returns false when the database cannot be opened or an
     * exception is thrown.
     */
    public static boolean addWidgetInfo(Context context, int widgetId, int location,
                                        String size, int text, int background, boolean showStatusTemp, int statusBarColour, boolean showName) {

        Common.logDebug("addWidgetInfo: adding widget info id=" + widgetId + " loc_id=" + location);

        checkWidgetTable(context);

        try {
            if (!Database.openStationDatabase(context)){
                return false;
            }
            else {
                ContentValues values = new ContentValues();
                values.put("widgetid", widgetId);
                values.put("loc_id", location);
                values.put("size", size);
                values.put("textcolour", text);
                values.put("background",background) ;
                // ContentValues stores the boolean in SQLite as 1 or 0, which is the sb_temp=1
                // form that hasStatusTempWidget and getStatusBarLocId query for.
                values.put("sb_temp", showStatusTemp) ;
                values.put("sb_colour", statusBarColour) ;
                values.put("show_name", showName ? 1 : 0) ;
                Database.database.insert("widgets",null,values);
                Common.logDebug("addWidgetInfo: saved widget info id="+widgetId+"... ");
            }
        } catch(Exception e) {
            Common.logHandledError("addWidgetInfo", e);
            return false;
        }
        return true;
    }

    //random upper case prefix of 4 to 7 letters
    private static String getRandomPrefix() {
        // Seeded from the current time in milliseconds, so two calls in the same millisecond give
        // the same prefix.
        Random random = new Random(Calendar.getInstance().getTimeInMillis());
        // nextInt(4) is 0 to 3, so the length is 4 to 7.
        int length = random.nextInt(4) + 4;
        StringBuilder prefix = new StringBuilder();
        for (int i = 1; i <= length; i++) {
            // nextInt(24) + 65 gives codes 65 to 88, which is 'A' to 'X'; 'Y' and 'Z' never
            // appear.
            prefix.append((char) (random.nextInt(24) + 65));
        }
        return prefix.toString();
    }

    /**
     * Returns the stored size string, or "2x1" when the database cannot be opened or the widget
     * has no row.
     */
    public static String getWidgetSize(int widgetid, Context context) {

        String widgetview = "2x1";

        String[] columns = new String[] { "_id", "widgetid", "size" };
        checkWidgetTable(context);
        if (Database.openStationDatabase(context)){
            Cursor cur = Database.database.query("widgets", columns, "widgetid=" + widgetid, null, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                int index = cur.getColumnIndex("size");
                widgetview = cur.getString(index);
            }
            cur.close();
            Database.closeStationDatabase();
        }
        return widgetview;
    }

    /**
     * Keeps the ids whose stored size is "4x2c", only if AppWidgetManager still knows the widget
     * and its row still exists. The contains check drops repeats, which getWidgetIds returns when
     * one widget id has several rows.
     */
    public static List getFourByTwoWidgetIds(Context context){

        List fourByTwoWidgetIDs = new ArrayList();

        int[] widgetIDs = getWidgetIds(context);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        for (int i=0; i<widgetIDs.length;i++){
            int widget_id = widgetIDs[i];
            if (widgetManager.getAppWidgetInfo(widget_id) !=null) {
                if (Manager.widgetExists(widget_id, context)){
                    if (getWidgetSize(widget_id, context).equals("4x2c")){
                        if (!fourByTwoWidgetIDs.contains(widget_id)){
                            fourByTwoWidgetIDs.add(widget_id);
                        }
                    }
                }
            }
        }
        return fourByTwoWidgetIDs;
    }

    //displays SWX notification
    public static void showSwxNotification(int stationid, int forecastid, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing is built or sent unless the sm2_notification preference is on.
        if (preferences.getBoolean("sm2_notification",false)){
            Common.logDebug("Displaying SWX notification...");
            Intent swxintent = new Intent();
            // The target service lives in a separate package; if starting it throws, the exception
            // is only logged as a warning.
            swxintent.setClassName("com.calnerio.au_weather_swx", "com.calnerio.au_weather_swx.AuExtensionService");

            String[] stationSummary = StationData.getStationSummary(stationid, context);
            String forecast = "";
            String[] forecastSummary = StationData.getStationForecastSummary(forecastid, context);
            String lowString = Common.nullToEmpty(forecastSummary[1]);
            String highString = Common.nullToEmpty(forecastSummary[2]);

            if (!lowString.equals("")){
                forecast = "Lo "+lowString+" ";
            }
            if (!highString.equals("")){
                forecast += "Hi "+highString;
            }

            boolean nightforecast = "night".equals(forecastSummary[3]);

            String summary = StationData.getSwxMessage(stationid, forecastid, context);
            Common.logDebug("SWX message: "+summary);

            // The extras carry the station name (empty if null), forecastSummary[0], the text from
            // StationData.getSwxMessage, and whether the forecast is for night.
            swxintent.setAction("com.tonfusion.au_weather_swx.update");
            swxintent.putExtra("station", Common.nullToEmpty(stationSummary[0]));
            swxintent.putExtra("forecast", forecastSummary[0]);
            swxintent.putExtra("message", summary);
            swxintent.putExtra("isnight", nightforecast);
            try {
                context.startService(swxintent);
                Common.logDebug("Displaying SWX notification - service intent started.");
            } catch (Exception e) {
                Common.logWarning("Could not launsh SWX service: "+e.getMessage());
            }
        }
    }

    /**
     * Moves every widget row with oldLocationId to newLocationId and logs how many rows changed;
     * an update error is logged and the database is still closed.
     */
    public static void updateWidgetStation(int oldLocationId, int newLocationId, Context context){
        if (!Database.openStationDatabase(context)) {
            Common.logWarning("updateWidgetStation: could not open database");
        } else {

            ContentValues args = new ContentValues();
            args.put("loc_id", newLocationId);
            try {
                int updated = Database.database.update("widgets", args, "loc_id=\""+oldLocationId+"\"", null);
                Common.logDebug("updateWidgetStation: "+updated+" widget locations updated from loc_id="+oldLocationId+" to "+newLocationId);
            }
            catch (Exception e){
                Common.logHandledError("updateWidgetStation: db update error", e);
            }
            Database.closeStationDatabase();
        }
    }

    /**
     * Records each widget that has no record yet, for the nearest station (0) and with the settings
     * a widget without a record gets; for the sizes that have no configuration screen.
     */
    static void addUnconfiguredWidgets(Context context, int[] appWidgetIds, String size) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            if (!widgetExists(appWidgetIds[i], context)) {
                // For a widget with no row, getWidgetSettings returns the global preference
                // values, so the new row copies those defaults.
                ContentValues s = getWidgetSettings(appWidgetIds[i], context);
                addWidgetInfo(context, appWidgetIds[i], 0, size, s.getAsInteger("widget_text"), s.getAsInteger("widget_back"),
                        s.getAsInteger("status_temp") == 1, s.getAsInteger("sb_colour"), s.getAsBoolean("show_name"));
            }
        }
    }

    /**
     * True only when the database opens and at least one row has this widget id; false in every
     * other case.
     */
    public static boolean widgetExists(int widgetid, Context context) {
        boolean exists = false;
        if (!Database.openStationDatabase(context)){
            if (Common.logEnabled){
                Log.d("Au_Weather Retro", "widgetExists: could not open database.");
            }
        }
        else {
            checkWidgetTable(context);
            Cursor cur = Database.database.query("widgets",new String[] {"widgetid"}, "widgetid="+widgetid, null, null,null,null);
            if (cur !=null) {
                if (cur.moveToFirst()) {
                    exists = true;
                }
                else {
                    Common.logDebug("widgetExists: widget id=" + widgetid + " not found");
                    exists = false;
                }
            }
            else {
                exists = false;
            }
            cur.close();
            Database.closeStationDatabase();
        }
        return exists;
    }

    /**
     * Reads loc_id from every row and reports whether any widget uses location 0, which
     * refreshWidgets resolves to the default location. Returns false when the table is empty or
     * the database cannot be opened.
     */
    public static boolean hasZeroLocWidget(Context context){

        List loc_ids = new ArrayList();
        checkWidgetTable(context);

        if (Database.openStationDatabase(context)) {
            Cursor cur;
            cur = Database.database.query(true, "widgets",new String[]{"_id", "widgetid","loc_id"} ,null, null, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        int locId = cur.getInt(cur.getColumnIndex("loc_id"));
                        loc_ids.add(locId);

                    } while (cur.moveToNext());
                }
            }
            cur.close();
            Database.closeStationDatabase();
        }

        AppWidgetManager.getInstance(context);

        return loc_ids.contains(0);
    }


    //remove the widget from settings
    public static void deleteWidget(int widgetid, Context context) {
        if (!Database.openStationDatabase(context)) {
            if (Common.logEnabled) {
                Log.d("Au_Weather Retro", "deleteWidget: could not open database.");
            }
        } else {
            checkWidgetTable(context);
            // Removes every row for this widget id, duplicates included.
            int deleted = Database.database.delete("widgets", "widgetid=" + widgetid, null);
            // Closed here, before hasStatusTempWidget opens the database again itself.
            Database.closeStationDatabase();

            //if no widget is left set for update on status bar, cancel the notification
            if (!hasStatusTempWidget(context)){
                cancelNotifications(context);
            }

            Common.logDebug("deleteWidget: deleted widgetId=" + widgetid + ": " + deleted + " rows delete");
        }
    }

    /**
     * True when any row has a nonzero widget id; rows with widget id 0 are not counted, and a
     * failed open gives false.
     */
    public static boolean widgetsExist(Context context) {
        boolean exist = false;
        if (!Database.openStationDatabase(context)){
            if (Common.logEnabled){
                Log.d("Au_Weather Retro", "widgetExists: could not open database.");
            }
        }
        else {
            checkWidgetTable(context);
            Cursor cur = Database.database.query("widgets",new String[] {"widgetid"}, "widgetid<>0", null, null,null,null);
            if (cur !=null) {
                if (cur.moveToFirst()) {
                    Common.logDebug("widgetsExist: widgets found");
                    exist = true;
                }
                else {
                    Common.logDebug("widgetsExist: no widgets found");
                    exist = false;
                }
            }
            else {
                exist = false;
            }
            cur.close();
            Database.closeStationDatabase();
        }
        return exist;
    }

    /**
     * Starts from the global preference values and, when the widget has a row, replaces them with
     * the stored ones, so the result is either the widget's own settings or the defaults a new
     * widget would get. Returned keys: show_name, status_temp, widget_text, widget_back, widgetid,
     * size and sb_colour; interval is not returned.
     */
    public static ContentValues getWidgetSettings(int widgetid, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Common.logDebug("getWidgetSettings: retrieving widget settings");

        checkWidgetTable(context);
        Database.openStationDatabase(context);

        Cursor cur = Database.database.query("widgets", new String[]{"widgetid", "loc_id", "size", "textcolour", "background", "sb_temp", "sb_colour", "interval", "show_name"}, "widgetid=" + widgetid, null, null,null,null);
        String widgetview = "2x1";
        // Defaults are: name shown, status-bar temperature on (1), both colours 0, and size "2x1".
        boolean name_display = preferences.getBoolean("widget_name",true);
        int status_temp = Common.getPrefInt("status_temp", context, 1);
        // The default text colour is read from the widget_bg preference key.
        int widget_text = Common.getPrefInt("widget_bg", context, 0);
        int widget_back = Common.getPrefInt("widget_back", context, 0);
        int sb_colour = Common.getPrefInt("sb_colour", context, 0);

        if (cur != null) {
            if (cur.moveToFirst()) {

                context.getResources();
                // Any nonzero show_name value counts as true.
                name_display = (cur.getInt(cur.getColumnIndex("show_name")) != 0);

                int index = cur.getColumnIndex("size");
                widgetview = cur.getString(index);
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": size=" + widgetview);

                index = cur.getColumnIndex("textcolour");
                widget_text = cur.getInt(index);
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": text colour=" + widget_text);

                index = cur.getColumnIndex("background");
                widget_back = cur.getInt(index);
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": theme=" + widget_back);

                index = cur.getColumnIndex("sb_temp");
                status_temp = cur.getInt(index);
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": sb_temp=" + status_temp);

                index = cur.getColumnIndex("sb_colour");
                sb_colour = cur.getInt(index);
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": sb_colour=" + sb_colour);
            } else {
                Common.logDebug("getWidgetSettings: widget id=" + widgetid + ": no record");
            }
        }
        cur.close();
        Database.closeStationDatabase();

        ContentValues widgetpreferences = new ContentValues();

        widgetpreferences.put("show_name", name_display);
        widgetpreferences.put("status_temp", status_temp);
        widgetpreferences.put("widget_text", widget_text );
        widgetpreferences.put("widget_back", widget_back);
        widgetpreferences.put("widgetid",  widgetid);
        widgetpreferences.put("size",  widgetview);
        widgetpreferences.put("sb_colour",  sb_colour);

        return widgetpreferences;
    }

    /**
     * True when some row has sb_temp=1. When the query finds none, it also cancels both
     * notifications, so calling it does more than answer the question.
     */
    public static boolean hasStatusTempWidget(Context context){
        boolean hasStatusTemp = false;
        if (!Database.openStationDatabase(context)){
            if (Common.logEnabled){
                Log.d("Au_Weather Retro", "widgetShowStatusTemp: could not open database.");
            }
        }
        else {
            checkWidgetTable(context);
            Cursor cur = Database.database.query("widgets",new String[] {"widgetid"}, "sb_temp=1", null, null,null,null);
            if (cur !=null) {
                if (cur.moveToFirst()) {
                    hasStatusTemp = true;
                }
                else {
                    Common.logDebug("widgetShowStatusTemp: no widget showing status bar temp");
                    cancelNotifications(context);
                    hasStatusTemp = false;
                }
            }
            else {
                hasStatusTemp = false;
            }

            cur.close();
            Database.closeStationDatabase();
        }
        return hasStatusTemp;
    }


    /**
     * Returns the widget ids of all rows with a nonzero widgetid, or an empty array if there are
     * none or the database cannot be opened. DISTINCT covers _id, widgetid and loc_id together,
     * and _id differs on every row, so a widget id stored in two rows is returned twice.
     */
    public static int[] getWidgetIds(Context context){

        List widgetIds = new ArrayList();
        checkWidgetTable(context);

        if (Database.openStationDatabase(context)) {
            Cursor cur;
            cur = Database.database.query(true, "widgets",new String[]{"_id", "widgetid","loc_id"} ,"widgetid<>0", null, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        int widgetId = cur.getInt(cur.getColumnIndex("widgetid"));
                        widgetIds.add(widgetId);

                    } while (cur.moveToNext());
                }
            }
            cur.close();
            Database.closeStationDatabase();
        }

        int[] allWidgetIds = new int[0];

        if (widgetIds.size()>0){
            allWidgetIds = new int[widgetIds.size()];
            Iterator<Integer> iterator = widgetIds.iterator();

            int i = 0;
            while (iterator.hasNext()) {
                // Each element is a boxed Integer; toString followed by parseInt turns it back
                // into an int.
                allWidgetIds[i] = Integer.parseInt(iterator.next().toString());
                i++;
            }
        }

        return allWidgetIds;
    }

    /**
     * Starts true and is set to false when the database cannot be opened or no row has a nonzero
     * widget id.
     */
    public static boolean hasWidgets(Context context){
        checkWidgetTable(context);

        boolean hasWidgets = true;

        if (!Database.openStationDatabase(context)) {
            hasWidgets = false;
        }
        else {
            Cursor cur;
            cur = Database.database.query(true, "widgets",new String[]{"_id", "widgetid","loc_id"} ,"widgetid<>0", null, null, null, null, null);
            if (cur == null || !cur.moveToFirst()) {
                hasWidgets = false;
            }
            cur.close();
            Database.closeStationDatabase();
        }

        return hasWidgets;
    }

    /**
     * Returns the status-bar location id it acted on. -1 means the status-bar temperature is
     * hidden or no widget shows it, and both notifications are cancelled; otherwise the wear
     * notification is shown and a WidgetRefreshTask is started for the station and its nearest
     * forecast location.
     */
    public static int refreshWidgets(Context context) {

        int locationid = getStatusBarLocId(context);
        if (locationid==-1){
            cancelNotifications(context);
        }
        else {
            //save in class variable
            Manager.appContext = context;

            //If the location is 0, this is the default location
            Location location;
            int stationid;
            // 0 stands for the default location: its coordinates come from LocationHelper and its
            // station id from Common.getDefaultLocId. Any other id is used directly as the
            // station.
            if (locationid==0) {
                location = LocationHelper.getDefaultLocation(context);
                stationid = Common.getDefaultLocId(context);
            }
            else {
                location = StationData.getStationLocation(locationid, context);
                stationid = locationid;
            }

            // The forecast location is chosen by distance from the resolved location, so the
            // station id and forecast id are separate values.
            int forecastid = Common.getClosestForecastLocId(context, location);

            showWearNotification(stationid, forecastid, context);

            // Runs asynchronously and receives the station id first and the forecast id second.
            new WidgetRefreshTask().execute(new Integer[] {stationid, forecastid});
        }
        return locationid;
    }

    //gets the location id of  a widget set to show on the status bar
    private static int getStatusBarLocId(Context context){
        // Returns -1 when sb_temp_hide is set, the database cannot be opened, or no row has
        // sb_temp=1; otherwise it returns the loc_id of the first such row, which may be 0 for the
        // default location.
        int statusBarLocId = -1;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("sb_temp_hide",false)){
            //user doesn't want status bar temp update
            return statusBarLocId;
        }


        if (!Database.openStationDatabase(context)){
            if (Common.logEnabled){
                Log.d("Au_Weather Retro", "widgetShowStatusTemp: could not open database.");
            }
            return statusBarLocId;
        }

        else {
            checkWidgetTable(context);
            // Only the first row with sb_temp=1 is used, so when several widgets show the
            // temperature, one is picked by cursor order.
            Cursor cur = Database.database.query("widgets",new String[] {"widgetid,loc_id"}, "sb_temp=1", null, null,null,null);
            if (cur !=null) {
                if (cur.moveToFirst()) {
                    statusBarLocId = cur.getInt(cur.getColumnIndex("loc_id"));
                }
                else {
                    Common.logDebug("widgetShowStatusTemp: no widget showing status bar temp");
                    statusBarLocId = -1;
                }
            }
            cur.close();
            Database.closeStationDatabase();
        }
        return statusBarLocId;
    }

    //cancel the status bar and wear notifications
    private static void cancelNotifications(final Context context){
        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // 123 is cancelled together with 124, so the status-bar and wear notifications are always
        // removed at the same time.
        manager.cancel(123);
        //124 is the wear notification
        manager.cancel(124);
    }

}
