/*
 * Shows the profile page for a user with no courses. onCreateView inflates the layout and hands it
 * to initView, which wires every view through nocourseView, so inflation must come first. One
 * button opens CourseActivity and another switches the host activity's pager to its third page.
 * The search box only shows or hides its magnifier icon as text is typed or cleared.
 */
package com.rentalia.android.yuefm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.CourseActivity;

/**
 * 我的档案Fragment（无课程时）
 * @ClassName: MyprofileFragmentNocourse 
 */
public class MyprofileFragmentNocourse extends Fragment
{

    private Button btn_add_file;
    private View nocourseView;
    /**
     * Visible only while the input box is empty; afterTextChanged toggles it on every edit.
     */
    private ImageView SearchImg;//放大镜
    private Button btn_go_course;
    private EditText imputActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because initView and the listeners it installs look up their views from
        // this root.
        nocourseView = inflater.inflate(R.layout.fragment_myprofile_no_course, container, false);
        initView();
        return nocourseView; 
    }
    /**
     * @Title: initView 
     * @Description:(初始化View) 无返回
     */
    private void initView()
    {
        SearchImg = (ImageView) nocourseView.findViewById(R.id.img_myprofile_magnifler_nocourse);
        imputActivity = (EditText) nocourseView.findViewById(R.id.edt_myprofile_input_nocourse);
        //跳转到“去选课”按钮
        btn_go_course = (Button) nocourseView.findViewById(R.id.btn_go_course);
        // Each tap starts a fresh CourseActivity; nothing is passed along and no result is
        // expected.
        btn_go_course.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Intent intent = new Intent(getActivity(),CourseActivity.class);
                MyprofileFragmentNocourse.this.startActivity(intent);
            }
        });
        
        btn_add_file =  (Button) nocourseView.findViewById(R.id.btn_add_file);
        // Casts a view found in the host activity's layout, so this fragment works only inside an
        // activity that has a ViewPager with id viewpager. Index 2 is zero-based and selects the
        // third page.
        btn_add_file.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
              //设置当前选中的tab为第3个
                ((ViewPager) MyprofileFragmentNocourse.this.getActivity().findViewById(R.id.viewpager)).setCurrentItem(2);
            }
        });
        setImputActivityLinster();
    }
    /**
     * @Title: setImputActivityLinster 
     * @Description:(给输入文本框添加监听) 无返回 
     */
    private void setImputActivityLinster()
    {
        // Added once per onCreateView, since initView runs only from there.
        imputActivity.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Reads the field instead of the Editable it is given; both hold the same text at
                // this point. Nothing is loaded or filtered here, only the icon changes.
                if(imputActivity.getText().length()>0)
                {
                    SearchImg.setVisibility(View.GONE);
                }
                else
                {
                    SearchImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
