package phone;

import java.util.List;

/**
 * Stand-in for the phone's contacts (authority com.android.contacts): raw_contacts (a contact
 * is the raw contacts that share its contact_id), data with data/phones for the phone numbers,
 * and contacts, which answers each contact's display name and whether it has a number.
 */
public class ContactsStore extends PhoneStore {

	static final String PHONE = "vnd.android.cursor.item/phone_v2";

	@Override
	protected String[] schema() {
		return new String[] {
				"create table raw_contacts (_id integer primary key autoincrement, contact_id integer, display_name text)",
				"create trigger raw_contact_id after insert on raw_contacts when new.contact_id is null "
						+ "begin update raw_contacts set contact_id = new._id where _id = new._id; end",
				"create table data (_id integer primary key autoincrement, raw_contact_id integer, "
						+ "contact_id integer, mimetype text, data1 text, data2 integer)",
				"create trigger data_contact_id after insert on data begin update data set contact_id = "
						+ "(select contact_id from raw_contacts where _id = new.raw_contact_id) where _id = new._id; end",
				"create view contacts as select contact_id as _id, min(display_name) as display_name, "
						+ "(select count(*) from data d where d.contact_id = r.contact_id and d.mimetype = '"
						+ PHONE + "') > 0 as has_phone_number from raw_contacts r group by contact_id" };
	}

	@Override
	protected Target target(List<String> path) {
		if (path.get(0).equals("data")) {
			return path.size() > 1 ? new Target("data", "mimetype = ?", "mimetype", PHONE)
					: new Target("data", null, null);
		}
		return new Target(path.get(0), null, null);
	}
}
