/*
 * Reply screen for an existing post. It needs both the sfID and qID extras and closes with a toast
 * if either is missing; otherwise it shows the picture section from SubmitActivity. On send it
 * checks the trimmed text. A background task then resizes each attached picture into saveSDPath
 * and calls MyGlobal.netService.newOrRetPost with the post ID, the doctor ID, the forum ID, a null
 * title, the text and the resized files. On success the caller gets result code 1 with a "flag"
 * extra of "2", and the screen closes.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;

public class SubmitPostActivity extends SubmitActivity {
    private String qID;
    private String sfID;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.spost_title));

        init();
    }

    private void init() {
        // The IDs are checked in order, so a missing forum ID ends the screen before the post ID
        // is read.
        sfID = getIntent().getStringExtra("sfID");
        if (sfID == null) {
            Toast.makeText(this, "无法获取版块ID", Toast.LENGTH_LONG).show();
            finish();
        } else {
            qID = getIntent().getStringExtra("qID");
            if (qID == null) {
                Toast.makeText(this, "无法获取帖子ID", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The picture sections become visible only when both IDs are present.
                isShowUploadFile(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonSendQ:
            toSendQ();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    private void toSendQ() {
        content = etDes.getText().toString().trim();
        // Only the body is required here; this screen sends no title.
        if (content == null || content.length() == 0) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_LONG).show();
            return;
        }
        // 提交
        new ServerConnection(1).execute();
    }

    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        private boolean isError = true;
        private String msg = "未知错误";
        private int flag = 1;

        public ServerConnection(int flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            showWait(true);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                switch (flag) {
                case 1:
                    int size = MyGlobal.arrayUploadFile.size();
                    File[] files = new File[size];
                    MyUpload mu;
                    String filePath;
                    String newFilePath;
                    // Same resizing as the new-post screen: each picture goes through
                    // ImgUtil.getZoomImage. It is saved under its list index, a dot and
                    // MyUtil.getLastFileName of the source, so the names differ within one send.
                    for (int i = 0; i < size; i++) {
                        mu = MyGlobal.arrayUploadFile.get(i);
                        filePath = mu.getFilePath();
                        newFilePath = ImgUtil.getZoomImage(
                                SubmitPostActivity.this.maxSize, filePath,
                                SubmitPostActivity.this.saveSDPath, i + "."
                                        + MyUtil.getLastFileName(new File(filePath)));
                        files[i] = new File(newFilePath);
                    }
                    // The title is null here, and qID fills the first argument, which the new-post
                    // screen leaves null.
                    MyGlobal.netService.newOrRetPost(qID,
                            MyGlobal.doctor.getDoctorId(), sfID, null, content, files);
                    break;
                default:
                    break;
                }
                isError = false;
            } catch (Exception e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            showWait(false);
            if (isError) {
                Toast.makeText(SubmitPostActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                switch (flag) {
                case 1:
                    Toast.makeText(SubmitPostActivity.this, "提交成功",
                            Toast.LENGTH_LONG).show();
                    // The caller receives result code 1 and the extra flag "2" in a Bundle.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                    break;
                default:
                    break;
                }
                super.onPostExecute(result);
            }

        }

    }
}
