// Stand-in server: a stand-in for the app's back end. These are its account operations: gsapp GsServices Login and
// SaveUserInfo, GISWebService.asmx SendCodeByEmail, and WeChat's OAuth API (api.weixin.qq.com /sns/oauth2/access_token
// and /sns/userinfo, GET only). Users (e-mail, ETC, WeChat and Weibo accounts) live in the list "users" (seeded from
// users.json), issued e-mail codes in "email_code", WeChat tokens in "wx_token". SendCodeByEmail "sends" its code by
// appending a line to <java.io.tmpdir>/standin-outbox.log. The WeChat account behind a code "code-<id>-<hex>" from the
// WeChat stand-in is the sign-in account of the settings standin.signin.nickname / standin.signin.avatar.
package server;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


class Accounts {

	/** How long an e-mailed code stays valid. */
	private static final long CODE_LIFE_MS = 30L * 60 * 1000;
	private static final long TOKEN_LIFE_S = 7200;
	private static final Pattern WX_CODE = Pattern.compile("code-(\\d+)-([0-9a-f]{32})");
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StandInServer server) {
		server.soap("Login", p -> {
			String account = nz(p.get("p_strEmail"));
			Map<String, Object> user = find("email", "email", account);
			if (user == null)
				user = find("etc", "etc", account);
			if (user == null || !nz(p.get("p_strPass")).equals(user.get("password")))
				return "账号或密码错误";
			user.put("imei", nz(p.get("p_strIMEI")));
			return "TRUE";
		});

		server.soap("SendCodeByEmail", p -> {
			String email = nz(p.get("p_strEmail"));
			if (email.isEmpty())
				return "请填写邮箱地址";
			if (find("email", "email", email) != null)
				return "账号已存在";
			Map<String, Object> record = liveCode(email);
			if (record == null) {
				record = new LinkedHashMap<>();
				record.put("email", email);
				record.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
				record.put("imei", nz(p.get("p_strIMEI")));
				record.put("password", nz(p.get("p_strPassword")));
				record.put("expires", String.valueOf(System.currentTimeMillis() + CODE_LIFE_MS));
				Store.add("email_code", record);
			}
			outbox(email, "您的注册验证码是 " + record.get("code") + "，30分钟内有效。");
			return "TRUE";
		});

		server.soap("SaveUserInfo", p -> {
			String type = nz(p.get("p_strType"));
			String code = nz(p.get("p_strCode"));
			if (type.equals("2"))
				return saveEmailUser(p, code);
			if (!type.equals("0") && !type.equals("1"))
				return "不支持的账号类型";
			if (code.isEmpty())
				return "授权失败，请重新登录";
			String kind = type.equals("0") ? "wechat" : "weibo";
			Map<String, Object> user = find(kind, "openid", code);
			if (user == null) {
				user = new LinkedHashMap<>();
				user.put("type", kind);
				user.put("openid", code);
				user.put("tel", nz(p.get("p_strTel")));
				user.put("imei", nz(p.get("p_strIMEI")));
				user.put("created", now());
				Store.add("users", user);
			} else {
				user.put("tel", nz(p.get("p_strTel")));
				user.put("imei", nz(p.get("p_strIMEI")));
			}
			return "TRUE";
		});

		// Only the code is checked; appid, secret and grant_type, which WeChat's API requires, are
		// ignored, and a code never expires here, unlike WeChat's five-minute limit.
		server.route("api.weixin.qq.com", "/sns/oauth2/access_token", r -> {
			if (!"GET".equals(r.method))
				return StandInServer.Response.json(error("43001", "require GET method"));
			String code = nz(r.params().get("code"));
			Matcher m = WX_CODE.matcher(code);
			if (!m.matches())
				return StandInServer.Response.json(error("40029", "invalid code"));
			for (Map<String, Object> t : Store.list("wx_token"))
				if (code.equals(t.get("code")))
					return StandInServer.Response.json(error("40163", "code been used"));
			Map<String, Object> token = new LinkedHashMap<>();
			token.put("code", code);
			token.put("openid", "wx" + m.group(1));
			token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			token.put("expires", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_S * 1000));
			Store.add("wx_token", token);
			// Unlike WeChat, the answer has no refresh_token, and expires_in is a string rather
			// than a number.
			Map<String, Object> answer = new LinkedHashMap<>();
			answer.put("access_token", token.get("access_token"));
			answer.put("expires_in", String.valueOf(TOKEN_LIFE_S));
			answer.put("openid", token.get("openid"));
			answer.put("scope", "snsapi_userinfo");
			return StandInServer.Response.json(answer);
		});

		server.route("api.weixin.qq.com", "/sns/userinfo", r -> {
			if (!"GET".equals(r.method))
				return StandInServer.Response.json(error("43001", "require GET method"));
			Map<String, String> q = r.params();
			for (Map<String, Object> t : Store.list("wx_token")) {
				if (t.get("access_token").equals(q.get("access_token")) && t.get("openid").equals(q.get("openid"))
						&& System.currentTimeMillis() < Long.parseLong((String) t.get("expires"))) {
					// Only openid, nickname and headimgurl are given; WeChat's answer also has
					// sex, province, city, country and privilege.
					Map<String, Object> answer = new LinkedHashMap<>();
					answer.put("openid", t.get("openid"));
					answer.put("nickname", System.getProperty("standin.signin.nickname", "高速用户"));
					answer.put("headimgurl", System.getProperty("standin.signin.avatar", ""));
					return StandInServer.Response.json(answer);
				}
			}
			return StandInServer.Response.json(error("40001", "invalid credential, access_token is invalid or not latest"));
		});
	}

	private static String saveEmailUser(Map<String, String> p, String code) {
		String email = nz(p.get("p_strEmail"));
		if (find("email", "email", email) != null)
			return "账号已存在";
		Map<String, Object> issued = null;
		for (Map<String, Object> c : Store.list("email_code"))
			if (email.equalsIgnoreCase((String) c.get("email")))
				issued = c;
		if (issued == null || !issued.get("code").equals(code.trim()))
			return "验证码错误";
		if (System.currentTimeMillis() > Long.parseLong((String) issued.get("expires")))
			return "验证码已过期，请重新获取";
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("type", "email");
		user.put("email", email);
		user.put("tel", nz(p.get("p_strTel")));
		user.put("password", nz(p.get("p_strPassword")));
		user.put("imei", nz(p.get("p_strIMEI")));
		user.put("created", now());
		Store.add("users", user);
		return "TRUE";
	}

	/** The user of that type whose field equals the value (e-mail addresses ignoring case), or null. */
	private static Map<String, Object> find(String type, String field, String value) {
		for (Map<String, Object> u : Store.list("users"))
			if (type.equals(u.get("type")) && u.get(field) != null && (field.equals("email")
					? value.equalsIgnoreCase((String) u.get(field)) : value.equals(u.get(field))))
				return u;
		return null;
	}

	/** The newest unexpired code issued for the address, or null. */
	private static Map<String, Object> liveCode(String email) {
		List<Map<String, Object>> codes = Store.list("email_code");
		for (int i = codes.size() - 1; i >= 0; i--) {
			Map<String, Object> c = codes.get(i);
			if (email.equalsIgnoreCase((String) c.get("email")))
				return System.currentTimeMillis() < Long.parseLong((String) c.get("expires")) ? c : null;
		}
		return null;
	}

	private static void outbox(String to, String text) {
		try (Writer out = new FileWriter(System.getProperty("java.io.tmpdir") + "/standin-outbox.log",
				StandardCharsets.UTF_8, true)) {
			out.write(now() + " to " + to + ": " + text + "\n");
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the outbox", e);
		}
	}

	/**
	 * errcode is a string here, where WeChat's API answers with a number.
	 */
	private static Map<String, Object> error(String code, String message) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("errcode", code);
		e.put("errmsg", message);
		return e;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
