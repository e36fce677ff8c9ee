/*
 * SQLiteOpenHelper for userevents.db. It creates the user_events table at version 4, upgrades
 * older files one added column per version, and serves the sync flow. getNotSyncedEvents first
 * deletes rows already marked synced, then returns up to limit unsynced rows as Event objects.
 * updateSynced marks the sent ids, so those rows are purged on the next fetch. Both methods are
 * synchronized on the instance and close the database afterwards. getInstance lazily builds one
 * shared helper from the SDK context, while UserEventsDatabase builds its own instances.
 */
package com.belmelio.sdk.core.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.event.UserEventsDatabase.UserEvents;
import com.belmelio.sdk.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserEventsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a new step in onUpgrade and the matching column in onCreate.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "userevents.db";

    /**
     * Created and read only under the class lock in getInstance.
     */
    private static UserEventsDatabaseHelper sInstance = null;

    public static UserEventsDatabaseHelper getInstance() {
        synchronized (UserEventsDatabaseHelper.class) {
            if (sInstance == null) {
                sInstance = new UserEventsDatabaseHelper(AirFoxMobileSdk.api().context());
            }
            return sInstance;
        }
    }

    public UserEventsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New installs get every column here, so onUpgrade runs only for existing files. SQLite
        // accepts DATE, BOOLEAN and NUMBER as numeric-affinity types, and synced defaults to 0, so
        // every inserted row starts as unsynced.
        db.execSQL("CREATE TABLE " + UserEvents.TABLE_NAME + " (" +
                UserEvents.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                UserEvents.APP_UUID + " TEXT, " +
                UserEvents.EVENT + " TEXT, " +
                UserEvents.TYPE + " TEXT, " +
                UserEvents.EXTRA + " TEXT, " +
                UserEvents.EXTRA_LONG + " INTEGER, " +
                UserEvents.CONNECTIVITY + " TEXT, " +
                UserEvents.DATE + " DATE, " +
                UserEvents.SYNCED + " BOOLEAN DEFAULT 0, " +
                UserEvents.LAT + " NUMBER, " +
                UserEvents.LONG + " NUMBER " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step bumps oldVersion so the next condition chains. An upgrade from 1 to 4 runs all
        // three migrations; from 2 to 4, only the last two.
        if (oldVersion == 1 && newVersion >= 2) {
            migrateV1toV2(db);
            oldVersion = 2;
        }
        if (oldVersion == 2 && newVersion >= 3) {
            migrateV2toV3(db);
            oldVersion = 3;
        }
        if (oldVersion == 3 && newVersion >= 4) {
            migrateV3toV4(db);
        }
    }

	/**
	 * A failed ALTER is only logged. The upgrade carries on, and SQLiteOpenHelper still records
	 * the new version.
	 */
	private void migrateV1toV2(SQLiteDatabase db) {
		try {
			String q = "alter table " + UserEvents.TABLE_NAME + " add " + UserEvents.CONNECTIVITY + " TEXT";
			db.execSQL(q);
		}
		catch (Exception e) {
			Logger.e("airfox", "Can't migrate database from version 1 to version 2", e);
		}
	}

    private void migrateV2toV3(SQLiteDatabase db) {
        try {
            String q = "alter table " + UserEvents.TABLE_NAME + " add " + UserEvents.EXTRA_LONG + " INTEGER";
            db.execSQL(q);
        }
        catch (Exception e) {
            Logger.e("airfox", "Can't migrate database from version 2 to version 3", e);
        }
    }

    private void migrateV3toV4(SQLiteDatabase db) {
        try {
            String q = "alter table " + UserEvents.TABLE_NAME + " add " + UserEvents.APP_UUID + " TEXT";
            db.execSQL(q);
        }
        catch (Exception e) {
            Logger.e("airfox", "Can't migrate database from version 3 to version 4", e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    //TODO wrap private methods with synchronize

    public synchronized List<Event> getNotSyncedEvents(final int limit) {
        List<Event> entries = new ArrayList<Event>();
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db.isOpen()) {
                db.beginTransaction();
                // Purges rows marked synced by an earlier updateSynced, in the same transaction as
                // the read.
                db.delete(UserEvents.TABLE_NAME, UserEvents.SYNCED + " = 1", new String[0]);
                // The limit is passed as the SQL LIMIT text. 0 yields no rows, and in SQLite a
                // negative limit means no limit. No ORDER BY is given.
                Cursor c = db.query(UserEvents.TABLE_NAME, null, UserEvents.SYNCED + " = 0", null, null, null, null, "" + limit);
                try {
                    if (c.moveToFirst())
                        do {
                            Event event = createEventFromCursor(c);
                            entries.add(event);
                        } while (c.moveToNext());
                } finally {
                    c.close();
                }
                // Reached only if nothing threw. Otherwise endTransaction rolls back, which also
                // undoes the purge, and the method returns whatever rows were collected, possibly
                // none.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.e("airfox", "Couldn't retrieve events to sync", e);
        } finally {
            endTransaction(db);
        }
        return entries;
    }

    private Event createEventFromCursor(Cursor c) {
        // Latitude and longitude are read back as strings; a missing location gives null.
        return (c == null) ? null : new Event.EventBuilder()
                .id(c.getLong(c.getColumnIndex(UserEvents.ID)))
                .appUuid(c.getString(c.getColumnIndex(UserEvents.APP_UUID)))
                .name(c.getString(c.getColumnIndex(UserEvents.EVENT)))
                .extra(c.getString(c.getColumnIndex(UserEvents.EXTRA)))
                .extraLong(c.getLong(c.getColumnIndex(UserEvents.EXTRA_LONG)))
                .conn(c.getString(c.getColumnIndex(UserEvents.CONNECTIVITY)))
                .lat(c.getString(c.getColumnIndex(UserEvents.LAT)))
                .lon(c.getString(c.getColumnIndex(UserEvents.LONG)))
                .type(c.getString(c.getColumnIndex(UserEvents.TYPE)))
                .date(c.getString(c.getColumnIndex(UserEvents.DATE)))
                .createEvent();
    }

    public synchronized void updateSynced(final List<Long> ids) {
        ContentValues cv = new ContentValues(1);
        // Stored as 1, which is what the purge in getNotSyncedEvents matches.
        cv.put(UserEvents.SYNCED, true);
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db.isOpen()) {
                db.beginTransaction();
                int rows = 0;
                for (Long id : ids) {
                    // One update per id, all in one transaction; ids with no matching row add 0 to
                    // the count.
                    rows += db.update(UserEvents.TABLE_NAME, cv, UserEvents.ID + " = " + id, null);
                }
                db.setTransactionSuccessful();
                Logger.i("airfox", String.format("Updated %s rows with synced true", rows));
            }
        } catch (SQLException e) {
            Logger.e("airfox", "Couldn't update event sync status", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Ends the transaction (committing only if it was marked successful) and then closes the
     * connection. The next call on this helper reopens it through getWritableDatabase.
     */
    private void endTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        } catch (SQLException ignore) {
            Logger.e("airfox", "Couldn't end transaction", ignore);
        }
    }
}
