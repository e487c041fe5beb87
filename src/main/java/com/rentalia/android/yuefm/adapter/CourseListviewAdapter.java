/*
 * Binds a JSON array of course records to list rows. getView wraps the record at a position in an
 * OCCourseInfoTbl, reuses or inflates a row that carries a cached ViewHolder, sets the row's
 * margins and background by position, and then hands the record to ViewHolder.setCourse to fill
 * the views. The records array is the only data state: updateListView swaps it, and getCount,
 * getItem and getView all read the same array. Each row's sign-up flag comes from comparing the
 * current time with the course's getEndAcTime.
 */
package com.rentalia.android.yuefm.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.OCCourseInfoTbl;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class CourseListviewAdapter extends BaseAdapter {

	/**
	 * Source of every row. optJSONObject returns null, rather than throwing, for an entry that is
	 * missing or is not an object.
	 */
	private JSONArray				records;

	private LayoutInflater          layoutInflater;

	public CourseListviewAdapter(JSONArray records, LayoutInflater layoutInflater) {
		this.records = records;
		this.layoutInflater = layoutInflater;
	}
	
	/**
	 * Replaces the whole array and then notifies, so the list calls getCount and getView again
	 * against the new records.
	 */
	public void updateListView(JSONArray records) {
		this.records = records;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.length();
	}

	@Override
	public Object getItem(int position) {
		return records.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a course across updateListView calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is wrapped before the row is resolved, so a fresh OCCourseInfoTbl is built on
		// every bind.
		OCCourseInfoTbl courseInfoTbl =new OCCourseInfoTbl(records.optJSONObject(position));
		ViewHolder vh = null;
		// Inflating with the parent and false gives the layout's params without attaching the row.
		// The ViewHolder is stored as the tag, so recycled rows skip the findViewById lookups.
		if(convertView == null) {
			convertView = layoutInflater.inflate(R.layout.course_listview_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

			// getDimensionPixelOffset truncates the dimension to whole pixels.
			int contentMaigis=convertView.getResources().getDimensionPixelOffset(R.dimen.course_item_content_margis);
			// Row margins and background are set on every bind, as a recycled row may have been
			// another position. The first row gets a top margin and its own background; later rows
			// have no top margin, so they sit flush under the row above.
			if(position==0){
				RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_course_content);
				// New LinearLayout params replace whatever the row held, so rl_course_content must
				// sit inside a LinearLayout parent.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(contentMaigis, contentMaigis, contentMaigis, 0);
				rl.setLayoutParams(layoutParams);
				rl.setBackgroundResource(R.drawable.bg_course_listviewitem_one);
				}else{
					RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_course_content);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(contentMaigis, 0, contentMaigis, 0);
					rl.setLayoutParams(layoutParams);
					rl.setBackgroundResource(R.drawable.bg_course_listviewitem_two);
					}
		vh.setCourse(courseInfoTbl);
		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row. setCourse rewrites the image, title,
	 * time, place and flag on each bind.
	 */
	class ViewHolder {
		
		TextView  isSingUp; //是否可以报名
		ImageView contentImg;
		TextView  contentTitle;
		TextView  contentNumb; //人数
		TextView  contentTime;
		TextView  contentPlace;
		
		ViewHolder(View v) {
			isSingUp =(TextView)v.findViewById(R.id.course_flag);
			contentImg = (ImageView) v.findViewById(R.id.course_item_img);
			contentTitle=(TextView)v.findViewById(R.id.course_item_title);
			contentNumb=(TextView)v.findViewById(R.id.course_item_context_numb);
			contentTime=(TextView)v.findViewById(R.id.course_item_context_time);
			contentPlace=(TextView)v.findViewById(R.id.course_item_context_place);
		}
		
		void setCourse(OCCourseInfoTbl content) {
			// With a non-null thumbnail path, the image is loaded asynchronously by its image
			// name, and img_default shows until it arrives. The SoftReference lets the view be
			// reclaimed while the load runs. Otherwise the default image is set directly, which
			// also replaces an image left over from a recycled row.
			if (NullUtils.isNotNull(content.getArticle().getMinInage().getPath())) {
				contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				App.imageLoader().showImageAsyn(new SoftReference(contentImg),
						"http://www.school.example/pic/" + content.getArticle().getMinInage().getImageName(),
						R.drawable.img_default);
			} else {
				contentImg.setImageResource(R.drawable.img_default);
			}
			contentTitle.setText(content.getArticle().getTitle());
			// The start date is printed in full, and only the end date's day is appended after a
			// dash. A course running from the 3rd to the 5th of a month reads as the full start
			// date followed by -05, so a span that crosses into another month shows only its end
			// day.
			DateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
			DateFormat format2 = new SimpleDateFormat("-dd日");
			contentTime.setText("活动时间: " + format1.format(content.getArticle().getStartApTime())
					+ format2.format(content.getArticle().getEndApTime()));

			contentPlace.setText("活动地点: " + content.getAddress());
			Date date = new Date(System.currentTimeMillis());
			Log.i("时间", date.toString());
			Log.i("时间", content.getEndAcTime().toString());
			// Strictly before getEndAcTime the row gets the available flag and sign-up text. At or
			// after that instant it shows as ended.
			if (date.before(content.getEndAcTime())) {
				isSingUp.setBackgroundResource(R.drawable.bg_flag_available);
				isSingUp.setText("去报名");
			} else {
				isSingUp.setBackgroundResource(R.drawable.bg_flag_unavailable);
				isSingUp.setText("已结束");
				
			}
		}
	}
}
