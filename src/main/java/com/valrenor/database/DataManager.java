package com.valrenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrenor.hidemyboyfriend_lite.R;

/**
 * The app's own SQLite store: the login password, the trial dates, the private contacts and the
 * texts, call logs and MMS moved out of the phone's stores. Callers bracket their calls with
 * open() and close().
 */
public class DataManager {

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DataManager(Context context) {
		helper = new DatabaseHelper(context, context.getString(R.string.database));
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public boolean isDbOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * The rule AddEditContact uses to find a contact's rows by its short number: the column ends
	 * with the number, or the number ends with the column, or with the column less its first
	 * character. Its arguments come from matchArgs.
	 */
	public static String match(String column) {
		return "(" + column + " like ? or ? like '%'||" + column + " or ? like '%'||substr("
				+ column + ",2))";
	}

	public static String[] matchArgs(String number) {
		return new String[] { "%" + number, number, number };
	}

	private static String[] withArgs(String first, String[] rest) {
		String[] args = new String[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}

	// ---------------------------------- Login ----------------------------------

	public Cursor fetchAllLogincredentials() {
		return db.query("login", null, null, null, null, null, null);
	}

	public long insertLogincredentials(String user, String password) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("password", password);
		return db.insert("login", null, values);
	}

	public Cursor fetchLogincredentials(String user, String password) {
		return db.query("login", null, "user = ? and password = ?", new String[] { user, password },
				null, null, null);
	}

	public boolean updateLoginCredentials(String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		return db.update("login", values, null, null) > 0;
	}

	// ---------------------------------- Trial ----------------------------------

	public boolean isRemainingDaysDataPresent() {
		Cursor c = fetchAllRemainingDays();
		boolean present = c.getCount() > 0;
		c.close();
		return present;
	}

	public long insertRemainingDays(String startDate, String stopDate, int flag) {
		ContentValues values = new ContentValues();
		values.put("startdate", startDate);
		values.put("stopdate", stopDate);
		values.put("flag", flag);
		return db.insert("remainingdays", null, values);
	}

	public Cursor fetchAllRemainingDays() {
		return db.query("remainingdays", null, null, null, null, null, "_id");
	}

	public int updateRemainingDays(String stopDate, int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		return db.update("remainingdays", values, "stopdate = ?", new String[] { stopDate });
	}

	/**
	 * 0 while the last stored stop date lies ahead; 1 once it has passed or when no trial row
	 * exists. Only the stored date and the clock decide it.
	 */
	public int ServiceStatus() {
		Cursor c = db.query("remainingdays", new String[] { "stopdate" }, null, null, null, null,
				"_id desc", "1");
		int status = 1;
		if (c.moveToFirst() && Long.parseLong(c.getString(0)) > System.currentTimeMillis()) {
			status = 0;
		}
		c.close();
		return status;
	}

	// ----------------------------- Private contacts -----------------------------

	public Cursor fetchContacts() {
		return db.query("contacts", new String[] { "number", "name", "smsmmscalllog",
				"call_block_type" }, null, null, null, null, "_id");
	}

	/** The private contact whose short number matches a phone's full address, by match's rule. */
	public Cursor fetchContact(String address) {
		return db.query("contacts", null,
				"? like '%'||number or number like ? or number like ?",
				new String[] { address, "%" + address, "%" + address.substring(Math.min(1, address.length())) },
				null, null, null);
	}

	public long insertPrivateNumberSettings(String number, String name, int smsmmscalllog,
			int callBlockType) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("smsmmscalllog", smsmmscalllog);
		values.put("call_block_type", callBlockType);
		return db.insert("contacts", null, values);
	}

	public int updateNumber(String oldNumber, String newNumber, String name, int smsmmscalllog,
			int callBlockType) {
		ContentValues values = new ContentValues();
		values.put("number", newNumber);
		values.put("name", name);
		values.put("smsmmscalllog", smsmmscalllog);
		values.put("call_block_type", callBlockType);
		return db.update("contacts", values, "number = ?", new String[] { oldNumber });
	}

	public int deleteSettingNumber(String number) {
		return db.delete("contacts", "number = ?", new String[] { number });
	}

	// ---------------------------------- Texts ----------------------------------

	public long insertMessage(String id, String threadId, String address, String person,
			String date, String protocol, String read, String status, String type,
			String replyPathPresent, String subject, String body, String serviceCenter,
			String locked) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("thread_id", threadId);
		values.put("address", address);
		values.put("person", person);
		values.put("date", date);
		values.put("protocol", protocol);
		values.put("read", read);
		values.put("status", status);
		values.put("type", type);
		values.put("reply_path_present", replyPathPresent);
		values.put("subject", subject);
		values.put("body", body);
		values.put("service_center", serviceCenter);
		values.put("locked", locked);
		return db.insert("sms", null, values);
	}

	/** The contact's texts that were not restored to the phone. */
	public Cursor getMessages(String number) {
		return db.query("sms", new String[] { "_row_id", "address", "date", "read", "type",
				"subject", "body" }, "restored = 0 and " + match("address"), matchArgs(number),
				null, null, null);
	}

	public Cursor getMessage(String date, String number) {
		return db.query("sms", null, "date = ? and " + match("address"), withArgs(date,
				matchArgs(number)), null, null, null);
	}

	public boolean deleteMessage(String rowId) {
		return db.delete("sms", "_row_id = ?", new String[] { rowId }) > 0;
	}

	public int updateMessageRestoredStatus(String number, String date, int status) {
		ContentValues values = new ContentValues();
		values.put("restored", status);
		return db.update("sms", values, "date = ? and " + match("address"), withArgs(date,
				matchArgs(number)));
	}

	public int deleteMessageOfNumber(String number) {
		return db.delete("sms", match("address"), matchArgs(number));
	}

	// -------------------------------- Call logs --------------------------------

	public long insertCalllog(String id, String number, String date, String duration,
			String type, String isNew, String name, String numberType, String numberLabel,
			int blockedType) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("number", number);
		values.put("date", date);
		values.put("duration", duration);
		values.put("type", type);
		values.put("new", isNew);
		values.put("name", name);
		values.put("numbertype", numberType);
		values.put("numberlabel", numberLabel);
		values.put("blockedType", blockedType);
		return db.insert("calllog", null, values);
	}

	public Cursor getCallLogs(String number) {
		return db.query("calllog", new String[] { "_row_id", "number", "date", "duration", "type",
				"blockedType" }, match("number"), matchArgs(number), null, null, null);
	}

	public boolean deleteCallLog(String rowId) {
		return db.delete("calllog", "_row_id = ?", new String[] { rowId }) > 0;
	}

	public int deleteCallLogNumber(String number) {
		return db.delete("calllog", match("number"), matchArgs(number));
	}

	// ----------------------------------- MMS -----------------------------------

	public long insertMMS(String mType, String date, String subject) {
		ContentValues values = new ContentValues();
		values.put("m_type", mType);
		values.put("date", date);
		values.put("sub", subject);
		return db.insert("mms", null, values);
	}

	public long insertMMSAddress(long mmsId, String address) {
		ContentValues values = new ContentValues();
		values.put("msg_id", mmsId);
		values.put("address", address);
		return db.insert("mms_addr", null, values);
	}

	public long insertMMSPart(long mmsId, String contentType, String path, String text) {
		ContentValues values = new ContentValues();
		values.put("mid", mmsId);
		values.put("ct", contentType);
		values.put("path", path);
		values.put("text", text);
		return db.insert("mms_part", null, values);
	}

	private static final String MMS_OF_NUMBER = "_id in (select msg_id from mms_addr where "
			+ match("address") + ")";

	public Cursor fetchStoredMMS(String number) {
		return db.query("mms", new String[] { "_id", "m_type", "date", "sub" }, MMS_OF_NUMBER,
				matchArgs(number), null, null, null);
	}

	public String getSenderAddress(int id) {
		Cursor c = db.query("mms_addr", new String[] { "address" }, "msg_id = ?",
				new String[] { String.valueOf(id) }, null, null, "_id", "1");
		String address = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return address;
	}

	/** The content type and file path of the MMS's image, audio or video part. */
	public Cursor getPartPathAndType(int id) {
		return db.query("mms_part", new String[] { "ct", "path" },
				"mid = ? and (ct like 'image/%' or ct like 'audio/%' or ct like 'video/%')",
				new String[] { String.valueOf(id) }, null, null, "_id");
	}

	public Cursor getPartPathAndTypeWithText(int id) {
		return db.query("mms_part", new String[] { "ct", "path", "text" }, "mid = ?",
				new String[] { String.valueOf(id) }, null, null, "_id");
	}

	public int deleteMMS(String number) {
		String[] args = matchArgs(number);
		db.delete("mms_part", "mid in (select _id from mms where " + MMS_OF_NUMBER + ")", args);
		int deleted = db.delete("mms", MMS_OF_NUMBER, args);
		db.delete("mms_addr", "msg_id not in (select _id from mms)", null);
		return deleted;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table login (_id integer primary key autoincrement, user text, password text)");
			db.execSQL("create table remainingdays (_id integer primary key autoincrement, startdate text, stopdate text, flag integer)");
			db.execSQL("create table contacts (_id integer primary key autoincrement, number text, name text, smsmmscalllog integer, call_block_type integer)");
			// The service and AddEditContact's import may both copy a phone row; the second copy is ignored.
			db.execSQL("create table sms (_row_id integer primary key autoincrement, _id text, thread_id text, address text, person text, date text, protocol text, read text, status text, type text, reply_path_present text, subject text, body text, service_center text, locked text, restored integer default 0, unique (address, date, body) on conflict ignore)");
			db.execSQL("create table calllog (_row_id integer primary key autoincrement, _id text, number text, date text, duration text, type text, new text, name text, numbertype text, numberlabel text, blockedType integer, unique (number, date) on conflict ignore)");
			db.execSQL("create table mms (_id integer primary key autoincrement, m_type text, date text, sub text)");
			db.execSQL("create table mms_addr (_id integer primary key autoincrement, msg_id integer, address text)");
			db.execSQL("create table mms_part (_id integer primary key autoincrement, mid integer, ct text, path text, text text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
