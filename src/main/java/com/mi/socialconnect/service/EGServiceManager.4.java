package com.mi.socialconnect.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.api.auth.EGAuthenApiResponse;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the core service over REST calls and keeps the current login in mSession.
 * Every outcome goes to serviceHandler, tagged with an operation name string.
 */
public class EGServiceManager extends EGCoreService {

	private EGServiceHandler serviceHandler;
	/**
	 * The session starts as a new object rather than null, so isLogin() can be called before any
	 * login.
	 */
	private EGBasicSession mSession = new EGBasicSession();
	private Context context;
	private EGConfiguration mConfig;
	private EGTrueIdService trueIdService;

	@Override
	public void loginWithToken(String token) {
		EGLogging.logD("EGClientService", "service: loginWithToken");
		// The token travels as a query parameter, and the POST has no body.
		String serviceUrl = mConfig.getSERVER_URI() + "/auth/token?access_token=" + token;

		EGRestApiClient.getClient().post(serviceUrl, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject jsonObject = response.getJSONObject("data");
					// The "data" object is re-parsed into a Gson tree so that it can be mapped
					// onto EGAuthenApiResponse.
					JsonElement mJson = new JsonParser().parse(jsonObject.toString());
					Gson gson = new Gson();
					// A successful token login replaces the whole session with one built from the
					// "data" object. isLogin() and later authorised calls read the token and user
					// id from this new session.
					mSession = new EGBasicSession(gson.fromJson(mJson, EGAuthenApiResponse.class));
					EGLogging.logI("EGClientService", "EG|loginWithToken: Login success.");
					serviceHandler.onSuccess(statusCode, "loginWithToken", jsonObject);
				} catch (JSONException e) {
					EGLogging.logE("EGClientService", "EG|loginWithToken: Login Fail.");
					serviceHandler.onFailure(statusCode, "loginWithToken", e.getLocalizedMessage(), false);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The loopj handler calls one of the three onFailure overloads depending on
				// whether the error body parsed as a JSON object, a JSON array or neither. The
				// last handler argument is true only for a connect timeout.
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|loginWithTokenConnection timeout.");
					serviceHandler.onFailure(statusCode, "loginWithToken", "Connection timeout.", true);
				} else {
					String errorLog = "EG|loginWithToken: Login Fail";
					if (errorResponse != null) {
						errorLog += ": " + errorResponse.toString();
						serviceHandler.onFailure(statusCode, "loginWithToken", errorResponse.toString(), false);
					} else {
						// A null error body, as when no reply arrives, is reported with the
						// localized no_internet text.
						serviceHandler.onFailure(statusCode, "loginWithToken", context.getString(R.string.no_internet), false);
					}
					EGLogging.logE("EGClientService", errorLog);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|loginWithToken> Connection timeout.");
					serviceHandler.onFailure(statusCode, "loginWithToken", "Connection timeout.", true);
				} else {
					EGLogging.logE("EGClientService", "EG|loginWithToken: Fail.");
					if (errorResponse != null) {
						serviceHandler.onFailure(statusCode, "loginWithToken", errorResponse.toString(), false);
					} else {
						serviceHandler.onFailure(statusCode, "loginWithToken", context.getString(R.string.no_internet), false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|loginWithToken> Connection timeout.");
					serviceHandler.onFailure(statusCode, "loginWithToken", "Connection timeout.", true);
				} else {
					EGLogging.logE("EGClientService", "EG|loginWithToken: Fail.");
					// An unparseable or absent body is passed on as is, with "Fail" when it is
					// null.
					String s = responseString == null ? "Fail" : responseString;
					serviceHandler.onFailure(statusCode, "loginWithToken", s, false);
				}

			}

			// Retries are only logged, and the handler is not told about them.
			@Override
			public void onRetry(int retryNo) {
				EGLogging.logE("EGClientService", "EG|loginWithToken> Retry: " + retryNo);
			}
		});
	}

	@Override
	public void loginWithUsername(String email, String password) {
		EGLogging.logD("EGClientService", "service: loginWithUsername");
		// Empty email or password fails at once with code 400, and no request is sent.
		if (!email.isEmpty() && !password.isEmpty()) {

			String url = mConfig.getSERVER_URI() + "/auth/local";
			try {
				// The credentials go as a JSON body together with the application's client id.
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("email", email);
				jsonParams.put("password", password);
				jsonParams.put("clientId", getClientApplicationID());
				StringEntity entity = new StringEntity(jsonParams.toString());
				entity.setContentType(new BasicHeader
						("Content-Type", "application/json"));
				String contentType = "application/json";

				EGRestApiClient.getClient().
						post(context, url, entity, contentType, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									JSONObject jsonObject = response.getJSONObject("data");
									JsonElement mJson = new JsonParser().parse(jsonObject.toString());
									Gson gson = new Gson();
									mSession = new EGBasicSession(gson.fromJson(mJson, EGAuthenApiResponse.class));
									EGLogging.logI("EGClientService", "EG|loginWithUsernamePassword: Login success.");
									serviceHandler.onSuccess(statusCode, "loginWithUsernamePassword", jsonObject);
								} catch (JSONException e) {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword: Login Fail: " + e.getLocalizedMessage());
									serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", e.getLocalizedMessage(), false);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								if (throwable instanceof ConnectTimeoutException) {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePasswordConnection timeout.");
									serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", "Connection timeout.", true);
								} else {
									String errorLog = "";
									if (errorResponse != null) {
										try {
											// A 428 reply passes the server's own error message to
											// the handler unchanged. Every other status sends the
											// localized cannot_login_fix text when the body has an
											// "error" key, and an empty string when it does not.
											if (statusCode == 428) {
												errorLog = ((JSONObject) errorResponse.get("error")).get("message").toString();
												serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", errorLog, false);
											} else {
												if (errorResponse.has("error")) {
													errorLog = ((JSONObject) errorResponse.get("error")).get("message").toString();
													// This overwrites the message read on the line
													// above, so the handler never sees the server text
													// for these statuses.
													errorLog = (context.getString(R.string.cannot_login_fix));
												}
												serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", errorLog, false);
											}
										} catch (JSONException e) {
											serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", context.getString(R.string.no_internet), false);
										}
									} else {
										serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", context.getString(R.string.no_internet), false);
									}
									EGLogging.logE("EGClientService", errorLog);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
								if (throwable instanceof ConnectTimeoutException) {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword> Connection timeout.");
									serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", "Connection timeout.", true);
								} else {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword: Fail.");
									if (errorResponse != null) {
										serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", errorResponse.toString(), false);
									} else {
										serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", context.getString(R.string.no_internet), false);
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								if (throwable instanceof ConnectTimeoutException) {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword> Connection timeout.");
									serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", "Connection timeout.", true);
								} else {
									EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword: Fail.");
									String s = responseString == null ? "Fail" : responseString;
									serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", s, false);
								}
							}

							@Override
							public void onRetry(int retryNo) {
								EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword> Retry: " + retryNo);
							}
						});
			} catch (UnsupportedEncodingException | JSONException e1) {
				// The StringEntity constructor may throw UnsupportedEncodingException and put may
				// throw JSONException. Both are reported as a 400 "Encoding Error." without any
				// request being made.
				serviceHandler.onFailure(400, "loginWithUsernamePassword", "Encoding Error.", false);
				e1.printStackTrace();
			}

		} else {
			EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword: Fail.");
			serviceHandler.onFailure(400, "loginWithUsernamePassword", "No input data.", false);
		}
	}
	/**
	 * This login uses a different server and sends form-encoded parameters instead of JSON. With
	 * empty input nothing is sent and no callback is made.
	 */
	public void loginWithUserNameForTrueId(String email, String password) {
		EGLogging.logD("EGClientService", "service: loginWithUsernameByTrueId");
		if (!email.isEmpty() && !password.isEmpty()) {
			String url = mConfig.getIO_TALK_SERVER_URL() + "/login/login";
			RequestParams requestParams = new RequestParams();
			requestParams.put("apiKey", mConfig.getOTP_API_KEY());
			requestParams.put("app_id", mConfig.getOTP_APP_ID());
			requestParams.put("username", email);
			requestParams.put("password", password);
			EGRestApiClient.getClient().post(url, requestParams, new JsonHttpResponseHandler(){
				// The raw reply is handed on whether it is a JSON object or an array, and the
				// session is not updated.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					serviceHandler.onSuccess(statusCode, "loginWithTrueId", response);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					serviceHandler.onSuccess(statusCode, "loginWithTrueId", response);
				}
				// The failure overrides only call the base handler, so serviceHandler is not
				// notified of errors from this login.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)  {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)  {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
	@Override
	public boolean isLogin() {
		// Both the token and the user id must be non-empty for the session to count as logged in.
		return mSession != null && (!mSession.getToken().isEmpty() && !mSession.getUserId().isEmpty());
	}

	@Override
	public void logout() {
		// Logging out only clears the session when it is logged in. It also cancels every pending
		// request on the shared REST client, not just this service's calls.
		if (isLogin()) {
			mSession.setUserId("");
			mSession.setToken("");
			EGRestApiClient.cancelAllClientHttpRequest();
		}
	}

	/**
	 * The configuration needs both an app id and a server URI. Comparing with "" ignoring case is
	 * the same as an emptiness test.
	 */
	public boolean isValidClientConfiguration() {
		if (mConfig != null
				&& !mConfig.getAPP_ID().equalsIgnoreCase("")
				&& !mConfig.getSERVER_URI().equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void getUserInfo() {
		// The request is only sent with a logged-in session and a usable configuration. Otherwise
		// the handler gets a 401 failure straight away.
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/api/users/me";
			// The bearer token is added as a header on the client returned by getClient, not on
			// this single request.
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logI("EGClientService", "EG|getUserInfo: success.");
					if (serviceHandler != null) {
						serviceHandler.onSuccess(statusCode, "getUserInfo", response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUserInfo> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInfo", "Connection timeout.", true);
					} else {
						String errorLog = "EG|getUserInfo: getUserInfo Fail";
						if (errorResponse != null) {
							errorLog += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getUserInfo", errorResponse.toString(), false);
						} else {
							serviceHandler.onFailure(statusCode, "getUserInfo", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", errorLog);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUserInfo> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInfo", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getUserInfo: Fail.");
						if (errorResponse != null) {
							serviceHandler.onFailure(statusCode, "getUserInfo", errorResponse.toString(), false);
						} else {
							serviceHandler.onFailure(statusCode, "getUserInfo", context.getString(R.string.no_internet), false);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUserInfo> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInfo", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getUserInfo: Fail.");
						String s = responseString == null ? "Fail" : responseString;
						serviceHandler.onFailure(statusCode, "getUserInfo", s, false);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					EGLogging.logE("EGClientService", "EG|getUserInfo> Retry: " + retryNo);

				}
			});
		} else {
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	@Override
	public void getPhoneBookProfileByEmail(String email, String phoneNumber, String password, String thaiId, String employeeId, boolean status) {
		String mEmail = email;
		String mThaiId = thaiId;
		String mEmployeeId = employeeId;
		String mPhoneNumber;
		// status selects the lookup by employee id, otherwise the lookup is by email
		if (status) {
			// The phone number is blanked in both branches, so the lookup never receives it. It
			// still has to be assigned on both paths for the call below to compile.
			mEmail = "";
			mPhoneNumber = "";
		} else {
			mEmployeeId = "";
			mPhoneNumber = "";
		}

		// The password is not part of the lookup. It is only used for the registration step after
		// a successful lookup.
		getPhoneBookProfileByEmail(mEmail, mPhoneNumber, mThaiId, mEmployeeId, status,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply with an "error" key counts as a failure even though the HTTP call
				// succeeded. The server message is only logged, and the handler gets the
				// no_internet text prefixed with ": ". A reply with neither "error" nor "status"
				// triggers no handler call.
				if (response.has("error")) {
					try {
						String responseText = response.getJSONObject("error").getString("msg");
						EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail:  " + responseText);
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", ": " + context.getString(R.string.no_internet), false);
					} catch (Exception e) {
						EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail.");
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", e.getLocalizedMessage(), false);
					}
				} else if (response.has("status")) {
					try {
						// This code is read from the response body and is separate from the HTTP
						// statusCode. Only a body code of 200 counts as success.
						int statusCode200 = response.getJSONObject("status").getInt("code");
						if (statusCode200 == 200) {
							// The Thai id comes from the first element of "data". An empty array
							// or a missing key throws, and the catch below turns that into a
							// failure.
							String thaiId2 = response.getJSONArray("data").getJSONObject(0).getString("thai_id");
							if (thaiId2 != null && !thaiId2.isEmpty()) {
								mSession.setRegisteringThaiId(thaiId2);
								// TrueId registration starts before the handler hears of success.
								// It uses the phoneNumber and password passed into this method,
								// not the cleared locals above.
								trueIdService.registerTrueId(phoneNumber, password, mSession.getRegisteringThaiId());
							}
							EGLogging.logI("EGClientService", "EG|getPhoneBookProfileByEmail: success.");
							serviceHandler.onSuccess(statusCode, "getPhoneBookProfileByEmail", response);
						} else {
							EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail.");
							serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", ": " + context.getString(R.string.no_internet), false);
						}
					} catch (Exception e) {
						EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail.");
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", e.getLocalizedMessage(), false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail> Connection timeout.");
					serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", "Connection timeout.", true);
				} else {
					String errorLog = "EG|getPhoneBookProfileByEmail: getPhoneBookProfileByEmail Fail";
					if (errorResponse != null) {
						errorLog += ": " + errorResponse.toString();
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", errorResponse.toString(), false);
					} else {
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", context.getString(R.string.no_internet), false);
					}
					EGLogging.logE("EGClientService", errorLog);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail> Connection timeout.");
					serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", "Connection timeout.", true);
				} else {
					EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail.");
					if (errorResponse != null) {
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", errorResponse.toString(), false);
					} else {
						serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", context.getString(R.string.no_internet), false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail> Connection timeout.");
					serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", "Connection timeout.", true);
				} else {
					EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail: Fail.");
					String s = responseString == null ? "Fail" : responseString;
					serviceHandler.onFailure(statusCode, "getPhoneBookProfileByEmail", s, false);
				}

			}

			@Override
			public void onRetry(int retryNo) {
				EGLogging.logE("EGClientService", "EG|getPhoneBookProfileByEmail> Retry: " + retryNo);
			}
		});
	}
}
