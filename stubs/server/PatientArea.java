// Stands in for the server's patient answers (jobs J14 to J21): my patients by group, groups
// (create, rename, delete, order, members), one patient's groups, pending work, hypertension
// programmes and warnings, and a follow-up record's photos.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class PatientArea {
	static void register(StandInServer s) {
		s.route("web/index/Interface/DoctorAppMyPatient", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : StandInServer.cursor(search(patients(s, r), r.get("Key", "")), "user_id", null, r.get("TailID"), Threads.PAGE))
				out.put(patient(u));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/getPatientGroup", r -> {
			List<JSONObject> all = search(patients(s, r), r.get("findKey", ""));
			JSONArray out = new JSONArray();
			List<String> grouped = new ArrayList<>();
			for (JSONObject g : groups(s, r, false)) {
				List<JSONObject> in = members(g, all);
				for (JSONObject u : in)
					grouped.add(u.getString("user_id"));
				if (!in.isEmpty() || r.get("findKey", "").length() == 0)
					out.put(group(g, in));
			}
			List<JSONObject> rest = new ArrayList<>();
			for (JSONObject u : all)
				if (!grouped.contains(u.getString("user_id")))
					rest.add(u);
			if (!rest.isEmpty())
				out.put(group(new JSONObject().put("groupId", "0").put("groupName", "未分组").put("type", "0"), rest));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/checkPatientsInGroup", r -> {
			String user = patient(s, r, r.need("userId")).getString("user_id");
			JSONArray out = new JSONArray();
			for (JSONObject g : groups(s, r, true))
				out.put(head(g).put("check", members(g).contains(user) ? "1" : "0"));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/getPatientsGroupList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : groups(s, r, true))
				out.put(head(g));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/addPatientFromGroup", r -> {
			JSONObject target = myGroup(s, r);
			List<JSONObject> all = search(patients(s, r), r.get("findKey", ""));
			List<JSONObject> can = new ArrayList<>();
			for (JSONObject u : all)
				if (!members(target).contains(u.getString("user_id")))
					can.add(u);
			return StandInServer.ok(new JSONArray().put(group(
					new JSONObject().put("groupId", "0").put("groupName", "可添加的患者").put("type", "0"), can)));
		});
		s.route("web/index/Interface/delPatientFromGroup", r -> {
			JSONObject g = myGroup(s, r);
			return StandInServer.ok(new JSONArray().put(group(g, members(g, search(patients(s, r), r.get("findKey", ""))))));
		});
		s.route("web/index/Interface/addPatientGroup", r -> {
			String name = r.need("groupName").trim(), me = r.doctor().getString("doctor_id");
			for (JSONObject g : groups(s, r, false))
				if (g.optString("groupName").equals(name))
					throw new Fail("分组名称已存在");
			JSONObject g = s.add("groups", new JSONObject().put("groupId", s.nextId("groups", "groupId")).put("doctor_id", me)
					.put("groupName", name).put("type", "2").put("priority", groups(s, r, false).size()).put("members", new JSONArray()));
			return StandInServer.ok().put("groupId", g.getString("groupId"));
		});
		s.route("web/index/Interface/addPatientToGroup", r -> {
			JSONObject g = myGroup(s, r);
			List<String> users = r.list("userId");
			if (users.isEmpty())
				throw new Fail("请选择患者");
			for (String u : users)
				if (!members(g).contains(patient(s, r, u).getString("user_id")))
					g.getJSONArray("members").put(u);
			return StandInServer.ok();
		});
		s.route("web/index/Interface/delPatientToGroup", r -> {
			JSONObject g = myGroup(s, r);
			List<String> users = r.list("userId");
			if (users.isEmpty())
				throw new Fail("请选择患者");
			List<String> keep = members(g);
			keep.removeAll(users);
			g.put("members", new JSONArray(keep));
			return StandInServer.ok();
		});
		s.route("web/index/Interface/onePatientCtrl", r -> {
			String user = patient(s, r, r.need("userId")).getString("user_id");
			List<String> wanted = r.list("addGroupId");
			for (String id : wanted)
				if (editable(s, r, id) == null)
					throw new Fail("分组不存在");
			for (JSONObject g : groups(s, r, true)) {
				List<String> m = members(g);
				m.remove(user);
				if (wanted.contains(g.getString("groupId")))
					m.add(user);
				g.put("members", new JSONArray(m));
			}
			return StandInServer.ok();
		});
		s.route("web/index/Interface/delPatientsGroup", r -> {
			s.remove("groups", myGroup(s, r));
			return StandInServer.ok();
		});
		s.route("web/index/Interface/changePatientsGroup", r -> {
			JSONObject g = myGroup(s, r);
			g.put("groupName", r.need("newName").trim());
			return StandInServer.ok();
		});
		s.route("web/index.php/Interface/priorityPatientsGroup", r -> {
			List<String> order = r.list("groupId");
			if (order.isEmpty())
				throw new Fail("缺少参数groupId");
			for (int i = 0; i < order.size(); i++) {
				JSONObject g = editable(s, r, order.get(i));
				if (g == null)
					throw new Fail("分组不存在");
				g.put("priority", i);
			}
			return StandInServer.ok();
		});
		s.route("web/index/Interface/getTaskD", r -> waitJobs(s, r));
		s.route("web/index.php/Interface/HbpProjectList", r -> {
			r.doctor();
			JSONArray out = new JSONArray();
			for (JSONObject p : s.rows("hbp_projects"))
				out.put(new JSONObject().put("code", p.optString("code")).put("name", p.optString("name"))
						.put("pic_url", pic(r, p.optString("pic_url"))).put("type", p.optString("type"))
						.put("url", p.optString("url").length() == 0 ? "" : StandInServer.base(r) + p.optString("url")));
			return StandInServer.ok(out);
		});
		s.route("web/index/Interface/bpUserList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject w : StandInServer.page(warnings(s, r), r.page(), Threads.PAGE)) {
				JSONObject u = s.find("users", "user_id", w.optString("user_id"));
				out.put(new JSONObject().put("user_id", u.getString("user_id")).put("title", w.optString("title"))
						.put("user_pic_url", u.optString("pic_url")).put("insert_time", w.optString("insert_time"))
						.put("user_name", u.optString("name")));
			}
			return StandInServer.ok(out);
		});
		// 回访记录：.../AppQdContentD/QdDataID/<id>，及其照片的增删
		s.route("web/index/Interface/AppQdContentD/QdDataID/", r -> {
			r.doctor();
			JSONObject rec = s.must("records", "qd_data_id", r.segments.isEmpty() ? null : r.segments.get(0), "记录不存在");
			return StandInServer.ok(rec.getJSONArray("data"));
		});
		s.route("web/index/Archives/UnArchiveChange", r -> {
			r.doctor();
			JSONObject rec = s.must("records", "qd_data_id", r.need("QdDataID"), "记录不存在");
			JSONArray keep = new JSONArray(), data = rec.getJSONArray("data");
			List<String> gone = java.util.Arrays.asList(r.get("DeleteID", "").split("\\|"));
			for (int i = 0; i < data.length(); i++)
				if (!gone.contains(data.getJSONObject(i).optString("qd_data_id")))
					keep.put(data.getJSONObject(i));
			for (String pic : r.savePics("pic_content"))
				keep.put(new JSONObject().put("qd_data_id", s.seq("data")).put("data_type", "2").put("data_content", pic));
			rec.put("data", keep);
			return StandInServer.ok();
		});
	}

	/** My patients (users whose doctor I am). */
	static List<JSONObject> patients(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : s.rows("users"))
			if (u.optString("doctor_id").equals(me))
				l.add(u);
		return StandInServer.newestFirst(l, "user_id");
	}

	private static JSONObject patient(StandInServer s, Request r, String id) throws Exception {
		for (JSONObject u : patients(s, r))
			if (u.optString("user_id").equals(id))
				return u;
		throw new Fail("患者不存在");
	}

	private static List<JSONObject> search(List<JSONObject> l, String key) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : l)
			if (u.optString("name").contains(key))
				out.add(u);
		return out;
	}

	static JSONObject patient(JSONObject u) throws JSONException {
		return new JSONObject().put("user_id", u.getString("user_id")).put("name", u.optString("name"))
				.put("age", u.optString("age")).put("sex", u.optString("sex")).put("class", u.optString("class", "0"))
				.put("pic_url", u.optString("pic_url"));
	}

	/** My groups in their order; only those I may edit (type other than 0 and 1) when editable. */
	private static List<JSONObject> groups(StandInServer s, Request r, boolean editable) throws Exception {
		String me = r.doctor().getString("doctor_id");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : s.rows("groups"))
			if (g.optString("doctor_id").equals(me) && (!editable || !g.optString("type").matches("[01]")))
				l.add(g);
		l.sort((a, b) -> Integer.compare(a.optInt("priority"), b.optInt("priority")));
		return l;
	}

	private static JSONObject editable(StandInServer s, Request r, String id) throws Exception {
		for (JSONObject g : groups(s, r, true))
			if (g.optString("groupId").equals(id))
				return g;
		return null;
	}

	private static JSONObject myGroup(StandInServer s, Request r) throws Exception {
		JSONObject g = editable(s, r, r.need("groupId"));
		if (g == null)
			throw new Fail("分组不存在");
		return g;
	}

	private static List<String> members(JSONObject g) {
		List<String> l = new ArrayList<>();
		JSONArray a = g.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optString(i));
		return l;
	}

	private static List<JSONObject> members(JSONObject g, List<JSONObject> among) {
		List<String> ids = members(g);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : among)
			if (ids.contains(u.optString("user_id")))
				l.add(u);
		return l;
	}

	private static JSONObject head(JSONObject g) throws JSONException {
		return new JSONObject().put("groupId", g.optString("groupId")).put("groupName", g.optString("groupName"))
				.put("type", g.optString("type")).put("check", "0");
	}

	private static JSONObject group(JSONObject g, List<JSONObject> users) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject u : users)
			a.put(patient(u));
		return head(g).put("groupInfo", a);
	}

	private static List<JSONObject> warnings(StandInServer s, Request r) throws Exception {
		List<String> mine = new ArrayList<>();
		for (JSONObject u : patients(s, r))
			mine.add(u.optString("user_id"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject w : StandInServer.newestFirst(s.rows("bp_warnings"), "id"))
			if (mine.contains(w.optString("user_id")))
				l.add(w);
		return l;
	}

	/** A full picture URL for a stored picture name ("" for none). */
	static String pic(Request r, String name) {
		return name == null || name.length() == 0 ? "" : StandInServer.base(r) + "web/index.php/Public/ReadImage/Name/" + name;
	}

	/**
	 * The pending-work rows of the data file, each with its count: 1 my patients' open
	 * consultations, 2 unread system messages of its key, 3 open consultations of its category
	 * (key), 4 blood-pressure warnings, 5 open consultations from doctors, 6 unread system messages.
	 */
	private static JSONObject waitJobs(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id");
		JSONArray out = new JSONArray();
		for (JSONObject w : s.rows("wait_jobs")) {
			String type = w.optString("type"), key = w.optString("key");
			int n = 0;
			if (type.equals("4"))
				n = warnings(s, r).size();
			else if (type.equals("2") || type.equals("6")) {
				for (JSONObject m : s.rows("system_messages"))
					if ((m.optString("doctor_id").length() == 0 || m.optString("doctor_id").equals(me)) && m.optString("qa_flag", "1").equals("1")
							&& (type.equals("6") || m.optString("key").equals(key)))
						n++;
			} else
				for (JSONObject t : Threads.of(s, type.equals("5") ? "doctor" : "patient"))
					if (t.optString("status").equals("1") && t.optString(type.equals("5") ? "peer_id" : "doctor_id").equals(me)
							&& (!type.equals("3") || t.optString("category_code").equals(key)))
						n++;
			out.put(new JSONObject().put("type", type).put("name", w.optString("name")).put("key", key).put("point", String.valueOf(n)));
		}
		return StandInServer.ok(out);
	}
}
