/*
 * Lists SortModel names in the order given, showing a row's letter header only when that row is
 * the first one carrying its sort letter. getSectionForPosition turns a row's first sort character
 * into an int section, and getPositionForSection scans from the top for the first row with that
 * character; the same lookup lets a side index jump to a letter. The list must already be grouped
 * by letter, e.g. sorted with PinyinComparator, for each header to sit above all its rows.
 */
package com.rentalia.android.yuefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.SortModel;

import java.util.List;

/**
 * Name rows sorted by letter; the first row of each letter shows the letter as a header.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> records = null;
	private Context mContext;

	public SortAdapter(List<SortModel> list, Context mContext) {
		this.records = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = records.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.sort_listview_item, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_student_name);
			viewHolder.stCatalog = (TextView) view.findViewById(R.id.st_catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvTitle.setText(mContent.getName());

		// Example: with sort letters A, A, B, row 1 has section 'A' whose first position is 0, so
		// row 1 hides its header while rows 0 and 2 show theirs.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.stCatalog.setVisibility(View.VISIBLE);
			viewHolder.stCatalog.setText(mContent.getSortLetters());
		} else {
			viewHolder.stCatalog.setVisibility(View.GONE);
		}

		return view;
	}

	final static class ViewHolder {
		TextView stCatalog;
		TextView tvTitle;
	}

	/**
	 * Returns the index of the first record whose upper-cased first sort character equals section,
	 * or -1 when no record has it, e.g. a letter with no names; the scan is linear in the list
	 * size on every call.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = records.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The char widens to its int code, so sections are character codes such as 65 for 'A'.
	 */
	public int getSectionForPosition(int position) {
		return records.get(position).getSortLetters().charAt(0);
	}

}
