package phone;

import java.util.List;

/**
 * Stand-in for the phone's MMS store (authority mms): content://mms[/<id>] for the messages
 * (dates in seconds, as the phone keeps them), content://mms/<id>/addr for their addresses,
 * content://mms/<id>/part and content://mms/part[/<id>] for their parts, whose data is the file
 * in _data. Deleting a message deletes its addresses and parts.
 */
public class MmsStore extends PhoneStore {

	@Override
	protected String[] schema() {
		return new String[] {
				"create table pdu (_id integer primary key autoincrement, thread_id integer, "
						+ "date integer, msg_box integer, m_type integer, sub text, read integer default 0)",
				"create table addr (_id integer primary key autoincrement, msg_id integer, address text, type integer)",
				"create table part (_id integer primary key autoincrement, mid integer, ct text, "
						+ "name text, text text, _data text)",
				"create trigger pdu_cleanup after delete on pdu begin delete from addr where msg_id = old._id; "
						+ "delete from part where mid = old._id; end" };
	}

	@Override
	protected Target target(List<String> path) {
		if (path.isEmpty()) {
			return new Target("pdu", null, null);
		} else if (path.get(0).equals("part")) {
			return path.size() > 1 ? new Target("part", "_id = ?", null, path.get(1))
					: new Target("part", null, null);
		} else if (path.size() > 1 && path.get(1).equals("addr")) {
			return new Target("addr", "msg_id = ?", "msg_id", path.get(0));
		} else if (path.size() > 1 && path.get(1).equals("part")) {
			return new Target("part", "mid = ?", "mid", path.get(0));
		}
		return new Target("pdu", "_id = ?", null, path.get(0));
	}
}
