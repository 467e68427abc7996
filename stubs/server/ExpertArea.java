// Stands in for the server's expert, forum and doctor answers (jobs J30 to J34): sub-forums and
// their committee entries and doctors, forum threads, posts and replies, the doctor search (menu,
// hospitals, diseases, doctors), a doctor's detail, follows and my experts.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class ExpertArea {
	static void register(StandInServer s) {
		s.route("web/index/Interface/GetBBSCategory", r -> StandInServer.ok(codes(s, r, s.rows("forums"))));
		s.route("web/index.php/Interface/doctorAssociationList", r -> {
			String forum = forum(s, r);
			JSONArray out = new JSONArray();
			for (JSONObject e : s.rows("committee_entries"))
				if (e.optString("forum").equals(forum))
					out.put(new JSONObject().put("code", e.optString("code")).put("name", e.optString("name"))
							.put("pic_url", PatientArea.pic(r, e.optString("pic_url")))
							.put("url", e.optString("url").length() == 0 ? "" : StandInServer.base(r) + e.optString("url")));
			return StandInServer.ok(out);
		});
		s.route("web/index.php/Interface/doctorAssociationInfo/", r -> {
			List<JSONObject[]> first = StandInServer.page(members(s, forum(s, r)), 1, Threads.PAGE);
			JSONArray out = new JSONArray();
			JSONObject pos = null;
			for (JSONObject[] m : first) {
				if (pos == null || !pos.getString("category_code").equals(m[0].optString("position_code"))) {
					pos = new JSONObject().put("position_name", m[0].optString("position_name"))
							.put("category_code", m[0].optString("position_code")).put("doctor_info", new JSONArray());
					out.put(pos);
				}
				pos.getJSONArray("doctor_info").put(AccountArea.doctorInfo(s, m[1]));
			}
			return StandInServer.ok(out);
		});
		s.route("web/index.php/Interface/doctorAssociationPage/", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject[] m : StandInServer.page(members(s, forum(s, r)), r.page(), Threads.PAGE))
				out.put(AccountArea.doctorInfo(s, m[1]));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/BBSQaList", r -> {
			r.doctor();
			String forum = forum(s, r);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : Threads.of(s, "bbs"))
				if (t.optString("category_code").equals(forum))
					l.add(t);
			JSONArray out = new JSONArray();
			for (JSONObject t : StandInServer.page(l, r.page(), Threads.PAGE)) {
				JSONObject f = s.find("forums", "category_code", forum);
				out.put(Threads.item(s, t, "doctor:" + t.optString("doctor_id")).put("category_code_name", f.optString("name")));
			}
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/BBSQaUpdate/", r -> {
			String me = ChatArea.checked(r).getString("doctor_id"), qa = r.get("QaID", "");
			JSONObject t;
			if (qa.length() > 0)
				t = Threads.get(s, qa, "bbs");
			else {
				String forum = r.need("category_code0");
				s.must("forums", "category_code", forum, "版块不存在");
				t = Threads.open(s, "bbs", r.need("title")).put("doctor_id", me).put("category_code", forum);
			}
			try {
				Threads.post(s, t, "doctor:" + me, r);
			} catch (Fail f) {
				if (qa.length() == 0)
					s.remove("threads", t);
				throw f;
			}
			return StandInServer.ok();
		});
		// 找医生
		s.route("web/index/Interface/DiseaseBase", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : s.rows("categories"))
				if (c.optBoolean("menu"))
					l.add(c);
			return StandInServer.ok(codes(s, r, l));
		});
		s.route("web/index/Interface/DiseaseList", r -> StandInServer.ok(codes(s, r,
				r.get("page") == null ? s.rows("categories") : StandInServer.page(s.rows("categories"), r.page(), Threads.PAGE))));
		s.route("web/index/Interface/FindHospital", r -> {
			String key = r.get("Key", "");
			JSONArray out = new JSONArray();
			for (JSONObject h : s.rows("hospitals"))
				if (h.optString("hospital_name").contains(key)) {
					int n = 0;
					for (JSONObject d : doctors(s, r))
						if (d.optString("hospital_id").equals(h.getString("info_hospital_id")))
							n++;
					out.put(new JSONObject().put("info_hospital_id", h.getString("info_hospital_id"))
							.put("hospital_name", h.optString("hospital_name")).put("count", String.valueOf(n)));
				}
			return StandInServer.ok(out).put("Count", String.valueOf(out.length()));
		});
		s.route("web/index/Interface/FindDoctor", r -> {
			String type = r.get("Type", ""), key = r.get("Key", "");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject d : doctors(s, r)) {
				boolean in;
				if (type.equals("3") || type.equals("2"))
					in = d.optJSONArray("categories") != null && d.getJSONArray("categories").toString().contains("\"" + key + "\"");
				else if (type.equals("4"))
					in = d.optString("hospital_id").equals(key);
				else
					in = d.optString("name").contains(key) || d.optString("category").contains(key);
				if (in)
					l.add(d);
			}
			JSONArray out = new JSONArray();
			for (JSONObject d : StandInServer.page(l, r.page(), Threads.PAGE))
				out.put(AccountArea.doctorInfo(s, d));
			return StandInServer.ok(out).put("Count", String.valueOf(l.size()));
		});
		s.route("web/index/Interface/DoctorInfo/DoctorID/", r -> {
			r.doctor();
			return StandInServer.ok(AccountArea.doctorInfo(s,
					s.must("doctors", "doctor_id", r.segments.isEmpty() ? null : r.segments.get(0), "医生不存在")));
		});
		s.route("web/index/Interface/FavoritesDoctor", r -> follow(s, r, true));
		s.route("web/index/Interface/UnFavoritesDoctor", r -> follow(s, r, false));
		s.route("web/index/Interface/DoctorToDoctorList/", r -> {
			JSONObject me = r.doctor();
			String type = r.need("type");
			List<JSONObject> l = new ArrayList<>();
			if (type.equals("1")) {
				JSONArray f = me.optJSONArray("follows");
				for (int i = 0; f != null && i < f.length(); i++)
					l.add(s.find("doctors", "doctor_id", f.getString(i)));
			} else
				for (JSONObject t : Threads.of(s, "doctor")) {
					JSONObject d = s.find("doctors", "doctor_id", t.optString("peer_id"));
					if (t.optString("doctor_id").equals(me.getString("doctor_id")) && !l.contains(d))
						l.add(d);
				}
			JSONArray out = new JSONArray();
			for (JSONObject d : StandInServer.page(l, r.page(), Threads.PAGE))
				out.put(AccountArea.doctorInfo(s, d));
			return StandInServer.ok(out);
		});
	}

	private static String forum(StandInServer s, Request r) throws Exception {
		return s.must("forums", "category_code", r.need("categoryCode"), "版块不存在").getString("category_code");
	}

	/** Rows as {category_code, name, pic_url (a full URL)}. */
	private static JSONArray codes(StandInServer s, Request r, List<JSONObject> l) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : l)
			out.put(new JSONObject().put("category_code", c.optString("category_code")).put("name", c.optString("name"))
					.put("pic_url", PatientArea.pic(r, c.optString("pic_url"))));
		return out;
	}

	/** Doctors (comeFrom 1) or nurses (2), checked ones only. */
	private static List<JSONObject> doctors(StandInServer s, Request r) {
		String role = r.get("comeFrom", "1");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject d : s.rows("doctors"))
			if (d.optString("role", "1").equals(role) && !d.optString("checked", "1").equals("0"))
				l.add(d);
		return l;
	}

	/** A committee's members in position order: {position row, doctor}. */
	private static List<JSONObject[]> members(StandInServer s, String forum) throws Exception {
		List<JSONObject[]> l = new ArrayList<>();
		for (JSONObject p : s.rows("committee_members"))
			if (p.optString("forum").equals(forum)) {
				JSONArray ids = p.getJSONArray("doctor_ids");
				for (int i = 0; i < ids.length(); i++)
					l.add(new JSONObject[] { p, s.find("doctors", "doctor_id", ids.getString(i)) });
			}
		return l;
	}

	private static JSONObject follow(StandInServer s, Request r, boolean on) throws Exception {
		JSONObject me = r.doctor();
		String id = s.must("doctors", "doctor_id", r.need("doctor_id_d"), "医生不存在").getString("doctor_id");
		if (id.equals(me.getString("doctor_id")))
			throw new Fail("不能关注自己");
		List<String> f = new ArrayList<>();
		JSONArray a = me.optJSONArray("follows");
		for (int i = 0; a != null && i < a.length(); i++)
			f.add(a.getString(i));
		if (on == f.contains(id))
			throw new Fail(on ? "已关注" : "未关注");
		if (on)
			f.add(id);
		else
			f.remove(id);
		me.put("follows", new JSONArray(f));
		return StandInServer.ok();
	}
}
