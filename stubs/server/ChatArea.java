// Stands in for the server's consultation, question-square and question answers (jobs J22 to
// J26): chat lists and pages, sending text, pictures and voice, payment requests and their status,
// the square, questions by status and their threads and answers, archive consultation replies.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class ChatArea {
	static void register(StandInServer s) {
		s.route("web/index/Interface/getQaListD", r -> myChats(s, r, r.need("type")));
		s.route("web/index/Interface/newQaList", r -> myChats(s, r, "4"));
		s.route("web/index/Interface/systemMsgList", r -> myChats(s, r, "2"));
		s.route("web/index/Interface/getQaContent", r -> page(s, r, patientChat(s, r)));
		s.route("web/index/Interface/newQaContent/", r -> page(s, r, doctorChat(s, r)));
		s.route("web/index/Interface/freeQaContent", r -> {
			r.doctor();
			return page(s, r, Threads.get(s, r.need("qa_id"), "question"));
		});
		s.route("web/index/Interface/newQaUpdate", r -> send(s, r));
		s.route("web/index/Interface/addPayQaMsg", r -> askPay(s, r));
		s.route("web/index/Interface/getQaPayInfo", r -> payInfo(s, r));
		s.route("web/index/Interface/freeQaList", r -> square(s, r));
		s.route("web/index/Interface/DoctorAppQaList", r -> {
			String me = r.doctor().getString("doctor_id"), status = r.need("QaFlagType");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : Threads.of(s, "question"))
				if (t.optString("doctor_id").equals(me) && t.optString("status").equals(status))
					l.add(t);
			return questions(s, l, r.get("HeadID"), r.get("TailID"));
		});
		s.route("web/index/Interface/QaList/", r -> {
			r.doctor();
			if (!"3".equals(r.get("Type")))
				throw new Fail("不支持的类型");
			String keyId = r.need("KeyID");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : Threads.of(s, "question"))
				if (Threads.joined(t, keyId))
					l.add(t);
			return questions(s, l, r.get("HeadID"), r.get("TailID"));
		});
		s.route("web/index/Interface/DoctorAPPQuickList", r -> {
			r.doctor();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : Threads.of(s, "question"))
				if (t.optString("doctor_id").length() == 0 && t.optString("status").equals("1"))
					l.add(t);
			return questions(s, l, null, r.get("TailID"));
		});
		// 问题详情：.../QaContent/QaID/<id>/[TailID/<id>/]，任何种类的会话（问题、论坛帖子）
		s.route("web/index/Interface/QaContent/QaID/", r -> {
			JSONObject d = r.doctor();
			JSONObject t = Threads.get(s, r.segments.isEmpty() ? null : r.segments.get(0), null);
			return StandInServer.ok(Threads.after(s, t, null, r.get("TailID"))).put("user_id", t.optString("user_id"))
					.put("doctor_status", d.optString("checked", "1"));
		});
		s.route("web/index/Interface/DoctorAppQaUpdate/", r -> {
			JSONObject d = checked(r);
			JSONObject t = Threads.get(s, r.need("QaID"), null);
			Threads.post(s, t, "doctor:" + d.getString("doctor_id"), r);
			t.put("status", "2");
			return StandInServer.ok();
		});
		s.route("web/index/Interface/DoctorAppQdUpdateArch", r -> {
			JSONObject d = checked(r);
			JSONObject a = s.must("archives", "user_arch_id", r.need("user_arch_id"), "档案不存在");
			Threads.post(s, a, "doctor:" + d.getString("doctor_id"), r);
			return StandInServer.ok();
		});
	}

	static JSONObject checked(Request r) throws Fail {
		JSONObject d = r.doctor();
		if (d.optString("checked", "1").equals("0"))
			throw new Fail("您的账号还在审核中，无法进行此操作");
		return d;
	}

	/** My consultations: 1 all patients', 3 patients' of one category (key), 4 with doctors, 2 system messages. */
	private static JSONObject myChats(StandInServer s, Request r, String type) throws Exception {
		String me = r.doctor().getString("doctor_id"), key = r.get("key", "");
		JSONArray out = new JSONArray();
		if (type.equals("2")) {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject m : StandInServer.newestFirst(s.rows("system_messages"), "id"))
				if ((m.optString("doctor_id").length() == 0 || m.optString("doctor_id").equals(me))
						&& (key.length() == 0 || m.optString("key").equals(key)))
					l.add(m);
			for (JSONObject m : StandInServer.page(l, r.page(), Threads.PAGE))
				out.put(new JSONObject().put("qa_id", m.getString("id")).put("title", m.optString("title"))
						.put("insert_time", m.optString("insert_time")).put("user_name", "系统消息").put("user_id", "")
						.put("class", "0").put("user_pic_url", "").put("qa_flag", m.optString("qa_flag", "1"))
						.put("pro_def_str", StandInServer.base(r) + m.optString("url")));
			return StandInServer.ok(out);
		}
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : Threads.of(s, type.equals("4") ? "doctor" : "patient"))
			if ((t.optString("doctor_id").equals(me) || t.optString("peer_id").equals(me))
					&& (!type.equals("3") || key.length() == 0 || t.optString("category_code").equals(key)))
				l.add(t);
		for (JSONObject t : StandInServer.page(l, r.page(), Threads.PAGE))
			out.put(Threads.item(s, t, other(t, me)).put("pro_def_str", ""));
		return StandInServer.ok(out);
	}

	/** The other side of a thread for the doctor me: its patient, or the other doctor. */
	static String other(JSONObject t, String me) {
		if (t.optString("kind").equals("doctor"))
			return "doctor:" + (t.optString("doctor_id").equals(me) ? t.optString("peer_id") : t.optString("doctor_id"));
		return "user:" + t.optString("user_id");
	}

	/** A patient consultation of mine by qa_id, else the newest with user_id, else a new one. */
	private static JSONObject patientChat(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id"), qa = r.get("qa_id", "");
		if (qa.length() > 0) {
			JSONObject t = Threads.get(s, qa, "patient");
			if (!t.optString("doctor_id").equals(me))
				throw new Fail("会话不存在");
			return t;
		}
		String user = r.need("user_id");
		for (JSONObject t : Threads.of(s, "patient"))
			if (t.optString("doctor_id").equals(me) && t.optString("user_id").equals(user))
				return t;
		JSONObject u = s.must("users", "user_id", user, "患者不存在");
		return Threads.open(s, "patient", u.optString("name")).put("doctor_id", me).put("user_id", user)
				.put("qa_pay", "0").put("qa_pay_type", "1");
	}

	/** A consultation between me and another doctor, by id, else by that doctor, else a new one. */
	static JSONObject doctorChat(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id"), qa = r.get("QaID", r.get("qa_id", ""));
		if (qa.length() > 0) {
			JSONObject t = Threads.get(s, qa, "doctor");
			if (!t.optString("doctor_id").equals(me) && !t.optString("peer_id").equals(me))
				throw new Fail("会话不存在");
			return t;
		}
		String other = r.get("doctor_id", "");
		if (other.length() == 0)
			other = r.need("user_id");
		for (JSONObject t : Threads.of(s, "doctor"))
			if (other(t, me).equals("doctor:" + other) && (t.optString("doctor_id").equals(me) || t.optString("peer_id").equals(me)))
				return t;
		JSONObject d = s.must("doctors", "doctor_id", other, "医生不存在");
		return Threads.open(s, "doctor", d.optString("name")).put("doctor_id", me).put("peer_id", other);
	}

	private static JSONObject page(StandInServer s, Request r, JSONObject t) throws Exception {
		String me = r.doctor().getString("doctor_id");
		t.put("qa_flag", "2");
		return StandInServer.ok(Threads.lastPage(s, t, me, r.page())).put("QaID", t.getString("qa_id"))
				.put("qa_pay", t.optString("qa_pay", "0")).put("qa_pay_type", t.optString("qa_pay_type", "3"));
	}

	/** type 1 to a patient, 3 to a doctor, 2 to a square question; answers the new message. */
	private static JSONObject send(StandInServer s, Request r) throws Exception {
		String type = r.need("type");
		JSONObject t;
		if (type.equals("1"))
			t = patientChat(s, r);
		else if (type.equals("3"))
			t = doctorChat(s, r);
		else if (type.equals("2"))
			t = Threads.get(s, r.need("qa_id"), "question");
		else
			throw new Fail("不支持的类型");
		String me = checked(r).getString("doctor_id");
		JSONObject m = Threads.post(s, t, "doctor:" + me, r);
		if (!type.equals("3"))
			t.put("status", "2");
		return StandInServer.ok(new JSONArray().put(Threads.render(s, m, me)));
	}

	/** A payment request (type 1 a price, type 2 one use of a bought package) in a patient consultation. */
	private static JSONObject askPay(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id"), type = r.need("type");
		JSONObject t = Threads.get(s, r.need("qa_id"), "patient");
		if (!t.optString("doctor_id").equals(me))
			throw new Fail("会话不存在");
		if (t.optString("qa_pay_type").equals("3"))
			throw new Fail("不符合收费条件");
		String pay = r.need("pay");
		if (type.equals("1") && !(Double.parseDouble(pay) > 0))
			throw new Fail("请输入正确的金额");
		if (!type.equals("1") && !type.equals("2"))
			throw new Fail("不支持的类型");
		JSONObject part = Threads.part(s, "5", "").put("pay", pay).put("status", "1").put("type", type)
				.put("ask_time", StandInServer.now()).put("pay_time", "");
		Threads.add(s, t, "doctor:" + me, new JSONArray().put(part));
		return StandInServer.ok();
	}

	private static JSONObject payInfo(StandInServer s, Request r) throws Exception {
		String id = r.need("qa_data_id");
		for (JSONObject t : s.rows("threads"))
			for (JSONObject m : Threads.messages(t)) {
				JSONArray info = m.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject p = info.getJSONObject(i);
					if (p.optString("qa_data_id").equals(id) && p.has("pay")) {
						JSONObject u = s.find("users", "user_id", t.optString("user_id"));
						String what = p.optString("type").equals("2") ? "扣减一次包次咨询" : "支付咨询费" + p.optString("pay") + "元";
						return StandInServer.ok(new JSONObject().put("doctor_name", Threads.sender(s, m.getString("from"))[0])
								.put("show_msg", "请" + (u == null ? "患者" : u.optString("name")) + what)
								.put("insert_time", p.optString("ask_time", m.optString("insert_time")))
								.put("pay_time", p.optString("pay_time")).put("status", p.optString("status")));
					}
				}
			}
		throw new Fail("订单不存在");
	}

	/**
	 * Square: type 1 all open questions, 2 those I answered; key searches titles. qa_flag "2" marks
	 * one I answered that the patient has written to since.
	 */
	private static JSONObject square(StandInServer s, Request r) throws Exception {
		String me = r.doctor().getString("doctor_id"), type = r.need("type"), key = r.get("key", "");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : Threads.of(s, "question"))
			if (t.optString("doctor_id").length() == 0 && t.optString("title").contains(key)
					&& (!type.equals("2") || Threads.joined(t, me)))
				l.add(t);
		JSONArray out = new JSONArray();
		for (JSONObject t : StandInServer.page(l, r.page(), Threads.PAGE)) {
			List<JSONObject> m = Threads.messages(t);
			boolean news = Threads.joined(t, me) && m.get(m.size() - 1).optString("from").startsWith("user:");
			out.put(Threads.item(s, t, "user:" + t.optString("user_id")).put("qa_flag", news ? "2" : "1"));
		}
		return StandInServer.ok(out);
	}

	/**
	 * Questions newest first, paged by head/tail id, with the total count; those newer than a head
	 * id come oldest first (the app puts each on top of its list).
	 */
	static JSONObject questions(StandInServer s, List<JSONObject> l, String head, String tail) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> page = StandInServer.cursor(l, "qa_id", head, tail, Threads.PAGE);
		if (head != null && head.length() > 0)
			java.util.Collections.reverse(page);
		for (JSONObject t : page)
			out.put(Threads.item(s, t, "user:" + t.optString("user_id")));
		return StandInServer.ok(out).put("Count", String.valueOf(l.size()));
	}
}
