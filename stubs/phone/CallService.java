package phone;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Stand-in for the phone's call handling, which Robolectric's TelecomManager leaves out: ending
 * the ringing call counts it as ended.
 */
@Implements(TelecomManager.class)
public class CallService extends ShadowTelecomManager {

	private static int endedCalls;

	@Implementation
	@Override
	public boolean endCall() {
		endedCalls++;
		return true;
	}

	/** How many calls were ended since the last ask. */
	public static int takeEndedCalls() {
		int ended = endedCalls;
		endedCalls = 0;
		return ended;
	}
}
