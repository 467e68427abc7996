/*
 * Shows one question and its records in a MyListView, loaded page by page through a background
 * ServerConnection. It also lets a verified doctor open SubmitQuestionActivity to answer. The
 * question comes from a non-empty "qID" extra, or otherwise from MyGlobal.arrayQuestion at the
 * "position" extra passed by the square list. tailID is the paging cursor shared by onClick,
 * onActivityResult and the task: null loads from the start with a wait indicator, and otherwise
 * the last ID in MyGlobal.arrayQuestionParticular requests the next page. A failed load shows the
 * error and closes the screen.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.QuestionRecordParticularAdapter;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 问题详情
 */
public class QuestionParticularActivity extends PublicActivity {
    /**
     * 问题的ListView
     */
    private MyListView lvQP;
    /**
     * 问题的Adapter
     */
    private QuestionRecordParticularAdapter qpAdapter;
    /**
     * ListView的尾部View
     */
    private View lvFooterViewQP;
    /**
     * 问题
     */
    private Question q;
    /**
     * 图片服务器地址
     */
    private String picURL = MyGlobal.getMyPicUrl;
    /**
     * 位置
     */
    private int position = 0;
    /**
     * 尾部的问题ID
     */
    private String tailID = null;
    /**
     * 作答按钮
     */
    public Button buttonRes;
    /**
     * 问题ID
     */
    public String qID;
    /**
     * 加载更多数据的Button
     */
    private Button buttonLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_particular);
        setTitle(getString(R.string.qp_title));
        Intent intent = getIntent();
        // Without the extra, position defaults to 0, so the first question in
        // MyGlobal.arrayQuestion is used.
        position = intent.getIntExtra("position", 0);
        qID = intent.getStringExtra("qID");
        buttonRes = (Button) findViewById(R.id.buttonRes);
        buttonRes.setOnClickListener(this);
        lvFooterViewQP = getLayoutInflater().inflate(R.layout.listview_footerview, null);
        buttonLoadMore = (Button) lvFooterViewQP.findViewById(R.id.loadMoreData);
        buttonLoadMore.setOnClickListener(this);
        lvQP = (MyListView) findViewById(R.id.lvQuestionParticular);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // A non-empty qID takes priority; only its ID is set on the new Question, which is the
        // only field the task and wantRet read from q.
        if (qID != null && qID.length() > 0) {
            q = new Question();
            q.setId(qID);
        } else {
            q = MyGlobal.arrayQuestion.get(position);
        }
        if (q == null) {
            // Returning after finish keeps the load from starting when there is no question.
            finish();
            return;
        }
        new ServerConnection(1).execute();
    }

    /**
     * 传入图片的服务器地址
     * 
     * @param picURL
     */
    public void setPicURL(String picURL) {
        // This has effect only if called before the adapter exists, because qpAdapter is built
        // once with the picURL current at that moment.
        this.picURL = picURL;
    }

    /**
     * 显示问题列表
     */
    private void showQuestionRecordParticularData() {
        if (qpAdapter == null) {
            // The adapter is created once and reused, so later pages and reloads go through the
            // same instance.
            qpAdapter = new QuestionRecordParticularAdapter(lvQP.getContext(), picURL, this);
        }
        // 展示listview的数据
        showListViewData(lvQP, qpAdapter, lvFooterViewQP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 with flag "2" causes a reload. The request code is not checked. Clearing
        // tailID reloads from the first page, which also shows the wait indicator.
        if (resultCode == 1) {
            Bundle data1 = data.getExtras();
            String flag = data1.getString("flag");
            // 刷新
            if (flag != null && flag.equals("2")) {
                tailID = null;
                new ServerConnection(1).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loadMoreData:
            // size already holds the last index; for example, 20 loaded records give index 19,
            // whose ID becomes the cursor.
            int size = MyGlobal.arrayQuestionParticular.size() - 1;
            buttonLoadMore.setText(R.string.loading);
            // The button stays disabled until onPostExecute runs, so paging requests cannot
            // overlap.
            buttonLoadMore.setEnabled(false);
            tailID = MyGlobal.arrayQuestionParticular.get(size).getId();
            new ServerConnection(1).execute();
            break;
        case R.id.buttonRes:
            wantRet();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * 想回答问题
     */
    private void wantRet() {
        // Accounts that have not passed the check get a toast instead of the answer screen.
        if (!MyGlobal.doctor.isCheck()) {
            Toast.makeText(this, "您的账号还在审核中，无法进行此操作", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("qID", q.getId());
            intent.setClass(this, SubmitQuestionActivity.class);
            // Request code 1; the outcome is handled in onActivityResult by result code and the
            // "flag" extra.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 服务器交互线程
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
            // The wait indicator appears only for the first page or a reload; paging relies on the
            // footer button's loading text instead.
            if (tailID == null) {
                // 显示等待条
                showWait(true);
            }
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                switch (flag) {
                case 1:// 获取问题列表（可做翻页显示）
                    // Sends the question's ID with the cursor; a null tailID asks for the first
                    // page.
                    MyGlobal.netService.getQuestionParticular(q.getId(), tailID);
                    break;
                default:
                    break;
                }
                // Cleared only when the call returned without throwing.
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
            showWait(false);
            // Reset on both outcomes so the footer button is never left disabled.
            buttonLoadMore.setText(R.string.button_getdata);
            buttonLoadMore.setEnabled(true);
            if (isError) {
                Toast.makeText(QuestionParticularActivity.this, msg, Toast.LENGTH_SHORT).show();
                // The screen closes on any failed load, including a failed later page, not only
                // the first load.
                finish();
            } else {
                switch (flag) {
                case 1:// 显示问题列表
                    showQuestionRecordParticularData();
                    break;
                default:
                    break;
                }
                super.onPostExecute(result);
            }
        }
    }
}
