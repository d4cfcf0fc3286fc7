package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.api.otp.EGOtpApiErrorResponse;
import com.mi.socialconnect.configuration.EGConfiguration;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call posts asynchronously through the shared EGRestApiClient and reports its outcome only
 * through serviceHandler, tagged with an operation name. Input, encoding and JSON errors are
 * reported at once with SC_BAD_REQUEST; network and response results arrive later in the handler
 * callbacks.
 */
public class EGServiceManager extends EGCoreService{
	
	/**
	 * Registers an account with an OTP. Email and password must be non-null, since isEmpty() is
	 * called on them. If either is empty, no request is sent. On success it also starts a phone
	 * book lookup before reporting success.
	 */
	@Override
	public void registerOTPUserWithPassword(final String email, String refer, final String password, final String otp, final String mobileNo, final boolean mStatus, final String thaiId, final String employeeId){
		EGLogging.logD("EGClientService", "service: createNewAccount");
		if(!email.isEmpty() && !password.isEmpty()){
			String serviceUrl = mConfig.getSERVER_URI() + "/api/users/register-with-otp";
			
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("email", email);
				jsonData.put("app_id", mConfig.getOTP_APP_ID());
				jsonData.put("refer", refer);
				jsonData.put("otp", otp);
				jsonData.put("password", password);
				jsonData.put("clientId", getClientApplicationID());
				jsonData.put("phone_number", mobileNo);
				// StringEntity(String) is built here with no charset argument, unlike the UTF-8
				// entity in registerOTPUserWithPasswordWithFirstName.
				StringEntity stEntity = new StringEntity(jsonData.toString());
				stEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, stEntity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if(response.has("data")){
								JSONObject data = response.getJSONObject("data");
								// Throws if the response lacks the user or token
								data.getString("user");
								data.getString("token");
								// mStatus picks the lookup key: true searches by mobile number and
								// passes employeeId; false searches by email and blanks
								// employeeId.
								if(mStatus){
									// The lookup is started before onSuccess is reported, so both
									// are in flight together.
									getPhoneBookProfileByEmail("", mobileNo, password, thaiId, employeeId, mStatus);
								}else{
									getPhoneBookProfileByEmail(email, "", password, thaiId, "", mStatus);
								}
								EGLogging.logI("EGClientService", "EG|registerAndAddFriendWithOTP: success.");
								serviceHandler.onSuccess(statusCode, "registerAndAddFriendWithOTP", response);
							}else if(response.has("error")){
								EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
								EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: "+oError.getError_msg());
								// The status code comes from the response body as a string. If it
								// does not parse as an int, the catch below reports the HTTP
								// status code instead.
								serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "registerAndAddFriendWithOTP", oError.getError_code()+":"+oError.getError_msg(), false);
							}
						} catch (Exception e) {
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: "+ context.getString(R.string.no_internet));
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", e.getLocalizedMessage(), false);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							// Only a connect timeout passes true as the last argument; every other
							// failure passes false.
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse!=null){
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse.toString(), false);
							}else{
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse!=null){
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse.toString(), false);
							}else{
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse==null){
								// A null raw body becomes "fail", so the handler never receives a
								// null message.
								errResponse = "fail";
							}
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse, false);
						}
					}
					
					 @Override
	                 public void onRetry(int retryNo){
	                	EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Retry: "+ retryNo);
	                 }
				});
			} catch (UnsupportedEncodingException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "Encoding Error.", false);
				e.printStackTrace();
			}
		}else{
			EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
			serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "No input data.", false);
		}
	}

	/**
	 * Posts form-encoded RequestParams rather than a JSON body. Success passes the whole response
	 * through without looking for "data" or "error". There is no input check and no onRetry
	 * logging.
	 */
	public void createAccountIOtalk(String email, String refer, String password, String otp, String phone_number, String thaiId, String employeeId, String firstName, String lastName, String eggId) {
		String serviceUrl = mConfig.getOTP_SERVER_URL() + "/contact/create";
		RequestParams params = new RequestParams();
		params.put("apiKey", mConfig.getOTP_API_KEY());
		params.put("app_id", mConfig.getOTP_APP_ID());
		params.put("name", firstName);
		params.put("surname", lastName);
		params.put("thai_id", thaiId);
		params.put("mobile_number", phone_number);
		params.put("email", email);
		params.put("egg_id", eggId);
		EGRestApiClient.getClient().post(context, serviceUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				serviceHandler.onSuccess(statusCode, "createAccount", response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
				if(throwable instanceof ConnectTimeoutException){
					EGLogging.logE("EGClientService", "EG|createAccount> Connection timeout.");
					serviceHandler.onFailure(statusCode, "createAccount", "Connection timeout.", true);
				}else{
					EGLogging.logE("EGClientService", "EG|createAccount: Fail.");
					if(errResponse!=null){
						serviceHandler.onFailure(statusCode, "createAccount", errResponse.toString(), false);
					}else{
						serviceHandler.onFailure(statusCode, "createAccount", context.getString(R.string.no_internet), false);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errResponse) {
				if(throwable instanceof ConnectTimeoutException){
					EGLogging.logE("EGClientService", "EG|createAccount> Connection timeout.");
					serviceHandler.onFailure(statusCode, "createAccount", "Connection timeout.", true);
				}else{
					EGLogging.logE("EGClientService", "EG|createAccount: Fail.");
					if(errResponse!=null){
						serviceHandler.onFailure(statusCode, "createAccount", errResponse.toString(), false);
					}else{
						serviceHandler.onFailure(statusCode, "createAccount", context.getString(R.string.no_internet), false);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
				if(throwable instanceof ConnectTimeoutException){
					EGLogging.logE("EGClientService", "EG|createAccount> Connection timeout.");
					serviceHandler.onFailure(statusCode, "createAccount", "Connection timeout.", true);
				}else{
					EGLogging.logE("EGClientService", "EG|createAccount: Fail.");
					// The raw error body is ignored here; this path always reports the no_internet
					// string.
					serviceHandler.onFailure(statusCode, "createAccount", context.getString(R.string.no_internet), false);
				}
			}
		});
	}

	/**
	 * Same flow as registerOTPUserWithPassword, with firstName, lastName and citizenId added.
	 * Success is reported without a phone book lookup.
	 */
	public void registerOTPUserWithPasswordWithFirstName(final String email, String refer, String password, final String otp, final String mobileNo, final boolean mStatus, final String thaiId, final String employeeId, final String firstName, final String lastName) {
		EGLogging.logD("EGClientService", "service: createNewAccount");
		if(!email.isEmpty() && !password.isEmpty()){
			String serviceUrl = mConfig.getSERVER_URI() + "/api/users/register-with-otp";

			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("email", email);
				jsonData.put("firstName", firstName);
				jsonData.put("lastName", lastName);
				jsonData.put("citizenId", thaiId);
				jsonData.put("app_id", mConfig.getOTP_APP_ID());
				jsonData.put("refer", refer);
				jsonData.put("otp", otp);
				jsonData.put("password", password);
				jsonData.put("clientId", getClientApplicationID());
				jsonData.put("phone_number", mobileNo);
				// The explicit UTF-8 charset keeps names and other non-Latin-1 text intact in the
				// request body.
				StringEntity stEntity = new StringEntity(jsonData.toString(), "UTF-8");
				stEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, stEntity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if(response.has("data")){
								JSONObject data = response.getJSONObject("data");
								// Throws if the response lacks the user or token
								data.getString("user");
								data.getString("token");
								EGLogging.logI("EGClientService", "EG|registerAndAddFriendWithOTP: success.");
								serviceHandler.onSuccess(statusCode, "registerAndAddFriendWithOTP", response);
							}else if(response.has("error")){
								EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
								EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: "+oError.getError_msg());
								serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "registerAndAddFriendWithOTP", oError.getError_code()+":"+oError.getError_msg(), false);
							}
						} catch (Exception e) {
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: "+ context.getString(R.string.no_internet));
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", e.getLocalizedMessage(), false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse!=null){
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse.toString(), false);
							}else{
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse!=null){
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse.toString(), false);
							}else{
								serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
							if(errResponse==null){
								errResponse = "fail";
							}
							serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errResponse, false);
						}
					}

					@Override
					public void onRetry(int retryNo){
						EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Retry: "+ retryNo);
					}
				});
			} catch (UnsupportedEncodingException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "Encoding Error.", false);
				e.printStackTrace();
			}
		}else{
			EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");
			serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "registerAndAddFriendWithOTP", "No input data.", false);
		}
	}
	
	/**
	 * Asks the server to start a password reset for email. Email must be non-null; if it is empty,
	 * a 400 is reported and no request is sent.
	 */
	@Override
	public void forgetPassword(String email){
		EGLogging.logD("EGClientService", "service: forgetPassword");
		if(!email.isEmpty()){
			String serviceUrl = mConfig.getSERVER_URI() + "/api/users/forget-password";
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("email", email);
				jsonData.put("clientId", getClientApplicationID());
				StringEntity stEntity = new StringEntity(jsonData.toString());
				stEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, stEntity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Only the "data" object is passed to onSuccess, not the whole
							// response. If "data" is missing, this throws and the HTTP success
							// code is reported as a failure.
							JSONObject data = response.getJSONObject("data");
							EGLogging.logI("EGClientService", "EG|forgetPassword: success.");
							serviceHandler.onSuccess(statusCode, "forgetPassword", data);
						} catch (JSONException e) {
							EGLogging.logE("EGClientService", "EG|forgetPassword: Fail.");
							serviceHandler.onFailure(statusCode, "forgetPassword", e.getLocalizedMessage(), false);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|forgetPassword> Connection timeout.");
							serviceHandler.onFailure(statusCode, "forgetPassword", "Connection timeout.", true);
						}else{
							// errMsg stays empty unless the body has an "error" object, so the
							// handler can receive an empty message.
							String errMsg = "";
							if(errResponse!=null){
								try {
									
									if(errResponse.has("error")){
										JSONObject error = (JSONObject) errResponse.get("error");
										errMsg = error.get("message").toString();
									}
									
									serviceHandler.onFailure(statusCode, "forgetPassword", errMsg, false);
								} catch (JSONException e) {
									// A malformed "error" entry is reported with the no_internet
									// text rather than with the body.
									serviceHandler.onFailure(statusCode, "forgetPassword", context.getString(R.string.no_internet), false);
								}
							}else{
								serviceHandler.onFailure(statusCode, "forgetPassword", context.getString(R.string.no_internet), false);
							}
							// This runs after the handler is called, and it logs an empty string
							// when the body was null or had no "error".
							EGLogging.logE("EGClientService", errMsg);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errResponse) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|forgetPassword> Connection timeout.");
							serviceHandler.onFailure(statusCode, "forgetPassword", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|forgetPassword: Fail.");
							if(errResponse!=null){
								serviceHandler.onFailure(statusCode, "forgetPassword", errResponse.toString(), false);
							}else{
								serviceHandler.onFailure(statusCode, "forgetPassword", context.getString(R.string.no_internet), false);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
						if(throwable instanceof ConnectTimeoutException){
							EGLogging.logE("EGClientService", "EG|forgetPassword> Connection timeout.");
							serviceHandler.onFailure(statusCode, "forgetPassword", "Connection timeout.", true);
						}else{
							EGLogging.logE("EGClientService", "EG|forgetPassword: "+context.getString(R.string.no_internet));
							if(errResponse==null){
								// Capital "Fail" here, unlike "fail" in the registration handlers,
								// so callers comparing messages see different text.
								errResponse = "Fail";
							}
							serviceHandler.onFailure(statusCode, "forgetPassword", errResponse, false);
						}
					}
					
					 @Override
	                 public void onRetry(int retryNo){
	                	EGLogging.logE("EGClientService", "EG|forgetPassword> Retry: "+ retryNo);
	                 }
				});
			} catch (UnsupportedEncodingException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "forgetPassword", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "forgetPassword", "JSON Format Error.", false);
				e.printStackTrace();
			}
		}else{
			EGLogging.logE("EGClientService", "EG|forgetPassword: "+context.getString(R.string.no_internet));
			serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "forgetPassword", "No input email data.", false);
		}
	}

	public void loginWithFbToken(String authToken) {
		loginWithToken(authToken);
	}

	private Context context;
	private EGServiceHandler serviceHandler;
	private EGConfiguration mConfig;
}
