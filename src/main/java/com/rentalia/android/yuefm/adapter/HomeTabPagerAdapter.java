package com.rentalia.android.yuefm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rentalia.android.yuefm.fragment.AddFileFragment;
import com.rentalia.android.yuefm.fragment.CourseCenterFragment;
import com.rentalia.android.yuefm.fragment.IndividualCenterFragment;
import com.rentalia.android.yuefm.fragment.MyMessageFragment;
import com.rentalia.android.yuefm.fragment.MyprofileFragment;
import com.rentalia.android.yuefm.fragment.MyprofileFragmentNocourse;
import com.rentalia.android.yuefm.fragment.StudentListFragment;
import com.rentalia.android.yuefm.fragment.TeacherAddFileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tab pages from the user's role. Page order matters because ViewPager positions index
 * straight into fragmentList.
 */
public class HomeTabPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	/** Counts the UpdateViewPager calls, so the pages of each set get their own item ids. */
	private int pageSet;

	/**
	 * Role 0 gets a profile page (with or without activity, by isActivi) and the student add-file
	 * page. Any other role gets the student list and the teacher add-file page. Either way there
	 * are five pages.
	 */
	public HomeTabPagerAdapter(FragmentManager fm,boolean isActivi,long roleId) {
		super(fm);
		if(roleId == 0){
			if(isActivi){
				fragmentList.add(new MyprofileFragment());//有活动的我的档案
				}else{
					fragmentList.add(new MyprofileFragmentNocourse());//没有活动的我的档案
					}
			}else{
				fragmentList.add(new StudentListFragment());//学员列表
				}
		fragmentList.add(new MyMessageFragment());//消息
		if(roleId == 0){
			fragmentList.add(new AddFileFragment());//加文件生
			}else{
				fragmentList.add(new TeacherAddFileFragment());//加文件师
				}
		fragmentList.add(new CourseCenterFragment());//活动们
		fragmentList.add(new IndividualCenterFragment());//个人中心
	}
	
	/**
	 * Here 2 selects the student list and 0 selects the student add-file page. The old entries are
	 * replaced by the five new pages.
	 */
	public void UpdateViewPager(boolean isActivi,long releId){
		fragmentList.clear();
		pageSet++;
		if(releId == 2){
			fragmentList.add(new StudentListFragment());//学员列表
		}else{
			if(isActivi){
				fragmentList.add(new MyprofileFragment());//有活动的我的档案
				}else{
					fragmentList.add(new MyprofileFragmentNocourse());//没有活动的我的档案

					}
			}
		fragmentList.add(new MyMessageFragment());//消息
		if(releId == 0){
			fragmentList.add(new AddFileFragment());//加文件生
			}else{
				fragmentList.add(new TeacherAddFileFragment());//加文件师
				}
		fragmentList.add(new CourseCenterFragment());//活动们
		fragmentList.add(new IndividualCenterFragment());//个人中心
		notifyDataSetChanged();
	}
	

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public long getItemId(int position) {
		// A new id per set, or the pager would reattach the old set's fragment kept under the same tag.
		return ((long) pageSet << 32) + position;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is built again from fragmentList when UpdateViewPager notifies a change.
		return POSITION_NONE;
	}

}
