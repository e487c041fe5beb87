/*
 * Binds activity summaries from a JSON array to list rows, parsing each entry into an ActivityDTO
 * on every getView call and filling a ViewHolder kept in the row's tag. Each row shows the
 * activity name and dates, three counts, the first picture, and the student's reflection. It also
 * shows either the teacher's evaluation or a button to write one. The ViewGroup passed to the
 * latest getView is kept in a field and later supplies the context for click handlers. Rows with
 * no growth records and no messages get a grey background.
 */
package com.rentalia.android.yuefm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.EvaluateStudentActivity;
import com.rentalia.android.yuefm.domain.ActivityDTO;
import com.rentalia.android.yuefm.utils.ZooImagefromThumb;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class ActivitiesPageAdapter extends BaseAdapter {
	/**
	 * The adapter reads straight from this array, so the count and the items follow whatever array
	 * was last set.
	 */
	private JSONArray records;

	private LayoutInflater layoutInflater;

	/**
	 * Overwritten by each getView call; click handlers read it when tapped, not when bound.
	 */
	private ViewGroup parent;

	class ViewHolder {

		/** 去写评价 **/
		Button btnToEvaluation;
		/** 导师评价的布局 **/
		RelativeLayout layout_teacher_say;
		/** 课程感悟的布局 **/
		RelativeLayout layout_speech;

		/** 导师评价的标题 **/
		TextView tv_teacher_say_who;
		/** 导师评价的内容 **/
		TextView tv_teacher_say_content;

		/** 课程感悟 **/
		TextView tv_speech_content;

		/** 活动名字 **/
		TextView activityName;
		/** 活动类型 **/
		TextView activityType;
		/** 活动时间 **/
		TextView activityTime;

		/** 对应的课程数量 **/
		TextView courseNumber;
		/** 成长记录数量 **/
		TextView growNumber;
		/** 心语数量 **/
		TextView messageNumber;
		/** 活动图片 **/
		ImageView imageActivity;

		TextView tv_speech_prompt;

		/** 课程数量、成长记录数量、心语数量的显示布局 **/
		LinearLayout numberShow;
		/**
		 * Row container whose background marks rows with nothing recorded.
		 */
		LinearLayout layoutBg;
		Context context;

		ViewHolder(View v) {
			btnToEvaluation = (Button) v
					.findViewById(R.id.btn_myprofile_to_evaluation);
			layout_teacher_say = (RelativeLayout) v
					.findViewById(R.id.layout_teacher_say);
			layout_speech = (RelativeLayout) v.findViewById(R.id.layout_speech);
			tv_teacher_say_who = (TextView) v
					.findViewById(R.id.tv_teacher_say_who);
			tv_teacher_say_content = (TextView) v
					.findViewById(R.id.tv_teacher_say_content);
			tv_speech_content = (TextView) v
					.findViewById(R.id.tv_speech_content);
			activityName = (TextView) v.findViewById(R.id.tv_activity_name);
			activityType = (TextView) v.findViewById(R.id.tv_activity_type);
			activityTime = (TextView) v.findViewById(R.id.tv_activity_time);
			courseNumber = (TextView) v.findViewById(R.id.tv_course_number);
			growNumber = (TextView) v.findViewById(R.id.tv_grow_number);
			messageNumber = (TextView) v.findViewById(R.id.tv_message_number);
			imageActivity = (ImageView) v.findViewById(R.id.img_activtes);

			tv_speech_prompt = (TextView) v
					.findViewById(R.id.tv_speech_prompt);
			numberShow = (LinearLayout) v
					.findViewById(R.id.layout_myprofile_numbershow);

			layoutBg = (LinearLayout) v.findViewById(R.id.layout_myprofile);
			context = v.getContext();
		}

		void setRecord(final ActivityDTO record, final View convertView) {
			// Type 1 shows the three counts and type 2 hides them.
			if (record.getActivity().getType() == 1) {
				numberShow.setVisibility(View.VISIBLE);
			} else if (record.getActivity().getType() == 2) {
				numberShow.setVisibility(View.GONE);
			}
			activityName.setText(record.getActivity().getTitle());
			DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd");
			DateFormat dateFormatn = new SimpleDateFormat("-yy年MM月dd日");
			// The range joins the full start date with a finish date that has a two-digit year;
			// for type 2 the next step replaces it with the start date alone.
			activityTime.setText(dateFormat.format(record.getActivity()
					.getStartDate())
					+ dateFormatn.format(record.getActivity().getFinishDate()));
			if (record.getActivity().getType() == 2) {
				activityTime.setText(dateFormat.format(record.getActivity()
						.getStartDate()));
			}

			// The counts become text by string concatenation, since setText with an int would be
			// read as a resource id.
			courseNumber.setText(record.getCourseCount() + "");
			growNumber.setText(record.getRecordCount() + "");
			messageNumber.setText(record.getSendWordCount() + "");
			// Only the first picture is shown; a null or empty list hides the image.
			if (NullUtils.isNotNull(record.getPicList())
					&& record.getPicList().length > 0) {
				imageActivity.setScaleType(ImageView.ScaleType.CENTER_CROP);
				App.imageLoader().showImageAsyn(
						new SoftReference<ImageView>(imageActivity),
						"http://pics.example" + record.getPicList()[0],
						R.drawable.img_default);
				imageActivity.setVisibility(View.VISIBLE);
			} else {
				imageActivity.setVisibility(View.GONE);
			}

			// The handler is attached whatever the picture list holds, and it passes index 0, the
			// full list and 2.
			imageActivity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 调用放大类，实现放大移动动画
					new ZooImagefromThumb(convertView, 0,
							ActivitiesPageAdapter.this.parent.getContext(),
							record.getPicList(),
							2);
				}
			});

			// With no reflection the block is hidden; otherwise the content is prefixed with wide
			// spaces to indent it.
			if (record.getRealize() == null) {
				layout_speech.setVisibility(View.GONE);
			} else {
				tv_speech_content.setText("　　　　  "
						+ record.getRealize().getContent());
				layout_speech.setVisibility(View.VISIBLE);
			}

			if (record.getEvaluation() == null) {
				layout_teacher_say.setVisibility(View.GONE);
				// The write button appears only when there is a reflection to answer and the
				// current user has role 2.
				if (record.getRealize() != null
						&& App.getCurrentUser().getRoleId().longValue() == 2) {
					btnToEvaluation.setVisibility(View.VISIBLE);

					btnToEvaluation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ActivitiesPageAdapter.this.parent
											.getContext(),
									EvaluateStudentActivity.class);
							// The extras carry the reflection author's id and name and the
							// activity sid, read at click time from the record captured at bind.
							intent.putExtra("targetSid", record.getRealize()
									.getCreate().getId());
							intent.putExtra("ename", record.getActivity()
									.getSid());
							intent.putExtra("type", 1);// 代表是活动
							intent.putExtra("targetName", record.getRealize()
									.getCreate().getUserInfo().getRealName());
							ActivitiesPageAdapter.this.parent.getContext()
									.startActivity(intent);
						}
					});
				} else {
					btnToEvaluation.setVisibility(View.GONE);
				}

			} else {

				// The teacher's name appears both in the heading and in front of the content.
				String teacherName = record.getEvaluation().getCreate().getTeacherInfo()
						.getRealName();
				tv_teacher_say_content.setText(teacherName + "　　　　　"
						+ record.getEvaluation().getContent());
				tv_teacher_say_who.setText("导师"
						+ record.getEvaluation().getCreate().getTeacherInfo()
								.getRealName() + "的评价");

				// All three are made visible again, since a recycled row may have had them hidden.
				tv_teacher_say_content.setVisibility(View.VISIBLE);
				tv_teacher_say_who.setVisibility(View.VISIBLE);
				layout_teacher_say.setVisibility(View.VISIBLE);

				btnToEvaluation.setVisibility(View.GONE);
			}

			// 成长记录和心语数量都为0时置灰

			if (record.getRecordCount() == 0 && record.getSendWordCount() == 0) {
				// Both counts must be zero for the grey background; one nonzero count gives the
				// normal selector.
				layoutBg.setBackgroundResource(R.drawable.bg_myprofile_listview_item_gary);
			} else {
				layoutBg.setBackgroundResource(R.drawable.selector_listview_bg_activity_pager_adapter);
			}
		}
	}

	/**
	 * Replaces the array without notifying, so callers must call notifyDataSetChanged afterwards.
	 */
	public void setRecords(JSONArray records) {
		this.records = records;
	}

	public ActivitiesPageAdapter(JSONArray records,
			LayoutInflater layoutInflater) {
		super();
		this.records = records;
		this.layoutInflater = layoutInflater;
	}

	@Override
	public int getCount() {
		// Reading the length here means records must not be null by the first layout pass.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries are parsed on each bind, so scrolling re-reads the JSON every time a row
		// appears.
		ActivityDTO record = new ActivityDTO(records.optJSONObject(position));
		this.parent = parent;
		ViewHolder viewHolder;
		// Inflated once per row view, after which its holder is reused through the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.myprofile_listview_item,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setRecord(record,convertView);
		return convertView;
	}
}
