package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valrenor.database.DataManager;
import com.valrenor.services.SMSCallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LoginTest extends AppTest {

	private Login start() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private static void enter(Login login, int field, String text) {
		((EditText) login.findViewById(field)).setText(text);
	}

	private static String message(Login login) {
		return ((TextView) login.findViewById(R.id.message)).getText().toString();
	}

	private void opensMainAfterTwoSeconds(Login login) {
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpStoresTheTwiceTypedPassword() {
		Login login = start();
		assertEquals(SMSCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		enter(login, R.id.password_edit, "secret");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(login.getString(R.string.login_input_error), message(login));

		enter(login, R.id.confirm_password_edit, "secreT");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(login.getString(R.string.login_unmatch_passwords), message(login));

		enter(login, R.id.confirm_password_edit, "secret");
		login.findViewById(R.id.ok_button).performClick();
		DataManager dm = new DataManager(app);
		dm.open();
		assertEquals(1, dm.fetchLogincredentials("dexter", "secret").getCount());
		dm.close();
		opensMainAfterTwoSeconds(login);
	}

	@Test
	public void logInChecksThePassword() {
		DataManager dm = new DataManager(app);
		dm.open();
		dm.insertLogincredentials("dexter", "secret");
		dm.close();
		Login login = start();
		assertNull(login.findViewById(R.id.confirm_password_edit));

		enter(login, R.id.password_edit, "wrong");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(login.getString(R.string.login_failed_login), message(login));
		assertNull(nextActivity());

		enter(login, R.id.password_edit, "secret");
		login.findViewById(R.id.ok_button).performClick();
		opensMainAfterTwoSeconds(login);
	}
}
