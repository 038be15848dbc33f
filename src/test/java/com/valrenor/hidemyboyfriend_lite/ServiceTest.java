package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;
import com.valrenor.services.SMSCallService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;

import phone.CallService;

public class ServiceTest extends AppTest {

	private SMSCallService service;
	private DataManager dm;

	@Before
	public void serviceRunsDuringTheTrial() {
		startTrial();
		CallService.takeEndedCalls();
		service = Robolectric.buildService(SMSCallService.class).create().startCommand(0, 1).get();
		dm = new DataManager(app);
	}

	private void ring(String number) {
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private int blockedType(String number) {
		dm.open();
		Cursor calls = dm.getCallLogs(number);
		assertTrue(calls.moveToFirst());
		int blocked = calls.getInt(calls.getColumnIndex("blockedType"));
		dm.close();
		return blocked;
	}

	private void settings(boolean notification, boolean sound, String ringtone) {
		SharedPreferenceManager preferences = new SharedPreferenceManager(app);
		preferences.connectDB();
		preferences.setBoolean("notification", notification);
		preferences.setBoolean("sound", sound);
		preferences.setString("notificationsound", ringtone);
		preferences.closeDB();
	}

	private Notification hideAText() {
		insert("content://sms/inbox", "address", "9876543210", "date", System.nanoTime(), "body", "hi");
		idle();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	private android.net.Uri sound(Notification notification) {
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager.getNotificationChannel(notification.getChannelId()).getSound();
	}

	@Test
	public void newTextsMmsAndCallLogsOfPrivateContactsMoveIntoTheStore() throws Exception {
		privateContact("9876543210", "Ann", 0);
		insert("content://sms/inbox", "address", "+919876543210", "date", 1000, "body", "hi");
		insert("content://sms/inbox", "address", "5550100", "date", 1000, "body", "other");
		String mms = insert("content://mms", "date", 2, "m_type", 132, "sub", "Pics").getLastPathSegment();
		insert("content://mms/" + mms + "/addr", "address", "+919876543210");
		insert("content://mms/" + mms + "/part", "ct", "text/plain", "text", "look");
		File picture = image(new File(app.getCacheDir(), "sent.png"));
		insert("content://mms/" + mms + "/part", "ct", "image/png", "_data", picture.getPath());
		String strangers = insert("content://mms", "date", 3, "m_type", 132).getLastPathSegment();
		insert("content://mms/" + strangers + "/addr", "address", "5550100");
		insert("content://call_log/calls", "number", "+919876543210", "date", 4000, "type", 3);
		idle();

		assertEquals(1, count("content://sms"));
		assertEquals(1, count("content://mms"));
		assertEquals(0, count("content://call_log/calls"));
		dm.open();
		Cursor texts = dm.getMessages("9876543210");
		assertTrue(texts.moveToFirst());
		assertEquals("hi", texts.getString(texts.getColumnIndex("body")));
		Cursor stored = dm.fetchStoredMMS("9876543210");
		assertTrue(stored.moveToFirst());
		assertEquals("2000", stored.getString(stored.getColumnIndex("date")));
		int id = stored.getInt(stored.getColumnIndex("_id"));
		Cursor parts = dm.getPartPathAndTypeWithText(id);
		assertTrue(parts.moveToFirst());
		assertEquals("look", parts.getString(parts.getColumnIndex("text")));
		assertTrue(parts.moveToNext());
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				Files.readAllBytes(new File(parts.getString(parts.getColumnIndex("path"))).toPath()));
		dm.close();
		assertEquals(0, blockedType("9876543210"));
	}

	@Test
	public void anMmsKeepsOnlyThePartsMmsViewerShows() throws Exception {
		privateContact("9876543210", "Ann", 0);
		String mms = insert("content://mms", "date", 2, "m_type", 132, "sub", "").getLastPathSegment();
		insert("content://mms/" + mms + "/addr", "address", "9876543210");
		insert("content://mms/" + mms + "/part", "ct", "application/smil", "text", "<smil/>");
		insert("content://mms/" + mms + "/part", "ct", "text/plain", "text", "look");
		File picture = image(new File(app.getCacheDir(), "sent.png"));
		insert("content://mms/" + mms + "/part", "ct", "image/png", "_data", picture.getPath());
		idle();

		dm.open();
		Cursor stored = dm.fetchStoredMMS("9876543210");
		assertTrue(stored.moveToFirst());
		Intent open = new Intent(app, MMSViewer.class).putExtra("subject", "")
				.putExtra("mmsId", stored.getInt(stored.getColumnIndex("_id")));
		dm.close();
		MMSViewer viewer = Robolectric.buildActivity(MMSViewer.class, open).setup().get();
		assertEquals(2, viewer.getListView().getCount());
	}

	@Test
	public void aRestoredTextStaysInThePhone() {
		privateContact("9876543210", "Ann", 0);
		dm.open();
		dm.insertMessage("1", "1", "+919876543210", "", "5000", "0", "1", "-1", "1", "0", null, "hi", "", "0");
		dm.updateMessageRestoredStatus("+919876543210", "5000", 1);
		dm.close();
		insert("content://sms/inbox", "address", "+919876543210", "date", 5000, "body", "hi");
		idle();
		assertEquals(1, count("content://sms"));
	}

	@Test
	public void ringingCallsAreEndedPerBlockOptionAndOptionTwoTexts() {
		privateContact("1111111111", "Block", 1);
		privateContact("2222222222", "Reply", 2);
		privateContact("3333333333", "Ring", 0);

		ring("+911111111111");
		assertEquals(1, CallService.takeEndedCalls());
		assertNull(sms().getLastSentTextMessageParams());

		ring("+912222222222");
		assertEquals(1, CallService.takeEndedCalls());
		assertEquals("+912222222222", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Will call you later...", sms().getLastSentTextMessageParams().getText());
		SharedPreferenceManager preferences = new SharedPreferenceManager(app);
		preferences.connectDB();
		preferences.setString("replyMessage", "In a meeting");
		preferences.closeDB();
		ring("+912222222222");
		assertEquals("In a meeting", sms().getLastSentTextMessageParams().getText());

		CallService.takeEndedCalls();
		ring("3333333333");
		assertEquals(0, CallService.takeEndedCalls());

		insert("content://call_log/calls", "number", "+911111111111", "date", 1000, "type", 1);
		insert("content://call_log/calls", "number", "+912222222222", "date", 1000, "type", 1);
		insert("content://call_log/calls", "number", "3333333333", "date", 1000, "type", 3);
		idle();
		assertEquals(1, blockedType("1111111111"));
		assertEquals(2, blockedType("2222222222"));
		assertEquals(0, blockedType("3333333333"));
	}

	@Test
	public void aNotificationIsPostedOnlyWhenEnabledAndSoundsOnlyWithSound() {
		privateContact("9876543210", "Ann", 0);
		assertNull(hideAText());

		settings(true, false, "");
		Notification notification = hideAText();
		assertEquals(Login.class.getName(), shadowOf(notification.contentIntent).getSavedIntent()
				.getComponent().getClassName());
		assertNull(sound(notification));

		settings(true, true, "");
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(hideAText()));
		settings(true, true, "content://media/internal/audio/media/7");
		assertEquals("content://media/internal/audio/media/7", sound(hideAText()).toString());
	}

	@Test
	public void afterTheTrialNothingMovesAndNoCallIsEnded() {
		trial(-DAY);
		privateContact("9876543210", "Ann", 1);
		insert("content://sms/inbox", "address", "9876543210", "date", 1000, "body", "hi");
		ring("9876543210");
		idle();
		assertEquals(1, count("content://sms"));
		assertEquals(0, CallService.takeEndedCalls());
	}
}
