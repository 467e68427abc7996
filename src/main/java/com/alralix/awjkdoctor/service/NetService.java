/*
 * Gathers the app's server calls into one method per endpoint. Each method builds a parameter map
 * or URL path, sends it through the shared client `ch`, and, in all but `checkSoft`, passes the
 * raw reply to `para`, which turns a nonzero `Ret_Code` into `MyException`. The reply is then
 * parsed again to map its `Data` field into entity objects. Some methods return their results,
 * while others refill shared lists on `MyGlobal` and return only a flag or a `Count` string, so
 * callers read `MyGlobal` afterwards. Paging uses either page numbers or `HeadID`/`TailID`
 * cursors. `login` stores the doctor and session on `MyGlobal`, and `logout` clears them and
 * installs a new `NetService`.
 */
package com.alralix.awjkdoctor.service;

import android.content.Context;

import com.alralix.awjkdoctor.entity.Article;
import com.alralix.awjkdoctor.entity.BaseMenu;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.entity.ExpertConstruct;
import com.alralix.awjkdoctor.entity.Hospital;
import com.alralix.awjkdoctor.entity.Ill;
import com.alralix.awjkdoctor.entity.ListViewItem;
import com.alralix.awjkdoctor.entity.MyApp;
import com.alralix.awjkdoctor.entity.Office;
import com.alralix.awjkdoctor.entity.Order;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.entity.QuestionContent;
import com.alralix.awjkdoctor.entity.RegisterForm;
import com.alralix.awjkdoctor.entity.SubForum;
import com.alralix.awjkdoctor.entity.Video;
import com.alralix.awjkdoctor.entity.WaitJob;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.CzqHttp;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method sends through the one `ch` client held here. `login` reads `PHPSESSID` from this
 * client's cookies, and `logout` releases it and swaps a new instance into `MyGlobal.netService`.
 */
public class NetService {

	/**
	 * This single HTTP helper is shared by every request this instance makes. `getCurrentCookie`
	 * and `release` are called on this same object, so a fresh `NetService` also means a fresh
	 * client.
	 */
	private CzqHttp ch = new CzqHttp();
	
	public NetService() {
		super();
		// The charset is set once in the constructor, before any method can send, so every request
		// from this instance uses UTF-8. That covers Chinese text fields such as titles, names and
		// message contents.
		ch.setCharset("UTF-8");
	}

	/**
	 * Both `Ret_Code` and `Msg` are read with strict getters, so a reply missing either key raises
	 * `JSONException` rather than being treated as success. Any nonzero code, for example
	 * `{"Ret_Code":2,"Msg":"..."}`, is rethrown as `MyException` carrying the server's `Msg` text.
	 * The method never returns false: it returns true or throws. Callers parse `retStr` a second
	 * time after this check, so the reply is parsed twice per request.
	 */
	protected boolean para(String ret) throws JSONException, MyException // 解析返回的数据
	{
		JSONObject json = new JSONObject(ret);
		int retCode = json.getInt("Ret_Code");
		String msg = json.getString("Msg");

		if (retCode != 0) {
			throw new MyException(msg);
		}
		return true;
	}
	
	/**
	 * Unlike the other row parsers, this one uses `getString` throughout, so any missing key
	 * aborts the whole list with `JSONException`. Only `getForumList` feeds rows through it.
	 */
	protected Question paraQ(JSONObject json) throws JSONException
	{
		Question q = new Question();
		q.setId(json.getString("qa_id"));
		q.setTitle(json.getString("title"));
		q.setDate(MyUtil.pareToDate(json.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
		q.setUsername(json.getString("user_name"));
		q.setLevel(json.getString("class"));
		// Picture paths arrive relative; the full address is `MyGlobal.getPicUrl` followed by the
		// returned path.
		if(json.getString("user_pic_url")!=null)
			q.setUserPhotoUrl(MyGlobal.getPicUrl + json.getString("user_pic_url"));
		q.setCategoryCodeName(json.getString("category_code_name"));
		return q;
	}
	
	/**
	 * Every field is read with `optString`, so an absent key becomes an empty string and no row is
	 * rejected for a missing field. Three keys map to differently named setters: `abstract` goes
	 * to content, `favorites_flag` to the collection flag, and `file_type` to the back name. Both
	 * `getArticleList` rows and the single object from `getArticleContent` pass through here.
	 */
	protected Article paraArticle(JSONObject json) throws JSONException
	{
		Article a = new Article();
		a.setId(json.optString("info_cg_id"));
		a.setAuthor(json.optString("author"));
		a.setContent(json.optString("abstract"));
		a.setDate(MyUtil.pareToDate(json.optString("appear_date"),"yyyy-MM-dd HH:mm:ss"));
		a.setPath(json.optString("file_path"));
		a.setSize(json.optString("file_size"));
		a.setTitle(json.optString("title"));
		a.setType(json.optString("type"));
		a.setDownloadFlag(json.optString("download_flag"));
		a.setCollectionFlag(json.optString("favorites_flag"));
		a.setBackName(json.optString("file_type"));
		return a;
	}
	
	/**
	 * This parser is lenient: every field uses `optString`. A photo URL is only assigned when
	 * `photo` is non-empty, so a doctor without a picture keeps whatever `Doctor` holds by default
	 * instead of the bare prefix. It is used by `getMyExpert` and by both `getExpertConstructList`
	 * overloads.
	 */
	protected Doctor paraDoctor(JSONObject json) throws JSONException
	{
		Doctor d = new Doctor();
		d.setDoctorId(json.optString("doctor_id"));
		d.setName(json.optString("name"));
		d.setTitleName(json.optString("positional"));
		d.setSex(json.optString("sex"));
		String photo = json.optString("photo");
		if(photo!=null&&photo.length()>0)
			d.setPhotoUrl(MyGlobal.getPicUrl + photo);
		d.setGood(json.optString("category"));
		d.setOffice(json.optString("department_name"));
		d.setHospital(json.optString("hospital_name"));
		d.setExperience(json.optString("intro"));
		d.setVoipID(json.optString("voip_account"));
		return d;
	}
	
	/**
	 * Only `qa_data_id` is sent. After the `Ret_Code` check, the whole reply object, not just its
	 * `Data` field, is handed to the `Order` constructor.
	 */
	public Order getOrder(String qaID) throws Exception
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("qa_data_id", qaID);
		String retStr = ch.sendRequest(MyGlobal.getOrderMsg, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		return new Order(json);
	}
	
	/**
	 * This is the shared fetch for article lists: the caller chooses the endpoint and parameters,
	 * and rows are parsed in server order through `paraArticle`. An empty `Data` array yields an
	 * empty list; a missing `Data` key throws.
	 */
	protected ArrayList<Article> getArticleList(Map<String, String> para,String url) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<Article> articles = new ArrayList<Article>();
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			Article a = paraArticle(jsonDatas);
			articles.add(a);
		}
		return articles;
	}
	
	/**
	 * This is true only for a non-null string of length one or more; null and `""` both count as
	 * empty. `getDoctorList` uses it to decide which path segments to add.
	 */
	private boolean isNotEmpty(String str)
	{
		if(str!=null&&str.length()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * `logout` calls this before replacing `MyGlobal.netService`, so the client of the instance
	 * being dropped is released first.
	 */
	public void myRelease()
	{
		ch.release();
	}
	
	/**
	 * The server field `code` becomes the id and `name` becomes the content; the other three keys
	 * map directly. Missing keys yield empty strings.
	 */
	private ListViewItem paraListViewItem(JSONObject json)
	{
		ListViewItem lvi = new ListViewItem();
		lvi.setId(json.optString("code"));
		lvi.setContent(json.optString("name"));
		lvi.setPicURL(json.optString("pic_url"));
		lvi.setType(json.optString("type"));
		lvi.setNetURL(json.optString("url"));
		return lvi;
	}
	
	/**
	 * Note the capitalised `Page` key; other paged calls send lowercase `page`. Rows are built
	 * inline rather than through `paraListViewItem` because this reply carries user fields
	 * (`user_id`, `title`, `user_name`) instead of `code`/`name`. The picture prefix is applied
	 * even when `user_pic_url` is absent, giving the bare prefix.
	 */
	public ArrayList<ListViewItem> getHightWarn(int page) throws IOException, JSONException, MyException
	{
		ArrayList<ListViewItem> array = new ArrayList<ListViewItem>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("Page", page+"");
		String url = MyGlobal.getHightWarnData;
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		System.out.println(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			ListViewItem lvi = new ListViewItem();
			lvi.setUserID(jsonItem.optString("user_id"));
			lvi.setContent(jsonItem.optString("title"));
			lvi.setPicURL(MyGlobal.getPicUrl + jsonItem.optString("user_pic_url"));
			// If `insert_time` is absent, the literal `"123"` is passed to `pareToDate` instead of
			// an empty string.
			lvi.setDate(MyUtil.pareToDate(jsonItem.optString("insert_time","123"),"yyyy-MM-dd HH:mm:ss"));
			lvi.setUsername(jsonItem.optString("user_name"));
			array.add(lvi);
		}
		return array;
	}
	
	/**
	 * This endpoint takes no parameters. Each row is mapped through `paraListViewItem`, preserving
	 * server order.
	 */
	public ArrayList<ListViewItem> getHightManageListData() throws IOException, JSONException, MyException
	{
		ArrayList<ListViewItem> array = new ArrayList<ListViewItem>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getHightManageListData;
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			ListViewItem lvi = paraListViewItem(jsonItem);
			array.add(lvi);
		}
		return array;
	}
	
	/**
	 * `doctor_id` and `QaID` are added only when non-empty, while `text_content0` is always sent.
	 * Image parts are keyed by their position in the input array, and null entries are skipped
	 * without renumbering. For example, `[a, null, b]` uploads `pic_content0=a` and
	 * `pic_content2=b`. A null `files` array uploads text only. The method returns true or throws.
	 */
	public boolean sendMsgByFamilyDoctor(String QaID,String userID,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendMsgByFamilyDoctorUrl;
		if(userID!=null&&userID.length()>0)
			para.put("doctor_id", userID);
		if(QaID!=null&&QaID.length()>0)
			para.put("QaID", QaID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * `type` chooses the endpoint: `"4"` uses the doctor chat list, `"5"` the system message list,
	 * and anything else the default chat list. `type` must be non-null because `equals` is called
	 * on it. The same `type`, `key` and `page` are sent whichever endpoint is chosen. Rows are
	 * read with `optString`, so missing fields become empty strings.
	 */
	public ArrayList<Question> getMyChatList(String type,String key,int page) throws IOException, JSONException, MyException
	{
		ArrayList<Question> arrayQuestion = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyChatList;
		if(type.equals("4"))
			url = MyGlobal.getDoctorChatList;//咨询医生
		else if(type.equals("5"))
			url = MyGlobal.getSysMsgList;//系统消息
		
		para.put("type", type);
		para.put("key", key);
		para.put("page", page+"");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.optString("qa_id"));
			q.setUserTopID(jsonItem.optString("user_id"));
			q.setTitle(jsonItem.optString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.optString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.optString("user_name"));
			q.setRedFlag(jsonItem.optString("qa_flag"));
			q.setLevel(jsonItem.optString("class"));
			q.setNetURL(jsonItem.optString("pro_def_str"));
			if(jsonItem.optString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.optString("user_pic_url"));
			arrayQuestion.add(q);
		}
		return arrayQuestion;
	}
	
	/**
	 * `userID` is sent under both `user_id` and `doctor_id`. Images follow the same `pic_contentN`
	 * keying as the other uploads, skipping nulls but keeping indexes, and an optional recording
	 * is added under `voice`. The reply's `Data` array is parsed with `paraQuestion`, so the
	 * caller receives the message rows the server returns after posting.
	 */
	public ArrayList<Question> sendChatMsg(String type,String msgID,String userID,String content,File[] files,File voice) throws Exception
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendChatMsg;
		para.put("type", type);
		para.put("qa_id", msgID);
		para.put("user_id", userID);
		para.put("doctor_id", userID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}

		if(voice!=null)
		{
			myFile.put("voice", voice);
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			Question q = paraQuestion(datas,i);
			msgs.add(q);
		}
		return msgs;
	}
	
	/**
	 * The request goes through the plain `sendRequest` path, not `uploadFile`. The returned list
	 * is never filled, so success is signalled only by the absence of an exception.
	 */
	public ArrayList<Question> sendPayMsg(String type,String msgID,String price) throws Exception
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendPayMsg;
		para.put("type", type);
		para.put("qa_id", msgID);
		para.put("pay", price);
		
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return msgs;
	}
	
	/**
	 * `type` `"1"` switches to `getChatMsgByD` and adds `qa_type=4`, `QaID` and `doctor_id`. `"3"`
	 * switches to the square-question endpoint, and any other value keeps the default. `qa_id`,
	 * `user_id` and `page` are sent in every case. The top-level `QaID`, `qa_pay` and
	 * `qa_pay_type` are copied onto every message.
	 */
	public ArrayList<Question> getChatMsg(String type,String msgID,String userID,int page) throws Exception
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getChatMsg;
		if(type.equals("1"))
		{
			url = MyGlobal.getChatMsgByD;
			para.put("qa_type", "4");
			para.put("QaID", msgID);
			
			para.put("doctor_id", userID);
		}
		else if(type.equals("3"))
		{
			url = MyGlobal.getSquareQuestionPar;
		}
		para.put("qa_id", msgID);
		para.put("user_id", userID);

		para.put("page", page+"");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		
		System.out.println(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		
		int length = datas.length();
		// These come from `optString`, so a reply without `QaID` gives `""`, and `setQaID` then
		// leaves each message's id untouched.
		String qaID = json.optString("QaID");
		String qaPay = json.optString("qa_pay");
		String qaPayType = json.optString("qa_pay_type");	
		
		// Both branches produce the same order because `msgs` starts empty. On page 2 with `Data`
		// `[m1, m2, m3]`, the loop runs backwards: index 2 inserts `m3` giving `[m3]`, then `m2`
		// at 0 gives `[m2, m3]`, then `[m1, m2, m3]`. That is the same sequence page 1 builds
		// forwards.
		if(page==1)
		{
			msgs.clear();
			for(int i = 0;i<length;i++)
			{
				Question q = paraQuestion(datas,i);
				q.setQaPay(qaPay);
				q.setQaPayType(qaPayType);
				setQaID(q, qaID);
				msgs.add(q);
			}
		}
		else
		{
			for(int i = length-1;i>=0;i--)
			{
				Question q = paraQuestion(datas,i);
				q.setQaPay(qaPay);
				q.setQaPayType(qaPayType);
				setQaID(q, qaID);
				msgs.add(0, q);
			}
		}
		return msgs;
	}
	
	/**
	 * The message id is overwritten only when `qaID` is non-empty; otherwise the value already in
	 * the `Question` stays.
	 */
	protected void setQaID(Question q,String qaID)
	{
		if(qaID!=null&&qaID.length()>0)
			q.setMsgID(qaID);
	}
	
	/**
	 * All three ids are optional and are sent only when non-empty. The top-level `QaID` is read
	 * strictly, so a reply without it throws, and that value is stamped on every row.
	 * `isNullTailID` is true for both a null and an empty tail id.
	 */
	public ArrayList<Question> getFamilyDoctorMsgRecord(String userID,String qaID,String tailID) throws IOException, JSONException, MyException
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getFamilyDoctorMsgRecord;
		boolean isNullTailID = true;
		if(userID!=null&&userID.length()>0)
			para.put("doctor_id", userID);
		if(qaID!=null&&qaID.length()>0)
			para.put("QaID", qaID);
		
		if(tailID!=null&&tailID.length()>0)
		{
			isNullTailID = false;
			para.put("TailID", tailID);
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		
		JSONObject json = new JSONObject(retStr);
		String msgID = json.getString("QaID");
		JSONArray datas = json.getJSONArray("Data");
		
		int length = datas.length();
		// As in `getChatMsg`, the list is local and starts empty. The forward branch and the
		// backward insert-at-front branch therefore yield identical order, matching `Data`.
		if(isNullTailID)
		{
			msgs.clear();
			for(int i = 0;i<length;i++)
			{
				Question q = paraQuestion(datas,i);
				q.setMsgID(msgID);
				msgs.add(q);
			}
		}
		else
		{
			for(int i = length-1;i>=0;i--)
			{
				Question q = paraQuestion(datas,i);
				q.setMsgID(msgID);
				msgs.add(0, q);
			}
		}
		return msgs;
	}
	
	/**
	 * Each row is parsed strictly with `getString`, so a single missing field such as
	 * `category_code_name` fails the whole page with `JSONException`.
	 */
	public ArrayList<Question> getFamilyDoctorMsgList(int page) throws IOException, JSONException, MyException
	{
		ArrayList<Question> qs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getFamilyDoctorMsgListUrl;
		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			if(jsonItem.getString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			q.setCategoryCodeName(jsonItem.getString("category_code_name"));
			qs.add(q);
		}
		return qs;
	}
	
	/**
	 * `page` and `type` are sent as strings. Rows go through the lenient `paraDoctor`, so
	 * incomplete doctor records still appear, with empty fields.
	 */
	public ArrayList<Doctor> getMyExpert(int page,String type) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<Doctor> doctors = new ArrayList<Doctor>();
		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page+"");
		para.put("type", type);
		String retStr = ch.sendRequest(MyGlobal.getMyExpert, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			Doctor d = paraDoctor(jsonDatas);
			doctors.add(d);
		}
		return doctors;
	}
	
	/**
	 * This refills the shared `MyGlobal.arrayBaseMenu`. The clear happens only after `para` and
	 * `getJSONArray` succeed, so a rejected request leaves the old menu intact. A row that throws
	 * mid-loop, however, leaves the list partly rebuilt.
	 */
	public boolean getSearchDoctorMenuName(int from) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("comeFrom", from + "");
		String retStr = ch.sendRequest(MyGlobal.getMenuName, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		MyGlobal.arrayBaseMenu.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			BaseMenu b = new BaseMenu();
			b.setId(jsonItem.getString("category_code"));
			b.setName(jsonItem.getString("name"));
			b.setPicURL(jsonItem.getString("pic_url"));
			MyGlobal.arrayBaseMenu.add(b);
		}
		// A synthetic last entry is always appended after the server rows, with id `"more"` and
		// the label 更多 ("more") and no picture URL. An empty `Data` array therefore yields a menu
		// holding only this item.
		BaseMenu b = new BaseMenu();
		b.setId("more");
		b.setName("更多");
		MyGlobal.arrayBaseMenu.add(b);
		return true;
	}
	
	/**
	 * Parameters travel in the URL path, not the map. With key `"a b"` and `fromType` 2, the path
	 * becomes `getHospital` followed by `/Key/a+b/comeFrom/2`, because `URLEncoder.encode` turns
	 * spaces into `+`. A null or empty key omits the `/Key/` segment. After the check,
	 * `MyGlobal.arrayHospital` is cleared and refilled, and the server's total `Count` string is
	 * returned.
	 */
	public String getHospitalList(String key,int fromType) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getHospital;
		if(key!=null&&key.length()>0)
		{
			String s = URLEncoder.encode(key);
			url = MyGlobal.getHospital + "/Key/" + s;
		}
		url += ("/comeFrom/" + fromType);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		MyGlobal.arrayHospital.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Hospital h = new Hospital();
			h.setId(jsonItem.getString("info_hospital_id"));
			h.setName(jsonItem.getString("hospital_name"));
			h.setDoctorNumber(jsonItem.getString("count"));
			MyGlobal.arrayHospital.add(h);
		}
		return count;
	}
	
	/**
	 * Each `Data` entry is a position group holding `position_name`, `category_code` and a nested
	 * `doctor_info` array. Groups are flattened into `MyGlobal.arrayDoctor`, which is cleared
	 * first, with every doctor tagged with its group's code and name.
	 */
	public boolean getExpertConstructList(String subID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getExpertConstructList;
		para.put("categoryCode", subID);
		
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		MyGlobal.arrayDoctor.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			String positionName = jsonItem.getString("position_name");
			String positionCode = jsonItem.getString("category_code");
			JSONArray doctors = jsonItem.getJSONArray("doctor_info");
			int doctorCount = doctors.length();
			for(int k = 0;k<doctorCount;k++)
			{
				JSONObject jsonDoctor = doctors.getJSONObject(k);
				Doctor d = paraDoctor(jsonDoctor);
				d.setPositionID(positionCode);
				d.setPositionName(positionName);
				// Only the doctor at index 0 of each group gets `setShowPosition(true)`. A group
				// with no doctors adds nothing, so no entry is marked for it.
				if(k==0)
					d.setShowPosition(true);
				MyGlobal.arrayDoctor.add(d);
			}
		}
		return true;
	}
	
	/**
	 * This paged overload hits a different endpoint and reads a flat doctor array with no position
	 * fields. It appends to `MyGlobal.arrayDoctor` without clearing, so the list keeps whatever
	 * earlier calls put there.
	 */
	public boolean getExpertConstructList(String subID,int page) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getExpertConstructListOnPage;
		para.put("categoryCode", subID);
		para.put("page", page + "");
		
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDoctor = datas.getJSONObject(i);
			Doctor d = paraDoctor(jsonDoctor);
			MyGlobal.arrayDoctor.add(d);
		}
		return true;
	}
	
	/**
	 * The path is built from optional and fixed segments. With type `"2"`, a null key, page 3 and
	 * `fromType` 1, it becomes `getDoctor` followed by `/Type/2/Page/3/comeFrom/1`.
	 * `MyGlobal.arrayDoctor` is cleared only when page is 1, so later pages append. Rows use
	 * strict `getString`, and the photo prefix is applied unconditionally.
	 */
	public String getDoctorList(String type,String key,int page,int fromType) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getDoctor;
		if(isNotEmpty(type))
		{
			url += ("/Type/" + type);
		}
		if(isNotEmpty(key))
		{
			String s = URLEncoder.encode(key);
			url += ("/Key/" + s);
		}
		url += ("/Page/" + page + "/comeFrom/" + fromType);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		if(page==1)
			MyGlobal.arrayDoctor.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Doctor d = new Doctor();
			d.setDoctorId(jsonItem.getString("doctor_id"));
			d.setName(jsonItem.getString("name"));
			d.setTitleName(jsonItem.getString("positional"));
			d.setSex(jsonItem.getString("sex"));
			d.setPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("photo"));
			d.setGood(jsonItem.getString("category"));
			d.setOffice(jsonItem.getString("department_name"));
			d.setHospital(jsonItem.getString("hospital_name"));
			d.setExperience(jsonItem.getString("intro"));
			d.setVoipID(jsonItem.getString("voip_account"));
			MyGlobal.arrayDoctor.add(d);
		}
		return count;
	}
	
	/**
	 * The shared `MyGlobal.arrayIll` is cleared after the reply passes `para` and then refilled. A
	 * row missing `category_code`, `name` or `pic_url` throws partway through, leaving a partial
	 * list.
	 */
	public boolean getIllList(int fromType) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("comeFrom", fromType + "");
		String retStr = ch.sendRequest(MyGlobal.getIll, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		MyGlobal.arrayIll.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Ill ill = new Ill();
			ill.setId(jsonItem.getString("category_code"));
			ill.setName(jsonItem.getString("name"));
			ill.setPic(jsonItem.getString("pic_url"));
			MyGlobal.arrayIll.add(ill);
		}
		return true;
	}
	
	/**
	 * Only the category code and name of each row are kept, read leniently.
	 */
	public ArrayList<Office> getOfficeList(int page) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<Office> office = new ArrayList<Office>();
		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page+"");
		String retStr = ch.sendRequest(MyGlobal.getOfficeList, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			Office officeItem = new Office();
			officeItem.setId(jsonDatas.optString("category_code"));
			officeItem.setName(jsonDatas.optString("name"));
			office.add(officeItem);
		}
		return office;
	}
	
	/**
	 * `categoryCode` is sent only for a non-empty `sortID`, so a null or empty id requests the
	 * list without a category filter.
	 */
	public ArrayList<Article> getArticleListForSort(String sortID,int page) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page+"");
		if(sortID!=null&&sortID.length()>0)
			para.put("categoryCode", sortID);
		return getArticleList(para,MyGlobal.getArticleListForSort);
	}
	
	/**
	 * Only `page` is sent; parsing is delegated to `getArticleList`.
	 */
	public ArrayList<Article> getArticleListForCollection(int page) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page+"");
		return getArticleList(para,MyGlobal.getArticleListForCollection);
	}
	
	/**
	 * Unlike the list calls, `Data` here is a single object, read with `getJSONObject`, and parsed
	 * by `paraArticle`.
	 */
	public Article getArticleContent(String id) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("infoCgId", id);
		String retStr = ch.sendRequest(MyGlobal.getArticle, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONObject jsonData = json.getJSONObject("Data");
		return paraArticle(jsonData);
	}
	
	/**
	 * The article is identified solely by `infoCgId`, and success is signalled by returning
	 * without `MyException`.
	 */
	public boolean collectionForArticle(String id) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("infoCgId", id);
		String retStr = ch.sendRequest(MyGlobal.collectionForArticle, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * If the first call's reply carries a nonzero `Ret_Code`, `para` throws and no stream is
	 * opened. The stream request reuses the same `infoCgId` map but goes to the caller-supplied
	 * `path`.
	 */
	public InputStream downloadArticle(String path,String id) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("infoCgId", id);
		// 先请求下载接口，再获取文件流
		String retStr = ch.sendRequest(MyGlobal.downloadArticle, para, new HashMap<String, File>());
		para(retStr);
		return ch.sendRequestRetIO(path, para, new HashMap<String, File>());
	}

	/**
	 * This shares the `doctor_id_d` key with `unAttentionExpert`; the two differ only in their
	 * endpoint URL.
	 */
	public boolean attentionExpert(String doctorID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.attentionUrl;
		para.put("doctor_id_d", doctorID);
		String retStr = ch.sendRequest(url, para,new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	public boolean unAttentionExpert(String doctorID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.attentionUnUrl;
		para.put("doctor_id_d", doctorID);
		String retStr = ch.sendRequest(url, para,new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * The feedback text goes under `propose` and the contact address under `email`, both sent
	 * unconditionally.
	 */
	public boolean subIdea(String content,String email) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.subIdeaUrl;
		para.put("propose", content);
		para.put("email", email);
		String retStr = ch.sendRequest(url, para,new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * `QaID` is included only when `qID` is non-empty; `doctor_id`, `category_code0`, `title` and
	 * `text_content0` are always sent. Images follow the `pic_contentN` scheme, where null entries
	 * are skipped but keep their index.
	 */
	public boolean newOrRetPost(String qID,String doctorID,String sfID,String title,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.newOrRetPost;
		if(qID!=null&&qID.length()>0)
			para.put("QaID", qID);
		para.put("doctor_id", doctorID);
		para.put("category_code0", sfID);
		para.put("title", title);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * Rows are parsed with the strict `paraQ`, so one malformed row makes the whole call throw.
	 */
	public ArrayList<Question> getForumList(String subID,int page) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<Question> qs = new ArrayList<Question>();
		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page+"");
		para.put("categoryCode", subID);
		String retStr = ch.sendRequest(MyGlobal.getForumList, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			Question q = paraQ(jsonDatas);
			qs.add(q);
		}
		return qs;
	}

	/**
	 * Each `Data` row is passed whole to the `ExpertConstruct` constructor, which does its own
	 * field mapping.
	 */
	public ArrayList<ExpertConstruct> getExpertConstruct(String subID) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<ExpertConstruct> ecs = new ArrayList<ExpertConstruct>();
		Map<String, String> para = new HashMap<String, String>();
		para.put("categoryCode", subID);
		String retStr = ch.sendRequest(MyGlobal.getExpertConstruct, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			ExpertConstruct ec = new ExpertConstruct(jsonDatas);
			ecs.add(ec);
		}
		return ecs;
	}
	
	/**
	 * This request sends an empty parameter map; all three fields of each row are required.
	 */
	public ArrayList<SubForum> getSubForum() throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		ArrayList<SubForum> sf = new ArrayList<SubForum>();
		Map<String, String> para = new HashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getSubForum, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonDatas = datas.getJSONObject(i);
			SubForum s = new SubForum();
			s.setId(jsonDatas.getString("category_code"));
			s.setName(jsonDatas.getString("name"));
			s.setPicURL(jsonDatas.getString("pic_url"));
			sf.add(s);
		}
		return sf;
	}
	
	/**
	 * The parameter named `comeForm` is sent under the key `comeFrom`.
	 */
	public boolean getCheckCode(String username,String comeForm) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("login_name", username);
		para.put("comeFrom", comeForm);
		String retStr = ch.sendRequest(MyGlobal.getCheckCode, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * No username is sent here: the request carries only the verification code and both password
	 * entries.
	 */
	public boolean changePasswordByUsername(String checkCode,String pass1,String pass2) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("verificationCode", checkCode);
		para.put("newPassword", pass1);
		para.put("newPasswordCheck", pass2);
		String retStr = ch.sendRequest(MyGlobal.changePasswordByUsername, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * `qID` is appended directly to the URL with no separator or encoding added here. The result
	 * is a `LinkedList` in server order.
	 */
	public List<QuestionContent> getRecordData(String qID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getRecordData + qID;
		
		String retStr = ch.sendRequest(url, para,new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		List<QuestionContent> qcs = new LinkedList<QuestionContent>();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			QuestionContent qc = new QuestionContent();
			qc.setId(jsonItem.getString("qd_data_id"));
			qc.setDataType(jsonItem.getString("data_type"));
			qc.setContent(jsonItem.getString("data_content"));
			qcs.add(qc);
		}
		return qcs;
	}
	
	/**
	 * The record id is sent as `QdDataID`, and `DeleteID` is added only when non-empty. Images use
	 * the shared `pic_contentN` scheme.
	 */
	public boolean updateHealthRecord(String qID,String deleteID,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.healthRecordUpdate;
		if(deleteID!=null&&deleteID.length()>0)
			para.put("DeleteID", deleteID);
		para.put("QdDataID", qID);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * The new password is sent twice, as both `new_login_pass` and `check_new_login_pass`, so the
	 * confirmation field always matches.
	 */
	public boolean changePassword(String oldPassword,String newPassword) throws ClientProtocolException, IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("login_pass", oldPassword);
		para.put("new_login_pass", newPassword);
		para.put("check_new_login_pass", newPassword);
		String retStr = ch.sendRequest(MyGlobal.changePasswordUrl, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * Failures arrive as exceptions from `para`; the boolean returned after a successful call is
	 * the constant false.
	 */
	public boolean bindClientID(String clientID) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("client_id", clientID);
		String retStr = ch.sendRequest(MyGlobal.bindClientIDUrl, para, new HashMap<String, File>());
		para(retStr);
		return false;
	}
	
	/**
	 * `Type` and `SystemType` are fixed at `"2"` and `"1"`, and only the version number varies.
	 * There is no `para` call, so a reply with a nonzero `Ret_Code` is still parsed. The flags,
	 * notes and download URL are read from top-level keys with `optString`, so missing ones become
	 * empty strings.
	 */
	public MyApp checkSoft(int versionCode) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new HashMap<String, String>();
		MyApp ma = new MyApp();
		para.put("Type", "2");
		para.put("SystemType", "1");
		para.put("VersionNumber", versionCode + "");
		String retStr = ch.sendRequest(MyGlobal.checkSoftUrl, para, new HashMap<String, File>());
		JSONObject json = new JSONObject(retStr);
		ma.setNewFlag(json.optString("newFlag"));
		ma.setUpdateFlag(json.optString("updateFlag"));
		ma.setUpdateContent(json.optString("rem"));
		ma.setDownloadURL(json.optString("Url"));
		return ma;
	}
	
	/**
	 * The push client id comes from the push SDK, falling back to the value stored under
	 * `"clientID"` when the SDK returns null. The password is not sent as typed. A 32-character
	 * MD5 digest is computed over password, username, `MyGlobal.key` and the current time string,
	 * and that same time string is sent as `login_time`. On success a `Doctor` built from `Data`
	 * becomes `MyGlobal.doctor`.
	 */
	public boolean login(String username,String password,Context context) throws NoSuchAlgorithmException, IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String clientID = PushManager.getInstance().getClientid(context);
		if(clientID==null)
		{
			clientID = MyUtil.getValue(context, "clientID");
		}
		String loginTime = MyUtil.getStringTime();
		// The concatenation order is fixed as password, then username, then key, then time. Any
		// change of order or of the time string yields a different digest.
		String md5By32 = MyUtil.getMD5By32(password+username+MyGlobal.key+loginTime);
		para.put("login_name", username);
		para.put("login_pass", md5By32);
		para.put("login_time", loginTime);
		para.put("client_id", clientID);
		para.put("os_type", "1");//安装平台：1 安卓
		para.put("os_version", MyUtil.getSysVersion());
		para.put("dev_model", MyUtil.getPhoneType());
		para.put("app_version", MyUtil.getVersion(context));
		String retStr = ch.sendRequest(MyGlobal.loginUrl, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		// `Data` is fetched with `getString` and re-parsed. This works whether the server sends a
		// nested object, which `getString` renders as JSON text, or a string containing JSON.
		JSONObject userJson = new JSONObject(json.getString("Data"));
		Doctor d = new Doctor();
		d.setLoginName(username);
		d.setLoginPassword(password);
		d.setDoctorId(userJson.getString("doctor_id"));
		d.setName(userJson.getString("name"));
		d.setVoipID(userJson.getString("voip_account"));
		d.setVoipPass(userJson.getString("voip_pwd"));
		d.setSubID(userJson.getString("sub_account_sid"));
		d.setSubPass(userJson.getString("sub_token"));
		if(userJson.getString("pic_url")!=null)
			d.setPhotoUrl(MyGlobal.getPicUrl + userJson.getString("pic_url"));
		MyGlobal.doctor = d;
		// The session id is taken from the client's cookies after the login request has been sent,
		// and is stored globally for later use.
		MyGlobal.session = ch.getCurrentCookie().get("PHPSESSID");
		return true;
	}
	
	/**
	 * The server is told of the logout first. Only if that succeeds are `MyGlobal.doctor` and
	 * `session` cleared, this client released, and a new `NetService` installed. Code that still
	 * holds a reference to this instance keeps pointing at the released client.
	 */
	public boolean logout(Context context) throws ClientProtocolException, IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("os_version", MyUtil.getSysVersion());
		para.put("dev_model", MyUtil.getPhoneType());
		para.put("app_version", MyUtil.getVersion(context));
		
		String retStr = ch.sendRequest(MyGlobal.logoutUrl, para, new HashMap<String, File>());
		para(retStr);
		MyGlobal.doctor = null;
		MyGlobal.session = "";
		
		myRelease();
		MyGlobal.netService = new NetService();

		return true;
	}
	
	/**
	 * `position` indexes `MyGlobal.arrayDoctor`, and the doctor found there is updated in place.
	 * An index outside the list throws before any request is made. The doctor id is appended
	 * directly to the endpoint URL.
	 */
	public boolean getOneDoctorParticular(int position) throws IOException, JSONException, MyException
	{
		Doctor d = MyGlobal.arrayDoctor.get(position);
		Map<String, String> para = new LinkedHashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getOneDoctorParticular + d.getDoctorId(), para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONObject data = json.getJSONObject("Data");
		JSONArray sets = data.getJSONArray("outcall_set");
		
		d.setHospitalAddress(data.getString("hospital_address"));
		d.setVideoPrice(data.getString("video_price"));
		d.setVideoCallTimes(data.getString("calls"));
		d.setScoreTimes(data.getString("evaluate"));
		
		// The schedule text starts with a newline and adds one line per `outcall_set` entry: date
		// and period, then 剩余席位 ("remaining seats"), then 资费 ("fee"). For date `D`, period `P`,
		// surplus 3 and money 50, the result is `"\nDP,剩余席位：3,资费：50\n"`. An empty array leaves
		// just `"\n"`.
		String bespokeTime = "\n";
		int length = sets.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject set = sets.getJSONObject(i);
			bespokeTime += (set.getString("date") + set.getString("period") + ",剩余席位：");
			bespokeTime += (set.getString("surplus") + ",资费：" + set.getString("money") + "\n");
		}
		d.setBespokeTime(bespokeTime);
		return true;
	}
	
	/**
	 * No parameters are sent. The fields of the supplied `Doctor` are overwritten from `Data`,
	 * including the photo, which gets the picture prefix whenever a value is present.
	 */
	public boolean getDoctorParticular(Doctor d) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getDoctorParticular, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONObject data = json.getJSONObject("Data");
		JSONArray sets = data.getJSONArray("outcall_set");
		String photo = data.getString("photo");
		if(photo!=null)
			d.setPhotoUrl(MyGlobal.getPicUrl + photo);
		d.setOffice(data.getString("department_name"));
		d.setExperience(data.getString("intro"));
		d.setTitleName(data.getString("positional"));
		d.setSex(data.getString("sex"));
		d.setHospital(data.getString("hospital_name"));
		d.setHospitalAddress(data.getString("hospital_address"));
		d.setVideoPrice(data.getString("video_price"));
		d.setVideoCallTimes(data.getString("calls"));
		d.setScoreTimes(data.getString("evaluate"));
		d.setGood(data.getString("category"));
		// This builds the same schedule string as `getOneDoctorParticular`: a leading newline,
		// then one line per `outcall_set` entry.
		String bespokeTime = "\n";
		int length = sets.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject set = sets.getJSONObject(i);
			bespokeTime += (set.getString("date") + set.getString("period") + ",剩余席位：");
			bespokeTime += (set.getString("surplus") + ",资费：" + set.getString("money") + "\n");
		}
		d.setBespokeTime(bespokeTime);
		return true;
	}
	
	/**
	 * Paging uses cursors rather than pages. Rows go into the shared `MyGlobal.arrayQuestion`,
	 * which is cleared only when both ids are null; empty strings are not sent, but they do not
	 * clear the list. With a non-empty `HeadID`, each row is inserted at index 0, so `Data` `[a,
	 * b]` lands as `[b, a, …old]`. Without it, rows are appended. The server's total `Count`
	 * string is returned.
	 */
	public String getQuestionList(String type,String headID,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getQuestion;
		para.put("QaFlagType", type);
		if(headID!=null&&headID.length()>0)
			para.put("HeadID", headID);
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		if(headID==null&&tailID==null)
			MyGlobal.arrayQuestion.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			q.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			q.setCategoryCodeName(jsonItem.getString("category_code_name"));
			if(headID!=null&&headID.length()>0)
				MyGlobal.arrayQuestion.add(0, q);
			else
				MyGlobal.arrayQuestion.add(q);
		}
		return count;
	}
	
	/**
	 * The filters become path segments, each ending in `/`. For type `"1"` and tail id `"88"`, the
	 * URL is `getQuestion2` followed by `Type/1/TailID/88/`. Clearing, prepending and appending
	 * follow the same rules as `getQuestionList`, on the same `MyGlobal.arrayQuestion`.
	 */
	public String getQuestion(String type,String keyID,String headID,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getQuestion2;
		if(type!=null&&type.length()>0)
			url += ("Type/" + type + "/");
		if(keyID!=null&&keyID.length()>0)
			url += ("KeyID/" + keyID + "/");
		if(headID!=null&&headID.length()>0)
			url += ("HeadID/" + headID + "/");
		if(tailID!=null&&tailID.length()>0)
			url += ("TailID/" + tailID + "/");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		if(headID==null&&tailID==null)
			MyGlobal.arrayQuestion.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			q.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			q.setCategoryCodeName(jsonItem.getString("category_code_name"));
			if(headID!=null&&headID.length()>0)
				MyGlobal.arrayQuestion.add(0, q);
			else
				MyGlobal.arrayQuestion.add(q);
		}
		return count;
	}
	
	/**
	 * Rows are collected in a local list first. When `tailID` is null, `MyGlobal.arrayQuestion` is
	 * replaced by that new list object rather than cleared, so holders of the previous list object
	 * keep the old contents. Any non-null `tailID`, even an empty one, appends instead.
	 */
	public String getQuestionListSquare(String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		ArrayList<Question> arrayQuestion = new ArrayList<Question>();
		String url = MyGlobal.getQuestionSquare;
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			q.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			q.setCategoryCodeName(jsonItem.getString("category_code_name"));
			arrayQuestion.add(q);
		}
		if(tailID==null)
			MyGlobal.arrayQuestion = arrayQuestion;
		else
			MyGlobal.arrayQuestion.addAll(arrayQuestion);
		return count;
	}
	
	/**
	 * The question id and optional tail id are path segments. `doctor_status` `"0"` sets
	 * `MyGlobal.doctor` unchecked, and any other value sets it checked. `MyGlobal.doctor` must
	 * therefore be set by `login` first, or a null dereference follows.
	 * `MyGlobal.arrayQuestionParticular` is cleared only for a null `tailID`.
	 */
	public boolean getQuestionParticular(String qID,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getQuestionParticular;
		url += (qID + "/");
		if(tailID!=null&&tailID.length()>0)
			url += ("TailID/" + tailID + "/");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String doctorStatus = json.getString("doctor_status");
		if(doctorStatus!=null&&doctorStatus.equals("0"))
			MyGlobal.doctor.setCheck(false);
		else
			MyGlobal.doctor.setCheck(true);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		// The top-level `user_id` is stamped on every reply row as its user top id.
		String userTopID = json.getString("user_id");
		if(tailID==null)
			MyGlobal.arrayQuestionParticular.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setUserTopID(userTopID);
			q.setId(jsonItem.getString("qa_id"));
			q.setType(jsonItem.getString("type"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("name"));
			q.setLevel(jsonItem.getString("class"));
			// Rows whose `type` is `"1"` take their avatar from `getMyPicUrl`; every other type
			// uses `getPicUrl`.
			if(jsonItem.getString("type").equals("1"))
			{
				q.setUserPhotoUrl(MyGlobal.getMyPicUrl + jsonItem.getString("pic_url"));
			}
			else
			{
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("pic_url"));
			}
			JSONArray infos = jsonItem.getJSONArray("info");
			for(int j = 0;j<infos.length();j++)
			{
				JSONObject info = infos.getJSONObject(j);
				QuestionContent qc = new QuestionContent();
				qc.setId(info.getString("qa_data_id"));
				qc.setDataType(info.getString("data_type"));
				qc.setContent(info.getString("qa_content"));

				q.addContents(qc);
			}
			MyGlobal.arrayQuestionParticular.add(q);
		}
		return true;
	}
	
	/**
	 * `Doctor` objects are reused as carriers here: `doctorQid` holds the question id, and the
	 * name and photo come from the user fields of each row.
	 */
	public ArrayList<Doctor> getDoctorMsgList(int page) throws IOException, JSONException, MyException
	{
		ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getWaitDoctorMsgUrl;
		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Doctor d = new Doctor();
			d.setDoctorQid(jsonItem.getString("qa_id"));
			d.setName(jsonItem.getString("user_name"));
			if(jsonItem.getString("user_pic_url")!=null)
				d.setPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			arrayDoctor.add(d);
		}
		return arrayDoctor;
	}
	
	/**
	 * This follows the same cursor scheme as `getQuestionList` and writes into the same
	 * `MyGlobal.arrayQuestion`. Calling either one therefore replaces or extends what the other
	 * loaded.
	 */
	public String getMsgList(String type,String headID,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMsgListUrl;
		para.put("QaFlagType", type);
		if(headID!=null&&headID.length()>0)
			para.put("HeadID", headID);
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		if(headID==null&&tailID==null)
			MyGlobal.arrayQuestion.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			q.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("user_pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("user_pic_url"));
			q.setCategoryCodeName(jsonItem.getString("category_code_name"));
			if(headID!=null&&headID.length()>0)
				MyGlobal.arrayQuestion.add(0, q);
			else
				MyGlobal.arrayQuestion.add(q);
		}
		return count;
	}
	
	/**
	 * The row fields are lenient (`optString`), but `info` is required: `getJSONArray` throws if a
	 * row lacks it. Payment price, status and type are taken from each `info` entry. That entry's
	 * `type` is separate from the row's `type`, which goes to the `Question` itself.
	 */
	private Question paraQuestion(JSONArray datas,int index) throws JSONException
	{
		JSONObject jsonItem = datas.getJSONObject(index);
		Question q = new Question();
		q.setId(jsonItem.optString("qa_id"));
		q.setType(jsonItem.optString("type"));
		q.setDate(MyUtil.pareToDate(jsonItem.optString("insert_time"),"yyyy-MM-dd HH:mm:ss"));
		q.setUsername(jsonItem.optString("name"));
		q.setLevel(jsonItem.optString("class"));
		q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.optString("pic_url"));
		
		JSONArray infos = jsonItem.getJSONArray("info");
		for(int j = 0;j<infos.length();j++)
		{
			JSONObject info = infos.getJSONObject(j);
			QuestionContent qc = new QuestionContent();
			qc.setId(info.optString("qa_data_id"));
			qc.setDataType(info.optString("data_type"));
			qc.setContent(info.optString("qa_content"));
			qc.setPayPrice(info.optString("pay"));
			qc.setPayStatus(info.optString("status"));
			qc.setPayType(info.optString("type"));
			
			// Only content of `data_type` `"2"` is turned into a full address by prefixing
			// `getMyPicUrl`; other types keep the raw `qa_content`.
			if(info.optString("data_type").equals("2"))
				qc.setContent(MyGlobal.getMyPicUrl + info.optString("qa_content"));
			q.addContents(qc);
		}
		return q;
	}
	
	/**
	 * All three ids are optional. Rows are kept in server order with no head/tail reordering, and
	 * each row gets the strictly read top-level `QaID`.
	 */
	public ArrayList<Question> getDoctorMsgRecord(String doctorID,String qID,String tailID) throws IOException, JSONException, MyException, Exception
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMsgRecordForDoctorUrl;
		if(doctorID!=null&&doctorID.length()>0)
			para.put("doctor_id", doctorID);
		if(qID!=null&&qID.length()>0)
			para.put("QaID", qID);
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String msgID = json.getString("QaID");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			Question q = paraQuestion(datas, i);
			q.setMsgID(msgID);
			msgs.add(q);
		}
		return msgs;
	}
	
	/**
	 * `user_id` is sent unconditionally, unlike the optional `QaID` and `TailID`; otherwise this
	 * mirrors `getDoctorMsgRecord`.
	 */
	public ArrayList<Question> getUserMsgRecord(String userID,String qID,String tailID) throws IOException, JSONException, MyException, Exception
	{
		ArrayList<Question> msgs = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMsgRecordUrl;
		para.put("user_id", userID);
		if(qID!=null&&qID.length()>0)
			para.put("QaID", qID);
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String msgID = json.getString("QaID");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			Question q = paraQuestion(datas, i);
			q.setMsgID(msgID);
			msgs.add(q);
		}
		return msgs;
	}
	
	/**
	 * The key for this endpoint is spelled `QaID`, while `sendMsgForDoctor` sends the id as
	 * lowercase `qa_id`. Only non-empty ids are included.
	 */
	public boolean sendMsgForUser(String QaID,String userID,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendMsgUrl;
		if(QaID!=null&&QaID.length()>0)
			para.put("QaID", QaID);
		if(userID!=null&&userID.length()>0)
			para.put("user_id", userID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * The question id is sent as `qa_id` and the doctor as `doctor_id`, each only when non-empty;
	 * text and `pic_contentN` images follow the usual scheme.
	 */
	public boolean sendMsgForDoctor(String QaID,String doctorID,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendMsgForDoctorUrl;
		if(QaID!=null&&QaID.length()>0)
			para.put("qa_id", QaID);
		if(doctorID!=null&&doctorID.length()>0)
			para.put("doctor_id", doctorID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * `QaID` and the text are always sent, and images are attached as `pic_content` plus their
	 * original array index.
	 */
	public boolean subQuestion(String QaID,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.subQuestion;
		para.put("QaID", QaID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * `Key` and `TailID` are sent only when non-empty. `MyGlobal.arrayPatient` is cleared only for
	 * a null `tailID`, and rows are appended in server order. Each row is read strictly, and the
	 * picture prefix is added whenever `pic_url` is present.
	 */
	public boolean getPatient(String key,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getPatient;
		if(key!=null&&key.length()>0)
			para.put("Key", key);
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		if(tailID==null)
			MyGlobal.arrayPatient.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Patient p = new Patient();
			p.setId(jsonItem.getString("user_id"));
			p.setName(jsonItem.getString("name"));
			p.setAge(jsonItem.getString("age"));
			p.setLevel(jsonItem.getString("class"));
			String picUrl = jsonItem.getString("pic_url");
			if(picUrl!=null)
				p.setPicUrl(MyGlobal.getPicUrl + picUrl);
			p.setSex(jsonItem.getString("sex"));
			MyGlobal.arrayPatient.add(p);
		}
		return true;
	}
	
	/**
	 * This validates the reply, then builds one `PatientGroup` per `Data` entry from its own JSON.
	 * The group's patient list is filled separately from the nested `groupInfo` array, one
	 * `Patient` per element. An empty `groupInfo` gives a group with an empty list, while a
	 * missing one throws.
	 */
	private List<PatientGroup> paraPatientByGroup(String retStr) throws IOException, JSONException, MyException
	{
		List<PatientGroup> groups = new ArrayList<PatientGroup>();
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonGroup = datas.getJSONObject(i);
			PatientGroup pg = new PatientGroup(jsonGroup);
			
			List<Patient> patients = new ArrayList<Patient>();
			JSONArray jsonPatients = jsonGroup.getJSONArray("groupInfo");
			int len = jsonPatients.length();
			for(int k = 0;k<len;k++)
			{
				JSONObject jsonPatient = jsonPatients.getJSONObject(k);
				Patient p = new Patient(jsonPatient);
				patients.add(p);
			}
			pg.setPatients(patients);
			groups.add(pg);
		}
		return groups;
	}
	
	/**
	 * The search key is sent as `findKey` only when non-empty. Validation and parsing happen
	 * inside `paraPatientByGroup`.
	 */
	public List<PatientGroup> getPatientNew(String key) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyPatient;
		if(key!=null&&key.length()>0)
			para.put("findKey", key);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		return paraPatientByGroup(retStr);
	}
	
	/**
	 * The groups returned here are built from the group JSON alone; no `groupInfo` patients are
	 * read.
	 */
	public List<PatientGroup> getPatientGroups(String patientID) throws IOException, JSONException, MyException
	{
		List<PatientGroup> groups = new ArrayList<PatientGroup>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getPatientGroups;
		para.put("userId", patientID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();	
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonGroup = datas.getJSONObject(i);
			PatientGroup pg = new PatientGroup(jsonGroup);
			groups.add(pg);
		}
		return groups;
	}
	
	/**
	 * This sends an empty parameter map and returns every group row as a `PatientGroup`, without
	 * patients.
	 */
	public List<PatientGroup> getGroups() throws IOException, JSONException, MyException
	{
		List<PatientGroup> groups = new ArrayList<PatientGroup>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getGroups;
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();	
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonGroup = datas.getJSONObject(i);
			PatientGroup pg = new PatientGroup(jsonGroup);
			groups.add(pg);
		}
		return groups;
	}
	
	/**
	 * The single `groupId` is the only parameter sent.
	 */
	public boolean delGroup(String groupID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.delGroup;
		para.put("groupId", groupID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	public boolean changeGroupName(String groupID,String groupName) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.changeGroupName;
		para.put("groupId", groupID);
		para.put("newName", groupName);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * The order is encoded in key names: groups `[g7, g3]` become `groupId0`=7 and `groupId1`=3.
	 * The `LinkedHashMap` keeps that insertion order. An empty list sends no group fields at all.
	 */
	public boolean groupSort(List<PatientGroup> groups) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.groupSort;
		for(int i = 0;i<groups.size();i++)
		{
			PatientGroup pg = groups.get(i);
			para.put("groupId" + i, pg.getId());
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * The result is parsed with the same grouped-patient layout as `getPatientNew`; `findKey` is
	 * optional.
	 */
	public List<PatientGroup> getPatientCanAdd(String groupId,String key) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getPatientCanAdd;
		para.put("groupId", groupId);
		if(key!=null&&key.length()>0)
			para.put("findKey", key);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());

		return paraPatientByGroup(retStr);	
	}
	
	/**
	 * This matches `getPatientCanAdd` except for the endpoint.
	 */
	public List<PatientGroup> getPatientCanDel(String groupId,String key) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getPatientCanDel;
		para.put("groupId", groupId);
		if(key!=null&&key.length()>0)
			para.put("findKey", key);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());

		return paraPatientByGroup(retStr);	
	}
	
	/**
	 * The new group's id is read from the reply's top-level `groupId`, not from `Data`.
	 */
	public String createPatientGroup(String name) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.addPatientGroup;
		para.put("groupName", name);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return new JSONObject(retStr).getString("groupId");
	}
	
	/**
	 * Patients are listed as `userId0`, `userId1` and so on, in list order; an empty list sends
	 * only `groupId`.
	 */
	public boolean addPatientToGroup(String groupID,List<String> patientID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.addPatientToGroup;
		para.put("groupId", groupID);
		for(int i = 0;i<patientID.size();i++)
		{
			para.put("userId" + i, patientID.get(i));
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * This is the inverse of `addPatientToGroup`: one `userId` with the target groups numbered
	 * `addGroupId0`, `addGroupId1`, and so on.
	 */
	public boolean addPatientToGroups(String patientID,List<String> groupID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.addPatientToGroups;
		para.put("userId", patientID);
		for(int i = 0;i<groupID.size();i++)
		{
			para.put("addGroupId" + i, groupID.get(i));
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * The payload has the same shape as `addPatientToGroup`, with `groupId` plus numbered
	 * `userIdN`, sent to the delete endpoint.
	 */
	public boolean delPatientByGroup(String groupID,List<String> patientID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.delPatientByGroup;
		para.put("groupId", groupID);
		for(int i = 0;i<patientID.size();i++)
		{
			para.put("userId" + i, patientID.get(i));
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		return true;
	}
	
	/**
	 * Both password entries are sent as given, under `login_pass` and `check_login_pass`. Some
	 * form fields map to differently named keys: `getGood` goes to `intro` and `getOfficePhone` to
	 * `mobile`. Any non-null images are uploaded as `pic_content` plus their array index.
	 */
	public boolean register(RegisterForm rf,File[] files) throws ClientProtocolException, IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.registerUrl;
		para.put("login_name", rf.getLoginName());
		para.put("login_pass", rf.getPassword1());
		para.put("check_login_pass", rf.getPassword2());
		para.put("hospital_name", rf.getHospitalName());
		para.put("department_name", rf.getOfficeName());
		para.put("name", rf.getDoctorName());
		para.put("positional", rf.getDcotorTitle());
		para.put("intro", rf.getGood());
		para.put("mobile", rf.getOfficePhone());
		para.put("email", rf.getEmail());
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * Each `Data` row is handed whole to the `WaitJob` constructor, and the list preserves server
	 * order.
	 */
	public ArrayList<WaitJob> getWaitJob() throws ClientProtocolException, IOException, JSONException, MyException
	{
		ArrayList<WaitJob> arrayWaitJob = new ArrayList<WaitJob>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getWaitJobUrl;

		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			WaitJob wj = new WaitJob(jsonItem);
			arrayWaitJob.add(wj);
		}
		return arrayWaitJob;
	}
	
	/**
	 * `Status` is always sent, and the cursors only when non-empty. `MyGlobal.arrayVideo` is
	 * cleared only when both ids are null. A head id inserts each row at index 0, and otherwise
	 * rows are appended. The server's `Count` string is returned.
	 */
	public String getVideoList(String status,String headID,String tailID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getVideoListUrl;
		para.put("Status", status);
		
		if(headID!=null&&headID.length()>0)
			para.put("HeadID", headID);
		
		if(tailID!=null&&tailID.length()>0)
			para.put("TailID", tailID);//请求旧数据，填最后一个数据的id
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();	
		if(headID==null&&tailID==null)
			MyGlobal.arrayVideo.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Video v = new Video();
			v.setId(jsonItem.getString("log_video_id"));
			v.setAmout(jsonItem.getString("amount"));
			v.setCallTime(jsonItem.getString("call_time"));
			v.setSex(jsonItem.getString("sex"));
			v.setTime(jsonItem.getString("time"));
			v.setUserAge(jsonItem.getString("age"));
			v.setUserID(jsonItem.getString("user_id"));
			v.setUserName(jsonItem.getString("name"));
			v.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("pic_url")!=null)
				v.setUserPhoto(MyGlobal.getPicUrl + jsonItem.getString("pic_url"));
			if(headID!=null&&headID.length()>0)
				MyGlobal.arrayVideo.add(0, v);
			else
				MyGlobal.arrayVideo.add(v);
		}
		return count;
	}
	
	/**
	 * The shared `MyGlobal.arrayVideoQuestion` is cleared and refilled. The `role` field is stored
	 * as the message type, and each row's `qd_data` entries become its contents.
	 */
	public boolean getVideoParticular(String videoID) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getVideoQuestionUrl;
		para.put("LogVideoId", videoID);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);	
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();	
		MyGlobal.arrayVideoQuestion.clear();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setType(jsonItem.getString("role"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"), "yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("name"));
			q.setLevel(jsonItem.getString("class"));
			if(jsonItem.getString("pic_url")!=null)
				q.setUserPhotoUrl(MyGlobal.getPicUrl + jsonItem.getString("pic_url"));
			
			JSONArray infos = jsonItem.getJSONArray("qd_data");
			for(int j = 0;j<infos.length();j++)
			{
				JSONObject info = infos.getJSONObject(j);
				QuestionContent qc = new QuestionContent();
				qc.setId(info.getString("qd_data_id"));
				qc.setDataType(info.getString("data_type"));
				qc.setContent(info.getString("data"));
				// Only `data_type` `"2"` entries are turned into full addresses with
				// `getMyPicUrl`; other types keep the raw `data` value.
				if(qc.getDataType().equals("2"))
				{
					qc.setContent(MyGlobal.getMyPicUrl + info.getString("data"));
				}
				q.addContents(qc);
			}
			
			MyGlobal.arrayVideoQuestion.add(q);
		}
		return true;
	}
	
	/**
	 * The video log id goes under `log_video_id`, alongside the usual text and `pic_contentN`
	 * images.
	 */
	public boolean subVideoQuestion(String videoID,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.videoQuestionRetUrl;
		para.put("log_video_id", videoID);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * This has the same payload shape as `subVideoQuestion`, keyed by `user_arch_id`.
	 */
	public boolean subRecord(String userArchId,String content,File[] files) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.recordRetUrl;
		para.put("user_arch_id", userArchId);
		para.put("text_content0", content);
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if(files!=null)
		{
			for(int i = 0;i<files.length;i++)
			{
				File file = files[i];
				if(file!=null)
					myFile.put("pic_content" + i, file);
			}
		}
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		return true;
	}
	
	/**
	 * A single file is uploaded under the part name `pic_url`, with no text fields. The returned
	 * path is read from `Data`, re-parsed from its string form, and returned without the picture
	 * prefix.
	 */
	public String uploadHeadPhoto(File file) throws IOException, JSONException, MyException
	{
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.changePhotoUrl;
		
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		myFile.put("pic_url", file);
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		return new JSONObject(json.getString("Data")).getString("pic_url");
	}
	
	/**
	 * `type` is sent as its decimal string, and `key` only when non-empty. The rows are strict.
	 * Unlike the other question lists, avatars here are prefixed with `getMyPicUrl`.
	 */
	public ArrayList<Question> getSquareQuesitonList(int type,String key,int page) throws IOException, JSONException, MyException
	{
		ArrayList<Question> arrayQ = new ArrayList<Question>();
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getSquareQuestionList;
		para.put("page", page + "");
		para.put("type", type + "");
		if(key!=null&&key.length()>0)
			para.put("key", key);
		String retStr = ch.sendRequest(url, para, new HashMap<String, File>());
		para(retStr);
		System.out.println(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		for(int i = 0;i<length;i++)
		{
			JSONObject jsonItem = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(jsonItem.getString("qa_id"));
			q.setTitle(jsonItem.getString("title"));
			q.setDate(MyUtil.pareToDate(jsonItem.getString("insert_time"), "yyyy-MM-dd HH:mm:ss"));
			q.setUsername(jsonItem.getString("user_name"));
			q.setRedFlag(jsonItem.getString("qa_flag"));
			q.setUserPhotoUrl(MyGlobal.getMyPicUrl + jsonItem.getString("user_pic_url"));
			q.setLevel(jsonItem.getString("class"));
			arrayQ.add(q);
		}
		return arrayQ;
	}
}
