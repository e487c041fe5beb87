/*
 * Shows the teacher's students as a letter-indexed list sorted by the pinyin of their real names
 * and opens a student's profile on tap. Each time the fragment becomes visible, getUserList
 * fetches the students in the background; on success showStudentListView parses them, builds
 * SortModel rows through filledData, sorts them with PinyinComparator and reorders the OCUser list
 * into the same order before creating a new adapter. SourceDateList and ocUsers must stay
 * index-aligned because the adapter serves both by position. The side bar and item click listeners
 * read the adapter field, which only a successful load sets.
 */
package com.rentalia.android.yuefm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.MyprofileActivity;
import com.rentalia.android.yuefm.adapter.StudentListAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.domain.SortModel;
import com.rentalia.android.yuefm.utils.CharacterParser;
import com.rentalia.android.yuefm.utils.PinyinComparator;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 学生档案（教师）：按拼音排序的学生列表，点击进入该学生的档案
 */
public class StudentListFragment extends Fragment {

	private View v;
	private ListView sortListView;
	private SideBar sideBar;
	private StudentListAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private List<SortModel> SourceDateList;
	/** 与SourceDateList同序的学生 */
	private List<OCUser> ocUsers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_student_list, container, false);
		initViews();
		return v;
	}

	/**
	 * Runs on every visibility change, so the list is fetched and rebuilt each time the page is
	 * shown to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			getUserList();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) v.findViewById(R.id.sidebar_student_list);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) v.findViewById(R.id.lv_student_list);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OCUser user = (OCUser) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), MyprofileActivity.class);
				intent.putExtra("userSid", user.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 从服务器中取出教师的学生
	 */
	private void getUserList() {
		// doInBack ignores the string passed to execute; the result is handled on success, where a
		// result whose isSuccess is false only shows its message and leaves the current list as it
		// was.
		new YUEFMTask<String, String, JSONResult>(getActivity(), "") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					showStudentListView(result);
				} else {
					Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... arg0) throws HttpException, IOException, TaskResultException {
				return Business.findstudentByTeacher();
			}

		}.execute("");
	}

	private void showStudentListView(JSONResult result) {
		List<OCUser> users = new ArrayList<OCUser>();
		// Starts as an empty array so that a parse failure before the array is read still gives
		// filledData an empty input instead of null.
		String[] names = new String[0];
		try {
			JSONArray jsonArray = result.getRecord().getJSONArray("userList");
			names = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				users.add(new OCUser(jsonArray.getJSONObject(i)));
				// names and users share indexes at this point because both are filled in the same
				// pass.
				names[i] = users.get(i).getUserInfo().getRealName();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 根据a-z进行排序源数据
		SourceDateList = filledData(names);
		// Collections.sort is stable, so students with the same sort letter keep their server
		// order.
		Collections.sort(SourceDateList, pinyinComparator);
		// 学生按排序后的姓名重新排列，适配器的getItem按同一位置取学生
		ocUsers = new ArrayList<OCUser>();
		// Matching is by real name and each match is removed from users, so duplicate names pair
		// up one to one in order: with two students named X, the first X row takes the first
		// remaining X user and the second row takes the other. The nested loop costs up to n
		// squared comparisons for n students.
		for (int i = 0; i < SourceDateList.size(); i++) {
			for (int j = 0; j < users.size(); j++) {
				if (TextUtils.equals(SourceDateList.get(i).getName(), users.get(j).getUserInfo().getRealName())) {
					ocUsers.add(users.remove(j));
					break;
				}
			}
		}
		// A new adapter replaces the previous one on each load, so the side bar and clicks always
		// see the latest list.
		adapter = new StudentListAdapter(SourceDateList, getActivity(), ocUsers);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		// Builds one SortModel per name, keyed by the upper-cased first letter of its pinyin, or
		// "#" when that first character is not A to Z, e.g. a name starting with a digit keeps the
		// digit through getSelling and so lands under "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
