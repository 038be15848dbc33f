package phone;

import java.util.List;

/** Stand-in for the phone's call log (authority call_log): content://call_log/calls[/<id>]. */
public class CallLogStore extends PhoneStore {

	@Override
	protected String[] schema() {
		return new String[] { "create table calls (_id integer primary key autoincrement, number text, "
				+ "date integer, duration integer, type integer, new integer default 1, name text, "
				+ "numbertype integer, numberlabel text)" };
	}

	@Override
	protected Target target(List<String> path) {
		if (path.size() > 1) {
			return new Target("calls", "_id = ?", null, path.get(1));
		}
		return new Target("calls", null, null);
	}
}
