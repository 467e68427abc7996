/*
 * Screen for starting a new post in a sub-forum the user can change. It needs the sfID extra and
 * closes without it; otherwise it shows the title, category and picture sections and loads the
 * sub-forum list in the background (flag 2). initSort turns that list into dialog names and
 * preselects the entry whose ID equals sfID. Picking another entry in the dialog updates newSFID.
 * On send (flag 1), each attached picture is resized into saveSDPath, and the post goes to newSFID
 * through newOrRetPost. On success, the caller gets result 1 if the category was unchanged;
 * otherwise the forum list of the chosen category opens.
 */
package com.alralix.awjkdoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.entity.SubForum;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.util.ArrayList;

public class SubmitNewPostActivity extends SubmitActivity {
    /**
     * The background task with flag 2 fills this list. sorts and currentS index into it, so its
     * order must match theirs.
     */
    private ArrayList<SubForum> sf = new ArrayList<SubForum>();
    private String[] sorts;
    private RelativeLayout rlSort;
    private TextView tvForumName;
    private LinearLayout llTitle;
    /**
     * The forum the screen was opened for. newSFID starts equal to it and follows the dialog
     * choice; comparing the two after a send decides where the screen leads.
     */
    private String sfID;
    private EditText etTitle;
    private String title;
    private String content;
    private int currentS = 0;
    private String newSFID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.snp_title));
        rlSort = (RelativeLayout) findViewById(R.id.rlSort);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        tvForumName = (TextView) findViewById(R.id.tvForumName);
        etTitle = (EditText) findViewById(R.id.etTitle);

        init();
    }

    private void init() {
        // Without the sfID extra there is no forum to post into, so the screen closes.
        sfID = getIntent().getStringExtra("sfID");
        if (sfID == null) {
            Toast.makeText(this, "无法获取版块ID", Toast.LENGTH_LONG).show();
            finish();
        } else {
            newSFID = sfID;
            isShowUploadFile(true);
            rlSort.setVisibility(RelativeLayout.VISIBLE);
            llTitle.setVisibility(RelativeLayout.VISIBLE);
            // 点击版块名选择分类
            tvForumName.setOnClickListener(this);
            // 获取版块列表
            new ServerConnection(2).execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonSendQ:
            toSendQ();
            break;
        case R.id.tvForumName:
            showMyDialog();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * Builds names parallel to sf and finds the opening forum's index. For example, with IDs a, b,
     * c and sfID b, currentS becomes 1 and b's name is shown. If no ID matches, currentS keeps its
     * previous value.
     */
    private void initSort() {
        int size = sf.size();
        sorts = new String[size];
        for (int i = 0; i < size; i++) {
            SubForum s = sf.get(i);
            sorts[i] = s.getName();
            if (s.getId().equals(sfID)) {
                currentS = i;
            }
        }
        if (size > 0) {
            tvForumName.setText(sf.get(currentS).getName());
        }
    }

    private void showMyDialog() {
        // sf stays empty until the flag 2 task succeeds, so the dialog cannot open before that.
        if (sf.size() == 0) {
            Toast.makeText(this, "无法获取分类列表", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("选择分类")
                    .setSingleChoiceItems(sorts, currentS,
                            new SortRadioOnClick()).create();
            ad.show();
        }
    }

    private void toSendQ() {
        // Sending needs the category list for the same reason, plus a non-empty title and body
        // after trimming.
        if (sf.size() == 0) {
            Toast.makeText(this, "无法获取分类列表", Toast.LENGTH_LONG).show();
            return;
        }
        title = etTitle.getText().toString().trim();
        content = etDes.getText().toString().trim();
        if (title == null || title.length() == 0 || content == null || content.length() == 0) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_LONG).show();
            return;
        }
        //   提交
        new ServerConnection(1).execute();
    }

    /**
     * Two requests share this task: 1 uploads the post and 2 loads the sub-forum list. The worker
     * thread only sets isError and msg; the UI thread acts on them.
     */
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
                    // Each picture goes to ImgUtil.getZoomImage with maxSize and saveSDPath. It is
                    // saved under its index, a dot and MyUtil.getLastFileName of the source file;
                    // for example, the third picture's name starts with "2.". The returned paths
                    // are uploaded, not the originals.
                    for (int i = 0; i < size; i++) {
                        mu = MyGlobal.arrayUploadFile.get(i);
                        filePath = mu.getFilePath();
                        newFilePath = ImgUtil.getZoomImage(SubmitNewPostActivity.this.maxSize,
                                filePath,SubmitNewPostActivity.this.
                                saveSDPath, i
                                        + "."
                                        + MyUtil.getLastFileName(new File(
                                                filePath)));
                        files[i] = new File(newFilePath);
                    }
                    // Passes null as the first argument, where the reply screen passes its post
                    // ID, and sends the title this screen collects.
                    MyGlobal.netService.newOrRetPost(null,
                            MyGlobal.doctor.getDoctorId(), newSFID,
                            title, content, files);
                    break;
                case 2:
                    sf.addAll(MyGlobal.netService.getSubForum());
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
                Toast.makeText(SubmitNewPostActivity.this, msg, Toast.LENGTH_LONG)
                        .show();
            } else {
                switch (flag) {
                case 1:
                    Toast.makeText(SubmitNewPostActivity.this, "提交成功",
                            Toast.LENGTH_LONG).show();
                    // If the category is unchanged, the caller gets result code 1. If it changed,
                    // the list screen for the chosen sub-forum opens instead, using currentS,
                    // which SortRadioOnClick set together with newSFID.
                    if (newSFID.equals(sfID)) {
                        setResult(1);
                        finish();
                    } else {
                        SubForum s= sf.get(currentS);
                        Intent intent=new Intent();
                        intent.putExtra("sfID", s.getId());
                        intent.putExtra("title", s.getName());
                        intent.setClass(SubmitNewPostActivity.this, ForumListActivity.class);
                        SubmitNewPostActivity.this.startActivity(intent);
                        finish();
                    }
                    break;
                case 2:
                    // Runs on the UI thread once sf is filled, so the forum name can be set here.
                    initSort();
                    break;
                default:
                    break;
                }
                super.onPostExecute(result);
            }

        }

    }

    /**
     * which is a position in sorts, and sorts matches sf position for position, so the same index
     * picks the SubForum and its ID.
     */
    class SortRadioOnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            currentS = which;
            SubForum s = sf.get(currentS);
            newSFID = s.getId();
            tvForumName.setText(s.getName());
        }
    }

}
