/*
 * Collects a doctor's registration details and up to maxPic photos, submits them on a background
 * ServerConnection, and shows a success panel. Photos come from the camera or the gallery through
 * onActivityResult. That method resolves each image's file path, keeps a 100 by 100 thumbnail,
 * appends a MyUpload to the shared MyGlobal.arrayUploadFile and refreshes the gvSelectPic grid.
 * init clears that list on creation, so entries left from earlier use are not sent. Tapping the
 * header text runs checkRegister, which copies the trimmed fields into the RegisterForm and starts
 * the task only when the required fields are filled and the terms box is checked; the task writes
 * a scaled copy of each photo and passes the files with the form to netService.register.
 */
package com.alralix.awjkdoctor.activity;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.SelectPicAdapter;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.entity.RegisterForm;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 注册
 */
public class RegisterActivity extends PublicActivity {
    /**
     * 用于标识获取已选取图片的类型
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1; // 拍照获取
    /**
     * These request codes let onActivityResult tell gallery results from camera results; only the
     * gallery result carries its URI in the returned Intent.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2; // 相册选择获取
    /**
     * 显示已经选取图片的GridView
     */
    public GridView gvSelectPic;
    /**
     * 开始选择图片Button
     */
    public Button buttonSelectPic;
    /**
     * 选取图片的Adapter
     */
    public SelectPicAdapter spa;
    /**
     * 选取图片的位置LinearLayout
     */
    public LinearLayout llToGetPic;
    /**
     * 选取图片类型的Button
     */
    public Button buttonPic, buttonC;
    /** 用于存放图片的Uri */
    public Uri photoUri;
    /** 在SD卡中保存的图片路径 */
    public String picPath;
    /** 系统最多可上传的图片数目 */
    public int maxPic = 10;
    /** 注册提交到服务器的表格 */
    private RegisterForm rf = new RegisterForm();
    /**
     * tvRegister is the header's right-hand text, made visible in onCreate and used as the submit
     * control.
     */
    private TextView tvRegister, tvAgree;
    private EditText etUsername, etName, etPassword1, etPassword2, etHospitalName, etOffice, etDoctorTitle,
            etOfficePhone, etEmail, etGood;
    /** 注册成功的提示窗 */
    private RelativeLayout rlSuccess;
    private Button buttonClose;
    private CheckBox cbAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(getString(R.string.r_title));
        gvSelectPic = (GridView) findViewById(R.id.gvSelectPic);
        buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
        buttonPic = (Button) findViewById(R.id.buttonPic);
        buttonC = (Button) findViewById(R.id.buttonC);
        buttonSelectPic.setOnClickListener(this);
        buttonPic.setOnClickListener(this);
        buttonC.setOnClickListener(this);
        llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
        llToGetPic.setOnClickListener(this);
        tvRegister = (TextView) findViewById(R.id.tvHeaderRight);
        tvRegister.setVisibility(View.VISIBLE);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword1 = (EditText) findViewById(R.id.etPassword1);
        etPassword2 = (EditText) findViewById(R.id.etPassword2);
        etName = (EditText) findViewById(R.id.etName);
        etHospitalName = (EditText) findViewById(R.id.etHospitalName);
        etOffice = (EditText) findViewById(R.id.etOffice);
        etDoctorTitle = (EditText) findViewById(R.id.etDoctorTitle);
        etOfficePhone = (EditText) findViewById(R.id.etOfficePhone);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etGood = (EditText) findViewById(R.id.etGood);
        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(this);
        // 注册成功
        rlSuccess = (RelativeLayout) findViewById(R.id.rlShowSuccessRet);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        tvAgree = (TextView) findViewById(R.id.tvAgree);
        tvAgree.setOnClickListener(this);
        // 初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 清空图片路径
        MyGlobal.arrayUploadFile.clear();
        // The click listener is attached here; onClick routes the header view's ID to
        // checkRegister.
        tvRegister.setText(R.string.r_to_register);
        tvRegister.setOnClickListener(this);
    }

    /**
     * 验证用户信息
     */
    private void checkRegister() {
        int count = MyGlobal.arrayUploadFile.size();// 图片数量
        // Every field is trimmed, so input of only spaces counts as empty in the check below.
        rf.setDcotorTitle(etDoctorTitle.getText().toString().trim());
        rf.setDoctorName(etName.getText().toString().trim());
        rf.setGood(etGood.getText().toString().trim());
        rf.setHospitalName(etHospitalName.getText().toString().trim());
        rf.setLoginName(etUsername.getText().toString().trim());
        rf.setOfficeName(etOffice.getText().toString().trim());
        rf.setOfficePhone(etOfficePhone.getText().toString().trim());
        rf.setPassword1(etPassword1.getText().toString().trim());
        rf.setPassword2(etPassword2.getText().toString().trim());
        rf.setEmail(etEmail.getText().toString().trim());

        // 不能为空
        if (rf.getLoginName() == null || rf.getLoginName().length() == 0 || rf.getPassword1() == null
                || rf.getPassword1().length() == 0 || rf.getPassword2() == null || rf.getPassword2().length() == 0
                || rf.getOfficePhone() == null || rf.getOfficePhone().length() == 0 || rf.getDoctorName() == null
                || rf.getDoctorName().length() == 0) {
            // Required fields are login name, both passwords, office phone and doctor name; the
            // rest may be blank.
            Toast.makeText(this, "请填写必要信息！", Toast.LENGTH_SHORT).show();
        } else if (!cbAgree.isChecked()) {
            // The terms checkbox is tested only after the required fields pass, so a user missing
            // both sees only the first message.
            Toast.makeText(this, "您必须同意服务条款才能注册", Toast.LENGTH_SHORT).show();
        } else {
            // rf is fully filled on the UI thread before the task starts, and the background
            // thread only reads it.
            new ServerConnection(1).execute();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is used only by the terms-link case.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.llToGetPic:
            // 隐藏取图片按钮
            llToGetPic.setVisibility(View.GONE);
            break;
        case R.id.buttonPic:
            // 选取图片
            pickPhoto();
            // The chooser panel is hidden after the gallery picker is launched; the outcome
            // arrives in onActivityResult.
            llToGetPic.setVisibility(View.GONE);
            break;
        case R.id.buttonC:
            // 拍照
            takePhoto();
            // 隐藏取图片按钮
            llToGetPic.setVisibility(View.GONE);
            break;
        case R.id.buttonSelectPic:
            // With maxPic at 10 and ten photos already chosen, this shows the limit message and
            // returns, which also skips super.onClick for this tap.
            if (MyGlobal.arrayUploadFile.size() >= maxPic) {
                // 最多只能上传maxPic张图片
                Toast.makeText(this, "最多只能上传" + maxPic + "张图片", Toast.LENGTH_LONG).show();
                return;
            } else {
                // 显示取图片按钮
                llToGetPic.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.tvAgree:
            // MyGlobal.webUrl is set from MyGlobal.serverUrl before WebActivity starts with the
            // r_server title.
            MyGlobal.webUrl = MyGlobal.serverUrl;
            intent.putExtra("title", getString(R.string.r_server));
            intent.setClass(this, WebActivity.class);
            startActivity(intent);
            break;
        case R.id.buttonClose:
            // The close button belongs to the success panel, so it ends the screen after
            // registration.
            finish();
            break;
        case R.id.tvHeaderRight:
            // 验证注册信息
            checkRegister();
            break;

        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * 初始化GridView，显示已选中的图片
     */
    private void initGridView() {
        // The adapter is built and attached only once; later calls just notify it, so the grid
        // picks up the photo just appended.
        if (spa == null) {
            spa = new SelectPicAdapter(this);
        }
        if (gvSelectPic.getAdapter() == null) {
            gvSelectPic.setAdapter(spa);
        } else {
            // 刷新
            spa.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success both sources continue with photoUri: the gallery branch takes it from the
        // result, and the camera branch uses the URI inserted by takePhoto.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PIC_BY_PICK_PHOTO)// 直接从相册获取
            {
                if (data == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }

                photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String[] pojo = { MediaStore.Images.Media.DATA };
            // The MediaStore DATA column gives the image's file path, which is kept for the
            // upload; the thumbnail alone is not enough for the upload.
            Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
            picPath = null;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                picPath = cursor.getString(columnIndex);
                // 4.0以上系统不需要关闭cursor
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            }
            // If the URI has no DATA row or the value is null, nothing is added and only the error
            // message is shown.
            if (picPath == null) {// 图片没有文件路径
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                InputStream is = getContentResolver().openInputStream(photoUri);
                // The full image is decoded only to build the preview thumbnail below.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                // 压缩
                bmp = ImgUtil.zoomBitmap(bmp, 100, 100);
                MyUpload mu = new MyUpload();
                mu.setBmp(bmp);
                mu.setFilePath(picPath);
                // 放入
                MyGlobal.arrayUploadFile.add(mu);
                // 更新已选中图片的GridView
                initGridView();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {// 取消拍照，删除预先插入的空图片
            // When the camera is cancelled or fails, the empty MediaStore entry created by
            // takePhoto is deleted so no blank image remains.
            getContentResolver().delete(photoUri, null, null);
        }
    }

    private void takePhoto() {
        // Mounted external storage is required because the camera output goes to an entry in
        // external MediaStore images.
        if (isHasSdcard()) {
            // 由系统生成图片名称
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // 系统图片在内存卡中的路径
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
        // Opens a picker over external images; the chosen item's URI comes back through the result
        // Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 检测是否有SD卡
     * 
     * @return
     */
    public boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as present; any other state, such as read-only, returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 服务器交互线程
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        private boolean isError = true;// 是否错误（默认是错误的）
        private String msg = "未知错误";
        private int flag = 1;

        public ServerConnection(int flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            // 显示等待条
            showWait(true);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                switch (flag) {
                case 1:// 提交注册信息
                    int size = MyGlobal.arrayUploadFile.size();
                    // 压缩图片
                    File[] files = new File[size];
                    for (int i = 0; i < size; i++) {
                        MyUpload mu = MyGlobal.arrayUploadFile.get(i);
                        String filePath = mu.getFilePath();
                        // Each photo is scaled through ImgUtil.getZoomImage with maxSize into
                        // saveSDPath. The output is named by its list index, a dot and
                        // MyUtil.getLastFileName of the source file, so the third photo's name
                        // starts with "2.". The files array keeps the selection order.
                        String imgPath = ImgUtil.getZoomImage(maxSize, filePath, saveSDPath, i + "."
                                + MyUtil.getLastFileName(new File(filePath)));
                        files[i] = new File(imgPath);
                    }
                    // Sends the form prepared by checkRegister together with the scaled files; any
                    // exception here leaves isError true.
                    MyGlobal.netService.register(rf, files);
                    break;
                default:
                    break;
                }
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
            // 隐藏等待条
            showWait(false);
            // On failure the form keeps its contents, so the user can submit again.
            if (isError) {
                // 注册错误（显示错误信息）
                Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                switch (flag) {
                case 1:// 成功则显示成功提示窗
                    // The success panel's close button finishes the activity.
                    rlSuccess.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                super.onPostExecute(result);
            }
        }
    }
}
