package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrenor.database.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.function.Predicate;

public class LogsTest extends AppTest {

	private long mmsId;
	private File picture;

	@Before
	public void annsHistory() throws Exception {
		privateContact("9876543210", "Ann", 0);
		picture = image(new File(app.getFilesDir(), "mms/1_2"));
		File song = new File(app.getFilesDir(), "mms/1_3");
		song.createNewFile();
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertCalllog("1", "9876543210", "1000", "65", "1", "0", "", "", "", 0);
		dm.insertMessage("1", "1", "+919876543210", "", "3000", "0", "1", "-1", "1", "0", null, "hi", "", "0");
		dm.insertMessage("2", "1", "+919876543210", "", "4000", "0", "1", "-1", "2", "0", null, "yo", "", "0");
		mmsId = dm.insertMMS("132", "2000", "Pics");
		dm.insertMMSAddress(mmsId, "+919876543210");
		dm.insertMMSPart(mmsId, "text/plain", null, "look");
		dm.insertMMSPart(mmsId, "image/png", picture.getPath(), null);
		dm.insertMMSPart(mmsId, "audio/amr", song.getPath(), null);
		dm.close();
	}

	private ViewContactsLogs history() {
		Intent intent = new Intent(app, ViewContactsLogs.class).putExtra("number", "9876543210")
				.putExtra("name", "Ann");
		ViewContactsLogs logs = Robolectric.buildActivity(ViewContactsLogs.class, intent).setup().get();
		idle();
		return logs;
	}

	private static ViewContactsLogs.LoadedLogs at(ListView list, int position) {
		return (ViewContactsLogs.LoadedLogs) list.getItemAtPosition(position);
	}

	private static int find(ListView list, Predicate<ViewContactsLogs.LoadedLogs> which) {
		for (int i = 0; i < list.getCount(); i++) {
			if (which.test(at(list, i))) {
				return i;
			}
		}
		throw new AssertionError("no such row");
	}

	private static String bubble(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txtMessage)).getText().toString();
	}

	@Test
	public void historyListsCallsTextsAndMmsNewestFirstWithFiltersCallAndSend() {
		ViewContactsLogs logs = history();
		ListView list = logs.getListView();
		assertEquals(4, list.getCount());
		assertEquals("yo", bubble(list, 0));
		assertEquals("hi", bubble(list, 1));
		assertEquals("MMS", bubble(list, 2));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.lytMessageMain).getVisibility());
		assertTrue(at(list, 3).isCall);
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.imgCallType).getVisibility());

		shadowOf(logs).clickMenuItem(5);
		idle();
		assertEquals(2, list.getCount());
		shadowOf(logs).clickMenuItem(6);
		idle();
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, logs.findViewById(R.id.lytBottom).getVisibility());
		shadowOf(logs).clickMenuItem(7);
		idle();
		assertEquals(4, list.getCount());
		shadowOf(logs).clickMenuItem(5);
		shadowOf(logs).clickMenuItem(7); // before the texts of the first load arrive
		idle();
		assertEquals(4, list.getCount());

		logs.findViewById(R.id.imgCall).performClick();
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876543210", call.getDataString());

		((EditText) logs.findViewById(R.id.edtMessage)).setText("On my way");
		logs.findViewById(R.id.btnSendMessage).performClick();
		idle();
		assertEquals("9876543210", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
				.getDestinationAddress());
		assertEquals("Message Sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(5, list.getCount());
		assertEquals("On my way", bubble(list, 0));
	}

	@Test
	public void rowsCanBeRestoredForwardedDeletedOrRepliedTo() {
		ViewContactsLogs logs = history();
		ListView list = logs.getListView();
		choose(list, find(list, l -> l.isSMS && l.sms.body.equals("hi")), "Restore");
		Cursor inbox = app.getContentResolver().query(android.net.Uri.parse("content://sms/inbox"), null, null, null, null);
		assertTrue(inbox.moveToFirst());
		assertEquals("hi", inbox.getString(inbox.getColumnIndex("body")));
		assertEquals("+919876543210", inbox.getString(inbox.getColumnIndex("address")));
		inbox.close();
		assertEquals(3, list.getCount());

		choose(list, find(list, l -> l.isSMS), "Forward");
		Intent forward = nextActivity();
		assertEquals("sms:", forward.getDataString());
		assertEquals("yo", forward.getStringExtra("sms_body"));

		choose(list, find(list, l -> l.isSMS), "Delete");
		choose(list, find(list, l -> l.isCall), "Delete");
		choose(list, find(list, l -> l.isMMS), "Reply");
		Intent reply = nextActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("smsto:9876543210", reply.getDataString());

		DataManager dm = new DataManager(app);
		dm.open();
		assertEquals(0, dm.getMessages("9876543210").getCount());
		assertEquals(0, dm.getCallLogs("9876543210").getCount());
		dm.close();
		// Only the MMS is left.
		assertEquals(1, history().getListView().getCount());
	}

	@Test
	public void aTextFromTheSameDayOfAnEarlierYearShowsItsDate() {
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertMessage("3", "1", "+919876543210", "", String.valueOf(lastYear.getTimeInMillis()), "0", "1", "-1",
				"1", "0", null, "old", "", "0");
		dm.close();
		ListView list = history().getListView();
		View old = row(list, find(list, l -> l.isSMS && l.sms.body.equals("old")));
		assertTrue(((TextView) old.findViewById(R.id.txtMsgDate)).getText().toString()
				.startsWith(app.getResources().getStringArray(R.array.months_array)[lastYear.get(Calendar.MONTH)] + " "));
	}

	@Test
	public void anMmsOpensWithItsParts() {
		ListView list = history().getListView();
		int mms = find(list, l -> l.isMMS);
		list.performItemClick(row(list, mms), mms, mms);
		Intent open = nextActivity();
		assertEquals(MMSViewer.class.getName(), open.getComponent().getClassName());
		assertEquals((int) mmsId, open.getIntExtra("mmsId", 0));

		MMSViewer viewer = Robolectric.buildActivity(MMSViewer.class, open).setup().get();
		assertEquals("Subject: Pics", ((TextView) viewer.findViewById(R.id.txtViewerSubject)).getText().toString());
		ListView parts = viewer.getListView();
		assertEquals(3, parts.getCount());
		assertEquals("Message : look", ((TextView) row(parts, 0).findViewById(R.id.txtViewerMessage)).getText().toString());
		assertEquals(View.VISIBLE, row(parts, 1).findViewById(R.id.imgViewerImage).getVisibility());

		parts.performItemClick(row(parts, 1), 1, 1);
		Intent image = nextActivity();
		assertEquals("image/*", image.getType());
		assertEquals("file://" + picture.getPath(), image.getDataString());
		parts.performItemClick(row(parts, 2), 2, 2);
		Intent song = nextActivity();
		assertEquals("audio/*", song.getType());
		assertEquals("file", song.getData().getScheme());
	}
}
