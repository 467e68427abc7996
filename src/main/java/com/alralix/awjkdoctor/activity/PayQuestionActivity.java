/*
 * Shows the payment state of an order found by the "qaDataID" extra. init closes the activity when
 * the id is missing or empty. Otherwise it shows the wait indicator and starts a flag 1 task that
 * fetches the order into the order field. On success getOrderBack chooses the unpaid or paid panel
 * by the status string "1". Each branch sets its time line and then the shared title and message
 * through initPay.
 */
package com.alralix.awjkdoctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.Order;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

public class PayQuestionActivity extends PublicActivity {
	private TextView tvPayTitle, tvPayContent, tvPayTime;
	private RelativeLayout rlPayOk, rlPayWait;

	private Order order;
	private String qaDataID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_question);
		setTitle(getString(R.string.pq_title));

		tvPayTitle = (TextView) findViewById(R.id.tvPayTitle);
		tvPayContent = (TextView) findViewById(R.id.tvPayContent);
		tvPayTime = (TextView) findViewById(R.id.tvPayTime);
		rlPayOk = (RelativeLayout) findViewById(R.id.rlPayOk);
		rlPayWait = (RelativeLayout) findViewById(R.id.rlPayWait);

		init();
	}

	private void init() {
		qaDataID = getIntent().getStringExtra("qaDataID");

		if (qaDataID == null || qaDataID.length() == 0) {
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The wait indicator is shown here rather than in onPreExecute and is hidden in
			// onPostExecute.
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	/**
	 * Shared by both branches: the title is the doctor's name followed by the pq_no_pay_title
	 * string, and the content is the order's display message.
	 */
	private void initPay() {
		tvPayTitle.setText(this.order.getDoctorName()+
				getString(R.string.pq_no_pay_title));
		tvPayContent.setText(this.order.getShowMsg());
	}

	private void initNoPay() {
		// Only the wait panel is made visible in this branch.
		rlPayWait.setVisibility(View.VISIBLE);
		tvPayTime.setText("要求付款时间："
				+ MyUtil.pareToDate(this.order.getInsertTime(),
						"yyyy-MM-dd HH:mm:ss"));
		initPay();
	}

	private void initIsPay() {
		rlPayOk.setVisibility(View.VISIBLE);
		tvPayTime.setText("付款时间："
				+ MyUtil.pareToDate(this.order.getPayTime(),
						"yyyy-MM-dd HH:mm:ss"));
		initPay();
	}

	private void getOrderBack() {
		// Any status other than "1", including an empty string, takes the paid branch.
		if (this.order.getStauts().equals("1")) {// 1未支付
			initNoPay();
		} else {
			initIsPay();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					order = MyGlobal.netService.getOrder(qaDataID);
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
		protected void onPostExecute(final String[] result) {
			showWait(false);
			// On error no panel is made visible and the fields stay unfilled.
			if (isError) {
				Toast.makeText(PayQuestionActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					getOrderBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
