/*
 * Lists SortModel entries grouped by their sort letters, with a letter header above the first
 * entry of each group. getView takes the row's name from records, then scans ocUsers for the user
 * whose real name equals that name to fill the avatar and school; the two lists are linked only by
 * that name. getSectionForPosition turns a position into the first char of its sort letters, and
 * getPositionForSection turns that char back into a position. getView uses the pair together to
 * decide whether a row starts a group.
 */
package com.rentalia.android.yuefm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.domain.SortModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class StudentListAdapter extends BaseAdapter {
	/**
	 * Row data in display order. getCount and both section methods read it, so each entry needs a
	 * non-empty sort-letters string.
	 */
	private List<SortModel> records = null;
	private Context mContext;
	private List<OCUser> ocUsers;
	
	public StudentListAdapter(List<SortModel> list,Context mContext,List<OCUser> ocUsers) {
		this.records = list;
		this.mContext = mContext;
		this.ocUsers = ocUsers;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return ocUsers.get(position);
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
					R.layout.student_listview_item, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_student_name);
			viewHolder.tvHead = (CircleImageView) view
					.findViewById(R.id.img_student_list_head);
			viewHolder.tvSchool = (TextView) view.findViewById(R.id.tv_student_school);
			viewHolder.stCatalog = (TextView) view.findViewById(R.id.st_catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvTitle.setText(this.records.get(position).getName());
		
		SortModel record = this.records.get(position);
		// find the user whose real name matches this entry
		for(int i=0;i<ocUsers.size();i++){
			OCUser user = ocUsers.get(i);
			if(NullUtils.isNull(user.getUserInfo())||!TextUtils.equals(record.getName(), user.getUserInfo().getRealName())){
				continue;
			}else{
				if(NullUtils.isNotNull(user.getUserInfo())&&NullUtils.isNotEmpty(user.getUserInfo().getImage())){
					App.imageLoader().showImageAsyn(new SoftReference(viewHolder.tvHead), "http://www.school.example/pic/"+user.getUserInfo().getImage(), R.drawable.img_head_portrait);
				}else{
					viewHolder.tvHead.setImageResource(R.drawable.img_head_portrait);
				}
				viewHolder.tvSchool.setText(ocUsers.get(i).getUserInfo().getSchool());
				break;
			}
		}
		

		// With sort letters A, A, B: position 1 gives section 'A', whose first position is 0, so
		// its header is hidden. Position 2 gives 'B', first found at 2, so the B header shows.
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
		CircleImageView tvHead;
		TextView tvTitle;
		TextView tvSchool;
	}


	public int getPositionForSection(int section) {
		// The linear scan runs from position 0, so it returns the lowest position in the section;
		// -1 means no record starts with it.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = records.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public int getSectionForPosition(int position) {
		// The char is widened to int, so the section is its character code; for example, 'B' gives
		// 66.
		return records.get(position).getSortLetters().charAt(0);
	}

}
