/*
 * Base activity that wires up the shared header, search box, wait overlay and full-screen picture
 * viewer whenever a subclass sets its layout, and holds static helpers used across screens.
 * setContentView must run first, because it looks up each optional view by id. Every later helper
 * checks those views for null, so layouts that lack a view still work. Auto-login runs on an
 * AsyncTask, copies the logged-in doctor's VoIP credentials into CCPHelper and then starts the
 * voice device, whose incoming calls open VideoCanInActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.Device.Codec;
import com.alralix.awjkdoctor.entity.PushMsg;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.impl.AutoLoginCallBack;
import com.alralix.awjkdoctor.service.PublicImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.alralix.awjkdoctor.video.CCPHelper;
import com.alralix.awjkdoctor.view.ImageTouchView;

import org.json.JSONObject;

public class PublicActivity extends Activity implements OnClickListener
{
	/** 公共的返回按钮 **/
	public Button bHeaderBack;
	/** 公共的视频设备 **/
	private Device device;

	/** 显示图片 **/
	private ImageTouchView ivShowPic;
	/** 显示图片的容器 **/
	private RelativeLayout rlShowPic;
	/** 等待进度区域 **/
	private RelativeLayout rlWait;
	/** 公共的中间标题 **/
	private TextView tvHeaderCenterTitle;

	/** 搜索控件 **/
	public ImageView ivDeleteText;// 删除搜索内容
	public EditText etSearch;// 输入查找的内容
	public Button btnS;// 搜索按钮

	/**
	 * Observer of ivShowPic, used to measure the status bar after the first layout pass.
	 */
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Stays 0 until the first global layout callback, which treats 0 as "not measured yet".
	 */
	private int state_height;// 顶部状态栏的高度
	private int window_height;// 屏幕的宽高,不包括虚拟功能栏
	private int window_width;

	/** 上传成功后保存目录 **/
	public String saveSDPath = "awjk/upload/";
	/** 上传的图片压缩大小 **/
	public int maxSize = 960;

	/**
	 * Every lookup has to follow super.setContentView, because findViewById returns null before
	 * the layout is inflated; initSearch and initShowPic rely on the views found here.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.setContentView(layoutResID);
		bHeaderBack = (Button) findViewById(R.id.bHeaderBack);
		if (bHeaderBack != null)
			bHeaderBack.setOnClickListener(this);

		ivShowPic = (ImageTouchView) findViewById(R.id.ivShowPic);
		rlShowPic = (RelativeLayout) findViewById(R.id.rlShowPic);
		if (rlShowPic != null)
			rlShowPic.setOnClickListener(this);
		rlWait = (RelativeLayout) findViewById(R.id.rlWait);

		tvHeaderCenterTitle = (TextView) findViewById(R.id.tvHeaderCenterTitle);

		initSearch();
		initShowPic();
	}

	private void initSearch()
	{
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnS = (Button) findViewById(R.id.btnS);
		// The clear icon is only wired when both views exist, since onClick dereferences etSearch
		// for that id.
		if (ivDeleteText != null && etSearch != null)
			ivDeleteText.setOnClickListener(this);
	}

	/**
	 * Maps levels 1 to 9 to their drawables; level 0 leaves the ImageView untouched, and any other
	 * value falls back to level1, e.g. level 12 shows level1.
	 */
	public static void setLevelId(ImageView ivLevel, int level)
	{
		if (level != 0)
		{
			int id = R.drawable.level1;
			switch (level)
			{
			case 1:
				id = R.drawable.level1;
				break;
			case 2:
				id = R.drawable.level2;
				break;
			case 3:
				id = R.drawable.level3;
				break;
			case 4:
				id = R.drawable.level4;
				break;
			case 5:
				id = R.drawable.level5;
				break;
			case 6:
				id = R.drawable.level6;
				break;
			case 7:
				id = R.drawable.level7;
				break;
			case 8:
				id = R.drawable.level8;
				break;
			case 9:
				id = R.drawable.level9;
				break;
			}
			ivLevel.setBackgroundResource(id);
		}
	}

	public void initVideo()
	{
		// Does nothing when CCPCall already reports it is initialised, so the device is only
		// created and configured on a call that finds the SDK uninitialised.
		if (!CCPCall.isInitialized())
		{
			CCPCall.init(this, new CCPCall.InitListener()
			{
				public void onInitialized()
				{
					CCPHelper.getInstance().createDevice();
					// The device gets iLBC and SILK8K disabled and G729 enabled, and incoming
					// calls go to a PendingIntent for VideoCanInActivity; FLAG_UPDATE_CURRENT
					// makes a matching existing PendingIntent take this intent's extras.
					if (CCPHelper.getInstance().getDeviceHelper() != null)
					{
						device = CCPHelper.getInstance().getDeviceHelper();
						device.setCodecEnabled(Codec.Codec_iLBC, false);
						device.setCodecEnabled(Codec.Codec_SILK8K, false);
						device.setCodecEnabled(Codec.Codec_G729, true);
						Intent intent = new Intent(PublicActivity.this, VideoCanInActivity.class);

						PendingIntent pendingIntent = PendingIntent.getActivity(PublicActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						device.setIncomingIntent(pendingIntent);
					}
				}

				public void onError(Exception exception)
				{
				}
			});
		}
	}

	/**
	 * optString yields an empty string for missing keys, and on invalid JSON the exception is
	 * printed and the partly filled PushMsg is still returned, so callers never get null.
	 */
	public static PushMsg getPushMsg(String data)
	{
		PushMsg pm = new PushMsg();
		try
		{
			JSONObject json = new JSONObject(data);
			pm.setType(json.optString("type"));
			pm.setMsgID(json.optString("dialogue_id"));
			pm.setUserID(json.optString("interlocutor"));
			pm.setMsg(json.optString("msg"));
			pm.setQaType(json.optString("qa_type"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pm;
	}

	/**
	 * The footer is removed first so repeated refreshes do not add it twice, then re-added only
	 * above 19 items, e.g. 20 items show the footer and 19 do not.
	 */
	private void initListView(ListView lv, BaseAdapter ba, View footerView)
	{
		if (lv.getFooterViewsCount() > 0)
		{
			lv.removeFooterView(footerView);
		}
		if (ba.getCount() > 19 && footerView != null)
			lv.addFooterView(footerView);
	}

	/**
	 * Sets the adapter on first use and afterwards only notifies it, so the list refreshes without
	 * being reset.
	 */
	public void showListViewData(ListView lv, BaseAdapter ba, View footerView)
	{
		initListView(lv, ba, footerView);
		if (lv.getAdapter() == null)
		{
			lv.setAdapter(ba);
		} else
		{
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * resetAdapter forces setAdapter even when an adapter is already set, e.g. when ba is a
	 * different adapter instance.
	 */
	public void showListViewData(ListView lv, BaseAdapter ba, View footerView, boolean resetAdapter)
	{
		initListView(lv, ba, footerView);
		if (lv.getAdapter() == null || resetAdapter)
		{
			lv.setAdapter(ba);
		} else
		{
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * @描述 设置标题
	 */
	public boolean setTitle(String title)
	{
		// Returns false, and sets nothing, when the layout has no tvHeaderCenterTitle.
		boolean flag = true;
		if (tvHeaderCenterTitle == null)
		{
			flag = false;
		} else
			tvHeaderCenterTitle.setText(title);
		return flag;
	}

	/**
	 * The status bar height can only be read after layout, so the listener waits for a layout pass
	 * and then gives the viewer the usable size, e.g. a display 1920 high with a 75 status bar
	 * leaves 1845.
	 */
	private void initShowPic()
	{
		if (ivShowPic != null)
		{
			ivShowPic.setOnClickListener(this);
			ivShowPic.setmActivity(this);
			WindowManager manager = this.getWindowManager();
			window_width = manager.getDefaultDisplay().getWidth();
			window_height = manager.getDefaultDisplay().getHeight();
			viewTreeObserver = ivShowPic.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{
					// The listener stays registered, so this guard makes the measurement happen
					// once; if frame.top comes back 0 it is repeated on the next layout.
					if (state_height == 0)
					{
						// 获取状况栏高度
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						state_height = frame.top;
						ivShowPic.setScreen_H(window_height - state_height);
						ivShowPic.setScreen_W(window_width);
					}

				}
			});
		}
	}

	/**
	 * 判断是否登录
	 * 
	 * @param backActivity
	 * @return
	 */
	public boolean checkLogin(final Class<?> backActivity)
	{
		// Returns true at once when a doctor is logged in. Otherwise it shows the dialog and
		// returns false without waiting for an answer; confirming stores backActivity in MyGlobal
		// and starts LoginActivity with request code 1.
		boolean flag = false;
		if (MyGlobal.doctor == null)
		{
			AlertDialog dialog1;
			dialog1 = new AlertDialog.Builder(PublicActivity.this).create();
			dialog1.setTitle("你需要登录后才能继续操作，现在登录？");
			dialog1.setButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
					MyGlobal.backActivity = backActivity;
					Intent intent = new Intent();
					intent.setClass(PublicActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			dialog1.setButton2("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			dialog1.show();
		} else
			flag = true;
		return flag;
	}

	public void showWait(boolean flag)
	{
		if (rlWait != null)
		{
			// A clickable overlay takes the taps while shown, so they don't reach the views behind
			// it.
			if (flag)
			{
				rlWait.setClickable(flag);
				rlWait.setVisibility(View.VISIBLE);
			} else
			{
				rlWait.setClickable(flag);
				rlWait.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hiding also clears the bitmap. Showing turns on the wait overlay first;
	 * PublicImageCallBackImpl gets rlWait and ivShowPic to fill in the image, and a non-null
	 * drawable returned at once by loadDrawable is handed straight to that callback.
	 */
	public void showPic(boolean flag, String picUrl)
	{
		if (rlShowPic != null)
		{
			if (!flag)
			{
				rlShowPic.setVisibility(View.GONE);
				ivShowPic.setImageBitmap(null);
			} else
			{
				showWait(true);
				rlShowPic.setVisibility(View.VISIBLE);
				if (picUrl != null)
				{
					PublicImageCallBackImpl ialImpl = new PublicImageCallBackImpl(rlWait, ivShowPic);
					Drawable loadDrawable = MyGlobal.asyncImageLoader.loadDrawable(picUrl, ialImpl);
					if (loadDrawable != null)
						ialImpl.imageLoaded(loadDrawable);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Tapping the picture or its backdrop closes the viewer.
		switch (v.getId())
		{
		case R.id.bHeaderBack:
			finish();
			break;
		case R.id.rlShowPic:
		case R.id.ivShowPic:
			showPic(false, null);
			break;
		case R.id.ivDeleteText:// 点击删除输入的内容
			etSearch.setText("");
			break;
		}
	}

	/**
	 * 登陆医生
	 * 
	 * @param context
	 * @param acb
	 */
	public static void autoToLogin(Context context, AutoLoginCallBack acb)
	{
		// Answers without any network call when a doctor is already logged in, or when the saved
		// username or password is empty; only with both stored does AutoLogin run, reporting to
		// acb later on the UI thread.
		if (MyGlobal.doctor != null)
		{// 当前已经登陆
			sendResult(acb, true);
		} else
		{// 当前未登陆
			String username = MyUtil.getValue(context, "username");
			String password = MyUtil.getValue(context, "password");
			if (username != null && username.length() > 0 && password != null && password.length() > 0)
			{// 密码有保存
				new AutoLogin(context, acb).execute();
			} else
			{// 密码未保存
				sendResult(acb, false);
			}
		}
	}

	public static void sendResult(AutoLoginCallBack acb, boolean result)
	{
		// A null callback is allowed, and the result is then dropped.
		if (acb != null)
			acb.loginResult(result);
	}

	/**
	 * doInBackground only records the outcome in fields, which onPostExecute reads on the UI
	 * thread once the background work ends.
	 */
	static class AutoLogin extends AsyncTask<Void, Void, String[]>
	{
		private boolean isError = true;
		private boolean refused = false;// 服务器拒绝了保存的账号（网络出错时不是）
		private String msg = "未知错误";
		private Context context;
		private AutoLoginCallBack acb;

		public AutoLogin(Context context, AutoLoginCallBack acb)
		{
			this.context = context;
			this.acb = acb;
		}

		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				String username = MyUtil.getValue(context, "username");
				String password = MyUtil.getValue(context, "password");
				MyGlobal.netService.login(username, password, context);
				isError = false;
			} catch (Exception e)
			{
				isError = true;
				// Only a MyException counts as the server refusing the saved account; other
				// exceptions leave refused false, so the saved credentials are kept.
				refused = e instanceof MyException;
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
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				if (refused)
				{
					// With both values empty, the next autoToLogin fails its length checks and
					// reports false without trying to log in.
					MyUtil.save(context, "username", "");
					MyUtil.save(context, "password", "");
				}
				sendResult(acb, false);
			} else
			{
				sendResult(acb, true);
				// The VoIP credentials are copied into CCPHelper before initVideo starts the SDK;
				// the cast requires the context passed to autoToLogin to be a PublicActivity.
				CCPHelper.VOIP_ID = MyGlobal.doctor.getVoipID();
				CCPHelper.VOIP_PSW = MyGlobal.doctor.getVoipPass();
				CCPHelper.SUB_ID = MyGlobal.doctor.getSubID();
				CCPHelper.SUB_PWD = MyGlobal.doctor.getSubPass();
				((PublicActivity) context).initVideo();
				super.onPostExecute(result);
			}
		}
	}

}
