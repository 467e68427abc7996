// Stands in for the server's message answers (jobs J27 to J29): patient messages, messages between
// doctors and family-doctor consultations, each a list, a record paged by tail id, and a reply.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class MessageArea {
	static void register(StandInServer s) {
		// 患者留言
		s.route("web/index/Interface/DoctorAppLinkUserList", r -> {
			String me = r.doctor().getString("doctor_id"), status = r.need("QaFlagType");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : Threads.of(s, "user_msg"))
				if (t.optString("doctor_id").equals(me) && t.optString("status").equals(status))
					l.add(t);
			return ChatArea.questions(s, l, r.get("HeadID"), r.get("TailID"));
		});
		s.route("web/index/Interface/DoctorLinkUserMsgContent", r -> record(s, r, mine(s, r, "user_msg", "user_id", false)));
		s.route("web/index/Interface/DoctorLinkUserMsgDoctor", r -> reply(s, r, mine(s, r, "user_msg", "user_id", true)));
		// 医生之间
		s.route("web/index/Interface/MyDtoDQaList", r -> list(s, r, "doctor", "peer_id", "doctor"));
		s.route("web/index/Interface/DoctorToDoctorMsgContent", r -> record(s, r, ChatArea.doctorChat(s, r)));
		s.route("web/index/Interface/DoctorToDoctorQaUpdate", r -> reply(s, r, ChatArea.doctorChat(s, r)));
		// 全科医生咨询（doctor_id 参数带的是患者的 id）
		s.route("web/index/Interface/FamilyDoctorQaList", r -> list(s, r, "family", "doctor_id", "user"));
		s.route("web/index/Interface/FamilyMsgContent", r -> record(s, r, mine(s, r, "family", "doctor_id", false)));
		s.route("web/index/Interface/FamilyDoctorQaUpdate", r -> reply(s, r, mine(s, r, "family", "doctor_id", true)));
	}

	/**
	 * A page of my threads of the kind (the field holds my id), each shown as from the other side
	 * ("user" or "doctor", whose id is under other_id).
	 */
	private static JSONObject list(StandInServer s, Request r, String kind, String field, String other) throws Exception {
		String me = r.doctor().getString("doctor_id");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : Threads.of(s, kind))
			if (t.optString(field).equals(me))
				l.add(t);
		JSONArray out = new JSONArray();
		for (JSONObject t : StandInServer.page(l, r.page(), Threads.PAGE))
			out.put(Threads.item(s, t, other + ":" + t.optString(other + "_id")));
		return StandInServer.ok(out);
	}

	/**
	 * My thread of the kind by QaID, else my newest with the patient named by the user field; a
	 * new one only when sending (create), none (null) when reading.
	 */
	private static JSONObject mine(StandInServer s, Request r, String kind, String userField, boolean create) throws Exception {
		String me = r.doctor().getString("doctor_id"), qa = r.get("QaID", "");
		if (qa.length() > 0) {
			JSONObject t = Threads.get(s, qa, kind);
			if (!t.optString("doctor_id").equals(me))
				throw new Fail("会话不存在");
			return t;
		}
		String user = r.need(userField);
		for (JSONObject t : Threads.of(s, kind))
			if (t.optString("doctor_id").equals(me) && t.optString("user_id").equals(user))
				return t;
		JSONObject u = s.must("users", "user_id", user, "患者不存在");
		if (!create)
			return null;
		return Threads.open(s, kind, u.optString("name")).put("doctor_id", me).put("user_id", user);
	}

	private static JSONObject record(StandInServer s, Request r, JSONObject t) throws Exception {
		String me = r.doctor().getString("doctor_id");
		if (t == null)
			return StandInServer.ok(new JSONArray()).put("QaID", "");
		t.put("qa_flag", "2");
		return StandInServer.ok(Threads.before(s, t, me, r.get("TailID"))).put("QaID", t.getString("qa_id"));
	}

	private static JSONObject reply(StandInServer s, Request r, JSONObject t) throws Exception {
		Threads.post(s, t, "doctor:" + r.doctor().getString("doctor_id"), r);
		t.put("status", "2");
		return StandInServer.ok();
	}
}
