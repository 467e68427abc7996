/*
 * Builds chat rows for a list of Question messages and plays their voice clips through one shared
 * MediaPlayer. getView picks a right or left bubble layout from the message type. It then appends
 * one child view per content item: text, picture, voice, video or a payment panel. Tapping a voice
 * item calls toUpdateStatus, which stops any running animation, hands the file name to play, and
 * cycles the tapped speaker icon through three frames every 300 ms. The animation runs until stop
 * is called on completion, on error or on the next tap. The fields ivVoice, my and playFlag
 * describe the one clip currently animating and are shared by all rows.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.activity.PayQuestionActivity;
import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.entity.QuestionContent;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class MsgRecordAdapter extends BaseAdapter {
	private ArrayList<Question> msgs;
	private Context context;
	// 应用场合
	private PublicActivity pa;
	/**
	 * One player serves the whole adapter; each play call resets it, so starting a new clip cuts
	 * off the one before.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	// 播送状态图片
	private ImageView ivVoice;
	/**
	 * Whether the animating icon belongs to a type "2" message, which selects the chat_my_voice
	 * frames instead of the chat_other_voice frames.
	 */
	private boolean my;
	// 播送状态刷新标志
	private int playFlag = 1;
	// 多线程
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself after each frame, so once posted it keeps running until stop removes it from
	 * mHandler.
	 */
	private Runnable playTask = new Runnable() {
		public void run() {
			updateStatus();
			mHandler.postDelayed(playTask, 300);
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MsgRecordAdapter(Context context, PublicActivity pa,
			ArrayList<Question> msgs) {
		this.context = context;
		this.pa = pa;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 当前对象
		Question q = msgs.get(position);
		String type = q.getType();
		// 导入布局
		LayoutInflater layoutInflater = null;
		View rowView = null;
		// Type "2" is drawn with the right-hand layout and, further down, with the own-message
		// voice icons; every other type, including unknown ones, uses the left layout.
		if (type.equals("2")) {
			layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater
					.inflate(R.layout.listview_content_msg_right, null);
		} else {
			layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater
					.inflate(R.layout.listview_content_msg_left, null);
		}
		// 声明控件并获取
		TextView tvSendDate = (TextView) rowView.findViewById(R.id.tv_sendtime);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tv_username);
		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.iv_userhead);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		LinearLayout llContent = (LinearLayout) rowView
				.findViewById(R.id.llContent);
		RelativeLayout rlContentPay = (RelativeLayout) rowView
				.findViewById(R.id.rlContentPay);
		TextView tvPayContent = (TextView) rowView
				.findViewById(R.id.tvPayContent);
		TextView tvPayStatus = (TextView) rowView
				.findViewById(R.id.tvPayStatus);
		// 设置
		tvUserName.setText(q.getUsername());
		tvSendDate.setText(q.getDate());
		if (q.getUserPhotoUrl() != null) {
			String imageUrl = q.getUserPhotoUrl();
			// loadDrawable returns the drawable when it is already available; otherwise the
			// callback is handed ivUserPhoto to fill in later, so the photo can appear after the
			// row is shown.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
		// A level that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
		// and the row is not built.
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		// 添加消息内容信息
		for (int i = 0; i < q.getContents().size(); i++) {
			// The text layout is inflated up front for case 1; the picture, voice and video cases
			// replace it with their own layout before it is added.
			View view = layoutInflater.inflate(R.layout.lv_q_text, null);
			QuestionContent qc = q.getContents().get(i);
			switch (Integer.valueOf(qc.getDataType())) {
			case 1:
				TextView tvText = (TextView) view.findViewById(R.id.tvText);
				tvText.setText(qc.getContent());
				break;
			case 2:
				view = layoutInflater.inflate(R.layout.lv_q_pictrue, null);
				ImageView ivPicture = (ImageView) view
						.findViewById(R.id.ivPicture);
				if (qc.getContent() != null) {
					String imageUrl = qc.getContent();
					// The listener opens the full picture only after the loader can return the
					// image; see MyOnClick.
					ivPicture.setOnClickListener(new MyOnClick(imageUrl));
					Drawable cachedImage = MyGlobal.asyncImageLoader
							.loadDrawable(imageUrl, new ImageCallBackImpl(
									ivPicture));
					if (cachedImage != null) {
						// Clears the view's background so only the picture that is already
						// available is drawn.
						ivPicture.setBackgroundDrawable(null);
						ivPicture.setImageDrawable(cachedImage);
					}
				}
				break;
			case 3:
				view = layoutInflater.inflate(R.layout.lv_q_voice, null);
				ImageView ivVoice = (ImageView) view.findViewById(R.id.ivVoice);
				String fileURL = qc.getContent();
				if (type.equals("2")) {
					ivVoice.setImageResource(R.drawable.chat_my_voice);
					view.setOnClickListener(new VoiceOnClick(fileURL, ivVoice,
							true));
				} else {
					ivVoice.setImageResource(R.drawable.chat_other_voice);
					view.setOnClickListener(new VoiceOnClick(fileURL, ivVoice,
							false));
				}
				break;
			case 4:
				view = layoutInflater.inflate(R.layout.lv_q_video, null);
				break;
			case 5:
				// Payment items hide the message bubble and show the payment panel in its place;
				// tapping the panel opens PayQuestionActivity for this content's id.
				llContent.setVisibility(View.GONE);
				rlContentPay.setVisibility(View.VISIBLE);
				rlContentPay.setOnClickListener(new ShowPayResultListener(qc
						.getId()));
				String payContent = "";
				// Pay type "2" gets the package-deduction wording; any other pay type shows the
				// price, e.g. a price of 50 gives 发起收款50元. Pay status "1" shows as awaiting
				// payment, and any other status shows as paid.
				if (qc.getPayType().equals("2")) {
					payContent = "发起收款（包次扣减）";
				} else {
					payContent = "发起收款" + qc.getPayPrice() + "元";
				}
				tvPayContent.setText(payContent);
				if (qc.getPayStatus().equals("1")) {
					tvPayStatus.setText("等待付款");
				} else {
					tvPayStatus.setText("已支付");
				}
				break;
			// Unlike case 5, this item is always shown as paid, whatever its pay status.
			case 6:
				llContent.setVisibility(View.GONE);
				rlContentPay.setVisibility(View.VISIBLE);
				rlContentPay.setOnClickListener(new ShowPayResultListener(qc
						.getId()));
				if (qc.getPayType().equals("2")) {
					tvPayContent.setText("已支付（包次扣减）");
				} else {
					tvPayContent.setText("已支付" + qc.getPayPrice() + "元");
				}
				tvPayStatus.setText("已支付");
				break;
			}
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Content views are appended in list order, so they appear top to bottom in the order
			// stored in the Question.
			llContent.addView(view, p);
		}
		return rowView;
	}

	// 内容图片的点击事件
	private class MyOnClick implements View.OnClickListener {
		private String picUrl;

		public MyOnClick(String picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public void onClick(View v) {
			// 判断是否成功显示在界面上
			if (MyGlobal.asyncImageLoader.getOldDrawable(picUrl) != null) {
				pa.showPic(true, picUrl);
			}
		}
	}

	// 扬声器的点击监听器
	private class VoiceOnClick implements View.OnClickListener {
		private ImageView ivVoice;
		private String fileURL;
		private boolean my;

		public VoiceOnClick(String fileURL, ImageView ivVoice, boolean my) {
			this.ivVoice = ivVoice;
			this.my = my;
			this.fileURL = fileURL;
		}

		@Override
		public void onClick(View v) {
			toUpdateStatus(fileURL, ivVoice, my);
		}
	}

	public void toUpdateStatus(String fileURL, ImageView ivVoice, boolean my) {
		// stop runs before the fields are replaced, so the previously animating icon is set back
		// to its static image; if play fails, the new icon is never assigned and stays static.
		stop();
		if (play(fileURL)) {
			this.ivVoice = ivVoice;
			this.my = my;
			playFlag = 1;
			// The animation starts as soon as preparation is queued, not when audio actually
			// begins, and playFlag restarts at frame 1.
			mHandler.postDelayed(playTask, 300);
		}
	}

	/**
	 * Stops the animation and releases the shared player; a released MediaPlayer cannot be
	 * prepared again, so call this only when no further playback through this adapter is needed.
	 */
	public void stopVoice() {
		stop();
		mediaPlayer.release();
	}

	/**
	 * The stream URL is soundUrl + file name + "/SId/" + session. The stream is prepared in the
	 * background and starts once ready. Returns false and shows a toast on any exception.
	 */
	public boolean play(String fileName) {
		boolean flag = true;
		try {
			String fileURL = MyGlobal.soundUrl + fileName + "/SId/"
					+ MyGlobal.session;
			// Listeners are registered again on every play; completion only stops the animation
			// and restores the icon.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback begins here, once prepareAsync has finished in the background.
					mp.start();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(pa, "播放过程出错", Toast.LENGTH_SHORT).show();
					stop();
					// Returning false makes MediaPlayer also call the completion listener, so stop
					// runs a second time.
					return false;
				}
			});
			// reset puts the player back in its idle state, so setDataSource is allowed even if a
			// clip was playing or prepared.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(pa, Uri.parse(fileURL));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			flag = false;
			Toast.makeText(pa, "播放失败", Toast.LENGTH_SHORT).show();
			stop();
			e.printStackTrace();
		}
		return flag;
	}

	private void stop() {
		// Removing the pending callback ends the frame loop; the current icon is then set back to
		// the static speaker image for its side.
		mHandler.removeCallbacks(playTask);
		if (ivVoice != null) {
			if (my) {
				ivVoice.setImageResource(R.drawable.chat_my_voice);
			} else {
				ivVoice.setImageResource(R.drawable.chat_other_voice);
			}
		}
	}

	/**
	 * Shows frame playFlag and advances it in the cycle 1 → 2 → 3 → 1. For example, at playFlag 3
	 * the third frame is shown, playFlag becomes 4 and is wrapped back to 1.
	 */
	protected void updateStatus() {
		if (my) {
			switch (playFlag) {
			case 1:
				ivVoice.setImageResource(R.drawable.chat_my_voice1);
				break;
			case 2:
				ivVoice.setImageResource(R.drawable.chat_my_voice2);
				break;
			case 3:
				ivVoice.setImageResource(R.drawable.chat_my_voice3);
				break;
			}
		} else {
			switch (playFlag) {
			case 1:
				ivVoice.setImageResource(R.drawable.chat_other_voice1);
				break;
			case 2:
				ivVoice.setImageResource(R.drawable.chat_other_voice2);
				break;
			case 3:
				ivVoice.setImageResource(R.drawable.chat_other_voice3);
				break;
			}
		}
		playFlag++;
		if (playFlag > 3) {
			playFlag = 1;
		}
	}

	class ShowPayResultListener implements View.OnClickListener {
		private String qaDataID;

		public ShowPayResultListener(String qaDataID) {
			this.qaDataID = qaDataID;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The pay screen receives the content id under the key qaDataID.
			intent.putExtra("qaDataID", qaDataID);
			intent.setClass(pa, PayQuestionActivity.class);
			pa.startActivity(intent);
		}
	}
}
