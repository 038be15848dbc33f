package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ContactsTest extends AppTest {

	private AddEditContact addEdit(Intent intent) {
		return Robolectric.buildActivity(AddEditContact.class, intent).setup().get();
	}

	private static void type(AddEditContact screen, String name, String number) {
		((EditText) screen.findViewById(R.id.edtName)).setText(name);
		((EditText) screen.findViewById(R.id.edtNumber)).setText(number);
	}

	private ViewAddedContacts list() {
		return Robolectric.buildActivity(ViewAddedContacts.class).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private DataManager store() {
		DataManager dm = new DataManager(app);
		dm.open();
		return dm;
	}

	@Test
	public void addingMovesTheNumbersHistoryAndOffersToDeleteThePhoneContact() throws Exception {
		String rawId = insert("content://com.android.contacts/raw_contacts", "display_name", "Ann")
				.getLastPathSegment();
		insert("content://com.android.contacts/data/phones", "raw_contact_id", rawId, "data1", "+919876543210");
		insert("content://sms/inbox", "address", "+919876543210", "date", 1000, "body", "hi");
		insert("content://sms/sent", "address", "09876543210", "date", 2000, "body", "hello");
		insert("content://sms/inbox", "address", "5550100", "date", 3000, "body", "other");
		insert("content://call_log/calls", "number", "9876543210", "date", 4000, "type", 1, "duration", 5);

		ViewAddedContacts contacts = list();
		contacts.findViewById(R.id.imgAddContact).performClick();
		Intent add = nextActivity();
		assertEquals(AddEditContact.class.getName(), add.getComponent().getClassName());
		AddEditContact screen = addEdit(add);
		type(screen, "Ann", "+919876543210");
		screen.findViewById(R.id.btnSave).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Delete Contact?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());

		DataManager dm = store();
		Cursor saved = dm.fetchContacts();
		assertTrue(saved.moveToFirst());
		assertEquals("9876543210", saved.getString(saved.getColumnIndex("number")));
		assertEquals(2, dm.getMessages("9876543210").getCount());
		assertEquals(1, dm.getCallLogs("9876543210").getCount());
		dm.close();
		assertEquals(1, count("content://sms"));
		assertEquals(0, count("content://call_log/calls"));
		assertEquals(0, count("content://com.android.contacts/data/phones"));
		assertEquals(0, count("content://com.android.contacts/contacts"));
	}

	@Test
	public void aTextAndACallTheServiceStoredFirstAreNotImportedAgain() throws Exception {
		insert("content://sms/inbox", "address", "9876543210", "date", 1000, "body", "hi");
		insert("content://call_log/calls", "number", "9876543210", "date", 4000, "type", 1, "duration", 5);
		DataManager dm = store();
		dm.insertMessage("1", "1", "9876543210", null, "1000", null, "0", null, "1", null, null, "hi", null, null);
		dm.insertCalllog("1", "9876543210", "4000", "5", "1", null, null, null, null, 0);
		dm.close();

		AddEditContact screen = addEdit(new Intent(app, AddEditContact.class).putExtra("isAdd", true));
		type(screen, "Ann", "9876543210");
		screen.findViewById(R.id.btnSave).performClick();
		waitFor(screen::isFinishing);
		dm = store();
		assertEquals(1, dm.getMessages("9876543210").getCount());
		assertEquals(1, dm.getCallLogs("9876543210").getCount());
		dm.close();
	}

	@Test
	public void addingRefusesEmptyFieldsAndStarOrHash() {
		AddEditContact screen = addEdit(new Intent(app, AddEditContact.class).putExtra("isAdd", true));
		type(screen, "Ann", " ");
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Enter proper values", ShadowToast.getTextOfLatestToast());
		type(screen, "Ann", "*123#");
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Please save number without * and #", ShadowToast.getTextOfLatestToast());
		DataManager dm = store();
		assertEquals(0, dm.fetchContacts().getCount());
		dm.close();
	}

	@Test
	public void editingSavesNameNumberAndBlockOptionWithItsReply() {
		privateContact("9876543210", "Ann", 0);
		ViewAddedContacts contacts = list();
		choose(contacts.getListView(), 0, "Edit");
		AddEditContact screen = addEdit(nextActivity());
		assertEquals("Ann", ((EditText) screen.findViewById(R.id.edtName)).getText().toString());

		((Spinner) screen.findViewById(R.id.spBlockOption)).setSelection(2);
		idle();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) reply.findViewById(R.id.edtSMS);
		assertEquals("Will call you later...", text.getText().toString());
		text.setText("In a meeting");
		click(reply, AlertDialog.BUTTON_POSITIVE);

		type(screen, "Ann B", "9876543211");
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Contact Updated", ShadowToast.getTextOfLatestToast());
		DataManager dm = store();
		Cursor saved = dm.fetchContacts();
		assertTrue(saved.moveToFirst());
		assertEquals(1, saved.getCount());
		assertEquals("9876543211", saved.getString(saved.getColumnIndex("number")));
		assertEquals("Ann B", saved.getString(saved.getColumnIndex("name")));
		assertEquals(2, saved.getInt(saved.getColumnIndex("call_block_type")));
		dm.close();
		SharedPreferenceManager settings = new SharedPreferenceManager(app);
		settings.connectDB();
		assertEquals("In a meeting", settings.getString("replyMessage"));
		settings.closeDB();
	}

	@Test
	public void aContactCanBeCalledOrTexted() {
		privateContact("9876543210", "Ann", 0);
		ListView list = list().getListView();
		choose(list, 0, "Call");
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876543210", call.getDataString());

		choose(list, 0, "Send SMS");
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		click(sms, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Message Text Empty", ShadowToast.getTextOfLatestToast());
		choose(list, 0, "Send SMS");
		sms = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sms.findViewById(R.id.edtSMS)).setText("See you");
		click(sms, AlertDialog.BUTTON_POSITIVE);
		assertEquals("9876543210", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
				.getDestinationAddress());
		assertEquals("See you", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
				.getParts().get(0));
	}

	@Test
	public void deletingAContactDeletesAllItsLogs() {
		privateContact("9876543210", "Ann", 0);
		DataManager dm = store();
		dm.insertMessage("1", "1", "+919876543210", "", "1000", "", "1", "", "1", "", "", "hi", "", "");
		dm.insertCalllog("1", "9876543210", "2000", "5", "1", "0", "", "", "", 0);
		dm.insertMMSAddress(dm.insertMMS("132", "3000", ""), "+919876543210");
		dm.close();
		ViewAddedContacts contacts = list();
		choose(contacts.getListView(), 0, "Delete");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, contacts.getListView().getCount());
		dm = store();
		assertEquals(0, dm.fetchContacts().getCount());
		assertEquals(0, dm.getMessages("9876543210").getCount());
		assertEquals(0, dm.getCallLogs("9876543210").getCount());
		assertEquals(0, dm.fetchStoredMMS("9876543210").getCount());
		dm.close();
	}

	@Test
	public void exportThenImportRestoresTheStore() {
		privateContact("9876543210", "Ann", 0);
		ViewAddedContacts contacts = list();
		shadowOf(contacts).clickMenuItem(5);
		File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith(folder.getAbsolutePath()));
		assertEquals(1, folder.list().length);

		privateContact("5550100", "Bob", 0);
		contacts = list();
		assertEquals(2, contacts.getListView().getCount());
		shadowOf(contacts).clickMenuItem(6);
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(restore).clickOnItem(0);
		click(restore, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, contacts.getListView().getCount());

		privateContact("5550100", "Bob", 0);
		shadowOf(contacts).clickMenuItem(6);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("File not Selected", ShadowToast.getTextOfLatestToast());
		DataManager dm = store();
		assertEquals(2, dm.fetchContacts().getCount());
		dm.close();
	}

	@Test
	public void importTellsOfAMissingFolderNoBackupAndNoChoice() {
		ViewAddedContacts contacts = list();
		shadowOf(contacts).clickMenuItem(6);
		assertEquals("Phone Manager folder is not exists on SD card",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).mkdirs();
		shadowOf(contacts).clickMenuItem(6);
		assertEquals("No sms backup xml files on SD card",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		shadowOf(contacts).clickMenuItem(5);
		shadowOf(contacts).clickMenuItem(6);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("File not Selected", ShadowToast.getTextOfLatestToast());
	}
}
