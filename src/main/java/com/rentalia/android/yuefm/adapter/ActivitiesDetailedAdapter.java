/*
 * Turns a JSON array of activity records into list rows, one RecourdDto per entry, and binds each
 * row through a ViewHolder kept in the row view's tag. Records of type 1, 2 or 4 take a course
 * layout: course title, course time span, a picture grid, and either the teacher's evaluation or a
 * button to write one. Every other type takes a message layout with the sender's avatar.
 * getLParams sizes the picture cells so three fit in a row. One constructor keeps every record,
 * and the other keeps only the records whose sid matches a given value.
 */
package com.rentalia.android.yuefm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.EvaluateStudentActivity;
import com.rentalia.android.yuefm.domain.RecourdDto;
import com.rentalia.android.yuefm.utils.ZooImagefromThumb;
import com.rentalia.android.yuefm.view.FlowLayout;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 活动详情的listview的适配器
 */
public class ActivitiesDetailedAdapter extends BaseAdapter {

	/**
	 * Backing list read by getCount, getItem and getView; the constructors append to it and
	 * setRecords replaces it.
	 */
	private List<RecourdDto> detaileds = new ArrayList<RecourdDto>();

	/** 活动名称 **/
	private String activityTitle;
	/** 从活动页点击进来需要配合recordSid定位位置进行加载 **/
	private JSONArray records;

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * Set to the row being bound on each getView call and then handed to the holder, so it only
	 * ever holds the most recent position.
	 */
	private RecourdDto detailed;

	/**
	 * Caches the child views of one inflated row so recycled rows skip findViewById, and binds a
	 * RecourdDto onto them.
	 */
	class ViewHolder {
		RelativeLayout layout_course_detailed_teacher;// 老师说话布局
		TextView course_detailed_teacher_who;// 老师是谁
		TextView course_detailed_teacher_say;// 老师说的话

		TextView time;
		TextView type;
		TextView content;
		TextView title;
		ImageView head;// 头像
		TextView teacherSay;

		FlowLayout course_detailed_flowlayout;// 流式布局
		/** 去写评价 **/
		Button btnToEvaluation;
		/**
		 * Context of the row view, handed to the picture click handler.
		 */
		Context context;

		ViewHolder(View v) {
			layout_course_detailed_teacher = (RelativeLayout) v
					.findViewById(R.id.layout_course_detailed_teacher);
			course_detailed_teacher_who = (TextView) v
					.findViewById(R.id.course_detailed_teacher_who);
			course_detailed_teacher_say = (TextView) v
					.findViewById(R.id.course_detailed_teacher_say);
			course_detailed_flowlayout = (FlowLayout) v
					.findViewById(R.id.course_detailed_flowlayout);
			btnToEvaluation = (Button) v
					.findViewById(R.id.btn_with_myprofile_to_evaluation);
			head = (ImageView) v.findViewById(R.id.myprofile_head);
			title = (TextView) v.findViewById(R.id.tv_course_title_my);
			time = (TextView) v.findViewById(R.id.tv_course_time_my);
			type = (TextView) v.findViewById(R.id.tv_course_type_my);
			content = (TextView) v.findViewById(R.id.tv_cours_content_my);

			context = v.getContext();
		}

		/** 绑定数据 **/
		void setRecord(final RecourdDto detailed, final View convertView,
				final ViewGroup parent) {
			// Types 1, 2 and 4 take the course layout below; any other value falls through to the
			// message layout in the else branch.
			final int recordType = detailed.getRecord().getType();
			if (recordType == 2 || recordType == 1 || recordType == 4) {
				head.setVisibility(View.GONE);
				title.setText("课程:" + detailed.getCourse().getTitle());
				DateFormat dateFormat1 = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm");
				DateFormat dateFormat = new SimpleDateFormat("-HH:mm");
				time.setTextColor(convertView.getResources().getColor(
						R.color.orange));
				// The start is printed with date and time and the finish with time only, so a
				// start at 09:00 and a finish at 10:30 read as the start date, then 09:00-10:30.
				time.setText(dateFormat1.format(detailed.getCourse()
						.getStartDate())
						+ dateFormat.format(detailed.getCourse()
								.getFinishDate()));
				type.setText(activityTitle);
				content.setText(detailed.getRecord().getContent());

				// 图片添加
				course_detailed_flowlayout.removeAllViews();
				// A recycled row still holds the previous record's pictures, so the grid is
				// cleared just before this; a null list hides the grid, while an empty array
				// leaves it visible with no cells.
				if (detailed.getPicList() != null) {
					course_detailed_flowlayout.setVisibility(View.VISIBLE);
					// 有多少张照片设置多少ImageView
					for (int i = 0; i < detailed.getPicList().length; i++) {
						ImageView imageView = new ImageView(convertView
								.getContext());
						// The cell index decides the margins, so every third cell starts a new row
						// without a left gap.
						imageView.setLayoutParams(getLParams(parent,
								convertView, i));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The loader gets a soft reference, so a pending download does not keep
						// the cell strongly reachable; the default drawable shows until the
						// picture arrives.
						App.imageLoader().showImageAsyn(
								new SoftReference<ImageView>(imageView),
								"http://pics.example"
										+ detailed.getPicList()[i],
								R.drawable.img_default);
						course_detailed_flowlayout.addView(imageView, i);

						// Copied into a final local so each click handler sees the index of its
						// own cell rather than the loop variable.
						final int press = i;
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 调用放大类，实现放大移动动画
								new ZooImagefromThumb(convertView, press,
										ViewHolder.this.context, detailed
												.getPicList(),
										1);
							}
						});

					}

				} else {
					course_detailed_flowlayout.setVisibility(View.GONE);
				}

				// An evaluation with a target counts as already written, so the button is hidden
				// and the teacher's name and text are shown.
				if (detailed.getEvaluation().getTarget() != null) {
					// 有老师的评价
					btnToEvaluation.setVisibility(View.GONE);// 隐藏 写评价

					// 显示 老师说
					layout_course_detailed_teacher.setVisibility(View.VISIBLE);
					course_detailed_teacher_who.setText("导师"
							+ detailed.getEvaluation().getCreate()
									.getTeacherInfo().getRealName() + "的评价");
					String techName = detailed.getEvaluation().getCreate()
							.getTeacherInfo().getRealName();
					course_detailed_teacher_say.setText(techName
							+ "　　　　　 "
							+ detailed.getEvaluation().getContent());

				} else {
					// Only role 2 sees the write button, and only when the record exists; the
					// handler reads the record creator's id and name and the course sid when
					// tapped.
					if (App.getCurrentUser().getRoleId() == 2
							&& detailed.getRecord() != null) {
						btnToEvaluation.setVisibility(View.VISIBLE);
						btnToEvaluation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Started from the list's context; the extras name the student to
								// evaluate and the course.
								Intent intent = new Intent(
										parent.getContext(),
										EvaluateStudentActivity.class);
								intent.putExtra("targetSid", detailed
										.getRecord().getCreate().getId());
								intent.putExtra("ename", detailed.getCourse()
										.getSid());
								intent.putExtra("type", 2);// 代表是选课
								intent.putExtra("who", 2);// 代表是老师评价
								intent.putExtra("targetName", detailed
										.getRecord().getCreate().getUserInfo()
										.getRealName());
								parent.getContext().startActivity(intent);
							}
						});
					} else {
						btnToEvaluation.setVisibility(View.GONE);
					}

					layout_course_detailed_teacher.setVisibility(View.GONE);// 隐藏
																			// 老师说
				}
			} else {
				// Message records show the avatar from the creator's image name when one is set,
				// and otherwise the default portrait, which also resets a recycled avatar.
				if (NullUtils.isNotEmpty(detailed.getRecord().getCreate()
						.getUserInfo().getImage())) {
					head.setVisibility(View.VISIBLE);
					App.imageLoader().showImageAsyn(
							new SoftReference<ImageView>(head),
							"http://www.portal.example/pic/"
									+ detailed.getRecord().getCreate()
											.getUserInfo().getImage(),
							R.drawable.img_head_portrait);
				} else {
					head.setImageResource(R.drawable.img_head_portrait);
					head.setVisibility(View.VISIBLE);
				}

				// Role 0 sees the message addressed to itself; other roles see both sender and
				// receiver names, which needs getTarget to be present.
				if (App.getCurrentUser().getRoleId() == 0) {
					// 家长
					title.setText(detailed.getRecord().getCreate().getUserInfo()
							.getRealName()
							+ "对你说");
				} else {
					// 其他角色
					title.setText(detailed.getRecord().getCreate().getUserInfo()
							.getRealName()
							+ "对"
							+ detailed.getRecord().getTarget().getUserInfo()
									.getRealName() + "说");
				}

				// Message rows show the creation time in grey, where course rows use orange.
				DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
				time.setText(dateFormat.format(detailed.getRecord()
						.getCreateTime()));
				time.setTextColor(convertView.getResources().getColor(
						R.color.grey));
				type.setText(activityTitle);
				content.setText(detailed.getRecord().getContent());

				// 图片添加
				btnToEvaluation.setVisibility(View.GONE);
				// The button and the evaluation block belong only to course rows, so they are
				// hidden here in case this row view last showed one.
				layout_course_detailed_teacher.setVisibility(View.GONE);
				course_detailed_flowlayout.removeAllViews();
				// Same picture grid as the course branch, rebuilt from scratch on each bind.
				if (detailed.getPicList() != null) {
					course_detailed_flowlayout.setVisibility(View.VISIBLE);
					// 有多少张照片设置多少ImageView
					for (int i = 0; i < detailed.getPicList().length; i++) {
						ImageView imageView = new ImageView(convertView
								.getContext());
						imageView.setLayoutParams(getLParams(parent,
								convertView, i));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						App.imageLoader().showImageAsyn(
								new SoftReference<ImageView>(imageView),
								"http://pics.example"
										+ detailed.getPicList()[i],
								R.drawable.img_default);
						course_detailed_flowlayout.addView(imageView, i);

						final int press = i;
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 调用放大类，实现放大移动动画
								new ZooImagefromThumb(convertView, press,
										ViewHolder.this.context, detailed
												.getPicList(),
										1);
							}
						});

					}

				} else {
					course_detailed_flowlayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/** 根据item的位置返回FlowLayout中图片的布局参数，每行三张 **/
	private ViewGroup.LayoutParams getLParams(ViewGroup parent, View view,
			int id) {
		int w;
		int h;
		// Uses the full display width, not the width of the list.
		WindowManager manager = (WindowManager) parent.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		w = point.x;
		int margin = view.getResources().getDimensionPixelSize(
				R.dimen.myprofile_item_content_margis);
		int duiqi = view.getResources().getDimensionPixelSize(
				R.dimen.course_detailed_img_margis);

		// Cell side is one third of the screen width left after four content margins and two gaps;
		// for a 1080 px screen, margin 20 and gap 10 this is (1080 - 80 - 20) / 3 = 326 px,
		// rounded down by integer division.
		int width = (w - margin * 4 - duiqi * 2) / 3;
		Log.d("~~~~~~~~~~~~~~~~~~~~~", "imgWidth: " + width);
		FlowLayout.LayoutParam layoutParam = new FlowLayout.LayoutParam(width,
				width);
		// Indices 0, 3, 6 and so on start a row and get only the top gap; the other two cells in
		// each row also get the gap on their left.
		if (id % 3 == 0) {
			layoutParam.setMargins(0, duiqi, 0, 0);
		} else {
			layoutParam.setMargins(duiqi, duiqi, 0, 0);
		}
		return layoutParam;
	}

	/**
	 * Rebuilds the list from the new array without notifying the list, so callers must call
	 * notifyDataSetChanged for the rows to refresh.
	 */
	public void setRecords(JSONArray records) {
		/** 重新装载数据 **/
		detaileds = new ArrayList<RecourdDto>();
		for (int i = 0; i < records.length(); i++) {
			detaileds.add(new RecourdDto(records.optJSONObject(i)));
		}
	}

	/** 构造函数进行数据的装载 **/
	public ActivitiesDetailedAdapter(JSONArray records, Context context,
			String activityTitle) {
		// The array is stored, but rows are read only from detaileds.
		this.records = records;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.activityTitle = activityTitle;
		// Every entry is kept in array order; optJSONObject yields null for a non-object entry,
		// and that value is passed to RecourdDto as is.
		for (int i = 0; i < records.length(); i++) {
			detaileds.add(new RecourdDto(records.optJSONObject(i)));
		}
	}

	/** 只装载sid与recordSid相同的记录 **/
	public ActivitiesDetailedAdapter(JSONArray records, Context context,
			String activityTitle, long recordSid) {
		this.records = records;
		layoutInflater = LayoutInflater.from(context);
		this.activityTitle = activityTitle;
		long sid;
		// Type 2 entries are matched on the evaluation's sid and all others on the record's sid;
		// with recordSid 7, a type 2 entry whose evaluation sid is 7 is kept whatever its record
		// sid is. Each entry is parsed anew for every lookup.
		for (int i = 0; i < records.length(); i++) {
			if (new RecourdDto(records.optJSONObject(i)).getRecord().getType() == 2) {
				sid = new RecourdDto(records.optJSONObject(i)).getEvaluation()
						.getSid();
			} else {
				sid = new RecourdDto(records.optJSONObject(i)).getRecord()
						.getSid();
			}

			// Every match is kept, so duplicate sids give several rows and no match gives an empty
			// list.
			if (sid == recordSid) {
				detaileds.add(new RecourdDto(records.optJSONObject(i)));
			}
		}
	}

	@Override
	public int getCount() {
		return detaileds.size();
	}

	@Override
	public Object getItem(int position) {
		return detaileds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across setRecords.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		detailed = detaileds.get(position);
		ViewHolder view2;
		// The first use inflates a row and stores its holder in the tag, and later uses read it
		// back, so every row of this adapter must come from the same layout.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.with_myprofile_listview_item, parent, false);
			view2 = new ViewHolder(convertView);
			convertView.setTag(view2);

		} else {
			view2 = (ViewHolder) convertView.getTag();
		}
		// Binding runs on both new and recycled rows, so setRecord must reset every view it can
		// change.
		view2.setRecord(detailed, convertView, parent);
		return convertView;
	}

}
