/*
 * Shows a list of MyMessage objects as rows. getView takes the message at a position, reuses or
 * inflates a row with a cached ViewHolder, and adjusts the row's margins by its place in the list.
 * It then passes the message to ViewHolder.setMessage, which fills the unread marker, avatar,
 * name, time and text. getCount, getItem and getView all share the records list. setRecords
 * replaces that list without notifying, so the caller must call notifyDataSetChanged for the list
 * to redraw.
 */
package com.rentalia.android.yuefm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.MyMessage;
import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class MessageListviewAdapter extends BaseAdapter {

	/**
	 * List order is row order; getView also reads its size to find the last row.
	 */
	private List<MyMessage> records;

	private LayoutInflater layoutInflater;

	public MessageListviewAdapter(List<MyMessage> myMessages, LayoutInflater layoutInflater) {
		this.records = myMessages;
		this.layoutInflater = layoutInflater;
	}

	public void setRecords(List<MyMessage> myMessages) {
		this.records = myMessages;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, not tied to a message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMessage myMessage = records.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.message_listview_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
			// getDimensionPixelSize rounds a nonzero dimension up to at least one pixel.
			int margins = convertView.getResources()
					.getDimensionPixelSize(R.dimen.myprofile_item_content_margis);

			// Margins are set on every bind, as a recycled row may have been another position. They
			// reuse the layout's existing params, so layout_message_item's parent must be a
			// LinearLayout. The first row gets a top margin, the last a bottom margin, and middle
			// rows neither, so the rows read as one block.
			if (position == 0) {
				LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.layout_message_item);
				// The existing params object is changed in place and set back, which makes the row
				// request a new layout.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
				layoutParams.setMargins(margins, margins, margins, 0);
				rl.setLayoutParams(layoutParams);
			} else {
				// With five messages, only position 4 meets 4+1==5 and gets the bottom margin.
				// With a single message, position 0 takes the first branch instead, so that lone
				// row gets a top margin but no bottom margin.
				if ((position + 1) == records.size()) {
					LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.layout_message_item);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
					layoutParams.setMargins(margins, 0, margins, margins);
					rl.setLayoutParams(layoutParams);

				} else {
					LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.layout_message_item);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
					layoutParams.setMargins(margins, 0, margins, 0);
					rl.setLayoutParams(layoutParams);
				}

			}
		vh.setMessage(myMessage);
		return convertView;
	}

	class ViewHolder {
		
		ImageView is_show;
		CircleImageView message_img;        //头像
		TextView      message_name;         //名字
		TextView      message_time;         //时间
		TextView      message_content;      //内容

		ViewHolder(View v) {
			is_show=(ImageView) v.findViewById(R.id.is_show);
			message_img=(CircleImageView) v.findViewById(R.id.message_img);
			message_name=(TextView) v.findViewById(R.id.message_name);
			message_time=(TextView) v.findViewById(R.id.message_time);
			message_content=(TextView) v.findViewById(R.id.message_content);
		}

		void setMessage(MyMessage myMessage) {
			// The is_show marker is visible when isShow is false and hidden otherwise. Both
			// branches set it, so a recycled row never keeps the previous message's state.
			if (!myMessage.isShow()) {
				is_show.setVisibility(View.VISIBLE);
			}else {
				is_show.setVisibility(View.GONE);
			}
			// An empty image name falls back to the default portrait. Otherwise that portrait is
			// the placeholder shown while the image loads asynchronously through a SoftReference
			// to the view.
			if(NullUtils.isEmpty(myMessage.getMessageImg())){
				message_img.setImageResource(R.drawable.img_head_portrait);
			}else{
				App.imageLoader().showImageAsyn(new SoftReference(message_img), "http://www.school.example/pic/"+myMessage.getMessageImg(), R.drawable.img_head_portrait);
			}
			message_name.setText(myMessage.getMessageName());
			message_time.setText(myMessage.getMessageTime());
			message_content.setText(myMessage.getMessageContent());
		}
	}

}
