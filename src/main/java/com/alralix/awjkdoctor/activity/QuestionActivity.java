/*
 * Lets the user write a description, attach up to three images taken with the camera or picked
 * from the gallery, and upload them against a question, a video or a health record, chosen by the
 * retType extra. Each image result arrives in onActivityResult, which looks up the file path in
 * the media store, shows a 55x55 thumbnail and stores the path in the first free of
 * picPath1..picPath3. On send, ServerConnection scales each stored image on a background thread
 * and passes them to the netService call that matches retType. When that call succeeds, the
 * activity finishes with the result code its caller expects.
 */
package com.alralix.awjkdoctor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 上传图文界面
 * 1.传视频疑问 retType=2  videoID
 * 2.传问题记录 retType=1 qID
 * 3.传健康记录 retType=3 userArchId
 *
 */
public class QuestionActivity extends PublicActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells camera results from gallery
	 * results by these values.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Decides which id field onCreate reads, which upload call runs and which result code is
	 * returned; defaults to 1 when the extra is missing.
	 */
	private int retType=1;
	private String qID=null;
	private String videoID;
	private String userArchId;
	private Button buttonSelectPic;
	private Button buttonPic;
	private Button buttonC;
	private Button buttonSendQ;
	private EditText etDes;
	private LinearLayout llToGetPic;
	private ImageView ivSelectPic1;
	private ImageView ivSelectPic2;
	private ImageView ivSelectPic3;
	private RelativeLayout rlSelect1;
	private RelativeLayout rlSelect2;
	private RelativeLayout rlSelect3;
	private ImageView ivDel1;
	private ImageView ivDel2;
	private ImageView ivDel3;
	/**
	 * picPath holds the path just resolved in onActivityResult; picPath1..3 are the three slots,
	 * where null means free. Slots are filled only in onActivityResult and cleared only by the
	 * ivDel buttons.
	 */
	private String picPath;
	private String picPath1;
	private String picPath2;
	private String picPath3;
	/**
	 * For the camera this is the empty media row inserted in takePhoto, which the camera writes
	 * into; for the gallery it is the picked item. onActivityResult reads the image from it in
	 * both cases.
	 */
	private Uri photoUri;
	//压缩长宽
	private int maxSize=1000;
	/**
	 * Output folder handed to ImgUtil.getZoomImage for the scaled copies that are uploaded.
	 */
	private String saveSDPath="awjk/upload/";
	
	/**
	 * Trimmed description, written by toSendQ on the UI thread and read by the background upload.
	 */
	private String content="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		this.setTitle(getString(R.string.q_title));
		Intent in=getIntent();
		retType=in.getIntExtra("retType", 1);
		// Only used when retType is 2, as an index into MyGlobal.arrayVideo, so it must point at
		// an existing element there.
		int position=in.getIntExtra("position", 0);
		if(retType==1){//问题记录
			qID=in.getStringExtra("qID");
		}else if(retType==2){//视频提问
			videoID=MyGlobal.arrayVideo.get(position).getId();
		}else if(retType==3){//健康档案
			userArchId=in.getStringExtra("userArchId");
			
		}
		etDes=(EditText)findViewById(R.id.etDes);
		buttonSelectPic=(Button)findViewById(R.id.buttonSelectPic);
		buttonPic=(Button)findViewById(R.id.buttonPic);
		buttonC=(Button)findViewById(R.id.buttonC);
		buttonSendQ=(Button)findViewById(R.id.buttonSendQ);
		buttonSelectPic.setOnClickListener(this);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonSendQ.setOnClickListener(this);
		
		llToGetPic=(LinearLayout)findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		ivSelectPic1=(ImageView)findViewById(R.id.ivSelectPic1);
		ivSelectPic2=(ImageView)findViewById(R.id.ivSelectPic2);
		ivSelectPic3=(ImageView)findViewById(R.id.ivSelectPic3);
		
		rlSelect1=(RelativeLayout)findViewById(R.id.rlSelect1);
		rlSelect2=(RelativeLayout)findViewById(R.id.rlSelect2);
		rlSelect3=(RelativeLayout)findViewById(R.id.rlSelect3);
		
		ivDel1=(ImageView)findViewById(R.id.ivDel1);
		ivDel2=(ImageView)findViewById(R.id.ivDel2);
		ivDel3=(ImageView)findViewById(R.id.ivDel3);
		ivDel1.setOnClickListener(this);
		ivDel2.setOnClickListener(this);
		ivDel3.setOnClickListener(this);
		init();
	}
	private void init(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llToGetPic:
			// Tapping the chooser overlay outside its buttons just hides it.
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonPic:
			pickPhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonC:
			takePhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonSelectPic:
			// The chooser only opens while a slot is free, so onActivityResult normally has
			// somewhere to put the image.
			if(picPath1!=null&&picPath2!=null&&picPath3!=null){
				Toast.makeText(QuestionActivity.this, "一次最多上传3张图片，请删除一张", Toast.LENGTH_LONG).show();
				return;
			}
			llToGetPic.setVisibility(View.VISIBLE);
			break;
		case R.id.ivDel1:
			// Freeing a slot makes it the target of the next image, since slots fill in order 1,
			// 2, 3; e.g. with slots 1 and 3 filled, deleting nothing but 2 means the next image
			// goes to slot 2.
			picPath1=null;
			rlSelect1.setVisibility(View.GONE);
			ivSelectPic1.setImageBitmap(null);
			break;
		case R.id.ivDel2:
			picPath2=null;
			rlSelect2.setVisibility(View.GONE);
			ivSelectPic2.setImageBitmap(null);
			break;
		case R.id.ivDel3:
			picPath3=null;
			rlSelect3.setVisibility(View.GONE);
			ivSelectPic3.setImageBitmap(null);
			break;
		case R.id.buttonSendQ:
			toSendQ();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/** 选图片返回 
	 * 
	 * @param requestCode
	 * 			SELECT_PIC_BY_TACK_PHOTO=1;//打照片返回
	 * 			SELECT_PIC_BY_PICK_PHOTO=2;//选图片返回
	 * @param resultCode	
	 * @param data
	 */
	// 对startActivityForResult返回的数据进行处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result carries no usable data Intent, so photoUri from takePhoto is used as is;
		// only gallery results replace it.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {// 选picture
				if (data == null) {
					Toast.makeText(QuestionActivity.this, "选择图片文件出错",
							Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(QuestionActivity.this, "选择图片文件出错",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// The DATA column gives the file path on disk, which the upload later needs because
			// ImgUtil.getZoomImage works from a path.
			String[] pojo = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			// 开启一个游标，指向数据库的图片文件数据
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				picPath = cursor.getString(columnIndex);
				// 如果是4.0以前的版本，直接调用cursor.close()方法。
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
			// Without a file path the image could not be scaled for upload, so it is rejected here
			// rather than at send time.
			if (picPath == null) {// 图片没有文件路径
				Toast.makeText(QuestionActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
				return;
			}
			 Bitmap bmp ;
			 int sX=55;
			 int sY=55;
			try {
				// The same file may fill only one slot; picPath is non-null here, so equals is
				// safe against empty slots.
				if(picPath.equals(picPath1)||picPath.equals(picPath2)||picPath.equals(picPath3)){
					Toast.makeText(QuestionActivity.this, "已经选择了该图片",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The thumbnail is decoded from the content URI, while the upload later reads the
				// file by its path.
				InputStream is = getContentResolver().openInputStream(photoUri);
				bmp = ImgUtil.zoomBitmap(BitmapFactory.decodeStream(is), sX, sY);
				is.close();
				// The first free slot in order 1, 2, 3 takes the image; if all three were full,
				// the image is shown nowhere and not stored.
				if(picPath1==null){
					rlSelect1.setVisibility(View.VISIBLE);
					ivSelectPic1.setImageBitmap(null);
					ivSelectPic1.setImageBitmap(bmp);
					picPath1=picPath;
				}else if(picPath2==null){
					rlSelect2.setVisibility(View.VISIBLE);
					ivSelectPic2.setImageBitmap(null);
					ivSelectPic2.setImageBitmap(bmp);
					picPath2=picPath;
				}else if(picPath3==null){
					rlSelect3.setVisibility(View.VISIBLE);
					ivSelectPic3.setImageBitmap(null);
					ivSelectPic3.setImageBitmap(bmp);
					picPath3=picPath;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(QuestionActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
			}
			
			super.onActivityResult(requestCode, resultCode, data);

		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {// 取消拍照，删除预先插入的空图片
			getContentResolver().delete(photoUri, null, null);
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		if (isHasSdcard()) {
			// An empty media row is inserted first and passed as EXTRA_OUTPUT, so the camera saves
			// the full-size picture into it and onActivityResult can query its path.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = QuestionActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			
			startActivityForResult(intent,  SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(QuestionActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		QuestionActivity.this.startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public boolean isHasSdcard() {
		// Only MEDIA_MOUNTED counts; any other state, including read-only mounting, returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	private void toSendQ(){
		// Trimming means a description of only spaces is rejected; images are optional, so an
		// upload can carry none.
		content=etDes.getText().toString().trim();
		if(content==null||content.length()==0){
			Toast.makeText(QuestionActivity.this, "请填写诊断结果", Toast.LENGTH_LONG).show();
			return;
		}
		new ServerConnection(3).execute();
	}
	// ////////////////////////////AsyncTask
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			if (flag == 3) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 3:// 上传问题
					// Index 0, 1 and 2 match slots 1, 2 and 3; an empty slot leaves a null entry,
					// so the array passed on always has length 3.
					File files[]=new File[3];
					String newFilePath;
					if(picPath1!=null&&picPath1.length()>0){
						 // The slot-number prefix gives copies from different slots different
						 // names even when the source files share a name.
						 newFilePath=ImgUtil.getZoomImage(maxSize, picPath1,saveSDPath,
								 "1."+MyUtil.getLastFileName(new File(picPath1)));
						 files[0]=new File(newFilePath);
					}
					if(picPath2!=null&&picPath2.length()>0){
						 newFilePath=ImgUtil.getZoomImage(maxSize, picPath2,saveSDPath,
								 "2."+MyUtil.getLastFileName(new File(picPath2)));
						 files[1]=new File(newFilePath);
					}
					if(picPath3!=null&&picPath3.length()>0){
						 newFilePath=ImgUtil.getZoomImage(maxSize, picPath3,saveSDPath,
								 "3."+MyUtil.getLastFileName(new File(picPath3)));
						 files[2]=new File(newFilePath);
					}
					if(retType==1){
						MyGlobal.netService.subQuestion(qID, content,files);
					}else if(retType==2){
						MyGlobal.netService.subVideoQuestion(videoID, content,files);
					}else if(retType==3){
						MyGlobal.netService.subRecord(userArchId, content, files);
					}
					break;
				default:
					break;
				}
				// Reached only when the upload call returned without throwing.
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Hidden on both outcomes so the wait indicator from onPreExecute never stays up.
			showWait(false);
			if (isError) {
				Toast.makeText(QuestionActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 3:
					Toast.makeText(QuestionActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					// Question records get result code 1 with extra "flag"="2"; video and
					// health-record uploads get their caller's success code with an empty Intent.
					if(retType==1){
						Bundle bundle=new Bundle();
						bundle.putString("flag", "2");
						intent.putExtras(bundle);
						QuestionActivity.this.setResult(1,intent);
						QuestionActivity.this.finish();
					}else if(retType==2){
						QuestionActivity.this.setResult(VideoParticularActivity.SUCCESS_RET,intent);
						QuestionActivity.this.finish();
					}else if(retType==3){
						QuestionActivity.this.setResult(WebRecordActivity.SUCCESS_RECORD,intent);
						QuestionActivity.this.finish();
					}
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
