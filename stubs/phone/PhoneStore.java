package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in base for the phone's own content providers (texts, MMS, call log, contacts, media),
 * which only the phone can serve. Each store keeps real rows in an in-memory SQLite database,
 * honours the selection, arguments and order it is given, and tells observers of every change.
 */
public abstract class PhoneStore extends ContentProvider {

	protected SQLiteDatabase db;

	/** The table a uri's path names, the selection the path adds, and its arguments. */
	protected static class Target {
		final String table;
		final String where;
		final String[] args;
		/** The column a row of the path sets on insert (for example a text's folder), or null. */
		final String column;

		Target(String table, String where, String column, String... args) {
			this.table = table;
			this.where = where;
			this.column = column;
			this.args = args;
		}
	}

	protected abstract String[] schema();

	protected abstract Target target(List<String> path);

	/** The column that holds a row's mime type, or null where rows have none. */
	protected String typeColumn() {
		return null;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String statement : schema()) {
			db.execSQL(statement);
		}
		return true;
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : "(" + a + ") and (" + b + ")";
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) {
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Target t = target(uri.getPathSegments());
		Cursor c = db.query(t.table, projection, and(t.where, selection), concat(t.args,
				selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri.getPathSegments());
		ContentValues row = new ContentValues(values);
		if (t.column != null) {
			row.put(t.column, t.args[0]);
		}
		long id = db.insert(t.table, null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri.getPathSegments());
		int count = db.update(t.table, values, and(t.where, selection), concat(t.args, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri.getPathSegments());
		int count = db.delete(t.table, and(t.where, selection), concat(t.args, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		if (typeColumn() == null) {
			return null;
		}
		Cursor c = query(uri, new String[] { typeColumn() }, null, null, null);
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type;
	}

	/** The stream behind a row is the file its _data column names. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
