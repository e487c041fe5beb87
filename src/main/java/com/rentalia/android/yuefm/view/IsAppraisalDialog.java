/*
 * Builds a titleless dialog on a transparent window that shows a given text and offers cancel and
 * confirm buttons. Cancel closes it directly, while confirm is handed to the listener registered
 * through setIsAppraisalDialogOnclickListener.
 */
package com.rentalia.android.yuefm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;

/*
 * 这是提醒评价王者的Dialog
 */
public class IsAppraisalDialog extends Dialog {

	private TextView tv_dialog_who;

	private String strWho;

	private Button btn_dialog_cancel;

	private Button btn_dialog_sure;

	private IsAppraisalDialogOnclickListener Listener;

	public void setIsAppraisalDialogOnclickListener(
			IsAppraisalDialogOnclickListener Listener) {
		this.Listener = Listener;
	}

	public IsAppraisalDialog(Context context, String strWho) {
		super(context);

		this.strWho = strWho;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_is_appraisal);
		// 设置透明背景
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		tv_dialog_who = (TextView) findViewById(R.id.tv_dialog_who);
		// strWho must not be null, because toString is called on it while the dialog is still
		// being built.
		tv_dialog_who.setText(this.strWho.toString());

		btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_sure = (Button) findViewById(R.id.btn_dialog_sure);

		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 确定按钮交给外部监听器处理
		btn_dialog_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does not dismiss the dialog, so the listener has to close it if needed;
				// with no listener the tap does nothing.
				if (Listener != null) {
					Listener.onClick(v);
				}
			}
		});
	}

	public interface IsAppraisalDialogOnclickListener {
		void onClick(View v);
	}
}
