package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AbsListView;

import com.valrenor.database.DataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import phone.CallService;
import phone.Phone;
import phone.SmsService;

/** What the tests share: the phone with its stores, and ways to wait for the app's own threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SmsService.class, CallService.class })
public abstract class AppTest {

	protected static final long DAY = 24L * 60 * 60 * 1000;
	protected Application app;

	@Before
	public void setUpPhone() {
		app = RuntimeEnvironment.getApplication();
		Phone.install();
		// AsyncTasks run their background work at once, on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work the app does on its own threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the trial as the app does, on the first run of MainActivity. */
	protected static void startTrial() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** A trial row whose stop date lies the given time ahead (behind when negative). */
	protected void trial(long left) {
		DataManager dm = new DataManager(app);
		dm.open();
		long now = System.currentTimeMillis();
		dm.insertRemainingDays(String.valueOf(now - 15 * DAY + left), String.valueOf(now + left), 0);
		dm.close();
	}

	protected void privateContact(String number, String name, int blockOption) {
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertPrivateNumberSettings(number, name, 1, blockOption);
		dm.close();
	}

	/** Writes a small PNG image to the file, as a camera or a sender would. */
	protected static File image(File file) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Inserts a row into one of the phone's stores: column, value, column, value... */
	protected Uri insert(String uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return app.getContentResolver().insert(Uri.parse(uri), values);
	}

	protected int count(String uri) {
		Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Lays the list out, so that its rows exist as views. */
	protected static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses a list row and picks the item of that title from its context menu. */
	protected static void choose(AbsListView list, int position, String title) {
		list.showContextMenuForChild(row(list, position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no " + title + " in the menu");
	}
}
