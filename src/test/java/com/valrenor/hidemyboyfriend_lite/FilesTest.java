package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrenor.database.SharedPreferenceManager;
import com.valrenor.disguise.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class FilesTest extends AppTest {

	private File sdcard() {
		return Environment.getExternalStorageDirectory();
	}

	private File vault(String folder) {
		return new File(sdcard(), app.getString(R.string.foldername) + "/"
				+ app.getString(R.string.secondfoldername) + "/" + folder);
	}

	private File thumb(String folder, String name) {
		return new File(vault(folder), app.getString(R.string.thumbFolder) + "/" + name);
	}

	/** A file hidden earlier, with its thumbnail. */
	private File hidden(String folder, String name, String thumbName) throws Exception {
		image(thumb(folder, thumbName));
		return image(new File(vault(folder), name));
	}

	private Uri media(String kind, File file, String type) {
		return insert("content://media/external/" + kind + "/media", "_data", file.getPath(),
				"mime_type", type, "_display_name", file.getName());
	}

	private ResultHandler share(Intent intent) {
		return Robolectric.buildActivity(ResultHandler.class, intent).setup().get();
	}

	/** The dialog shown once the files are saved (the progress dialog is shown before it). */
	private AlertDialog hidingDone() throws InterruptedException {
		waitFor(() -> app.getString(R.string.txtRedirect).equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private FileBrowser browser() {
		return Robolectric.buildActivity(FileBrowser.class).setup().get();
	}

	private static int position(GridView grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (((FileBrowser.LoadedImage) grid.getItemAtPosition(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static void tap(GridView grid, String name) {
		int position = position(grid, name);
		grid.performItemClick(null, position, position);
		idle();
	}

	private static String header(FileBrowser browser) {
		return ((TextView) browser.findViewById(R.id.txtBackground)).getText().toString();
	}

	@Test
	public void sharedImageMovesIntoTheVaultWithItsThumbnail() throws Exception {
		startTrial();
		File photo = image(new File(sdcard(), "DCIM/cat.png"));
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
				media("images", photo, "image/png"));
		ResultHandler handler = share(send);
		AlertDialog done = hidingDone();
		assertTrue(new File(vault("Images"), "cat.png").exists());
		assertTrue(thumb("Images", "cat.png").exists());
		assertFalse(photo.exists());
		assertEquals(0, count("content://media/external/images/media"));

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(handler.isFinishing());
	}

	@Test
	public void mixedSharesAreSortedByType() throws Exception {
		startTrial();
		File clip = image(new File(sdcard(), "Movies/clip.mp4"));
		File song = image(new File(sdcard(), "Music/song.mp3"));
		File doc = image(new File(sdcard(), "Download/doc.txt"));
		ArrayList<Uri> items = new ArrayList<Uri>();
		items.add(media("video", clip, "video/mp4"));
		items.add(media("audio", song, "audio/mpeg"));
		items.add(Uri.fromFile(doc));
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, items));
		hidingDone();
		assertTrue(new File(vault("Videos"), "clip.mp4").exists());
		assertTrue(thumb("Videos", "clip.png").exists());
		assertTrue(new File(vault("Audio"), "song.mp3").exists());
		assertTrue(thumb("Audio", "song.png").exists());
		assertTrue(new File(vault("Other"), "doc.txt").exists());
		assertTrue(thumb("Other", "doc.png").exists());
		assertFalse(clip.exists() || song.exists() || doc.exists());
	}

	@Test
	public void sharedDocumentsOfOtherTypesGoToOtherFiles() throws Exception {
		startTrial();
		File photo = image(new File(sdcard(), "DCIM/cat.png"));
		File notes = image(new File(sdcard(), "Download/notes.pdf"));
		ArrayList<Uri> items = new ArrayList<Uri>();
		items.add(media("images", photo, "image/png"));
		items.add(media("file", notes, "application/pdf"));
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, items));
		hidingDone();
		assertTrue(new File(vault("Images"), "cat.png").exists());
		assertTrue(new File(vault("Other"), "notes.pdf").exists());
		assertFalse(new File(vault("Images"), "notes.pdf").exists());

		File report = image(new File(sdcard(), "Download/report.pdf"));
		share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, media("file", report, "application/pdf")));
		waitFor(() -> !report.exists());
		assertTrue(new File(vault("Other"), "report.pdf").exists());
		assertTrue(thumb("Other", "report.png").exists());
	}

	@Test
	public void afterTheTrialNothingIsHiddenAndBuyProOpensTheProPage() throws Exception {
		trial(-DAY);
		File photo = image(new File(sdcard(), "DCIM/cat.png"));
		share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, media("images", photo, "image/png")));
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(expired).getMessage().toString().startsWith("Trial period is expired"));
		assertTrue(photo.exists());
		assertFalse(new File(vault("Images"), "cat.png").exists());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TrialTest.PRO_PAGE, nextActivity().getDataString());
	}

	@Test
	public void goToAppLeadsBehindThePassword() throws Exception {
		startTrial();
		share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
				media("images", image(new File(sdcard(), "cat.png")), "image/png")));
		hidingDone().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent home = nextActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		Activity disguise = Robolectric.buildActivity(Home.class, home).setup().get();
		assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(disguise.isFinishing());
	}

	@Test
	public void browserOpensEachKindOfHiddenFile() throws Exception {
		hidden("Images", "a.png", "a.png");
		hidden("Videos", "v.mp4", "v.png");
		hidden("Audio", "s.mp3", "s.png");
		hidden("Other", "doc.txt", "doc.png");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.secondlyt).performClick();
		assertEquals(FileBrowser.class.getName(), nextActivity().getComponent().getClassName());
		FileBrowser browser = browser();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		assertEquals(4, grid.getCount());

		tap(grid, "Images");
		assertEquals(app.getString(R.string.txtImages), header(browser));
		tap(grid, "a.png");
		Intent gallery = nextActivity();
		assertEquals(GalleryViewer.class.getName(), gallery.getComponent().getClassName());
		assertEquals(vault("Images").getPath(), new File(sdcard(), gallery.getStringExtra("folderName")).getPath());

		browser.onBackPressed();
		idle();
		assertEquals("Hidden Data", header(browser));
		tap(grid, "Videos");
		tap(grid, "v.mp4");
		Intent view = nextActivity();
		assertEquals("video/*", view.getType());
		assertEquals(Uri.fromFile(new File(vault("Videos"), "v.mp4")), view.getData());

		browser.onBackPressed();
		idle();
		tap(grid, "Audio");
		tap(grid, "s.mp3");
		assertEquals("audio/*", nextActivity().getType());

		browser.onBackPressed();
		idle();
		tap(grid, "Other");
		tap(grid, "doc.txt");
		assertEquals(app.getString(R.string.txtOtherFileText), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hiddenFilesCanBeRenamedDetailedAndDeleted() throws Exception {
		hidden("Images", "a.png", "a.png");
		hidden("Images", "b.png", "b.png");
		hidden("Videos", "v.mp4", "v.png");
		FileBrowser browser = browser();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		tap(grid, "Images");

		choose(grid, position(grid, "a.png"), "Rename");
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.txtFolderName);
		assertEquals("a", name.getText().toString());
		name.setText("trip");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(vault("Images"), "trip.png").exists());
		assertTrue(thumb("Images", "trip.png").exists());
		assertFalse(new File(vault("Images"), "a.png").exists());

		choose(grid, position(grid, "trip.png"), "Details");
		View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("Name : trip.png", ((TextView) details.findViewById(R.id.txtFileName)).getText().toString());
		assertEquals("Type : File", ((TextView) details.findViewById(R.id.txtFileType)).getText().toString());

		browser.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, browser.findViewById(R.id.optionBar).getVisibility());
		browser.findViewById(R.id.btnDeleteFile).performClick();
		assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
		tap(grid, "b.png");
		browser.findViewById(R.id.btnDeleteFile).performClick();
		assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(vault("Images"), "b.png").exists());
		assertFalse(thumb("Images", "b.png").exists());
		assertEquals(1, grid.getCount());
		assertEquals(View.GONE, browser.findViewById(R.id.optionBar).getVisibility());

		browser.onBackPressed();
		idle();
		tap(grid, "Videos");
		browser.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tap(grid, "v.mp4");
		browser.findViewById(R.id.btnDeleteFile).performClick();
		assertFalse(new File(vault("Videos"), "v.mp4").exists());
		assertFalse(thumb("Videos", "v.png").exists());
	}

	@Test
	public void aFileWithoutAThumbnailKeepsItsPlaceInTheBrowser() throws Exception {
		hidden("Images", "b.png", "b.png");
		image(new File(vault("Images"), "a.png"));
		GridView grid = (GridView) browser().findViewById(R.id.gridView);
		tap(grid, "Images");
		assertEquals(2, grid.getCount());
	}

	@Test
	public void aFolderOpenedWhileTheLastStillListsShowsOnlyItsOwnEntries() throws Exception {
		image(new File(vault("Images"), "trip/x.png"));
		image(thumb("Images", "x.png"));
		GridView grid = (GridView) browser().findViewById(R.id.gridView);
		int images = position(grid, "Images");
		grid.performItemClick(null, images, images);
		grid.performItemClick(null, 0, 0); // trip, before the thumbnails of Images arrive
		idle();
		assertEquals(1, grid.getCount());
		assertEquals("x.png", ((FileBrowser.LoadedImage) grid.getItemAtPosition(0)).getName());

		image(new File(sdcard(), "Pictures/2026/y.png"));
		ListView list = unhide(new Intent(app, UnhideFileBrowser.class).putExtra("selectedFile", "x")).getListView();
		click(list, "Pictures");
		list.performItemClick(null, 0, 0); // 2026, before the entries of Pictures arrive
		idle();
		assertEquals(1, list.getCount());
		assertEquals("y.png", ((TextView) row(list, 0).findViewById(R.id.lstImageName)).getText().toString());
	}

	@Test
	public void aFolderSizeCountsItsSubfoldersOnEachAsking() throws Exception {
		hidden("Images", "a.png", "a.png");
		new File(vault("Images"), "trip/sub").mkdirs();
		java.nio.file.Files.write(new File(vault("Images"), "trip/x.png").toPath(), new byte[2048]);
		java.nio.file.Files.write(new File(vault("Images"), "trip/sub/y.png").toPath(), new byte[2048]);
		FileBrowser browser = browser();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		tap(grid, "Images");
		for (int i = 0; i < 2; i++) {
			choose(grid, position(grid, "trip"), "Details");
			View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals("Size : 4kb", ((TextView) details.findViewById(R.id.txtFileSize)).getText().toString());
		}
	}

	private UnhideFileBrowser unhide(Intent intent) {
		assertEquals(UnhideFileBrowser.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UnhideFileBrowser.class, intent).setup().get();
	}

	/** Taps the named row, leaving what the tap posts to the main looper unrun. */
	private static void click(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (((TextView) row.findViewById(R.id.lstImageName)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static void open(ListView list, String name) {
		click(list, name);
		idle();
	}

	@Test
	public void unhidingMovesFilesBackToAChosenRememberedFolder() throws Exception {
		File picture = hidden("Images", "a.png", "a.png");
		hidden("Images", "b.png", "b.png");
		File pictures = new File(sdcard(), "Pictures");
		pictures.mkdirs();
		FileBrowser browser = browser();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		tap(grid, "Images");

		choose(grid, position(grid, "a.png"), "Unhide");
		Intent request = shadowOf(browser).getNextStartedActivity();
		UnhideFileBrowser target = unhide(request);
		open(target.getListView(), "Pictures");
		target.findViewById(R.id.btnMove).performClick();
		waitFor(target::isFinishing);
		assertTrue(new File(pictures, "a.png").exists());
		assertFalse(picture.exists());
		assertFalse(thumb("Images", "a.png").exists());
		shadowOf(browser).receiveResult(request, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		assertEquals(1, grid.getCount());

		browser.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tap(grid, "b.png");
		browser.findViewById(R.id.btnUnhideFile).performClick();
		request = shadowOf(browser).getNextStartedActivity();
		target = unhide(request);
		assertEquals(pictures.getPath(), ((TextView) target.findViewById(R.id.txtshowpath)).getText().toString());
		target.findViewById(R.id.btnMove).performClick();
		waitFor(target::isFinishing);
		assertTrue(new File(pictures, "b.png").exists());
		shadowOf(browser).receiveResult(request, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		idle();
		assertEquals(0, grid.getCount());

		target = unhide(new Intent(app, UnhideFileBrowser.class).putExtra("selectedFile", "x"));
		target.findViewById(R.id.btnCancel).performClick();
		assertFalse(shadowOf(target).getResultIntent().getBooleanExtra("result", true));
		SharedPreferenceManager preferences = new SharedPreferenceManager(app);
		preferences.connectDB();
		assertEquals(pictures.getPath(), preferences.getString("path_name"));
	}

	private static MotionEvent touch(int action, float... xy) {
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** GalleryViewer opened at the position on a vault folder of two hidden images. */
	private ActivityController<GalleryViewer> galleryOfTwo(int position) throws Exception {
		hidden("Images", "a.png", "a.png");
		hidden("Images", "b.png", "b.png");
		Intent intent = new Intent(app, GalleryViewer.class).putExtra("folderName",
				app.getString(R.string.foldername) + "/" + app.getString(R.string.secondfoldername) + "/Images")
				.putExtra("position", position);
		ActivityController<GalleryViewer> controller = Robolectric.buildActivity(GalleryViewer.class, intent).setup();
		idle();
		return controller;
	}

	@Test
	public void galleryShowsTheImageTogglesTheStripAndDragsAndZooms() throws Exception {
		GalleryViewer viewer = galleryOfTwo(1).get();
		View strip = viewer.findViewById(R.id.gallery);
		ImageView image = (ImageView) viewer.findViewById(R.id.image);
		assertEquals(2, ((android.widget.Gallery) strip).getCount());
		assertNotNull(image.getDrawable());

		viewer.onTouch(image, touch(MotionEvent.ACTION_DOWN, 10, 10));
		viewer.onTouch(image, touch(MotionEvent.ACTION_UP, 10, 10));
		assertEquals(View.GONE, strip.getVisibility());
		viewer.onTouch(image, touch(MotionEvent.ACTION_DOWN, 10, 10));
		viewer.onTouch(image, touch(MotionEvent.ACTION_UP, 10, 10));
		assertEquals(View.VISIBLE, strip.getVisibility());

		float[] values = new float[9];
		viewer.onTouch(image, touch(MotionEvent.ACTION_DOWN, 10, 10));
		viewer.onTouch(image, touch(MotionEvent.ACTION_MOVE, 60, 30));
		viewer.onTouch(image, touch(MotionEvent.ACTION_UP, 60, 30));
		image.getImageMatrix().getValues(values);
		assertEquals(50f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(View.VISIBLE, strip.getVisibility());

		viewer.onTouch(image, touch(MotionEvent.ACTION_DOWN, 100, 100));
		viewer.onTouch(image, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		viewer.onTouch(image, touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		image.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void galleryAfterTurningShowsThePictureAndSwitchesOnATap() throws Exception {
		GalleryViewer viewer = galleryOfTwo(0).recreate().get();
		idle();
		ImageView image = (ImageView) viewer.findViewById(R.id.image);
		Drawable shown = image.getDrawable();
		assertNotNull(shown);
		Gallery strip = (Gallery) viewer.findViewById(R.id.gallery);
		strip.performItemClick(strip.getChildAt(0), 1, 1);
		assertNotSame(shown, image.getDrawable());
	}
}
