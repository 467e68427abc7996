/*
 * Handles a tap on a push notification: it removes notification id 1, parses the "pushMsg" extra
 * into a PushMsg and routes to a target screen. With a logged-in doctor it routes at once;
 * otherwise autoToLogin reports back through loginResult, which routes on success or falls back to
 * the main tabs. Each route reuses the incoming intent, so its extras travel on, and finishes this
 * activity.
 */
package com.alralix.awjkdoctor.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alralix.awjkdoctor.entity.PushMsg;
import com.alralix.awjkdoctor.impl.AutoLoginCallBack;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class MyNotificationActivity extends PublicActivity implements AutoLoginCallBack{
	private Intent myIntent;
	private PushMsg pm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notification);
		setTitle(getString(R.string.mn_title));//设置头部文字
		myIntent=getIntent();
		clearNotification();//清除通知栏信息
		String msg=myIntent.getStringExtra("pushMsg");
		pm=getPushMsg(msg);
		paraMsg();
	}
	/**
	 * 处理Push的信息
	 */
	private void paraMsg(){
		if(MyGlobal.doctor!=null){
			openSomeActivity();//打开指定页面
		}else{
			autoToLogin(this,this);
		}
	}
	@Override
	public void loginResult(boolean result) {
		if(result){
			openSomeActivity();
		}else{
			openMainActivity();
		}
		
	}
	/**
	 * 跳转到首页
	 */
	public void openMainActivity(){
		// Starts MyTabActivity only if it is not already running, then finishes either way.
		if(!MyTabActivity.isRun){
			Intent intent=new Intent();
			intent.setClass(MyNotificationActivity.this, MyTabActivity.class);
			startActivity(intent);
		}
		finish();
	}
	/**
	 * 清除通知栏
	 */
	public void clearNotification(){
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 通知管理器
		notificationManager.cancel(1); // 清除该通知
	}
	/**
	 * 根据pushMsg打开对应的Activity
	 */
	public void openSomeActivity(){
			if(pm.getType().equals("1")){//待处理页面
				myIntent.setClass(MyNotificationActivity.this, WaitJobActivity.class);
				startActivity(myIntent);
				finish();
			}else if(pm.getType().equals("3")){//网页
				// WebActivity receives its address through MyGlobal.webUrl, built from xhdtUrl
				// plus the message id.
				MyGlobal.webUrl=MyGlobal.xhdtUrl+pm.getMsgID();
				myIntent.setClass(MyNotificationActivity.this, WebActivity.class);
				startActivity(myIntent);
				finish();
			}else if(pm.getType().equals("7")){//问答具体对话页面
				String qaType=pm.getQaType();
				// Push qaType "1" maps to extra "1" and "4" to "2"; other values add no qaType
				// extra.
				if(qaType.equals("1")){
					myIntent.putExtra("qaType", "1");
				}else if(qaType.equals("4")){
					myIntent.putExtra("qaType", "2");
				}
				myIntent.putExtra("userID", pm.getUserID());
				myIntent.putExtra("msgID", pm.getMsgID());
				myIntent.setClass(MyNotificationActivity.this, ChatActivity.class);
				startActivity(myIntent);
				finish();
			}else{
				openMainActivity();
			}
	}
}
