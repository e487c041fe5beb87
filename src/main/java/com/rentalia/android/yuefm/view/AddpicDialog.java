/*
 * Shows a titleless dialog with two choices and passes the tapped one to a listener supplied by
 * the caller. Taps have no effect until that listener is set through setItemOnclickListener.
 */
package com.rentalia.android.yuefm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.rentalia.android.yuefm.R;

//更新图片的对话框，包括拍照出传和相册上传
public class AddpicDialog extends Dialog{

	private addPicDialogLinstener linstener;
	
	public AddpicDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_addpic);
		
		findViewById(R.id.showpic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener the tap is ignored and the dialog stays open; it closes only
				// after the callback has run.
				if (linstener !=null) {
					linstener.onShowpic();
					dismiss();
				}
			}
		});
		
		findViewById(R.id.show_sallalbum).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (linstener !=null) {
					linstener.onShowCallalbum();
					dismiss();
				}
			}
		});
	}
	
	public void setItemOnclickListener(addPicDialogLinstener linstener2) {
        this.linstener = linstener2;
    }
	
	public interface addPicDialogLinstener{
		void onShowpic();
		void onShowCallalbum();
	}
}
