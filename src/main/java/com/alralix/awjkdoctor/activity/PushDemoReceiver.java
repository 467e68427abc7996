/*
 * Handles push broadcasts. A payload becomes a system notification unless the screen it concerns
 * is already open. A new client id is saved locally and then registered with the server on a
 * background task. Tapping a notification opens MyNotificationActivity with the raw payload
 * string.
 */
package com.alralix.awjkdoctor.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alralix.awjkdoctor.entity.PushMsg;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

public class PushDemoReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// Only actions 10001 and 10002 are handled; any other action is ignored.
		switch (bundle.getInt("action"))
		{
		case 10001:
			// receive payload
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null)
			{
				// Decoded with the platform default charset.
				String data = new String(payload);
				showMsg(context, data);
			}
			break;
		case 10002:
			// receive clientid, save and bind it
			String cid = bundle.getString("clientid");
			// Saved before binding, so the id stays stored even if the server call fails.
			MyUtil.save(context, "clientID", cid);
			new ServerConnection(1, cid).execute();
			break;
		}

	}

	/**
	 * 服务器请求开线程
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]>
	{
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private String clientID;

		/**
		 * @param flag 1-绑定clientID
		 * @param clientID
		 */
		public ServerConnection(int flag, String clientID)
		{
			this.flag = flag;
			this.clientID = clientID;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				// Only flag 1 makes a server call; any other flag does nothing and still counts as
				// success.
				switch (flag)
				{
				case 1:
					MyGlobal.netService.bindClientID(clientID);
					break;
				}
				isError = false;
			} catch (Exception e)
			{
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			if (isError)
			{
				// A failure is only printed; the binding is not retried here.
				System.out.println(msg);
			} else
			{
				switch (flag)
				{
				case 1:
					break;
				case 2:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	public void showMsg(Context context, String msg)
	{
		// Type "1" while WaitJobActivity runs, or "7" while ChatActivity runs, is dropped, so no
		// notification duplicates the open screen.
		PushMsg pm = PublicActivity.getPushMsg(msg);
		String type = pm.getType();
		if (type.equals("1") && WaitJobActivity.isRun)
		{// 待接工作开着，工作通知
			return;
		}
		if (type.equals("7") && ChatActivity.isRun)
		{// 聊天界面开着，解答信息
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Intent myIntent = new Intent(context, MyNotificationActivity.class);
		myIntent.putExtra("pushMsg", msg);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose pushMsg extra the newest message overwrites.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
				.setWhen(System.currentTimeMillis()).setContentTitle("您有一条消息").setContentText(pm.getMsg())
				.setContentIntent(pendingIntent).build();
		// Every notification uses id 1, so a new one replaces the previous one.
		notificationManager.notify(1, notification);
	}
}
