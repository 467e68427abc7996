/*
 * Base screen for writing text and attaching up to maxPic pictures; subclasses add their own send
 * action. Pictures come from the gallery through pickPhoto or from the camera through takePhoto.
 * Each of these starts an outside activity and ends in onActivityResult. That method looks up the
 * image's file path through MediaStore, decodes a small thumbnail, adds a MyUpload to the shared
 * MyGlobal.arrayUploadFile and refreshes the grid through initGridView. The list is cleared on
 * create, and subclasses later read it to build the upload. photoUri carries state from the start
 * of the camera request to the handling of its result.
 */
package com.alralix.awjkdoctor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.SelectPicAdapter;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.IOException;
import java.io.InputStream;

public class SubmitActivity extends PublicActivity {
    /**
     * onClick checks this limit before it opens the picture chooser; with 10 pictures already in
     * MyGlobal.arrayUploadFile, a tap only shows a toast.
     */
    public int maxPic = 10;// 最大上传片数
    public GridView gvSelectPic;// 添加图片
    public Button buttonSelectPic;// 选择图片按钮
    public Button buttonPic;// 在手机图库选择图片按钮
    public Button buttonC;// 拍照按钮
    public Button buttonSendQ;// 发送按钮
    public SelectPicAdapter spa;
    public EditText etDes;

    public LinearLayout llUploadPicture;
    public LinearLayout llSelectPic;

    public LinearLayout llToGetPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit);

        setTitle(getString(R.string.s_title));
        gvSelectPic = (GridView) findViewById(R.id.gvSelectPic);

        buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
        buttonPic = (Button) findViewById(R.id.buttonPic);
        buttonC = (Button) findViewById(R.id.buttonC);
        buttonSendQ = (Button) findViewById(R.id.buttonSendQ);

        buttonSelectPic.setOnClickListener(this);
        buttonPic.setOnClickListener(this);
        buttonC.setOnClickListener(this);
        buttonSendQ.setOnClickListener(this);

        llUploadPicture = (LinearLayout) findViewById(R.id.llUploadPicture);
        llSelectPic = (LinearLayout) findViewById(R.id.llSelectPic);
        llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
        llToGetPic.setOnClickListener(this);

        etDes = (EditText) findViewById(R.id.etDes);

        // Calls SubmitActivity's own private init. A subclass that declares its own init does not
        // replace this call, so the shared list is cleared on every create before the subclass
        // setup runs.
        init();
    }

    private void init() {
        // The picture list lives in MyGlobal, outside this activity, so it must be emptied here or
        // pictures chosen on an earlier screen would be shown and uploaded again.
        MyGlobal.arrayUploadFile.clear();
    }

    /**
     * Shows or hides both picture sections together; subclasses that accept pictures call it with
     * true.
     */
    public void isShowUploadFile(boolean isShow) {
        if (isShow) {
            llUploadPicture.setVisibility(LinearLayout.VISIBLE);
            llSelectPic.setVisibility(LinearLayout.VISIBLE);
        } else {
            llUploadPicture.setVisibility(LinearLayout.GONE);
            llSelectPic.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the chooser panel itself closes it without choosing a source.
        case R.id.llToGetPic:
            llToGetPic.setVisibility(LinearLayout.GONE);
            break;
        case R.id.buttonSelectPic:
            if (MyGlobal.arrayUploadFile.size() >= maxPic) {
                Toast.makeText(this, "最多只能上传" + maxPic + "张图片",
                        Toast.LENGTH_LONG).show();
                return;
            } else {
                llToGetPic.setVisibility(LinearLayout.VISIBLE);
            }
            break;
        // Each source button hides the chooser right after starting the outside activity; its
        // result arrives later in onActivityResult.
        case R.id.buttonPic:
            pickPhoto();
            llToGetPic.setVisibility(LinearLayout.GONE);
            break;
        case R.id.buttonC:
            takePhoto();
            llToGetPic.setVisibility(LinearLayout.GONE);
            break;
        default:
            break;
        }

        // Every click reaches this call except the over-limit case, which returns earlier.
        super.onClick(v);
    }

    /**
     * Creates the adapter only once. The first call attaches it to the grid, and later calls only
     * tell it that the shared list changed.
     */
    public void initGridView() {
        if (spa == null) {
            spa = new SelectPicAdapter(this);
        }
        if (gvSelectPic.getAdapter() == null) {
            gvSelectPic.setAdapter(spa);
        } else {
            spa.notifyDataSetChanged();
        }
    }

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    /**
     * takePhoto sets this before the camera starts; for the gallery, onActivityResult sets it from
     * the reply. The common path in onActivityResult reads it for both sources.
     */
    public Uri photoUri;
    public String picPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // There is nothing to read from data here, because the camera wrote into the photoUri
            // row that takePhoto inserted.
            case SELECT_PIC_BY_TACK_PHOTO:
                break;

            case SELECT_PIC_BY_PICK_PHOTO:
                if (data == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }

                photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                break;

            default:
                break;
            }

            // Reads the file path stored in the MediaStore DATA column for photoUri. That path is
            // kept for the later upload, while the stream below only feeds the thumbnail.
            String[] pojo = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
            picPath = null;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                picPath = cursor.getString(columnIndex);
                // Below SDK level 14 the cursor is closed here; on later levels it is left to the
                // activity that manages it through managedQuery.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            }
            if (picPath == null) {// 图片没有文件路径
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                InputStream is = getContentResolver().openInputStream(photoUri);
                // The decoded image goes to ImgUtil.zoomBitmap with 100 and 100, and only that
                // result is kept as the grid thumbnail.
                Bitmap bmp = ImgUtil.zoomBitmap(BitmapFactory.decodeStream(is), 100, 100);
                is.close();
                MyUpload mu = new MyUpload();
                mu.setBmp(bmp);
                mu.setFilePath(picPath);
                MyGlobal.arrayUploadFile.add(mu);
                initGridView();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            }
            // The early returns above skip this call.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {// 取消拍照，删除预先插入的空图片
            getContentResolver().delete(photoUri, null, null);
        }
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {
        // The camera starts only when external storage is mounted, because its output row is
        // created under EXTERNAL_CONTENT_URI.
        if (isHasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 下面这句指定调用相机拍照后的照片存储的路径
            ContentValues values = new ContentValues();
            // Inserting an empty row reserves a content URI for the camera to write into; if the
            // user cancels, onActivityResult deletes this row.
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册获取图片
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The reply carries the chosen image's URI in data, which onActivityResult reads.
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * Returns true only for the MEDIA_MOUNTED state; a read-only mount or a missing card gives
     * false.
     */
    public boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }
}
