package com.rentalia.android.yuefm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.WithMyfilesActivity;
import com.rentalia.android.yuefm.adapter.ActivitiesPageAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.ActivityDTO;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

import org.json.JSONArray;

/**
 * 我的档案Fragment（有课程时）
 */
public class MyprofileFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	/**
	 * Root view inflated in onCreateView; every findViewById in addListView looks up within it.
	 */
	private View v;
    private EditText edt_myprofile_input;
    private ActivitiesPageAdapter adapter;
    private ImageView img_myprofile_magnifler;
    /**是否编辑过*/
    boolean isEdit = false;
    private PullToRefreshListView listView;
    /**标题*/
    private String title = "";
    /**
     * Rows from the last successful load (an empty refresh keeps the old ones). The adapter shows
     * them and item clicks index into them.
     */
    private JSONArray jsonArray;
    private LayoutInflater inflater;
    private View includeNocourse;
	/**
	 * The layout must be inflated before addListView, because it looks up its views in v.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		this.inflater = inflater;
		v = inflater.inflate(R.layout.fragment_myprofile, container, false);
		addListView();
		// The first page is marked visible before it is attached; it loads here, with its activity.
		if (getUserVisibleHint())
		{
			getContent(null);
		}
        return v;
    }
	public void addListView() 
	{
		includeNocourse = v.findViewById(R.id.include_nocourse);
		img_myprofile_magnifler = (ImageView) v.findViewById(R.id.img_myprofile_magnifler);
		edt_myprofile_input = (EditText) v.findViewById(R.id.edt_myprofile_input);
		listView = (PullToRefreshListView) v.findViewById(R.id.myprofile_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转至相应的文件界面
				Intent intent = new Intent(getActivity(), WithMyfilesActivity.class);
				// The position counts the pull-to-refresh header row, so one is subtracted to
				// index jsonArray.
				ActivityDTO activityDTO = new ActivityDTO(jsonArray.optJSONObject(position - 1));
				// An entry with neither records nor sent words opens nothing and only shows a
				// toast.
				if(activityDTO.getRecordCount() == 0 && activityDTO.getSendWordCount() == 0)
				{
					Toast.makeText(getActivity(), "没有可供查看的记录", Toast.LENGTH_SHORT).show();
				}
				else
				{
					intent.putExtra("activitySid", activityDTO.getActivity().getSid());
					intent.putExtra("activityTitle", activityDTO.getActivity().getTitle());
					startActivity(intent);
				}
				
			}
		});
		// initView uses edt_myprofile_input and img_myprofile_magnifler, so they must be looked up
		// first.
		initView();
		listView.setOnRefreshListener(this);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		// Each time the page becomes visible the unfiltered list is reloaded, ignoring any typed
		// title. Before onCreateView there is no activity or list yet; onCreateView loads instead.
		if (isVisibleToUser && v != null) 
		{
			getContent(null);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void initView() 
	{
		edt_myprofile_input.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The magnifier is hidden while the box has text. Once text has been typed,
				// clearing it reloads the unfiltered list and drops the submitted title, so
				// pull-to-refresh reloads all too. Clearing before any typing loads nothing.
				if(edt_myprofile_input.getText().length()>0)
				{
					img_myprofile_magnifler.setVisibility(View.GONE);
					isEdit = true;
				}
				else
				{
					img_myprofile_magnifler.setVisibility(View.VISIBLE);
					if(isEdit)
					{
						title = "";
						getContent(null);
					}
				}
			}
		});
		edt_myprofile_input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Kept in the field so pull-to-refresh repeats the same search. Submitting an
				// empty box sends "" as the title, not null.
				title = edt_myprofile_input.getText().toString();
				getContent(title);
				return true;
			}
		});
	}
	/**
	 * 访问后台获取进入档案界面的所有信息
	 * @param title //查询的活动的标题
	 */
	private void getContent(final String title)
	{
		new YUEFMTask<String, String, JSONResult>(getActivity(),"")
		{
			@Override
			protected void onSuccess(JSONResult jsonResult) 
			{
				if(jsonResult.isSuccess())
				{
					jsonArray = jsonResult.getRecord().optJSONArray("activityDtoList");
					// An empty result swaps the list for the no-course view and leaves the old
					// adapter in place.
					if(jsonArray.length() < 1)
					{
						listView.setVisibility(View.GONE);
						includeNocourse.setVisibility(View.VISIBLE);
					}
					else
					{
						adapter = new ActivitiesPageAdapter(jsonArray, inflater);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						includeNocourse.setVisibility(View.GONE);
					}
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
				// A null title selects the unfiltered overload.
				return title == null ? Business.doFindActivityByUser() : Business.doFindActivityByUser(title);
			}
		}.execute("");
	}
	/**
     * 全角半角变化
     * @param str
     * @return 半角字符
     */
    public static String ToDBC(String str) 
    {
        // Full-width to half-width. 12288 (the ideographic space) becomes 32. Codes 65281 to 65374
        // shift down by 65248, so 'Ａ' (65313) becomes 'A' (65). All other characters are kept.
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == 12288) 
            {
                c[i] = (char) 32;
            } 
            else if (c[i] > 65280 && c[i] < 65375) 
            {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

	/**
	 * 下拉刷新 
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		new YUEFMTask<String, String, JSONResult>(getActivity(),"")
		{
			@Override
			protected void onSuccess(JSONResult jsonResult) 
			{
				if(jsonResult.isSuccess())
				{
					JSONArray records = jsonResult.getRecord().optJSONArray("activityDtoList");
					// An empty result keeps the rows already shown, and the rows their clicks read.
					// The adapter is made here when getContent has not made one (its load failed).
					if(records.length() > 0)
					{
						jsonArray = records;
						if(adapter == null)
						{
							adapter = new ActivitiesPageAdapter(jsonArray, inflater);
							listView.setAdapter(adapter);
						}
						adapter.setRecords(jsonArray);
						adapter.notifyDataSetChanged();
						listView.getRefreshableView().smoothScrollToPosition(0); //滚动到首条
					}
				}
				else
				{
					Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// Runs on success and failure alike, so the refresh indicator always stops.
				listView.onRefreshComplete();
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException,
					IOException, TaskResultException
			{
				// Uses the last submitted search title, or the unfiltered list when none has been
				// submitted or the box was cleared since.
				return  title  == null ? Business.doFindActivityByUser(): Business.doFindActivityByUser(title);
			}
		}.execute("");
	}
}
