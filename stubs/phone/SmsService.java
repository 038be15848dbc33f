package phone;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stand-in for the phone's SMS service, which Robolectric lacks: it divides a text into parts of
 * at most 160 characters, one SMS each. Robolectric's SmsManager records what is sent.
 */
@Implements(SmsManager.class)
public class SmsService extends ShadowSmsManager {

	private static final int SMS_LENGTH = 160;

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		for (int start = 0; start < text.length(); start += SMS_LENGTH) {
			parts.add(text.substring(start, Math.min(text.length(), start + SMS_LENGTH)));
		}
		return parts;
	}
}
