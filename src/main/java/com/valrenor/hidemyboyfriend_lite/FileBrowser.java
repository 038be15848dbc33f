/*
 * Shows the contents of the app's hidden folder tree in a grid, lets the user move into and out of
 * subfolders, open files, and rename, unhide or inspect an entry through a long-press menu. The
 * current relative path is kept in folderName. The names in it are kept in fileNames, and the
 * adapter's photos list is kept in step with fileNames by index, so one position addresses both.
 * loadImages clears the adapter and starts LoadImagesFromFolder, which fills fileNames in the
 * background and hands one LoadedImage per name to addImage on the UI thread. The Menu key toggles
 * a selection mode with check boxes for unhiding or deleting several entries at once. Unhiding is
 * done by UnhideFileBrowser, started for a result with code 1111 for one file or 2222 for the
 * selection; onActivityResult then drops the unhidden entries.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 
 * This class shows the files and folders that have been hidden. There are
 * several functions that can be performed here. Some of them are renaming file,
 * unhiding file and deleting file
 * 
 */
public class FileBrowser extends Activity {

	private GridView grid;
	/**
	 * Recreated by every initialSetup call; all file checks, renames and deletes go through it.
	 */
	private AllFileManager allFileManager;

	/**
	 * Static and set by the unhide button to the adapter's own list object, so removePhoto also
	 * shrinks it while onActivityResult walks it for request 2222.
	 */
	public static ArrayList<LoadedImage> picsInfo;

	/**
	 * Path relative to external storage; its root value, set in initialSetup, is foldername +
	 * separator + secondfoldername, and being at that root makes back leave the activity.
	 */
	private String folderName = "";
	/**
	 * Relative path of the long-pressed entry, set in onCreateContextMenu and used by the unhide,
	 * rename and details actions.
	 */
	private String selectedFile = "";
	/**
	 * Relative path of the long-pressed file's thumbnail inside the thumbFolder of its default
	 * folder.
	 */
	private String thumbFile = "";
	/**
	 * Index of the long-pressed entry in both fileNames and the adapter.
	 */
	private int selectedPosition = 0;

	private Button btnUnhide;
	private Button btnDelete;
	private LinearLayout optionBar;

	/**
	 * Kept index for index with the adapter's photos, so every removal or rename must touch both.
	 */
	private ArrayList<String> fileNames;

	private ImageAdapter imageAdapter;
	/**
	 * Kept so a running load can be cancelled before a different folder is loaded.
	 */
	private LoadImagesFromFolder imageLoader;

	private TextView txtBackground;
	private LinearLayout emptyBody;

	/**
	 * These ids also serve as the order values in onCreateContextMenu, so the menu lists Unhide,
	 * Rename, Details.
	 */
	public static final int MENU_UNHIDE = Menu.FIRST;
	public static final int MENU_RENAME = Menu.FIRST + 1;
	public static final int MENU_DETAILS = Menu.FIRST + 2;

	private Handler handler = new Handler() {
		// Runs on the UI thread: clears the GridView and shows the empty
		// view. Sent when no hidden files are found, e.g. by the AsyncTask
		// class LoadImagesFromFolder.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Detaching the adapter empties the grid while keeping imageAdapter, which later code
			// puts back with grid.setAdapter.
			grid.setAdapter(null);
			emptyBody.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Set together by onCreateContextMenu for the long-pressed file; the rename dialog reads them
	 * to choose the thumbnail's extension.
	 */
	private boolean isImage = false;
	private boolean isVideo = false;
	private boolean isAudio = false;
	private boolean isOther = false;

	/*
	 * This boolean is used to toggle the check boxes of file so that user can
	 * tick and untick file
	 * 
	 * @see onBackPressed()
	 * 
	 * @see onKeyDown()
	 */
	boolean unhide = false;

	/**
	 * initialSetup must run before clickListeners and loadImages, because it looks up the views
	 * and creates the adapter they use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_contents);

		initialSetup();

		clickListeners();

		this.setProgressBarIndeterminateVisibility(true);
		// Now load the images
		loadImages();
	}

	/**
	 * Overriding onBackPressed() method so that user can unticked all the
	 * selected files in case check box of file is selected and back button is
	 * pushed. It also loads previous folder when subfolders are accessed and
	 * back is pushed.
	 * 
	 */
	public void onBackPressed() {
		// The back key only leaves the activity at the root folder; below it, back first clears a
		// selection and otherwise goes up one level.
		if (!folderName.equals(this.getString(R.string.foldername)
				+ File.separator + this.getString(R.string.secondfoldername))) {
			// In selection mode back only unticks every entry and hides the option bar; the folder
			// stays the same.
			if (unhide) {
				unhide = false;
				optionBar.setVisibility(View.GONE);
				ArrayList<LoadedImage> photos = imageAdapter.getArray();
				for (int i = 0; i < photos.size(); i++) {
					LoadedImage image = photos.get(i);
					image.isSelected = false;
					imageAdapter.replaceItem(image, i);
				}
				imageAdapter.notifyDataSetChanged();
			} else {
				// Drops the last path segment, e.g. "A/B/Images/Trip" becomes "A/B/Images".
				String tempFolderName = folderName.substring(0, folderName
						.lastIndexOf(File.separator));

				// The old loader is cancelled before the reset; initialSetup puts folderName back
				// to the root, so the parent path is assigned only after it.
				imageLoader.cancel(true);
				initialSetup();
				folderName = tempFolderName;
				this.setProgressBarIndeterminateVisibility(true);
				// Now load the images
				loadImages();

				// Reaching the root again resets the header text set when entering a default
				// folder.
				if (tempFolderName.equals(this.getString(R.string.foldername)
						+ File.separator
						+ this.getString(R.string.secondfoldername))) {
					txtBackground.setText("Hidden Data");
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles the result of UnhideFileBrowser and removes the unhidden files
	 * from the list.
	 * 
	 * @see onContextItemSelected()
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request 1111 is the single-file unhide from the context menu, so selectedPosition
			// still points at that entry.
			if (requestCode == 1111) {
				if (data.getBooleanExtra("result", false)) {
					fileNames.remove(selectedPosition);
					imageAdapter.removePhoto(selectedPosition);
					if (fileNames.size() > 0) {
						grid.setAdapter(imageAdapter);
					} else
						handler.sendEmptyMessage(0);
					// Refresh UI (Photo Gallery)
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));
				}
			}
			if (requestCode == 2222) {
				if (data.getBooleanExtra("result", false)) {
					// Files were unhidden, so remove them from the file list
					for (int i = 0; i < picsInfo.size(); i++) {
						if (picsInfo.get(i).isSelected) {
							fileNames.remove(i);
							imageAdapter.removePhoto(i);
							i--;
						}
					}
					// Selection mode ends in both branches; an emptied folder shows the empty view
					// through the handler.
					if (fileNames.size() > 0) {
						grid.setAdapter(imageAdapter);
						unhide = false;
						optionBar.setVisibility(View.GONE);
						imageAdapter.notifyDataSetChanged();
					} else {
						unhide = false;
						optionBar.setVisibility(View.GONE);
						handler.sendEmptyMessage(0);
					}
					// Refresh UI (Photo Gallery)
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));

				}
			}
		}
	}

	/**
	 * 
	 * Handles the context menu actions: unhide, rename and details.
	 * 
	 * @see onActivityResult()
	 * 
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UNHIDE:
			Intent intent = new Intent(FileBrowser.this,
					UnhideFileBrowser.class);
			// Single-file mode passes both the file and thumbnail paths; the answer comes back
			// under request code 1111.
			intent.putExtra("isMultiple", false);
			intent.putExtra("selectedFile", selectedFile);
			intent.putExtra("thumbFile", thumbFile);
			startActivityForResult(intent, 1111);
			return true;
		case MENU_RENAME:
			showRenameFileDialog();
			return true;
		case MENU_DETAILS:
			showDetailsDialog();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * onCreateContextMenu method gets the thumbnail file name while checking
	 * whether the file is media or not.
	 * 
	 * At the same time it sets the type of file (Image, Video, Audio and Other),
	 * used in the File Browser.
	 * 
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.gridView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Paths here are relative to external storage, matching folderName.
			selectedFile = folderName + File.separator
					+ fileNames.get(info.position);
			// Relative paths of the four default folders, used as prefixes to tell which kind of
			// file was pressed.
			String imageDef = this.getString(R.string.foldername)
					+ File.separator + this.getString(R.string.secondfoldername)
					+ File.separator + this.getString(R.string.defaultImageFolder);
			String videoDef = this.getString(R.string.foldername)
					+ File.separator + this.getString(R.string.secondfoldername)
					+ File.separator + this.getString(R.string.defaultVideoFolder);
			String audioDef = this.getString(R.string.foldername)
					+ File.separator + this.getString(R.string.secondfoldername)
					+ File.separator + this.getString(R.string.defaultAudioFolder);
			String otherDef = this.getString(R.string.foldername)
					+ File.separator + this.getString(R.string.secondfoldername)
					+ File.separator + this.getString(R.string.defaultOtherFolder);
			selectedPosition = info.position;

			// Files get a thumbnail path and type flags; folders only get a menu.
			if (!allFileManager.isDir(folderName + File.separator
					+ fileNames.get(info.position))) {
				// Check to see what type of file it is
				if (selectedFile.startsWith(imageDef)) {
					// An image's thumbnail has the same name as the image, inside the image
					// folder's thumbFolder.
					thumbFile = this.getString(R.string.foldername) + File.separator + this.getString(R.string.secondfoldername) + File.separator + this.getString(R.string.defaultImageFolder)
							+ File.separator
							+ this.getString(R.string.thumbFolder)
							+ File.separator + fileNames.get(info.position);

					isImage = true;
					isVideo = false;
					isAudio = false;
					isOther = false;
				} else {
					// Other kinds use a .png thumbnail named by replacing the last four
					// characters, e.g. "clip.mp4" gives ext ".mp4" and "clip.png"; Math.max keeps
					// names shorter than four characters from giving a negative index.
					String name = fileNames.get(info.position);
					String ext = fileNames.get(info.position).substring(
							Math.max(0, fileNames.get(info.position).length() - 4),
							fileNames.get(info.position).length());
					String thumbFileName = name.replace(ext, ".png");
					String imageFolder = "";
					if (selectedFile.startsWith(videoDef)) {
						imageFolder = this.getString(R.string.defaultVideoFolder);
						isVideo = true;
						isImage = false;
						isAudio = false;
						isOther = false;
					} else if (selectedFile.startsWith(audioDef)) {
						imageFolder = this.getString(R.string.defaultAudioFolder);
						isAudio = true;
						isImage = false;
						isVideo = false;
						isOther = false;
					} else if (selectedFile.startsWith(otherDef)) {
						imageFolder = this.getString(R.string.defaultOtherFolder);
						isOther = true;
						isImage = false;
						isVideo = false;
						isAudio = false;
					}
					thumbFile = this.getString(R.string.foldername) + File.separator + this.getString(R.string.secondfoldername)
							+ File.separator + imageFolder + File.separator
							+ this.getString(R.string.thumbFolder)
							+ File.separator + thumbFileName;
				}
				// Files get all three actions.
				menu.setHeaderTitle(fileNames.get(info.position));
				menu.add(0, MENU_UNHIDE, MENU_UNHIDE, "Unhide");
				menu.add(0, MENU_RENAME, MENU_RENAME, "Rename");
				menu.add(0, MENU_DETAILS, MENU_DETAILS, "Details");
			} else {
				// Folders get only Rename and Details, and the four default folders themselves get
				// just the header title.
				menu.setHeaderTitle(fileNames.get(info.position));
				if (!selectedFile.equals(imageDef)
						&& !selectedFile.equals(videoDef)
						&& !selectedFile.equals(audioDef)
						&& !selectedFile.equals(otherDef)) {
					menu.add(0, MENU_RENAME, 1, "Rename");
					menu.add(0, MENU_DETAILS, 2, "Details");
				}
			}
		}
	}

	/**
	 * 
	 * This method checks whether Menu key has been pushed and then shows or
	 * hides check boxes in the file browser list as a user can tick on multiple
	 * files.
	 * 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Menu press vibrates for 50 ms; selection mode is only toggled below the root
		// folder.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Vibrator vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			if (!folderName.equals(this.getString(R.string.foldername)
					+ File.separator + this.getString(R.string.secondfoldername))) {
				if (unhide) {
					unhide = false;
					optionBar.setVisibility(View.GONE);
					ArrayList<LoadedImage> photos = imageAdapter.getArray();
					for (int i = 0; i < photos.size(); i++) {
						LoadedImage image = photos.get(i);
						image.isSelected = false;
						imageAdapter.replaceItem(image, i);
					}
				} else {
					unhide = true;
					optionBar.setVisibility(View.VISIBLE);
				}
			}
			// Redraws the grid so getView shows or hides the check boxes for the new mode.
			imageAdapter.notifyDataSetChanged();
		}
		// The event is still passed on to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the details dialog when general details is requested by user. Only
	 * shows the information of the particular file.
	 * 
	 */
	private void showDetailsDialog() {
		// Last path segment, shown as the name.
		final String fileName = selectedFile.substring(selectedFile
				.lastIndexOf(File.separator) + 1, selectedFile.length());

		String type;
		if (allFileManager.isDir(selectedFile)) {
			type = this.getString(R.string.txtDir);
		} else {
			type = this.getString(R.string.txtFile);
		}
		// The division by 1024 runs before the concatenation with "kb".
		String size = String.valueOf(allFileManager.getFileSize(selectedFile)
				/ 1024 + "kb");

		LayoutInflater li = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = li.inflate(R.layout.details, (ViewGroup) findViewById(R.layout.view_contents));

		((TextView) layout.findViewById(R.id.txtFileName)).setText("Name : "
				+ fileName);
		((TextView) layout.findViewById(R.id.txtFileType)).setText("Type : "
				+ type);
		((TextView) layout.findViewById(R.id.txtFileSize)).setText("Size : "
				+ size);

		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		builder.setTitle(R.string.txtDetails);
		builder.setIcon(R.drawable.icon);
		builder.setView(layout);
		AlertDialog alert = builder.create();
		// The OK button has no action of its own; pressing it just closes the dialog.
		alert.setButton(this.getString(R.string.txtOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.show();
	}

	/**
	 * Shows the dialog to rename a file
	 * 
	 */
	private void showRenameFileDialog() {

		LayoutInflater li = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = li.inflate(R.layout.create_folder, (ViewGroup) findViewById(R.layout.view_contents));
		final EditText txtFolderName = (EditText) layout
				.findViewById(R.id.txtFolderName);
		final TextView txtLabel = (TextView) layout
				.findViewById(R.id.lblFolderName);

		// A folder shows its full name; a file shows its name without the last four characters,
		// e.g. "photo.jpg" becomes "photo", and the extension is added back on OK.
		if (allFileManager.isDir(selectedFile)) {
			txtFolderName.setText(fileNames.get(selectedPosition));
		} else {
			txtFolderName.setText(fileNames.get(selectedPosition).substring(0,
					Math.max(0, fileNames.get(selectedPosition).length() - 4)));
		}
		if (!allFileManager.isDir(selectedFile)) {
			txtLabel.setText(R.string.lblFileName);
		}

		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		builder.setTitle(R.string.txtRename);
		builder.setIcon(R.drawable.icon);
		builder.setView(layout);
		AlertDialog alert = builder.create();
		alert.setButton(getResources().getString(R.string.txtOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On OK the typed name is rebuilt into the new path, e.g.
						// "Images/photo.jpg" renamed to "beach" becomes "Images/beach.jpg".
						String fileName = txtFolderName.getText().toString();
						String path = selectedFile.substring(0,
								selectedFile.lastIndexOf(File.separator));
						String file = "";
						if (!allFileManager.isDir(selectedFile)) {
							// The original four-character extension is kept, so the user cannot
							// change it.
							String lastFour = selectedFile.substring(
									selectedFile.length() - 4, selectedFile
											.length());
							file = path + File.separator + fileName + lastFour;
							// The thumbnail gets the image's own extension for images and ".png"
							// for the other kinds, e.g. "movie.png" for a video renamed to
							// "movie".
							if (isImage)
								fileName += lastFour;
							else if (isVideo || isAudio || isOther)
								fileName += ".png";
							String thumbPath = thumbFile.substring(0, thumbFile
									.lastIndexOf(File.separator));
							String thumbFileName = thumbPath + File.separator + fileName;

							// The thumbnail is renamed before the file itself, using the thumbFile
							// path worked out in onCreateContextMenu.
							allFileManager.renameFile(thumbFile, thumbFileName);
							if (!isImage) {
								// Turns the thumbnail name back into the file name for the list,
								// e.g. "movie.png" to "movie.mp4".
								fileName = fileName.replace(".png", lastFour);
							}
						} else
							file = path + File.separator + fileName;
						// fileNames and the adapter are updated together so they stay in step by
						// index.
						fileNames.set(selectedPosition, fileName);
						imageAdapter.replaceName(fileName, selectedPosition);
						allFileManager.renameFile(selectedFile, file);
						// Setting the adapter again redraws the grid with the new name.
						grid.setAdapter(imageAdapter);
					}
				});
		alert.setButton2(getResources().getString(R.string.txtCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.show();
		// button1 is the OK button; it is only found after show(), when the dialog's views exist.
		final Button btnCreate = (Button) alert.findViewById(android.R.id.button1);
		// Disable OK while the name is empty
		final TextWatcher textWatcher = new TextWatcher() {
			// OK starts enabled because the field is filled before this watcher is added; it is
			// disabled only after the user empties the field.
			public void afterTextChanged(Editable s) {
				String msg = s.toString();
				if (msg.length() == 0)
					btnCreate.setEnabled(false);
				else
					btnCreate.setEnabled(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		txtFolderName.addTextChangedListener(textWatcher);
	}

	/**
	 * This method provides the information necessary for running the File
	 * Browser such as creating the default folders if not there already.
	 * 
	 */
	private void initialSetup() {
		// Resets the screen state: a new manager, an empty fileNames, a fresh adapter and
		// folderName back to the root. onCreate and onBackPressed both call it.
		allFileManager = new AllFileManager(FileBrowser.this);

		// Create Default Folders
		allFileManager.createDefaultFolders();

		fileNames = new ArrayList<String>();
		grid = (GridView) findViewById(R.id.gridView);
		emptyBody = (LinearLayout) findViewById(R.id.emptyBody);
		imageAdapter = new ImageAdapter(getApplicationContext());
		grid.setAdapter(imageAdapter);
		// Long-pressing a grid cell then goes through onCreateContextMenu.
		registerForContextMenu(grid);
		folderName = this.getString(R.string.foldername) + File.separator + this.getString(R.string.secondfoldername);
		emptyBody.setVisibility(View.GONE);
		txtBackground = (TextView) findViewById(R.id.txtBackground);
		optionBar = (LinearLayout) findViewById(R.id.optionBar);
		btnUnhide = (Button) findViewById(R.id.btnUnhideFile);
		btnDelete = (Button) findViewById(R.id.btnDeleteFile);
	}

	/**
	 * Calls AsyncTask to load the images in background.
	 * @see addImage
	 */
	private void loadImages() {
		// resetArray swaps in a new list rather than clearing it, so a list held in picsInfo keeps
		// its old entries; the grid is notified so it empties before the new load.
		imageAdapter.resetArray();
		imageAdapter.notifyDataSetChanged();
		// An AsyncTask instance can run only once, so each load creates a new one.
		imageLoader = new LoadImagesFromFolder();
		imageLoader.execute();
	}

	/**
	 * Various click listeners for moving to gallery view, for going next/back
	 * folders. Images open in the gallery view, videos and audio are handed to
	 * an external viewer, and for other files only a note is shown.
	 * 
	 */
	private void clickListeners() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode a tap only flips the entry's tick.
				if (unhide) {
					LoadedImage img = (LoadedImage) imageAdapter
							.getItem(position);
					if (img.isSelected)
						img.isSelected = false;
					else
						img.isSelected = true;
					imageAdapter.replaceItem(img, position);
					imageAdapter.notifyDataSetChanged();
				} else {

					// The tapped name is appended first, so the dir check and type detection see
					// the full path; for a file it is trimmed off again below.
					folderName = folderName + File.separator
							+ fileNames.get(position);

					String imageDef = FileBrowser.this.getString(R.string.foldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.secondfoldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.defaultImageFolder);
					String videoDef = FileBrowser.this.getString(R.string.foldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.secondfoldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.defaultVideoFolder);
					String audioDef = FileBrowser.this.getString(R.string.foldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.secondfoldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.defaultAudioFolder);
					String otherDef = FileBrowser.this.getString(R.string.foldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.secondfoldername)
							+ File.separator
							+ FileBrowser.this.getString(R.string.defaultOtherFolder);
					// The header text records which default folder the path is in, and the file
					// branch below reads it back to choose what to do.
					if (folderName.startsWith(imageDef)) {
						txtBackground.setText(R.string.txtImages);
					} else if (folderName.startsWith(videoDef)) {
						txtBackground.setText(R.string.txtVideos);
					} else if (folderName.startsWith(audioDef)) {
						txtBackground.setText(R.string.txtAudio);
					} else if (folderName.startsWith(otherDef)) {
						txtBackground.setText(R.string.txtOther);
					}
					// A folder is opened by loading its contents in place of the current list.
					if (allFileManager.isDir(folderName)) {
						fileNames = new ArrayList<String>();
						// Stops the running loader, as onBackPressed() does, so the folder being
						// left publishes nothing into the new list.
						imageLoader.cancel(true);
						FileBrowser.this
								.setProgressBarIndeterminateVisibility(true);
						// Now load the images
						loadImages();
					} else {
						// Videos and audio go to an external viewer with an absolute file URI and
						// a MIME type chosen from the header text.
						if (txtBackground.getText().toString().equals(
								FileBrowser.this.getString(R.string.txtVideos))
								|| txtBackground.getText().toString().equals(
										FileBrowser.this
												.getString(R.string.txtAudio))) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(new File(Environment
									.getExternalStorageDirectory()
									+ File.separator + folderName)), txtBackground.getText()
									.toString().equals(FileBrowser.this.getString(R.string.txtAudio))
									? "audio/*" : "video/*");
							startActivity(i);
						}
						// Puts folderName back to the containing folder, because a file was not
						// entered.
						folderName = folderName.substring(0, folderName
								.lastIndexOf(File.separator));
						if (txtBackground.getText().toString().equals(
								FileBrowser.this
										.getString(R.string.txtImages))) {
							// Images open in GalleryViewer at the tapped position of this folder.
							Intent intent = new Intent(FileBrowser.this,
									GalleryViewer.class);
							intent.putExtra("folderName", folderName);
							intent.putExtra("position", position);
							startActivity(intent);
						}
						if (txtBackground.getText().toString().equals(
								FileBrowser.this
										.getString(R.string.txtOther))) {
							Toast.makeText(FileBrowser.this,
									FileBrowser.this
											.getString(R.string.txtOtherFileText),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		btnUnhide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// picsInfo is left pointing at the adapter's list; onActivityResult walks it again
				// under request code 2222.
				picsInfo = imageAdapter.getArray();
				boolean fileSelectedFlag = false;
				// The loop only needs one ticked entry to continue.
				for (int i = 0; i < picsInfo.size(); i++) {
					if (picsInfo.get(i).isSelected) {
						fileSelectedFlag = true;
						break;
					} else {
						fileSelectedFlag = false;
					}
				}
				if (fileSelectedFlag) {
					Intent i = new Intent(FileBrowser.this,
							UnhideFileBrowser.class);
					i.putExtra("isMultiple", true);
					i.putExtra("folder", folderName);
					// Several files are unhidden with only the folder passed; the result comes
					// back under request code 2222.
					FileBrowser.this.startActivityForResult(i, 2222);
				} else {
					Toast.makeText(FileBrowser.this, "No file selected",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete button does the same check for ticked entries, then deletes them here
				// without another activity.
				ArrayList<LoadedImage> photos = imageAdapter.getArray();
				boolean fileSelectedFlag = false;
				for (int i = 0; i < photos.size(); i++) {
					if (photos.get(i).isSelected) {
						fileSelectedFlag = true;
						break;
					} else {
						fileSelectedFlag = false;
					}
				}
				if (!fileSelectedFlag) {
					Toast.makeText(FileBrowser.this, "No file selected",
							Toast.LENGTH_LONG).show();
				}
				if (fileSelectedFlag) {
					// The first pass deletes the thumbnail and the file for each ticked entry and
					// shows one toast per file; list entries are removed in a second pass so
					// indices do not shift during the deletes.
					for (int i = 0; i < photos.size(); i++) {
						if (photos.get(i).isSelected) {
							// Delete the thumbnail and the file itself
							String thumb = allFileManager.getThumbFile(folderName,
									photos.get(i).name);
							String file = folderName + File.separator
									+ photos.get(i).name;
							allFileManager.deleteFile(thumb);
							allFileManager.deleteFile(file);

							Toast.makeText(FileBrowser.this, "File Deleted",
									Toast.LENGTH_SHORT).show();
						}
					}
					// Same removal walk as in onActivityResult: i-- rechecks the slot that a later
					// entry slid into.
					for (int i = 0; i < photos.size(); i++) {
						if (photos.get(i).isSelected) {
							fileNames.remove(i);
							imageAdapter.removePhoto(i);
							i--;
						}
					}
					// Selection mode ends after a delete, and an emptied folder shows the empty
					// view.
					if (fileNames.size() > 0) {
						grid.setAdapter(imageAdapter);
						unhide = false;
						optionBar.setVisibility(View.GONE);
						imageAdapter.notifyDataSetChanged();
					} else {
						unhide = false;
						optionBar.setVisibility(View.GONE);
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
	}

	/**
	 * Adds the image to ImageAdapter
	 * 
	 * @param value
	 */
	private void addImage(LoadedImage... value) {
		// The grid is notified after each added entry, so thumbnails appear one by one.
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/** The Object class containing information like Bitmap, selected flag and name */
	public static class LoadedImage {
		/**
		 * Null when the thumbnail could not be read or decoded; the cell is then drawn without a
		 * picture.
		 */
		Bitmap mBitmap;
		String name;
		boolean isSelected;

		LoadedImage(Bitmap bitmap, String name, boolean isSelected) {
			mBitmap = bitmap;
			this.name = name;
			this.isSelected = isSelected;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * AsyncTask for loading images upon requests.
	 * 
	 * 
	 */
	class LoadImagesFromFolder extends AsyncTask<Object, LoadedImage, Object> {
		protected Object doInBackground(Object... params) {
			// Get File Names from Folder
			fileNames = allFileManager.getFileNames(folderName);
			// An empty folder shows the empty view and marks the task cancelled; the loop below
			// does not run since there are no names.
			if (fileNames.size() == 0) {
				handler.sendEmptyMessage(0); // Empty Folder
				cancel(true);
			}
			for (int i = 0; i < fileNames.size(); i++) {
				try {
					// Absolute path on external storage.
					File f = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator + folderName + File.separator
							+ fileNames.get(i));
					Bitmap bitmap = null;
					// Folders get the folder drawable, not a decoded file.
					if (f.isDirectory()) {
						bitmap = ((BitmapDrawable) getResources().getDrawable(
								R.drawable.folder)).getBitmap();
					} else {
						// Lets see what kind of file it is
						String imageDef = Environment
								.getExternalStorageDirectory().getPath()
								+ File.separator
								+ FileBrowser.this.getString(R.string.foldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.secondfoldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.defaultImageFolder);
						String videoDef = Environment
								.getExternalStorageDirectory().getPath()
								+ File.separator
								+ FileBrowser.this.getString(R.string.foldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.secondfoldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.defaultVideoFolder);
						String audioDef = Environment
								.getExternalStorageDirectory().getPath()
								+ File.separator
								+ FileBrowser.this.getString(R.string.foldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.secondfoldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.defaultAudioFolder);
						String otherDef = Environment
								.getExternalStorageDirectory().getPath()
								+ File.separator
								+ FileBrowser.this.getString(R.string.foldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.secondfoldername)
								+ File.separator
								+ FileBrowser.this.getString(R.string.defaultOtherFolder);

						// Images are shown from their same-named thumbnail, not from the full
						// file.
						if (f.getPath().startsWith(imageDef)) {
							f = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator + FileBrowser.this.getString(R.string.foldername)
									+ File.separator
									+ FileBrowser.this.getString(R.string.secondfoldername)
									+ File.separator
									+ FileBrowser.this.getString(R.string.defaultImageFolder)
									+ File.separator
									+ FileBrowser.this.getString(R.string.thumbFolder)
									+ File.separator + fileNames.get(i));
						} else {
							// Other kinds read the .png thumbnail named from the last four
							// characters; a name shorter than four characters throws here and ends
							// in the catch below.
							String name = fileNames.get(i);
							String ext = fileNames.get(i).substring(
									fileNames.get(i).length() - 4,
									fileNames.get(i).length());
							String thumbFileName = name.replace(ext, ".png");
							String imageFolder = "";
							if (f.getPath().startsWith(videoDef)) {
								imageFolder = FileBrowser.this
										.getString(R.string.defaultVideoFolder);
							} else if (f.getPath().startsWith(audioDef)) {
								imageFolder = FileBrowser.this
										.getString(R.string.defaultAudioFolder);
							} else if (f.getPath().startsWith(otherDef)) {
								imageFolder = FileBrowser.this
										.getString(R.string.defaultOtherFolder);
							}
							f = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ FileBrowser.this
											.getString(R.string.foldername)
									+ File.separator
									+ FileBrowser.this
											.getString(R.string.secondfoldername)
									+ File.separator
									+ imageFolder
									+ File.separator
									+ FileBrowser.this
											.getString(R.string.thumbFolder)
									+ File.separator + thumbFileName);
						}
						// decodeStream returns null for data it cannot decode; the stream is
						// closed right after.
						FileInputStream in = new FileInputStream(f);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					// Entries whose bitmap cannot be decoded are published without one, so the
					// grid keeps the positions of fileNames. Stops once cancelled, so a load for
					// a folder that was left publishes nothing more.
					if (isCancelled()) {
						return null;
					}
					publishProgress(new LoadedImage(bitmap,
							fileNames.get(i), false));
				} catch (Exception e) {
					// A missing thumbnail also keeps its entry's place.
					publishProgress(new LoadedImage(null, fileNames.get(i), false));
				}
			}
			return null;
		}

		public void onProgressUpdate(LoadedImage... value) {
			// Thumbnails published before a cancel still arrive here, and are dropped.
			if (!isCancelled()) {
				// Adds the entries on the UI thread.
				addImage(value);
			}
		}

		protected void onPostExecute(Object result) {
			// Hides the title-bar progress indicator turned on before loadImages.
			FileBrowser.this.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * 
	 * View holder for the grid rows of ImageAdapter.
	 *
	 */
	static class ViewHolder {
		/**
		 * Caches a grid cell's child views in the cell's tag so recycled cells skip the lookups.
		 */
		TextView txtImageName;
		ImageView grdImage;
		ImageView chkImage;
	}

	/**
	 * 
	 * This class provides the UI for the grid of hidden files: a preview or
	 * folder icon, the name and, in selection mode, a check box for every file.
	 *
	 */
	class ImageAdapter extends BaseAdapter {

		/**
		 * Kept index for index with fileNames.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageAdapter(Context c) {
		}

		// Getters and Setters
		public ArrayList<LoadedImage> getArray() {
			return photos;
		}

		/**
		 * A new list, not a cleared one, so earlier references to the old list keep their entries.
		 */
		public void resetArray() {
			photos = new ArrayList<LoadedImage>();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public void removePhoto(int position) {
			photos.remove(position);
		}

		/**
		 * Builds a new LoadedImage that keeps the bitmap and tick and only changes the name.
		 */
		public void replaceName(String name, int position) {
			LoadedImage img = photos.get(position);
			LoadedImage newImage = new LoadedImage(img.getBitmap(), name,
					img.isSelected);
			photos.set(position, newImage);
		}

		public void replaceItem(LoadedImage image, int position) {
			photos.set(position, image);
		}

		public int getCount() {
			// The grid shows only as many cells as entries loaded so far.
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when the grid has none to recycle.
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.grid_row, parent, false);
				holder = new ViewHolder();
				holder.grdImage = (ImageView) convertView
						.findViewById(R.id.grdImage);
				holder.txtImageName = (TextView) convertView
						.findViewById(R.id.txtImageName);
				holder.chkImage = (ImageView) convertView
						.findViewById(R.id.chkImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Joins the root folder with the name at this position and shows the folder drawable
			// if that is a directory; otherwise it shows the loaded bitmap.
			if (allFileManager.isDir(FileBrowser.this.getString(R.string.foldername) + File.separator + FileBrowser.this.getString(R.string.secondfoldername) + File.separator + fileNames.get(position))) {
				holder.grdImage.setImageResource(R.drawable.folder);
				holder.txtImageName.setText(photos.get(position).getName());
			} else {				
				holder.grdImage.setImageBitmap(photos.get(position).getBitmap());
				holder.txtImageName.setText(photos.get(position).getName());
			}
			// The check box is set for every cell because cells are recycled and may still show
			// another entry's state.
			if (unhide) {
				holder.chkImage.setVisibility(View.VISIBLE);
				holder.chkImage.setImageResource(R.drawable.checkbox_unchecked);
				if (photos.get(position).isSelected) {
					holder.chkImage.setImageResource(R.drawable.checkbox_checked);
				} else {
					holder.chkImage.setImageResource(R.drawable.checkbox_unchecked);
				}
			} else {
				holder.chkImage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
