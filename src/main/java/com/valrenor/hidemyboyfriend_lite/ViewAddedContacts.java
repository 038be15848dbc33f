/*
 * Lists the contacts kept through DataManager, starts SMSCallService, and lets the user add, edit,
 * call, text or delete each contact, and export or import the database. Each time the screen comes
 * back, onResume rebuilds the in-memory list from the database, so changes made in AddEditContact
 * show up on return. A long press stores the row index in selectedPosition. The context menu
 * handlers and the SMS and delete dialogs all read that field later, so they act on the row that
 * was long-pressed last. ContactsAdapter holds LoadedContacts rows and draws each row's number and
 * name, reusing row views through ViewHolder.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrenor.database.DataManager;
import com.valrenor.services.SMSCallService;
import com.valrenor.utils.DatabaseUtils;

import java.io.File;
import java.util.ArrayList;

public class ViewAddedContacts extends ListActivity
{
    /**
     * Opened and closed around each batch of database calls rather than held open for the
     * activity's lifetime.
     */
    private DataManager contactsManager;
    private ImageView imgAdd;
    private ContactsAdapter contactsAdapter;
    /**
     * Index into the adapter's list, written in onCreateContextMenu and read by the edit, call,
     * SMS and delete actions; it is 0 until the first long press.
     */
    private int selectedPosition;
    // Context Menu items
    private static final int MENU_EDIT = 1;
    /**
     * Item ids for the long-press menu; onContextItemSelected switches on these values.
     */
    private static final int MENU_CALL = 2;
    private static final int MENU_SEND_SMS = 3;
    private static final int MENU_DELETE = 4;
    /**
     * Item ids for the options menu, handled in onOptionsItemSelected.
     */
    private static final int OPTIONS_MENU_BACKUP = 5;
    private static final int OPTIONS_MENU_RESTORE = 6;
    private static final int OPTIONS_MENU_SETTINGS = 7;
    /**
     * Name chosen in the restore list; the restore dialog's OK button treats null or empty as
     * nothing chosen.
     */
    String selectedFilename = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_contacts);
        final Intent service = new Intent(this, SMSCallService.class);
        // Starts the service every time the activity is created; if it is already running, Android
        // delivers the new start to the running instance instead of creating another.
        startService(service);
        // Must run before clickListeners, because imgAdd is only assigned here and setting its
        // listener earlier would fail on null.
        this.initVariables();
        this.clickListeners();
    }

    @Override
    protected void onResume()
    {
        // Clearing first matters because fetchStoredContacts only appends, so without it every
        // return to this screen would add a second copy of each row.
        this.contactsAdapter.resetArray();
        this.fetchStoredContacts();
        super.onResume();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        final Intent i = new Intent(this, ViewContactsLogs.class);
        // The clicked row's number and name are passed as extras to ViewContactsLogs.
        i.putExtra("number", this.contactsAdapter.getElement(position).number);
        i.putExtra("name", this.contactsAdapter.getElement(position).name);
        startActivity(i);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        // The list view is the only view registered for a context menu, so this check picks out
        // long presses on list rows.
        if (v.getId() == getListView().getId())
        {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(this.contactsAdapter.getElement(info.position).number);
            menu.add(0, MENU_EDIT, 0, "Edit");
            menu.add(0, MENU_CALL, 0, "Call");
            menu.add(0, MENU_SEND_SMS, 0, "Send SMS");
            menu.add(0, MENU_DELETE, 0, "Delete");
            // Saved in a field because onContextItemSelected reads the row from selectedPosition
            // rather than from the menu item's info.
            this.selectedPosition = info.position;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // True for the four items handled here; any other id is passed to the superclass.
        boolean isItemConsumed;
        switch (item.getItemId())
        {
            case MENU_EDIT:
                final Intent editIntent = new Intent(this, AddEditContact.class);
                editIntent.putExtra("isAdd", false);
                editIntent.putExtra("name", this.contactsAdapter.getElement(this.selectedPosition).name);
                editIntent.putExtra("number", this.contactsAdapter.getElement(this.selectedPosition).number);
                // blockOption carries the row's call_block_type column value to the edit screen.
                editIntent.putExtra("blockOption", this.contactsAdapter.getElement(this.selectedPosition).callblocktype);
                startActivity(editIntent);
                isItemConsumed = true;
                break;

            case MENU_CALL:
                final Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Builds a tel: URI from the stored number as-is; ACTION_CALL places the call
                // directly instead of opening the dialer.
                callIntent.setData(Uri.parse("tel:"
                        + this.contactsAdapter.getElement(this.selectedPosition).number));
                startActivity(callIntent);
                isItemConsumed = true;
                break;

            case MENU_SEND_SMS:
                showSMSDialog();
                isItemConsumed = true;
                break;

            case MENU_DELETE:
                showDeleteDialog();
                isItemConsumed = true;
                break;

            default:
                isItemConsumed = super.onContextItemSelected(item);
        }
        return isItemConsumed;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Export and Import share group 0 with orders 0 and 1; Settings sits in group 1 with order
        // 2.
        menu.add(0, ViewAddedContacts.OPTIONS_MENU_BACKUP, 0, "Export").setIcon(
                android.R.drawable.stat_sys_upload);
        menu.add(0, ViewAddedContacts.OPTIONS_MENU_RESTORE, 1, "Import").setIcon(
                android.R.drawable.stat_sys_download);
        menu.add(1, ViewAddedContacts.OPTIONS_MENU_SETTINGS, 2, "Settings").setIcon(
                android.R.drawable.ic_menu_preferences);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case OPTIONS_MENU_BACKUP:
                // The export runs synchronously, and the dialog opens after it returns; the
                // message path is the external storage root joined with the app_name string
                // resource.
                DatabaseUtils.exportDatabase(this);
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.MyTheme));
                builder.setTitle("Export");
                builder.setMessage("Data backup completed successfully.\nBackup is saved at "
                        + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + getResources().getString(R.string.app_name));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;

            case OPTIONS_MENU_RESTORE:
                final AlertDialog.Builder importBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.MyTheme));
                importBuilder.setTitle("Restore");
                // Holds either backup file names or a single status code in element 0: "-1" or
                // "-2", each shown as its own message. The check below reads element 0, so the
                // array is assumed to be non-empty.
                final String[] dialogItems = DatabaseUtils.getBackedupDb(this);
                // Each dialog starts with nothing chosen. On a status code only a message is set
                // and no list is offered, so OK falls through to the nothing-chosen branch.
                this.selectedFilename = "";
                if (dialogItems[0].equals("-1") || dialogItems[0].equals("-2"))
                {
                    if (dialogItems[0].equals("-1"))
                        importBuilder.setMessage("Phone Manager folder is not exists on SD card");
                    else if (dialogItems[0].equals("-2"))
                        importBuilder.setMessage("No sms backup xml files on SD card");
                }
                else
                {
                    // A checked index of -1 starts with no item selected; tapping an item only
                    // records its name, and the import waits for OK.
                    importBuilder.setSingleChoiceItems(dialogItems, -1,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int item)
                                {
                                    ViewAddedContacts.this.selectedFilename = dialogItems[item];
                                }
                            });
                }
                // The dialog is built first because setButton and setButton2 (positive and
                // negative) are AlertDialog methods, not Builder methods.
                final AlertDialog alertDialog = importBuilder.create();
                alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // After an import, the adapter is cleared and refilled so the list matches
                        // the restored database.
                        if (ViewAddedContacts.this.selectedFilename != null
                                && !ViewAddedContacts.this.selectedFilename.equals(""))
                        {
                            DatabaseUtils.importDatabase(ViewAddedContacts.this, ViewAddedContacts.this.selectedFilename);
                            ViewAddedContacts.this.contactsAdapter.resetArray();
                            ViewAddedContacts.this.fetchStoredContacts();
                        }
                        else
                            Toast.makeText(ViewAddedContacts.this, "File not Selected", Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                    }
                });
                alertDialog.show();
                break;

            case OPTIONS_MENU_SETTINGS:
                final Intent settingsIntent = new Intent(this, Settings.class);
                startActivity(settingsIntent);
                break;
        }
        // Returns true for every id, including ids not handled above.
        return true;
    }

    // ================================= Private methods =========================================
    private void clickListeners()
    {
        // Opens AddEditContact in add mode; the new contact appears through the reload in onResume
        // when this screen returns.
        this.imgAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final Intent addContact = new Intent(ViewAddedContacts.this, AddEditContact.class);
                addContact.putExtra("isAdd", true);
                startActivity(addContact);
            }
        });
    }

    private void initVariables()
    {
        this.imgAdd = (ImageView) findViewById(R.id.imgAddContact);
        this.contactsManager = new DataManager(this);
        this.contactsAdapter = new ContactsAdapter(this);
        setListAdapter(this.contactsAdapter);
        // Without this call, a long press on a row would never reach onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    private void fetchStoredContacts()
    {
        // Every column read happens between open and close.
        this.contactsManager.open();
        final Cursor contacts = this.contactsManager.fetchContacts();
        // moveToFirst returns false when there are no rows, so the loop is skipped and the adapter
        // stays empty.
        if (contacts.moveToFirst())
            do
            {
                // Columns are looked up by name for each row, so the query must return number,
                // name, smsmmscalllog and call_block_type.
                final String number = contacts.getString(contacts.getColumnIndex("number"));
                final String name = contacts.getString(contacts.getColumnIndex("name"));
                final int smsmmscalllog = contacts.getInt(contacts.getColumnIndex("smsmmscalllog"));
                final int callblocktype = contacts.getInt(contacts.getColumnIndex("call_block_type"));
                // addElement calls notifyDataSetChanged once per row. For example, 5 stored
                // contacts trigger 5 list refreshes.
                this.contactsAdapter.addElement(new LoadedContacts(number, name, smsmmscalllog, callblocktype));
            }
            while (contacts.moveToNext());
        contacts.close();
        this.contactsManager.close();
    }

    private void showSMSDialog()
    {
        // Inflated without a parent because the dialog supplies the container when setView
        // attaches it.
        final View view = getLayoutInflater().inflate(R.layout.send_sms_alert, null);
        final EditText edtSMS = (EditText) view.findViewById(R.id.edtSMS);
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.MyTheme));
        builder.setTitle("SMS");
        builder.setView(view);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int arg1)
            {
                // Only an exactly empty string is rejected; text made only of spaces is sent.
                final String message = edtSMS.getText().toString();
                if (!message.equals(""))
                {
                    final SmsManager sms = SmsManager.getDefault();
                    try
                    {
                        // divideMessage splits text longer than one SMS into parts. The null sent
                        // and delivery intents mean no result callback; an exception tells the
                        // user the message was not sent.
                        ArrayList<String> parts = sms.divideMessage(message);
                        sms.sendMultipartTextMessage(ViewAddedContacts.this.contactsAdapter.getElement(
                                ViewAddedContacts.this.selectedPosition).number, null, parts, null, null);
                    }
                    catch (final Exception e)
                    {
                        Toast.makeText(ViewAddedContacts.this, "Message not sent", Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(ViewAddedContacts.this, "Message Text Empty", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int arg1)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDeleteDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyTheme));
        builder.setTitle("Delete");
        builder
                .setMessage("All logs linked with this contact will be deleted.\nWe suggest you to take backup before deleting the contact.\nClick ok to delete anyway.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int arg1)
            {
                // All four deletions are keyed on the number, which is read from the adapter while
                // the row still exists. The row is removed only afterwards, because removing it
                // first would shift the indices so selectedPosition pointed at the next contact.
                ViewAddedContacts.this.contactsManager.open();
                ViewAddedContacts.this.contactsManager
                        .deleteSettingNumber(ViewAddedContacts.this.contactsAdapter.getElement(
                                ViewAddedContacts.this.selectedPosition).number);
                ViewAddedContacts.this.contactsManager
                        .deleteCallLogNumber(ViewAddedContacts.this.contactsAdapter.getElement(
                                ViewAddedContacts.this.selectedPosition).number);
                ViewAddedContacts.this.contactsManager
                        .deleteMessageOfNumber(ViewAddedContacts.this.contactsAdapter.getElement(
                                ViewAddedContacts.this.selectedPosition).number);
                ViewAddedContacts.this.contactsManager
                		.deleteMMS(ViewAddedContacts.this.contactsAdapter.getElement(ViewAddedContacts.this.selectedPosition).number);
                ViewAddedContacts.this.contactsManager.close();
                // Removes only the in-memory row; nothing is re-read from the database here.
                ViewAddedContacts.this.contactsAdapter.removeElement(ViewAddedContacts.this.selectedPosition);
                ViewAddedContacts.this.contactsAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // ============================== Contacts Row class =========================================
    static class ViewHolder
    {
        /**
         * Caches a row's two TextViews in the row view's tag, so recycled rows skip findViewById.
         */
        TextView txtNumber, txtName;
    }

    /**
     * One contact as read by fetchStoredContacts; callblocktype is passed on to the edit screen,
     * and number identifies the contact for calls, SMS and deletion.
     */
    class LoadedContacts
    {
        String number, name;
        int smsmmscalllog, callblocktype;

        public LoadedContacts(final String number, final String name, final int smsmmscalllog,
                final int callblocktype)
        {
            this.number = number;
            this.name = name;
            this.smsmmscalllog = smsmmscalllog;
            this.callblocktype = callblocktype;
        }
    }

    // ============================== Contacts adapter (Base adapter class) ======================
    class ContactsAdapter extends BaseAdapter
    {
        /**
         * Backing list for all adapter reads; every position argument indexes into it.
         */
        ArrayList<LoadedContacts> contacts;

        public ContactsAdapter(final Context context)
        {
            this.contacts = new ArrayList<LoadedContacts>();
        }

        /**
         * Replaces the list and tells the ListView at once, since the refill may bring no rows.
         */
        public void resetArray()
        {
            this.contacts = new ArrayList<LoadedContacts>();
            notifyDataSetChanged();
        }

        public void addElement(final LoadedContacts newItem)
        {
            this.contacts.add(newItem);
            notifyDataSetChanged();
        }

        /**
         * Replaces the entry at an existing index and refreshes the view; the index must already
         * exist.
         */
        public void replaceElement(final int position, final LoadedContacts newContact)
        {
            this.contacts.set(position, newContact);
            notifyDataSetChanged();
        }

        public void removeElement(final int position)
        {
            // Removing shifts every later row down one place; for example, after removing position
            // 2, the old position 3 becomes 2.
            this.contacts.remove(position);
            notifyDataSetChanged();
        }

        /**
         * ArrayList.get throws IndexOutOfBoundsException if position is negative or not less than
         * getCount().
         */
        public LoadedContacts getElement(final int position)
        {
            return this.contacts.get(position);
        }

        @Override
        public int getCount()
        {
            return this.contacts.size();
        }

        @Override
        public Object getItem(final int position)
        {
            return this.contacts.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            // The id is just the position, so it changes whenever rows before it are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag; otherwise the holder is taken from the reused view's
            // tag.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.add_contacts_row, parent, false);
                holder = new ViewHolder();
                holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            // Number and name are always rewritten, because a recycled view still shows the text
            // of its previous row.
            holder.txtNumber.setText(this.contacts.get(position).number);
            holder.txtName.setText(this.contacts.get(position).name);
            return convertView;
        }
    }
}
