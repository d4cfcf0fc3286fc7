package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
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
 * Wraps the friend and follow REST endpoints. Every result, including local precondition and
 * encoding failures, is reported through serviceHandler as a callback labelled with an operation
 * name.
 */
public class EGServiceManager extends EGCoreService {
	// Fields
	private Context context;
	private EGServiceHandler serviceHandler;
	private EGBasicSession mSession = new EGBasicSession();
	private EGConfiguration mConfig;

	@Override
	public void addFavoriteFriendByUserId(final String friendId) {
		// friendId is dereferenced here, so a null id throws NullPointerException instead of
		// reaching serviceHandler. An empty id goes to the 401 branch below.
		if (isLogin() && isValidClientConfiguration() && !friendId.isEmpty()) {
			// The path embeds the app id and the session user id. Both must be set before this
			// call or the URL contains their unset values.
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId()
					+ "/favorite";
			// The bearer header is added to the client returned by getClient(), not to this
			// request alone. It is set again before every request so each one carries the current
			// session token.
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			try {
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("friendId", friendId);
				StringEntity entity = new StringEntity(jsonParams.toString());
				// The entity's content type and the contentType passed to post() both say JSON.
				// Keep them equal if either changes.
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						EGLogging.logI("EGClientService", "EG|addFriendByUserId: success.");
						// Server responses are labelled "addFriendByUserId", while local encoding
						// errors below use "addFavoriteFriendByUserId". Callers matching on the
						// label need both names.
						serviceHandler.onSuccess(statusCode, "addFriendByUserId", response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Only a connect timeout sets the retry flag to true. Every other failure
						// passes false.
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "addFriendByUserId", "Connection timeout.", true);
						} else {
							String errorLog = "EG|addFriendByUserId: addFavoriteFriendByUserId Fail";
							// A null errorResponse means the failure body was not JSON. The
							// user-facing no_internet string is then sent instead of server
							// detail.
							if (errorResponse != null) {
								errorLog += ": " + errorResponse.toString();
								serviceHandler.onFailure(statusCode, "addFriendByUserId", errorResponse.toString(), false);
							} else {
								serviceHandler.onFailure(statusCode, "addFriendByUserId", context.getString(R.string.no_internet), false);
							}

							EGLogging.logE("EGClientService", errorLog);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "addFriendByUserId", "Connection timeout.", true);
						} else {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId: Fail.");
							if (errorResponse != null)
								serviceHandler.onFailure(statusCode, "addFriendByUserId", errorResponse.toString(), false);
							else
								serviceHandler.onFailure(statusCode, "addFriendByUserId", context.getString(R.string.no_internet), false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "addFriendByUserId", "Connection timeout.", true);
						} else {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId: Fail.");
							serviceHandler.onFailure(statusCode, "addFriendByUserId", context.getString(R.string.no_internet), false);
						}
					}

				});
			} catch (UnsupportedEncodingException e) {
				// 400 is a local code for a body that could not be built; no request was sent.
				// serviceHandler is told before the stack trace is printed.
				serviceHandler.onFailure(400, "addFavoriteFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(400, "addFavoriteFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			}
		} else {
			// Every precondition failure reports the label "loginWithToken" with code 401, not
			// this method's name, and no request is sent. Callers that route by label must treat
			// it as a failure of whichever call they just made.
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID & Protocol or Input friendId.", false);
		}
	}

	@Override
	public void getFollowing() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/following";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logD("EGClientService", "EG: Get Following success.");
					serviceHandler.onSuccess(statusCode, "getFollowing", response);
				}

				// An array body is wrapped as {"data": [...]} so serviceHandler always receives a
				// JSONObject. A plain object body is passed through unchanged by the overload
				// above.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					EGLogging.logD("EGClientService", "EG: Get Following success.");
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("data", response);
						serviceHandler.onSuccess(statusCode, "getFollowing", jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getFollowing", "Error: JSON result parsing error", false);
					}
				}

				// A JSON object failure body is forwarded as text and also appended to the error
				// log. A timeout is reported with the retry flag set.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollowing", "Connection timeout.", true);
					} else {
						String errorLog = "EG|getFollowing: getFollowing Fail";
						if (errorResponse != null) {
							errorLog += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getFollowing", errorResponse.toString(), false);
						} else {
							serviceHandler.onFailure(statusCode, "getFollowing", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", errorLog);
					}
				}

				// A JSON array failure body is forwarded as text. Only the generic failure line is
				// logged.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollowing", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getFollowing: Fail.");
						if (errorResponse != null)
							serviceHandler.onFailure(statusCode, "getFollowing", errorResponse.toString(), false);
						else
							serviceHandler.onFailure(statusCode, "getFollowing", context.getString(R.string.no_internet), false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollowing", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getFollowing: Fail.");
						serviceHandler.onFailure(statusCode, "getFollowing", context.getString(R.string.no_internet), false);
					}
				}

			});
		} else {
			// Same local 401 under the "loginWithToken" label when not logged in or the
			// configuration is invalid.
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	@Override
	public void getFollower() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/follower";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				// Only array bodies are handled for this endpoint. An object body is left to
				// JsonHttpResponseHandler's default handling and does not reach serviceHandler.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("data", response);
						serviceHandler.onSuccess(statusCode, "getFollower", jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getFollower", "Error: JSON result parsing error", false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollower> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollower", "Connection timeout.", true);
					} else {
						String errorLog = "EG|getFollower: getFollower Fail";
						if (errorResponse != null) {
							errorLog += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getFollower", errorResponse.toString(), false);
						} else {
							serviceHandler.onFailure(statusCode, "getFollower", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", errorLog);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollower> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollower", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getFollower: Fail.");
						if (errorResponse != null)
							serviceHandler.onFailure(statusCode, "getFollower", errorResponse.toString(), false);
						else
							serviceHandler.onFailure(statusCode, "getFollower", context.getString(R.string.no_internet), false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getFollower> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getFollower", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getFollower: Fail.");
						serviceHandler.onFailure(statusCode, "getFollower", context.getString(R.string.no_internet), false);
					}
				}

			});
		} else {
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	@Override
	public void getUnFollowing() {
		if (isLogin() && isValidClientConfiguration()) {
			// This reads from the facebook friends endpoint with ignoreFollowing=true, not from
			// the follows endpoint used by getFollowing and getFollower.
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/facebook/" + mSession.getUserId() + "/friends?ignoreFollowing=true";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

				// Same wrapping as getFollowing: an array body arrives at serviceHandler as
				// {"data": [...]}. An object body is passed through unchanged.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					EGLogging.logD("EGClientService", "EG: Get Follower success.");
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("data", response);
						serviceHandler.onSuccess(statusCode, "getUnFollowing", jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
						serviceHandler.onFailure(statusCode, "getUnFollowing", "Error: JSON result parsing error", false);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logD("EGClientService", "EG: Get Un Follower success.");
					serviceHandler.onSuccess(statusCode, "getUnFollowing", response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUnFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUnFollowing", "Connection timeout.", true);
					} else {
						String errorLog = "EG|getUnFollowing: getUnFollowing Fail";
						if (errorResponse != null) {
							errorLog += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "getUnFollowing", errorResponse.toString(), false);
						} else {
							serviceHandler.onFailure(statusCode, "getUnFollowing", context.getString(R.string.no_internet), false);
						}
						EGLogging.logE("EGClientService", errorLog);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUnFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUnFollowing", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getUnFollowing: Fail.");
						if (errorResponse != null)
							serviceHandler.onFailure(statusCode, "getUnFollowing", errorResponse.toString(), false);
						else
							serviceHandler.onFailure(statusCode, "getUnFollowing", context.getString(R.string.no_internet), false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", "EG|getUnFollowing> Connection timeout.");
						serviceHandler.onFailure(statusCode, "getUnFollowing", "Connection timeout.", true);
					} else {
						EGLogging.logE("EGClientService", "EG|getUnFollowing: Fail.");
						serviceHandler.onFailure(statusCode, "getUnFollowing", context.getString(R.string.no_internet), false);
					}
				}

			});
		} else {
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	@Override
	public void followFriendByUserId(final String friendId) {
		// Unlike addFavoriteFriendByUserId, friendId is not checked here, so an empty id is posted
		// as is.
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId();
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
			try {
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("friendId", friendId);
				StringEntity entity = new StringEntity(jsonParams.toString());
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						EGLogging.logD("EGClientService", "EG: Set Following by ID success.");
						serviceHandler.onSuccess(statusCode, "followFriendByUserId", response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|followFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "followFriendByUserId", "Connection timeout.", true);
						} else {
							String errorLog = "EG|followFriendByUserId: followFriendByUserId Fail";
							if (errorResponse != null) {
								errorLog += ": " + errorResponse.toString();
								serviceHandler.onFailure(statusCode, "followFriendByUserId", errorResponse.toString(), false);
							} else {
								serviceHandler.onFailure(statusCode, "followFriendByUserId", context.getString(R.string.no_internet), false);
							}
							EGLogging.logE("EGClientService", errorLog);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|followFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "followFriendByUserId", "Connection timeout.", true);
						} else {
							EGLogging.logE("EGClientService", "EG|followFriendByUserId: Fail.");
							if (errorResponse != null)
								serviceHandler.onFailure(statusCode, "followFriendByUserId", errorResponse.toString(), false);
							else
								serviceHandler.onFailure(statusCode, "followFriendByUserId", context.getString(R.string.no_internet), false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|followFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "followFriendByUserId", "Connection timeout.", true);
						} else {
							EGLogging.logE("EGClientService", "EG|followFriendByUserId: Fail.");
							serviceHandler.onFailure(statusCode, "followFriendByUserId", context.getString(R.string.no_internet), false);
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				serviceHandler.onFailure(400, "followFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(400, "followFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			}
		} else {
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

}
