// Stands in for the server's clinic and video answers (jobs J35 to J38): articles (newest, by
// office, my collection), one article, collecting and downloading it, and video consultations with
// their questions and replies.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class ClinicArea {
	static void register(StandInServer s) {
		s.route("web/index/Interface/CgList/", r -> {
			String code = r.get("categoryCode", "");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : StandInServer.newestFirst(s.rows("articles"), "info_cg_id"))
				if (code.length() == 0 || a.optString("category_code").equals(code))
					l.add(a);
			return articles(s, r, l);
		});
		s.route("web/index/Interface/CgFavorites/", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : StandInServer.newestFirst(s.rows("articles"), "info_cg_id"))
				if (has(a, "favorites", r.doctor().getString("doctor_id")))
					l.add(a);
			return articles(s, r, l);
		});
		s.route("web/index/Interface/CgContent/", r -> StandInServer.ok(article(s, r, one(s, r))));
		s.route("web/index/Interface/CgFavoritesDone", r -> {
			JSONObject a = one(s, r);
			String me = r.doctor().getString("doctor_id");
			List<String> f = list(a, "favorites");
			if (!f.remove(me))
				f.add(me);
			a.put("favorites", new JSONArray(f));
			return StandInServer.ok();
		});
		s.route("web/index/Interface/CgDownloadDone", r -> {
			JSONObject a = one(s, r);
			List<String> d = list(a, "downloads");
			if (!d.contains(r.doctor().getString("doctor_id")))
				d.add(r.doctor().getString("doctor_id"));
			a.put("downloads", new JSONArray(d));
			return StandInServer.ok();
		});
		// 文章文件（file_path 指向这里）
		s.route("web/Uploads/Cg/", r -> s.serveFile(r, r.segments.isEmpty() ? null : r.segments.get(0)));
		// 视频回访
		s.route("web/index/Interface/DoctorAppLogVideo", r -> {
			String me = r.doctor().getString("doctor_id"), status = r.need("Status");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject v : StandInServer.newestFirst(s.rows("videos"), "log_video_id"))
				if (v.optString("doctor_id").equals(me) && v.optString("status").equals(status))
					l.add(v);
			JSONArray out = new JSONArray();
			for (JSONObject v : StandInServer.cursor(l, "log_video_id", r.get("HeadID"), r.get("TailID"), Threads.PAGE)) {
				JSONObject u = s.find("users", "user_id", v.optString("user_id"));
				out.put(new JSONObject().put("log_video_id", v.getString("log_video_id")).put("amount", v.optString("amount"))
						.put("call_time", v.optString("call_time")).put("time", v.optString("time"))
						.put("user_id", u.getString("user_id")).put("name", u.optString("name")).put("sex", u.optString("sex"))
						.put("age", u.optString("age")).put("class", u.optString("class", "0")).put("pic_url", u.optString("pic_url")));
			}
			return StandInServer.ok(out).put("Count", String.valueOf(l.size()));
		});
		s.route("web/index/Interface/DoctorAppLogVideoInfo/", r -> {
			JSONObject v = video(s, r, r.need("LogVideoId"));
			JSONArray out = new JSONArray();
			for (JSONObject m : Threads.messages(v)) {
				String[] p = Threads.sender(s, m.getString("from"));
				JSONArray qd = new JSONArray(), info = m.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject part = info.getJSONObject(i);
					qd.put(new JSONObject().put("qd_data_id", part.optString("qa_data_id")).put("data_type", part.optString("data_type"))
							.put("data", part.optString("qa_content")));
				}
				out.put(new JSONObject().put("role", m.getString("from").startsWith("doctor:") ? "2" : "1")
						.put("insert_time", m.optString("insert_time")).put("name", p[0]).put("class", p[1]).put("pic_url", p[2])
						.put("qd_data", qd));
			}
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/DoctorAppQdUpdateVideo", r -> {
			JSONObject d = ChatArea.checked(r);
			JSONObject v = video(s, r, r.need("log_video_id"));
			Threads.post(s, v, "doctor:" + d.getString("doctor_id"), r);
			v.put("status", "1");
			return StandInServer.ok();
		});
	}

	private static JSONObject video(StandInServer s, Request r, String id) throws Exception {
		JSONObject v = s.find("videos", "log_video_id", id);
		if (v == null || !v.optString("doctor_id").equals(r.doctor().getString("doctor_id")))
			throw new Fail("视频记录不存在");
		return v;
	}

	private static JSONObject one(StandInServer s, Request r) throws Fail {
		return s.must("articles", "info_cg_id", r.need("infoCgId"), "文章不存在");
	}

	private static List<String> list(JSONObject a, String key) {
		List<String> l = new ArrayList<>();
		JSONArray x = a.optJSONArray(key);
		for (int i = 0; x != null && i < x.length(); i++)
			l.add(x.optString(i));
		return l;
	}

	private static boolean has(JSONObject a, String key, String id) {
		return list(a, key).contains(id);
	}

	private static JSONObject articles(StandInServer s, Request r, List<JSONObject> l) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : StandInServer.page(l, r.page(), Threads.PAGE))
			out.put(article(s, r, a));
		return StandInServer.ok(out);
	}

	private static JSONObject article(StandInServer s, Request r, JSONObject a) throws Exception {
		String me = r.doctor().getString("doctor_id"), file = a.optString("file");
		java.io.File f = new java.io.File(s.files, file);
		return new JSONObject().put("info_cg_id", a.getString("info_cg_id")).put("title", a.optString("title"))
				.put("author", a.optString("author")).put("abstract", a.optString("abstract"))
				.put("appear_date", a.optString("appear_date")).put("type", a.optString("type"))
				.put("file_path", StandInServer.base(r) + "web/Uploads/Cg/" + file)
				.put("file_size", String.format("%.2f", f.length() / 1048576.0))
				.put("file_type", file.substring(file.lastIndexOf('.') + 1))
				.put("download_flag", has(a, "downloads", me) ? "1" : "0").put("favorites_flag", has(a, "favorites", me) ? "1" : "0");
	}
}
