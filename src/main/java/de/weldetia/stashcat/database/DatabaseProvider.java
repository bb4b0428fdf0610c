package de.weldetia.stashcat.database;

import android.content.Context;

import de.weldetia.stashcat.globals.App;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hands the one open database to all DAOs: each openDatabase is paired with a closeDatabase, and
 * the database closes when the last user has released it. It holds the helper registered last and
 * the passphrase the database is opened with, the random device string of the privacy settings.
 */
public class DatabaseProvider {

	/**
	 * One per process, created by the first init.
	 */
	private static DatabaseProvider instance;

	private DatabaseHelper helper;
	private String passphrase;
	private SQLiteDatabase database;
	private DatabaseHelper openHelper;
	private int openCount = 0;

	private DatabaseProvider() {
	}

	/**
	 * Called by every new DatabaseHelper; an already open database stays in use until it is
	 * released.
	 */
	static synchronized void init(Context context, DatabaseHelper helper) {
		if (instance == null) {
			instance = new DatabaseProvider();
		}
		// Instance methods lock on the instance, so swapping the helper waits for an open or close
		// that is running.
		synchronized (instance) {
			instance.helper = helper;
			// The passphrase is read again on every init.
			instance.passphrase = App.getAppComponent().getPrivacySettings().getRandomDeviceString();
		}
	}

	/**
	 * Registers a helper first when none was made yet.
	 */
	public static synchronized DatabaseProvider getInstance() {
		if (instance == null) {
			// The helper's constructor sets instance by calling init; the helper is not kept here
			// beyond that.
			new DatabaseHelper(App.getAppContext());
		}
		return instance;
	}

	/**
	 * Opens the database, or returns the one already open, and counts the user. The user is
	 * counted before the open, because the DAOs release in finally even when the open throws.
	 */
	public synchronized SQLiteDatabase openDatabase(boolean writable) {
		openCount++;
		// Only the first open honours writable; later callers get the database as it was first
		// opened until it is closed.
		if (database == null) {
			openHelper = helper;
			database = writable ? helper.getWritableDatabase(passphrase) : helper.getReadableDatabase(passphrase);
		}
		return database;
	}

	/**
	 * Releases one user of the database; the last one closes it.
	 */
	public synchronized void closeDatabase() {
		// An extra close cannot push the count below zero.
		if (openCount > 0) {
			openCount--;
		}
		if (openCount == 0 && database != null) {
			// Closes the helper that opened the database, which may differ from helper after a
			// later init.
			openHelper.close();
			database = null;
			openHelper = null;
		}
	}

	/**
	 * True once a helper and a passphrase to open the database with are there.
	 */
	public synchronized boolean isReady() {
		return helper != null && passphrase != null && !passphrase.isEmpty();
	}
}
