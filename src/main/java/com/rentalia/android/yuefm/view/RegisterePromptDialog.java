/*
 * Shows a titleless prompt with an image, a message and a single button. Tapping the button
 * notifies an optional listener and then always closes the dialog.
 */
package com.rentalia.android.yuefm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;

/**
 * 带图片、文字和按钮的提示框
 */
public class RegisterePromptDialog extends Dialog {

	private int that_img;
	private String that_text;
	private String that_button;

	private RegisterePromptDialogLinster linster;

	public RegisterePromptDialog(Context context, int that_img,String that_text, String that_button) {
		super(context);
		this.that_img = that_img;
		this.that_text = that_text;
		this.that_button = that_button;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prompt_registere);
		ImageView img = (ImageView) findViewById(R.id.that_img);
		Button btn = (Button) findViewById(R.id.that_btn);
		TextView tv = (TextView) findViewById(R.id.that_text);

		// that_img is a drawable resource id and is resolved once, when the dialog is built.
		img.setImageDrawable(getContext().getResources().getDrawable(that_img));
		// Concatenating with an empty string turns a null label or message into the text "null"
		// instead of failing.
		btn.setText("" + that_button);
		tv.setText(""+ that_text);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the dialog is still open while it runs.
				if (linster != null) {
					linster.onClick();
				}
				dismiss();
			}
		});

	}

	public void setRegisterePromptDialogLinster(RegisterePromptDialogLinster linster) {
		this.linster = linster;
	}

	public interface RegisterePromptDialogLinster {
		void onClick();
	}
}
