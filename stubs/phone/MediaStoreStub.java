package phone;

import java.io.File;
import java.util.List;

import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the phone's media store (authority media): content://media/external/images,
 * video, audio and file /media[/<id>]. The stream behind an item is its _data file, its type is its
 * mime_type, and deleting an item deletes its file. The image name is column 3 and the video name
 * column 2 of the full projection.
 */
public class MediaStoreStub extends PhoneStore {

	@Override
	protected String[] schema() {
		return new String[] {
				"create table images (_id integer primary key autoincrement, _data text, mime_type text, _display_name text, _size integer)",
				"create table video (_id integer primary key autoincrement, _data text, _display_name text, mime_type text, _size integer)",
				"create table audio (_id integer primary key autoincrement, _data text, _display_name text, mime_type text, _size integer)",
				"create table file (_id integer primary key autoincrement, _data text, _display_name text, mime_type text, _size integer)" };
	}

	@Override
	protected String typeColumn() {
		return "mime_type";
	}

	@Override
	protected Target target(List<String> path) {
		String table = path.get(1);
		if (path.size() > 3) {
			return new Target(table, "_id = ?", null, path.get(3));
		}
		return new Target(table, null, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor c = query(uri, new String[] { "_data" }, selection, selectionArgs, null);
		while (c.moveToNext()) {
			new File(c.getString(0)).delete();
		}
		c.close();
		return super.delete(uri, selection, selectionArgs);
	}
}
