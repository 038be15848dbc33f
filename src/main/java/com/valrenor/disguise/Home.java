package com.valrenor.disguise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrenor.hidemyboyfriend_lite.Login;

/**
 * Where "Go to app" leads after files are hidden: the app is entered behind its password, so this
 * opens Login and closes itself.
 */
public class Home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Login.class));
		finish();
	}
}
