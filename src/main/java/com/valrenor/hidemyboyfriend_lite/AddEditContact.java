package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valrenor.database.DataManager;
import com.valrenor.database.SharedPreferenceManager;

import java.util.ArrayList;

public class AddEditContact extends Activity {
	private Button btnSave,btnCancel;
	private EditText edtName,edtNumber;
	private DataManager contactManager;
	private SharedPreferenceManager sharedPref;
	private Spinner spBlockOption;
	private boolean isAdd = false;
	private String name="",number="";
	private int blockOption = 0;
	
	boolean saved = false;
	private ArrayList<String> allContactNumber,allContactName,allContactId;
	private ProgressDialog progress;
	private boolean progressFlag = false;
	/**
	 * Runs on the main thread after the import thread finishes. progressFlag is set only when the
	 * new number already exists in the system contacts, so only that case dismisses the progress
	 * dialog and offers to delete the contact. Every other case just closes the screen.
	 */
	private Handler handler = new Handler() 
	{
		
		public void handleMessage(android.os.Message msg) 
		{
			if(progressFlag)
			{
				progress.dismiss();
				progressFlag = false;
				showContactDeleteDialog();
			}
			else
			{
				finish();
			}
			
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_edit_contacts);
		
		initVariables();
		
		Intent addEditIntent = getIntent();
		isAdd = addEditIntent.getBooleanExtra("isAdd", false);
		if(!isAdd)
		{
			name = addEditIntent.getStringExtra("name");
			number = addEditIntent.getStringExtra("number");
			blockOption = addEditIntent.getIntExtra("blockOption", 0);
			
			edtName.setText(name);
			edtNumber.setText(number);
			spBlockOption.setSelection(blockOption);
		}
		
		clickListeners();
	}

	private void clickListeners()
	{
		btnSave.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				String newName = edtName.getText().toString().trim();
				String newNumber = edtNumber.getText().toString().trim();
				
				if(newName.equals("") || newNumber.equals(""))
				{
					Toast.makeText(AddEditContact.this, "Enter proper values", Toast.LENGTH_LONG).show();
				}
				else
				{
					if(newNumber.contains("*") || newNumber.contains("#"))
					{
						Toast.makeText(AddEditContact.this, "Please save number without * and #", Toast.LENGTH_LONG).show();
					}
					else
					{
						if(isAdd)
						{
							// Numbers are stored in a short form so they match however the system
							// stores them. One leading 0 is dropped, then only the last 10
							// characters are kept. For example, "09876543210" becomes
							// "9876543210", and "+919876543210" (13 characters) also becomes
							// "9876543210".
							if(newNumber.startsWith("0"))
								newNumber = newNumber.substring(1);
							
							if(newNumber.length() > 10)
								newNumber = newNumber.substring(newNumber.length() - 10);
							// A final copy is needed so the anonymous thread below can read it.
							final String tempNum = newNumber;
							// Both branches save the number and import its history. Only a number
							// already found in the system contacts gets the progress dialog and
							// the later delete offer.
							if(checkContactNumber(tempNum))
							{
								contactManager.open();
								contactManager.insertPrivateNumberSettings(newNumber, newName, 1, spBlockOption.getSelectedItemPosition());
								contactManager.close();
								Toast.makeText(AddEditContact.this, "Contact Saved", Toast.LENGTH_LONG).show();
								progress =ProgressDialog.show(AddEditContact.this,"Importing Messages and Call Logs","Please wait....");
								progressFlag = true; // Show progress dialog only after adding
								
								new Thread()
								{
									public void run() 
									{
										importMessages(tempNum);
										importCallLogs(tempNum);
										// Stores the normalized form so that deleteNumber in the
										// dialog matches the same string that was saved.
										number = tempNum;
										handler.sendEmptyMessage(0);
									};
								}.start();
							}
							else
							{
								contactManager.open();
								contactManager.insertPrivateNumberSettings(newNumber, newName, 1, spBlockOption.getSelectedItemPosition());
								contactManager.close();
								Toast.makeText(AddEditContact.this, "Contact Saved", Toast.LENGTH_LONG).show();
								
								new Thread()
								{
									public void run() 
									{
										importMessages(tempNum);
										importCallLogs(tempNum);
										number = tempNum;
										handler.sendEmptyMessage(0);
									};
								}.start();
							}
						}
						else
						{
							contactManager.open();
							// The old number from the intent is passed as the key to update, so
							// changing the number replaces the existing entry.
							contactManager.updateNumber(number, newNumber, newName, 1, spBlockOption.getSelectedItemPosition());
							contactManager.close();
							Toast.makeText(AddEditContact.this, "Contact Updated", Toast.LENGTH_LONG).show();
							finish(); // Have to Finish after editing
						}
					}
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
		
		spBlockOption.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,final int position, long id) 
			{
				// Position 2 of arrBlockOptions is the option that needs a reply text. It asks for
				// the text and falls back to a default when nothing is stored yet. An empty entry
				// in the dialog keeps the stored text.
				if (position == 2) 
				{
					sharedPref.connectDB();
					String replyMessage = sharedPref.getString("replyMessage");
					if (replyMessage.equals("")) {
						replyMessage = "Will call you later...";
						sharedPref.setString("replyMessage", replyMessage);
					}
					sharedPref.closeDB();
					final View v = getLayoutInflater().inflate(R.layout.send_sms_alert, null);
					final EditText edtMessage = (EditText) v.findViewById(R.id.edtSMS);
					edtMessage.setText(replyMessage);
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddEditContact.this, R.style.MyTheme));
					builder.setTitle("Message");
					builder.setView(v);
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							if (!edtMessage.getText().toString().trim().equals("")) 
							{
								sharedPref.connectDB();
								sharedPref.setString("replyMessage",edtMessage.getText().toString().trim());
								sharedPref.closeDB();
							}
						}
					});
					builder.show();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
		});
	}
	
	// Function that checks if a similar number is already in the contacts list called when adding a new contact 
	boolean checkContactNumber(String Number)
	{
		
		allContactNumber = new ArrayList<String>();
		allContactName = new ArrayList<String>();
		allContactId = new ArrayList<String>();
		
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI,null, null, null, null);
		if (cur.getCount() > 0) 
		{
			while (cur.moveToNext()) 
			{
				String id = cur.getString(cur.getColumnIndex(Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is read as a string and parsed. Only contacts with at least one
				// number are queried for their numbers.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) 
				{
					Cursor pCur = cr.query(Phone.CONTENT_URI,null, Phone.CONTACT_ID +" = ?", new String[] { id },null);
					while (pCur.moveToNext()) 
					{
						String phoneNo = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
						allContactNumber.add(phoneNo);
						allContactName.add(name);
						allContactId.add(id);
					}
					pCur.close();
				}
			}
		}
		boolean flag = false;
		for(int i = 0;i<allContactNumber.size();i++)
		{
			// This is a substring match, not equality. A stored "+91 9876543210" contains
			// "9876543210", but a stored number with spaces or dashes inside the digits will not
			// match.
			if(allContactNumber.get(i).contains(Number))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	// Initialize the views, the spinner adapter and the database managers
	private void initVariables()
	{
		edtName = (EditText) findViewById(R.id.edtName);
		edtNumber = (EditText) findViewById(R.id.edtNumber);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		spBlockOption = (Spinner) findViewById(R.id.spBlockOption);
		contactManager = new DataManager(this);
		sharedPref = new SharedPreferenceManager(this);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.arrBlockOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBlockOption.setAdapter(adapter);
	}
	
	// Function called when adding a contact
	// imports existing messages from the default SMS application to our application Database
	private void importMessages(String number)
	{
		Uri uriMsg = Uri.parse("content://sms");
		// Matches an SMS address three ways against the short number: the address ends with it,
		// the number ends with the address, or the number ends with the address minus its first
		// character. The last form covers addresses saved with one leading prefix character, such
		// as a 0.
		String selection = "address like ? or ? like '%'||address or ? like '%'||substr(address,2)";
		// The three arguments fill the three ? marks in order. The first one is wrapped in % so
		// that LIKE acts as an "ends with" test.
		String[] selectionArgs = new String[] { "%" + number, number, number };
		Cursor curMsg = getContentResolver().query(uriMsg, null, selection,selectionArgs, null);
		// A do-while loop reads the first row before testing, so it only starts once moveToFirst
		// has confirmed the cursor holds at least one row.
		if (curMsg.moveToFirst()) 
		{ // must check the result to prevent exception
			contactManager.open();
			do
			{
				contactManager.insertMessage(
						curMsg.getString(curMsg.getColumnIndex("_id")),
						curMsg.getString(curMsg.getColumnIndex("thread_id")),
						curMsg.getString(curMsg.getColumnIndex("address")),
						curMsg.getString(curMsg.getColumnIndex("person")),
						curMsg.getString(curMsg.getColumnIndex("date")),
						curMsg.getString(curMsg.getColumnIndex("protocol")),
						curMsg.getString(curMsg.getColumnIndex("read")),
						curMsg.getString(curMsg.getColumnIndex("status")),
						curMsg.getString(curMsg.getColumnIndex("type")),
						curMsg.getString(curMsg.getColumnIndex("reply_path_present")),
						curMsg.getString(curMsg.getColumnIndex("subject")),
						curMsg.getString(curMsg.getColumnIndex("body")),
						curMsg.getString(curMsg.getColumnIndex("service_center")),
						curMsg.getString(curMsg.getColumnIndex("locked")));
				
			} while (curMsg.moveToNext());
			contactManager.close();
			// The matching messages are removed from the system store only after they have all
			// been copied, and only when there was at least one match.
			getContentResolver().delete(uriMsg, selection, selectionArgs);
		}
		curMsg.close();		
	}
	
	// Function called when adding a contact
	// imports existing call logs from the default Call log to our application Database
	private void importCallLogs(String number)
	{
		Uri logUri = Uri.parse("content://call_log/calls");
		// Same three-way suffix match as importMessages, applied to the call log number column.
		String selection = "number like ? or ? like '%'||number or ? like '%'||substr(number,2)";
		String[] selectionArgs = new String[] { "%" + number, number, number };
		Cursor curLog = getContentResolver().query(logUri, null, selection,selectionArgs, null);
		if (curLog.moveToFirst()) 
		{ // must check the result to prevent exception
			contactManager.open();
			do
			{
				contactManager.insertCalllog(
					curLog.getString(curLog.getColumnIndex("_id")),
					curLog.getString(curLog.getColumnIndex("number")),
					curLog.getString(curLog.getColumnIndex("date")),
					curLog.getString(curLog.getColumnIndex("duration")),
					curLog.getString(curLog.getColumnIndex("type")),
					curLog.getString(curLog.getColumnIndex("new")),
					curLog.getString(curLog.getColumnIndex("name")),
					curLog.getString(curLog.getColumnIndex("numbertype")),
					curLog.getString(curLog.getColumnIndex("numberlabel")),
					0);
			} while (curLog.moveToNext());	
			contactManager.close();
		}
		curLog.close();
		// Unlike the SMS path, this delete runs even when no call logs matched. In that case the
		// same selection removes nothing.
		getContentResolver().delete(logUri, selection, selectionArgs);
	}
	
	// Function called when adding a contact
	// After the contact is saved a dialog appears with an option of to delete the same number from the default contacts application.
	private void showContactDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyTheme));
		builder.setTitle("Delete Contact?");
		builder.setMessage("Would you like to delete the contact from the default contacts application?");
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// This is the normalized number set by the import thread, not the text typed in
				// the field.
				deleteNumber(number);
				finish();
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}
	
	// Function called when a contact is added.
	// After the contact is saved all the existing messages and calls are imported and the contact in the default contacts list is deleted if the user selects accordingly.
	private void deleteNumber(String number)
	{
		String dbNumber = "";
		ContentResolver cr = getContentResolver();
		 Cursor cursor = cr.query(Contacts.CONTENT_URI,null,null,null, null);
		 if(cursor.moveToFirst()){
		     do{
		          String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
		          if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) 
		          {
		                 Cursor pCur = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID +" = ?",new String[] { id }, null);
		                 while (pCur.moveToNext()) 
		                 {
		                      // If a contact has several numbers, only the last one read is
		                      // compared below.
		                      dbNumber = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
		                 }
		                 pCur.close();
		          }
		         
	 	              // an empty number would match any contact, so it is skipped
	 	              if(!dbNumber.equals("") && (dbNumber.equals(number) || dbNumber.contains(number) || number.contains(dbNumber)))
		              {
		            	  // The contact's data rows are removed first, then its raw contacts. Only
		            	  // the first matching contact is deleted, because of the break.
		            	  getContentResolver().delete(Data.CONTENT_URI, Data.CONTACT_ID + "='" + id + "'", null);
		            	  getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "='" + id + "'", null);
		            	  break;
		              }
	 				}while(cursor.moveToNext());
	 			}else{
	 			     System.out.println("No record found");
	 			}
	}
}
