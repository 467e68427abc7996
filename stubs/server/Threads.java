// Stands in for the server's conversations, shared by the areas: one table "threads" holds every
// consultation, question, message exchange and forum post (by "kind"), each with its messages.
// A message's "from" is "user:<user_id>" or "doctor:<doctor_id>".
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class Threads {
	static final int PAGE = 20;

	static List<JSONObject> of(StandInServer s, String kind) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : s.rows("threads"))
			if (t.optString("kind").equals(kind))
				l.add(t);
		return StandInServer.newestFirst(l, "qa_id");
	}

	static JSONObject get(StandInServer s, String qaId, String kind) throws Fail {
		JSONObject t = qaId == null ? null : s.find("threads", "qa_id", qaId);
		if (t == null || (kind != null && !t.optString("kind").equals(kind)))
			throw new Fail("会话不存在");
		return t;
	}

	static List<JSONObject> messages(JSONObject t) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = t.optJSONArray("messages");
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** Name, level and picture of a message's sender. */
	static String[] sender(StandInServer s, String from) {
		String[] f = from.split(":");
		JSONObject p = f[0].equals("doctor") ? s.find("doctors", "doctor_id", f[1]) : s.find("users", "user_id", f[1]);
		if (p == null)
			return new String[] { "", "0", "" };
		return new String[] { p.optString("name"), p.optString("class", "0"), p.optString(f[0].equals("doctor") ? "photo" : "pic_url") };
	}

	/**
	 * A message as the app reads one: type "2" is the given doctor's own (me), "1" anyone else's;
	 * with me null, "2" marks any doctor's message.
	 */
	static JSONObject render(StandInServer s, JSONObject m, String me) throws JSONException {
		String from = m.optString("from");
		boolean mine = me == null ? from.startsWith("doctor:") : from.equals("doctor:" + me);
		String[] p = sender(s, from);
		return new JSONObject().put("qa_id", m.optString("id")).put("type", mine ? "2" : "1")
				.put("insert_time", m.optString("insert_time")).put("name", p[0]).put("class", p[1])
				.put("pic_url", p[2]).put("info", m.optJSONArray("info") == null ? new JSONArray() : m.getJSONArray("info"));
	}

	/** The page-th page from the end (page 1 = the newest PAGE messages), oldest first. */
	static JSONArray lastPage(StandInServer s, JSONObject t, String me, int page) throws JSONException {
		List<JSONObject> m = messages(t);
		int to = Math.max(0, m.size() - (page - 1) * PAGE);
		return renderAll(s, m.subList(Math.max(0, to - PAGE), to), me);
	}

	/** The PAGE messages before the tail id (or the newest PAGE without one), oldest first. */
	static JSONArray before(StandInServer s, JSONObject t, String me, String tail) throws JSONException {
		List<JSONObject> m = messages(t);
		int to = m.size();
		if (tail != null && tail.length() > 0)
			for (int i = 0; i < m.size(); i++)
				if (m.get(i).optString("id").equals(tail))
					to = i;
		return renderAll(s, m.subList(Math.max(0, to - PAGE), to), me);
	}

	/** The PAGE messages after the tail id (or the first PAGE without one), oldest first. */
	static JSONArray after(StandInServer s, JSONObject t, String me, String tail) throws JSONException {
		List<JSONObject> m = messages(t);
		int from = 0;
		if (tail != null && tail.length() > 0)
			for (int i = 0; i < m.size(); i++)
				if (m.get(i).optString("id").equals(tail))
					from = i + 1;
		return renderAll(s, m.subList(from, Math.min(m.size(), from + PAGE)), me);
	}

	static JSONArray renderAll(StandInServer s, List<JSONObject> l, String me) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject m : l)
			a.put(render(s, m, me));
		return a;
	}

	/**
	 * Adds a message from the sender built from the request: text_content0 (data_type 1), the
	 * pic_contentN pictures (2) and a voice file (3). Nothing to send is refused.
	 */
	static JSONObject post(StandInServer s, JSONObject t, String from, Request r) throws Exception {
		JSONArray info = new JSONArray();
		String text = r.get("text_content0");
		if (text != null && text.trim().length() > 0)
			info.put(part(s, "1", text));
		for (String pic : r.savePics("pic_content"))
			info.put(part(s, "2", pic));
		if (r.uploads.containsKey("voice"))
			info.put(part(s, "3", s.save(r.uploads.get("voice"))));
		if (info.length() == 0)
			throw new Fail("请输入内容");
		return add(s, t, from, info);
	}

	static JSONObject part(StandInServer s, String dataType, String content) throws JSONException {
		return new JSONObject().put("qa_data_id", s.seq("data")).put("data_type", dataType).put("qa_content", content);
	}

	static JSONObject add(StandInServer s, JSONObject t, String from, JSONArray info) throws JSONException {
		JSONObject m = new JSONObject().put("id", s.seq("msg")).put("from", from).put("insert_time", StandInServer.now())
				.put("info", info);
		if (!t.has("messages"))
			t.put("messages", new JSONArray());
		t.getJSONArray("messages").put(m);
		return m;
	}

	/** A new thread of the kind, stored. */
	static JSONObject open(StandInServer s, String kind, String title) throws JSONException {
		JSONObject t = new JSONObject().put("qa_id", s.nextId("threads", "qa_id")).put("kind", kind).put("title", title)
				.put("insert_time", StandInServer.now()).put("status", "1").put("qa_flag", "1").put("messages", new JSONArray());
		return s.add("threads", t);
	}

	/** A thread as the lists read it (qa_id, title, user_name, user_pic_url, class, ...). */
	static JSONObject item(StandInServer s, JSONObject t, String from) throws JSONException {
		String[] p = sender(s, from);
		JSONObject c = s.find("categories", "category_code", t.optString("category_code"));
		return new JSONObject().put("qa_id", t.optString("qa_id")).put("title", t.optString("title"))
				.put("insert_time", t.optString("insert_time")).put("user_id", from.split(":")[1])
				.put("user_name", p[0]).put("class", p[1]).put("user_pic_url", p[2]).put("qa_flag", t.optString("qa_flag", "1"))
				.put("category_code_name", c == null ? "" : c.optString("name"));
	}

	static boolean joined(JSONObject t, String doctorId) {
		for (JSONObject m : messages(t))
			if (m.optString("from").equals("doctor:" + doctorId))
				return true;
		return false;
	}
}
