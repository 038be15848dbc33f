package com.valrenor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;
import com.valrenor.hidemyboyfriend_lite.Login;
import com.valrenor.hidemyboyfriend_lite.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * Runs in the background while the trial lasts: new texts, MMS and call logs of the private
 * contacts move from the phone's stores into the app's store, their calls are ended per the
 * contact's block option (option 2 also texts the stored reply), and a notification tells of it
 * when the settings ask for one.
 */
public class SMSCallService extends Service {

	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri MMS = Uri.parse("content://mms");
	private static final Uri CALLS = Uri.parse("content://call_log/calls");

	private DataManager dataManager;
	private SharedPreferenceManager sharedPref;
	/** Contacts whose ringing call was ended, with the block option it was ended by. */
	private final HashMap<String, Integer> blockedCalls = new HashMap<String, Integer>();

	private ContentObserver storeObserver;
	private PhoneStateListener callListener;

	@Override
	public void onCreate() {
		super.onCreate();
		dataManager = new DataManager(this);
		sharedPref = new SharedPreferenceManager(this);

		storeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				hideNewLogs();
			}
		};
		ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(SMS, true, storeObserver);
		resolver.registerContentObserver(MMS, true, storeObserver);
		resolver.registerContentObserver(CALLS, true, storeObserver);

		callListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING && incomingNumber != null
						&& !incomingNumber.equals("")) {
					blockCall(incomingNumber);
				}
			}
		};
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(storeObserver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/** Moves what the phone's stores hold of the private contacts, while the trial lasts. */
	private void hideNewLogs() {
		int hidden = 0;
		dataManager.open();
		if (dataManager.ServiceStatus() == 0) {
			Cursor contacts = dataManager.fetchContacts();
			while (contacts.moveToNext()) {
				String number = contacts.getString(contacts.getColumnIndex("number"));
				hidden += hideTexts(number) + hideCallLogs(number);
			}
			contacts.close();
			hidden += hideMMS();
		}
		dataManager.close();
		if (hidden > 0) {
			notifyHidden();
		}
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private int hideTexts(String number) {
		int moved = 0;
		Cursor sms = getContentResolver().query(SMS, null, DataManager.match("address"),
				DataManager.matchArgs(number), null);
		while (sms.moveToNext()) {
			// A text the user restored from the history keeps its stored copy, marked restored.
			Cursor stored = dataManager.getMessage(text(sms, "date"), text(sms, "address"));
			boolean restored = stored.moveToFirst()
					&& stored.getInt(stored.getColumnIndex("restored")) == 1;
			stored.close();
			if (restored) {
				continue;
			}
			dataManager.insertMessage(text(sms, "_id"), text(sms, "thread_id"), text(sms, "address"),
					text(sms, "person"), text(sms, "date"), text(sms, "protocol"), text(sms, "read"),
					text(sms, "status"), text(sms, "type"), text(sms, "reply_path_present"),
					text(sms, "subject"), text(sms, "body"), text(sms, "service_center"),
					text(sms, "locked"));
			getContentResolver().delete(SMS, "_id = ?", new String[] { text(sms, "_id") });
			moved++;
		}
		sms.close();
		return moved;
	}

	private int hideCallLogs(String number) {
		int moved = 0;
		Integer blocked = blockedCalls.get(number);
		Cursor calls = getContentResolver().query(CALLS, null, DataManager.match("number"),
				DataManager.matchArgs(number), "date desc");
		while (calls.moveToNext()) {
			// Only the newest entry is the call that was ended.
			dataManager.insertCalllog(text(calls, "_id"), text(calls, "number"), text(calls, "date"),
					text(calls, "duration"), text(calls, "type"), text(calls, "new"),
					text(calls, "name"), text(calls, "numbertype"), text(calls, "numberlabel"),
					moved == 0 && blocked != null ? blocked : 0);
			blockedCalls.remove(number);
			getContentResolver().delete(CALLS, "_id = ?", new String[] { text(calls, "_id") });
			moved++;
		}
		calls.close();
		return moved;
	}

	private int hideMMS() {
		int moved = 0;
		Cursor mms = getContentResolver().query(MMS, null, null, null, null);
		while (mms.moveToNext()) {
			String id = text(mms, "_id");
			String address = privateAddress(id);
			if (address == null) {
				continue;
			}
			// The phone keeps MMS dates in seconds; the store keeps milliseconds like texts.
			long storedId = dataManager.insertMMS(text(mms, "m_type"),
					String.valueOf(mms.getLong(mms.getColumnIndex("date")) * 1000), text(mms, "sub"));
			dataManager.insertMMSAddress(storedId, address);
			Cursor parts = getContentResolver().query(Uri.parse("content://mms/part"), null,
					"mid = ?", new String[] { id }, null);
			while (parts.moveToNext()) {
				String contentType = text(parts, "ct");
				// Only the parts MMSViewer shows are kept; a layout part (application/smil) is not.
				if (contentType.startsWith("text")) {
					dataManager.insertMMSPart(storedId, contentType, null, text(parts, "text"));
				} else if (contentType.startsWith("image") || contentType.startsWith("audio")
						|| contentType.startsWith("video")) {
					dataManager.insertMMSPart(storedId, contentType,
							savePart(text(parts, "_id"), storedId), null);
				}
			}
			parts.close();
			getContentResolver().delete(Uri.withAppendedPath(MMS, id), null, null);
			moved++;
		}
		mms.close();
		return moved;
	}

	/** The first address of the phone's MMS that belongs to a private contact, or null. */
	private String privateAddress(String mmsId) {
		String found = null;
		Cursor addresses = getContentResolver().query(
				Uri.parse("content://mms/" + mmsId + "/addr"), null, null, null, null);
		while (found == null && addresses.moveToNext()) {
			String address = text(addresses, "address");
			Cursor contact = dataManager.fetchContact(address);
			if (contact.moveToFirst()) {
				found = address;
			}
			contact.close();
		}
		addresses.close();
		return found;
	}

	/** Writes an MMS part's data into the app's own storage and returns its path. */
	private String savePart(String partId, long storedId) {
		File folder = new File(getFilesDir(), "mms");
		folder.mkdirs();
		File file = new File(folder, storedId + "_" + partId);
		try {
			InputStream in = getContentResolver().openInputStream(
					Uri.parse("content://mms/part/" + partId));
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/** Ends a ringing call of a private contact whose block option is 1 or 2. */
	private void blockCall(String incomingNumber) {
		dataManager.open();
		Cursor contact = dataManager.fetchContact(incomingNumber);
		if (dataManager.ServiceStatus() == 0 && contact.moveToFirst()) {
			int blockType = contact.getInt(contact.getColumnIndex("call_block_type"));
			if (blockType == 1 || blockType == 2) {
				((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
				blockedCalls.put(text(contact, "number"), blockType);
			}
			if (blockType == 2) {
				sharedPref.connectDB();
				String reply = sharedPref.getString("replyMessage");
				sharedPref.closeDB();
				if (reply.equals("")) {
					reply = "Will call you later...";
				}
				SmsManager.getDefault().sendTextMessage(incomingNumber, null, reply, null, null);
			}
		}
		contact.close();
		dataManager.close();
	}

	/**
	 * Posts a notification that opens the app, when the notification setting is on. With sound
	 * on, its channel sounds the chosen ringtone, or the default notification sound.
	 */
	private void notifyHidden() {
		sharedPref.connectDB();
		boolean notification = sharedPref.getBoolean("notification");
		boolean sound = sharedPref.getBoolean("sound");
		String ringtone = sharedPref.getString("notificationsound");
		sharedPref.closeDB();
		if (!notification) {
			return;
		}
		Uri soundUri = ringtone.equals("") ? RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(ringtone);
		// A channel's sound is fixed once made, so each sound gets a channel of its own.
		NotificationChannel channel = new NotificationChannel(sound ? "sound " + soundUri
				: "silent", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
		channel.setSound(sound ? soundUri : null, sound ? Notification.AUDIO_ATTRIBUTES_DEFAULT : null);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, Login.class),
				PendingIntent.FLAG_IMMUTABLE);
		manager.notify(1, new Notification.Builder(this, channel.getId())
				.setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name))
				.setContentText("New private logs were hidden").setContentIntent(openApp)
				.setAutoCancel(true).build());
	}
}
