package com.example.mi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history kept under "search_history" (one string, entries each followed by a comma,
 * newest first), narrowed to the entries that contain the typed text.
 */
public class SearchAutoAdapter extends BaseAdapter {

	public static final String SEARCH_HISTORY = "search_history";

	private Context mContext;
	/** At most this many matches are shown; -1 shows them all. */
	private int mMaxMatch;
	private List<SearchAutoData> mOriginalValues = new ArrayList<SearchAutoData>();
	private List<SearchAutoData> mObjects = new ArrayList<SearchAutoData>();
	private CharSequence mFilter = "";

	/** onClickListener: the screen's listener; history rows are picked by item click. */
	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
		this.mContext = context;
		this.mMaxMatch = maxMatch;
		initSearchHistory();
	}

	/** Reads the history again, e.g. after a search was saved, and applies the last filter. */
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String longhistory = sp.getString(SEARCH_HISTORY, "");
		mOriginalValues.clear();
		for (String s : longhistory.split(",")) {
			if (s.trim().length() > 0) {
				mOriginalValues.add(new SearchAutoData(s));
			}
		}
		performFiltering(mFilter);
	}

	/** Keeps the entries that contain prefix (all of them for an empty one). */
	public void performFiltering(CharSequence prefix) {
		mFilter = prefix == null ? "" : prefix;
		String key = mFilter.toString().trim().toLowerCase();
		mObjects.clear();
		for (SearchAutoData data : mOriginalValues) {
			if (mMaxMatch > 0 && mObjects.size() >= mMaxMatch) {
				break;
			}
			if (key.length() == 0 || data.getContent().toLowerCase().contains(key)) {
				mObjects.add(data);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_auto_item, parent,
					false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.auto_content);
		content.setText(mObjects.get(position).getContent());
		return convertView;
	}
}
