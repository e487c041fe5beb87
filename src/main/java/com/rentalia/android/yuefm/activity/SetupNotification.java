/*
 * Shows two on/off switches for sound and vibration alerts and saves them to the server on every
 * tap. initView seeds the boolean flags, the 0/1 int fields and the switch images from the cached
 * user's extended settings. onClick flips the tapped switch and then sends both current values
 * through saveNotificationSetup. Only a successful server result writes the values back into the
 * cached user and passes them to JPushUtils, so the on-screen switches can run ahead of the cached
 * state when a save fails.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.JPushUtils;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class SetupNotification extends ActionBarActivity implements View.OnClickListener {
	private ImageView switch_voice,switch_shake;
	/**
	 * voice and shake mirror the switch images, and voiceNotify and vibrateNotify hold the same
	 * state as the 0/1 values sent to the server. Each toggle updates both pairs together.
	 */
	boolean voice,shake;
	int shakeCount = 0;
	int voiceNotify =0;
	int vibrateNotify =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_notification);				
		setActionbar();
		initView();
		setListener(this);
	}

	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetupNotification.this.finish();
			}

		};
		latBack.setOnClickListener(listener);
		tv.setText("设置");
	}
	
	private void initView() {
		switch_voice = (ImageView) findViewById(R.id.switch_voice);
		switch_shake = (ImageView) findViewById(R.id.switch_shake);
		
		// Only 0 and 1 are matched. Any other stored value leaves the flag false, the int at 0 and
		// the image unset here.
		if(App.getCurrentUser().getUserExtend().getVoiceNotify() == 0){
			voice = false;
			switch_voice.setImageResource(R.drawable.bg_switch_off);
			voiceNotify = 0;
		}else if(App.getCurrentUser().getUserExtend().getVoiceNotify() == 1){
			voice = true;
			switch_voice.setImageResource(R.drawable.bg_switch_on);
			voiceNotify = 1;
		}
		
		if(App.getCurrentUser().getUserExtend().getVibrateNotify() == 0){
			shake = false;
			vibrateNotify = 0;
			switch_shake.setImageResource(R.drawable.bg_switch_off);
		}else if(App.getCurrentUser().getUserExtend().getVibrateNotify() == 1){
			shake = true;
			vibrateNotify = 1;
			switch_shake.setImageResource(R.drawable.bg_switch_on);
		}
	}
	
	private void setListener(View.OnClickListener listener) {
		switch_voice.setOnClickListener(listener);
		switch_shake.setOnClickListener(listener);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.switch_voice:
			if(voice){
				switch_voice.setImageResource(R.drawable.bg_switch_off);
				voiceNotify = 0;
				voice = false;
			}else {
				switch_voice.setImageResource(R.drawable.bg_switch_on);
				voiceNotify = 1;
				voice = true;
			}
			break;
		case R.id.switch_shake:
			if(shake){
				switch_shake.setImageResource(R.drawable.bg_switch_off);
				vibrateNotify = 0;
				shake = false;
			}else{
				switch_shake.setImageResource(R.drawable.bg_switch_on);
				vibrateNotify = 1;
				shake = true;
			}
			break;
		}
		
		// Runs after either branch, so each tap sends both settings. For example, turning
		// vibration on while sound is already on sends (1, 1).
		saveNotificationSetup(view.getContext(),voiceNotify,vibrateNotify);
	}
	/**
	 * The parameters are final so the anonymous task can capture them. onSuccess applies them to
	 * the cached user in the same form they were sent.
	 */
	public void saveNotificationSetup(Context context,final int int_voice,final int int_vibrate) {
		new YUEFMTask<String, String, JSONResult>(context, "正在保存您的设置...") {
			@Override
			protected void onSuccess(JSONResult jsonResult) {
				// A failed result only shows the server message; the flipped switch and fields
				// stay as tapped.
				if (jsonResult.isSuccess()) {
					App.getCurrentUser().getUserExtend().setVibrateNotify(int_vibrate);
					App.getCurrentUser().getUserExtend().setVoiceNotify(int_voice);
					// Called after both setters so the push settings read the updated values.
					JPushUtils.changeSetting(App.getCurrentUser().getUserExtend());
					Toast.makeText(this.context, jsonResult.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.context, jsonResult.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... arg0) throws HttpException, IOException, TaskResultException {
				return Business.saveNotiSetup(int_voice,int_vibrate);
			}
		}.execute("");
	}
}
