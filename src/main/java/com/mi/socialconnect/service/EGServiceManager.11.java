package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's user, friend and phone-number requests and reports each result to
 * serviceHandler. The result is tagged with an operation name such as "blockList" or "setMeta".
 */
public class EGServiceManager extends EGCoreService{

	/**
	 * Used to build localized failure messages and passed to the entity-based put and post calls.
	 */
	private Context context;
	private EGServiceHandler serviceHandler;
	/**
	 * User id and token are read from this session each time a request is built, not stored when
	 * the manager is created.
	 */
	private EGBasicSession mSession = new EGBasicSession();
  /**
   * Must be set before any request method runs, because every URL starts from it.
   */
  private EGConfiguration mConfig;

	/******************************************************************************************
	 * Application features.
	 ******************************************************************************************/


  /** Reject received friend request.
   *
   *  @param
   *      friendId: friend's Id
   */
  @Override
  public void rejectRequestById(final String friendId) {
    // Append the URL with the nessesary data
    String s = mConfig.getSERVER_URI() + "/api/app/" + mConfig.getAPP_ID() + "/users/" + mSession.getUserId() + "/friends/" + friendId + "/reject";

    // The token is read from the session when the request is built. For example, with friendId
    // "42" the URL ends in /users/{userId}/friends/42/reject and is posted with no body.
    EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

    EGRestApiClient.getClient().post(s, null, new JsonHttpResponseHandler() {
      // JsonHttpResponseHandler calls the overload that matches the parsed body. Here only an
      // object body is handled on success; array or string success bodies get the library's
      // default handling.
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if(response != null) {
          try {
            // getJSONObject throws when "data" is absent, so a body without it ends in the JSON
            // parsing error branch below, not the else branch.
            JSONObject jsonObject = response.getJSONObject("data");
            // Success needs a body status of 200 as well as an HTTP success. A 2xx reply whose
            // body carries another status is reported as a failure with the no-internet text.
            if (response.getInt("status") == 200 && jsonObject != null) {
              EGLogging.logI("EGClientService", "EG|rejectRequestByFriendId: success.");
              serviceHandler.onSuccess(statusCode, "rejectRequestByFriendId", jsonObject);
            } else {
              EGLogging.logI("EGClientService", "EG|rejectRequestByFriendId: Fail.");
              serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", context.getString(R.string.no_internet), false);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            EGLogging.logI("EGClientService", "EG|rejectRequestByFriendId: Fail.");
            serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", "Error: JSON result parsing error", false);
          }
        }
        else {
          EGLogging.logI("EGClientService", "EG|rejectRequestByFriendId: Fail.");
          serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", context.getString(R.string.no_internet), false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // Only a connection timeout passes true as the last handler argument. Every other failure
        // in this method passes false.
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId: Fail.");
          if(errorResponse != null) {
            serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", errorResponse.toString(), false);
          }
          else serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", context.getString(R.string.no_internet), false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId: Fail.");
          if(errorResponse != null) {
            serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", errorResponse.toString(), false);
          }
          else serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", context.getString(R.string.no_internet), false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|rejectRequestByFriendId: Fail.");
          // A failure with no body text is reported as "Fail", so the handler is never given a
          // null message here.
          if(responseString == null) responseString = "Fail";
          serviceHandler.onFailure(statusCode, "rejectRequestByFriendId", responseString, false);
        }
      }

    });
  }

  /** Change password.
   *
   *  @param
   *      oldpassword: old password
   *      newpassword: new password
   */
  public void changePassword(String oldpassword, String newpassword) {
    // If building the JSON body throws, the exception is only printed and neither handler callback
    // runs.
    try {
      // Create the finished URL and append query parameters to the above URL
      String url = mConfig.getSERVER_URI() + "/api/users/" + mSession.getUserId() + "/password";

      // Convert the JSONObject to StringEntity
      JSONObject jsonobj = new JSONObject();
      jsonobj.put("oldPassword", oldpassword);
      jsonobj.put("newPassword", newpassword);
      // The body is JSON text rather than form parameters, so the content type is set both on the
      // entity and in the post call.
      StringEntity se = new StringEntity(jsonobj.toString());
      se.setContentType(new BasicHeader("Content-Type", "application/json"));
      String contentType = "application/json";

      EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

      EGRestApiClient.getClient().post(context, url, se, contentType, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          serviceHandler.onSuccess(statusCode, "changePassword", response);
        }

        // Array and string success bodies go only to the superclass. Only an object body is
        // reported as "changePassword" success.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
          super.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
          super.onSuccess(statusCode, headers, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          super.onFailure(statusCode, headers, responseString, throwable);
          // Every changePassword failure passes true as the last handler argument, whatever the
          // cause.
          serviceHandler.onFailure(statusCode, "changePassword", responseString, true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          serviceHandler.onFailure(statusCode, "changePassword", errorResponse.toString(), true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          serviceHandler.onFailure(statusCode, "changePassword", errorResponse.toString(), true);
        }

      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /******************************************************************************************
   * Application features.
   ******************************************************************************************/
  public void updateMetaDataDepartment(String department_id){

    try {
      // Create the finished URL and append query parameters to the above URL
      String url = mConfig.getSERVER_URI()+ "/api/users/" + mSession.getUserId() + "/meta";

      // Convert the JSONObject to StringEntity
      JSONObject jsonobj = new JSONObject();
      // Only department_id is sent, so other meta fields are left out of this request body.
      jsonobj.put("department_id", department_id);
      StringEntity se = new StringEntity(jsonobj.toString());
      se.setContentType(new BasicHeader("Content-Type", "application/json"));
      String contentType = "application/json";
      EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
      // Only an object success body is forwarded. It is tagged "setMeta", the same tag
      // updateMetaData uses, so the handler cannot tell the two apart by tag.
      EGRestApiClient.getClient().put(context, url, se, contentType, new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
          super.onSuccess(statusCode, headers, response);
          serviceHandler.onSuccess(statusCode, "setMeta", response);
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  /**
	 * Update meta data
	 * @param  thaiId Thai Id
	 * @param  employId Employee Id
	 */
	public void updateMetaData(String thaiId, String employId) {
		try {			
			// Create the finished URL and append query parameters to the above URL			
			String url = mConfig.getSERVER_URI()+ "/api/users/" + mSession.getUserId() + "/meta";
			
			// Convert the JSONObject to StringEntity
			JSONObject jsonobj = new JSONObject();	
			jsonobj.put("thaiId", thaiId);
			jsonobj.put("employeeId", employId);			
			StringEntity se = new StringEntity(jsonobj.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			String contentType = "application/json";	

      EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

      // The meta update is a PUT to /users/{userId}/meta. Only an object success body reaches the
      // handler.
      EGRestApiClient.getClient().put(context, url, se, contentType, new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
          super.onSuccess(statusCode, headers, response);
          serviceHandler.onSuccess(statusCode, "setMeta", response);
        }
      });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
   * Update Phone Number of customer At SocialConnect
   * @param phoneNumber
   */
  public void changeMobileAtSocialConnect(String phoneNumber) {
    String url = mConfig.getSERVER_URI() + "/api/users/" + mSession.getUserId();
    
    // Unlike the meta updates, the phone number is sent as request parameters, not as a JSON
    // entity.
    RequestParams params = new RequestParams();
    params.put("phone",	phoneNumber);
    
    EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

    EGRestApiClient.getClient().put(url, params, new JsonHttpResponseHandler(){
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
        super.onSuccess(statusCode, headers, response);
        serviceHandler.onSuccess(statusCode, "changePhonenumber", response);
      }
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response ){
        super.onSuccess(statusCode, headers, response);
        // Array success bodies are forwarded as well as object bodies, both under
        // "changePhonenumber".
        serviceHandler.onSuccess(statusCode, "changePhonenumber", response);
      }
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        serviceHandler.onFailure(statusCode, "changePhonenumber", responseString, true);
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }

    });
	}

  /**
   * Update Phone Number of customer At IOTALK
   * @param email Email Address registered in IOTALK
   * @param phoneNumber Phone number
   */
  public void changeMobileNumberOnly(String phoneNumber, String email) {
      String url = mConfig.getIO_TALK_SERVER_URL()
              + "/contact/changemobileno";

      RequestParams params = new RequestParams();
      // This request goes to the IO_TALK server. It identifies the caller with apiKey and app_id
      // from the configuration, and this method adds no bearer header.
      params.put("apiKey", mConfig.getOTP_API_KEY());
      params.put("new_mobile", phoneNumber);
      // employee_id is sent as an empty value, so the field is present but blank.
      // changeMobileNumber sends a real id instead.
      params.put("employee_id", "");
      params.put("email", email);
      params.put("app_id", mConfig.getOTP_APP_ID());

      EGRestApiClient.getClient().post(url, params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // All three phone-change methods report under "changePhonenumber", so the handler cannot
        // tell which one completed.
        serviceHandler.onSuccess(statusCode, "changePhonenumber",response);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        serviceHandler.onSuccess(statusCode, "changePhonenumber",response);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        serviceHandler.onFailure(statusCode, "changePhonenumber", responseString, true);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }

    });
  }
  /**
   * This is the same request as changeMobileNumberOnly, except that employeeId is sent as given.
   */
  public void changeMobileNumber(String email,String employeeId, String phoneNumber ) {
  // Append the URL with the nessesary data


    String url = mConfig.getIO_TALK_SERVER_URL()
            + "/contact/changemobileno";


    RequestParams params = new RequestParams();
    params.put("apiKey", mConfig.getOTP_API_KEY());
    params.put("new_mobile", phoneNumber);
    params.put("email", email);
    params.put("employee_id", employeeId);
    params.put("app_id", mConfig.getOTP_APP_ID());

    EGRestApiClient.getClient().post(url, params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        serviceHandler.onSuccess(statusCode, "changePhonenumber",response);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        serviceHandler.onSuccess(statusCode, "changePhonenumber",response);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        serviceHandler.onFailure(statusCode, "changePhonenumber", responseString, true);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
          System.out.println("error update phone"+errorResponse.toString());
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
      }

    });
  }

    public void getBlockList(){
        // The flag goes in the query string of the URL. This path puts /app/{appId} before /api,
        // unlike the friend action URLs below.
        String url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" +  mSession.getUserId()+"?isBlock=true";
        EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
        // Content-Type is added as a client header because a GET carries no entity to hold it.
        EGRestApiClient.getClient().addHeader("Content-Type","application/json");
        EGRestApiClient.getClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                EGLogging.logI("EGClientService", "EG|blockList: success array.");
                serviceHandler.onSuccess(statusCode, "blockList", response);
            }

            // An object body is unwrapped to data.friends so the handler gets a JSONArray, the
            // same type as in the array overload. If either key is missing, the exception is only
            // printed and no handler call is made.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
                super.onSuccess(statusCode, headers, response);
                EGLogging.logI("EGClientService", "EG|blockList: success object.");
                try {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("friends");
                    serviceHandler.onSuccess(statusCode, "blockList", jsonArray);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            // A plain-string success body is only logged. The handler is not told.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EGLogging.logI("EGClientService", "EG|blockList: success string.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                serviceHandler.onFailure(statusCode, "blockList", responseString, false);
            }

            // An object-shaped failure body only reaches the library's default handling.
            // serviceHandler is not called for it.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serviceHandler.onFailure(statusCode, "blockList", errorResponse.toString(), false);
            }
        });
    }


  @Override
  public void blockFriendByUserId(final String friendId, Boolean isBlock) {
    // Append the URL with the nessesary data
    String url_param;
    // isBlock is unboxed here, so it must not be null. False selects "un-block", for example
    // .../friends/42/un-block.
    if(isBlock) url_param = "block";
    else url_param = "un-block";
    String s = mConfig.getSERVER_URI() + "/api/app/" + mConfig.getAPP_ID() + "/users/" + mSession.getUserId() + "/friends/" + friendId + "/" + url_param;

    EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

    EGRestApiClient.getClient().post(s, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if(response != null) {
          try {
            JSONObject jsonObject = response.getJSONObject("data");
            if (response.getInt("status") == 200 && response != null) {
              EGLogging.logI("EGClientService", "EG|blockFriendByUserId: success.");
              // Unlike rejectRequestById, this passes the whole response rather than its "data"
              // object to the handler.
              serviceHandler.onSuccess(statusCode, "blockFriendByUserId", response);
            } else {
              EGLogging.logI("EGClientService", "EG|blockFriendByUserId: Fail.");
              serviceHandler.onFailure(statusCode, "blockFriendByUserId", context.getString(R.string.no_internet), false);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            EGLogging.logI("EGClientService", "EG|blockFriendByUserId: Fail.");
            serviceHandler.onFailure(statusCode, "blockFriendByUserId", "Error: JSON result parsing error", false);
          }
        }
        else {
          EGLogging.logI("EGClientService", "EG|blockFriendByUserId: Fail.");
          serviceHandler.onFailure(statusCode, "blockFriendByUserId", context.getString(R.string.no_internet), false);
        }
      }


      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "blockFriendByUserId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId: Fail.");
          if(errorResponse != null) {
            serviceHandler.onFailure(statusCode, "blockFriendByUserId", errorResponse.toString(), false);
          }
          else serviceHandler.onFailure(statusCode, "blockFriendByUserId", context.getString(R.string.no_internet), false);
        }
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "blockFriendByUserId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId: Fail.");
          if(errorResponse != null) {
            serviceHandler.onFailure(statusCode, "blockFriendByUserId", errorResponse.toString(), false);
          }
          else serviceHandler.onFailure(statusCode, "blockFriendByUserId", context.getString(R.string.no_internet), false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable instanceof ConnectTimeoutException) {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId> Connection timeout.");
          serviceHandler.onFailure(statusCode, "blockFriendByUserId", "Connection timeout.", true);
        } else {
          EGLogging.logE("EGClientService", "EG|blockFriendByUserId: Fail.");
          if(responseString == null) responseString = "Fail";
          serviceHandler.onFailure(statusCode, "blockFriendByUserId", responseString, false);
        }
      }

    });
  }

  /**
   * Builds the blocker list URL; no request is sent.
   */
  public void getBlocker(String userId){
    String url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" +  mSession.getUserId()+"?isblock=true";
  }

  /**
   * Cancel all client http request.
   */
  @Override
  public void clearAllRequest(){
    // Cancelling is skipped when no client is available.
    if(EGRestApiClient.getClient() != null) {
      EGRestApiClient.cancelAllClientHttpRequest();
      EGLogging.logE("EGClientService", "EG|clearAllRequest");
    }
  }

}
