/*
 * Shows a themed dialog with a title, a message, a text input and two buttons. The constructor
 * calls show(), which runs onCreate to inflate the layout and find the views, so the setters can
 * be used right after construction. Each button's listener runs the callback registered for it, if
 * any, and then dismisses the dialog.
 */
package com.alralix.awjkdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;

public class DialogEditText extends Dialog {

	private TextView tvTitle, tvContent;
	private EditText etContent;
	private Button button1, button2;
	private MyButtonClick button1Click, button2Click;
	
	
	public DialogEditText(Context context) {
		this(context, R.style.MyDialog);
	}
	
	/**
	 * show() here triggers onCreate, so the view fields exist as soon as construction returns.
	 */
	public DialogEditText(Context context, int theme) {
		super (context, theme);
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_e_t);
		
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvContent = (TextView) findViewById(R.id.tvDialogContent);
		etContent=(EditText)findViewById(R.id.etContent);
		button1 = (Button) findViewById(R.id.buttonDialogOk);
		button2 = (Button) findViewById(R.id.buttonDialogCancel);
		
		button1.setOnClickListener(new MyOnClickListener(1));
		button2.setOnClickListener(new MyOnClickListener(2));
	}
	public void setEditText(String content) {
		etContent.setText(content);
	}
	
	public String getEditText() {		
		// Leading and trailing whitespace is removed, so input made only of spaces comes back as
		// an empty string.
		return etContent.getText().toString().trim();
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setText(String content) {
		tvContent.setText(content);
	}
	
	/**
	 * The callback is run by the listener with flag 1; passing null makes the button only dismiss
	 * the dialog.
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
	 * flag picks the button: 1 runs button1Click and 2 runs button2Click, while any other value
	 * runs nothing.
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
			
			// Dismissal comes after the callback, so a callback can still read getEditText before
			// the dialog closes.
			dismiss();
		}
	}
}
