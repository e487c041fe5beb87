/*
 * Hosts the main five-page ViewPager, kept in step with a RadioGroup, plus two badges for unread
 * messages and course tasks. onCreate builds the views, and setView starts loadActivities; the
 * pager's adapter is created only when that task reports back, using the user's role id and
 * whether the user has activities. A JPush broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, updates the message badge, and so does onNewIntent. The activity
 * registers itself with App while it is alive, and Back must be pressed twice within two seconds
 * to finish.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.adapter.HomeTabPagerAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.BadgeView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends ActionBarActivity {
	private RadioGroup homeGroup;
	public ViewPager homePager;
	private static final String tag=HomeActivity.class.getName();
	public HomeTabPagerAdapter homeTabPagerAdapter;
	private ActionBar actionBar;
	private TextView tvActionBarTille;
	private Button BtnMessage;
	public BadgeView badgeView;
	public Button btCourseTask;
	public BadgeView cBadgeView;
	/**
	 * Becomes true only for role 0 users whose activityDtoList is present and non-empty; it is
	 * read when the pager adapter is built.
	 */
	private boolean isActivi=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		setActionBar();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory("com.rentalia.android.yuefm");
        intentFilter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // Only broadcasts that carry both the app category and the JPush notification-received
        // action reach the receiver; the matching unregister is in onDestroy.
        registerReceiver(JPushMessageReceiver, intentFilter);
        // App keeps this reference until onDestroy clears it.
        App.setHomeActivity(this);
	}

	private void initView() {
		BtnMessage = (Button) findViewById(R.id.bt);// 消息按钮
		homeGroup = (RadioGroup) findViewById(R.id.home_option);
		homePager = (ViewPager) findViewById(R.id.viewpager);
		setView();
		showBadgeView();

		// Role id 0 keeps the layout's label; any other role renames the first tab.
		if (App.getCurrentUser().getRoleId()!=0) {
			((RadioButton)findViewById(R.id.home_myprofile)).setText("学生档案");
		}
	}
	
	private void setActionBar(){
		//设置ActionBar
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);
		tvActionBarTille = (TextView) actionBar.getCustomView().findViewById(R.id.tv_action_layout_tile);
        if (0== App.getCurrentUser().getRoleId()){
            tvActionBarTille.setText("我的档案");
        }else {
            tvActionBarTille.setText("选择学生");
        }
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
		latBack.setVisibility(View.GONE);
        //计算actionbar中title长度，达到左右居中
        actionBar.getCustomView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero values are skipped, so the first layout pass, where oldRight is 0, changes
                // nothing. When the bar narrows, the title gets left padding equal to the shrink:
                // for example, oldRight 720 and right 600 gives 120 px. Widening resets the
                // padding to 0.
                if(right != 0 && oldRight != 0 && right != oldRight){
                    View tv = v.findViewById(R.id.tv_action_layout_tile);
                    if(right>oldRight){
                        tv.setPadding(0,0,0,0);
                    }else{
                        tv.setPadding(oldRight-right, 0, 0, 0);
                    }
                }
            }
        });
	}
	
	private void setView() {
		loadActivities();
		
		homePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// Each page sets its own title and checks its radio button; checking fires the
				// group listener below, which asks for the page already shown. Pages 0 to 4 match
				// the radio mapping in onCheckedChanged.
				switch (position) {
				case 0:
                        if (0== App.getCurrentUser().getRoleId()){
                            tvActionBarTille.setText("我的档案");
                        }else {
                            tvActionBarTille.setText("选择学生");
                        }
						RadioButton radioButton = (RadioButton) HomeActivity.this
								.findViewById(R.id.home_myprofile);
						radioButton.setChecked(true);
					break;
				case 1:
						tvActionBarTille.setText("消息");
						RadioButton radioButton1 = (RadioButton) HomeActivity.this
							.findViewById(R.id.home_the_news);
						radioButton1.setChecked(true);
					break;
				case 2:
						tvActionBarTille.setText("添加档案");
						RadioButton radioButton2 = (RadioButton) HomeActivity.this
							.findViewById(R.id.home_add);
						radioButton2.setChecked(true);
					break;
				case 3:
						tvActionBarTille.setText("课程中心");
						RadioButton radioButton3 = (RadioButton) HomeActivity.this
								.findViewById(R.id.home_hourse);
						radioButton3.setChecked(true);
					break;
				case 4:
					tvActionBarTille.setText("个人中心");
						RadioButton radioButton4 = (RadioButton) HomeActivity.this
								.findViewById(R.id.home_setup);
						radioButton4.setChecked(true);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		homeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This is the reverse mapping from radio id to page index; until loadActivities
				// reports back the pager has no adapter, so there are no pages to move to.
				switch (checkedId) {
				case R.id.home_myprofile:
					homePager.setCurrentItem(0);
					break;
				case R.id.home_the_news:
					homePager.setCurrentItem(1);
					break;
				case R.id.home_add:
					homePager.setCurrentItem(2);
					break;
				case R.id.home_hourse:
					homePager.setCurrentItem(3);
					break;
				case R.id.home_setup:
					homePager.setCurrentItem(4);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showBadgeView() {
		badgeView = new BadgeView(this);
		badgeView.setTargetView(BtnMessage);
		badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		badgeView.setBackgroundResource(R.drawable.bg_badge);
		int marigins = getResources().getDimensionPixelSize(R.dimen.badgeview_marigins);
		badgeView.setBadgeMargin(0, 0, marigins, 0);
		
		btCourseTask = (Button) findViewById(R.id.bt_course_task); // 课程中心按钮

		cBadgeView = new BadgeView(this);
		cBadgeView.setTargetView(btCourseTask);
		cBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		cBadgeView.setBackgroundResource(R.drawable.bg_badge);
		int marigins2 = getResources().getDimensionPixelSize(R.dimen.badgeview_marigins);
		cBadgeView.setBadgeMargin(0, 0, marigins2, 0);
		// This count is replaced right away: setcBadgeView hides the badge or sets it from the
		// taskCount intent extra.
		cBadgeView.setBadgeCount(3);
		setcBadgeView();
	}
	
	/**
	 * Follows the same rule as setcBadgeView but with a count from the caller: 0 or less hides the
	 * badge, 1 to 9 shows the number, and more than 9 shows "*". For example, 12 shows "*" and 3
	 * shows 3.
	 */
	public void changeBadgeView(int count){
		this.taskCount = count;
		if (taskCount<=0) {
			cBadgeView.setVisibility(View.GONE);
		} else if (taskCount>9) {
			cBadgeView.setVisibility(View.VISIBLE);
			cBadgeView.setText("*");
		} else {
			cBadgeView.setBadgeCount(taskCount);
			cBadgeView.setVisibility(View.VISIBLE);
		}
	}
	private int taskCount;
	private void setcBadgeView() {
		// A missing extra reads as 0, which hides the badge.
		taskCount = getIntent().getIntExtra("taskCount",0);
		Log.i("taskCount", ""+getIntent().getIntExtra("taskCount",0));
		if(taskCount<=0) {
			cBadgeView.setVisibility(View.GONE);
		} else if (taskCount > 9) {
			cBadgeView.setVisibility(View.VISIBLE);
			cBadgeView.setText("*");
		} else  {
			cBadgeView.setBadgeCount(taskCount);
			cBadgeView.setVisibility(View.VISIBLE);
		}
	}

	private void loadActivities() {
			new YUEFMTask<String,String,JSONResult>(this,"加载中...."){

				@Override
				protected void onSuccess(JSONResult jsonResult) {
					// isActivi is changed only when the result is successful and the user has role
					// 0; otherwise it keeps its current value, which is false on the first load.
					if(jsonResult.isSuccess()){
						if (App.getCurrentUser().getRoleId()==0){
							if (!jsonResult.getRecord().isNull("activityDtoList")) {
								JSONArray jsonArray = jsonResult.getRecord().optJSONArray("activityDtoList");
								if (jsonArray.length() == 0) {
									isActivi=false;
								} else  {
									isActivi=true;
								}
							}else{
								isActivi=false;
							}
						}
					}
					// The adapter is built even when isSuccess is false, so the pager still gets
					// its pages once the task reports back; the role id is passed through as well.
					homeTabPagerAdapter = new HomeTabPagerAdapter(getSupportFragmentManager(),isActivi, App.getCurrentUser().getRoleId());
					// All five pages stay attached, so a page first shown by its radio (e.g. add file
					// from the first page) gets its visible hint with an activity to load with.
					homePager.setOffscreenPageLimit(4);
					// Because the adapter is set here and not in onCreate, the pages exist only
					// after the request returns; page 0 is selected afterwards.
					homePager.setAdapter(homeTabPagerAdapter);
					homePager.setCurrentItem(0);
				}

				@Override
				protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
					return Business.doFindActiviyByUser();
				}
			}.execute("");
	}


    //消息推送接收广播
    private BroadcastReceiver JPushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                // The JSON is parsed before the action is checked, so missing extras or text that
                // is not JSON throw, and the exception is only printed by printStackTrace.
                JSONObject obj = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // optInt returns 0 when badge is absent, which hides the message badge.
                if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
                    //jpush的notification
                    HomeActivity.this.setBadgeView(obj.optInt("badge"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver in onCreate; clearing App's reference means App no
        // longer points at this destroyed activity.
        unregisterReceiver(JPushMessageReceiver);
        App.setHomeActivity(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back is consumed here and never reaches the default handling; other keys go to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
            res =  true;
        }else{
            res =  super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Static, so the flag is shared by all instances and outlives one activity; the timer clears
     * it 2000 ms after the first press.
     */
    private static Boolean isExit = false;
    private void exitBy2Click() {
        // The first press sets the flag and shows a toast, and a second press before the TimerTask
        // resets it finishes the activity: presses 1.5 s apart exit, while presses 2.5 s apart
        // only show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // An intent with comeFromPush set to true switches to page 1, the messages page, with a
        // smooth scroll.
        if(intent.hasExtra("comeFromPush") && intent.getBooleanExtra("comeFromPush", false)){
            homePager.setCurrentItem(1, true);
        }

        //设置BadgeView
        if(intent.hasExtra("unreadCount")){
            // An unreadCount extra sets the message badge; a missing value defaults to 0, which
            // hides it.
            setBadgeView(intent.getIntExtra("unreadCount", 0));
        }
    }

    /**
     * 设置BadgeView的消息数量提示
     */
    public void setBadgeView(Integer unreadCount){
        // If the badges were never built they are created first; showBadgeView also rebuilds the
        // task badge from the intent.
        if(NullUtils.isNull(badgeView)){
            showBadgeView();
        }
        // Any positive count shows the badge with empty text, so it works as a dot rather than a
        // number.
        if(unreadCount<= 0) {
            badgeView.setVisibility(View.GONE);
        }else{
            badgeView.setText("");
            badgeView.setVisibility(View.VISIBLE);
        }
    }

}
