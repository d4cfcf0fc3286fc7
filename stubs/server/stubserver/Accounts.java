// Stand-in for the app's backend servers: the account side. Social-connect (log-in, registration
// with OTP, passwords, user info, friend lists), the io-talk phonebook and contacts, the OTP service
// and the push unsubscription, over the state kept in StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static stubserver.StubServer.*;

final class Accounts {

	private final StubServer s;

	Accounts(StubServer s) {
		this.s = s;
		// social-connect server (SDK SERVER_URI)
		s.route("POST", "/auth/local", this::login);
		s.route("POST", "/auth/token", this::loginWithToken);
		s.route("GET", "/api/users/register", this::verifyEmail);
		s.route("POST", "/api/users/register-with-otp", this::registerWithOtp);
		s.route("POST", "/api/users/forget-password", this::forgetPassword);
		s.route("POST", "/api/users/forget-password-token", this::forgetPasswordToken);
		s.route("POST", "/api/users/reset-password", this::resetPassword);
		s.route("GET", "/api/users/me", this::me);
		s.route("PUT", "/api/users/{uid}", this::updateUser);
		s.route("POST", "/api/users/{uid}/password", this::changePassword);
		s.route("GET", "/app/{app}/api/friends/{uid}", this::friendList);
		s.route("GET", "/app/{app}/api/friends/{uid}/not-friends", this::notFriends);
		s.route("GET", "/app/{app}/api/friends/{uid}/waitings", r -> pending(r, true));
		s.route("GET", "/app/{app}/api/friends/{uid}/requests", r -> pending(r, false));
		// io-talk and OTP services (SDK IO_TALK_SERVER_URL and OTP_SERVER_URL, the app's URL_IOTALK)
		s.route("GET", "/iotalk/verify/user", this::verifyUser);
		s.route("GET", "/iotalk/phonebook/search", this::phonebookSearch);
		s.route("GET", "/iotalk/phonebook/list", this::phonebookList);
		s.route("POST", "/iotalk/phonebook/getbyegg", this::contactsByEgg);
		s.route("POST", "/iotalk/phonebook/autoaddfriends", this::autoAddFriends);
		s.route("GET", "/iotalk/officialaccount/list", this::officialAccounts);
		s.route("GET", "/iotalk/otp/get", this::otpGet);
		s.route("GET", "/iotalk/otp/validate", this::otpValidate);
		s.route("POST", "/iotalk/contact/create", this::contactCreate);
		s.route("POST", "/iotalk/contact/mergeusersocial", this::contactMerge);
		s.route("POST", "/iotalk/contact/changemobileno", this::changeMobile);
		// push service
		s.route("POST", "/subscription/unsubscribe", this::unsubscribe);
	}

	// ---- log-in and sessions ----

	private Resp login(Req r) {
		User u = findUserByLogin(s, r.param("email"));
		if (u == null || !checkPassword(r.param("password"), u.passwordHash))
			return json(401, err("The user name or password is incorrect."));
		return ok(obj("data", sessionData(newSession(u), u)));
	}

	private Resp loginWithToken(Req r) {
		Session se = s.sessions.get(r.param("access_token"));
		if (se == null || !s.users.containsKey(se.userId)) return json(401, err("The access token is not valid."));
		return ok(obj("data", sessionData(se, s.users.get(se.userId))));
	}

	private Session newSession(User u) {
		Session se = new Session(s.newId(), randomHex(24), u.id);
		s.sessions.put(se.token, se);
		return se;
	}

	private JsonObject sessionData(Session se, User u) {
		return obj("_id", se.id, "__v", 0, "token", se.token, "userId", u.id, "user", userJson(u));
	}

	/** A user by e-mail, or by the staff id, phone number or phonebook e-mail before/as the "@" of a login name. */
	static User findUserByLogin(StubServer s, String login) {
		login = login.trim();
		if (login.isEmpty()) return null;
		for (User u : s.users.values()) if (u.email.equalsIgnoreCase(login)) return u;
		String local = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
		for (User u : s.users.values()) {
			Contact c = contactOf(s, u);
			if (c != null && (c.email.equalsIgnoreCase(login) || !local.isEmpty() && c.employeeId.equalsIgnoreCase(local))) return u;
			if (local.equals(u.phone)) return u;
		}
		return null;
	}

	static Contact contactOf(StubServer s, User u) {
		for (Contact c : s.contacts) if (c.eggId.equals(u.id)) return c;
		return null;
	}

	// ---- registration ----

	private Resp verifyEmail(Req r) {
		String email = r.param("email");
		if (email.isEmpty()) return json(400, err("No e-mail given."));
		return ok(obj("status", 200, "data", obj("email", email, "isRegister", findUserByLogin(s, email) != null)));
	}

	/** Looks the person up in the phonebook: the Thai id with the staff id or e-mail must match. */
	private Resp verifyUser(Req r) {
		String thai = r.param("thai_id"), emp = r.param("employee_id"), email = r.param("email");
		List<Contact> hits = new ArrayList<>();
		if (!thai.isEmpty() && !(emp.isEmpty() && email.isEmpty()))
			for (Contact c : s.contacts)
				if (c.thaiId.equals(thai) && (emp.isEmpty() || c.employeeId.equalsIgnoreCase(emp))
						&& (email.isEmpty() || c.email.equalsIgnoreCase(email))) hits.add(c);
		return contactList(hits);
	}

	private Resp registerWithOtp(Req r) {
		String email = r.param("email"), password = r.param("password"), phone = digits(r.param("phone_number"));
		if (email.isEmpty() || password.isEmpty() || phone.isEmpty())
			return otpError(400, "MISSING_DATA", "E-mail, password and mobile number are required.");
		Otp otp = findOtp(phone, r.param("refer"));
		String[] problem = otpProblem(otp, r.param("otp"));
		if (problem != null) return otpError(400, problem[0], problem[1]);
		if (findUserByLogin(s, email) != null) return otpError(409, "DUPLICATE_ACCOUNT", "This account is already registered.");
		for (User u : s.users.values())
			if (u.phone.equals(phone)) return otpError(409, "DUPLICATE_PHONE", "This mobile number is already registered.");
		String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
		String citizen = r.param("citizenId");
		Contact byLogin = null, byThai = null, byPhone = null;
		for (Contact c : s.contacts) {
			if (c.email.equalsIgnoreCase(email) || !local.isEmpty() && c.employeeId.equalsIgnoreCase(local)) byLogin = c;
			if (!citizen.isEmpty() && c.thaiId.equals(citizen)) byThai = c;
			if (c.mobile.equals(phone)) byPhone = c;
		}
		Contact c = byLogin != null ? byLogin : byThai;
		if (c == null) return otpError(404, "NOT_IN_PHONEBOOK", "No one in the company phonebook matches this account.");
		if (!citizen.isEmpty() && !c.thaiId.equals(citizen)) return otpError(400, "ID_MISMATCH", "The Thai id does not match the company phonebook.");
		if (byPhone != null && byPhone != c) return otpError(409, "DUPLICATE_PHONE", "This mobile number belongs to someone else in the phonebook.");
		if (!c.eggId.isEmpty()) return otpError(409, "DUPLICATE_ACCOUNT", "This person already has an account.");
		otp.used = true;
		User u = new User(s.newId());
		u.email = email;
		u.passwordHash = hash(password);
		u.phone = phone;
		u.firstName = r.param("firstName").isEmpty() ? c.name : r.param("firstName");
		u.lastName = r.param("lastName").isEmpty() ? c.surname : r.param("lastName");
		u.displayName = (u.firstName + " " + u.lastName).trim();
		u.created = now();
		s.users.put(u.id, u);
		link(c, u);
		c.mobile = phone;
		log("registered " + u.email + " as " + u.id + " (phonebook " + c.id + ")");
		return ok(obj("status", 200, "data", sessionData(newSession(u), u)));
	}

	private void link(Contact c, User u) {
		c.eggId = u.id;
		c.socialId = s.newId();
	}

	/** Social-connect style OTP/registration error, read by the SDK's EGOtpApiErrorResponse. */
	private static Resp otpError(int code, String errorCode, String msg) {
		return ok(obj("error", obj("status_code", String.valueOf(code), "error_code", errorCode, "error_msg", msg, "message", msg)));
	}

	// ---- OTP ----

	private Resp otpGet(Req r) {
		String phone = digits(r.param("phone_number"));
		if (phone.length() < 9 || phone.length() > 10) return otpError(400, "INVALID_PHONE", "The mobile number is not valid.");
		String code = String.format("%05d", RANDOM.nextInt(100000));
		StringBuilder ref = new StringBuilder();
		for (int i = 0; i < 4; i++) ref.append((char) ('A' + RANDOM.nextInt(26)));
		s.otps.add(new Otp(phone, r.param("app_id"), ref.toString(), code, System.currentTimeMillis() + s.otpTtlMillis));
		// No SMS is sent here, although the reply says one was. The code and its reference only go
		// to the log, so the log is the only place to read a new OTP.
		log("SMS to " + phone + ": your OTP is " + code + " (ref " + ref + ")");
		return ok(withData(status(200, "OK"), obj("reference", ref.toString(),
				"description", "An OTP has been sent to " + phone + ". It is valid for " + s.otpTtlMillis / 60000 + " minutes.",
				"requester", phone)));
	}

	private Resp otpValidate(Req r) {
		String phone = digits(r.param("phone_number"));
		Otp otp = findOtp(phone, r.param("refer"));
		String[] problem = otpProblem(otp, r.param("otp"));
		if (problem != null) return otpError(400, problem[0], problem[1]);
		otp.validated = true;
		return ok(withData(status(200, "OK"), obj("phone_number", phone, "reference", otp.reference, "valid", true)));
	}

	private Otp findOtp(String phone, String reference) {
		for (int i = s.otps.size() - 1; i >= 0; i--) {
			Otp o = s.otps.get(i);
			if (o.phone.equals(phone) && o.reference.equalsIgnoreCase(reference)) return o;
		}
		return null;
	}

	/** Why this OTP can't be used with this code ({error code, message}), or null when it can. */
	private static String[] otpProblem(Otp o, String code) {
		if (o == null) return new String[]{"OTP_NOT_FOUND", "The reference code does not match this mobile number."};
		if (o.used) return new String[]{"OTP_USED", "This OTP has already been used."};
		if (System.currentTimeMillis() > o.expires) return new String[]{"OTP_EXPIRED", "This OTP has expired. Please request a new one."};
		if (o.failures >= 5) return new String[]{"OTP_LOCKED", "Too many wrong codes. Please request a new OTP."};
		if (!o.code.equals(code.trim())) {
			o.failures++;
			return new String[]{"OTP_INVALID", "The OTP is incorrect."};
		}
		return null;
	}

	// ---- passwords ----

	private Resp forgetPassword(Req r) {
		User u = findUserByLogin(s, r.param("email"));
		if (u == null) return json(404, err("This e-mail is not registered."));
		String token = randomHex(20);
		s.resets.put(token, new Reset(u.id, System.currentTimeMillis() + s.resetTtlMillis));
		// No e-mail is sent, although the reply says a link was. The reset token only goes to the
		// log.
		log("mail to " + u.email + ": password reset token " + token);
		return ok(obj("status", 200, "data", obj("email", u.email, "message", "A password reset link has been sent to " + u.email + ".")));
	}

	private Resp forgetPasswordToken(Req r) {
		User u = s.users.get(r.param("userId"));
		String phone = digits(r.param("phoneNo"));
		Contact c = u == null ? null : contactOf(s, u);
		if (u == null || !(phone.equals(u.phone) || c != null && phone.equals(c.mobile)))
			return json(400, obj("status", 400, "error", obj("message", "This mobile number does not belong to the account.")));
		Otp otp = findOtp(phone, r.param("refCode"));
		String[] problem = otpProblem(otp, r.param("otp"));
		if (problem != null) return json(400, obj("status", 400, "error", obj("code", problem[0], "message", problem[1])));
		otp.used = true;
		String token = randomHex(20);
		s.resets.put(token, new Reset(u.id, System.currentTimeMillis() + s.resetTtlMillis));
		return ok(obj("status", 200, "data", obj("token", token)));
	}

	private Resp resetPassword(Req r) {
		Reset rs = s.resets.get(r.param("token"));
		if (rs == null || System.currentTimeMillis() > rs.expires || !s.users.containsKey(rs.userId))
			return text(400, "This password reset request is not valid or has expired.");
		if (r.param("password").isEmpty()) return text(400, "The new password is empty.");
		s.resets.remove(r.param("token"));
		User u = s.users.get(rs.userId);
		u.passwordHash = hash(r.param("password"));
		u.version++;
		return ok(obj("status", 200, "data", obj("_id", u.id, "message", "Your password has been reset.")));
	}

	private Resp changePassword(Req r) {
		User u = s.authorised(r);
		if (u == null) return unauthorised();
		if (!u.id.equals(r.var(0))) return json(403, err("You can only change your own password."));
		if (!checkPassword(r.param("oldPassword"), u.passwordHash)) return json(400, err("The old password is incorrect."));
		if (r.param("newPassword").isEmpty()) return json(400, err("The new password is empty."));
		u.passwordHash = hash(r.param("newPassword"));
		u.version++;
		return ok(obj("status", 200, "data", obj("_id", u.id, "message", "Your password has been changed.")));
	}

	static String hash(String password) {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		return "pbkdf2$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
	}

	static boolean checkPassword(String password, String stored) {
		String[] p = stored.split("\\$");
		return MessageDigest.isEqual(pbkdf2(password, Base64.getDecoder().decode(p[1])), Base64.getDecoder().decode(p[2]));
	}

	private static byte[] pbkdf2(String password, byte[] salt) {
		try {
			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- user info ----

	private Resp me(Req r) {
		User u = s.authorised(r);
		return u == null ? unauthorised() : ok(obj("status", 200, "data", userJson(u)));
	}

	private Resp updateUser(Req r) {
		User u = s.self(r, 0);
		if (u == null) return unauthorised();
		for (String k : new String[]{"displayName", "firstName", "lastName", "phone"}) {
			if (!r.params.containsKey(k)) continue;
			String v = r.param(k);
			switch (k) {
				case "displayName" -> u.displayName = v;
				case "firstName" -> u.firstName = v;
				case "lastName" -> u.lastName = v;
				default -> u.phone = digits(v);
			}
		}
		u.version++;
		return ok(obj("status", 200, "data", userJson(u)));
	}

	JsonObject userJson(User u) {
		Contact c = contactOf(s, u);
		if (c == null) c = new Contact();
		return obj("_id", u.id, "__v", u.version, "email", u.email, "displayName", u.displayName,
				"firstName", u.firstName, "middleName", "", "lastName", u.lastName, "name", (u.firstName + " " + u.lastName).trim(),
				"nickName", "", "gender", c.gender, "birthDate", c.birthday, "citizenId", c.thaiId, "employeeId", c.employeeId,
				"company", s.company, "position", c.position, "role", "user", "provider", "local", "title", "",
				"phone", u.phone, "photo", u.photo, "photoUrl", u.photo, "address", new JsonArray(), "lifeStyles", new JsonArray(),
				"ban", false, "isFavorite", false, "createdAt", u.created,
				"meta", obj("department_id", c.departmentId, "thaiId", c.thaiId, "employeeId", c.employeeId));
	}

	// ---- friend lists ----

	private Resp friendList(Req r) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		boolean blocked = r.param("isBlock").equalsIgnoreCase("true");
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<String, Friend> e : s.friends.getOrDefault(u.id, Map.of()).entrySet())
			if ((blocked ? e.getValue().block : s.areFriends(e.getKey(), u.id)) && s.users.containsKey(e.getKey()))
				list.add(friendJson(s.users.get(e.getKey()), e.getValue()));
		return ok(obj("status", 200, "data", obj("friends", list)));
	}

	private Resp notFriends(Req r) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		String dept = r.param("meta.department_id");
		Map<String, Friend> mine = s.friends.getOrDefault(u.id, Map.of());
		List<JsonObject> list = new ArrayList<>();
		for (User o : s.users.values()) {
			Contact c = contactOf(s, o);
			if (o == u || mine.containsKey(o.id) || !dept.isEmpty() && (c == null || !dept.equals(c.departmentId))) continue;
			list.add(friendJson(o, new Friend()));
		}
		return ok(obj("status", 200, "data", obj("notFriends", list)));
	}

	/** Pending friend requests: sent by the user (waitings) or sent to the user (requests). */
	private Resp pending(Req r, boolean sent) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		Set<String> ids = new LinkedHashSet<>();
		if (sent) ids.addAll(s.friendRequests.getOrDefault(u.id, Set.of()));
		else for (Map.Entry<String, Set<String>> e : s.friendRequests.entrySet()) if (e.getValue().contains(u.id)) ids.add(e.getKey());
		List<JsonObject> list = new ArrayList<>();
		for (String id : ids) if (s.users.containsKey(id)) list.add(friendJson(s.users.get(id), new Friend()));
		return ok(obj("status", 200, "data", obj(sent ? "waitings" : "requests", list)));
	}

	private static JsonObject friendJson(User o, Friend f) {
		return obj("_id", o.id, "displayName", o.displayName, "firstName", o.firstName, "lastName", o.lastName,
				"email", o.email, "photo", o.photo, "isFavorite", f.favorite, "favorite", f.favorite, "isBlock", f.block, "block", f.block);
	}

	static void befriend(StubServer s, String a, String b) {
		if (a.equals(b)) return;
		s.friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, new Friend());
		s.friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, new Friend());
		s.friendRequests.getOrDefault(a, new LinkedHashSet<>()).remove(b);
		s.friendRequests.getOrDefault(b, new LinkedHashSet<>()).remove(a);
	}

	/** After registration: the new user and every registered colleague in the phonebook become friends. */
	private Resp autoAddFriends(Req r) {
		User u = s.users.get(r.param("egg_id"));
		Session se = s.sessions.get(r.param("accessToken"));
		if (u == null || se == null || !se.userId.equals(u.id)) return ok(obj("error", obj("msg", "The access token is not valid.")));
		List<String> added = new ArrayList<>();
		for (Contact c : s.contacts)
			if (!c.eggId.isEmpty() && !c.eggId.equals(u.id) && !s.friends.getOrDefault(u.id, Map.of()).containsKey(c.eggId)) {
				befriend(s, u.id, c.eggId);
				added.add(c.eggId);
			}
		return ok(withData(status(200, "OK"), obj("egg_id", u.id, "friends", added)));
	}

	// ---- phonebook ----

	private Resp phonebookSearch(Req r) {
		String text = r.param("search_text"), field = r.param("search_field");
		String low = text.toLowerCase(), num = digits(text);
		List<Contact> hits = new ArrayList<>();
		for (Contact c : s.contacts) {
			boolean hit;
			if (field.equals("mobile_number")) hit = !num.isEmpty() && c.mobile.equals(num);
			else hit = low.isEmpty() || (c.name + " " + c.surname).toLowerCase().contains(low)
					|| c.position.toLowerCase().contains(low) || c.department.toLowerCase().contains(low)
					|| c.employeeId.equalsIgnoreCase(text) || c.email.equalsIgnoreCase(text) || num.length() >= 3 && c.mobile.contains(num);
			if (hit) hits.add(c);
		}
		return page(r, hits);
	}

	private Resp phonebookList(Req r) {
		return page(r, s.contacts);
	}

	private Resp page(Req r, List<Contact> all) {
		int offset = Math.max(0, intParam(r, "offset", 0)), limit = Math.max(1, intParam(r, "limit", 100));
		List<Contact> page = all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
		JsonObject res = contactListJson(page);
		res.add("result_page", obj("total_result", String.valueOf(all.size()), "summary_count", String.valueOf(page.size()),
				"offset", String.valueOf(offset), "limit", String.valueOf(limit)));
		return ok(res);
	}

	private Resp contactsByEgg(Req r) {
		List<Contact> hits = new ArrayList<>();
		for (String id : r.param("egg_id").split("\\|"))
			for (Contact c : s.contacts) if (!id.isEmpty() && c.eggId.equals(id) && !hits.contains(c)) hits.add(c);
		return contactList(hits);
	}

	private Resp contactList(List<Contact> hits) {
		return ok(contactListJson(hits));
	}

	/** {"status":{"code":200},"data":[contacts]}, or code 204 with an empty list. */
	private JsonObject contactListJson(List<Contact> hits) {
		List<JsonObject> data = new ArrayList<>();
		for (Contact c : hits) data.add(contactJson(c));
		return withData(hits.isEmpty() ? status(204, "No data") : status(200, "OK"), data);
	}

	JsonObject contactJson(Contact c) {
		User u = s.users.get(c.eggId);
		List<JsonObject> egg = new ArrayList<>(), accounts = new ArrayList<>();
		if (u != null) {
			egg.add(obj("id", c.socialId, "egg_id", u.id));
			accounts.add(obj("id", c.socialId, "social_type", "egg", "social_id", u.id));
		} else {
			egg.add(obj("id", "", "egg_id", "")); // the client reads the first egg entry of every contact
		}
		return obj("id", c.id, "phonebook_id", "1", "egg_id", c.eggId, "department", c.department, "department_id", c.departmentId,
				"image_url", u == null ? c.imageUrl : u.photo, "contact_type_id", "1", "name", c.name, "surname", c.surname,
				"nick_name", "", "gender", c.gender, "birthday", c.birthday, "personal_email", c.email, "office_email", c.email,
				"company", s.company, "position", c.position, "employee_id", c.employeeId, "thai_id", c.thaiId, "number", c.mobile,
				"address", new JsonArray(), "mobile_number", List.of(obj("number_type", "mobile", "number", c.mobile)),
				"social", obj("egg", egg, "facebook", new JsonArray()), "socialaccounts", accounts);
	}

	private Resp officialAccounts(Req r) {
		String dept = r.param("department_id");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject oa : s.officialAccounts)
			if (dept.isEmpty() || !str(oa, "permission_type").equals("private") || List.of(str(oa, "permission").split("\\|")).contains(dept))
				list.add(oa);
		return ok(withData(status(200, "OK"), list));
	}

	// ---- contacts ----

	/** Adds a person to the phonebook (or fills in the one with this Thai id) and links the app user. */
	private Resp contactCreate(Req r) {
		User u = s.users.get(r.param("egg_id"));
		if (u == null) return ioError(400, "Unknown egg_id.");
		Contact c = null;
		for (Contact x : s.contacts) if (!r.param("thai_id").isEmpty() && x.thaiId.equals(r.param("thai_id"))) c = x;
		if (c != null && !c.eggId.isEmpty() && !c.eggId.equals(u.id)) return ioError(409, "This person is already linked to another account.");
		Contact old = contactOf(s, u);
		if (old != null && old != c) return ioError(409, "This account is already linked to another phonebook entry.");
		if (c == null) {
			c = new Contact();
			c.id = "c" + s.newId();
			c.thaiId = r.param("thai_id");
			c.name = r.param("name");
			c.surname = r.param("surname");
			c.email = r.param("email");
			s.contacts.add(c);
		}
		if (!digits(r.param("mobile_number")).isEmpty()) c.mobile = digits(r.param("mobile_number"));
		if (c.eggId.isEmpty()) link(c, u);
		return ok(withData(status(200, "OK"), contactJson(c)));
	}

	private Resp contactMerge(Req r) {
		User u = s.users.get(r.param("social_id"));
		if (u == null || !r.param("social_type").equals("egg")) return ioError(400, "Unknown social account.");
		String emp = r.param("employee_id"), email = r.param("personal_email");
		for (Contact c : s.contacts) {
			if (!c.thaiId.equals(r.param("thai_id")) || !emp.isEmpty() && !c.employeeId.equalsIgnoreCase(emp)
					|| !email.isEmpty() && !c.email.equalsIgnoreCase(email)) continue;
			if (!c.eggId.isEmpty() && !c.eggId.equals(u.id)) return ioError(409, "This person is already linked to another account.");
			if (c.eggId.isEmpty()) {
				Contact old = contactOf(s, u);
				if (old != null) return ioError(409, "This account is already linked to another phonebook entry.");
				link(c, u);
			}
			return ok(withData(status(200, "OK"), contactJson(c)));
		}
		return ok(withData(status(204, "No data"), new JsonArray()));
	}

	/** After an OTP check of the new number: moves the user's number (phonebook and account) to it. */
	private Resp changeMobile(Req r) {
		String phone = digits(r.param("new_mobile")), email = r.param("email");
		User u = s.authorised(r);
		if (u == null) u = findUserByLogin(s, email);
		Contact c = u == null ? null : contactOf(s, u);
		if (c == null) for (Contact x : s.contacts) if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) c = x;
		if (c == null && u == null) return ioError(404, "No account or phonebook entry for " + email + ".");
		Otp otp = null;
		for (Otp o : s.otps) if (o.phone.equals(phone) && o.validated && !o.used && System.currentTimeMillis() <= o.expires) otp = o;
		if (otp == null) return ioError(403, "The new mobile number has not been confirmed with an OTP.");
		for (Contact x : s.contacts) if (x != c && x.mobile.equals(phone)) return ioError(409, "This mobile number is already in use.");
		for (User x : s.users.values()) if (x != u && x.phone.equals(phone)) return ioError(409, "This mobile number is already in use.");
		otp.used = true;
		if (c != null) c.mobile = phone;
		if (u != null) u.phone = phone;
		return ok(withData(status(200, "OK"), c != null ? contactJson(c) : userJson(u)));
	}

	/** io-talk style failure: HTTP 200 with the code in the body and error.msg. */
	static Resp ioError(int code, String msg) {
		JsonObject o = status(code, msg);
		o.add("error", obj("msg", msg));
		return ok(o);
	}

	// ---- push ----

	private Resp unsubscribe(Req r) {
		Map<String, String> sub = new LinkedHashMap<>();
		for (String k : new String[]{"imei", "device_type", "app_id"}) sub.put(k, r.param(k));
		s.unsubscriptions.add(sub);
		return ok(status(200, "OK"));
	}

	// ---- helpers ----

	static JsonObject withData(JsonObject o, Object data) {
		o.add("data", toJson(data));
		return o;
	}

	static String digits(String s) {
		return s.replaceAll("\\D", "");
	}

	private static int intParam(Req r, String name, int def) {
		try {
			return Integer.parseInt(r.param(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
