/*
 * Keeps analytics events in an SQLite table until they are sent, and keeps one row of HTTP DNS
 * answers per host. init must open the database first. Until then save drops its event, load
 * returns an empty map and the DNS updates do nothing. Every public method and load and delete
 * lock on the one shared instance, so the upload task and callers on other threads don't touch db
 * at the same time.
 */
package com.elvano.analysis.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.analysis.AnalysisLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The analytics SQLite store: events wait here until ReportHandler has uploaded them, and the
 * latest HTTP DNS resolution of each host is kept.
 */
public class DataHandler {

	private static final String TAG = "DataHandler";
	private static final String EVENT = "event";
	private static final String DNS = "dns";

	/**
	 * Stays null until init; a later init opens a new database in its place.
	 */
	private SQLiteDatabase db;

	/**
	 * The holder class creates the single instance on the first getInstance call.
	 */
	private static class InstanceImpl {
		private static final DataHandler mInstance = new DataHandler();
	}

	public static DataHandler getInstance() {
		return InstanceImpl.mInstance;
	}

	DataHandler() {
	}

	/**
	 * Opens the store; foreign and domestic events are kept apart, since they go to different
	 * report endpoints.
	 */
	public synchronized void init(Context context, boolean isForeign) {
		String name = isForeign ? "elvano_analysis_foreign.db" : "elvano_analysis.db";
		// At version 1 onCreate only runs for a new file; onUpgrade is empty, so a schema change
		// would need a new version and upgrade steps.
		db = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL("CREATE TABLE " + EVENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " event_id TEXT, event_label TEXT, description TEXT, stack TEXT, extra TEXT)");
				// host is the primary key, so each host has at most one row.
				database.execSQL("CREATE TABLE " + DNS + " (host TEXT PRIMARY KEY, ipv4 TEXT, ipv6 TEXT, ttl INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public synchronized void save(InternalInfo info) {
		if (db == null) {
			AnalysisLog.w(TAG, "save before init, event dropped");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("event_id", info.getEventId());
		values.put("event_label", info.getEventLabel());
		values.put("description", info.getDescription());
		values.put("stack", info.getStack());
		values.put("extra", info.getExtra());
		db.insert(EVENT, null, values);
	}

	/**
	 * The oldest events, at most max of them, by their row id.
	 */
	synchronized Map<Long, InternalInfo> load(int max) {
		// Insertion order keeps the ids ascending, so the caller's batch starts with the oldest
		// event.
		Map<Long, InternalInfo> events = new LinkedHashMap<>();
		if (db == null) {
			return events;
		}
		// Ordered by _id with a limit of max; with max 50 and 120 rows stored, rows 1 to 50 come
		// back.
		try (Cursor cursor = db.query(EVENT, null, null, null, null, null, "_id", String.valueOf(max))) {
			while (cursor.moveToNext()) {
				InternalInfo info = new InternalInfo();
				info.setEventId(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
				info.setEventLabel(cursor.getString(cursor.getColumnIndexOrThrow("event_label")));
				info.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
				info.setStack(cursor.getString(cursor.getColumnIndexOrThrow("stack")));
				info.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
				events.put(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), info);
			}
		}
		return events;
	}

	synchronized void delete(Collection<Long> ids) {
		// Each id is removed with its own statement; ids come from an earlier load.
		for (Long id : ids) {
			db.delete(EVENT, "_id = ?", new String[]{String.valueOf(id)});
		}
	}

	public synchronized void updateDns(String host, int ttl, String ip) {
		ContentValues values = new ContentValues();
		// Only ipv4 and ttl are written, so an ipv6 value already stored for the host stays.
		values.put("ipv4", ip);
		values.put("ttl", ttl);
		keepDns(host, values);
	}

	public synchronized void updateDnsIPV6(JSONArray ips, String host) {
		ContentValues values = new ContentValues();
		// The IPv6 addresses are stored as the array's JSON text.
		values.put("ipv6", ips.toString());
		keepDns(host, values);
	}

	private void keepDns(String host, ContentValues values) {
		if (db == null) {
			return;
		}
		// Updates the existing row first and inserts only when no row matched. So a first ipv4
		// update creates the row, and a later ipv6 update fills in its own column and leaves ipv4
		// as it was.
		if (db.update(DNS, values, "host = ?", new String[]{host}) == 0) {
			values.put("host", host);
			db.insert(DNS, null, values);
		}
	}
}
