/*
 * Runs the first registration step: phone number, SMS code and a password entered twice. The send
 * button asks Business.sendValidateCode for a code and, on success, starts a 60-second TimeCount
 * that locks the button and shows the seconds left. The register button and the send key of the
 * confirm field both go through toRegister. toRegister checks the two passwords before doRegistere
 * calls Business.register on a YUEFMTask. A successful reply opens LoginForMobileActivity.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

/**
 * 
 * RegisteredActivityStep1.java
 * 
 * 	第一步验证手机，设置密码
 */
public class RegisteredActivityStep1 extends ActionBarActivity implements View.OnClickListener ,TextView.OnEditorActionListener{

	
	/** 发送验证码 */
	private Button sendSms;
	/** 注册 */
	private Button registered;
	/** 输入手机号 */
	private EditText inputPhone;
	/** 输入验证码 */
	private EditText inputCode;
	/** 输入密码 */
	private EditText inputPassword;
	/** 再次输入密码 */
	private EditText inputPasswordSure;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_step1);
		setActionbar();
		initView();
	}

	
	private void setActionbar(){
		getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true); // 设置自定义标题栏显示

        getActionBar().setCustomView(R.layout.actionbar_layout);
        TextView tv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
        LinearLayout latBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
        View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisteredActivityStep1.this.finish();
			}
		};
        latBack.setOnClickListener(listener);
        tv.setText("注册");
        
	}
	
	private void initView(){
		sendSms = (Button) findViewById(R.id.send_sms);
		registered = (Button) findViewById(R.id.registered);
		
		inputPhone = (EditText) findViewById(R.id.edt_input_phone);
		inputPassword = (EditText) findViewById(R.id.edt_input_password);
		inputCode = (EditText) findViewById(R.id.edt_input_code);
		inputPasswordSure = (EditText) findViewById(R.id.edt_input_phone_sure);
		
		registered.setOnClickListener(this);
		// The confirm field is the one with id edt_input_phone_sure; pressing the keyboard's send
		// key there registers just like the button.
		inputPasswordSure.setOnEditorActionListener(this);
		sendSms.setOnClickListener(this);
	}


	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Returning false leaves the key to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			toRegister();
		}
		return false;
	}


	/**
	 * @title 校验两次输入的密码后提交注册
	 */
	private void toRegister(){
//		判断两次密码一致且最少输入8位
		if (inputPassword.getText().toString().trim()
				.equals(inputPasswordSure.getText().toString().trim())) {
			// Equality and the 8-character minimum are both checked on trimmed text; the raw text
			// is what gets sent.
			if (inputPassword.getText().toString().trim().length() >= 8) {
				// Example: "abcd1234" in both fields passes with 8 characters; "abc 12" in both is
				// refused by the length check before any server call.
				doRegistere();
			}else {
				Toast.makeText(RegisteredActivityStep1.this, "请输入8位以上的密码",
						Toast.LENGTH_SHORT).show();		
			}
		}else {
			Toast.makeText(RegisteredActivityStep1.this, "两次输入密码不一致",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doRegistere(){
		new YUEFMTask<String, String , JSONResult>(this , ""){

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					Toast.makeText(RegisteredActivityStep1.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					// This screen is not finished, so it stays under the login screen in the back
					// stack.
					Intent intent = new Intent(RegisteredActivityStep1.this,LoginForMobileActivity.class);
					startActivity(intent);
				}else {
					// A failed reply keeps the form as filled in and only shows the server's
					// message.
					Toast.makeText(RegisteredActivityStep1.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... arg)
					throws HttpException, IOException, TaskResultException {
				// Argument order is code, phone, password; the password is sent untrimmed, and the
				// code and phone are not checked before sending.
				return Business.register(inputCode.getText().toString(),
						inputPhone.getText().toString(),
						inputPassword.getText().toString());
			}
			
		}.execute("");
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_sms:
			// Only an exactly empty field is refused; spaces or a short number still go to the
			// server.
			if (!inputPhone.getText().toString().equals("")) {
				sendValidateCode(inputPhone.getText().toString());
			}else {
				Toast.makeText(RegisteredActivityStep1.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			 		
			break;
			
		case R.id.registered:
				toRegister();
			break;

		default:
			break;
		}
	}

	
	
	private void sendValidateCode(String phone){
		new YUEFMTask<String, String , JSONResult>(this , ""){

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					// Ticks every 1000 ms over 60000 ms; a new timer is made on each successful
					// send.
					TimeCount timeCount = new TimeCount(60000, 1000);
					timeCount.start();
					Toast.makeText(RegisteredActivityStep1.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(RegisteredActivityStep1.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... arg)
					throws HttpException, IOException, TaskResultException {
				return Business.sendValidateCode(phone, 1);
			}
			
		}.execute("");
	}
	
	
	/**
	 * Counts down on the send button: with 42700 ms left the integer division shows 42 seconds,
	 * and at the end the button is clickable again with a plain resend label.
	 */
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
        }  
  
        @Override  
        public void onFinish() {// 计时完毕时触发  
            sendSms.setClickable(true);  
            sendSms.setText("重新发送");
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {// 计时过程显示  
            // Set again on every tick, so the button stays locked until onFinish.
            sendSms.setClickable(false);  
            sendSms.setText("重新发送(" + millisUntilFinished / 1000+")");  
        }  
    } 
	
}
