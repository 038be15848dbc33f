/*
 * Shows a fixed settings list of seven rows: three section headers and four actionable rows.
 * createAdapter fills the inner adapter, and getView builds each row by its position. The
 * notification flag, the sound flag and the chosen notification sound are read and written through
 * SharedPreferenceManager, with each access wrapped in connectDB/closeDB. The toggles write a flag
 * and then call notifyDataSetChanged, so getView reads the new values. The sound row opens the
 * system ringtone picker, the password row opens a dialog that saves through DataManager, and the
 * theme row starts Themes.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.TreeSet;

public class Settings extends ListActivity {

	private SharedPreferenceManager	sharedpref;
	/**
	 * Backing list shared by the activity and the adapter; every entry is an empty string, so only
	 * its size and the positions of its entries matter.
	 */
	private ArrayList<String>	items	= new ArrayList<String>();

	/**
	 * Kept as a field so the toggle methods can call notifyDataSetChanged and redraw the rows.
	 */
	private IconicAdapter			mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_list);

		// Created before the adapter because getView reads the notification and sound flags
		// through it.
		sharedpref = new SharedPreferenceManager(this);

		createAdapter();
	}


	private void createAdapter() {
		mAdapter = new IconicAdapter();
		// Builds positions 0, 3 and 5 as separators and 1, 2, 4 and 6 as items; getView maps these
		// exact positions to row content, so reordering this loop requires matching changes to the
		// tagFlag and sepratorFlag mappings in getView.
		for (int i = 0; i < 7; i++) {
			switch (i) {
				case 0:
					mAdapter.addSeparatorItem("");
					break;
				case 1:
				case 2:
					mAdapter.addItem("");
					break;
				case 3:
					mAdapter.addSeparatorItem("");
					break;
				case 4:
					mAdapter.addItem("");
					break;
				case 5:
					mAdapter.addSeparatorItem("");
					break;
				case 6:
					mAdapter.addItem("");
					break;
			}
		}
		setListAdapter(mAdapter);

		// Lets the focusable child layouts inside rows receive clicks, since every action is wired
		// through listeners on inner layouts rather than through list item clicks.
		getListView().setItemsCanFocus(true);
	}


	/**
	 * Flips the stored flag; the redraw also updates the sound row, which greys itself and ignores
	 * taps based on this same flag.
	 */
	private void toggleNotification() {
		sharedpref.connectDB();
		if (sharedpref.getBoolean("notification")) {
			sharedpref.setBoolean("notification", false);
		} else {
			sharedpref.setBoolean("notification", true);
		}
		sharedpref.closeDB();
		mAdapter.notifyDataSetChanged();
	}


	private void toggleSound() {
		sharedpref.connectDB();
		if (sharedpref.getBoolean("sound")) {
			sharedpref.setBoolean("sound", false);
		} else {
			sharedpref.setBoolean("sound", true);
		}
		sharedpref.closeDB();
		mAdapter.notifyDataSetChanged();
	}


	private void showSoundSelectorDialog() {
		sharedpref.connectDB();
		// A null result means no sound has been saved yet; the picker then gets a null existing
		// URI and starts with no preselection.
		String notificationSound = sharedpref.getString("notificationsound");
		sharedpref.closeDB();

		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
		if (notificationSound != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(notificationSound));
		} else {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		}
		// The picker's result arrives in onActivityResult.
		startActivityForResult(intent, 4);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A null picked URI leaves the previously stored sound unchanged.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			if (uri != null) {
				sharedpref.connectDB();
				sharedpref.setString("notificationsound", uri.toString());
				sharedpref.closeDB();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void showChangePasswordDialog() {
		// Change Password Dialog
		View alertLayout = getLayoutInflater().inflate(R.layout.change_password, null);

		final EditText edtNewPassword = (EditText) alertLayout.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = (EditText) alertLayout.findViewById(R.id.edtConfirmPassword);

		// build alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyTheme));
		alertDialogBuilder.setTitle("Change Password");
		alertDialogBuilder.setView(alertLayout);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both fields are trimmed, so for example "abc " and "abc" count as equal and
				// "abc" is saved.
				String newPwd = edtNewPassword.getText().toString().trim();
				String confirmPwd = edtConfirmPassword.getText().toString().trim();

				// Rejected only when both fields are empty; if just one is empty, the strings
				// differ and the mismatch message is shown instead.
				if (newPwd.equals("") && confirmPwd.equals("")) {
					Toast.makeText(Settings.this, "Invalid password", Toast.LENGTH_LONG).show();
				} else if (newPwd.equals(confirmPwd)) {// Password are equal
					// update into database
					DataManager dm = new DataManager(Settings.this);
					dm.open();
					// The boolean result picks the toast; the DataManager is closed after either
					// outcome.
					if (dm.updateLoginCredentials(confirmPwd)) {
						Toast.makeText(Settings.this, "Password changed", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(Settings.this, "Error", Toast.LENGTH_LONG).show();
					}
					dm.close();
				} else {
					Toast.makeText(Settings.this, "Password does not match", Toast.LENGTH_LONG).show();
				}
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.show();
	}


	/**
	 * Holds the views of a non-separator row; lytRight is only filled for the sound row, and
	 * chkNotification is used for both the notification and the sound checkbox.
	 */
	static class SettingsViewHolder {
		TextView		mainText;
		TextView		subText;
		ImageView	chkNotification;
		// Used for main and sub rows of left view
		RelativeLayout lytLeft;
		// Used for checkbox of right view
		LinearLayout lytRight;
	}

	static class DividerViewHolder {
		TextView	dividerText;
	}

	/**
	 * Serves two view types: the positions recorded in mSeparatorsSet are headers, and all other
	 * positions are actionable rows.
	 */
	class IconicAdapter extends BaseAdapter {

		private static final int		TYPE_ITEM		= 0;
		private static final int		TYPE_SEPARATOR	= 1;

		/**
		 * Indexes into items that are separators, recorded as each separator is appended.
		 */
		private TreeSet<Integer>		mSeparatorsSet	= new TreeSet<Integer>();
		private LayoutInflater			mInflater;


		public IconicAdapter() {
			mInflater = (LayoutInflater) Settings.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public void addItem(final String item) {
			items.add(item);
			notifyDataSetChanged();
		}


		/**
		 * Appends the item and records its new index, items.size() - 1; for example, the first
		 * call records 0 and a call after three items records 3.
		 */
		public void addSeparatorItem(final String item) {
			items.add(item);
			// save separator position
			mSeparatorsSet.add(items.size() - 1);
			notifyDataSetChanged();
		}


		/*
		 * (non-Javadoc)
		 * @see android.widget.BaseAdapter#areAllItemsEnabled()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list consult isEnabled per row, so separator rows cannot
			// be selected.
			return false;
		}


		/*
		 * (non-Javadoc)
		 * @see android.widget.BaseAdapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean isEnabled = false;
			// Enabled state follows the view type: item rows are enabled and separators are not.
			int type = getItemViewType(position);
			switch (type) {
				case TYPE_ITEM:
					isEnabled = true;
					break;
				case TYPE_SEPARATOR:
					isEnabled = false;
					break;
			}

			return isEnabled;
		}


		@Override
		public int getCount() {
			return items.size();
		}


		@Override
		public Object getItem(int position) {
			return items.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public int getItemViewType(int position) {
			// For example, position 3 is in the set after createAdapter, so it gives
			// TYPE_SEPARATOR, while position 4 gives TYPE_ITEM.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Both holders are created on every call, and convertView is replaced by a fresh
			// inflation in each branch, so no row view is reused.
			DividerViewHolder dividerViewHolder = new DividerViewHolder();
			SettingsViewHolder notificationSettingsViewHolder = new SettingsViewHolder();
			int tagFlag = -1;
			int sepratorFlag  = -1;

			switch (type) {
				case TYPE_ITEM:
					if (position == 1) {
						convertView = mInflater.inflate(R.layout.notification_settings_row, null);
						notificationSettingsViewHolder.mainText = (TextView) convertView.findViewById(R.id.notification_main_label);
						notificationSettingsViewHolder.subText = (TextView) convertView.findViewById(R.id.notification_sub_label);
						notificationSettingsViewHolder.chkNotification = (ImageView) convertView.findViewById(R.id.chkNotification);
						notificationSettingsViewHolder.lytLeft = (RelativeLayout) convertView.findViewById(R.id.lytNotification);
						convertView.setTag(notificationSettingsViewHolder);
					} else if (position == 2) {
						convertView = mInflater.inflate(R.layout.sound_settings_row, null);
						notificationSettingsViewHolder.mainText = (TextView) convertView.findViewById(R.id.sound_main_label);
						notificationSettingsViewHolder.subText = (TextView) convertView.findViewById(R.id.sound_sub_label);
						notificationSettingsViewHolder.chkNotification = (ImageView) convertView.findViewById(R.id.chkSound);
						notificationSettingsViewHolder.lytLeft = (RelativeLayout) convertView.findViewById(R.id.lytLeft);
						notificationSettingsViewHolder.lytRight = (LinearLayout) convertView.findViewById(R.id.lytRight);
						convertView.setTag(notificationSettingsViewHolder);
					} else {
						convertView = mInflater.inflate(R.layout.other_settings_row, null);
						notificationSettingsViewHolder.mainText = (TextView) convertView.findViewById(R.id.other_main_label);
						notificationSettingsViewHolder.subText = (TextView) convertView.findViewById(R.id.other_sub_label);
						notificationSettingsViewHolder.lytLeft = (RelativeLayout) convertView.findViewById(R.id.lytOtherNotification);
						convertView.setTag(notificationSettingsViewHolder);
					}
					// Maps positions to content: 1 gives 1 (notification), 2 gives 2 (sound), 4
					// gives 3 (password) and 6 gives 4 (theme); any other item position keeps -1
					// and matches no case below.
					tagFlag = (position == 1) ? 1 : (position == 2) ? 2 : (position == 4) ? 3 : (position == 6) ? 4
							: tagFlag;
					break;
				case TYPE_SEPARATOR:
					dividerViewHolder = new DividerViewHolder();
					convertView = mInflater.inflate(R.layout.seprator_row, null);
					dividerViewHolder.dividerText = (TextView) convertView.findViewById(R.id.txtDivider);
					// Maps separator positions to titles: 0 gives 1, 3 gives 2 and 5 gives 3;
					// tagFlag 5 then routes to the separator case.
					sepratorFlag = (position == 0) ? 1 : (position == 3) ? 2 : (position == 5) ? 3
							: sepratorFlag;
					convertView.setTag(dividerViewHolder);
					tagFlag = 5;
					break;
			}

			switch (tagFlag) {
				// Notification
				case 1:
					notificationSettingsViewHolder.mainText.setText("Notification");
					notificationSettingsViewHolder.subText.setText("Notification on/off");
					sharedpref.connectDB();
					// The checkbox image mirrors the stored flag on each redraw.
					if (sharedpref.getBoolean("notification")) {
						notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_checked);
					} else {
						notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_unchecked);
					}
					sharedpref.closeDB();

					// A tap flips the flag, and toggleNotification redraws the list.
					notificationSettingsViewHolder.lytLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleNotification();
						}
					});
					break;

				// Sound
				case 2:
					notificationSettingsViewHolder.mainText.setText("Sound");
					notificationSettingsViewHolder.subText.setText("sound on/off");
					sharedpref.connectDB();
					// Declared final so the click listeners below can capture it.
					final boolean soundFlag = sharedpref.getBoolean("sound");
					if (soundFlag) {
						notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_checked);
					} else {
						notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_unchecked);
					}

					// A snapshot taken at render time; the listeners use this value, which stays
					// current because every toggle triggers a redraw that captures a fresh one.
					final boolean notifyFlag = sharedpref.getBoolean("notification");

					sharedpref.closeDB();

					// if notification is disabled make the color of texts
					// disabled
					if (!notifyFlag) {
						// With notifications off, the texts turn grey and a checked sound shows
						// the disabled-checked image, while an unchecked sound keeps the plain
						// unchecked image.
						notificationSettingsViewHolder.mainText.setTextColor(Color.GRAY);
						notificationSettingsViewHolder.subText.setTextColor(Color.GRAY);
						if (soundFlag) {
							notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_disabled_checked);
						} else {
							notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_unchecked);
						}

					}

					notificationSettingsViewHolder.lytLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps on either side of the sound row are ignored while notifications
							// are off.
							if (notifyFlag) {
								showSoundSelectorDialog();
							}
						}
					});

					// The right-hand checkbox area takes clicks without taking focus itself.
					notificationSettingsViewHolder.lytRight.setFocusable(false);
					notificationSettingsViewHolder.lytRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (notifyFlag) {
								toggleSound();
							}
						}
					});

					break;

				// Change Password
				case 3:
					notificationSettingsViewHolder.mainText.setText("Change Password");
					// The subtitle is a fixed mask and is not derived from the stored password.
					notificationSettingsViewHolder.subText.setText("****");

					notificationSettingsViewHolder.lytLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showChangePasswordDialog();
						}
					});
					break;

				// Select Theme
				case 4:
					notificationSettingsViewHolder.mainText.setText("Select Theme");
					notificationSettingsViewHolder.subText.setText("select theme for your inbox");
					notificationSettingsViewHolder.lytLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the theme selection screen as a separate activity.
							Intent theme = new Intent(Settings.this, Themes.class);
							startActivity(theme);
						}
					});
					break;

				// Separator
				case 5:
					// The header title is chosen by the position mapping computed for sepratorFlag
					// above.
					switch (sepratorFlag) {
						case 1:
							dividerViewHolder.dividerText.setText("Notification");
							break;
						case 2:
							dividerViewHolder.dividerText.setText("Password settings");
							break;
						case 3:
							dividerViewHolder.dividerText.setText("Theme Settings");
							break;
					}
					break;
			}

			// A position outside the mapped ones still returns its inflated layout, with no text
			// or listeners set.
			return convertView;
		}

	}
}
