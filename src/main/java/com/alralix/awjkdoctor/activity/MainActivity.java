/*
 * Shows the home screen: a grid of six menu entries, each a map holding an operType code, a label
 * string and a drawable id, whose taps go to other activities once checkLogin allows it. onCreate
 * starts the push SDK, builds the grid, starts a background version check and then calls
 * autoToLogin, without waiting for the check. The check stores its answer in ma. When its new flag
 * is "0", an update dialog opens with request code 10, and onActivityResult reads ma again to open
 * the download address or finish this screen. The static isRun is true from onStart until
 * onDestroy.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyApp;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;

// 功能说明：主界面
public class MainActivity extends PublicActivity {
	
	/**
	 * Set in onStart and cleared in onDestroy, so it stays true while the screen is stopped but
	 * not destroyed.
	 */
	public static boolean isRun=false;	// Activity是否运行
	
	private GridView gvMenu;	// 菜单列表（GridView）
	/**
	 * Backs the grid. A grid position is the index into this list, which the click listener relies
	 * on to read operType.
	 */
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced on the worker thread by the checkSoft answer. Until then the default instance is
	 * read, which is why checkUpdateBack tests getNewFlag for null.
	 */
	private MyApp ma = new MyApp();	// 更新信息
	
	/**
	 * These codes are the operType values switched on by the click listener, not grid positions.
	 * Only six of them are added to myOper, in initGridView's order.
	 */
	public static final int OPER_MY_PATIENT = 11;	// 我的病人
	public static final int OPER_WAIT_JOB = 12;		// 病人问卷
	public static final int OPER_EXPERT = 14;		// 专家会诊
	public static final int OPER_CLINIC = 15;		// 视频诊所
	public static final int OPER_BESPOKE = 16;		// 预约视频
	public static final int OPER_HIGHT = 17;		// 高血压管理
	public static final int OPER_EMPTY = 18;		// Empty
	public static final int OPER_QUESTION = 13;		// 问卷广场
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init(), whose findViewById calls need this layout.
		setContentView(R.layout.activity_main);
		
		// 注册个推服务(PushService为SDK自带的服务)
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		init();
		
		// 自动登录
		autoToLogin(this, null);
	}
	
	private void init() {
		gvMenu = (GridView)findViewById(R.id.gvMenu);
		gvMenu.setOnItemClickListener(new MyOnItemClickListener());
		// INVISIBLE rather than GONE keeps the hidden back button's space in the header.
		bHeaderBack.setVisibility(View.INVISIBLE);
		initGridView();
		
		// Flag 1 is the version check. Its answer is handled in onPostExecute on the UI thread.
		new ServerConnection(1).execute();
	}
	
	/**
	 * The add order fixes grid order: my-patient at index 0 through question square at index 5.
	 * The "iv" and "tv" keys feed R.id.ivPic and R.id.tvContent through the adapter.
	 */
	private void initGridView(){
        HashMap<String, Object> operMp = new HashMap<String, Object>();
        operMp.put("operType", OPER_MY_PATIENT);
        operMp.put("tv", getString(R.string.main_m_mp));
        operMp.put("iv", R.drawable.main_m_mp);
        myOper.add(operMp);
        
        HashMap<String, Object> operWj = new HashMap<String, Object>();
        operWj.put("operType", OPER_WAIT_JOB);
        operWj.put("tv", getString(R.string.main_m_wj));
        operWj.put("iv", R.drawable.main_m_wj);
        myOper.add(operWj);
        
        HashMap<String, Object> operE = new HashMap<String, Object>();
        operE.put("operType", OPER_EXPERT);
        operE.put("tv", getString(R.string.main_m_e));
        operE.put("iv", R.drawable.main_m_e);
        myOper.add(operE);
        
        HashMap<String, Object> operC = new HashMap<String, Object>();
        operC.put("operType", OPER_CLINIC);
        operC.put("tv", getString(R.string.main_m_c));
        operC.put("iv", R.drawable.main_m_c);
        myOper.add(operC);
        
        HashMap<String, Object> operH = new HashMap<String, Object>();
        operH.put("operType", OPER_HIGHT);
        operH.put("tv", getString(R.string.main_m_h));
        operH.put("iv", R.drawable.main_m_h);
        myOper.add(operH);
        
        HashMap<String, Object> operQ = new HashMap<String, Object>();
        operQ.put("operType", OPER_QUESTION);
        operQ.put("tv", getString(R.string.main_m_q));
        operQ.put("iv", R.drawable.main_m_q);
        myOper.add(operQ);
        
        //将菜单数据封装在SimpleAdapter中
        SimpleAdapter saMyOper = new SimpleAdapter(this,
        	myOper,							//数据源
        	R.layout.gv_main_menu,		//menu的显示样式
            //下面两个对应map中的两个key
            new String[]{"iv", "tv"},
            //下面两个对应R.layout.gv_main_menu中的两个组件ID
            new int[]{R.id.ivPic, R.id.tvContent});
        //将adapter添加到gvMenu中
        gvMenu.setAdapter(saMyOper);
	}
	
	@Override
    public void onStart() {
        isRun = true;
        super.onStart();
    }

	@Override
    protected void onDestroy() {
        isRun = false;
        super.onDestroy();
    }
	
	// 系统软件更新
	// 重写onActivityResult方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 10 is the request code used by checkUpdateBack; any other code goes to the superclass.
		if (requestCode == 10) {
			// The dialog's "sure" opens the download URL in the browser.
			if (resultCode == PublicDialogActivity.RESULT_SURE) {
				// 用浏览器打开最新版本下载地址
				Uri uri = Uri.parse(ma.getDownloadURL());  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
			}
			
			// Runs after either dialog answer, so a forced update closes the home screen even when
			// the user declines.
			if (ma.getUpdateFlag().equals("2")) {	// 强制更新
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// 开启更新提示框
	private void checkUpdateBack() {
		// Only "0" opens the dialog. Null covers the case where checkSoft has not yet replaced ma.
		if (ma.getNewFlag() != null && ma.getNewFlag().equals("0")) {
			Intent dialogIntent = new Intent();
			dialogIntent.putExtra("title", "更新提示");
			dialogIntent.putExtra("content", ma.getUpdateContent());
			dialogIntent.setClass(MainActivity.this, PublicDialogActivity.class);
			// The answer comes back through onActivityResult with request code 10.
			startActivityForResult(dialogIntent, 10);
		}
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid has no header, so position indexes myOper directly, e.g. position 2 gives
			// OPER_EXPERT.
			int operType = (Integer)myOper.get(position).get("operType");	// 获取当前operType
			
			Intent intent = new Intent();
			switch (operType) {
			case OPER_MY_PATIENT:
				// checkLogin receives the target class. The activity starts only when it returns
				// true.
				if (checkLogin(MyPatientActivity.class)) {
					intent.setClass(MainActivity.this, MyPatientActivity.class);
					startActivity(intent);
				}
				break;
				
			case OPER_WAIT_JOB:
				if (checkLogin(WaitJobActivity.class)) {
					intent.setClass(MainActivity.this, WaitJobActivity.class);
					startActivity(intent);
				}
				break;
			
			case OPER_EXPERT:
				if (checkLogin(ExpertActivity.class)) {
					intent.setClass(MainActivity.this, ExpertActivity.class);
					startActivity(intent);
				}
				break;
				
			case OPER_QUESTION:
				if (checkLogin(SquareActivity.class)) {
					intent.setClass(MainActivity.this, SquareActivity.class);
					startActivity(intent);
				}
				break;
				
			case OPER_CLINIC:
				if (checkLogin(ClinicActivity.class)) {
					intent.setClass(MainActivity.this, ClinicActivity.class);
					startActivity(intent);
				}
				break;
				
			case OPER_BESPOKE:
				// MyGlobal.webUrl is set before the login check, whether or not the check passes.
				MyGlobal.webUrl = MyGlobal.myBespokeUrl;
				if (checkLogin(WebVideoSetActivity.class)) {
					intent.setClass(MainActivity.this, WebVideoSetActivity.class);
					startActivity(intent);
				}
				break;
				
			case OPER_HIGHT:
				if (checkLogin(HightManageActivity.class)) {
					intent.setClass(MainActivity.this, HightManageActivity.class);
					startActivity(intent);
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * doInBackground writes isError, msg and ma off the UI thread, and onPostExecute reads them on
	 * the UI thread after it. The String[] result is always null.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts true and is cleared only if the whole switch finishes without throwing.
		 */
		private boolean isError = true;	// 执行异常
		private String msg = "未知错误";	// 提示信息
		private int flag = 1;
		
		public ServerConnection(int flag) {
			this.flag = flag;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1: {
					// Sends this app's version code. The answer becomes ma, which checkUpdateBack
					// and onActivityResult read.
					ma = MyGlobal.netService.checkSoft(MyUtil.getVersionCode(MainActivity.this));	// 检查版本更新
					break;
				}
				default:
					break;
				}
				
				isError = false;
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Hides the wait indicator on every outcome, before the error check.
			showWait(false);
			if (isError == true) {// 如果异常
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {	// 如果正确执行了
				switch (flag) {
				case 1:
					// Opens the update dialog only after a successful check.
					checkUpdateBack();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
