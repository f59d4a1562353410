/*
 * Ships a prebuilt SQLite database inside the app's assets and copies it to Const.DB_PATH +
 * DB_NAME, because the schema and content come from that file rather than from SQL run in onCreate
 * or onUpgrade. createDataBase must run before openDataBase so the target file exists. Versioning
 * is handled by hand: checkDataBase compares the copied file's SQLite user_version with
 * DB_VERSION, then recopies and restamps it when they differ. Every handle from openDataBase is a
 * separate connection, which the caller gives back through close(database).
 */
package org.lannovex.ckb.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lannovex.ckb.util.Const;

/**
 * Implements CKBDbTag only to read DB_NAME and DB_VERSION unqualified.
 */
public class CHBDatabaseHelper extends SQLiteOpenHelper implements CKBDbTag {

	/**
	 * Kept for the asset manager, which copyDataBase reads the bundled file from.
	 */
	Context mContext;

	public CHBDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * Left empty because the tables arrive in the copied asset, not through statements run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Left empty because a version change is handled in checkDataBase by replacing the whole file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDataBase() throws IOException {

		// Besides reporting existence, this call also refreshes an existing copy whose stored
		// version differs from DB_VERSION.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into
			// the default system path of your application so we are gonna be
			// able to overwrite that database with our database.
			this.getReadableDatabase().close();

			// A copy failure surfaces as java.lang.Error instead of IOException, so a catch of
			// IOException around createDataBase does not see it.
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			// The flags value is read-write plus NO_LOCALIZED_COLLATORS, so setVersion below can
			// write, and no locale setup is applied to the prebuilt file; a missing file throws,
			// leaving checkDB null.
			checkDB = SQLiteDatabase.openDatabase(Const.DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			// getVersion reads SQLite's user_version. For example, a stored 0 against a DB_VERSION
			// of 1 triggers the recopy.
			int oldVersion = checkDB.getVersion();
			if (DB_VERSION != oldVersion) {
				try {
					Log.i("POC", "db version change: coping daabase");
					// The file is replaced only while closed, and the copy is opened to be stamped.
					checkDB.close();
					copyDataBase();
					checkDB = openDataBase();
					// Stamping the fresh copy makes the next launch see matching versions and skip
					// the copy.
					checkDB.setVersion(DB_VERSION);
					Log.i("POC", "db version set to: " + checkDB.getVersion());
				} catch (IOException e) {
					e.printStackTrace();
					throw new Error("Error copying database");
				}
			}
			// Closes whichever handle is current, either the first one or the one reopened after
			// the copy.
			checkDB.close();
		}
		// Reports true whenever the file could be opened, including after a recopy, so
		// createDataBase copies only when it was absent or unopenable.
		return checkDB != null;
	}

	private void copyDataBase() throws IOException {
		// The same DB_NAME is used for the asset under db/ and for the target file name.
		InputStream input = mContext.getAssets().open("db/" + DB_NAME);
		String outFileName = Const.DB_PATH + DB_NAME;
		File file = new File(outFileName);
		if (!file.exists()) {
			file.mkdir();
		}

		// FileOutputStream truncates any existing file, so a recopy fully replaces the old data.
		OutputStream output = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * Each call opens a new read-write connection that the caller owns and must close.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		return SQLiteDatabase.openDatabase(Const.DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Closes the caller's handle first, then the helper's own cached database from
	 * getReadableDatabase.
	 */
	public synchronized void close(SQLiteDatabase database) {
		if (database != null)
			database.close();

		super.close();
	}

}
