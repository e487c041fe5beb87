/*
 * Shows one of three kinds of rows from the same JSON array, chosen by who: student missions for
 * 1, teacher tasks for 2, and learning-progress entries with a course for any other value.
 * Selection is kept as a list of flags built once in the constructor, with the first row selected.
 * getView paints the selected row grey and every other row white. setRecords swaps the data and
 * the mode and refreshes at once.
 */
package com.rentalia.android.yuefm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.StudentMission;
import com.rentalia.android.yuefm.domain.TeacherTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCenterAdapter extends BaseAdapter {

	private JSONArray records;

	private LayoutInflater inflater;

	/**
	 * One flag per initially loaded record; after setIsSelects at most one flag is true.
	 */
	private List<Boolean> isSelects;

	/**
	 * Row mode, which getView uses to choose among the three kinds of row.
	 */
	private int who;

	class ViewHodler {
		TextView name;
		TextView time;
		ImageView img_is_todo;

		ViewHodler(View v) {
			name = (TextView) v.findViewById(R.id.tv_center_item_name);
			time = (TextView) v.findViewById(R.id.tv_center_item_time);
			img_is_todo = (ImageView) v.findViewById(R.id.img_is_todo);
		}

		/**
		 * Missions and tasks hide the time and show the to-do marker; the colour is reset to black
		 * because progress rows may have coloured a recycled view.
		 */
		void setRecord(StudentMission courseCenter, View convertView) {
			name.setText(courseCenter.getMission().getTitle());
			time.setVisibility(View.GONE);
			name.setTextColor(convertView.getResources().getColor(R.color.black));
			img_is_todo.setVisibility(View.VISIBLE);
		}
		/*老师课程中心适配器的绑定事件 */
		void setRecordTercher(TeacherTask task, View convertView) {
			name.setText(task.getContent());
			time.setVisibility(View.GONE);
			name.setTextColor(convertView.getResources().getColor(R.color.black));
			img_is_todo.setVisibility(View.VISIBLE);
		}

		void setLearingProgress(JSONObject jsonObject, View convertView) {

			// INVISIBLE rather than GONE keeps the marker's space, so progress rows line up with
			// the other modes.
			img_is_todo.setVisibility(View.INVISIBLE);

			if (!jsonObject.isNull("course")) {
				Course course = new Course(jsonObject.optJSONObject("course"));
				name.setText(course.getTitle());
				DateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm");
				time.setText(dateFormat.format(course.getStartDate()));
				time.setVisibility(View.VISIBLE);
				// timeFlag 1 paints grey and 2 paints green; anything else, including a missing
				// key that optInt reads as 0, paints black.
				if (jsonObject.optInt("timeFlag") == 1) {
					name.setTextColor(convertView.getResources().getColor(
							R.color.grey));
					time.setTextColor(convertView.getResources().getColor(
							R.color.grey));
				} else if (jsonObject.optInt("timeFlag") == 2) {
					name.setTextColor(convertView.getResources().getColor(
							R.color.green));
					time.setTextColor(convertView.getResources().getColor(
							R.color.green));
				} else {
					name.setTextColor(convertView.getResources().getColor(
							R.color.black));
					time.setTextColor(convertView.getResources().getColor(
							R.color.black));

				}
			} else {
				// A row without a course shows nothing, not the course of the recycled row.
				name.setText("");
				time.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Notifies the list at once, but does not rebuild the selection flags.
	 */
	public void setRecords(JSONArray records, int who) {
		this.records = records;
		this.who = who;
		notifyDataSetChanged();
	}

	public CourseCenterAdapter(JSONArray courseCenters,
			LayoutInflater layoutInflater, int who) {
		this.records = courseCenters;
		this.inflater = layoutInflater;
		this.who = who;
		// The flags must exist before setIsSelects runs, and the first row starts selected.
		initIsSelects();
		setIsSelects(0);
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
		return position;
	}

	/**
	 * Marks only the given position; a value outside the list clears every flag. With three
	 * records, setIsSelects(1) gives false, true, false.
	 */
	public void setIsSelects(int positon) {

		for (int i = 0; i < isSelects.size(); i++) {
			if (i == positon) {
				isSelects.set(i, true);
			} else {
				isSelects.set(i, false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_center_listview_item,
					parent, false);
			viewHodler = new ViewHodler(convertView);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// Looked up on every bind because the holder does not cache it.
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.layout_course_center_is_select);
		// 选中状态只覆盖初始装载的记录
		if (position < isSelects.size() && isSelects.get(position)) {
			layout.setBackgroundColor(convertView.getResources().getColor(
					R.color.cgrey));
		} else {
			layout.setBackgroundColor(convertView.getResources().getColor(
					R.color.white));
		}
		// The mode decides which DTO wraps the entry; any other value, including 0, goes to the
		// progress binding.
		if (who == 1) {// 学生

			StudentMission center = new StudentMission(
					records.optJSONObject(position));
			viewHodler.setRecord(center, convertView);

		} else if (who == 2) {
			TeacherTask task = new TeacherTask(records.optJSONObject(position));
			viewHodler.setRecordTercher(task, convertView);
		} else {
			// 学习进度
			JSONObject jsonObject = records.optJSONObject(position);
			viewHodler.setLearingProgress(jsonObject, convertView);

		}

		return convertView;
	}

	/**
	 * Sized from records, so records must be non-null at construction.
	 */
	private void initIsSelects() {
		isSelects = new ArrayList<Boolean>();
		for (int i = 0; i < records.length(); i++) {
			isSelects.add(false);
		}
	}
}
