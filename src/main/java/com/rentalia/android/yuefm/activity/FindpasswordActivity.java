/*
 * Runs password recovery as two steps on one screen. In step one the user enters a phone number,
 * asks for an SMS code through Business.sendValidateCode and types it in. doNext then stores both
 * in phone and keyCode and turns the same two fields into masked new-password and confirmation
 * inputs, moving nextDo from 1 to 2. In step two the entries must match and be at least 8
 * characters before findpassword posts keyCode, phone and the new password, then opens
 * LoginForMobileActivity. A TimeCount started after each successful send disables the SMS button
 * for 60 seconds.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class FindpasswordActivity extends ActionBarActivity implements View.OnClickListener {
    private Button sendSMS;
    private EditText key_code,phone_or_email;//验证码和手机号
    private String phone,keyCode;
    private Button findpasswNext;
    private int nextDo=1;//按钮跳转页面标号
    /** The SMS countdown, cancelled when the screen goes. */
    private TimeCount timeCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        // initView runs before setActionbar, and both run after setContentView, because each looks
        // up views in the inflated layout.
        initView();
        setActionbar();
    }
    private void initView() {
        sendSMS=(Button) findViewById(R.id.send_sms);
        key_code=(EditText)findViewById(R.id.key_code);
        phone_or_email=(EditText)findViewById(R.id.phone_or_email);
        findpasswNext=(Button)findViewById(R.id.findpassword_next);
        findpasswNext.setOnClickListener(this);
        sendSMS.setOnClickListener(this);
    }
    private void setActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);//设置应用图标可以点击
        actionBar.setDisplayHomeAsUpEnabled(false);//不显示向左的箭头
        getActionBar().setDisplayShowHomeEnabled(false);//设置应用图标不显示
        getActionBar().setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_layout);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_action_layout_tile);
        LinearLayout latBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindpasswordActivity.this.finish();
            }
        };
        latBack.setOnClickListener(listener);
        tv.setText("找回密码");

    }

    /**
     * Every menu item is reported handled; the home item also closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            this.finish();
        }
        return true;
    }
    public void doNext(){
        // Step one's data is captured only when both fields are non-empty, because the fields are
        // cleared and reused right after; if either is empty a toast is shown and nextDo stays 1.
        if (!phone_or_email.getText().toString().equals("")&&!key_code.getText().toString().equals("")){
            phone=phone_or_email.getText().toString();
            keyCode=key_code.getText().toString();
            // Hiding the send button stops further code requests; the hints, button text and
            // masking change so the same widgets serve as the two password fields.
            sendSMS.setVisibility(View.GONE);
            key_code.setHint("请再输入一次新密码");
            phone_or_email.setHint("请确认新密码");
            findpasswNext.setText("提交");
            phone_or_email.setText("");
            phone_or_email.setTransformationMethod(PasswordTransformationMethod.getInstance());
            phone_or_email.setInputType(InputType.TYPE_CLASS_TEXT);
            key_code.setText("");
            key_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // From here on, a click on the next button runs the password check instead of doNext.
            nextDo=2;
            return;
        }else{
            Toast.makeText(this,"请输入手机号和验证码",Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //短信倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        /**
         * When the countdown ends the button becomes clickable again, allowing a new code request.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            sendSMS.setClickable(true);
            sendSMS.setText("重新发送");
        }
        /**
         * Each tick keeps the button unclickable and shows the whole seconds left by integer
         * division; for example, 45300 ms left shows 45.
         */
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            sendSMS.setClickable(false);
            sendSMS.setText("重新发送(" + millisUntilFinished / 1000 +")");
        }}

    /**
     * The number comes from the field as typed; onClick checks only that it is not empty, not its
     * format.
     */
    private void sendValidateCode(final String phone){
        new YUEFMTask<String,String,JSONResult>(this,""){
            @Override
            protected void onSuccess(JSONResult jsonResult) {
                if (jsonResult.isSuccess()){
                    // The countdown starts only after the server reports success, so a failed send
                    // leaves the button usable at once.
                    timeCount = new TimeCount(60000 , 1000);// 构造CountDownTimer对象
                    timeCount.start();
                    Toast.makeText(FindpasswordActivity.this,jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(FindpasswordActivity.this,jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
                return Business.sendValidateCode(phone,2);
            }
        }.execute("");
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and dispatches on the view id; nextDo decides what the
        // next button does.
        switch (v.getId()){
            case R.id.send_sms://获取验证码
                if (phone_or_email.getText().toString().equals("")){
                    Toast.makeText(FindpasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {
                    sendValidateCode(phone_or_email.getText().toString());
                }break;

            case R.id.findpassword_next://下一步
                if (nextDo==1){
                    doNext();
                }else{//重设密码页面
                    // The match and the 8-character minimum both ignore surrounding spaces.
                    if (phone_or_email.getText().toString().trim().equals(key_code.getText().toString().trim())){
                        // Length is checked on the trimmed text: for example, "abc12345" (8
                        // characters) passes, while " abc1234 " trims to 7 and is refused.
                        if (phone_or_email.getText().toString().trim().length()>=8)
                            findpassword();
                        else
                            Toast.makeText(this,"请输入8位以上的密码",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"两次密码不一致",Toast.LENGTH_SHORT).show();
                    }
                }break;

        }
    }
    private void findpassword(){
        new YUEFMTask<String,String,JSONResult>(this,""){
            @Override
            protected void onSuccess(JSONResult jsonResult) {
                // On success the screen finishes after starting the login screen, so Back from
                // login does not return to the recovery form.
                if (jsonResult.isSuccess()){
                    Toast.makeText(FindpasswordActivity.this,jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FindpasswordActivity.this,LoginForMobileActivity.class);
                    startActivity(intent);
                    FindpasswordActivity.this.finish();
                }else{
                    Toast.makeText(FindpasswordActivity.this,jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            // strings[0] is the text passed to execute below, read at the moment the task is
            // created.
            @Override
            protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
                // The new password is the one phone_or_email held when submit was checked; phone
                // and keyCode come from step 1.
                return Business.findPassword(keyCode,phone,strings[0]);
            }
        }.execute(phone_or_email.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // timeCount is still null if no code was ever sent successfully, hence the check before
        // cancelling.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
}
