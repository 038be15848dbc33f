package com.valrenor.hidemyboyfriend_lite;

import static org.junit.Assert.assertEquals;

import com.valrenor.database.DataManager;

import org.junit.Test;

public class DataManagerTest extends AppTest {

	@Test
	public void aContactsRowsAreFoundByItsShortNumber() {
		privateContact("9876543210", "Ann", 0);
		DataManager dm = new DataManager(app);
		dm.open();
		// Ends with the number; is the number; the number ends with it; with it less its prefix.
		for (String address : new String[] { "+919876543210", "9876543210", "876543210", "#876543210",
				"5550100", "9876543211" }) {
			dm.insertMessage("1", "1", address, "", "1000", "", "1", "", "1", "", "", "hi", "", "");
		}
		assertEquals(4, dm.getMessages("9876543210").getCount());
		assertEquals(1, dm.fetchContact("+919876543210").getCount());
		assertEquals(1, dm.fetchContact("#876543210").getCount());
		assertEquals(0, dm.fetchContact("9876543211").getCount());
		dm.close();
	}

	@Test
	public void deletingAContactsMmsKeepsTheOthers() {
		DataManager dm = new DataManager(app);
		dm.open();
		long ann = dm.insertMMS("132", "1000", "");
		dm.insertMMSAddress(ann, "9876543210");
		dm.insertMMSPart(ann, "text/plain", null, "hi");
		long bob = dm.insertMMS("132", "2000", "");
		dm.insertMMSAddress(bob, "5550100");
		dm.insertMMSPart(bob, "text/plain", null, "yo");
		dm.deleteMMS("9876543210");
		assertEquals(0, dm.fetchStoredMMS("9876543210").getCount());
		assertEquals(0, dm.getPartPathAndTypeWithText((int) ann).getCount());
		assertEquals(1, dm.fetchStoredMMS("5550100").getCount());
		assertEquals(1, dm.getPartPathAndTypeWithText((int) bob).getCount());
		assertEquals("5550100", dm.getSenderAddress((int) bob));
		dm.close();
	}
}
