/*
 * Loads one activity's archive records into a pull-to-refresh list through YUEFMTask requests. The
 * launching intent supplies the activity sid, title, record sid and, optionally, a user sid.
 * showListView reads these when the screen is created. onRefresh reuses the cached activitySid but
 * reads the title and user sid from the intent again. Both requests choose the server call by the
 * current user's role id: role 0 queries by activity only, while any other role also passes the
 * userSid extra. The first load builds the ActivitiesDetailedAdapter, and each refresh swaps new
 * records into that same adapter.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.adapter.ActivitiesDetailedAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WithMyfilesActivity extends ActionBarActivity  implements PullToRefreshBase.OnRefreshListener<ListView>{

    private PullToRefreshListView listView;
    private ActivitiesDetailedAdapter adapter;
    private List<Map<String, Object>> recorDtolist;
    /**
     * These hold intent extras cached by showListView and are 0 when the extra is absent.
     * jsonArray holds the most recently received recordDtoList.
     */
    private long activitySid;
    private JSONArray jsonArray;
    private long recordSid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_myfiles);
        getActionBar().setDisplayShowHomeEnabled(false);
        setActionbar();
        initView();
    }

    private void setActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.actionbar_layout);
        TextView tv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
        LinearLayout latBack = (LinearLayout)actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        latBack.setOnClickListener(listener);
        tv.setText("查看档案");
    }

    private void initView() {

        listView = (PullToRefreshListView) findViewById(R.id.listview_with_myfiles);
        // The listener is registered before the first load starts, so a pull can reach onRefresh
        // before any adapter exists; the null check there covers that case.
        listView.setOnRefreshListener(this);
        showListView();
    }

    private void showListView() {
        // A missing activitySid or recordSid extra defaults to 0. The title is kept only in a
        // local that the task's callback captures.
        activitySid = getIntent().getLongExtra("activitySid",0);
        final String activityTitle = getIntent().getStringExtra("activityTitle");
        recordSid = getIntent().getLongExtra("recordSid",0);
        // doInBack produces the result and onSuccess consumes it. A result that is unsuccessful,
        // or whose recordDtoList is null, leaves the list without an adapter.
        new YUEFMTask<String,String,JSONResult>(this,"加载中"){
            @Override
            protected void onSuccess(JSONResult jsonResult) {
                if(jsonResult.isSuccess()){
                    if(!jsonResult.getRecord().isNull("recordDtoList")){
                        // A recordSid of 0 uses the three-argument adapter constructor. Any other
                        // value, for example 42, is passed as the fourth argument.
                        if(recordSid == 0){
                            jsonArray = jsonResult.getRecord().optJSONArray("recordDtoList");
                            adapter = new ActivitiesDetailedAdapter(jsonArray, WithMyfilesActivity.this,activityTitle);
                            listView.setAdapter(adapter);
                        }else {
                            jsonArray = jsonResult.getRecord().optJSONArray("recordDtoList");
                            adapter = new ActivitiesDetailedAdapter(jsonArray,WithMyfilesActivity.this,activityTitle,recordSid);
                            listView.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
                JSONResult jsonResult = null;
                // These log lines only record which role branch was taken.
                Log.i("=====================","roleid="+App.getCurrentUser().getRoleId());
                // Role 0 queries by activity alone. Any other role adds the userSid extra, which
                // is 0 when the launching intent did not supply it.
                if(App.getCurrentUser().getRoleId() == 0){
                    Log.i("=====================","第一个return");
                     jsonResult = Business.findRecordByActivityAndUser(activitySid);
                }else{
                    Log.i("=====================","第二个return");
                     jsonResult = Business.findRecordByActivityAndUser(activitySid,getIntent().getLongExtra("userSid",0));
                }
                return jsonResult;
            }
        }.execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu but returns true.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            WithMyfilesActivity.this.finish();
        }
        // After finishing on the home item, the selection is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

        // Each pull starts a new task. The title is read from the intent again because
        // showListView kept it only as a local.
        new YUEFMTask<String,String,JSONResult>(this,"加载中"){
            @Override
            protected void onSuccess(JSONResult jsonResult) {
                // Unlike the first load, a refresh ignores recordSid; an adapter created here
                // always uses the three-argument constructor.
                if(jsonResult.isSuccess()){
                    if(!jsonResult.getRecord().isNull("recordDtoList")){
                        jsonArray = jsonResult.getRecord().optJSONArray("recordDtoList");
                        // The adapter created by the first load is reused; its records are
                        // replaced and the view is notified instead of creating a new adapter.
                        // A first load that showed no list left none, so one is made here.
                        if(adapter == null){
                            adapter = new ActivitiesDetailedAdapter(jsonArray, WithMyfilesActivity.this, getIntent().getStringExtra("activityTitle"));
                            listView.setAdapter(adapter);
                        }
                        adapter.setRecords(jsonArray);
                        adapter.notifyDataSetChanged();
                        // After the new records are set, the list scrolls back to its first row.
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }
                }
                // On failure too, or the refresh indicator never stops.
                listView.onRefreshComplete();
            }

            @Override
            protected void onError() {
                super.onError();
                // A call that did not get through stops the refresh indicator as well.
                listView.onRefreshComplete();
            }

            @Override
            protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
                JSONResult jsonResult = null;
                // Uses the same role split as the first load, so a refresh queries the same
                // records for the same user.
                if(App.getCurrentUser().getRoleId() == 0){
                    jsonResult = Business.findRecordByActivityAndUser(activitySid);
                }else{
                    jsonResult = Business.findRecordByActivityAndUser(activitySid,getIntent().getLongExtra("userSid",0));
                }
                return jsonResult;
            }
        }.execute("");
    }
}
