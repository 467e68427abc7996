/*
 * Shows one article whose ID arrives in the intent, and lets the user toggle it as a favourite and
 * download its file to external storage, then open it. Every network call goes through
 * ServerConnection: flag 1 loads the article, flag 2 toggles the favourite and flag 3 downloads.
 * Each task reports back in onPostExecute on the UI thread, which updates the shared article field
 * and the views. The download and favourite actions read the article filled in by flag 1. The
 * string downloadFlag, "1" or "0", records whether a local copy is expected, and downloadOrOpen
 * either opens that copy or starts a download that calls it again on success.
 */
package com.alralix.awjkdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.Article;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArticleActivity extends PublicActivity {

	private TextView tvTitle, tvDate, tvAuthor, tvSize, tvContent, tvCollection;
	private String articleID;
	private Button buttonDownload;
	/**
	 * Relative until init prefixes the external storage root; for example, a root of
	 * /storage/emulated/0 gives /storage/emulated/0/awjk/article/.
	 */
	public String savePath = "awjk/article/";

	/**
	 * Null until the flag-1 task succeeds; the other tasks and initArticle read it.
	 */
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		setTitle(getString(R.string.article_title));
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvSize = (TextView) findViewById(R.id.tvSize);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvCollection = (TextView) findViewById(R.id.tvHeaderRight);

		buttonDownload = (Button) findViewById(R.id.buttonDownload);

		init();
	}

	private void init() {
		// The prefix is prepended to the current value, so this must run only once per instance.
		savePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + savePath;

		articleID = getIntent().getStringExtra("articleID");

		// A missing or empty ID closes the screen before any request is made.
		if (articleID == null || articleID.length() == 0) {
			Toast.makeText(this, "无法获取文章ID", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			tvCollection.setOnClickListener(this);
			buttonDownload.setOnClickListener(this);
			// Listeners are attached first, then the article is fetched with flag 1.
			new ServerConnection(1).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvHeaderRight:
			new ServerConnection(2).execute();
			break;
		case R.id.buttonDownload:
			downloadOrOpen();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private String createFileName() {
		// The same name is used when writing and when opening, e.g. id 42 and back name pdf give
		// "42.pdf".
		return article.getId() + "." + article.getBackName();
	}

	private void downloadOrOpen() {
		// "1" means a local copy is expected; the file is still checked because it may have been
		// deleted outside the app.
		if (article.getDownloadFlag().equals("1")) {// 已经存储到本地，可直接打开
			// 打开文件
			if (!MyUtil.isHasSdcard()) {
				Toast.makeText(this, "找不到存储卡", Toast.LENGTH_SHORT).show();
			} else {
				File file = new File(savePath + createFileName());
				if (!file.exists()) {// 判断文件是否还存在
					// Resetting the flag and label means the next tap downloads again instead of
					// retrying the open.
					article.setDownloadFlag("0");
					buttonDownload.setText(R.string.article_download);
					Toast.makeText(this, "文件不存在，你可以重新下载", Toast.LENGTH_SHORT)
							.show();
				} else {
					openFile(file);
				}
			}
		} else {
			showWait(true);
			// On success, onPostExecute sets downloadFlag to "1" and calls this method again,
			// which then takes the open branch.
			new ServerConnection(3).execute();
		}
	}

	private void openFile(File file) {
		Uri path = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type is always PDF, whatever the file's back name.
		intent.setDataAndType(path, "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "您的手机没有安装查看该类型文件的软件", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private File write2SDFromInput(InputStream is) throws IOException {
		OutputStream output = null;
		File file = null;
		try {
			file = new File(savePath + createFileName());
			// Any previous copy is removed so that the new download replaces it.
			if (file.exists())
				file.delete();

			File file2 = new File(savePath);
			// mkdirs creates any missing parent folders as well.
			if (!file2.exists())
				file2.mkdirs();
			output = new FileOutputStream(file);
			// 读取大文件
			byte[] buffer = new byte[4 * 1024];
			int len;
			// read returns -1 at end of stream; each chunk writes only the len bytes actually
			// read.
			while ((len = is.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that ServerConnection's catch records the message and shows it.
			throw e;// 下载失败由调用者提示
		} finally {
			try {
				// Only the output stream is closed here; the input stream stays with the caller.
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * Starts true and is cleared only after the switch finishes without throwing.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		// 1.获取文章；2.收藏与取消收藏；3.下载文章
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		};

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
					// Runs on a background thread; the result is read on the UI thread in
					// onPostExecute.
					article = MyGlobal.netService
							.getArticleContent(articleID);
					break;
				case 2:
					MyGlobal.netService.collectionForArticle(articleID);
					break;
				case 3:
					InputStream is = MyGlobal.netService.downloadArticle(
							article.getPath(), articleID);
					write2SDFromInput(is);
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
			// The return value is unused; the outcome travels through isError and msg.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			// For downloads, myRelease runs on both success and failure, before the error branch.
			if (flag == 3)
				MyGlobal.netService.myRelease();
			if (isError) {
				Toast.makeText(ArticleActivity.this, msg, Toast.LENGTH_LONG)
						.show();
				// A failed initial load closes the screen, since there is nothing to show.
				if (flag == 1)
					finish();
			} else {
				switch (flag) {
				case 1:
					initArticle();
					break;
				case 2:
					// The favourite state is flipped locally instead of being re-fetched, e.g. "1"
					// becomes "0", and initArticle then relabels the header.
					if (article.getCollectionFlag().equals("1"))
						article.setCollectionFlag("0");
					else
						article.setCollectionFlag("1");
					initArticle();
					break;
				case 3:
					article.setDownloadFlag("1");
					downloadOrOpen();
					break;
				default:
					break;
				}

				// Called only on success.
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Copies the article into the views. The favourite label is reset to the default first, so a
	 * toggle from "1" to "0" restores it.
	 */
	private void initArticle() {
		tvTitle.setText(article.getTitle());
		tvDate.setText(getString(R.string.article_date) + article.getDate());
		tvAuthor.setText(getString(R.string.article_author)
				+ article.getAuthor());
		// Size is shown with an "M" suffix, e.g. "2.5" becomes "2.5M".
		tvSize.setText(article.getSize() + "M");
		tvContent.setText(article.getContent());
		tvCollection.setVisibility(View.VISIBLE);
		tvCollection.setText(R.string.article_collection);
		if (article.getDownloadFlag().equals("1")) {
			buttonDownload.setText(R.string.article_open);
		}
		if (article.getCollectionFlag().equals("1")) {
			tvCollection.setText(R.string.article_collection_no);
		}
	}
}
