// Stands in for the server's account, settings and push answers (jobs J01 to J13): version check,
// login and logout, client id, register, passwords, profile and head photo, feedback, and the
// stored pictures and voices.
package server;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Request;

class AccountArea {
	static void register(StandInServer s) {
		s.route("web/index/Interface/CheckVersion", r -> checkVersion(s, r));
		s.route("web/index/Interface/AppLoginDoctor", r -> login(s, r));
		s.route("web/index/Interface/AppLogout", r -> {
			r.doctor();
			s.endSession(r.session);
			return StandInServer.ok();
		});
		s.route("web/index/SetMessage/SaveCID", r -> {
			r.session.clientId = r.need("client_id");
			if (r.session.doctorId != null)
				r.doctor().put("client_id", r.session.clientId);
			return StandInServer.ok();
		});
		s.route("web/index/Interface/DoctorAppRegister", r -> register(s, r));
		s.route("web/index/Interface/DoctorAppChangePass", r -> {
			JSONObject d = r.doctor();
			if (!StandInServer.md5(r.need("login_pass")).equals(d.getString("password_md5")))
				throw new Fail("原密码错误");
			d.put("password_md5", StandInServer.md5(newPassword(r, "new_login_pass", "check_new_login_pass")));
			return StandInServer.ok();
		});
		s.route("web/index/Interface/FindPassword", r -> {
			String name = r.need("login_name");
			JSONObject d = s.find("doctors", "login_name", name);
			if (d == null)
				d = s.must("doctors", "mobile", name, "该账号不存在");
			r.session.checkName = d.getString("login_name");
			r.session.checkCode = String.format("%06d", new Random().nextInt(1000000));
			s.sms.add(d.optString("mobile", name) + ":" + r.session.checkCode);
			return StandInServer.ok();
		});
		s.route("web/index/Interface/ChangePassword", r -> {
			if (r.session.checkCode == null || !r.session.checkCode.equals(r.need("verificationCode")))
				throw new Fail("验证码错误");
			String p = newPassword(r, "newPassword", "newPasswordCheck");
			s.find("doctors", "login_name", r.session.checkName).put("password_md5", StandInServer.md5(p));
			r.session.checkCode = null;
			return StandInServer.ok();
		});
		s.route("web/index/Interface/UpDoctorPhoto", r -> {
			JSONObject d = r.doctor();
			if (!r.uploads.containsKey("pic_url"))
				throw new Fail("请选择头像");
			d.put("photo", s.save(r.uploads.get("pic_url")));
			return StandInServer.ok(new JSONObject().put("pic_url", d.getString("photo")));
		});
		s.route("web/index/Interface/DoctorAppDcInfo", r -> StandInServer.ok(doctorInfo(s, r.doctor())));
		s.route("web/index.php/InfoPropose/UpdatePropose/", r -> {
			JSONObject p = new JSONObject().put("propose", r.need("propose")).put("email", r.get("email", ""))
					.put("doctor_id", r.session.doctorId == null ? "" : r.session.doctorId)
					.put("insert_time", StandInServer.now());
			s.add("proposals", p);
			return StandInServer.ok();
		});
		// 图片与录音：按文件名取回存下的文件（.../Name/<文件名>[/SId/<session>]）
		s.route("web/index.php/Public/ReadImage/Name/", r -> s.serveFile(r, first(r)));
		s.route("web/index/Public/ReadEncryptionImage/Name/", r -> s.serveFile(r, first(r)));
		s.route("web/index/Public/ReadEncryptionVoice/Name/", r -> s.serveFile(r, first(r)));
	}

	private static String first(Request r) {
		return r.segments.isEmpty() ? null : r.segments.get(0);
	}

	/** The newest version of the app kind asked for; newFlag "0" when it is newer than the caller's. */
	private static JSONObject checkVersion(StandInServer s, Request r) throws Exception {
		int mine = Integer.parseInt(r.need("VersionNumber"));
		JSONObject newest = null;
		for (JSONObject v : s.rows("versions"))
			if (v.optString("type").equals(r.get("Type")) && v.optString("system_type").equals(r.get("SystemType"))
					&& (newest == null || v.getInt("version_number") > newest.getInt("version_number")))
				newest = v;
		JSONObject a = StandInServer.ok();
		if (newest == null || newest.getInt("version_number") <= mine)
			return a.put("newFlag", "1");
		return a.put("newFlag", "0").put("updateFlag", newest.optString("update_flag")).put("rem", newest.optString("rem"))
				.put("Url", newest.optString("url"));
	}

	/**
	 * login_pass must be MD5(stored password hash + login_name + key + login_time), the app's
	 * rule; the answer starts a new session whose PHPSESSID cookie names the doctor from then on.
	 */
	private static JSONObject login(StandInServer s, Request r) throws Exception {
		String name = r.need("login_name"), pass = r.need("login_pass"), time = r.need("login_time");
		JSONObject d = s.find("doctors", "login_name", name);
		if (d == null || !StandInServer.md5(d.getString("password_md5") + name + s.db.getString("key") + time).equals(pass))
			throw new Fail("用户名或密码错误");
		s.newSession(r).doctorId = d.getString("doctor_id");
		String cid = r.get("client_id");
		if (cid != null && cid.length() > 0)
			d.put("client_id", r.session.clientId = cid);
		return StandInServer.ok(new JSONObject().put("doctor_id", d.getString("doctor_id")).put("name", d.getString("name"))
				.put("voip_account", d.optString("voip_account")).put("voip_pwd", d.optString("voip_pwd"))
				.put("sub_account_sid", d.optString("sub_account_sid")).put("sub_token", d.optString("sub_token"))
				.put("pic_url", d.optString("photo")));
	}

	private static String newPassword(Request r, String name, String check) throws Fail {
		String p = r.need(name);
		if (!p.equals(r.need(check)))
			throw new Fail("两次密码不一致");
		return p;
	}

	private static JSONObject register(StandInServer s, Request r) throws Exception {
		String name = r.need("login_name");
		if (s.find("doctors", "login_name", name) != null)
			throw new Fail("该账号已注册");
		String pass = newPassword(r, "login_pass", "check_login_pass");
		JSONObject d = new JSONObject().put("doctor_id", s.nextId("doctors", "doctor_id")).put("login_name", name)
				.put("password_md5", StandInServer.md5(pass)).put("name", r.need("name"))
				.put("hospital_name", r.need("hospital_name")).put("department_name", r.need("department_name"))
				.put("positional", r.get("positional", "")).put("intro", r.get("intro", ""))
				.put("mobile", r.get("mobile", "")).put("email", r.get("email", "")).put("sex", "")
				.put("category", "").put("photo", "").put("outcall_set", new JSONArray());
		List<String> pics = r.savePics("pic_content");
		if (pics.isEmpty())
			throw new Fail("请上传证件照片");
		d.put("certificates", new JSONArray(pics));
		s.add("doctors", d);
		return StandInServer.ok();
	}

	/** A doctor as the lists and the detail pages read one (paraDoctor, getDoctorParticular). */
	static JSONObject doctorInfo(StandInServer s, JSONObject d) throws JSONException {
		JSONObject h = s.find("hospitals", "info_hospital_id", d.optString("hospital_id"));
		return new JSONObject().put("doctor_id", d.getString("doctor_id")).put("name", d.optString("name"))
				.put("positional", d.optString("positional")).put("sex", d.optString("sex"))
				.put("photo", d.optString("photo")).put("category", d.optString("category"))
				.put("department_name", d.optString("department_name"))
				.put("hospital_name", h == null ? d.optString("hospital_name") : h.getString("hospital_name"))
				.put("hospital_address", h == null ? "" : h.optString("address"))
				.put("intro", d.optString("intro")).put("voip_account", d.optString("voip_account"))
				.put("video_price", d.optString("video_price", "0")).put("calls", d.optString("calls", "0"))
				.put("evaluate", d.optString("evaluate", "0"))
				.put("outcall_set", d.optJSONArray("outcall_set") == null ? new JSONArray() : d.getJSONArray("outcall_set"));
	}
}
