/*
 * Shows the doctor's pending jobs in a list. onCreate wires up the list and starts a background
 * fetch. ServerConnection loads the jobs off the UI thread and replaces arrayWaitJob, and showData
 * then binds or refreshes the adapter. Tapping a row reads its numeric type and opens either the
 * chat screen in a mode chosen by that type or the warning screen. The static isRun flag is true
 * only between onStart and onStop, so other code can tell whether this screen is showing.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.WaitJobAdapter;
import com.alralix.awjkdoctor.entity.WaitJob;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class WaitJobActivity extends PublicActivity {
    /**
     * Static, so it is shared across instances; onStart sets it and onStop clears it.
     */
    public static boolean isRun = false;
    private MyListView lvWaitJob;
    /**
     * The background fetch replaces this list as a whole rather than filling it, so any reference
     * taken earlier still points at the old list.
     */
    private ArrayList<WaitJob> arrayWaitJob = new ArrayList<WaitJob>();
    private WaitJobAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_job);
        setTitle(getString(R.string.wj_title));
        lvWaitJob = (MyListView) this.findViewById(R.id.lvWaitJob);
        lvWaitJob.setOnItemClickListener(new MyOnItemClickListener());

        init();
    }

    /**
     * Flag 1 selects the job-list request inside ServerConnection.
     */
    private void init() {
        new ServerConnection(1).execute();
    }

    @Override
    public void onStart() {
        isRun = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isRun = false;
        super.onStop();
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list has a header row at position 0
            position -= 1;
            WaitJob wj = arrayWaitJob.get(position);
            // The type arrives as text and is parsed here, so non-numeric text throws
            // NumberFormatException. Values outside 1 to 6 match no case and the click does
            // nothing; for example, type "4" opens HightWarnActivity with no extras.
            int type = Integer.valueOf(wj.getType());
            Intent intent = new Intent();

            switch (type) {
            case 1:
                intent.putExtra("qaType", ChatMyActivity.FORM_ALL_P);
                intent.setClass(WaitJobActivity.this, ChatMyActivity.class);
                startActivity(intent);
                break;

            case 2:

                // Types 2 and 3 are the only ones that pass the group id gID along with the chat
                // mode.
                intent.putExtra("gID", wj.getgID());
                intent.putExtra("qaType", ChatMyActivity.FORM_SYS);
                intent.setClass(WaitJobActivity.this, ChatMyActivity.class);
                startActivity(intent);

                break;

            case 3:
                intent.putExtra("gID", wj.getgID());
                intent.putExtra("qaType", ChatMyActivity.FORM_C_P);
                intent.setClass(WaitJobActivity.this, ChatMyActivity.class);
                startActivity(intent);
                break;

            case 4:
                intent.setClass(WaitJobActivity.this, HightWarnActivity.class);
                startActivity(intent);
                break;

            case 5:
                intent.putExtra("qaType", ChatMyActivity.FORM_DOCTOR_DOCTOR);
                intent.setClass(WaitJobActivity.this, ChatMyActivity.class);
                startActivity(intent);
                break;

            // Type 6 opens the same FORM_SYS mode as type 2, but without a gID.
            case 6:
                intent.putExtra("qaType", ChatMyActivity.FORM_SYS);
                intent.setClass(WaitJobActivity.this, ChatMyActivity.class);
                startActivity(intent);
                break;
            }
        }

    }

    /**
     * The adapter is created on the first successful load; later calls only tell the existing
     * adapter to redraw.
     */
    public void showData() {
        if (adapter == null) {
            adapter = new WaitJobAdapter(lvWaitJob.getContext(), arrayWaitJob);
            lvWaitJob.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One-shot task whose flag picks the request. It shows the wait indicator, runs the network
     * call in doInBackground, then on the UI thread either toasts the error message or runs the
     * display step for that flag.
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        /**
         * isError and msg are written on the background thread and read in onPostExecute, which
         * AsyncTask runs only after doInBackground has returned.
         */
        private boolean isError = true;
        /**
         * This default text is shown only if no caught exception replaces it with its own message.
         */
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
                    arrayWaitJob = MyGlobal.netService.getWaitJob();
                    break;
                }
                isError = false;
            } catch (Exception e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            }
            // The return value carries nothing; the outcome reaches onPostExecute through isError
            // and msg.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            showWait(false);
            if (isError) {
                Toast.makeText(WaitJobActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                switch (flag) {
                case 1:
                    showData();
                    break;
                }
                super.onPostExecute(result);
            }
        }
    }

}
