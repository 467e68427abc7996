/*
 * Shows a themed dialog for entering a group name, with a title, a message, a text input and two
 * buttons, inflated from dialog_text. The constructor does not show the dialog, so the views exist
 * only after the caller calls show() and onCreate runs. Until then setGroupName, setTitle,
 * setMessage and the button setters would dereference null view fields. A button press runs the
 * stored callback, if one was set, and then closes the dialog.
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

public class DialogForPatientGroup extends Dialog {

	private TextView tvTitle, tvContent;
	private EditText etContent;
	private Button button1, button2;
	private MyButtonClick button1Click, button2Click;
	
	public DialogForPatientGroup(Context context) {
		this(context, R.style.MyDialog);
	}
	
	/**
	 * Unlike the other dialogs, this constructor leaves showing to the caller.
	 */
	public DialogForPatientGroup(Context context, int theme) {
		super (context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text);
		
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvContent = (TextView) findViewById(R.id.tvDialogContent);
		etContent=(EditText)findViewById(R.id.etContent);
		button1 = (Button) findViewById(R.id.buttonDialogOk);
		button2 = (Button) findViewById(R.id.buttonDialogCancel);
		
		button1.setOnClickListener(new MyOnClickListener(1));
		button2.setOnClickListener(new MyOnClickListener(2));
	}
	
	
	
	/**
	 * Needs etContent, which is only assigned in onCreate after show().
	 */
	public void setGroupName(String name) {
		etContent.setText(name);
	}
	public String getGroupName() {		
		// Trimmed, so a name of only spaces is returned as an empty string.
		return etContent.getText().toString().trim();
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setMessage(String content) {
		tvContent.setText(content);
	}
	
	/**
	 * The stored callback is run by the listener with flag 1; null leaves the button only
	 * dismissing.
	 */
	public void setPositiveButton(String okButtonText, MyButtonClick buttonClick) {
		button1.setText(okButtonText);
		this.button1Click = buttonClick;
	}
	
	public void setNegativeButton(String cancelButtonText, MyButtonClick buttonClick) {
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
			
			// Runs after the callback, so a callback can still read getGroupName before the dialog
			// closes.
			dismiss();
		}
	}
}
