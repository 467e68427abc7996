/*
 * Shows a paged list of square questions in a pull-to-refresh MyListView and opens
 * QuestionParticularActivity for a tapped row. Each page is loaded on a background
 * ServerConnection task. onCreate wires the footer "load more" button, the refresh listener and
 * the item listener, then init starts the first load with the wait indicator. The list data lives
 * in MyGlobal.arrayQuestion: this screen reads it for the paging cursor, and the detail screen
 * reads it by index. tailID and resetAdapter are shared by the listeners and the task: a refresh
 * clears the cursor and the adapter, while "load more" sets the cursor to the last loaded
 * question's ID and keeps the adapter.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.QuestionListAdapter;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 广场问题列表
 */
public class QuestionListSquareActivity extends PublicActivity {
    /**
     * 问题列表的Adapter
     */
    public QuestionListAdapter qAdapter;
    /**
     * 问题列表的ListView
     */
    public MyListView lvQuestion;
    /**
     * ListView的尾部View
     */
    public View lvFooterViewQ;
    /**
     * 加载更多数据的Button
     */
    public Button buttonMoreQ;
    /**
     * 如果为true，则重置adapter
     */
    public boolean resetAdapter = false;

    /**
     * 尾部的问题ID
     */
    public String tailID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list_square);
        setTitle(getString(R.string.qls_title));
        lvFooterViewQ = getLayoutInflater().inflate(R.layout.listview_footerview, null);
        buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
        buttonMoreQ.setOnClickListener(this);
        lvQuestion = (MyListView) findViewById(R.id.lvQuestion);
        lvQuestion.setonRefreshListener(new MyRefreshListener());
        lvQuestion.setOnItemClickListener(new MyOnItemClickListener());
        // 初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Only the first load shows the wait indicator; refresh and "load more" pass false, since
        // the footer button shows its own loading text and the list header waits for
        // onRefreshComplete.
        new ServerConnection(1, true).execute();
    }

    /**
     * 展示问题列表
     */
    public void showQuestionRecordData() {
        // The adapter is created only when null, so a refresh (which nulls qAdapter) gets a fresh
        // adapter, while "load more" keeps appending through the current one.
        if (qAdapter == null) {
            qAdapter = new QuestionListAdapter(lvQuestion.getContext());
        }
        // resetAdapter is passed so showListViewData can tell a refresh apart from appending a
        // further page.
        showListViewData(lvQuestion, qAdapter, lvFooterViewQ, resetAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loadMoreData:
            // 加载更多
            resetAdapter = false;
            // The button stays disabled until onPostExecute re-enables it, so a second page
            // request cannot start while one is running.
            buttonMoreQ.setText(R.string.loading);
            buttonMoreQ.setEnabled(false);
            int size = MyGlobal.arrayQuestion.size();
            // The last loaded question's ID is the paging cursor sent to the server; a null
            // tailID, as set by refresh, asks for the first page.
            tailID = MyGlobal.arrayQuestion.get(size - 1).getId();
            new ServerConnection(1, false).execute();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * ListView的点击事件
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // Subtracts one so the row position matches the index in MyGlobal.arrayQuestion that
            // the detail screen reads; for example, the row at position 1 opens index 0.
            intent.putExtra("position", position - 1);
            intent.setClass(QuestionListSquareActivity.this, QuestionParticularActivity.class);
            startActivity(intent);
        }
    }

    /**
     * ListView的刷新
     */
    class MyRefreshListener implements MyListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // All three are reset before the task starts, because doInBackground reads tailID and
            // showQuestionRecordData checks qAdapter and resetAdapter once the load ends.
            resetAdapter = true;
            qAdapter = null;
            tailID = null;
            new ServerConnection(1, false).execute();
        }
    }

    /**
     * 服务器交互线程
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        /**
         * isError starts true and is cleared only after the server call returns without throwing.
         */
        private boolean isError = true;
        private String msg = "未知错误";
        private boolean isShowWait = true;
        private int flag = 1;

        public ServerConnection(int flag, boolean isShowWait) {
            this.flag = flag;
            this.isShowWait = isShowWait;
        }

        @Override
        protected void onPreExecute() {
            showWait(isShowWait);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                switch (flag) {
                case 1:// 获取广场问题列表
                    MyGlobal.netService.getQuestionListSquare(tailID);
                    break;
                default:
                    break;
                }
                // Reached only when no exception was thrown; a flag other than 1 makes no call but
                // still counts as success.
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
            // The result is always null; the outcome reaches onPostExecute through isError and
            // msg.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            showWait(false);
            // These resets run on both success and failure, so the footer button is never left
            // disabled and the refresh header is always closed.
            buttonMoreQ.setText(R.string.button_getdata);
            buttonMoreQ.setEnabled(true);
            lvQuestion.onRefreshComplete();
            if (isError) {
                Toast.makeText(QuestionListSquareActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                switch (flag) {
                case 1:// 展示问题列表
                    showQuestionRecordData();
                    break;
                default:
                    break;
                }
                super.onPostExecute(result);
            }
        }
    }
}
