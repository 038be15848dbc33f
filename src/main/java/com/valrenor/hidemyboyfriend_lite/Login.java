/*
 * Entry screen that starts SMSCallService and then, depending on whether any login credentials are
 * stored, shows either a sign-up form that saves a confirmed password or a login form that checks
 * one. Both success paths show a cancellable progress dialog and a two-second timer that opens
 * MainActivity and finishes this screen; cancelling the dialog finishes it instead. The
 * DataManager is opened only around each query or insert and closed again.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrenor.database.DataManager;
import com.valrenor.services.SMSCallService;

public class Login extends Activity {

	private EditText txtPassword;
	private EditText txtConfirmpassword;
	private Button btnPassword;
	private TextView message;
	private DataManager smsdataManager;
	private String dialogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ////login credentials code/////
		Intent serviceIntent = new Intent(Login.this, SMSCallService.class);
		// The service is started every time this screen is created, before the credential check.
		startService(serviceIntent);
		smsdataManager = new DataManager(this);
		smsdataManager.open();
		Cursor c = smsdataManager.fetchAllLogincredentials();
		int records = c.getCount();
		smsdataManager.close();
		// No stored record means a first run, so the sign-up layout is used; in both branches
		// requestWindowFeature has to come before setContentView.
		if (records == 0) {
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.signup_activity);
			setTitle(getString(R.string.app_name));
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.icon);

			message = (TextView) findViewById(R.id.message);
			txtPassword = (EditText) findViewById(R.id.password_edit);
			txtConfirmpassword = (EditText) findViewById(R.id.confirm_password_edit);

			btnPassword = (Button) findViewById(R.id.ok_button);
			dialogMessage = getString(R.string.login_dialog_update_msg);

			btnPassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String password = txtPassword.getText().toString();
					String confirmpwd = txtConfirmpassword.getText().toString();
					// Both fields must be non-empty and equal; the password is stored under a
					// fixed account name, the same one the login branch looks up.
					if (password.equals("") || confirmpwd.equals(""))
						message.setText(R.string.login_input_error);
					else if (password.equals(confirmpwd)) {

						smsdataManager.open();
						smsdataManager.insertLogincredentials("dexter",
								password);
						smsdataManager.close();
						showDialog(0);
						message.setText("");
						// After the dialog appears, the timer moves on to MainActivity two seconds
						// later.
						timer(message, "Password Saved", 0);
					} else {
						message.setText(R.string.login_unmatch_passwords);

					}
				}
			});
		} else {

			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.login_activity);
			setTitle(getString(R.string.app_name));
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.icon);

			message = (TextView) findViewById(R.id.message);
			txtPassword = (EditText) findViewById(R.id.password_edit);

			btnPassword = (Button) findViewById(R.id.ok_button);
			dialogMessage = getString(R.string.login_dialog_check_msg);

			btnPassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String password = txtPassword.getText().toString();
					Cursor c;
					smsdataManager.open();

					c = smsdataManager.fetchLogincredentials("dexter", password);

					// A match is any row for the fixed account name with exactly this password.
					if (c.getCount() > 0) {
						message.setText("");
						showDialog(0);
						timer(message, "Login Successfull", 0);
					} else {
						message.setText(getString(R.string.login_failed_login));

					}
					c.close();
					smsdataManager.close();

				}
			});

		}
		// The count cursor is closed only here, after the layout branch, although the manager was
		// closed right after counting.
		c.close();
	}

	@Override
	protected void onPause() {
		// Each click handler opens the manager again, so it can be closed whenever the screen
		// pauses.
		smsdataManager.close();
		super.onPause();

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Every dialog id gets the same indeterminate dialog, whose text depends on which form
		// onCreate chose.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(dialogMessage);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return dialog;
	}

	private void timer(TextView msg, String msgcontent, final int load) {
		// Fires once after 2000 ms; the 1000 ms ticks do nothing.
		new CountDownTimer(2000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// A cancelled progress dialog has already finished this screen.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(Login.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
	}
}
