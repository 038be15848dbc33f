package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Settings settings() {
		ViewAddedContacts contacts = Robolectric.buildActivity(ViewAddedContacts.class).setup().get();
		shadowOf(contacts).clickMenuItem(7);
		return open(Settings.class, nextActivity());
	}

	private static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static int checkbox(ListView list, int position, int id) {
		return resource(((ImageView) row(list, position).findViewById(id)).getDrawable());
	}

	private SharedPreferenceManager preferences() {
		SharedPreferenceManager preferences = new SharedPreferenceManager(app);
		preferences.connectDB();
		return preferences;
	}

	private static void changePassword(ListView list, String password, String confirm) {
		row(list, 4).findViewById(R.id.lytOtherNotification).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void settingsToggleNotificationAndSoundKeepTheRingtoneAndChangeThePassword() {
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertLogincredentials("dexter", "old");
		dm.close();
		Settings settings = settings();
		ListView list = settings.getListView();
		assertEquals(R.drawable.checkbox_unchecked, checkbox(list, 1, R.id.chkNotification));

		row(list, 1).findViewById(R.id.lytNotification).performClick();
		assertEquals(R.drawable.checkbox_checked, checkbox(list, 1, R.id.chkNotification));
		row(list, 2).findViewById(R.id.lytRight).performClick();
		assertEquals(R.drawable.checkbox_checked, checkbox(list, 2, R.id.chkSound));
		assertTrue(preferences().getBoolean("notification"));
		assertTrue(preferences().getBoolean("sound"));

		row(list, 2).findViewById(R.id.lytLeft).performClick();
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
				RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
		assertEquals("content://media/internal/audio/media/7", preferences().getString("notificationsound"));

		// With notifications off, sound shows as disabled and its side does nothing.
		row(list, 1).findViewById(R.id.lytNotification).performClick();
		assertEquals(R.drawable.checkbox_disabled_checked, checkbox(list, 2, R.id.chkSound));
		row(list, 2).findViewById(R.id.lytRight).performClick();
		assertTrue(preferences().getBoolean("sound"));

		changePassword(list, "", "");
		assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
		changePassword(list, "new", "neW");
		assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
		changePassword(list, "new", "new");
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		dm.open();
		assertEquals(1, dm.fetchLogincredentials("dexter", "new").getCount());
		dm.close();
	}

	@Test
	public void chosenBubblesAreKeptAndUsedByTheHistory() {
		ListView settingsList = settings().getListView();
		row(settingsList, 6).findViewById(R.id.lytOtherNotification).performClick();
		Themes themes = open(Themes.class, nextActivity());
		ListView list = themes.getListView();
		assertEquals(R.drawable.checkbox_unchecked, checkbox(list, 3, R.id.rbInChk));
		row(list, 3).findViewById(R.id.lytIncomingTheme).performClick();
		row(list, 8).findViewById(R.id.lytOutgoingTheme).performClick();
		assertEquals(R.drawable.checkbox_checked, checkbox(list, 3, R.id.rbInChk));
		assertEquals(R.drawable.checkbox_unchecked, checkbox(list, 1, R.id.rbInChk));
		assertEquals(R.drawable.checkbox_checked, checkbox(list, 8, R.id.rbOutChk));

		privateContact("9876543210", "Ann", 0);
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertMessage("1", "1", "9876543210", "", "1000", "0", "1", "-1", "1", "0", null, "hi", "", "0");
		dm.insertMessage("2", "1", "9876543210", "", "2000", "0", "1", "-1", "2", "0", null, "yo", "", "0");
		dm.close();
		Intent history = new Intent(app, ViewContactsLogs.class).putExtra("number", "9876543210");
		ListView logs = Robolectric.buildActivity(ViewContactsLogs.class, history).setup().get().getListView();
		idle();
		View sent = row(logs, 0).findViewById(R.id.lytMessage);
		View received = row(logs, 1).findViewById(R.id.lytMessage);
		assertEquals(R.drawable.out3, resource(sent.getBackground()));
		assertEquals(R.drawable.in3, resource(received.getBackground()));
	}
}
