package phone;

import org.robolectric.Robolectric;

/** Plays the phone's part: registers the stand-in stores under the phone's own authorities. */
public final class Phone {

	private Phone() {
	}

	public static void install() {
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Robolectric.setupContentProvider(MmsStore.class, "mms");
		Robolectric.setupContentProvider(CallLogStore.class, "call_log");
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
	}
}
