/*
 * Shows a themed tip dialog with a title, a message and two buttons, inflated from dialog_tip. The
 * constructor calls show(), so onCreate has found the views before the caller uses setTitle,
 * setText or the button setters. Each button runs its registered callback, when present, and then
 * dismisses the dialog.
 */
package com.alralix.awjkdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;

public class DialogTip extends Dialog {

	private TextView tvTitle, tvContent;
	private Button button1, button2;
	private MyButtonClick button1Click, button2Click;
	
	public DialogTip(Context context) {
		this(context, R.style.MyDialog);
	}
	public DialogTip(Context context, int theme) {
		super (context, theme);
		// Showing here runs onCreate at once, so the view fields are set by the time construction
		// returns.
		show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvContent = (TextView) findViewById(R.id.tvDialogContent);
		button1 = (Button) findViewById(R.id.buttonDialogOk);
		button2 = (Button) findViewById(R.id.buttonDialogCancel);
		
		button1.setOnClickListener(new MyOnClickListener(1));
		button2.setOnClickListener(new MyOnClickListener(2));
	}
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	public void setText(String content) {
		tvContent.setText(content);
	}
	/**
	 * The callback is run for flag 1; if it is null the button only closes the dialog.
	 */
	public void setOkButton(String okButtonText, MyButtonClick buttonClick) {
		button1.setText(okButtonText);
		this.button1Click = buttonClick;
	}
	
	public void setCancelButton(String cancelButtonText, MyButtonClick buttonClick) {
		button2.setText(cancelButtonText);
		this.button2Click = buttonClick;
	}
	/**
	 * 按钮点击接口
	 */
	public interface MyButtonClick{
		public void click();
	}
	/**
	 * flag 1 runs button1Click, 2 runs button2Click, and any other value runs no callback.
	 */
	class MyOnClickListener implements View.OnClickListener{
		private int flag;
		public MyOnClickListener(int flag){
			this.flag = flag;
		}
		@Override
		public void onClick(View v) {
			switch (flag) {
			case 1:
				if(button1Click!=null)
					button1Click.click();
				break;
			case 2:
				if(button2Click!=null)
					button2Click.click();
				break;
			default:
				break;
			}
			// Called after whichever callback ran, so every press closes the dialog.
			dismiss();
		}
	}
}
