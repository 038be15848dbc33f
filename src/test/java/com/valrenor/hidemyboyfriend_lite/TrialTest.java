package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valrenor.database.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrialTest extends AppTest {

	static final String PRO_PAGE = "market://details?id=com.valrenor.hidemyboyfriend";

	private String remaining() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ((TextView) main.findViewById(R.id.remainDaysTxt)).getText().toString();
	}

	private int serviceStatus() {
		DataManager dm = new DataManager(app);
		dm.open();
		int status = dm.ServiceStatus();
		dm.close();
		return status;
	}

	@Test
	public void firstRunStartsFifteenDays() {
		assertEquals(1, serviceStatus());
		assertEquals("Days remaining: 15", remaining());
		assertEquals(0, serviceStatus());
		assertEquals("Days remaining: 15", remaining());
	}

	@Test
	public void laterRunsCountTheDaysLeft() {
		trial(36 * 60 * 60 * 1000L);
		// 36 hours hold one whole day, shown as the day that has begun: 2.
		assertEquals("Days remaining: 2", remaining());
	}

	@Test
	public void pastTheStopDateTheTrialIsOver() {
		trial(-DAY);
		assertTrue(remaining().startsWith("Trial period expired. No new logs will be hidden."));
		assertEquals(1, serviceStatus());
	}

	@Test
	public void buyProOpensTheProPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buyPro).performClick();
		Intent market = nextActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(PRO_PAGE, market.getDataString());
	}
}
