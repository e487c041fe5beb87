/*
 * Presents a list of strings as a single-choice picker in a titleless dialog and reports the
 * chosen index to a listener on confirm. A boolean list mirrors the strings with one flag per row,
 * and exactly one flag is true. Tapping a row moves that flag and refreshes the adapter, which
 * paints the flagged row grey with its top marker visible. The first row starts highlighted, and
 * the tapped index is kept separately until the confirm button reads it.
 */
package com.rentalia.android.yuefm.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewDialog extends Dialog implements AdapterView.OnItemClickListener ,View.OnClickListener{

	private Button Cancel;
	
	private Button Sure;
	
	
	private List<String> contents;
	
	private Context context;
	
	private ListViewDialogLinster linster;
	
	public ListViewDialog(Context context, List<String> contents) {
		super(context);
		this.contents = contents;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_listview_dialog);
		
		Cancel = (Button) findViewById(R.id.layout_listview_dialog_cancel);
		Sure = (Button) findViewById(R.id.layout_listview_dialog_sure);
		
		Cancel.setOnClickListener(this);
		Sure.setOnClickListener(this);
		// Marks row 0 as selected so the first entry is highlighted before any tap. records is
		// already an empty list here, because field initializers run before the constructor body.
		initRecords(0);
		ListView listView = (ListView) findViewById(R.id.listview_dialog);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}
	
	private List<Boolean> records = new ArrayList<Boolean>();
	
	private void initRecords(int mPosition) {
		/**
		 * 给记录坐标的集合加入默认值
		 */
		for (int i = 0; i < contents.size(); i++) {
			if (i == mPosition)
				records.add(true);
			else
				records.add(false);
		}
	}
	
	private ListViewAdapter adapter;
	
	/**
	 * Stays -1 until a row is tapped; confirm then treats -1 as row 0 when the list has items,
	 * which matches the initial highlight.
	 */
	private int parssPosition = -1;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		setRecords(position);
		parssPosition = position;
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_listview_dialog_cancel:
			dismiss();
			break;
		case R.id.layout_listview_dialog_sure:
			if (linster!=null) {
				// For example, with three items and no tap the listener receives 0, and with an
				// empty list it receives -1. The dialog closes after confirm whether or not a
				// listener is set.
				if (parssPosition == -1 && contents!=null && contents.size() > 0) {
					parssPosition = 0; //初始默认选择
				}
				linster.onClick(parssPosition);
			}
			
			dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * 给记录的集合中设置记录值
	 */
	private void setRecords(int position){
		// Clears every flag except the one at position, so only one row is highlighted once
		// notifyDataSetChanged redraws the list.
		for (int i = 0; i < records.size(); i++) {
			if (i == position)
				records.set(i, true);
			else
				records.set(i, false);
			Log.i("records", records.get(position).toString());
		}
	}
	
	class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			if (convertView ==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_dialog_item, null);
				v = new ViewHolder(convertView);
				convertView.setTag(v);
			}else
				v =(ViewHolder) convertView.getTag();
			v.setRecords(position,convertView);
			return convertView;
		}
		
		class ViewHolder{

			TextView textView;
			View view_top,view_below;
			
			public ViewHolder(View view) {
				textView = (TextView) view.findViewById(R.id.listview_dialog_content);
				view_top = view.findViewById(R.id.view_top);
				view_below = view.findViewById(R.id.view_below);
			}
			
			void setRecords(int position,View convertView){
				textView.setText(contents.get(position));
				// Both branches restyle the row, so a view recycled from a selected row loses its
				// grey background and markers.
				if (records.get(position)) {
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.cgrey));
					view_top.setVisibility(View.VISIBLE);
					view_below.setVisibility(View.INVISIBLE);
				}else {
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.white));
					view_top.setVisibility(View.GONE);
					view_below.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setListViewDialogLinster(ListViewDialogLinster linster){
		this.linster = linster;
	}
	
	public interface ListViewDialogLinster{
		void onClick(int position);
	}
	
	
	
}
