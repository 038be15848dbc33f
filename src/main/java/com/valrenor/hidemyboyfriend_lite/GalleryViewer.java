/*
 * Full-screen picture viewer for one folder, with a horizontal strip of thumbnails. onCreate wires
 * the views and reads the folder name and start position from the intent. loadImages then either
 * reuses thumbnails retained across a configuration change or starts LoadImagesFromFolder, which
 * decodes each thumbnail on a worker thread and publishes it to ImageAdapter in file order. Both
 * the main-thread handler and thumbnail clicks pass the large picture through arrangeImage, which
 * fits it to the screen and turns it a quarter turn. Touches on the big picture drag it,
 * pinch-zoom it, or, on a plain tap, hide and show the strip.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class GalleryViewer extends Activity implements OnTouchListener {

	private Gallery gallery;
	private ImageView image;
	private LoadImagesFromFolder imageLoader;
	private ImageAdapter adapter;
	private String folderName;
	private AllFileManager allFileManager;
	private ArrayList<String> imageList;
	private int position;
	private Intent imageIntent;
	Display display;
	/**
	 * Created in a field initializer, so it handles messages on the thread that builds the
	 * activity, which is the main thread; the loader posts here to touch views. It selects the
	 * thumbnail at position and loads the full file from the path that createFolderonsdcard
	 * returns for folderName plus the file name, so imageList must already hold at least position
	 * + 1 names.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gallery.setSelection(position);
			String imagePath = allFileManager.createFolderonsdcard(folderName
					+ File.separator + imageList.get(position));
			Bitmap mBitmap = ((BitmapDrawable) Drawable
					.createFromPath(imagePath)).getBitmap();
			image.setImageBitmap(arrangeImage(mBitmap));
		}
	};

	/**
	 * matrix is the big picture's current transform; savedMatrix is its copy at the start of a
	 * drag or pinch, so each move rebuilds from that base instead of compounding.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Current gesture, one of NONE, DRAG or ZOOM; only ACTION_MOVE acts on it.
	 */
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the second finger went down; the zoom scale is the current distance
	 * divided by this.
	 */
	float oldDist = 1f;
	/**
	 * True from ACTION_DOWN until any move or second finger, so ACTION_UP can tell a plain tap.
	 */
	private boolean galleryFlag = false;
	private boolean visibility = true;
	private static final String TAG = "Touch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		// setUp must run before loadImages because it creates the adapter, file manager and list
		// that loading fills.
		setUp();
		clickListeners();
		loadImages();
	}

	@Override
	public void onBackPressed() {
		// Stops the loader so it no longer publishes thumbnails after the screen closes;
		// doInBackground checks isCancelled before each publish.
		if (imageLoader != null) {
			imageLoader.cancel(true);
		}
		super.onBackPressed();
	}

	private void setUp() {
		gallery = (Gallery) findViewById(R.id.gallery);
		image = (ImageView) findViewById(R.id.image);
		image.setOnTouchListener(this);
		adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);
		imageIntent = getIntent();
		folderName = imageIntent.getStringExtra("folderName");
		position = imageIntent.getIntExtra("position", 0);

		// Empty until loading replaces it with the folder's file names; the handler and click
		// listener index into it.
		imageList = new ArrayList<String>();
		allFileManager = new AllFileManager(this);

	}

	private void clickListeners() {
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The clicked position matches imageList because the loader adds exactly one
				// thumbnail per file, in order.
				String imagePath = allFileManager
						.createFolderonsdcard(folderName + File.separator
								+ imageList.get(position));
				Bitmap bitmap = ((BitmapDrawable) Drawable
						.createFromPath(imagePath)).getBitmap();
				image.setImageBitmap(arrangeImage(bitmap));
				// The decoded file is recycled once the scaled, rotated copy is on screen, since
				// only that copy is kept.
				bitmap.recycle();
			}
		});
	}

	/**
	 * Fits the bitmap into a box of screen height by screen width, keeping its aspect ratio, then
	 * rotates it 90 degrees so the result fits the screen's width by height. Both factors become
	 * the smaller ratio. Example: an 800x600 bitmap on a 480x800 screen gives nW 800, nH 480, sW
	 * 1.0, sH 0.8; both become 0.8, giving 640x480, which turns into 480x640.
	 */
	private Bitmap arrangeImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int nW = dm.heightPixels;
		int nH = dm.widthPixels;

		float sW = ((float)nW / w);
	    float sH = ((float)nH / h);
	    if (sW >sH)
	        sW = sH;
	    if (sH > sW)
	        sH = sW;
	    Matrix mtx = new Matrix();
	    mtx.postScale(sW, sH);
	    mtx.postRotate(90);
	    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the thumbnail views the gallery has laid out are saved, so the array can be shorter
		// than the file list, or empty.
		int count = gallery.getChildCount();
		LoadedImage[] list = new LoadedImage[count];

		for (int i = 0; i < count; i++) {
			ImageView v = (ImageView) gallery.getChildAt(i);
			list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable())
					.getBitmap());

		}
		return list;
	}

	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			adapter.addPhoto(image);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reuses the thumbnails retained from the previous instance, reading the file names again and
	 * showing the picture at the position. An empty array counts as nothing retained, so the folder
	 * is loaded again from disk.
	 */
	private void loadImages() {
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			imageLoader = new LoadImagesFromFolder();
			imageLoader.execute();
		} else {
			final LoadedImage[] photos = (LoadedImage[]) data;
			if (photos.length == 0) {
				imageLoader = new LoadImagesFromFolder();
				imageLoader.execute();
			} else {
				// With retained thumbnails no loader runs, so the file names are read here on the
				// main thread before the handler indexes them.
				imageList = allFileManager.getImageFiles(folderName);
				handler.sendEmptyMessage(0);
			}
			// An empty array adds nothing here, leaving the fresh loader to fill the strip.
			for (LoadedImage photo : photos) {
				addImage(photo);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		int count = gallery.getChildCount();
		// Detaches each thumbnail drawable from its view so the drawables no longer refer back to
		// destroyed views.
		for (int i = 0; i < count; i++) {
			ImageView v = (ImageView) gallery.getChildAt(i);
			((BitmapDrawable) v.getDrawable()).setCallback(null);
		}
		System.gc();
	}

	class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context mContext;

		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageAdapter(Context c) {
			mContext = c;

			// The background resource comes from the first attribute of the Gallery1 styleable,
			// with 1 as the fallback id.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(0, 1);
			ta.recycle();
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			// A recycled view has every property reset below, so it never keeps another
			// thumbnail's image.
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 10, 10, 10);
			imageView.setImageBitmap(photos.get(position).getBitmap());

			imageView.setBackgroundResource(imageBackground);
			return imageView;
		}

	}

	/**
	 * Wraps one thumbnail so it can travel as an AsyncTask progress value and be retained across
	 * configuration changes.
	 */
	private static class LoadedImage {
		Bitmap mBitmap;

		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;

		}

		public Bitmap getBitmap() {

			return mBitmap;
		}

	}

	class LoadImagesFromFolder extends AsyncTask<Object, LoadedImage, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Replaces the shared list from the worker thread; the handler and click listener read
			// it on the main thread.
			imageList = allFileManager.getImageFiles(folderName);
			for (int i = 0; i < imageList.size(); i++) {
				Bitmap mBitmap = null;
				try {

					// Thumbnails come from a fixed folder chain under external storage built from
					// four string resources, not from folderName; only the file name is shared
					// with the full picture.
					File f = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator
									+ getString(R.string.foldername)
									+ File.separator
									+ getString(R.string.secondfoldername)
									+ File.separator
									+ getString(R.string.defaultImageFolder)
									+ File.separator
									+ getString(R.string.thumbFolder)
									+ File.separator + imageList.get(i));
					FileInputStream in = new FileInputStream(f);
					mBitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {

				}
				// A thumbnail that is missing or fails to decode shows as the file icon, so the
				// strip keeps the positions of imageList.
				if (mBitmap == null) {
					mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.other))
							.getBitmap();
				}
				// Checked after each decode and before publishing, so a cancelled task stops at
				// the next file.
				if (isCancelled()) {
					return null;
				}
				publishProgress(new LoadedImage(mBitmap));
				// Once the start thumbnail is published the handler shows the full picture; a
				// position past the end of the list sends no message.
				if (i == position) {
					handler.sendEmptyMessage(0);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(LoadedImage... values) {
			addImage(values);

		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// Masking drops the pointer index bits so second-finger events match the plain
		// ACTION_POINTER_ constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// when one finger is touching or moving the image
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			galleryFlag = true;
			break;
		case MotionEvent.ACTION_UP:
			// a plain tap (no move or second finger) toggles the gallery strip

			if (galleryFlag) {
				// A tap while shown hides the strip and leaves at once; a tap while hidden shows
				// it and falls through to the shared reset below.
				if (visibility) {
					gallery.setVisibility(View.GONE);
					visibility = false;
					mode = NONE;
					Log.d(TAG, "mode=NONE");
					galleryFlag = false;
					break;
				} else {
					gallery.setVisibility(View.VISIBLE);
					visibility = true;
				}
			}
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			galleryFlag = false;
			break;
		// Lifting one of two fingers ends the pinch; the remaining finger does not drag again
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			galleryFlag = false;
			break;
		// this is only to distinguish between one finger moving to 2 finger
		// moving
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Zoom starts only when the fingers are more than 10 pixels apart, which keeps oldDist
			// away from zero in the division below.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			galleryFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only move the image when one finger is touching
			if (mode == DRAG) {
				// Example: a start of (100,200) and a finger now at (130,190) translate the saved
				// transform by (30,-10).
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the transformation in the matrix
									// of points
			}
			// Resize the image when 2 fingers on the screen
			else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 200 px apart now give scale
					// 2, centred on the midpoint saved at ACTION_POINTER_DOWN.
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y); // create the
																	// transformation
																	// in the
																	// matrix
																	// of points
				}
			}
			// Any movement, even a single pixel, ends the chance of a tap.
			galleryFlag = false;
			break;
		}

		// The matrix is applied again on every event, and returning true keeps the rest of the
		// gesture coming to this listener.
		view.setImageMatrix(matrix);
		return true;
	}

	// Measures the distance of fingers to determine how far we have pinched in
	// or out
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is called only while two fingers are down: on
		// ACTION_POINTER_DOWN and on moves in ZOOM mode, which ACTION_POINTER_UP leaves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Measures the midpoint between 2 fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
