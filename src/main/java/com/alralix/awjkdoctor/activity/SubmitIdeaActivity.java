/*
 * Feedback form built on SubmitActivity's layout: it shows the email field and replaces the
 * description hint. On send it posts the trimmed description and the email text through
 * MyGlobal.netService.subIdea in a background AsyncTask, then shows a toast and closes on success.
 * Clicks pass through this onClick first and then through SubmitActivity's, so the picture buttons
 * keep working.
 */
package com.alralix.awjkdoctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.tools.MyGlobal;

public class SubmitIdeaActivity extends SubmitActivity {
    public EditText etEmail;
    public LinearLayout llEmail;
    public String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.si_title));
        llEmail = (LinearLayout) findViewById(R.id.llEmail);
        etEmail = (EditText) findViewById(R.id.etEmail);

        // Calls this class's private init, which is a different method from SubmitActivity's init;
        // that one already ran inside super.onCreate.
        init();
    }

    private void init() {
        llEmail.setVisibility(LinearLayout.VISIBLE);
        etDes.setHint(R.string.si_et_hint);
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
        // An empty description stops the send; the email is passed as typed, even when empty.
        if (content == null || content.length() == 0) {
            Toast.makeText(this, "请填内容", Toast.LENGTH_LONG).show();
            return;
        }
        //   提交
        new ServerConnection(1).execute();
    }

    /**
     * flag picks the request, and only 1 is handled. doInBackground runs on a worker thread and
     * records the outcome in isError and msg; onPostExecute reads them on the UI thread to show
     * either the error text or success.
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
                    MyGlobal.netService.subIdea(content,etEmail.getText().toString());
                    break;
                default:
                    break;
                }
                isError = false;
            } catch (Exception e) {
                isError = true;
                // The exception's message becomes the toast text.
                msg = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            showWait(false);
            if (isError) {
                Toast.makeText(SubmitIdeaActivity.this, msg, Toast.LENGTH_LONG)
                        .show();
            } else {
                switch (flag) {
                case 1:
                    Toast.makeText(SubmitIdeaActivity.this, "提交成功",
                            Toast.LENGTH_LONG).show();
                    // The screen closes only after a confirmed send, so the typed text stays if
                    // the request failed.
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
