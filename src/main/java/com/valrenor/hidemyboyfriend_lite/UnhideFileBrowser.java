package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrenor.database.SharedPreferenceManager;

import java.io.File;
import java.util.ArrayList;

public class UnhideFileBrowser extends ListActivity {

	private ProgressDialog progress;
	private Button btnUnhide;
	private Button btnCancel;
	private String folderName = "";
	private String selectedFile = "";
	private String thumbFile = "";
	private ImageAdapter imageAdapter;
	public static boolean taks = false;
	private ArrayList<String> fileNames;
	private LoadFilesFromFolder fileLoader;
	private LinearLayout emptyLayout;
	private AllFileManager allFileManager;
	TextView txtshowpath;
	SharedPreferenceManager sharedPref;

	/**
	 * Created on the main thread, so these messages reach the UI from worker threads. Message 0
	 * means the folder is empty; 1 means a single file was unhidden and 2 means a multiple unhide
	 * finished. Both 1 and 2 return result true and close the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				getListView().setAdapter(null);
				emptyLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				progress.cancel();
				Intent data = new Intent();
				data.putExtra("result", true);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else if (msg.what == 2) {
				progress.cancel();
				Intent data = new Intent();
				data.putExtra("result", true);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};
	String pathname = "";
	private boolean isMultiple = false;
	private String folder = "";

	/**
	 * <p>
	 * Called when the activity is first created.
	 * </p>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unhide_layout);
		sharedPref = new SharedPreferenceManager(this);
		Intent intent = getIntent();
		isMultiple = intent.getBooleanExtra("isMultiple", false);
		if (!isMultiple) {
			selectedFile = intent.getStringExtra("selectedFile");
			thumbFile = intent.getStringExtra("thumbFile");
		} else {
			folder = intent.getStringExtra("folder");
		}
		initialSetup();
		clickListeners();
		loadImages();
	}

	/**
	 * <p>
	 * An item in list has been selected
	 * </p>
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		File file = new File(folderName + File.separator
				+ fileNames.get(position));
		if (file.isDirectory()) {
			folderName = folderName + File.separator + fileNames.get(position);
			txtshowpath.setText(folderName);
			fileNames = new ArrayList<String>();
			// Stops the listing of the folder being left, as onBackPressed() does.
			fileLoader.cancel(true);
			loadImages();
		}
	}

	/**
	 * <p>
	 * Overridden onBackPressed method
	 * </p>
	 */
	@Override
	public void onBackPressed() {
		// Back goes up one folder until the external storage root is reached; only at the root
		// does it leave the screen.
		if (!folderName.equals(Environment.getExternalStorageDirectory()
				.getPath())) {
			// The parent path is the text before the last separator, for example "/sdcard/a/b"
			// becomes "/sdcard/a".
			String tempFolderName = folderName.substring(0,
					folderName.lastIndexOf(File.separator));
			// Stops the listing of the folder being left, so its entries are not added to the new
			// list.
			fileLoader.cancel(true);
			initialSetup();
			// Must come after initialSetup, because initialSetup resets folderName to the saved or
			// root path.
			folderName = tempFolderName;
			setProgressBarIndeterminateVisibility(true);
			loadImages();
			txtshowpath.setText(folderName);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * <p>
	 * Some initialization
	 * </p>
	 */
	private void initialSetup() {
		btnUnhide = (Button) findViewById(R.id.btnMove);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		txtshowpath = (TextView) findViewById(R.id.txtshowpath);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyLayout.setVisibility(View.GONE);
		fileNames = new ArrayList<String>();
		allFileManager = new AllFileManager(this);
		sharedPref.connectDB();
		// Starts in the folder used by the last unhide. An empty value means none has been saved
		// yet, so the external storage root is used.
		String newpath = sharedPref.getString("path_name");
		sharedPref.closeDB();
		if (newpath.equals("")) {
			folderName = Environment.getExternalStorageDirectory().getPath();
			txtshowpath.setText(folderName);
		} else {
			folderName = newpath;
			txtshowpath.setText(folderName);
		}
		// get image adapter and set it to list view
		imageAdapter = new ImageAdapter();
		getListView().setAdapter(imageAdapter);
	}

	/**
	 * <p>
	 * Handling all click listeners
	 * </p>
	 */
	private void clickListeners() {
		btnUnhide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isMultiple) {
					progress = ProgressDialog.show(UnhideFileBrowser.this,
							getString(R.string.txtSaving),
							getString(R.string.txtPleaseWait));
					new Thread() {
						public void run() {
							allFileManager.unhideFile(selectedFile, folderName);
							allFileManager.deleteFile(thumbFile);
							handler.sendEmptyMessage(1);
						}

					}.start();

				} else {
					progress = ProgressDialog.show(UnhideFileBrowser.this,
							getString(R.string.txtSaving),
							getString(R.string.txtPleaseWait));
					new Thread() {
						public void run() {

							// Unhides every entry marked isSelected in FileBrowser.picsInfo, with
							// its thumbnail in the thumb folder of the source folder's category.
							for (int i = 0; i < FileBrowser.picsInfo.size(); i++) {
								if (FileBrowser.picsInfo.get(i).isSelected) {
									String thumb = allFileManager.getThumbFile(folder,
											FileBrowser.picsInfo.get(i).name);
									String file = folder + File.separator
											+ FileBrowser.picsInfo.get(i).name;
									allFileManager.unhideFile(file, folderName);
									allFileManager.deleteFile(thumb);
								}
							}
							handler.sendEmptyMessage(2);
						}

					}.start();
				}
				// Runs while the worker thread is still unhiding, and saves the target folder so
				// the next visit opens there.
				sharedPref.connectDB();
				sharedPref.setString("path_name", folderName);
				sharedPref.closeDB();

			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", false);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * <p>
	 * Load the entries of the current folder into the adapter by running
	 * LoadFilesFromFolder
	 * </p>
	 */
	private void loadImages() {
		// Clears the old entries before the new task starts, so entries from the previous folder
		// never mix with the new ones.
		imageAdapter.resetArray();
		imageAdapter.notifyDataSetChanged();
		fileLoader = new LoadFilesFromFolder();
		fileLoader.execute();
	}

	/**
	 * <p>
	 * Notify image adapter when an entry is loaded in LoadFilesFromFolder
	 * </p>
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			try {
				imageAdapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				System.out.println("Error Updating Adapter/ListView"
						+ e.getMessage());
			}
		}
	}

	// Inner class for loaded image instances
	private static class LoadedImage {
		int bitmapId;
		String name;

		LoadedImage(int bitmapId, String name) {
			this.bitmapId = bitmapId;
			this.name = name;
		}

		public int getBitmapId() {
			return bitmapId;
		}

		public String getName() {
			return name;
		}
	}

	// Inner class which extends BaseAdapter for loading images on list
	class ImageAdapter extends BaseAdapter {

		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageAdapter() {
		}

		public void resetArray() {
			photos = new ArrayList<LoadedImage>();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * <p>
		 * A function to be called each time an element of this AdapterView area
		 * about to be displayed to user(re-display it or display it for first
		 * time). The row layout is inflated from XML when no view can be
		 * reused.
		 * </p>
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.unhide_list_row, parent, false);
				holder = new ViewHolder();
				holder.grdImage = (ImageView) convertView
						.findViewById(R.id.lstImage);
				holder.txtImageName = (TextView) convertView
						.findViewById(R.id.lstImageName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.grdImage.setImageResource(photos.get(position).getBitmapId());
			holder.txtImageName.setText(photos.get(position).getName());
			return convertView;
		}
	}

	// Inner class for loading the entries of a folder on the sd card
	class LoadFilesFromFolder extends AsyncTask<Object, LoadedImage, Object> {
		@Override
		protected Object doInBackground(Object... arg0) {
			// Replaces fileNames, which onListItemClick indexes by row position. This keeps the
			// clicked row and the named file in step.
			fileNames = allFileManager.getSDCardFiles(folderName);
			// For an empty folder, the UI shows the empty view and the task is cancelled. The loop
			// below then runs zero times.
			if (fileNames.size() == 0) {
				handler.sendEmptyMessage(0);
				cancel(true);
			}

			for (int i = 0; i < fileNames.size(); i++) {
				try {
					File file = new File(folderName + File.separator
							+ fileNames.get(i));
					int bitmap = 0;

					// Folders and all other files get different icons, so bitmap is never 0 here.
					if (file.isDirectory())
						bitmap = R.drawable.folder_unhide;
					else
						bitmap = R.drawable.other;
					if (bitmap != 0) {
						// Checked before each entry, so a task cancelled by back navigation stops
						// adding rows.
						if (isCancelled()) {
							return null;
						}
						publishProgress(new LoadedImage(bitmap, fileNames
								.get(i)));
					}
				} catch (Exception ex) {
					System.out.println("Ex" + ex.getMessage());

				}
			}
			return null;
		}

		public void onProgressUpdate(LoadedImage... value) {
			// Entries published before a cancel still arrive here, and are dropped.
			if (!isCancelled()) {
				addImage(value);
			}
		}
	}

	// Inner class for views and image name on list
	static class ViewHolder {
		ImageView grdImage;
		TextView txtImageName;

	}
}
