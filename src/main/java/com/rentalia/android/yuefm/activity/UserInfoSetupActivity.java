/*
 * Shows the signed-in user's linked social accounts, phone and email, and sends taps on those rows
 * to the screens that change them. onCreate inflates the layout, and initView then caches the
 * views that setView and setListener use, so it must run before them. setActionbar puts in a
 * custom title bar, setView fills the rows from App.getCurrentUser(), and setListener makes this
 * activity the click handler. bindSuccess writes a social account id into the current user's
 * extension record, saves the user and redraws through setView.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.OCUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class UserInfoSetupActivity extends ActionBarActivity implements
        View.OnClickListener {

    private TextView tvInfoWeibo, tvInfoWechat, tvInfoQQ, tvInfoEmail,
            tv_info_phone;

    private LinearLayout layoutBindWeibo, layoutBindWechat, layoutBindQQ;

    private View layout_bind_phone, layout_bind_email, layout_update_pwd;

    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setup);
        initView();
        setActionbar();
        setView();
        setListener(this);
    }

    //初始化视图
    public void initView() {
        tvInfoWeibo = (TextView) findViewById(R.id.tv_info_weibo);
        tvInfoWechat = (TextView) findViewById(R.id.tv_info_wechat);
        tvInfoQQ = (TextView) findViewById(R.id.tv_info_qq);
        tvInfoEmail = (TextView) findViewById(R.id.tv_info_email);
        tv_info_phone = (TextView) findViewById(R.id.tv_info_phone);

        layout_bind_phone = findViewById(R.id.layout_bind_phone);
        layout_bind_email = findViewById(R.id.layout_bind_email);
        layout_update_pwd = findViewById(R.id.layout_update_pwd);

        layoutBindWeibo = (LinearLayout)findViewById(R.id.layout_bind_weibo);
        layoutBindWechat = (LinearLayout)findViewById(R.id.layout_bind_wechat);
        layoutBindQQ = (LinearLayout)findViewById(R.id.layout_bind_qq);
        // The Weibo, WeChat and QQ rows start hidden, and this class never makes them visible
        // again.
        layoutBindWeibo.setVisibility(View.GONE);
        layoutBindWechat.setVisibility(View.GONE);
        layoutBindQQ.setVisibility(View.GONE);

    }

    //设置Actionbar
    private void setActionbar() {
        // The custom view replaces the default title. Tapping its back area finishes the activity,
        // just as the home item does in onOptionsItemSelected.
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
        tv.setText("用户信息设置");
    }

    //显示已绑定信息
    public void setView() {

        // A non-empty stored id marks a row as bound and hides that row's third child. An empty id
        // leaves the row as it is, so a row already marked bound stays bound on later calls.
        // getUserExtend() is used without a null check, so this needs a current user that has an
        // extension record.
        if (NullUtils.isNotEmpty(App.getCurrentUser().getUserExtend().getWeiboUsid())) {
            tvInfoWeibo.setText("已绑定");
            layoutBindWeibo.getChildAt(2).setVisibility(View.GONE);
        }
        if (NullUtils.isNotEmpty(App.getCurrentUser().getUserExtend().getWeixinUsid())) {
            tvInfoWechat.setText("已绑定");
            layoutBindWechat.getChildAt(2).setVisibility(View.GONE);
        }
        if (NullUtils.isNotEmpty(App.getCurrentUser().getUserExtend().getQQUsid())) {
            tvInfoQQ.setText("已绑定");
            layoutBindQQ.getChildAt(2).setVisibility(View.GONE);
        }
        // A null phone or email is shown as an empty string.
        tv_info_phone.setText(App.getCurrentUser().getPhone() == null ? ""
                : App.getCurrentUser().getPhone());
        tvInfoEmail.setText(App.getCurrentUser().getEmail() == null ? ""
                : App.getCurrentUser().getEmail());
    }

    /**
     * All six rows share one listener, and onClick tells them apart by view id.
     */
    public void setListener(View.OnClickListener listener) {
        layoutBindWeibo.setOnClickListener(listener);
        layoutBindWechat.setOnClickListener(listener);
        layoutBindQQ.setOnClickListener(listener);
        layout_bind_phone.setOnClickListener(listener);
        layout_bind_email.setOnClickListener(listener);
        layout_update_pwd.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no selection is passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            UserInfoSetupActivity.this.finish();
        }
        return true;
    }

    /**
     * Type 1 is Weibo, 2 is WeChat and 3 is QQ; any other value changes no id but still saves the
     * user and redraws. For example, bindSuccess(3, "abc") stores "abc" as the QQ id, and setView
     * then shows the QQ row as bound.
     */
    private void bindSuccess(Integer type, String usid) {
        OCUser user = App.getCurrentUser();
        switch (type){
            case 1:
                user.getUserExtend().setWeiboUsid(usid);
                break;
            case 2:
                user.getUserExtend().setWeixinUsid(usid);
                break;
            case 3:
                user.getUserExtend().setQQUsid(usid);
                break;
        }
        // The user is saved back before setView, which reads the bound state again from
        // App.getCurrentUser().
        App.setUser(user);
        setView();
    }

    @Override
    public void onClick(View view) {
        // The phone and email cases fall through to the same BindActivity intent, which carries no
        // extras. The password case reuses the intent variable declared in the first case. The
        // Weibo, WeChat and QQ ids have no case here, so tapping them starts nothing.
        switch (view.getId()){
            case R.id.layout_bind_phone:
            case R.id.layout_bind_email:
                Intent intent = new Intent(this,BindActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_update_pwd:
                 intent = new Intent(this,UpdatePassword.class);
                 startActivity(intent);
        }
    }
}
