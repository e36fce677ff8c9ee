/*
 * Writes rows into the user_events table. saveEvent gathers connectivity, optional location and a
 * UTC timestamp, then inserts one row inside its own transaction; deleteAllEvents empties the
 * table. Each call builds a fresh UserEventsDatabaseHelper, opens a writable database and closes
 * it in finally; exceptions inside the try are logged, not thrown. UserEventsDatabaseHelper uses
 * the UserEvents column names to create the table and to read rows back.
 */
package com.belmelio.sdk.core.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.provider.BaseColumns;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.InternetUtil;
import com.belmelio.sdk.core.util.LocationUtil;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.SntpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One stop access to user database table functionality.
 * Creates new DB connection each time; internally manages transactions
 * and DB connection.
 *
 */
public final class UserEventsDatabase {
	
	/**
	 * One shared formatter. SimpleDateFormat is not thread-safe, so saveEvent formats while
	 * holding its lock.
	 */
	private static final DateFormat df;
	
	static {
		// ISO-8601 style with a literal Z. The Z is only correct because the zone is forced to UTC
		// on the next line.
		df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

    /**
     * EXTRA_LONG is stored in column "extra_int", and LONG is longitude, not a number type.
     */
    public static final class UserEvents implements BaseColumns {
    	public static final String TABLE_NAME = "user_events";
    	public static final String ID = "id";
    	public static final String APP_UUID = "app_uuid";
    	public static final String EVENT = "event";
    	public static final String TYPE = "type";
    	public static final String EXTRA = "extra";
    	public static final String EXTRA_LONG = "extra_int";
    	public static final String CONNECTIVITY = "conn_type";
    	public static final String LAT = "lat";
    	public static final String LONG = "long";
    	public static final String DATE = "date";
    	public static final String SYNCED = "synced";
	}

	/**
	 * Removes every row, unsynced ones included.
	 */
	public static void deleteAllEvents(Context context) {
		SQLiteDatabase db = null;
		try {
			UserEventsDatabaseHelper database = new UserEventsDatabaseHelper(context);
			db = database.getWritableDatabase();
			db.beginTransaction();
			db.delete(UserEvents.TABLE_NAME, null, null);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (SQLException ex) {
			Logger.e("airfox", "Error while opening database", ex);
		}
		catch (Exception ex) {
			Logger.e("airfox", "Error while saving event", ex);
		}
		finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

    /**
     * Same as the next overload, using the SDK's context.
     */
    public static void saveEvent(String appUuid, String eventName, String type, String extra, long extraLong, long timestamp) {
        Context context = AirFoxMobileSdk.api().context();
        saveEvent(context, appUuid, eventName, type, extra, extraLong, timestamp);
    }

	public static void saveEvent(Context context, String appUuid, String eventName, String type, String extra, long extraLong, long timestamp) {
		// Read before the try, so an exception here reaches the caller instead of being logged.
		final InternetUtil.Connectivity conn = InternetUtil.getNetworkConnectivity(context);
		SQLiteDatabase db = null;
		try {
			Address currentLocation = LocationUtil.getCurrentLocation(context);
			UserEventsDatabaseHelper database = new UserEventsDatabaseHelper(context);
			db = database.getWritableDatabase();
			db.beginTransaction();			
			ContentValues values = new ContentValues();
            values.put(UserEvents.APP_UUID, appUuid);
            values.put(UserEvents.EVENT, eventName);
            values.put(UserEvents.TYPE, type);
            values.put(UserEvents.EXTRA, extra);
            values.put(UserEvents.EXTRA_LONG, extraLong);
            values.put(UserEvents.CONNECTIVITY, conn.getStatus());
			// Latitude and longitude are written only when both are known; otherwise both columns
			// stay null.
			if (currentLocation != null && currentLocation.hasLatitude() && currentLocation.hasLongitude()) {
				values.put(UserEvents.LAT, currentLocation.getLatitude());
				values.put(UserEvents.LONG, currentLocation.getLongitude());
			}
			// A timestamp of 0 means "now" by SNTP time, not the device clock.
			final long time = (timestamp == 0) ? SntpClient.currentTimeMillis() : timestamp;
			String timeStampUTC;
			// The lock on the shared formatter prevents concurrent saveEvent calls from corrupting
			// each other's output.
			synchronized (df) {
				timeStampUTC = df.format(new Date(time));
			}
            values.put(UserEvents.DATE, timeStampUTC);
			db.insert(UserEvents.TABLE_NAME, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
        catch (SQLException ex) {
			Logger.e("airfox", "Error while opening database", ex);
		}
        catch (Exception ex) {
			Logger.e("airfox", "Error while saving event", ex);
		}
        finally {
			if (db != null && db.isOpen())
                db.close();
		}
	}
}
