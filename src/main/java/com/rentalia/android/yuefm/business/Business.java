/*
 * Each server API call is a static method that fills a parameter map, sends it through the HTTP
 * client returned by App.client(), and wraps the JSON reply in a JSONResult. A static initializer
 * hands that client a default header map once, before any of these methods can run. Calls whose
 * map may hold a File or a List<File> go through upload, and the rest go through post. Passwords,
 * tokens and usid values pass through RSAUtil.encrypt first. When that step fails, those methods
 * return a locally built failure JSONResult instead of throwing, while IOException and
 * HttpException always reach the caller.
 */
package com.rentalia.android.yuefm.business;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.http.HttpResponse;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.RSAUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no instance state. Every member is static, so calls share nothing except the client from
 * App.client() and the headers set on it below.
 */
public class Business {

	static {
		// Java runs a static initializer once, when the class is initialized and before its first
		// static method executes, so the api-version header map is set on the client before any
		// request below is built.
		Map<String, Object> defaultHeaderMap = new HashMap<String, Object>();
		defaultHeaderMap.put("api-version", "v1");
		App.client().setDefaultHeaders(defaultHeaderMap);
	}

	/**
	 * The phone goes as given and the password goes RSA-encrypted. The result is either the
	 * server's reply or, if anything else in the try block throws, a JSONResult holding
	 * success=false and a fixed message.
	 */
	public static JSONResult doLogin(String phone, String password) throws IOException, HttpException {
		JSONResult jsonResult;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			params.put("password", RSAUtil.encrypt(password));
			HttpResponse response = App.client().post("http://api.service.example/api/login", params);
			jsonResult = new JSONResult(response.asJSONObject());
		} catch (IOException | HttpException e) {
			throw e; // a network or server failure is the task's error, not a format error
		} catch (Exception e) {
			// This only logs the stack trace. The caller gets no exception and learns of the
			// failure only through the returned result.
			e.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				// putOpt declares a checked JSONException, which is why a nested try is needed.
				// With a non-null key and a boolean or String value, both entries are stored.
				obj.putOpt("success", false);
				obj.putOpt("msg", "密码格式出错，请稍后再试");
			} catch (Exception e2) {
			}
			// The failure is wrapped in the same JSONResult type as a server reply, so callers
			// read success and msg the same way in both cases.
			jsonResult = new JSONResult(obj);
		}
		return jsonResult;
	}

	/**
	 * This posts to the same endpoint with the same empty request as doFindActivityByUser(), so
	 * the two give the same result.
	 */
	public static JSONResult doFindActiviyByUser() throws IOException, HttpException {
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findActivityByUser");
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * flag is autoboxed to Integer in the map, and how it is put on the wire is left to the
	 * client.
	 */
	public static JSONResult doActivityCourse(int flag) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("flag", flag);
		HttpResponse response = App.client().post("http://api.service.example/api/activityCourse/findActivityCourse", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * No parameter map is passed at all. The two overloads below post to the same endpoint and add
	 * either a title key or a userSid key.
	 */
	public static JSONResult doFindActivityByUser() throws IOException, HttpException {
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findActivityByUser");
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult doFindActivityByUser(String title) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findActivityByUser", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * userSid is stored as a boxed Long, unlike the String title in the overload above, so
	 * overload choice depends on the argument type.
	 */
	public static JSONResult doFindActivityByUser(long userSid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userSid", userSid);
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findActivityByUser", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Builds one multipart request that carries the text fields and the picture list together.
	 */
	public static JSONResult saveCustomActivityAndRecord(String title, Date startDate, String content,
			List<File> picList) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		// getTime() gives milliseconds since the epoch; for example, a Date one day after the
		// epoch is sent as 86400000. A null startDate throws NullPointerException before any
		// request is sent.
		params.put("startDate", startDate.getTime());
		params.put("content", content);
		// type is fixed at 1 here, whereas the save methods take it from their caller.
		params.put("type", 1);
		params.put("files", picList);
		// upload is used instead of post because the map holds a List<File> under "files".
		HttpResponse response = App.client().upload("http://api.service.example/api/activity/saveCustomActivityAndRecord",
				params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * 查询正在进行的活动
	 */
	public static JSONResult findActivityIsStartByUser() throws IOException, HttpException {
		// An explicit null is passed as the parameter map instead of using the one-argument post
		// overload that the no-argument methods use.
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findActivityIsStartByUser", null);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findCurrentActivityAndCourseNoRecord(long activitySid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findCurrentActivityAndCourseNoRecord",
				params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * All three values are always sent, since primitives cannot be left out; a caller with no
	 * meaningful value still supplies a number.
	 */
	public static JSONResult findOneRecordByUserAndActivityOrCourse(long userSid, int type, long sid)
			throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userSid", userSid);
		params.put("type", type);
		params.put("sid", sid);
		HttpResponse response = App.client().post("http://api.service.example/api/record/findOneRecordByUserAndActivityOrCourse",
				params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Five save overloads share one endpoint and differ only in which keys they put. A key an
	 * overload does not put is absent from the request; it is not sent as zero.
	 */
	public static JSONResult save(int type, String content, long activitySid, long courseSid, List<File> picList)
			throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("content", content);
		params.put("activitySid", activitySid);
		params.put("courseSid", courseSid);
		params.put("files", picList);
		HttpResponse response = App.client().upload("http://api.service.example/api/record/save", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * This goes through upload although its map holds no File, so it takes the same path as the
	 * overloads that send pictures.
	 */
	public static JSONResult save(int type, String content, long activitySid, long targetSid, long recordSid)
			throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("content", content);
		params.put("activitySid", activitySid);
		params.put("targetSid", targetSid);
		params.put("recordSid", recordSid);
		HttpResponse response = App.client().upload("http://api.service.example/api/record/save", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Sends both courseSid and targetSid. HashMap keeps no insertion order, so the order of these
	 * puts has no effect on the request.
	 */
	public static JSONResult save(int type, String content, long activitySid, long courseSid, long targetSid,
			long recordSid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("content", content);
		params.put("activitySid", activitySid);
		params.put("targetSid", targetSid);
		params.put("courseSid", courseSid);
		params.put("recordSid", recordSid);
		HttpResponse response = App.client().upload("http://api.service.example/api/record/save", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Java separates this overload from the one below by argument count and from the courseSid
	 * variant by parameter types. Adding or reordering parameters among the save methods can
	 * change which one a call resolves to, or make a call ambiguous.
	 */
	public static JSONResult save(int type, String content, long activitySid, List<File> picList)
			throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("content", content);
		params.put("activitySid", activitySid);
		params.put("files", picList);
		HttpResponse response = App.client().upload("http://api.service.example/api/record/save", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Same keys as the overload above, plus targetSid.
	 */
	public static JSONResult save(int type, String content, long activitySid, List<File> picList, long targetSid)
			throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("content", content);
		params.put("activitySid", activitySid);
		params.put("files", picList);
		params.put("targetSid", targetSid);
		HttpResponse response = App.client().upload("http://api.service.example/api/record/save", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findTeamUser(long activitySid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		HttpResponse response = App.client().post("http://api.service.example/api/user/findTeamUser", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The id goes under "sid". findOneCourse uses the same key name but a course endpoint.
	 */
	public static JSONResult findOne(long sid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", sid);
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findOne", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findCurrentActivityAndCourse() throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The user id comes from App.getCurrentUser() at call time rather than from a parameter,
		// so the result depends on that state when the request is built.
		params.put("userSid", App.getCurrentUser().getId());
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findCurrentActivityAndCourse", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Sends type and sid. The overload below posts to the same endpoint with no parameter map.
	 */
	public static JSONResult findstudentByTeacher(int type, long sid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("sid", sid);
		HttpResponse response = App.client().post("http://api.service.example/api/team/findstudentByTeacher", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findstudentByTeacher() throws IOException, HttpException {
		HttpResponse response = App.client().post("http://api.service.example/api/team/findstudentByTeacher");
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The parameter named ename is a long and is sent under the key "sid".
	 */
	public static JSONResult findOneCourse(long ename) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", ename);
		HttpResponse response = App.client().post("http://api.service.example/api/course/findOne", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult getInformation() throws IOException, HttpException {
		HttpResponse response = App.client().post("http://api.service.example/api/user/findUserAndCountByUserSid");
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * This and the next overload share one endpoint. This one sends only the school key, while the
	 * two-argument form also sends professional.
	 */
	public static JSONResult updateSchoolAddress(String strSchool) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school", strSchool);
		HttpResponse response = App.client().post("http://api.service.example/api/modifyUserInfo", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult updateSchoolAddress(String strSchool, String professional) throws IOException,
			HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school", strSchool);
		params.put("professional", professional);
		HttpResponse response = App.client().post("http://api.service.example/api/modifyUserInfo", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult saveFeedback(String content) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		HttpResponse response = App.client().post("http://api.service.example/api/feedback/save", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The key name is chosen from flag, so the same data string is sent either as "phone" or as
	 * "email".
	 */
	public static JSONResult getValidateCode(int flag, String data) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// A flag other than 1 or 2 matches no case. For example, flag 3 posts an empty map and
		// data is dropped without any error.
		switch (flag) {
		case 1:// 手机
			params.put("phone", data);
			break;
		case 2:// 邮箱
			params.put("email", data);
			break;
		}
		HttpResponse response = App.client().post("http://api.service.example/api/user/validateCode", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Both ints are sent exactly as given under the voiceNotify and vibrateNotify keys, with no
	 * range check here.
	 */
	public static JSONResult saveNotiSetup(int voice, int vibrate) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("voiceNotify", voice);
		params.put("vibrateNotify", vibrate);
		HttpResponse response = App.client().post("http://api.service.example/api/userExtend/update", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findMessageByParameters() throws IOException, HttpException {
		HttpResponse response = App.client().post("http://api.service.example/api/message/findMessageByParameters");
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult updateMessageIsReadBySid(long sid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", sid);
		HttpResponse response = App.client().post("http://api.service.example/api/message/updateMessageIsReadBySid", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findCurrentActivityByUser() throws IOException, HttpException {
		// As in findActivityIsStartByUser, an explicit null map is passed to post.
		HttpResponse response = App.client().post("http://api.service.example/api/activity/findCurrentActivityByUser", null);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findMission(long activitySid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		HttpResponse response = App.client().post("http://api.service.example/api/mission/findMission", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findCourse(long activitySid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		HttpResponse response = App.client().post("http://api.service.example/api/course/findCourse", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findRecordByActivityAndUser(long activitySid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		HttpResponse response = App.client().post("http://api.service.example/api/record/findRecordByActivityAndUser", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult findRecordByActivityAndUser(long activitySid, long userSid) throws IOException,
			HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activitySid", activitySid);
		params.put("userSid", userSid);
		HttpResponse response = App.client().post("http://api.service.example/api/record/findRecordByActivityAndUser", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The File goes under "avatar", and upload is required because the map holds a File.
	 */
	public static JSONResult uploadPhoto(File avatar) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("avatar", avatar);
		HttpResponse response = App.client().upload("http://api.service.example/api/uploadAvatar", params);
		return new JSONResult(response.asJSONObject());
	}

	public static JSONResult updateMission(long sid) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", sid);
		HttpResponse response = App.client().post("http://api.service.example/api/mission/updateMission", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The phone argument is sent under the key "account", together with tempType.
	 */
	public static JSONResult sendValidateCode(String phone, int tempType) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", phone);
		params.put("tempType", tempType);
		HttpResponse response = App.client().post("http://api.service.example/api/sendValidateCode", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Same flow as doLogin: captcha and phone go as given, only the password is encrypted, and any
	 * error other than IOException or HttpException becomes a failure JSONResult.
	 */
	public static JSONResult register(String captcha, String phone, String password) throws IOException, HttpException {
		JSONResult jsonResult;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("captcha", captcha);
			params.put("phone", phone);
			params.put("password", RSAUtil.encrypt(password));
			HttpResponse response = App.client().post("http://api.service.example/api/register", params);
			jsonResult = new JSONResult(response.asJSONObject());
		} catch (IOException | HttpException e) {
			throw e; // a network or server failure is the task's error, not a format error
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				obj.putOpt("success", false);
				obj.putOpt("msg", "密码格式出错，请稍后再试");
			} catch (Exception e2) {
			}
			jsonResult = new JSONResult(obj);
		}
		return jsonResult;
	}

	public static JSONResult findPassword(String captcha, String phone, String password) throws IOException,
			HttpException {
		// The map is created before the try block. A failure partway through the puts leaves it
		// partly filled, but it is never sent in that case.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONResult jsonResult;
		try {
			params.put("captcha", captcha);
			params.put("phone", phone);
			params.put("password", RSAUtil.encrypt(password));
			HttpResponse response = App.client().post("http://api.service.example/api/findPassword", params);
			jsonResult = new JSONResult(response.asJSONObject());
		} catch (IOException | HttpException e) {
			throw e; // a network or server failure is the task's error, not a format error
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				obj.putOpt("success", false);
				obj.putOpt("msg", "密码格式出错，请稍后再试");
			} catch (Exception e2) {
			}
			jsonResult = new JSONResult(obj);
		}
		return jsonResult;
	}

	public static JSONResult bindPhoneOrEamil(String captcha, String phoneOrEmail) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("captcha", captcha);
		params.put("phoneOrEmail", phoneOrEmail);
		HttpResponse response = App.client().post("http://api.service.example/api/bindPhoneOrEamil", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * Only the two encrypt calls sit inside the try block, so the post below throws IOException or
	 * HttpException directly without a rethrow clause. If oldPassword encrypts but newPassword
	 * fails, the failure result is returned and nothing is posted.
	 */
	public static JSONResult updatePassword(String oldPassword, String newPassword) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("oldPassword", RSAUtil.encrypt(oldPassword));
			params.put("newPassword", RSAUtil.encrypt(newPassword));
		} catch (Exception e2) {
			e2.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				obj.putOpt("success", false);
				obj.putOpt("msg", "密码格式出错，请稍后再试");
			} catch (Exception e) {
			}
			// Returning early here is what keeps a request with a partly filled map from being
			// sent.
			return new JSONResult(obj);
		}
		HttpResponse response = App.client().post("http://api.service.example/api/updatePassword", params);
		return new JSONResult(response.asJSONObject());
	}

	/**
	 * The usid is encrypted while type is sent as given. The fallback message here differs from
	 * the one used by the password methods.
	 */
	public static JSONResult findUserByUsid(Integer type, String usid) throws IOException, HttpException {
		JSONResult jsonResult;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("usid", RSAUtil.encrypt(usid));
			HttpResponse response = App.client().post("http://api.service.example/api/findUserByUsid", params);
			jsonResult = new JSONResult(response.asJSONObject());
		} catch (IOException | HttpException e) {
			throw e; // a network or server failure is the task's error, not a format error
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				obj.putOpt("success", false);
				obj.putOpt("msg", "数据格式出错，请稍后再试");
			} catch (Exception e2) {
			}
			jsonResult = new JSONResult(obj);
		}
		return jsonResult;
	}

	/**
	 * The token is encrypted before sending. It follows the same rethrow-or-fallback pattern as
	 * doLogin, with the same message as findUserByUsid.
	 */
	public static JSONResult tokenLogin(String token) throws IOException, HttpException {
		JSONResult jsonResult;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", RSAUtil.encrypt(token));
			HttpResponse response = App.client().post("http://api.service.example/api/tokenLogin", params);
			jsonResult = new JSONResult(response.asJSONObject());
		} catch (IOException | HttpException e) {
			throw e; // a network or server failure is the task's error, not a format error
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject obj = new JSONObject();
			try {
				obj.putOpt("success", false);
				obj.putOpt("msg", "数据格式出错，请稍后再试");
			} catch (Exception e2) {
			}
			jsonResult = new JSONResult(obj);
		}
		return jsonResult;
	}

	/**
	 * Neither openId nor channel is encrypted, unlike the token in tokenLogin.
	 */
	public static JSONResult isThreeLogined(String openId, String channel) throws IOException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openId", openId);
		params.put("channel", channel);
		HttpResponse response = App.client().post("http://api.service.example/api/isThreeLogined", params);
		return new JSONResult(response.asJSONObject());
	}

}
