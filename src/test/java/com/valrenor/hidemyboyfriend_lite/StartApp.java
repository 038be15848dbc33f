package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/**
 * Starts the app as the phone does: the phone's stores are in place, Login is launched, and what
 * the first screen shows is printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone.install();
		Activity screen = Robolectric.buildActivity(Login.class).setup().get();
		System.out.println("== " + screen.getTitle() + " ==");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0 || view instanceof EditText) {
				System.out.println(view.getClass().getSimpleName() + ": " + text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
