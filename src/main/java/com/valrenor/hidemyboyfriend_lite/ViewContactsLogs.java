/*
 * Shows one contact's hidden history, whose number and name arrive as intent extras: call records,
 * text messages and MMS entries come from the app's own DataManager store and appear in one list,
 * newest first. A background LoadLogsFromDatabase task reads the three cursors and hands each row
 * to the UI thread, where LogsAdapter inserts it and sorts the whole list again. The filter flags,
 * changed from the options menu, decide which cursors the task publishes, and every reload starts
 * from an emptied adapter. Long-pressing a row records its position for the context menu, which
 * can forward, delete, restore to the platform SMS provider, or reply. A bottom bar dials the
 * contact or sends a text, and each sent text is also written to the store.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewContactsLogs extends ListActivity {

	/**
	 * One adapter instance lives for the whole activity; loadLogs empties and refills it rather
	 * than replacing it.
	 */
	private LogsAdapter logsAdapter;
	private DataManager logsManager;
	private ImageView imgCall;
	private EditText edtMessage;
	/**
	 * Set from the intent extras in onCreate; number filters every store query and is the target
	 * of calls, sent texts and MMS replies.
	 */
	private String number = "", name = "";
	private TextView shownametxt;
	private Button btnSendMessage;
	private RelativeLayout lytBottom;
	/**
	 * Exactly one of these is meant to be true at a time; onOptionsItemSelected switches between
	 * all, SMS-only and call-only, and the background task reads them to skip cursors.
	 */
	private boolean isAll = true, isSMS = false, isMMS = false, isCalllog = false;
	/**
	 * Holds the most recent load task so back navigation and the context menu can cancel it.
	 */
	private LoadLogsFromDatabase logsLoader;
	/**
	 * The reply id shares the value 5 with OPTIONS_MENU_SMS, which causes no clash because context
	 * and options selections arrive in separate callbacks.
	 */
	private static final int CONTEXT_MENU_SMS_FORWARD = 1, CONTEXT_MENU_SMS_RESTORE = 2,
			CONTEXT_MENU_SMS_DELETE = 3, CONTEXT_MENU_CALLLOG_DELETE = 4, CONTEXT_MENU_MMS_REPLY = 5;
	private static final int OPTIONS_MENU_SMS = 5, OPTIONS_MENU_CALLLOG = 6, OPTIONS_MENU_ALL = 7;
	/**
	 * Written in onCreateContextMenu and read in onContextItemSelected to find the row the menu
	 * was opened for.
	 */
	private int selectedPosition;
	private SharedPreferenceManager sharedPref;
	/**
	 * Drawable resource ids for the incoming and outgoing message bubbles; onCreate overwrites
	 * them from preferences.
	 */
	private int inImg = 1, outImg = 7;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.view_logs);

		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		name = intent.getStringExtra("name");
		logsAdapter = new LogsAdapter(this);
		logsManager = new DataManager(this);

		imgCall = (ImageView) findViewById(R.id.imgCall);
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
		shownametxt = (TextView) findViewById(R.id.shownametxt);
		lytBottom = (RelativeLayout) findViewById(R.id.lytBottom);

		shownametxt.setText(name);

		sharedPref = new SharedPreferenceManager(this);
		sharedPref.connectDB();
		inImg = sharedPref.getInt("inImg");
		outImg = sharedPref.getInt("outImg");
		sharedPref.closeDB();

		// A stored 0 is treated as no chosen bubble, so the default drawable is used instead.
		if (inImg == 0) {
			inImg = R.drawable.in1;
		}
		if (outImg == 0) {
			outImg = R.drawable.out2;
		}

		imgCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once instead of opening the dialer with the
				// number filled in.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + number));
				startActivity(callIntent);
			}
		});

		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means a message of only spaces counts as empty and sends nothing.
				String message = edtMessage.getText().toString().trim();
				if (!message.equals("")) {
					final SmsManager sms = SmsManager.getDefault();
					try {
						// divideMessage splits text longer than one SMS into parts, so long
						// messages go out as a single multipart send.
						ArrayList<String> parts = sms.divideMessage(message);
						sms.sendMultipartTextMessage(number, null, parts, null, null);

						// After the send, a copy is stored with the current time in milliseconds
						// as its date, so the reload below lists it with the other texts.
						logsManager.open();
						logsManager.insertMessage("0", "0", number, number,
								String.valueOf(new Date().getTime()), "", "1", "", "2", "", "",
								message, "", "");
						logsManager.close();
						// Starts a fresh background load; the list is emptied first and fills
						// again as rows arrive.
						loadLogs();
						try {
							logsAdapter.notifyDataSetChanged();
						} catch (IllegalStateException e) {
							System.out.println("Error Updating Adapter/ListView" + e.getMessage());
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
								ViewContactsLogs.this, R.style.MyTheme));
						builder.setMessage("Message Sent");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
						edtMessage.setText("");
					} catch (Exception e) {
						// The typed text stays, so it can be sent again.
						Toast.makeText(ViewContactsLogs.this, "Message not sent", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		getListView().setDividerHeight(0);
		// onCreate already runs on the UI thread, so this runnable executes immediately.
		runOnUiThread(new Runnable() {
			public void run() {
				setListAdapter(logsAdapter);
			}
		});
		// Long presses on list rows now reach onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		runOnUiThread(new Runnable() {
			public void run() {
				setListAdapter(logsAdapter);
			}
		});
		// Every return to the screen reloads from the store, so changes made elsewhere show up.
		loadLogs();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Cancelling stops any further rows from being published while the activity closes.
		logsLoader.cancel(true);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		// Closes the store only if an action left it open; a load closes its own.
		if (logsManager.isDbOpen()) {
			logsManager.close();
		}
		super.onPause();
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgCallType;
		TextView txtMessage;
		TextView txtCall;
		LinearLayout lytMessage;
		LinearLayout lytMessageMain;
		LinearLayout lytCall;
		TextView txtMsgDate;
	}

	// /////////****************LOGS ADAPTER**********************/
	class LogsAdapter extends BaseAdapter {

		ArrayList<LoadedLogs> logs = new ArrayList<LoadedLogs>();

		public LogsAdapter(Context context) {
		}

		/**
		 * Swaps in a new empty list; loadLogs tells the view at once, since a load may bring no
		 * rows.
		 */
		public void resetArray() {
			logs = new ArrayList<LoadedLogs>();
		}

		public void addLogs(LoadedLogs newLogs) {

			logs.add(newLogs);
			// Every single insert re-sorts the whole list, so rows arriving from the three cursors
			// end up interleaved by date.
			rearrangeLogs();
		}

		public LoadedLogs getElement(int position) {
			return logs.get(position);
		}

		public void removeElement(int position) {
			logs.remove(position);
			try {
				// logsAdapter is this same adapter, reached through the activity field.
				logsAdapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				System.out.println("Error Updating Adapter/ListView" + e.getMessage());
			}
		}

		// sorts the logs by date, newest first
		private synchronized void rearrangeLogs() {
			// A swap sort comparing each pair once, with dates parsed as epoch milliseconds. For
			// dates 300, 100, 200, position 0 keeps 300, then comparing 100 with 200 swaps them,
			// giving 300, 200, 100. A non-numeric date throws NumberFormatException.
			for (int i = 0; i < logs.size(); i++) {
				for (int j = i + 1; j < logs.size(); j++) {
					if (Long.parseLong(logs.get(i).date) < Long.parseLong(logs.get(j).date)) {
						LoadedLogs temp = logs.get(i);
						logs.set(i, logs.get(j));
						logs.set(j, temp);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when rows are removed or re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View result;

			if (convertView == null) {

				LayoutInflater mInflater = getLayoutInflater();
				result = mInflater.inflate(R.layout.sms_row, parent, false);

				holder = new ViewHolder();
				holder.imgCallType = (ImageView) result.findViewById(R.id.imgCallType);
				holder.txtMessage = (TextView) result.findViewById(R.id.txtMessage);
				holder.txtCall = (TextView) result.findViewById(R.id.txtCall);
				holder.lytMessage = (LinearLayout) result.findViewById(R.id.lytMessage);
				holder.lytMessageMain = (LinearLayout) result.findViewById(R.id.lytMessageMain);
				holder.lytCall = (LinearLayout) result.findViewById(R.id.lytCall);
				holder.txtMsgDate = (TextView) result.findViewById(R.id.txtMsgDate);

				result.setTag(holder);
			}

			else {
				result = convertView;
				holder = (ViewHolder) result.getTag();
			}

			// Every section is hidden first because a recycled row may have shown the other kind
			// of entry; only the matching section is turned back on below.
			holder.imgCallType.setVisibility(View.GONE);
			holder.lytMessageMain.setVisibility(View.GONE);
			holder.lytCall.setVisibility(View.GONE);

			// An MMS entry shows in a text bubble too, with the word MMS as its body.
			if (logs.get(position).isCall) {

				holder.imgCallType.setVisibility(View.VISIBLE);
				holder.lytCall.setVisibility(View.VISIBLE);

				// Types 1, 2 and 3 choose the incoming, outgoing and missed call icons.
				if (logs.get(position).call.type.equals("1")) {
					holder.imgCallType.setImageResource(R.drawable.ic_call_log_header_incoming_call);
				} else if (logs.get(position).call.type.equals("2")) {
					holder.imgCallType.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
				} else if (logs.get(position).call.type.equals("3")) {
					holder.imgCallType.setImageResource(R.drawable.ic_call_log_header_missed_call);
				}
				// A non-zero isBlocked value replaces the type icon chosen above.
				if (logs.get(position).call.isBlocked == 1) {
					holder.imgCallType.setImageResource(R.drawable.call_block);
				} else if (logs.get(position).call.isBlocked == 2) {
					holder.imgCallType.setImageResource(R.drawable.cbm);
				}

				// Formats the same millisecond timestamp twice, once as day, month and year and
				// once as a 12-hour time with AM/PM.
				holder.txtCall.setText("on "
						+ getConvertedDate(logs.get(position).date, "dd MMM yyyy").trim() + " at "
						+ getConvertedDate(logs.get(position).date, "hh:mm a"));
			} else if (logs.get(position).isSMS || logs.get(position).isMMS) {

				holder.lytMessageMain.setVisibility(View.VISIBLE);

				if (logs.get(position).sms.type.equals("1")) {
					// Received texts (type 1) sit on the left with the incoming bubble and sent
					// texts (type 2) on the right with the outgoing one.
					holder.lytMessageMain.setGravity(Gravity.LEFT);
					holder.lytMessage.setBackgroundResource(inImg);
				} else if (logs.get(position).sms.type.equals("2")) {
					holder.lytMessageMain.setGravity(Gravity.RIGHT);
					holder.lytMessage.setBackgroundResource(outImg);
				}
				holder.txtMsgDate.setVisibility(View.VISIBLE);
				holder.txtMessage.setText(logs.get(position).sms.body);
				holder.txtMsgDate.setText(Html.fromHtml("<small>"
						+ dateOperation(logs.get(position).date) + "</small>"));
			}
			return result;
		}
	}

	/**
	 * One list entry. In the loader, exactly one of isSMS, isCall and isMMS is true; sms is filled
	 * for SMS and MMS (an MMS carries its subject there) and call only for calls. date is an
	 * epoch-millisecond string that sorting and formatting parse.
	 */
	class LoadedLogs {
		String id;
		String number;
		boolean isSMS;
		boolean isCall;
		boolean isMMS;
		String date;
		SMSLogs sms;
		CallLogs call;

		public LoadedLogs(String id, String number, boolean isSMS, boolean isCall, boolean isMMS,
				String date, SMSLogs sms, CallLogs call) {
			this.id = id;
			this.number = number;
			this.isSMS = isSMS;
			this.isCall = isCall;
			this.isMMS = isMMS;
			this.date = date;
			this.sms = sms;
			this.call = call;
		}
	}

	class SMSLogs {
		String read;
		String type;
		String subject;
		String body;

		public SMSLogs(String read, String type, String subject, String body) {
			this.read = read;
			this.type = type;
			this.subject = subject;
			this.body = body;
		}
	}

	class CallLogs {
		String duration;
		String type;
		int isBlocked;

		public CallLogs(String duration, String type, int isBlocked) {
			this.duration = duration;
			this.type = type;
			this.isBlocked = isBlocked;
		}
	}

	// /////////***********Load logs from database**************/
	class LoadLogsFromDatabase extends AsyncTask<Object, LoadedLogs, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String id = "", number = "", date = "", duration = "", type = "", read = "", subject = "", body = "";
			// The load reads through its own store, which the screen's closing of logsManager (on
			// pause or after an action) cannot close under it.
			DataManager logsManager = new DataManager(ViewContactsLogs.this);
			logsManager.open();
			// The qualified field is used because the local variable number declared above shadows
			// it.
			Cursor calllog = logsManager.getCallLogs(ViewContactsLogs.this.number);
			Cursor smslog = logsManager.getMessages(ViewContactsLogs.this.number);
			Cursor mmslog = logsManager.fetchStoredMMS(ViewContactsLogs.this.number);

			// moveToFirst runs before the flag test, so an empty cursor is skipped whatever the
			// filter says.
			if (calllog.moveToFirst() && (isAll || isCalllog)) {
				do {
					id = calllog.getString(calllog.getColumnIndex("_row_id"));
					number = calllog.getString(calllog.getColumnIndex("number"));
					date = calllog.getString(calllog.getColumnIndex("date"));
					duration = calllog.getString(calllog.getColumnIndex("duration"));
					type = calllog.getString(calllog.getColumnIndex("type"));
					int isBlocked = calllog.getInt(calllog.getColumnIndex("blockedType"));

					// publishProgress hands each row to onProgressUpdate on the UI thread, so the
					// list fills while the query still runs.
					publishProgress(new LoadedLogs(id, number, false, true, false, date, null,
							new CallLogs(duration, type, isBlocked)));

				} while (calllog.moveToNext());
			}
			if (smslog.moveToFirst() && (isAll || isSMS)) {
				do {
					id = smslog.getString(smslog.getColumnIndex("_row_id"));
					number = smslog.getString(smslog.getColumnIndex("address"));
					date = smslog.getString(smslog.getColumnIndex("date"));
					read = smslog.getString(smslog.getColumnIndex("read"));
					type = smslog.getString(smslog.getColumnIndex("type"));
					subject = smslog.getString(smslog.getColumnIndex("subject"));
					body = smslog.getString(smslog.getColumnIndex("body"));

					publishProgress(new LoadedLogs(id, number, true, false, false, date,
							new SMSLogs(read, type, subject, body), null));

				} while (smslog.moveToNext());
			}

			if (mmslog.moveToFirst()) {
				if (isAll || isMMS) {
					do {
						int _id = mmslog.getInt(mmslog.getColumnIndex("_id"));
						// m_type 128 is a sent MMS, shown like a sent text (type 2).
						type = mmslog.getInt(mmslog.getColumnIndex("m_type")) == 128 ? "2" : "1";
						subject = mmslog.getString(mmslog.getColumnIndex("sub"));
						date = mmslog.getString(mmslog.getColumnIndex("date"));
						// The sender is looked up separately for each MMS by its id.
						number = logsManager.getSenderAddress(_id);

						Cursor pathnType = logsManager.getPartPathAndType(_id);
						String contentType = "";
						String path = "";
						if (pathnType.moveToFirst()) {
							contentType = pathnType.getString(pathnType.getColumnIndex("ct"));
							path = pathnType.getString(pathnType.getColumnIndex("path"));
							Bitmap image = null;
							if (contentType.startsWith("image")) {
								try {
									FileInputStream in = new FileInputStream(new File(path));
									image = BitmapFactory.decodeStream(in);
									in.close();
									if (image != null) {
										Bitmap.createScaledBitmap(image, 70, 70, true);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else if (contentType.startsWith("audio")) {
								BitmapFactory.decodeResource(getResources(), R.drawable.audio);
							} else if (contentType.startsWith("video")) {
								BitmapFactory.decodeResource(getResources(), R.drawable.video);
							}
						}
						pathnType.close();
						// MMS entries carry their direction and subject in an sms payload, with
						// the word MMS as the body the row shows.
						publishProgress(new LoadedLogs(String.valueOf(_id), number, false, false, true,
								date, new SMSLogs("", type, subject == null ? "" : subject, "MMS"), null));
					} while (mmslog.moveToNext());
				}
			} else {
				System.out.println("no mms");
			}
			// The store stays open for the whole loop and is closed once all three cursors are
			// read.
			calllog.close();
			smslog.close();
			mmslog.close();
			logsManager.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(LoadedLogs... values) {
			// Runs on the UI thread and passes the published entries on to the activity's addLogs.
			// Entries published before a cancel still arrive here, and are dropped.
			if (!isCancelled()) {
				addLogs(values);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		LoadedLogs log = logsAdapter.getElement(position);
		if (log.isMMS) {
			Intent mms = new Intent(this, MMSViewer.class);
			mms.putExtra("mmsId", Integer.parseInt(log.id));
			mms.putExtra("subject", log.sms.subject);
			startActivity(mms);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean value = true;
		switch (item.getItemId()) {
			case CONTEXT_MENU_SMS_FORWARD:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("sms:"));
				// Opens the platform's message composer with no recipient and the selected text
				// already filled in.
				String forwardMessage = logsAdapter.getElement(selectedPosition).sms.body;
				intent.putExtra("sms_body", forwardMessage);
				startActivity(intent);
				break;
			case CONTEXT_MENU_SMS_DELETE:
				logsManager.open();
				// The row is removed from the list only when the store reports the delete
				// succeeded.
				if (logsManager.deleteMessage(logsAdapter.getElement(selectedPosition).id)) {
					logsAdapter.removeElement(selectedPosition);
					logsAdapter.notifyDataSetChanged();

					runOnUiThread(new Runnable() {
						public void run() {
							setListAdapter(logsAdapter);
						}
					});

					// After the local removal the full list is reloaded from the store as well.
					loadLogs();
				}
				logsManager.close();
				break;
			case CONTEXT_MENU_SMS_RESTORE:
				logsManager.open();
				// Marks the stored copy as restored, using the row's number and date as the key.
				logsManager.updateMessageRestoredStatus(
						logsAdapter.getElement(selectedPosition).number,
						logsAdapter.getElement(selectedPosition).date, 1);

				Uri msgUri = null;
				// Type 1 goes back to the platform inbox and type 2 to the sent folder.
				if (logsAdapter.getElement(selectedPosition).sms.type.equals("1")) {
					msgUri = Uri.parse("content://sms/inbox");
				} else if (logsAdapter.getElement(selectedPosition).sms.type.equals("2")) {
					msgUri = Uri.parse("content://sms/sent");
				}

				// Reads the full stored message, again found by date and number, so columns the
				// list does not hold, such as thread_id and service_center, can be copied across.
				Cursor msg = logsManager.getMessage(logsAdapter.getElement(selectedPosition).date,
						logsAdapter.getElement(selectedPosition).number);
				if (msg.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("address",
							msg.getString(msg.getColumnIndex("address")));
					values.put("thread_id",
							msg.getString(msg.getColumnIndex("thread_id")));
					values.put("date",
							msg.getString(msg.getColumnIndex("date")));
					values.put("read",
							msg.getString(msg.getColumnIndex("read")));
					values.put("type",
							msg.getString(msg.getColumnIndex("type")));
					values.put("subject",
							msg.getString(msg.getColumnIndex("subject")));
					values.put("body",
							msg.getString(msg.getColumnIndex("body")));
					values.put("read",
							msg.getString(msg.getColumnIndex("read")));
					values.put("reply_path_present",
							msg.getString(msg.getColumnIndex("reply_path_present")));
					values.put("protocol",
							msg.getString(msg.getColumnIndex("protocol")));
					values.put("service_center",
							msg.getString(msg.getColumnIndex("service_center")));
					values.put("status", msg.getString(msg.getColumnIndex("status")));
					values.put("locked", msg.getString(msg.getColumnIndex("locked")));
					// Writes the copy into the platform SMS provider under the folder chosen
					// above.
					getContentResolver().insert(msgUri, values);
				}
				msg.close();
				logsManager.close();
				// The restored message leaves this list whether or not a stored copy was found.
				logsAdapter.removeElement(selectedPosition);
				break;
			case CONTEXT_MENU_CALLLOG_DELETE:
				logsManager.open();
				if (logsManager.deleteCallLog(logsAdapter.getElement(selectedPosition).id)) {
					logsAdapter.removeElement(selectedPosition);
				}
				logsManager.close();
				break;
			case CONTEXT_MENU_MMS_REPLY:

				// Replies go to the contact this screen was opened for, not to the row's own
				// number.
				Uri uri = Uri.parse("smsto:" + number);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
				break;
			default:
				value = super.onContextItemSelected(item);
		}

		return value;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == getListView().getId()) {
			// Cancelling the load stops new rows from re-sorting the list, so the position saved
			// below still points at the pressed row when an item is chosen.
			logsLoader.cancel(true);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			LoadedLogs log = logsAdapter.getElement(info.position);
			if (log.isSMS) {
				menu.add(Menu.NONE, CONTEXT_MENU_SMS_FORWARD, Menu.NONE, "Forward");
				menu.add(Menu.NONE, CONTEXT_MENU_SMS_DELETE, Menu.NONE, "Delete");
				menu.add(Menu.NONE, CONTEXT_MENU_SMS_RESTORE, Menu.NONE, "Restore");
			} else if (log.isCall) {
				menu.add(Menu.NONE, CONTEXT_MENU_CALLLOG_DELETE, Menu.NONE, "Delete");
			} else if (log.isMMS) {
				menu.add(Menu.NONE, CONTEXT_MENU_MMS_REPLY, Menu.NONE, "Reply");
			}
			// onContextItemSelected reads this to find the chosen row.
			selectedPosition = info.position;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens and offers only the views other than the current
		// one.
		menu.clear();
		if (isAll) {
			menu.add(0, OPTIONS_MENU_SMS, 0, "SMS Logs");
			menu.add(0, OPTIONS_MENU_CALLLOG, 0, "Call Logs");
		} else if (isSMS) {
			menu.add(0, OPTIONS_MENU_ALL, 0, "All Logs");
			menu.add(0, OPTIONS_MENU_CALLLOG, 0, "Call Logs");
		} else if (isCalllog) {
			menu.add(0, OPTIONS_MENU_SMS, 0, "SMS Logs");
			menu.add(0, OPTIONS_MENU_ALL, 0, "All Logs");
		} else if (isMMS) {
			menu.add(0, OPTIONS_MENU_SMS, 0, "SMS Log");
			menu.add(0, OPTIONS_MENU_ALL, 0, "View All");
			menu.add(0, OPTIONS_MENU_CALLLOG, 0, "View Call log");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case OPTIONS_MENU_CALLLOG:
				isSMS = false;
				isAll = false;
				isCalllog = true;
				loadLogs();
				// The message bar is hidden in the call-only view and shown again in the other
				// two.
				lytBottom.setVisibility(View.GONE);
				return true;
			case OPTIONS_MENU_SMS:
				isSMS = true;
				isAll = false;
				isCalllog = false;
				loadLogs();
				lytBottom.setVisibility(View.VISIBLE);
				return true;
			case OPTIONS_MENU_ALL:
				isSMS = false;
				isAll = true;
				isCalllog = false;
				loadLogs();
				lytBottom.setVisibility(View.VISIBLE);
				return true;
			default:
				return true;
		}
	}

	/**
	 * Must run on the UI thread, since it empties the adapter that the task's progress callbacks
	 * fill.
	 */
	private void loadLogs() {
		logsAdapter.resetArray();
		logsAdapter.notifyDataSetChanged();
		// The previous load is stopped, so its rows do not join the new list.
		if (logsLoader != null) {
			logsLoader.cancel(true);
		}
		// A new task is needed for every load because an AsyncTask can run only once.
		logsLoader = new LoadLogsFromDatabase();
		logsLoader.execute();
	}

	private void addLogs(LoadedLogs... value) {

		// Each entry is inserted and sorted, then the list is told to redraw before the next one
		// is added.
		for (LoadedLogs l : value) {
			logsAdapter.addLogs(l);
			try {
				logsAdapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				System.out.println("Error Updating Adapter/ListView" + e.getMessage());
			}
		}
	}

	/**
	 * time must be an epoch-millisecond string; format is a SimpleDateFormat pattern in the
	 * device's default locale and time zone.
	 */
	public String getConvertedDate(String time, String format) {

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date d = new Date(Long.parseLong(time));
		return formatter.format(d);
	}

	/** convert date */
	private String dateOperation(String date) {

		String retvalue = "";

		// Date.compareTo below gives 0 only when the stored time and the present time are the same
		// millisecond.
		long utcMiliseconds = Long.valueOf(date);
		Date storedDateTime = new Date(utcMiliseconds);
		Date dateNow = new Date();
		int diff = storedDateTime.compareTo(dateNow);
		String[] monthName = getResources().getStringArray(R.array.months_array);

		if (diff == 0) {
			retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
		} else if (diff < 0) {
			// previous date
			if (dateNow.getDate() - (storedDateTime.getDate()) == 0
					&& dateNow.getMonth() == storedDateTime.getMonth()
					&& dateNow.getYear() == storedDateTime.getYear()) {
				retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
			} else {
				// getMonth() is zero-based, so month 2 reads the third entry of months_array, and
				// a day of 3 gives that name, then " 3, " and the short time.
				retvalue = monthName[storedDateTime.getMonth()]
						+ " "
						+ String.valueOf(storedDateTime.getDate()
								+ ", "
								+ DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime));
			}
		} else if (diff > 0) {
			// future date
			retvalue = monthName[storedDateTime.getMonth()]
					+ " "
					+ String.valueOf(storedDateTime.getDate()
							+ ", "
							+ DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime));
		}

		return retvalue;
	}
}
