/*
 * Lets the user pick one incoming and one outgoing bubble theme from a ten-row list and saves the
 * choice. onCreate loads the saved "in" and "out" positions and falls back to defaults, then
 * createAdapter fills IconicAdapter with two headers and eight placeholder rows. The adapter works
 * out each row from its position alone: rows 1 to 4 are incoming themes, 6 to 9 outgoing themes,
 * and 0 and 5 are headers. Tapping a theme row stores its position and its drawable id from
 * getImageId, then redraws the list, which rereads the stored positions to move the checkmark.
 * Each preference read or write is wrapped in connectDB and closeDB.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenor.database.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.TreeSet;

public class Themes extends ListActivity {

	/**
	 * Views of one theme row: the bubble preview, the checkbox image and the layout that takes the
	 * tap.
	 */
	static class ThemesViewHolder {
		ImageView bubble;
		ImageView rbChkInOut;
		RelativeLayout lytThemeInOut;
	}

	static class DividerViewHolder {
		TextView dividerText;
	}

	private IconicAdapter mAdapter;

	/**
	 * Placeholder strings shared with IconicAdapter; only their count and indexes matter, because
	 * getView never reads their text.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	private SharedPreferenceManager sharedPref;

	/**
	 * Default selections used while nothing is stored: position 1 is the first incoming row and
	 * position 7 is the second outgoing row.
	 */
	private int inPos = 1;
	private int outPos = 7;

	/**
	 * <p>
	 * Called when the activity is first created.
	 * </p>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themes_list);
		sharedPref = new SharedPreferenceManager(this);
		sharedPref.connectDB();
		inPos = sharedPref.getInt("in");
		outPos = sharedPref.getInt("out");
		sharedPref.closeDB();
		// A stored 0 counts as no choice yet. Real selections are list positions, which are 1 to 4
		// or 6 to 9, so they are never 0.
		if (inPos == 0) {
			inPos = 1;
		}
		if (outPos == 0) {
			outPos = 7;
		}
		createAdapter();
	}

	/**
	 * <p>
	 * 1. It sets the list adapter for list view..<br>
	 * 2. Activites items list and separators of incoming and outgoing activity
	 * to IconicAdapter <br>
	 * 3.extended BaseAdapter <br>
	 * </p>
	 */
	private void createAdapter(){
		// Index i becomes the list position, so the separators go to positions 0 and 5 and the
		// theme rows to 1 to 4 and 6 to 9, which is the layout getView and getImageId expect.
		mAdapter = new IconicAdapter();
		// add list items
		for (int i = 0; i < 10; i++) {
			switch (i) {
			case 0:
				mAdapter.addSeparatorItem("");
				break;
			case 1:
				mAdapter.addItem("");
				break;
			case 2:
				mAdapter.addItem("");
				break;
			case 3:
				mAdapter.addItem("");
				break;
			case 4:
				mAdapter.addItem("");
				break;
			case 5:
				mAdapter.addSeparatorItem("");
				break;
			case 6:
				mAdapter.addItem("");
				break;
			case 7:
				mAdapter.addItem("");
				break;
			case 8:
				mAdapter.addItem("");
				break;
			case 9:
				mAdapter.addItem("");
				break;
			default:
				break;
			}
		}
		setListAdapter(mAdapter);
		// enable binding controls
		getListView().setItemsCanFocus(true);
	}

	// Inner class for list apdater
	class IconicAdapter extends BaseAdapter {

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;

		/**
		 * Indexes of header rows. addSeparatorItem records items.size() - 1 after the add, so it
		 * stores the index of the string it just added.
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

		/**
		 * Inflater taken from the enclosing activity when the adapter is built in createAdapter.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public void addItem(final String item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final String item) {
			items.add(item);
			// save separator position
			mSeparatorsSet.add(items.size() - 1);
			notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			int type = getItemViewType(position);
			DividerViewHolder dividerViewHolder = new DividerViewHolder();
			ThemesViewHolder themesViewHolder = new ThemesViewHolder();
			// 1 means incoming row, 2 outgoing row and 3 header. It stays -1 for an item outside
			// both ranges, in which case the second switch does nothing and convertView is
			// returned as passed in.
			int tagFlag = -1;
			int sepratorFlag = -1;
			switch (type) {
			case TYPE_ITEM:
				if (position == 1 || position == 2 || position == 3
						|| position == 4) {
					// A new row is inflated on every call and the passed convertView is discarded,
					// so each bind gets a new holder and a new click listener.
					convertView = mInflater.inflate(R.layout.themes_incoming_row, null);
					themesViewHolder.rbChkInOut = (ImageView) convertView.findViewById(R.id.rbInChk);
					themesViewHolder.bubble = (ImageView) convertView.findViewById(R.id.inBubble);
					themesViewHolder.lytThemeInOut = (RelativeLayout) convertView.findViewById(R.id.lytIncomingTheme);
					convertView.setTag(themesViewHolder);
					tagFlag = 1;
				} else if (position == 6 || position == 7 || position == 8
						|| position == 9) {
					convertView = mInflater.inflate(R.layout.themes_outgoing_row, null);
					themesViewHolder.rbChkInOut = (ImageView) convertView.findViewById(R.id.rbOutChk);
					themesViewHolder.bubble = (ImageView) convertView.findViewById(R.id.outBubble);
					themesViewHolder.lytThemeInOut = (RelativeLayout) convertView.findViewById(R.id.lytOutgoingTheme);
					convertView.setTag(themesViewHolder);
					tagFlag = 2;
				}
				break;
			case TYPE_SEPARATOR:
				dividerViewHolder = new DividerViewHolder();
				convertView = mInflater.inflate(R.layout.seprator_row, null);
				dividerViewHolder.dividerText = (TextView) convertView.findViewById(R.id.txtDivider);
				// Headers are told apart by position: 0 becomes "Incoming" and 5 becomes
				// "Outgoing".
				if (position == 0) {
					sepratorFlag = 1;
				} else if (position == 5) {
					sepratorFlag = 2;
				}
				convertView.setTag(dividerViewHolder);
				tagFlag = 3;
				break;
			}
			switch (tagFlag) {
			// INCOMING
			case 1:
				// The stored value is read on every bind, so after a tap the redraw shows the new
				// choice without updating inPos.
				sharedPref.connectDB();
				int in = sharedPref.getInt("in");
				sharedPref.closeDB();
				// Nothing stored yet checks the default row that onCreate chose.
				if (in == 0) {
					in = inPos;
				}
				if (position == 1) {
					themesViewHolder.bubble.setImageResource(R.drawable.in1);
					// Only the row whose position equals the stored value shows the checked image.
					// For example, in = 3 checks only the in3 row.
					if (in == 1) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 2) {
					themesViewHolder.bubble.setImageResource(R.drawable.in2);
					if (in == 2) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 3) {
					themesViewHolder.bubble.setImageResource(R.drawable.in3);
					if (in == 3) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 4) {
					themesViewHolder.bubble.setImageResource(R.drawable.in4);
					if (in == 4) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				}
				// position is captured per row. Tapping the third incoming row stores in = 3 and
				// inImg = R.drawable.in3, and notifyDataSetChanged makes the ListView rebind the
				// rows so the checkmark moves.
				themesViewHolder.lytThemeInOut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sharedPref.connectDB();
						sharedPref.setInt("in", position);
						sharedPref.setInt("inImg", getImageId(position));
						sharedPref.closeDB();
						notifyDataSetChanged();
					}
				});
				break;
			// OUTGOING
			case 2:
				sharedPref.connectDB();
				int out = sharedPref.getInt("out");
				sharedPref.closeDB();
				// With nothing stored, out becomes outPos, which is 7 by default, so the out2 row
				// shows as checked.
				if (out == 0) {
					out = outPos;
				}
				if (position == 6) {
					themesViewHolder.bubble.setImageResource(R.drawable.out1);
					if (out == 6) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 7) {
					themesViewHolder.bubble.setImageResource(R.drawable.out2);
					if (out == 7) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 8) {
					themesViewHolder.bubble.setImageResource(R.drawable.out3);
					if (out == 8) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else if (position == 9) {
					themesViewHolder.bubble.setImageResource(R.drawable.out4);
					if (out == 9) {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_checked);
					} else {
						themesViewHolder.rbChkInOut.setImageResource(R.drawable.checkbox_unchecked);
					}
				}
				themesViewHolder.lytThemeInOut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sharedPref.connectDB();
						// Stores the outgoing choice the same way. For example, position 8 stores
						// out = 8 and outImg = R.drawable.out3.
						sharedPref.setInt("out", position);
						sharedPref.setInt("outImg", getImageId(position));
						sharedPref.closeDB();
						notifyDataSetChanged();
					}
				});
				break;
			case 3:
				switch (sepratorFlag) {
				case 1:
					dividerViewHolder.dividerText.setText("Incoming");
					break;
				case 2:
					dividerViewHolder.dividerText.setText("Outgoing");
					break;
				}
				break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(final int position) {
			// Theme rows can be selected and header rows cannot, using the type from
			// getItemViewType.
			boolean enabled = false;
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				enabled = true;
				break;
			case TYPE_SEPARATOR:
				break;
			}
			return enabled;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, so headers are not
			// clickable.
			return false;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public int getItemViewType(final int position) {
			// A row is a header only if its index was recorded by addSeparatorItem; every other
			// index counts as a theme item.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}
	}

	/**
	 * Maps a theme row position to its bubble drawable in the same order getView uses, for example
	 * 6 to out1 and 9 to out4. Header positions 0 and 5, and any other value, give 0.
	 */
	private int getImageId(int position) {
		int retValue = 0;
		if (position == 1) {
			retValue = R.drawable.in1;
		} else if (position == 2) {
			retValue = R.drawable.in2;
		} else if (position == 3) {
			retValue = R.drawable.in3;
		} else if (position == 4) {
			retValue = R.drawable.in4;
		} else if (position == 6) {
			retValue = R.drawable.out1;
		} else if (position == 7) {
			retValue = R.drawable.out2;
		} else if (position == 8) {
			retValue = R.drawable.out3;
		} else if (position == 9) {
			retValue = R.drawable.out4;
		}
		return retValue;
	}
}
