/*
 * Builds the personal screen: a header showing the logged-in doctor from MyGlobal.doctor and a
 * six-row menu held as maps in myOper. Row taps are dispatched by the stored "operType" value, and
 * most open another activity only when checkLogin accepts that target class. Logout runs
 * ServerConnection with flag 1, whose background call to netService.logout must succeed before
 * logoutBack shuts down CCPCall, blanks the saved credentials and redraws the header. The header
 * is re-read from MyGlobal.doctor on creation, after logout and whenever an activity started for a
 * result returns.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hisun.phone.core.voice.CCPCall;
import com.alralix.awjkdoctor.adapter.MyAdapter;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.service.ImageCallBackSrcImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyActivity extends PublicActivity {
	public static final int OPER_MSG=11;
	public static final int OPER_VIDEO=12;
	public static final int OPER_ATTENTION=13;
	public static final int OPER_COLLECTION=14;
	public static final int OPER_SET=15;
	public static final int OPER_LOGOUT=16;
	private ListView lvMyOper;
	private ImageView ivUserPhoto;
	private TextView tvUsername;
	/**
	 * Each row map carries "operType", an icon resource under "iv" and a label under "tv" for
	 * MyAdapter; the list index equals the ListView position used on click.
	 */
	private ArrayList<HashMap<String,Object>> myOper=new ArrayList<HashMap<String,Object>>();//功能列表数据
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		setTitle(getString(R.string.m_my));//设置头部文字
		bHeaderBack.setVisibility(View.INVISIBLE);
		lvMyOper=(ListView)findViewById(R.id.lvMyOper);
		lvMyOper.setOnItemClickListener(new LvOperListener());
		
		ivUserPhoto=(ImageView)findViewById(R.id.ivUserPhoto);
		tvUsername=(TextView)findViewById(R.id.tvUsername);
		init();
	}
	/*
	 * 初始化所有数据输入、绑定监听
	 */
	private void init(){
		initUserMsg();
		initLvData();
	}
	/*
	 * 更新用户信息
	 */
	private void initUserMsg(){
		Doctor doctor=MyGlobal.doctor;
		// With no logged-in doctor the header falls back to the default name and photo instead of
		// keeping earlier values.
		if(doctor==null){
			Toast.makeText(MyActivity.this, "您未登录，无法获取相关信息", Toast.LENGTH_SHORT).show();
			unInitUserMsg();
		}else{
			tvUsername.setText(doctor.getName());
			if(doctor.getPhotoUrl()!=null){
				String imageUrl=doctor.getPhotoUrl();
				
				// loadDrawable is handed a callback bound to ivUserPhoto; only a non-null returned
				// drawable is applied here directly.
				Drawable cachedImage=MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackSrcImpl(ivUserPhoto));
				if(cachedImage!=null){
					ivUserPhoto.setImageDrawable(cachedImage);
				}
				
			}
		}
		
	}
	private void unInitUserMsg(){
		tvUsername.setText(R.string.m_user);
		ivUserPhoto.setImageResource(R.drawable.doctor_photo_default);
	}
	/*
	 * 初始化功能列表数据
	 * */
	private void initLvData(){
		// Builds the rows only while myOper is empty, so another call cannot append duplicates;
		// insertion order fixes positions, e.g. position 5 is OPER_LOGOUT.
		if(myOper.size()<=0){
			
			HashMap<String,Object> map1=new HashMap<String,Object>();
			map1.put("operType", OPER_MSG);
			map1.put("iv", R.drawable.my_msg);
			map1.put("tv", getString(R.string.m_msg));
			myOper.add(map1);
			
			HashMap<String,Object> map2=new HashMap<String,Object>();
			map2.put("operType", OPER_VIDEO);
			map2.put("iv", R.drawable.my_video);
			map2.put("tv", getString(R.string.m_video));
			myOper.add(map2);
			
			HashMap<String,Object> map3=new HashMap<String,Object>();
			map3.put("operType", OPER_ATTENTION);
			map3.put("iv", R.drawable.my_expert);
			map3.put("tv", getString(R.string.m_attention));
			myOper.add(map3);
			
			HashMap<String,Object> map4=new HashMap<String,Object>();
			map4.put("operType", OPER_COLLECTION);
			map4.put("iv", R.drawable.my_collection);
			map4.put("tv", getString(R.string.m_collection));
			myOper.add(map4);
			
			HashMap<String,Object> map5=new HashMap<String,Object>();
			map5.put("operType", OPER_SET);
			map5.put("iv", R.drawable.my_set);
			map5.put("tv", getString(R.string.m_set));
			myOper.add(map5);
			
			HashMap<String,Object> map6=new HashMap<String,Object>();
			map6.put("operType", OPER_LOGOUT);
			map6.put("iv", R.drawable.my_logout);
			map6.put("tv", getString(R.string.m_logout));
			myOper.add(map6);
			
			adapter=new MyAdapter(this,myOper);
			lvMyOper.setAdapter(adapter);
		}
	}
	
	class LvOperListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the code back from the row map by position; the cast unboxes the Integer put
			// there by initLvData.
			int operType=(Integer)myOper.get(position).get("operType");
			Intent intent=new Intent();
			switch (operType) {
			case OPER_MSG:
				if(checkLogin(MsgManageActivity.class)){
					intent.setClass(MyActivity.this, MsgManageActivity.class);
					// Started for a result so that onActivityResult refreshes the header when
					// message management closes.
					startActivityForResult(intent,1);
				}
				break;
			case OPER_VIDEO:
				if(checkLogin(MyVideoActivity.class)){
					intent.setClass(MyActivity.this, MyVideoActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_ATTENTION:
				if(checkLogin(MyExpertActivity.class)){
					intent.setClass(MyActivity.this, MyExpertActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_COLLECTION:
				
				break;
			case OPER_SET:
				if(checkLogin(SetActivity.class)){
					intent.setClass(MyActivity.this, SetActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_LOGOUT:
				new ServerConnection(1).execute();
				break;
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, re-reading MyGlobal.doctor so the header matches
		// the current login.
		initUserMsg();
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void logoutBack(){
		// Runs on the UI thread after a successful server logout: the CCPCall session is shut
		// down, the stored username and password are overwritten with empty strings, then the
		// header is redrawn.
		CCPCall.shutdown();
		MyUtil.save(MyActivity.this, "username", "");
		MyUtil.save(MyActivity.this, "password", "");
		initUserMsg();
	}
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * isError starts true and msg holds a default text; isError is cleared only once
		 * doInBackground gets past the switch, and an exception replaces msg with its message.
		 */
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		public ServerConnection(int flag){
			this.flag=flag;
		}
		@Override
		protected void onPreExecute() {
			
			//Loading...
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.logout(MyActivity.this);
					
					break;
				default:
					break;
				}
				isError=false;
			} catch (Exception e) {
				isError=true;
				msg=e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

 

		@Override
		protected void onPostExecute(String[] result) {
			//Complete loading...
			showWait(false);
			// This runs on the UI thread, so the wait indicator is hidden and either the error is
			// toasted or the flag's follow-up runs.
			if(isError){
				Toast.makeText(MyActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch (flag) {
				case 1:
					logoutBack();
					break;
				}
				super.onPostExecute(result);
			}	
		}

	}
}
