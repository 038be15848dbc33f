package phone;

import java.util.List;

/**
 * Stand-in for the phone's text store (authority sms): content://sms, its inbox and sent
 * folders (type 1 and 2) and content://sms/<id>.
 */
public class SmsStore extends PhoneStore {

	@Override
	protected String[] schema() {
		return new String[] { "create table sms (_id integer primary key autoincrement, thread_id integer, "
				+ "address text, person text, date integer, date_sent integer, protocol integer, "
				+ "read integer default 0, status integer default -1, type integer, "
				+ "reply_path_present integer, subject text, body text, service_center text, "
				+ "locked integer default 0, seen integer default 0)" };
	}

	@Override
	protected Target target(List<String> path) {
		if (path.isEmpty()) {
			return new Target("sms", null, null);
		} else if (path.get(0).equals("inbox")) {
			return new Target("sms", "type = ?", "type", "1");
		} else if (path.get(0).equals("sent")) {
			return new Target("sms", "type = ?", "type", "2");
		}
		return new Target("sms", "_id = ?", null, path.get(0));
	}
}
