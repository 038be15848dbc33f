/*
 * Lists the parts of one stored multimedia message, chosen by the mmsId extra, with its subject
 * above them. During onCreate, fetchMMSOfId reads the parts from DataManager once and adds one
 * LoadedParts per row to MMSAdapter. Image parts become 70x70 thumbnails, audio and video parts
 * get fixed icons, and text parts keep their text. Tapping an audio, video or image row hands that
 * part's file path to another app through an ACTION_VIEW intent.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrenor.database.DataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MMSViewer extends ListActivity {

	private TextView txtSubject;
	private int id;
	private String subject;
	private DataManager mmsManager;
	private MMSAdapter mmsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mmsviewer);
		final Intent i = getIntent();
		// mmsId defaults to 0 when absent; the subject extra must be present, and an empty one
		// leaves the label as the layout sets it.
		id = i.getIntExtra("mmsId", 0);
		subject = i.getStringExtra("subject");
		mmsManager = new DataManager(this);
		txtSubject = (TextView) findViewById(R.id.txtViewerSubject);
		if (!subject.equals("")) {
			txtSubject.setText("Subject: " + subject);
		}
		mmsAdapter = new MMSAdapter();
		setListAdapter(mmsAdapter);
		fetchMMSOfId();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only the type prefix matters: audio and video open with a generic type and a file Uri,
		// images with a hand-built file URI; rows of any other type do nothing.
		String contentType = ((LoadedParts) mmsAdapter.getItem(position)).contentType;
		if (contentType.startsWith("audio") || contentType.startsWith("video")) {
			final Intent audioVideoPlay = new Intent(Intent.ACTION_VIEW);
			audioVideoPlay.setDataAndType(
					Uri.fromFile(new File(((LoadedParts) mmsAdapter.getItem(position)).path)),
					contentType.startsWith("audio") ? "audio/*" : "video/*");
			startActivity(audioVideoPlay);
		} else if (contentType.startsWith("image")) {
			final Intent imageIntent = new Intent(Intent.ACTION_VIEW);
			imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
			imageIntent.setDataAndType(
					Uri.parse("file://"
							+ ((LoadedParts) mmsAdapter.getItem(position)).path
									.replace(" ", "%20")), "image/*");
			startActivity(imageIntent);
		}

	}

	/**
	 * Reads every part on the main thread in cursor order; the cursor must expose the ct, path and
	 * text columns.
	 */
	private void fetchMMSOfId() {
		String text = "";
		String path;
		Bitmap image = null;
		mmsManager.open();
		Cursor curMMS = mmsManager.getPartPathAndTypeWithText(id);

		if (curMMS.moveToFirst()) {
			do {
				// A part whose image cannot be read shows none, not the previous part's.
				image = null;

				/* Fetching Message Details from MMS ID */
				String contentType = curMMS.getString(curMMS
						.getColumnIndex("ct"));
				// text is declared outside the loop and set only by text parts, so other rows
				// carry the last text seen; getView shows text only for text rows.
				path = curMMS.getString(curMMS.getColumnIndex("path"));
				if (contentType.startsWith("image")) {
					try {
						FileInputStream in = new FileInputStream(new File(path));
						image = BitmapFactory.decodeStream(in);
						in.close();
						if (image != null) {
							// Scaled to 70x70 whatever the source aspect ratio; a file that
							// decodes to null stays null and its row shows no picture.
							image = Bitmap.createScaledBitmap(image, 70, 70, true);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if (contentType.startsWith("audio")) {
					image = BitmapFactory.decodeResource(getResources(),
							R.drawable.audio);
				} else if (contentType.startsWith("video")) {
					image = BitmapFactory.decodeResource(getResources(),
							R.drawable.video);
				} else if (contentType.startsWith("text")) {
					text = curMMS.getString(curMMS.getColumnIndex("text"));

				}
				// Every row is added, including types no branch above handles; getView shows such
				// rows empty.
				mmsAdapter.setItem(new LoadedParts(text, image, contentType,
						path));

			} while (curMMS.moveToNext());

		}
		curMMS.close();
		mmsManager.close();
	}

	class MMSAdapter extends BaseAdapter {

		ArrayList<LoadedParts> parts = new ArrayList<LoadedParts>();

		/**
		 * Each added part refreshes the list at once.
		 */
		public void setItem(LoadedParts part) {
			parts.add(part);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return parts.size();
		}

		@Override
		public Object getItem(int position) {
			return parts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.mmsviewer_row, parent, false);
				holder = new Viewholder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.imgViewerImage);
				holder.text = (TextView) convertView
						.findViewById(R.id.txtViewerMessage);
				convertView.setTag(holder);
			}

			else {
				holder = (Viewholder) convertView.getTag();
			}

			// Both views are hidden first because recycled rows keep the visibility set for the
			// part they showed before; each type then turns on the one view it uses.
			holder.image.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			if (parts.get(position).contentType.startsWith("image")) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(parts.get(position).image);
			}

			else if (parts.get(position).contentType.startsWith("audio")) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(parts.get(position).image);
			} else if (parts.get(position).contentType.startsWith("video")) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(parts.get(position).image);
			} else if (parts.get(position).contentType.startsWith("text")) {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText("Message : " + parts.get(position).text);
			}
			return convertView;
		}

	}

	/**
	 * Caches the row's two child views in its tag so recycled rows skip findViewById.
	 */
	static class Viewholder {
		ImageView image;
		TextView text;
	}

	/**
	 * One message part: the file path and content type from the database, a thumbnail or icon for
	 * media parts, and text for text parts.
	 */
	class LoadedParts {
		String text;
		Bitmap image;
		String contentType;
		String path;

		public LoadedParts(String text, Bitmap image, String contentType,
				String path) {
			super();
			this.text = text;
			this.image = image;
			this.contentType = contentType;
			this.path = path;
		}
	}

}
