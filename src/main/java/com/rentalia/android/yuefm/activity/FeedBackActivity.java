/*
 * Collects free-text feedback, posts it with Business.saveFeedback through a YUEFMTask, and shows
 * the server's message in a toast. onCreate inflates the layout, sets up the custom action bar and
 * binds the views before wiring the two click listeners, because the submit listener needs
 * btn_submit_feedback to be found first. A tap on the open_the_input area toggles the soft
 * keyboard. Both the custom back area and the system home item close the screen.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class FeedBackActivity extends ActionBarActivity {

    private EditText et_feed_back;
    private EditText et_phone;
    private Button btn_submit_feedback;
    private RelativeLayout openTheInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        setActionbar();
        initView();
        btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The text is read once into content before the task starts, so edits made while
                // the request runs do not change what is sent.
                final String content=et_feed_back.getText().toString();
                // Nothing is sent when NullUtils.isEmpty reports the text empty; the user only
                // sees a prompt toast.
                if (NullUtils.isEmpty(content)){
                    Toast.makeText(view.getContext(),"请输入您的意见!",Toast.LENGTH_SHORT).show();
                }else{
                    new YUEFMTask<String,String,JSONResult>(view.getContext(),"提交中..."){
                        @Override
                        protected void onSuccess(JSONResult jsonResult) {
                            // Only a successful result clears the input, so a failed send keeps
                            // the text for a retry; in both cases the server's msg is shown.
                            if(jsonResult.isSuccess()){
                                et_feed_back.setText("");
                                Toast.makeText(view.getContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(view.getContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
                            // The "" passed to execute is not read here; content comes from the
                            // enclosing click handler.
                            return Business.saveFeedback(content);
                        }
                    }.execute("");
                }
            }
        });
        findViewById(R.id.open_the_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown, so one tap target serves both.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private void setActionbar() {
        ActionBar actionBar=getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_layout);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_action_layout_tile);
        LinearLayout latBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        };
        latBack.setOnClickListener(listener);
        tv.setText("意见反馈");
    }

    /**
     * Returns true for every item, so all menu selections count as handled; only the home item
     * closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item1) {
        int id = item1.getItemId();
        if(id == android.R.id.home){
            this.finish();
        }
        return true;
    }

    /**
     * Must run before onCreate wires the listeners, which use btn_submit_feedback; et_phone is
     * looked up here as well.
     */
    public void initView(){
        et_feed_back=(EditText) findViewById(R.id.et_feed_back);
        et_phone=(EditText)findViewById(R.id.et_phone);
        btn_submit_feedback=(Button) findViewById(R.id.btn_submit_feedback);

    }
}
