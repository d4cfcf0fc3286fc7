package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service calls that query users and friend lists through the REST client,
 * with their response and failure handling.
 */
public class EGServiceManager extends EGCoreService {
	
	/**
	 * context, mConfig and serviceHandler are read on every call and in every callback. Each must
	 * be set before any service method runs.
	 */
	private Context context;
	private EGConfiguration mConfig;
	/**
	 * The session supplies the user ID and bearer token at the moment each request is built.
	 */
	private EGBasicSession mSession = new EGBasicSession();
	private EGServiceHandler serviceHandler;
	
	
	/**
	 * Searches users whose name matches the keyword. Results arrive at serviceHandler under
	 * "searchUserWithKeyword".
	 */
	@Override
	public void searchUserWithKeyword(String q) {
		if (isLogin() && isValidClientConfiguration()) {
			// q is placed between asterisks as is. For q "ann" this builds
			// S/api/users/search?q=*ann*.
			final String serviceUrl = mConfig.getSERVER_URI() + "/api/users/search?q=*" + q+"*";

			// The header is added to the shared client rather than to this one request, so the
			// token read here stays on the client for later calls. It must be set before get() so
			// this request carries it.
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			// JsonHttpResponseHandler picks the callback by body type. Only the JSONArray success
			// variant is overridden here, so only an array body reaches serviceHandler on success.
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					EGLogging.logI("EGClientService", "EG|searchUserWithKeyword: success.");
					// The raw array is wrapped as {"data": [...]} because serviceHandler takes a
					// JSONObject for this call.
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("data", response);
						serviceHandler.onSuccess(statusCode, "searchUserWithKeyword", jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", "Error: JSON result parsing error", false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					String TAG = "EG|searchUserWithKeyword";
					// Only a connect timeout passes true as the last argument. Every other failure
					// passes false.
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", "Connection timeout.", true);
					} else {
						String msg = TAG + ": searchUserWithKeyword Fail";
						if (errorResponse != null) {
							msg += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "searchUserWithKeyword", errorResponse.toString(), false);
						}else {
							// An error with no JSON body is reported to the caller with the
							// no_internet string. This is the only use of context on this path.
							serviceHandler.onFailure(statusCode, "searchUserWithKeyword", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					String TAG = "EG|searchUserWithKeyword";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						if (errorResponse != null) {
							serviceHandler.onFailure(statusCode, "searchUserWithKeyword", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "searchUserWithKeyword", context.getString(R.string.no_internet), false);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					String TAG = "EG|searchUserWithKeyword";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						// A string body that is null becomes "Fail". The getUserInApp variants use
						// "False" instead, so callers comparing on the text see different values.
						String msg = responseString == null ? "Fail" : responseString;
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", msg, false);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					String TAG = "EG|searchUserWithKeyword> Retry: ";
					EGLogging.logE("EGClientService", TAG + retryNo);
				}
			});
		} else {
			// No request is sent on this path. The failure goes out at once with code 401 under
			// the name "loginWithToken", not under this method's name.
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}
	


	/**
	 * Get all user in same department in same App that haven't add with me as friend.
	 * 
	 * @param departmentID department to filter the users by
	 */
	public void getUserInAppByDepartmentId(String departmentID) {
		if (isLogin() && isValidClientConfiguration()) {
			// Example: with server URI S, app ID A, user ID U and department D, this builds
			// S/app/A/api/friends/U/not-friends?meta.department_id=D. departmentID is appended as
			// is.
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"
					+ mSession.getUserId() + "/not-friends?meta.department_id="+ departmentID;
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// The full response body is written to the info log before any check.
					EGLogging.logI("EGClientService", "EG|getUserInApp: success..." + response);
					// A null object body is reported as a failure before parsing, so the
					// getJSONObject call below never runs on null.
					if (response == null) {
						serviceHandler.onFailure(statusCode, "getUserInApp", "Fail", false);
						return;
					}
					try {
						// Both this method and getUserInApp() report under "getUserInApp", so a
						// handler cannot tell the department-filtered result from the unfiltered
						// one by name.
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray objArray = jsonObject.getJSONArray("notFriends");
						// org.json getJSONObject/getJSONArray/getInt throw on a missing key, so a
						// body without "data", "notFriends" or "status" ends in the catch below.
						// Success needs the body's own "status" to be 200, whatever the HTTP
						// status was.
						if (response.getInt("status") == 200 && objArray != null) {
							EGLogging.logI("EGClientService", "EG|getUserInApp: success.");
							serviceHandler.onSuccess(statusCode, "getUserInApp", objArray);
						} else {
							EGLogging.logI("EGClientService", "EG|getUserInApp: Fail.");
							// A well-formed body whose "status" is not 200 is reported with the
							// no_internet string, the same text used for an empty error body.
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getUserInApp", "Error: JSON result parsing error", false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						String msg = TAG + ": getUserInApp Fail";
						if (errorResponse != null) {
							msg += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getUserInApp", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						if (errorResponse != null) {
							serviceHandler.onFailure(statusCode, "getUserInApp", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						String msg = responseString == null ? "False" : responseString;
						serviceHandler.onFailure(statusCode, "getUserInApp", msg, false);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					String TAG = "EG|getUserInApp> Retry: ";
					EGLogging.logE("EGClientService", TAG + retryNo);
				}
			});
		} else {
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	/**
	 * Get all user in App that haven't add with me as friend.
	 */
	@Override
	public void getUserInApp() {
		if (isLogin() && isValidClientConfiguration()) {
			// Same path as the department query but without the meta.department_id filter, giving
			// S/app/A/api/friends/U/not-friends.
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"
					+ mSession.getUserId() + "/not-friends";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logI("EGClientService", "EG|getUserInApp: success." + response);
					if (response == null) {
						serviceHandler.onFailure(statusCode, "getUserInApp", "Fail", false);
						return;
					}
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray objArray = jsonObject.getJSONArray("notFriends");
						// The body's "status" must be 200. The objArray null test never fails,
						// because getJSONArray would already have thrown.
						if (response.getInt("status") == 200 && objArray != null) {
							EGLogging.logI("EGClientService", "EG|getUserInApp: success.");
							serviceHandler.onSuccess(statusCode, "getUserInApp", objArray);
						} else {
							EGLogging.logI("EGClientService", "EG|getUserInApp: Fail.");
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getUserInApp", "Error: JSON result parsing error", false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						String msg = TAG + ": getUserInApp Fail";
						if (errorResponse != null) {
							msg += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getUserInApp", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						if (errorResponse != null) {
							serviceHandler.onFailure(statusCode, "getUserInApp", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getUserInApp", context.getString(R.string.no_internet), false);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					String TAG = "EG|getUserInApp";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUserInApp", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": Fail.");
						String msg = responseString == null ? "False" : responseString;
						serviceHandler.onFailure(statusCode, "getUserInApp", msg, false);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					String TAG = "EG|getUserInApp> Retry: ";
					EGLogging.logE("EGClientService", TAG + retryNo);
				}
			});
		} else {
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}
	

	/**
	 * Get my friend list.
	 */
	@Override
	public void getFriends() {
		if (isLogin() && isValidClientConfiguration()) {
			// Example: this builds S/app/A/api/friends/U, the current user's own friend list.
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"+ mSession.getUserId();
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null,new JsonHttpResponseHandler() {

				// An array body is only logged here and serviceHandler is not called. Only an
				// object body with data.friends is passed on.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					EGLogging.logD("EGClientService", "EG: Get Friend success.");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					EGLogging.logD("EGClientService", "EG: Get Friend success.");
					JSONObject jsonObj = new JSONObject();
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray objArray = jsonObject.getJSONArray("friends");
						// Results are reported under "getRelationList", not "getFriends", so
						// handlers must match on that name.
						serviceHandler.onSuccess(statusCode, "getRelationList",objArray);

					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getRelationList", "Error: JSON result parsing error", false);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					String TAG = "EG|getRelationList";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getRelationList", "Connection timeout.", true);
					} else {
						String msg = TAG + ": getFriends Fail";
						if (errorResponse != null) {
							msg += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getRelationList", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getRelationList", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					String TAG = "EG|getRelationList";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getRelationList", "Connection timeout.", true);
					} else {
						// The no_internet text is logged even when the message sent to
						// serviceHandler below is the server's error body.
						EGLogging.logE("EGClientService", TAG + ": " + context.getString(R.string.no_internet));
						if (errorResponse != null) {
							serviceHandler.onFailure(statusCode, "getRelationList", errorResponse.toString(), false);
						}else {
							serviceHandler.onFailure(statusCode, "getRelationList", context.getString(R.string.no_internet), false);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					String TAG = "EG|getRelationList";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getRelationList", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", TAG + ": " + context.getString(R.string.no_internet));
						String msg = responseString == null ? "Fail" : responseString;
						serviceHandler.onFailure(statusCode, "getRelationList", msg, false);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					String TAG = "EG|getRelationList> Retry: ";
					EGLogging.logE("EGClientService", TAG + retryNo);
				}
			});
		} else {
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	/**
	 * Get the friends of my friends.
	 */
	@Override
	public void getFriendsOfFriend() {
		if (isLogin() && isValidClientConfiguration()) {
			// Example: this builds S/app/A/api/friends/U/friends.
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"+ mSession.getUserId() + "/friends";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							EGLogging.logD("EGClientService",
									"EG: getFriendsOfFriend");
							JSONObject jsonObj = new JSONObject();
							try {
								JSONObject jsonObject = response.getJSONObject("data");
								// A "data" object without "friends" is reported as a JSON parsing
								// error, even though the array itself is not passed on.
								JSONArray objArray = jsonObject.getJSONArray("friends");
								jsonObj.put("data", objArray);
								// The handler gets the whole "data" object with "friends" inside
								// it, not just the array. An array body takes the other path and
								// arrives wrapped as {"data": [...]}, so callers get different
								// shapes depending on the body type.
								serviceHandler.onSuccess(statusCode, "getFriendsOfFriend",jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend",
										"Error: JSON result parsing error", false);
							}

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							EGLogging
									.logI("EGClientService", "EG|getFriendsOfFriend: success.");
							// The array is wrapped under "data" so serviceHandler always receives
							// a JSONObject for this call.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("data", response);
								serviceHandler.onSuccess(statusCode,
										"getFriendsOfFriend", jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend",
										"Error: JSON result parsing error",
										false);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							String TAG = "EG|getFriendsOfFriend";
							if (throwable instanceof ConnectTimeoutException) {
								EGLogging.logE("EGClientService", TAG
										+ "> Connection timeout.");
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend",
										"Connection timeout.", true);
							} else {
								String msg = TAG
										+ ": getFriendsOfFriend Fail";
								if (errorResponse != null) {
									msg += ": " + errorResponse.toString();
									serviceHandler.onFailure(statusCode,
											"getFriendsOfFriend",
											errorResponse.toString(), false);
								} else {
									serviceHandler
											.onFailure(
													statusCode,
													"getFriendsOfFriend",
													context.getString(R.string.no_internet),
													false);
								}
								EGLogging.logE("EGClientService", msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							String TAG = "EG|getFriendsOfFriend";
							if (throwable instanceof ConnectTimeoutException) {
								EGLogging.logE("EGClientService", TAG
										+ "> Connection timeout.");
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend",
										"Connection timeout.", true);
							} else {
								EGLogging.logE("EGClientService", TAG
										+ ": " + context.getString(R.string.no_internet));
								if (errorResponse != null) {
									serviceHandler.onFailure(statusCode,"getFriendsOfFriend",errorResponse.toString(), false);
								} else {
									serviceHandler.onFailure(statusCode, "getFriendsOfFriend",context.getString(R.string.no_internet), false);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							String TAG = "EG|getFriendsOfFriend";
							if (throwable instanceof ConnectTimeoutException) {
								EGLogging.logE("EGClientService", TAG
										+ "> Connection timeout.");
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend",
										"Connection timeout.", true);
							} else {
								EGLogging.logE("EGClientService", TAG
										+ ": " + context.getString(R.string.no_internet));
								String msg = responseString == null ? "Fail"
										: responseString;
								serviceHandler.onFailure(statusCode,
										"getFriendsOfFriend", msg, false);
							}
						}

						@Override
						public void onRetry(int retryNo) {
							String TAG = "EG|getFriendsOfFriend> Retry: ";
							EGLogging.logE("EGClientService", TAG + retryNo);
						}
					});
		} else {
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}
}
