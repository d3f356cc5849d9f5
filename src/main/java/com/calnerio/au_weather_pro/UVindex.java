/*
 * Resolves the UV-index location for a weather station, keeps UV readings in the UVindex table,
 * and decides when a reading has to be fetched again. findNearestBom looks for a location in three
 * places in turn: a UVindex row keyed by the padded station id, the saved per-station "uv_loc"
 * setting, and a nearest-row distance query. getUVvalues and checkUpdateUVvalues both resolve the
 * location. If nothing is found they run the update thread once and try again. getUVvalues then
 * reads the cached row, while checkUpdateUVvalues starts a refresh and broadcasts "showData".
 * checkUVtable must have created UVindex before any of this can query it. The static ctx and
 * bomLocation fields hand arguments to the updater thread.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.calnerio.au_weather_retro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

public class UVindex {
	
	/**
	 * Set by startUVUpdate just before the updater thread starts, so the thread can pick them up.
	 */
	static Context ctx;
	static String bomLocation;

	/**
	 * Returns the BOM key to use for loc_id, or null when none is found or the nearest one is 750
	 * km away or more.
	 */
	private static String findNearestBom(Context context, int loc_id, double lat, double lon) {
		
		String closestLocation = null;
		// The id is padded on the left with "0" to six characters, so that it can match BOM values
		// stored in that form.
		String loc_id_str = Common.padLeftWith(String.valueOf(loc_id), 6, "0");
		
		// A UVindex row whose BOM equals the padded id means the station id is itself a UV
		// location.
		if (Database.recordExists("UVindex", "BOM=" + DatabaseUtils.sqlEscapeString(loc_id_str), context)) {
			closestLocation = loc_id_str;
			Common.logInfo("getNearestUVlocation: found loc_id in uv table");
		}
		else {		
			
			// A saved value of "0" marks a station already known to have no UV location nearby.
			String savedLocation = StationSettings.getSetting(loc_id, "uv_loc", null);
			if (savedLocation != null) {
				if (savedLocation == "0")
					Common.logInfo("getNearestUVlocation: found loc_id mapped in settings table: station has no nearby UV locations :(");
				else {
					closestLocation = savedLocation;	
				}
				Common.logInfo("getNearestUVlocation: found loc_id mapped in settings table.");
			
			} else {

				if (Database.openStationDatabase(context)) {
					try {
						// DELTA is a squared flat-earth distance in miles, at 69.1 miles per
						// degree of latitude and 53.0 per degree of longitude. Example: a gap of
						// 0.2° lat and 0.3° lon gives 13.82² + 15.9² ≈ 444, which passes
						// DELTA<1000; that limit is roughly 31.6 miles. Only stations joined to a
						// UVindex row through AID=WMO are returned, nearest first.
						String query = "SELECT ((69.1 * (" + lat + "-Lat))*(69.1 * (" + lat + "-Lat))+ (53.0 * (" + lon + "-Lon))*(53.0 * (" + lon + "-Lon))) AS DELTA,* FROM Stations S inner join UVindex U ON S.AID=U.WMO WHERE DELTA<1000 ORDER BY DELTA ASC";
						Cursor cursor = Database.database.rawQuery(query, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								
								double t_lat = cursor.getDouble(cursor.getColumnIndex("Lat"));
								double t_lon = cursor.getDouble(cursor.getColumnIndex("Lon"));

								Location target = new Location("me");
								target.setLatitude(t_lat);
								target.setLongitude(t_lon);								
								
								// only accept a BOM location within 750km of the station
								Location myPos = new Location("me");
								myPos.setLongitude(lon);								
								myPos.setLatitude(lat);

								// distanceTo gives metres, so dividing by 1000 compares
								// kilometres. This true distance is checked again on the nearest
								// row.
								if (myPos.distanceTo(target)/1000 < 750) {
									closestLocation = cursor.getString(cursor.getColumnIndex("BOM"));				
								} else {
									closestLocation = null;
									Common.logWarning("getNearestUVlocation: nearest UV location > 750km away - none returned");
								}
								
							} else {
								Common.logWarning("getNearestUVlocation: no nearest location found for Loc_id=" + loc_id);
							}
						}
						cursor.close();


						Database.closeStationDatabase();
					} catch (Exception e) {
						Common.logHandledError("getNearestUVLocation", e);
					}

					// A miss becomes "0", which the check below skips, so only found locations are
					// cached and a miss runs the query again on the next call.
					String mappedLocation = closestLocation;
					if (mappedLocation == null)
						mappedLocation = "0";
					
					// cache loc_id lookup for next time
					if (mappedLocation != "0") {
						Common.logDebug("getNearestUVlocation: saving new UV loc mapping for loc_id=" + loc_id + " mapped to uv_loc=" + mappedLocation);
						StationSettings.saveSetting(context, loc_id, "uv_loc", mappedLocation);						
					}
					
				} // database open
			} // if setting 
		} // table check
		
		return closestLocation;
		
	}
	
	/**
	 * Parses an integer string and maps it to a band word, e.g. "7" gives "high". Values outside
	 * 0-20 return "", as do unparsable strings such as "5.2", which are also logged.
	 */
	public static String getUVdescription(String uvValue) {
		String description = "";

		try {

			int uvIndex = Integer.parseInt(uvValue);
			switch (uvIndex) {
			
			case 0:
			case 1:
			case 2:
				description = "low";
				break;
			
			case 3:
			case 4:
			case 5:
				description = "moderate";
				break;
			case 6:
			case 7:
				description = "high";
				break;	
			case 8:
			case 9:
			case 10:
				description = "very high";
				break;
			
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				description = "extreme";
				break;
			}

		} catch (Exception ex) {
			Common.logHandledError("getUVdescription error: parse=" + uvValue, ex);
		}
		return description;
	}
	
	/**
	 * Creates UVindex if it is missing. Its columns are untyped, and BOM is the key that the other
	 * methods look up and upsert by.
	 */
	public static void checkUVtable(Context context) {
		
		if (Database.openStationDatabase(context)) {
			Common.logInfo("checkUVtable: checking for UV table");
			try {
				Database.database
						.execSQL("CREATE  TABLE IF NOT EXISTS UVindex (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , BOM , WMO , Location, UVvalue , UVinfo , UVdate)");

				Common.logInfo("UViundex table created");

			} catch (Exception ex) {
				Common.logHandledError("checkUVtable: create UV table", ex);
			}
			Database.closeStationDatabase();
		}else {
			Common.logWarning("checkUVtable: could not open database.");			
		}
	}
	
	/**
	 * Returns {location, value, info, date}, all "" when the station has no coordinates or no UV
	 * location, or when the cached row is out of date.
	 */
	public static String[] getUVvalues(int loc_id, Context context) {
		
		String[] response = { "", "", "", ""}; // location, value, info, date
		
		// get lat/lon for this station
		double[] latLon = StationData.getStationCoordinates(loc_id, context);
		
		// Coordinates of 0,0 are treated as an unknown station.
		if (latLon[0] != 0 || latLon[1] != 0) {
			
			// check we have a UV nearby location id AND we have a current UV value
			String nearestUVlocation = findNearestBom(context, loc_id, latLon[0], latLon[1]);
		
			Common.logInfo("getUVvalues for loc_id=" + loc_id +  " nearest BOM=" + nearestUVlocation);
			if (nearestUVlocation == null) {
				
				// no nearby uv location - try update		
				if (startUVUpdate(String.valueOf(loc_id), context)) {
					nearestUVlocation = findNearestBom(context, loc_id, latLon[0], latLon[1]);
					if (nearestUVlocation == null) {
						Common.logWarning("getUVvalues: UV location updated but no bom location found! - exiting...");
						return response;
					}
				} else
				{
					Common.logInfo("getUVvalues: No UV location found - no update received - exiting.");
					return response;
				}			
			}
			
			Common.logInfo("getUVvalues: Getting values for nearest BOM=" + nearestUVlocation + " ");
	
			// When an update is required, nothing is fetched here and the response stays empty.
			if (!requireUVupdate(nearestUVlocation, context)) {
				// no need to update - fetch from db cache
				try {
					// Reads only the first row for this BOM.
					Database.openStationDatabase(context);
					Cursor cursor = Database.database.query(
							"UVindex",
									new String[] { "Location", "UVvalue", "UVinfo", "UVdate" }, "BOM=?", new String[] { nearestUVlocation }, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String uv_loc = cursor.getString(cursor.getColumnIndex("Location"));
							String uv_val = cursor.getString(cursor.getColumnIndex("UVvalue"));
							String uv_info = cursor.getString(cursor.getColumnIndex("UVinfo"));
							String uv_date = cursor.getString(cursor.getColumnIndex("UVdate"));
							response[0] = uv_loc;
							response[1] = uv_val;
							response[2] = uv_info;
							response[3] = uv_date;
						}
					}
					cursor.close();
					Database.closeStationDatabase();
				} catch (Exception e) {
					Common.logHandledError("getUVvalues", e);
				}
			}	
		}	
		
		return response;
	}

	/**
	 * Builds a request from bom_loc and "uv", URL-encodes it, sends it through Network.serviceUrl,
	 * then decrypts the reply with Manager.decrypt. Returns "" on a malformed URL or an I/O error.
	 * If encoding fails, the unencoded request is sent.
	 */
	static String fetchUVdata(String bom_loc, Context context) {
		
		String[] requestParts = {bom_loc, "uv"};
		
	String request = Manager.composeRequestString(requestParts, context);
		
		Common.logDebug("retrieveUVencrypted out: " + request);
		try {
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Common.logHandledError("retrieveUVencrypted: Could not encode outgoing URL", e);
		}
		String baseURL = "http://uvservice.example/wws/val.aspx?r=" + request;
		Common.logDebug("out: Opening " + baseURL);
		URL u;
		try {
			
			u = new URL(Network.serviceUrl(baseURL, context));
			URLConnection uc = u.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();
			// readLine drops line breaks, so the body reaches decrypt joined into one string.
			while ((inputLine = in.readLine()) != null)
				response.append(inputLine);

			String rxml = response.toString();
			Common.logInfo(rxml);
			
		
			rxml = Manager.decrypt(rxml);
	
			Common.logInfo(rxml);
			
			
			return rxml;

		} catch (MalformedURLException e) {
			Common.logHandledError("out: MalformedURLException", e);
		} catch (IOException e) {
			Common.logHandledError("out: IOException", e);
		} 
		return "";
	}
	
	/**
	 * Resolves the location the same way getUVvalues does, but refreshes the data rather than
	 * reading it. It sends a local "showData" broadcast after each update that it starts.
	 */
	public static void checkUpdateUVvalues(int loc_id, Context context) {
		
		Common.logInfo("checkUpdateUVvalues for loc_id=" + loc_id);
		// get lat/lon for this station
		double[] latLon = StationData.getStationCoordinates(loc_id, context);
		
		if (latLon[0] != 0 || latLon[1] != 0) {
			String nearestUVlocation = findNearestBom(context, loc_id, latLon[0], latLon[1]);
			// The same intent serves both broadcasts below.
			Intent refresh = new Intent("showData");
			if (nearestUVlocation == null) {
				
				// no nearby uv location - try update			
				if (startUVUpdate(String.valueOf(loc_id), context)) {
					nearestUVlocation = findNearestBom(context, loc_id, latLon[0], latLon[1]);
					if (nearestUVlocation == null) {
						Common.logWarning("checkUpdateUVvalues: UV location updated but no BOM location found! - exiting...");
						return;
					} else {
					Common.logInfo("Broadcast: refresh UI from checkUpdateUVvalues.");
					LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);
					}
				}else {
					Common.logInfo("checkUpdateUVvalues: No UV location found - no update received - exiting.");
					return;
				}

			
			}
			
			
			// The result of startUVUpdate is ignored here, so the broadcast is sent whether or not
			// the update succeeded.
			if (requireUVupdate(nearestUVlocation, context)) {
			
			Common.logInfo("checkUpdateUVvalues: Getting values for nearest BOM=" + nearestUVlocation + " ");		
				startUVUpdate(nearestUVlocation, context);
				Common.logInfo("Broadcast: refresh UI from checkUpdateUVvalues.");
				LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);
			}
		}
	}
	
	/**
	 * Inserts or updates the single row for bom_loc; uv_time is stored in the UVinfo column.
	 * Returns false if the database will not open or the write throws. A failure while closing is
	 * only logged and still returns true.
	 */
	static boolean addUVinfo(Context context, String bom_loc, String wmo_loc, String uv_value,
			String uv_location, String uv_time, String uv_date)	
	{

		try {
			if (!Database.openStationDatabase(context)) return false;

			ContentValues cv = new ContentValues();

			cv.put("UVdate", uv_date);
			cv.put("BOM", bom_loc);
			cv.put("WMO", wmo_loc);
			cv.put("UVvalue", uv_value);
			cv.put("UVinfo", uv_time);
			cv.put("Location", uv_location);
		
			// The value is escaped for the recordExists clause, while the update below binds
			// bom_loc as a parameter instead.
			String clause = "BOM=" + DatabaseUtils.sqlEscapeString(bom_loc);
			
			  if (!Database.recordExists("UVindex", clause, context))
			  Database.database.insert("UVindex", null, cv);
			 else {
			 
			 // update
			  Database.database.update("UVindex", cv, "BOM=?", new String[] { bom_loc });
			 }
		} catch (Exception e) {
			Common.logHandledError("addUVinfo", e);
			return false;
		}
		try {
			Database.closeStationDatabase();
		} catch (Exception e) {
			Common.logHandledError("addUVinfo", e);
		}
		return true;
	}
	
	/**
	 * Returns a color per UV band, matching the getUVdescription ranges. Outside 0-20 it returns
	 * black.
	 */
	public static int getUVColor(int uv_value, Context c) {

		// Stays black for values outside 0-20, or if a resource lookup throws.
		int uvColor = Color.BLACK;
		
		try {
			
			switch (uv_value) {
			
			case 0:
			case 1:
			case 2:
				uvColor = Color.GREEN;
				break;
				
			case 3:
			case 4:
			case 5:
				uvColor = Color.YELLOW;
				break;
				
			case 6:
			case 7:
				// The 6-7 band uses a fixed RGB value, while the two higher bands come from color
				// resources.
				uvColor = Color.rgb(255,175,25);
				break;
				
			case 8:
			case 9:
			case 10:
				uvColor = c.getResources().getColor(R.color.redtemp);
				break;
				
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				uvColor = c.getResources().getColor(R.color.uvpurple);
				break;
				
			default:
				break;
			
			}

		} catch (Exception ex) {
			Common.logHandledError("getUVColor", ex);

		};
		
		return uvColor;
		
	}

	/**
	 * Passes its arguments through static fields to the UVUpdater thread, so concurrent calls
	 * overwrite each other. The returned flag is read once the thread has ended.
	 */
	private static boolean startUVUpdate(String bomLoc, Context context) {
		
		// A one-element array lets the Runnable store its result. Reading it after join() is
		// guaranteed to see that write.
		final boolean[] updated = new boolean[] { false };
		bomLocation = bomLoc;
		ctx = context;
		final Thread updaterThread = new Thread(new UvRecordUpdater( updated ) );
		updaterThread.start();
		try {
			// join() makes the update synchronous, so the calling thread blocks until it finishes.
			// If interrupted, the flag is returned as it stands.
			updaterThread.join();
		} catch (InterruptedException e) {
			Common.logHandledError("startUVUpdate", e);
		}
		
		return updated[0];
		
	}



	/**
	 * Returns false only when this BOM has a row dated today or tomorrow, as written by
	 * Common.formatDate. For example, a row already dated tomorrow also counts as current. Stored
	 * UVdate strings must use that same format to match.
	 */
	private static boolean requireUVupdate(String bom_loc, Context context) {
		// determine if we need to fetch uv data - checking for presence of today's or tomorrow's UV details
		boolean required = true;
		String today = Common.formatDate(Calendar.getInstance());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String clause = "(UVdate =" + DatabaseUtils.sqlEscapeString(today) + " OR UVdate=" + DatabaseUtils.sqlEscapeString(Common.formatDate(tomorrow)) + ") AND BOM=" + DatabaseUtils.sqlEscapeString(bom_loc);

		Common.logDebug("requireUVupdate checking for date " + today + " and the day after: " + clause);
		if (Database.recordExists("UVindex", clause, context)) {
			Common.logDebug("requireUVupdate: no update required");
			required = false;
		}
		return required;
	}
	
	
}
