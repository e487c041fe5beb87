/*
 * Lets a teacher choose one of their current courses or activities, then a student, then open the
 * evaluation screen. getContent fetches the items when the page is shown, and showSpinner turns
 * their names into a ListViewDialog that opens when the title text is tapped. Picking an entry
 * stores spSelect, ename and type and fetches that item so its title can be shown. The student
 * link starts NameListActivity for a result, onActivityResult stores targetSid and targetName, and
 * doNext sends all four values to EvaluateStudentActivity once both an item and a student are
 * chosen.
 */
package com.rentalia.android.yuefm.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.EvaluateStudentActivity;
import com.rentalia.android.yuefm.activity.NameListActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.Activity;
import com.rentalia.android.yuefm.domain.BaseDomain;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.ListViewDialog;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 老师 添加档案
 */
public class TeacherAddFileFragment extends Fragment implements View.OnClickListener
{
    private View v;
    private TextView ChoiceActivityOrCourse;
    private Button btn_next;// 下一步按钮
    private TextView tv_title; // 着重提示
    private TextView tv_content; // 添加档案内容
    private TextView tv_evaluate_student; // 老师选择添加档案的名单
    /**
     * The request code that onActivityResult matches; a result with any other code is passed on
     * untouched.
     */
    private static int TONAMELISTRESULT = 17;// 跳转到名单列表  NameListActivity 请求码
    /**
     * Set to -1 until the first pick in the dialog. After that it holds the last chosen position
     * and is never reset, even when the list reloads.
     */
    private int spSelect = -1;// 课程/活动spinner选中的条目
    /**
     * Replaced on each successful load. showContentForSpinner reads an entry from it by the
     * position chosen in the dialog.
     */
    private JSONArray itemList;// 老师的课程和活动
    /**
     * The chosen student's id from the name list; 0 when the result carried no such extra.
     */
    private long targetSid;
    /**
     * Read from the chosen item's "type". Only 1 fetches by findOne; any other value fetches by
     * findOneCourse, and only 1 or 2 updates the title.
     */
    private int type; // 判断是活动1  还是课程 2
    /**
     * The chosen item's "ename". It is the id used to fetch the item, is sent as "sid" to the name
     * list, and is sent to the evaluation screen.
     */
    private long ename;
    private String targetName;
    /**
     * Stays null until a load returns at least one name, so tapping the title before then does
     * nothing.
     */
    private ListViewDialog dialog;
    private LayoutInflater inflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        this.inflater = inflater;
    	v = inflater.inflate(R.layout.fragment_addfile_teacher, container, false);
        // Runs before any load, so the views and listeners exist when getContent's result arrives.
        initView();
        // A page the pager marked visible before it was attached (the first page) loads here.
        if (getUserVisibleHint())
        {
            getContent();
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView()
    {
        ChoiceActivityOrCourse = (TextView) v.findViewById(R.id.sp_choice_course_activity);
        ChoiceActivityOrCourse.setOnClickListener(this);
        tv_title = (TextView) v.findViewById(R.id.tv_course_activity_title);
        tv_content = (TextView) v.findViewById(R.id.tv_course_activity_content);
        btn_next = (Button) v.findViewById(R.id.btn_add_file_teacher_next);
        tv_evaluate_student = (TextView) v.findViewById(R.id.tv_evaluate_student);
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                doNext();
            }
        });
        //进入Fragment后，显示文字提示
        tv_content.setText(MyprofileFragment.ToDBC(getResources().getString(R.string.add_file_fragment_content)));
        // The hint text above was passed through MyprofileFragment.ToDBC, which turns full-width
        // characters into half-width ones.
        showStudetList();
    }
    /**
     * @Title: showStudetList 
     * @Description: 绑定点击事件  点击后跳转到NameListActivity  即评论同学的页面
     * 无返回
     */
    private void showStudetList()
    {
        tv_evaluate_student.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The chooser passes the chosen item's ename as "sid" plus its type, so an item
                // must be selected first. Both were kept at the choice: a reload may reorder itemList.
                if(spSelect != -1)
                {
                    Intent intent = new Intent(TeacherAddFileFragment.this.getActivity(),NameListActivity.class);
                    intent.putExtra("sid", ename);
                    intent.putExtra("type", type);
                    TeacherAddFileFragment.this.startActivityForResult(intent, TONAMELISTRESULT);
                }
                else
                {
                    RegisterePromptDialog dialog = new RegisterePromptDialog(
                            TeacherAddFileFragment.this.getActivity(), R.drawable.failure_img, "请先选择活动", "确定");
                        dialog.show();
                }
                
            }
        });
    }
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		// Reloads the course and activity list on every show, rebuilding the selection dialog from
		// the fresh list. Before onCreateView there is no activity yet; onCreateView loads instead.
		super.setUserVisibleHint(isVisibleToUser);
		// The super call comes first, so getUserVisibleHint already reports the new state during
		// the load.
		if (isVisibleToUser && v != null) 
		{
			getContent();
		}
	}
	
	 /**
	   * @Title: getContent 
	   * @Description: (获得老师当前正在进行的课程和活动) 无返回
	   */
	private void getContent()
	{
		// On failure a toast shows the server's message, and the list, dialog and selection keep
		// their previous state.
		new YUEFMTask<String, String, JSONResult>(getActivity(),"")
		{
			@Override
			protected void onSuccess(JSONResult jsonResult) 
			{
				if(jsonResult.isSuccess())
				{
					showSpinner(jsonResult);
				}
				else
				{
					Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected JSONResult doInBack(String... strings) throws HttpException,
					IOException,  TaskResultException 
			{
				return Business.findCurrentActivityAndCourse();
			}
		}.execute("");
	}
	   
	/**
	 * 绑定老师的课程和活动显示到列表中
	 * @param jsonResult  //老师的课程或者活动
	 */
	private void showSpinner(JSONResult jsonResult)
	{
		try
		{
			// getJSONArray throws when "itemList" is missing or not an array.
			itemList = jsonResult.getRecord().getJSONArray("itemList");// 课程名数组
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			// Without the array the list and its dialog stay as they were.
			return;
		}
		// Names are read from each item's "cname" through BaseDomain.optString. An item that
		// cannot be read is logged and left out. When no name is collected, no dialog is built and
		// the previous one, if any, is kept.
		List<String> activityCourseNameList = new ArrayList<String>();
		for(int i = 0 ; i  < itemList.length();i++)
		{
			try 
			{
				activityCourseNameList.add(BaseDomain.optString(itemList.getJSONObject(i), "cname"));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	      // 绑定数组数据和加载spinner界面
        if (activityCourseNameList.size() > 0) 
        {
        	//创建dialog
        	showListViewDialog(activityCourseNameList);
        }
	}
	
	/**
	 * 点击spinner后对加载页面数据的回调
	 */
	private void showContentForSpinner(int positon) throws JSONException
	{
		// Clearing the shown name forces a new student pick, because doNext tests this text. The
		// stored targetSid and targetName are not cleared.
		tv_evaluate_student.setText("");//每次选择spinner时，把“选择同学评价”复位
		// Throws JSONException if the entry lacks "ename" or "type"; the dialog listener logs it.
		// By then spSelect has already been updated.
		ename = itemList.getJSONObject(positon).getLong("ename");
		type = itemList.getJSONObject(positon).getInt("type");
		new YUEFMTask<String, String, JSONResult>(getActivity(),"")
		{
			@Override
			protected void onSuccess(JSONResult jsonResult) 
			{
				if(jsonResult.isSuccess())
				{
					try 
					{
						// An unsuccessful reply, or one without the expected object, leaves the
						// title text unchanged.
						if(type == 1)
						{
							Activity activity = new Activity(jsonResult.getRecord().getJSONObject("activity"));
							ChoiceActivityOrCourse.setText(activity.getTitle());
						}
						else if(type == 2)
						{
							Course course = new Course(jsonResult.getRecord().getJSONObject("course"));
							ChoiceActivityOrCourse.setText(course.getTitle());
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
			@Override
			protected JSONResult doInBack(String... strings) throws HttpException,
					IOException,  TaskResultException 
			{
				// Reads the type and ename fields when the task runs, not when it was created.
				return type == 1 ? Business.findOne(ename) : Business.findOneCourse(ename);
			}
		}.execute("");
	}
	/**
	 * 点击进入下一步按钮的回调
	 */
	private void doNext()
	{
	    Intent intent = new Intent(getActivity(),EvaluateStudentActivity.class);
	    // Both an item choice (spSelect) and a shown student name are required before moving on.
	    if(spSelect != -1)
	    {
	        if(tv_evaluate_student.getText().equals(""))
	        {
	            Toast.makeText(getActivity(), "请选择一个同学评价", Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	            intent.putExtra("targetSid", targetSid);
	            intent.putExtra("type", type);
	            intent.putExtra("ename", ename);
	            intent.putExtra("targetName",targetName);
	            startActivity(intent);
	        }
	    }
	    else
	    {
	        RegisterePromptDialog dialog = new RegisterePromptDialog(
	            TeacherAddFileFragment.this.getActivity(), R.drawable.failure_img, "请选择课程或者活动", "确定");
            dialog.show();
	    }
	    
	}
	
	/**
	 * 跳转到名单列表的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The result code is not checked, so any return that carries data counts. The name is
		// shown only when NullUtils.isNotNull accepts it.
		if(requestCode == TONAMELISTRESULT && data != null)
		{
			targetSid = data.getLongExtra("targetSid", 0);
			targetName = data.getStringExtra("targetName");
			if(NullUtils.isNotNull(targetName))
			{
			    tv_evaluate_student.setText(targetName);
			}  
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * @Title: showListViewDialog 
	 * @Description: (显示课程和活动列表) 
	 * @param list 课程和活动名称
	 */
	private void showListViewDialog(List<String> list)
	{
		// Each successful load with names builds a new dialog, which replaces the one the title
		// tap opens.
		dialog = new ListViewDialog(getActivity(), list);
		dialog.setListViewDialogLinster(new ListViewDialog.ListViewDialogLinster()
        {
            
            @Override
            public void onClick(int position)
            {
                // The dialog position indexes the name list, which showContentForSpinner uses to
                // read the matching entry of itemList.
                spSelect = position;
                try
                {
                    showContentForSpinner(position);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
		
	}
	@Override
	public void onClick(View v)
	{
		// This fragment is registered as the click listener of the title text only.
		if(dialog!=null)
			dialog.show();
	}
}
