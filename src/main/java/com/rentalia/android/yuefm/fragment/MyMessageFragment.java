package com.rentalia.android.yuefm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.WithMyfilesActivity;
import com.rentalia.android.yuefm.adapter.MessageListviewAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.Message;
import com.rentalia.android.yuefm.domain.MyMessage;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyMessageFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView messageListView;

	private View v;

	private MessageListviewAdapter adapter;

	private List<MyMessage> messageList;

	private LayoutInflater inflater;

	private JSONArray jsonArray;
	
	private int messageSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_message, container, false);
		this.inflater = inflater;
		initView();
		// A page the pager marked visible before it was attached (the first page) loads here.
		if (getUserVisibleHint()) {
			showMessage();
		}
		return v;
	}

	private void initView() {
		messageListView = (PullToRefreshListView) v
				.findViewById(R.id.message_listview);
		messageListView.setOnRefreshListener(this);
		messageList = new ArrayList<MyMessage>();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before onCreateView there is no activity or list yet; onCreateView loads instead.
		if (isVisibleToUser && v != null) {
			showMessage();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void showMessage() {
		new YUEFMTask<String, String, JSONResult>(getActivity(), "加载中...") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					jsonArray = result.getRecords();
					showMessageContent(jsonArray);
				} else {
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings)
					throws HttpException, IOException, TaskResultException {
				return Business.findMessageByParameters();
			}

		}.execute("");
	}

	private void showMessageContent(JSONArray jsonArray) {
		// A new list is built on every load, so a refresh replaces the rows instead of appending
		// duplicates.
		messageList = new ArrayList<MyMessage>();
		boolean isRead;
		messageSize = 0;
		for (int i = 0; i < jsonArray.length(); i++) {
			Message messageInfo = new Message(jsonArray.optJSONObject(i));
			// isRead 0 means unread. Each unread message raises the badge count pushed to the host
			// after the loop.
			if (messageInfo.getIsRead() == 0) {
				isRead = false;
				messageSize++;
			} else {
				isRead = true;
			}
			// 设置时间
			SimpleDateFormat form = new SimpleDateFormat("yy-MM-dd");
			String createTime = form.format(messageInfo.getCreateTime());
			// 设置头像
			String avatar = "";
			// The avatar comes from the creator's user info if present, otherwise from the teacher
			// info, otherwise it stays empty. The name below follows the same order, and is empty too.
			if(NullUtils.isNotNull(messageInfo.getRecord().getCreate().getUserInfo())) {
				avatar = messageInfo.getRecord().getCreate().getUserInfo().getImage();
			} else if(NullUtils.isNotNull(messageInfo.getRecord().getCreate().getTeacherInfo())) {
				avatar = messageInfo.getRecord().getCreate().getTeacherInfo().getImage();
			}
			if(NullUtils.isNotNull(messageInfo.getRecord().getCreate().getUserInfo())) {
				messageList.add(new MyMessage(isRead, avatar, messageInfo
						.getRecord().getCreate().getUserInfo().getRealName(), createTime,
						messageInfo.getContent()));
			} else {
				messageList.add(new MyMessage(isRead, avatar, NullUtils.isNotNull(messageInfo.getRecord().getCreate().getTeacherInfo()) ? messageInfo
						.getRecord().getCreate().getTeacherInfo().getRealName() : "", createTime,
						messageInfo.getContent()));
			}
		}
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setBadgeView(messageSize);

		adapter = new MessageListviewAdapter(messageList, inflater);
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(new MessageListViewLinstener());
	}
	
	public class MessageListViewLinstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getActivity(), WithMyfilesActivity.class);
			ImageView isShow = (ImageView) view.findViewById(R.id.is_show);
			isShow.setVisibility(View.GONE);
			// The row position includes the pull-to-refresh header row, so position - 1 indexes
			// jsonArray and messageList. Both lists share the server's order.
			Message message = new Message(jsonArray.optJSONObject(position-1));
			// A type 4 record without a course has no detail screen. It switches the host pager to
			// page 0 instead.
			if(NullUtils.isNull(message.getRecord().getCourse()) && message.getRecord().getType() == 4) {
				HomeActivity homeActivity = (HomeActivity) getActivity();
				homeActivity.homePager.setCurrentItem(0);
			} else {
				intent.putExtra("activitySid", message.getRecord().getActivity().getSid());
				intent.putExtra("activityTitle", message.getRecord().getActivity().getTitle());
				// Only role id 2 also passes the target's id as userSid.
				if(App.getCurrentUser().getRoleId() == 2) {
					intent.putExtra("userSid", message.getRecord().getTarget().getId());
				}
				intent.putExtra("recordSid", message.getRecord().getSid());
				startActivity(intent);
			}
			// Only the first open of an unshown item lowers the badge and reports it as read.
			// Repeated taps change nothing.
			if(!messageList.get(position-1).isShow()) {
				messageList.get(position-1).setIsShow(true);
				adapter.setRecords(messageList);
				HomeActivity homeActivity = (HomeActivity) getActivity();
				// Pre-decrement, so the badge receives the new, lower count.
				homeActivity.setBadgeView(--messageSize);
				updateMessageIsReadBySid(message.getSid());
			}
		}
		
	}
	
	private void updateMessageIsReadBySid(final long sid) {
		// The completion callback ignores the server's answer, so the row and badge stay updated
		// even if this request fails.
		new YUEFMTask<String, String, JSONResult>(getActivity(), "") {

			@Override
			protected void onSuccess(JSONResult result) {
			}

			@Override
			protected JSONResult doInBack(String... strings)
					throws HttpException, IOException, TaskResultException {
				return Business.updateMessageIsReadBySid(sid);
			}
			
		}.execute("");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		showMessage();
		// The reload runs asynchronously. The refresh indicator is cleared before new rows arrive,
		// and the rows are replaced when the task finishes.
		ListView listView = messageListView.getRefreshableView();
		listView.smoothScrollToPosition(0);
		messageListView.onRefreshComplete();	
	}

}
