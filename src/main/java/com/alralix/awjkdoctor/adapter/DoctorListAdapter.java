/*
 * Lists the doctors in MyGlobal.arrayDoctor. Each row shows name, title, hospital, office,
 * specialty text and photo, plus buttons to follow, unfollow or leave a message. Each button
 * handler remembers its row's position: follow and unfollow run a background request through
 * MyGlobal.netService, and message opens the chat screen. A successful unfollow removes the doctor
 * from the global list and refreshes the list. Every action requires a logged-in doctor in
 * MyGlobal.doctor.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.activity.ChatActivity;
import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class DoctorListAdapter extends BaseAdapter {
    /**
     * Cache of built rows keyed by position, checked first in getView.
     */
    private SparseArray<View> rowViews = new SparseArray<View>();
    private Context context;
    /**
     * Decides which of the two attention buttons each row shows; only rows built after a change
     * use the new value.
     */
    private boolean isShowAttentionButton = true;
    /**
     * Scratch field holding the doctor of the row currently being built.
     */
    private Doctor doctor;
    /**
     * Used as the context for toasts, the wait indicator and starting the chat screen.
     */
    private PublicActivity pa;

    public DoctorListAdapter(Context context, PublicActivity pa) {
	this.context = context;
	this.pa = pa;
    }

    public void setShowAttentionButton(boolean isShowAttentionButton) {
	this.isShowAttentionButton = isShowAttentionButton;
    }

    @Override
    public int getCount() {
	return MyGlobal.arrayDoctor.size();
    }

    @Override
    public Object getItem(int position) {
	return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// convertView is ignored; reuse is decided only by the rowViews cache.
	View rowView = rowViews.get(position);
	if (rowView == null) {
	    LayoutInflater layoutInflater = LayoutInflater.from(context);
	    View view = layoutInflater.inflate(R.layout.listview_content_doctor, null);
	    doctor = MyGlobal.arrayDoctor.get(position);
	    LinearLayout llConstructTitle = (LinearLayout) view.findViewById(R.id.llConstructTitle);
	    TextView tvConstructTitle = (TextView) view.findViewById(R.id.tvConstructTitle);
	    ImageView ivDoctorPhoto = (ImageView) view.findViewById(R.id.ivDoctorPhoto);
	    TextView tvName = (TextView) view.findViewById(R.id.tvName);
	    TextView tvTitleName = (TextView) view.findViewById(R.id.tvTitleName);
	    TextView tvHospital = (TextView) view.findViewById(R.id.tvHospital);
	    TextView tvOffice = (TextView) view.findViewById(R.id.tvOffice);
	    TextView tvGood = (TextView) view.findViewById(R.id.tvGood);

	    Button buttonQuestion = (Button) view.findViewById(R.id.buttonQuestion);
	    Button buttonAttention = (Button) view.findViewById(R.id.buttonAttention);
	    Button buttonNoAttention = (Button) view.findViewById(R.id.buttonNoAttention);

	    // Each button gets its own listener holding this row's position, so the click handler
	    // knows which doctor to act on.
	    buttonQuestion.setOnClickListener(new MyOnClick(position));
	    buttonAttention.setOnClickListener(new MyOnClick(position));
	    buttonNoAttention.setOnClickListener(new MyOnClick(position));

	    // The heading block is made visible only for doctors flagged to show a position; otherwise
	    // the layout's setting stays.
	    if (doctor.isShowPosition()) {
		llConstructTitle.setVisibility(View.VISIBLE);
		tvConstructTitle.setText(doctor.getPositionName());
	    }

	    // Exactly one of the two buttons shows: true shows follow, false shows unfollow.
	    if (isShowAttentionButton) {
		buttonAttention.setVisibility(View.VISIBLE);
		buttonNoAttention.setVisibility(View.GONE);
	    } else {
		buttonAttention.setVisibility(View.GONE);
		buttonNoAttention.setVisibility(View.VISIBLE);
	    }

	    tvName.setText(doctor.getName());
	    tvTitleName.setText(doctor.getTitleName());
	    tvHospital.setText(doctor.getHospital());
	    tvOffice.setText(doctor.getOffice());
	    // The label from resources is placed before the doctor's specialty text.
	    tvGood.setText(context.getString(R.string.dl_doctor_good) + doctor.getGood());

	    // The default photo is set as the background, and a loaded photo is set as the image
	    // drawable on top of it.
	    ivDoctorPhoto.setBackgroundResource(R.drawable.user_photo);
	    if (doctor.getPhotoUrl() != null) {
		String imageUrl = doctor.getPhotoUrl();
		Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivDoctorPhoto));
		if (cachedImage != null) {
		    ivDoctorPhoto.setImageDrawable(cachedImage);
		}
	    }

	    rowViews.put(position, rowView);
	    rowView = view;
	}

	return rowView;
    }

    private class MyOnClick implements android.view.View.OnClickListener {
	private int position;

	public MyOnClick(int position) {
	    this.position = position;
	}

	@Override
	public void onClick(View v) {
	    // Checked before any action, so without a logged-in doctor every button only shows this
	    // prompt.
	    if (MyGlobal.doctor == null) {
		Toast.makeText(pa, "登录后，才能进行此操作", Toast.LENGTH_SHORT).show();
		return;
	    }
	    Intent intent = new Intent();
	    // Dispatches on the clicked button's id; flag 1 means follow and flag 3 means unfollow,
	    // and these must match the cases in ServerConnection.
	    switch (v.getId()) {
	    case R.id.buttonAttention:// 关注
		new ServerConnection(1, position).execute();
		break;
	    case R.id.buttonNoAttention:// 取消关注
		new ServerConnection(3, position).execute();
		break;
	    case R.id.buttonQuestion:// 留言
		// Passes the doctor's id as userID and the string "2" as qaType to the chat screen.
		intent.putExtra("userID", MyGlobal.arrayDoctor.get(position).getDoctorId());
		intent.putExtra("qaType", "2");
		intent.setClass(pa, ChatActivity.class);
		pa.startActivity(intent);
		break;
	    }
	}
    }

    /**
     * One-shot task per click. It shows the wait indicator, calls follow or unfollow for the
     * doctor id captured at construction, then on the UI thread toasts either success or the error
     * message.
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {
	private boolean isError = true;
	private String msg = "未知错误";
	private int flag = 1;
	private int position;
	private String doctorID;

	public ServerConnection(int flag, int position) {
	    this.flag = flag;
	    this.position = position;
	    // The id is read at construction on the UI thread, so the request targets that doctor even
	    // if the list changes before the background call runs.
	    this.doctorID = MyGlobal.arrayDoctor.get(this.position).getDoctorId();
	}

	@Override
	protected void onPreExecute() {
	    pa.showWait(true);
	    super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... params) {
	    try {
		switch (flag) {
		case 1:// 关注
		    MyGlobal.netService.attentionExpert(doctorID);
		    break;
		case 3:// 取消关注
		    MyGlobal.netService.unAttentionExpert(doctorID);
		    break;
		}
		// Reached only when the call did not throw; any exception sets msg to its message instead.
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
	    pa.showWait(false);
	    if (isError) {
		Toast.makeText(pa, msg, Toast.LENGTH_LONG).show();
	    } else {
		switch (flag) {
		case 1:// 关注
		    Toast.makeText(pa, "关注成功", Toast.LENGTH_LONG).show();
		    break;
		case 3:// 取消关注
		    Toast.makeText(pa, "取消关注成功", Toast.LENGTH_LONG).show();
		    // On unfollow, both the cached row and the doctor at this position are removed, then
		    // notifyDataSetChanged redraws the list with one row fewer.
		    rowViews.remove(position);
		    MyGlobal.arrayDoctor.remove(position);
		    notifyDataSetChanged();
		    break;
		}
		// super.onPostExecute is called only on success.
		super.onPostExecute(result);
	    }
	}
    }
}
