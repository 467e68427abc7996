/*
 * Shows a clinic article browser with three tabs: newest articles, an office list whose entries
 * open that office's articles, and collected articles. Each view keeps its own list and page
 * counter. Every server request goes through ServerConnection with a flag: 1 for newest, 2 for
 * offices, 3 for the collection and 4 for the articles of currentSortID. A tab change,
 * pull-to-refresh, footer tap or office click picks the flag from the checked radio button and
 * isOfficeSort. onPostExecute then appends the page to the matching list, advances its counter and
 * redraws through showArticle or showOfficeList.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.ArticleAdapter;
import com.alralix.awjkdoctor.adapter.ClinicOfficeAdapter;
import com.alralix.awjkdoctor.entity.Article;
import com.alralix.awjkdoctor.entity.Office;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class ClinicActivity extends PublicActivity {
	private ArrayList<Article> arrayArticleNew = new ArrayList<Article>();
	private ArrayList<Article> arrayArticleSort = new ArrayList<Article>();
	private ArrayList<Article> arrayArticleCollection = new ArrayList<Article>();
	private ArrayList<Office> arrayOffice = new ArrayList<Office>();
	private ArticleAdapter articleAdapter;
	private ClinicOfficeAdapter officeAdapter;
	private RadioGroup rg;
	private MyListView lvData;
	/**
	 * Each page counter holds the number of pages already loaded. Requests ask for counter + 1,
	 * and the counter rises only after a successful load.
	 */
	private int pageNew = 0;
	private int pageCollection = 0;
	private int pageSort = 0;
	private int pageOffice = 0;
	private View lvFooterViewQ;
	private Button buttonMoreQ;
	/**
	 * Within the sort tab, true means the office list is showing and false means the articles of
	 * the office in currentSortID are showing.
	 */
	private boolean isOfficeSort = false;
	private String currentSortID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic);

		setTitle(getString(R.string.clinic_title));

		rg = (RadioGroup) findViewById(R.id.rg);
		lvData = (MyListView) findViewById(R.id.lvData);

		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		buttonMoreQ.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new MyChange());
		lvData.setOnItemClickListener(new MyOnItemClickListener());
		lvData.setonRefreshListener(new MyRefreshListener());
		showWait(true);
		new ServerConnection(1).execute();
	}

	/**
	 * 加载列表
	 */
	public void showArticle(ArrayList<Article> arrayArticle) {
		// A newly built adapter passes true as the last argument to showListViewData. The tab and
		// refresh handlers null articleAdapter first, so switching to another article list builds
		// a new adapter over that list.
		boolean isRest = false;
		if (articleAdapter == null) {
			isRest = true;
			articleAdapter = new ArticleAdapter(lvData.getContext(), arrayArticle);
		}
		showListViewData(lvData, articleAdapter, lvFooterViewQ, isRest);
	}

	public void showOfficeList() {
		boolean isRest = false;
		if (officeAdapter == null) {
			isRest = true;
			officeAdapter = new ClinicOfficeAdapter(lvData.getContext(), arrayOffice);
		}
		showListViewData(lvData, officeAdapter, lvFooterViewQ, isRest);
	}

	/**
	 * 点击阅读所下文章
	 * 
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int info = arg2 - 1;
			// In the office view a click sets isOfficeSort to false, empties the previous article
			// list, resets its page and loads page 1 of the chosen office's articles. For example,
			// clicking position 3 reads arrayOffice element 2 as currentSortID.
			if (rg.getCheckedRadioButtonId() == R.id.rbSort && isOfficeSort) {
				// 选中科室分类
				isOfficeSort = false;
				arrayArticleSort.clear();
				articleAdapter = null;
				showArticle(arrayArticleSort);
				pageSort = 0;

				currentSortID = arrayOffice.get(info).getId();
				showWait(true);
				new ServerConnection(4).execute();

			} else if (rg.getCheckedRadioButtonId() == R.id.rbNew) {
				toArticleContent(arrayArticleNew.get(info).getId());
			} else if (rg.getCheckedRadioButtonId() == R.id.rbCollection) {
				toArticleContent(arrayArticleCollection.get(info).getId());
			} else if (rg.getCheckedRadioButtonId() == R.id.rbSort
					&& !isOfficeSort) {
				toArticleContent(arrayArticleSort.get(info).getId());
			}
		}
	}

	/**
	 * 点击文章跳转
	 */
	private void toArticleContent(String id) {
		Intent intent = new Intent();
		intent.putExtra("articleID", id);
		intent.setClass(ClinicActivity.this, ArticleActivity.class);
		startActivity(intent);
	}

	/**
	 * 下拉刷新
	 * 
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// A refresh empties only the list showing now, redraws it empty and resets its counter
			// to 0, so the request that follows asks for page 1.
			if (rg.getCheckedRadioButtonId() == R.id.rbSort && isOfficeSort) {
				arrayOffice.clear();
				officeAdapter = null;
				showOfficeList();
				pageOffice = 0;
				new ServerConnection(2).execute();
			} else if (rg.getCheckedRadioButtonId() == R.id.rbNew) {
				arrayArticleNew.clear();
				articleAdapter = null;
				showArticle(arrayArticleNew);
				pageNew = 0;
				new ServerConnection(1).execute();
			} else if (rg.getCheckedRadioButtonId() == R.id.rbCollection) {
				arrayArticleCollection.clear();
				articleAdapter = null;
				showArticle(arrayArticleCollection);
				pageCollection = 0;
				new ServerConnection(3).execute();
			} else if (rg.getCheckedRadioButtonId() == R.id.rbSort
					&& !isOfficeSort) {
				arrayArticleSort.clear();
				articleAdapter = null;
				showArticle(arrayArticleSort);
				pageSort = 0;
				new ServerConnection(4).execute();
			}
		}

	}

	
	/**
	 * 选择变化
	 * 
	 */
	class MyChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// isOfficeSort is cleared for every tab and set again only for the sort tab, so that
			// tab always reopens on the office list rather than on an office's articles.
			isOfficeSort = false;
			switch (arg1) {
			case R.id.rbNew:
				articleAdapter = null;
				showArticle(arrayArticleNew);
				// Switching back to a tab reuses what it already loaded; the server is only asked
				// when that list is still empty.
				if (arrayArticleNew.size() == 0) {
					showWait(true);
					new ServerConnection(1).execute();
				}
				break;
			case R.id.rbSort:
				isOfficeSort = true;
				officeAdapter = null;
				showOfficeList();
				if (arrayOffice.size() == 0) {
					showWait(true);
					new ServerConnection(2).execute();
				}
				break;
			case R.id.rbCollection:
				articleAdapter = null;
				showArticle(arrayArticleCollection);
				if (arrayArticleCollection.size() == 0) {
					showWait(true);
					new ServerConnection(3).execute();
				}
				break;
			}
		}

	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		buttonMoreQ.setText(R.string.loading);
		buttonMoreQ.setEnabled(false);
		// The rbSort checks are paired with isOfficeSort, so the same tab loads more offices or
		// more articles of currentSortID, depending on which level is showing.
		if (rg.getCheckedRadioButtonId() == R.id.rbSort && isOfficeSort) {
			new ServerConnection(2).execute();
		} else if (rg.getCheckedRadioButtonId() == R.id.rbNew) {
			new ServerConnection(1).execute();
		} else if (rg.getCheckedRadioButtonId() == R.id.rbCollection) {
			new ServerConnection(3).execute();
		} else if (rg.getCheckedRadioButtonId() == R.id.rbSort && !isOfficeSort) {
			new ServerConnection(4).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			loadMore();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 联网服务
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Article> articles;
		private ArrayList<Office> offices;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:

					articles = MyGlobal.netService.getArticleListForSort(null, pageNew + 1);
					break;
				case 2:
					offices = MyGlobal.netService.getOfficeList(pageOffice + 1);
					break;
				case 3:
					articles = MyGlobal.netService.getArticleListForCollection(pageCollection + 1);
					break;
				case 4:
					articles = MyGlobal.netService.getArticleListForSort(currentSortID, pageSort + 1);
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
			// Each finished request stops the pull-to-refresh indicator, the wait dialog and the
			// footer's loading state, whichever of them started it.
			showWait(false);
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			lvData.onRefreshComplete();
			if (isError) {
				Toast.makeText(ClinicActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				// On success the counter is raised before the redraw. For example, with pageSort
				// at 0, flag 4 fetched page 1 and pageSort becomes 1, so the next footer tap asks
				// for page 2.
				case 1:
					pageNew++;
					arrayArticleNew.addAll(articles);
					showArticle(arrayArticleNew);
					break;
				case 2:
					pageOffice++;
					arrayOffice.addAll(offices);
					showOfficeList();
					break;
				case 3:
					pageCollection++;
					arrayArticleCollection.addAll(articles);
					showArticle(arrayArticleCollection);
					break;
				case 4:
					pageSort++;
					arrayArticleSort.addAll(articles);
					showArticle(arrayArticleSort);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
