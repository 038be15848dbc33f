/*
 * Shows the home screen with two large panels that open a contact list screen and a file browser,
 * plus a link to a store listing. On creation it sizes both panels from the display size, wires
 * the click handlers, then reads or starts a 15-day trial record through DataManager and shows the
 * days left. The database is opened and closed within that single trial check.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenor.database.DataManager;

import java.util.Date;

public class MainActivity extends Activity 
{
	RelativeLayout btngirlfriend;
	RelativeLayout btnhidedata;
	private TextView remainDaysText;
	private TextView buyPro;
	private DataManager dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main_layout);

	    btngirlfriend=(RelativeLayout)findViewById(R.id.firstlyt);
		btnhidedata=(RelativeLayout)findViewById(R.id.secondlyt);
		remainDaysText = (TextView)findViewById(R.id.remainDaysTxt);
		buyPro = (TextView)findViewById(R.id.buyPro);
		dbManager = new DataManager(this);
		
		Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();  // deprecated
	    int height = display.getHeight();  // deprecated
	    // Each panel gets 90% of the screen width and 40% of its height, so a 1080x1920 display
	    // gives 972x768 panels.
	    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((int) (width*0.9), (int) (height*0.4));
	    btngirlfriend.setLayoutParams(param);
	    btnhidedata.setLayoutParams(param);
	    clickables();
	    checkRemainingDays();
	}
	private void checkRemainingDays() 
	{
		long stopDate = 0;
		dbManager.open();
		// On first run no record exists, so one is stored with the current time as start, the time
		// 15 days later as stop, and flag 0.
		if(!dbManager.isRemainingDaysDataPresent())
		{
			Date date = new Date();
			// 15-day trial period in milliseconds
			long time = 15L * 24 * 60 * 60 * 1000;
			Date date1 = new Date();
			date1.setTime(date.getTime() + time);
			dbManager.insertRemainingDays(String.valueOf(date.getTime()),
					String.valueOf(date1.getTime()), 0);
			remainDaysText.setText("Days remaining: 15");
		}
		else
		{
			Cursor cursor = dbManager.fetchAllRemainingDays();
			// Walks every row, but each pass overwrites stopDate, so only the last row's stop date
			// is used.
			if (cursor.moveToFirst()) 
				do 
				{
					stopDate = Long.parseLong(cursor.getString(cursor
									.getColumnIndex("stopdate")));
				} 
				while (cursor.moveToNext());
			if(stopDate > System.currentTimeMillis())
			{
				// Integer division drops partial days: 1.5 days left gives 1, which the +1 below
				// shows as 2.
				int days = (int) (((stopDate - System.currentTimeMillis())/1000)/86400); // seconds/day
				remainDaysText.setText("Days remaining: " + (days + 1));
			}
			else
			{
				// After the stop date passes, the record is rewritten with flag 1, and this
				// repeats on each later launch.
				dbManager.updateRemainingDays(String.valueOf(stopDate), 1);
				remainDaysText.setText("Trial period expired. No new logs will be hidden. For unlimited use, ");
			}
			cursor.close();
		}
		dbManager.close();
	}
	void clickables()
	{
		btngirlfriend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i=new Intent(MainActivity.this,ViewAddedContacts.class);
				startActivity(i);
			}
		});
		btnhidedata.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i=new Intent(MainActivity.this,FileBrowser.class);
				startActivity(i);
			}
		});
		
		buyPro.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// ACTION_VIEW with a market: URI asks the system to open the store page for that
				// package id.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri
						.parse("market://details?id=com.valrenor.hidemyboyfriend"));
				startActivity(marketIntent);
			}
		});
	}
}
