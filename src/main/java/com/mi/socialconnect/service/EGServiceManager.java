package com.mi.socialconnect.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.api.auth.EGAuthenApiResponse;
import com.mi.socialconnect.api.otp.EGOtpApiErrorResponse;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.session.EGBasicSession;
import com.orhanobut.logger.Logger;
import java.io.File;
import java.io.FileNotFoundException;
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
 * Entry point for the account verification calls. Each request reports back through serviceHandler
 * with an operation name ("verifyEmail", "verifyEmailByIOServer" or "verifyPhone"), so one handler
 * can tell the calls apart.
 *
 * Phone-number and email verification calls and the OTP request, resend and
 * verify calls, which report results through the service handler.
 *
 * Each call posts asynchronously through the shared EGRestApiClient and reports its outcome only
 * through serviceHandler, tagged with an operation name. Input, encoding and JSON errors are
 * reported at once with SC_BAD_REQUEST; network and response results arrive later in the handler
 * callbacks.
 *
 * This class implements the core service over REST calls and keeps the current login in mSession.
 * Every outcome goes to serviceHandler, tagged with an operation name string.
 *
 * Every request here reports its result to serviceHandler under a tag string ("tokenPassword",
 * "resetPassword", "verifyPhone", "updateUserInfo", "uploadProfilePhoto"), so one handler can tell
 * the calls apart. The profile calls pass true as the last argument only for connection timeouts,
 * and false for every other failure.
 *
 * Service calls that query users and friend lists through the REST client,
 * with their response and failure handling.
 *
 * Wraps the friend-related REST endpoints. Every call reports its result through serviceHandler,
 * tagged with a method-name string. Handlers tell the calls apart by that tag, so the tags must
 * stay unchanged.
 *
 * Sends the friend requests for the logged-in session and reports every outcome to serviceHandler
 * under a method-name tag. On failure the boolean is true for a connection timeout. In
 * favoriteFriendByUserId it is also true when the favorite status cannot be read.
 *
 * Wraps the friend and follow REST endpoints. Every result, including local precondition and
 * encoding failures, is reported through serviceHandler as a callback labelled with an operation
 * name.
 *
 * Wraps the REST calls used by the social features. Every outcome goes to serviceHandler as
 * onSuccess(status, operation, data) or onFailure(status, operation, message, flag). The flag is
 * true only for a ConnectTimeoutException, so callers can tell a timeout from a rejected request.
 *
 * Sends the app's user, friend and phone-number requests and reports each result to
 * serviceHandler. The result is tagged with an operation name such as "blockList" or "setMeta".
 */
public class EGServiceManager extends EGCoreService {
    /**
     * Log tag for verifyEmail, verifyWithOrMethod and verifyIOServerforUnAutoAdd; most other
     * methods pass the literal "EGClientService" instead, so changing this constant retags only
     * those log lines. Each log message also carries an "EG|method" prefix, which is what tells
     * the lines apart in practice.
     */
    private static final String TAG = "EGClientService";
    private static final String SOCIAL_NAME = "None";
    /**
     * Single receiver of the reported results. The anonymous response handlers read this field
     * when a reply lands, not when the request starts, so swapping handlers while requests are in
     * flight sends their later results to the new handler. Most methods call it without a null
     * check, so it must be set before any request or callback runs.
     */
    private EGServiceHandler serviceHandler;
    /**
     * Page marker for callers. Apart from its accessors, only setServiceHandler touches it,
     * resetting it to the empty string so a marker never carries over to a newly attached handler.
     */
    private String lastPage = "";
	/**
	 * context, mConfig and serviceHandler are read on every call and in every callback. Each must
	 * be set before any service method runs.
	 */
	// Fields
    private Context context;
    /**
     * Endpoint and id store read fresh on every call: app id, server URI, OTP and IO_TALK URLs,
     * OTP app id, OTP API key and phone-book id. The setters below write into it, and since URLs
     * are built when a method runs, changing an endpoint affects only requests started afterwards.
     */
    private EGConfiguration mConfig;
    /**
     * Current login and registration state. loginWithToken and loginWithUsername replace the whole
     * object on success, logout blanks its token and user id in place, requestOTP, resendOTP and
     * verifyOTP write the registering fields that registerAndAddFriendWithOTP reads, and the
     * six-argument phone-book lookup writes the registering thai id.
     */
    private EGBasicSession mSession = new EGBasicSession();
    /**
     * Receives registerTrueId when a phone-book lookup returns a thai_id. The callback reads this
     * field when the reply lands, so a replacement set through setTrueIdService also serves
     * lookups already in flight.
     */
    private EGTrueIdService trueIdService;

    /**
     * The Context is kept for the string resources used in error messages and is passed to the
     * client's context-taking post and put calls. Configuration and the helper service start fresh
     * for each manager, while the session keeps the field's default EGBasicSession until a login
     * or setSession replaces it.
     */
    public EGServiceManager(Context context) {
        this.context = context;
        this.mConfig = new EGConfiguration();
        this.trueIdService = new EGTrueIdService();
    }

    public void setServiceHandler(EGServiceHandler serviceHandler) {
        this.serviceHandler = serviceHandler;
        // Clearing lastPage here means attaching any handler, even the same one again, restarts
        // the page marker from the empty string.
        this.setLastPage("");
    }

    /**
     * Returns whether a handler is attached rather than the handler itself, which lets a caller
     * test for null before starting requests whose callbacks would dereference the field.
     */
    public boolean getServiceHandler() {
        return this.serviceHandler != null;
    }

    public String getLastPage() {
        return this.lastPage;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public EGBasicSession getSession() {
        return mSession;
    }

    /**
     * Replaces the session object outright. A null session makes isLogin false, so the checked
     * calls report 401, and objects handed out earlier by getSession stop reflecting later logins
     * because each login builds a new session.
     */
    public void setSession(EGBasicSession session) {
        this.mSession = session;
    }

    /**
     * Returns the token of whichever session is current, whatever login call produced it; after
     * logout it is the empty string.
     */
    public String getFacebookToken() {
        return this.mSession.getToken();
    }

    /**
     * User id of the current session; the same value is spliced into the friend, follow, profile
     * and password URL paths, so it must be set before those calls.
     */
    public String getFacebookUserId() {
        return this.mSession.getUserId();
    }

    /**
     * The app id is sent as clientId in register, login and forget-password bodies and placed in
     * the /app/{id}/ path of the friend and follow URLs. isValidClientConfiguration rejects an
     * empty value, which turns every checked call into a 401 failure.
     */
    public void setClientApplicationID(String applicationId) {
        this.mConfig.setAPP_ID(applicationId);
    }

    /**
     * Base URL for account, login, profile, friend and follow requests. Every path appended to it
     * starts with a slash, so a value ending in a slash yields a double slash in each such URL.
     */
    public void setServerEndpoint(String url) {
        this.mConfig.setSERVER_URI(url);
    }

    /**
     * Base URL for otp/get, otp/validate, contact/create and the friend request sent by
     * addFriendByUserId; isValidClientConfiguration does not look at it.
     */
    public void setOTPServerEndpoint(String url) {
        this.mConfig.setOTP_SERVER_URL(url);
    }
    /**
     * Base URL for phone-book search, verify/user, verify/userwithsomekey, login/login, contact
     * merge, auto-add-friend and mobile-change calls, and for addFriendByUserIdWithNotification.
     */
    public void setIOTalkServerEndpoint(String url ){
        this.mConfig.setIO_TALK_SERVER_URL(url);
    }

    public String getClientApplicationID() {
        return this.mConfig.getAPP_ID();
    }

    public String getEndpointUrl() {
        return this.mConfig.getSERVER_URI();
    }

    /**
     * Read only by addFriendByUserId, where it is sent as app_id in place of the OTP app id that
     * the other phone-book calls send.
     */
    public void setPhonebookId(String pid) {
        this.mConfig.setPHONEBOOK_ID(pid);
    }

    public String getPhonebookId() {
        return this.mConfig.getPhonebook_ID();
    }
    /**
     * The OTP app id goes out as app_id on OTP, phone-book, verify and contact calls, and its
     * value also steers the verification handlers: a body code 204 counts as success for "8" in
     * all three, and also for "9" in verifyWithOrMethod and verifyIOServerforUnAutoAdd.
     */
    public void setOtpId(String OtpId){
        this.mConfig.setOTP_APP_ID(OtpId);
    }

    /**
     * Applied through a static method of EGRestApiClient, so the retry count and timeout belong to
     * the shared client rather than to this manager instance.
     */
    public void setRetryandTimeout(int Retry,int Timeout){
        EGRestApiClient.setRetryAndTimeout(Retry,Timeout);
    }

    public EGTrueIdService getTrueIdService() {
        return trueIdService;
    }

    /**
     * A replacement takes effect for any phone-book reply that lands afterwards, since that
     * callback reads the field at the moment it runs.
     */
    public void setTrueIdService(EGTrueIdService trueIdService) {
        this.trueIdService = trueIdService;
    }

    /**
     * Asks SERVER_URI whether email may register. The reply is sorted into three cases: a body
     * with an error key becomes a failure with an empty message; a body with status "200" and
     * data.isRegister false becomes onSuccess carrying the data object; any other status, or
     * isRegister true, becomes the already-registered failure. A body holding neither key is not
     * reported. Every result uses the verifyEmail tag.
     */
    @Override
    public void verifyEmail(final String email, final String facebookUserId) {
        EGLogging.logD(TAG, "service: verifyEmail");
        final String _url = mConfig.getSERVER_URI() + "/api/users/register?email=" + Uri.encode(email) + "&clientId=" + this.getClientApplicationID();
        // Prints the full URL, email included, to standard output on top of the logging done
        // elsewhere.
        System.out.println("service url" + _url);
        EGRestApiClient.getClient().get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // server reported an error
                if(response.has("error")){
                    // An error body still arrives through onSuccess because the HTTP status was
                    // 2xx, so the failure reported here carries that 2xx status; handlers cannot
                    // use statusCode alone to tell success from failure.
                    try {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", "", false);
                    } catch (Exception ex) {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", ex.getLocalizedMessage(), false);
                    }
                }else if(response.has("status")){
                    try {
                        // Pretty-prints the whole status reply through the Logger library before
                        // any field is read.
                        Logger.json(response.toString());

                        // getString turns a numeric status into text, so both 200 and "200" match.
                        // A missing status, data or isRegister field throws and ends in the catch
                        // below, reported with the exception's message and the HTTP status.
                        if (response.getString("status").equals("200")) {
                            JSONObject data2 = response.getJSONObject("data");
                            // getBoolean also accepts the strings "true" and "false". Only
                            // isRegister false counts as success, and the handler then gets the
                            // data object rather than the whole reply.
                            Boolean isReg = data2.getBoolean("isRegister");
                            if (!isReg) {
                                serviceHandler.onSuccess(statusCode, "verifyEmail", data2);
                            } else {
                                EGLogging.logE(TAG, "EG|verifyEmail" + "Your account already registered.");
                                serviceHandler.onFailure(statusCode, "verifyEmail", "Your account already registered.",false);
                            }
                        }else{
                            // Any status other than "200" is reported with the same
                            // already-registered text, so the message alone does not say whether
                            // the address exists or the server refused for another reason.
                            EGLogging.logE(TAG, "EG|verifyEmail" + "Your account already registered.");
                            serviceHandler.onFailure(statusCode, "verifyEmail", "Your account already registered.",false);
                        }

                    } catch (Exception ex) {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", ex.getLocalizedMessage(), false);
                    }
                }
            }

            // The library calls the failure overload matching how the error body parsed: JSON
            // object, JSON array or raw text. Each of the three reports to the handler, so a
            // failure of any body shape yields one callback under this tag.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errrorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmail> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmail", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                    // errrorResponse is null when the failure carried no parsable JSON body; the
                    // no_internet resource text is then sent as the message instead of a server
                    // body.
                    if(errrorResponse!=null){
                        serviceHandler.onFailure(statusCode, "verifyEmail", errrorResponse.toString(), false);
                    }else{
                        serviceHandler.onFailure(statusCode, "verifyEmail", context.getString(R.string.no_internet), false);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmail> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmail", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                    if(errorResponse!=null)
                        serviceHandler.onFailure(statusCode, "verifyEmail", errorResponse.toString(), false);
                    else
                        serviceHandler.onFailure(statusCode, "verifyEmail", context.getString(R.string.no_internet), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (t instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmail> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmail", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                    // When the raw body is absent the literal "fail" is sent; sibling methods use
                    // "Fail" or the no_internet text, so handlers comparing messages must not
                    // assume a single spelling.
                    String resMsg = res == null ? "fail" : res;
                    serviceHandler.onFailure(statusCode, "verifyEmail", resMsg, false);
                }
            }

            // Runs before each automatic retry of the shared client and only logs, so the handler
            // hears nothing until the final success or failure.
            @Override
            public void onRetry(int retryNo) {
                EGLogging.logE(TAG, "EG|verifyEmail> Retry: " + retryNo);
            }
        });
    }

    /**
     * Delegates with empty thaiId and employeeId. Through getPhoneBookProfileByEmail, autoAdd true
     * builds a verify/user URL holding only the phone number, since email, thai id and employee id
     * are all empty; autoAdd false sends the email and phone number.
     */
    @Override
    public void verifyEmailWithIoServer(final String email,final String phoneNumber,final boolean autoAdd) {
        verifyEmailWithIoServer( email,  phoneNumber,  "",  "",   autoAdd);
    }

    /**
     * Queries verify/userwithsomekey with app id, thai id, email, mobile number and API key.
     * RequestParams appends them to the GET URL with URL encoding, unlike the string-built URLs
     * elsewhere. Results use the verifyEmailByIOServer tag, the same as verifyEmailWithIoServer,
     * so a handler cannot tell the two calls apart by tag.
     */
    public void verifyWithOrMethod(final String email,final String phoneNumber,final String thaiId){
        final String _url = mConfig.getIO_TALK_SERVER_URL() + "/verify/userwithsomekey";
        RequestParams params = new RequestParams();
        params.put("app_id",mConfig.getOTP_APP_ID());
        params.put("thai_id",thaiId);
        params.put("email",email);
        params.put("mobile_number",phoneNumber);
        params.put("apiKey",mConfig.getOTP_API_KEY());
        EGRestApiClient.getClient().get(_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null reply object is reported as a failure with the no_internet text before
                // any field access, so the JSON reads below always run on a real object.
                if(response==null){
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail:  ");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                            context.getString(R.string.no_internet),false);
                    return;
                }

                try{
                    // The business result lives in status.code, apart from the HTTP status. Code
                    // 200 is success with the whole reply, code 204 is success only for OTP app id
                    // "8" or "9", and any other code becomes ": Fail." with flag false. A missing
                    // status object throws and reaches the catch, as does a null OTP app id when
                    // the code is 204.
                    int code = response.getJSONObject("status").getInt("code");

                    if(code==200){
                        EGLogging.logI(TAG, "EG|verifyEmailByIOServer: success.");
                        serviceHandler.onSuccess(statusCode, "verifyEmailByIOServer",response);
                    }else if(code == 204 && (mConfig.getOTP_APP_ID().equalsIgnoreCase("8")||mConfig.getOTP_APP_ID().equalsIgnoreCase("9")) ){
                        serviceHandler.onSuccess(statusCode, "verifyEmailByIOServer",response);
                    } else{
                        EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                                ": Fail.", false);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                            ex.getLocalizedMessage(), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {
                    // The log line gets the error body appended while the handler receives the
                    // body text alone; both happen only when the failure was not a timeout.
                    String errorMsg = "EG|verifyEmailByIOServer: Fail";

                    if(errorResponse!=null){
                        errorMsg += ": "+errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", errorResponse.toString(), false);
                    }else{
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", context.getString(R.string.no_internet), false);
                    }

                    EGLogging.logE(TAG, errorMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    if(errorResponse!=null)
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", errorResponse.toString(), false);
                    else
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", context.getString(R.string.no_internet), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (t instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    // A missing raw body falls back to the no_internet text here, not to the
                    // literal "fail" that verifyEmail uses.
                    String resMsg = res == null ? context.getString(R.string.no_internet) : res;
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", resMsg, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Retry: " + retryNo);
            }
        });
    }


    /**
     * Searches the phone book by mobile_number and decides whether to request an OTP. A body code
     * 204 requests one at once. Otherwise the first record must match thaiId together with email,
     * or with employeeID when email is empty, before requestOTP runs. After either OTP request the
     * handler also gets onSuccess("verifyPhone") immediately, and the requestOTP result follows
     * separately. A mismatch or parse error is a failure flagged true.
     */
    public void verifyPhonenumber(final String email,final String mobile_number, final String thaiId, final String employeeID, final boolean autoAdd) {
        // Searches by the exact field mobile_number; API key, app id and number are joined into
        // the query as plain text.
        final String _url = mConfig.getIO_TALK_SERVER_URL() + "/phonebook/search?apiKey=" + mConfig.getOTP_API_KEY() + "&app_id=" + mConfig.getOTP_APP_ID()
                + "&search_text=" + mobile_number + "&search_field=" + "mobile_number";
        EGRestApiClient.getClient().get(_url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level array reply is forwarded unchanged under verifyPhone, skipping both
                // the thai id check and the OTP request done for object replies.
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data ;
                try {
                    // A missing status object or non-integer code throws and is reported as a
                    // verifyPhone failure with flag true, the same flag this call uses for every
                    // failure.
                    int code = response.getJSONObject("status").getInt("code");
                    boolean status = false;
                    if (code == 204) {
                        // number not registered yet: go to otp
                        requestOTP(email,mobile_number);
                    } else {
                        // Only the first record is examined. thai_id must exist or the read
                        // throws, and the comparisons below ignore case on both fields.
                        data = response.getJSONArray("data").getJSONObject(0);
                        String thaiId7_data = data.getString("thai_id");
                        // A non-empty email takes priority, so employeeID is consulted only when
                        // email is empty; with both empty, status stays false and the number is
                        // reported as already registered.
                        if(!email.equalsIgnoreCase("")){
                            String personal_email = data.getString("personal_email");
                            if(personal_email.equalsIgnoreCase(email) && thaiId7_data.equalsIgnoreCase(thaiId)){
                                status = true;
                            }
                        }else if(!employeeID.equalsIgnoreCase("")){
                            String employee_id = data.getString("employee_id");
                            if(employee_id.equalsIgnoreCase(employeeID) && thaiId7_data.equalsIgnoreCase(thaiId)){
                                status = true;
                            }
                        }

                        if (status) {
                            requestOTP(email,mobile_number);
                        } else {
                            // The flag is true on this mismatch as well, so for verifyPhone it
                            // does not mean a timeout. The early return keeps the success callback
                            // at the end of the method from firing as well.
                            serviceHandler.onFailure(statusCode, "verifyPhone", "This mobile number is already registered.", true);
                            return;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // The return matters here too: without it the success callback below would
                    // also fire after this failure.
                    serviceHandler.onFailure(statusCode, "verifyPhone", ex.getLocalizedMessage(), true);
                    return;
                }
                // Reached only after one of the two requestOTP paths, so the handler sees
                // onSuccess("verifyPhone") before the OTP reply arrives under the requestOTP tag.
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // A non-JSON 2xx body goes only to the base class and is never reported to the
                // handler.
                super.onSuccess(statusCode, headers, res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // res may be null and is passed on as is. There is no timeout branch in this call,
                // and the flag is true for every failure.
                serviceHandler.onFailure(statusCode, "verifyPhone", res, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(errorResponse!=null)
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                else
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(R.string.no_internet), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(errorResponse!=null)
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                else
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(R.string.no_internet), true);
            }
        });
    }

    /**
     * Runs the verify/user lookup through getPhoneBookProfileByEmail and judges status.code: 200
     * is success, 204 is success when the OTP app id is "8" or "9", anything else is ": Fail.". It
     * differs from the five-argument verifyEmailWithIoServer in also accepting "9" and in
     * pretty-printing the body; both report under verifyEmailByIOServer.
     */
    public void verifyIOServerforUnAutoAdd(String email, String mobileNumber,String thai_id, String employeeID,final boolean autoAdd) {
        EGLogging.logD(TAG, "service: verifyEmailWithIoServer");
        getPhoneBookProfileByEmail(email,  mobileNumber, thai_id,employeeID,autoAdd, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(response==null){
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail:  ");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                            context.getString(R.string.no_internet),false);
                    return;
                }

                try{
                    Logger.json(response.toString());
                    int code = response.getJSONObject("status").getInt("code");

                    if(code==200){
                        EGLogging.logI(TAG, "EG|verifyEmailByIOServer: success.");
                        serviceHandler.onSuccess(statusCode, "verifyEmailByIOServer",response);
                    }else if(code == 204 && mConfig.getOTP_APP_ID().equalsIgnoreCase("8")||code == 204 && mConfig.getOTP_APP_ID().equalsIgnoreCase("9") ){
                        serviceHandler.onSuccess(statusCode, "verifyEmailByIOServer",response);
                    } else{
                        EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                                ": Fail.", false);
                    }
                }catch(Exception ex){
                    // This catch sends only the exception's message to the handler;
                    // verifyWithOrMethod additionally prints the stack trace.
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                            ex.getLocalizedMessage(), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {

                    String errorMsg = "EG|verifyEmailByIOServer: Fail";

                    if(errorResponse!=null){
                        errorMsg += ": "+errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", errorResponse.toString(), false);
                    }else{
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", context.getString(R.string.no_internet), false);
                    }

                    EGLogging.logE(TAG, errorMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    if(errorResponse!=null)
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", errorResponse.toString(), false);
                    else
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", context.getString(R.string.no_internet), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (t instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail.");
                    String resMsg = res == null ? context.getString(R.string.no_internet) : res;
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", resMsg, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                EGLogging.logE(TAG, "EG|verifyEmailByIOServer> Retry: " + retryNo);
            }
        });
    }

    /**
     * Like verifyPhonenumber, but a body code 204 calls verifyEmailWithIoServer instead of
     * requestOTP, so the handler gets onSuccess("verifyPhone") now and a verifyEmailByIOServer
     * result later. A record matching thaiId with the email, or with employeeId when email is
     * empty, triggers requestOTP and onSuccess("verifyPhone"); a mismatch is a failure flagged
     * true.
     */
    public void verifyWithPhoneNumber(final String email, final String phoneNumber, final String thaiId,final String employeeId, final boolean mStatus) {
        String serviceUrl = mConfig.getIO_TALK_SERVER_URL() +
                "/phonebook/search?" + "apiKey=" + mConfig.getOTP_API_KEY() + "&app_id=" + mConfig.getOTP_APP_ID()
                + "&search_text=" + phoneNumber + "&search_field=mobile_number";
        EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    //check if io-talk response code -> 204
                    if (response.getJSONObject("status").getInt("code") == 204) {
                        // The verify request is started first, then onSuccess("verifyPhone") is
                        // sent at once, and the verifyEmailByIOServer result follows when that
                        // second request completes. mStatus is passed on and chooses between the
                        // email and employee-id lookup.
                        verifyEmailWithIoServer(email, phoneNumber, thaiId,employeeId, mStatus);
                        serviceHandler.onSuccess(statusCode, "verifyPhone", response);
                    } else { //continue get data from phone-book
                        // data must be an array with at least one element; an empty array throws
                        // from getJSONObject(0) and is reported as a failure flagged true.
                        JSONArray array = response.getJSONArray("data");
                        JSONObject dData = array.getJSONObject(0);
                        boolean status = false;
                        // thai_id is read before the branch, so a record lacking it fails even
                        // when the email or employee id would match.
                        String thaiIdCheck = dData.getString("thai_id");
                        //do check thai-id and email or thai-id and employee id.
                        if(!email.equalsIgnoreCase("")) {
                            String emailCheck = dData.getString("personal_email");
                            if (emailCheck.equalsIgnoreCase(email) && thaiIdCheck.equalsIgnoreCase(thaiId)) {
                                status = true;
                            }
                        }else if(!employeeId.equalsIgnoreCase("")){
                            String employeeIdCheck = dData.getString("employee_id");
                            if(employeeIdCheck.equalsIgnoreCase(employeeId) && thaiIdCheck.equalsIgnoreCase(thaiId)){
                                status = true;
                            }
                        }

                        // requestOTP and the success callback sit inside the match branch, so a
                        // mismatch produces exactly one failure callback and no OTP request.
                        if (status) {
                            //verified: go to request OTP step.
                            requestOTP(email, phoneNumber);
                            serviceHandler.onSuccess(statusCode, "verifyPhone", response);
                        } else {
                            serviceHandler.onFailure(statusCode, "verifyPhone", "This mobile number is already registered.", true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "verifyPhone", e.getLocalizedMessage(), true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // responseString may be null and is passed as is, with flag true like every
                // failure of this call.
                serviceHandler.onFailure(statusCode, "verifyPhone", responseString, true);
            }

            @Override
            public void onFailure(int statusCode,Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(errorResponse!=null){
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                }else{
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(com.mi.socialconnect.R.string.no_internet), true);
                }
            }


            @Override
            public void onFailure(int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(errorResponse!=null){
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                }else{
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(com.mi.socialconnect.R.string.no_internet), true);
                }
            }

        });
    }

    /**
     * Looks up the phone-book profile and reports whether it was found.
     * @param email
     * @param phoneNumber
     * @param thaiId
     * @param employeeId
     * @param mStatus
     */
    @Override
    public void verifyEmailWithIoServer(final String email, final String phoneNumber, final String thaiId,final String employeeId, final boolean mStatus) {
        // Unlike verifyIOServerforUnAutoAdd, a body code 204 is accepted here only for OTP app id
        // "8"; with "9" the same reply becomes ": Fail.". verifyWithPhoneNumber calls this after a
        // 204 search result, and every outcome uses the verifyEmailByIOServer tag.
        EGLogging.logD("EGClientService", "service: verifyEmailWithIoServer");
        getPhoneBookProfileByEmail(email, phoneNumber,thaiId, employeeId, mStatus, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if (response==null){
                    EGLogging.logE("EGClientService","EG|verifyEmailByIOServer: Fail:  ");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",context.getString(com.mi.socialconnect.R.string.no_internet),false);
                    return;
                }
                try {
                    int responseCode = response.getJSONObject("status").getInt("code") ;
                    if(responseCode == 200){
                        EGLogging.logI("EGClientService","EG|verifyEmailByIOServer: success.");
                        serviceHandler.onSuccess(statusCode,"verifyEmailByIOServer", response);
                    }
                    else if(responseCode == 204&&mConfig.getOTP_APP_ID().equalsIgnoreCase("8")){
                        serviceHandler.onSuccess(statusCode,"verifyEmailByIOServer", response);
                    }
                    else {
                        EGLogging.logE("EGClientService","EG|verifyEmailByIOServer: Fail.");
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",": Fail.",false);
                    }
                }catch (Exception e) {
                    EGLogging.logE("EGClientService","EG|verifyEmailByIOServer: Fail.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", e.getLocalizedMessage(), false);
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable ,JSONObject errorResponse) {
                if(throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                }
                else {
                    // The log line includes the JSON error body, while the handler gets only the
                    // body text.
                    String errorLog = "EG|verifyEmailByIOServer: Fail";
                    if (errorResponse!=null) {
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",errorResponse.toString(), false);
                    }
                    else {
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService",errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable ,JSONArray errorResponse) {
                if(throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                }
                else {
                    EGLogging.logE("EGClientService", "EG|verifyEmailByIOServer: Fail.");
                    if (errorResponse!=null) {
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",errorResponse.toString(), false);
                    }
                    else {
                        serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                if(throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|verifyEmailByIOServer> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", "Connection timeout.", true);
                }
                else {
                    EGLogging.logE("EGClientService", "EG|verifyEmailByIOServer: Fail.");
                    String s = (responseString==null)?context.getString(com.mi.socialconnect.R.string.no_internet):responseString;
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer", s, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                EGLogging.logE("EGClientService","EG|verifyEmailByIOServer> Retry: "+retryNo);
            }
        });
    }

    /**
     * This method requests an OTP code for verification. It is called from
     * verifyWithPhoneNumber() once the phone number is verified.
     * @param email
     * @param phoneNumber
     */

    @Override
    public void requestOTP(final String email, final String phoneNumber) {
        // Requests an OTP for phoneNumber from OTP_SERVER_URL/otp/get. A reply with data records
        // email, phone and data.reference in the session, which registerAndAddFriendWithOTP later
        // reads, and reports the data object. A reply with error is reported with the status taken
        // from the error body rather than the HTTP status. A reply with neither key produces no
        // callback.
        EGLogging.logD("EGClientService","service: requestOTP");
        String serviceUrl = mConfig.getOTP_SERVER_URL() +
                "/otp/get?" + "app_id=" + mConfig.getOTP_APP_ID()+ "&phone_number=" + phoneNumber;
        // The phone number is joined into the query as given; the email is not sent and is only
        // stored in the session on success.
        EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logI("EGClientService", "EG|requestOTP: success.");
                try {
                    if(response.has("data")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // The session writes happen before the handler runs, so a handler reading
                        // the session inside onSuccess sees the new values. A missing reference
                        // throws after email and phone are already stored, leaving those two
                        // updated while a failure is reported.
                        mSession.setRegisteringEmail(email);
                        mSession.setRegisteringPhoneNumber(phoneNumber);
                        mSession.setRegisteringReference(jsonObject.getString("reference"));
                        // Only the data object, which holds the reference, is reported, not the
                        // whole reply.
                        serviceHandler.onSuccess(statusCode,"requestOTP", jsonObject);
                    }else if(response.has("error")) {
                        EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
                        EGLogging.logE("EGClientService", "EG|requestOTP: " + oError.getError_msg());
                        // The reported status is parsed from the error body's status_code; a
                        // non-numeric value throws NumberFormatException and the catch reports the
                        // HTTP status with the exception message instead. The message joins the
                        // error code and text as "code:msg".
                        serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "requestOTP", oError.getError_code()+":"+oError.getError_msg(), false);
                    }
                }catch (Exception e) {
                    EGLogging.logE("EGClientService","EG|requestOTP: Fail.");
                    serviceHandler.onFailure(statusCode, "requestOTP", e.getLocalizedMessage(), false);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                // An HTTP 500 is ignored here and in the two other failure overloads, so that case
                // produces no requestOTP callback at all; every other failure is reported.
                if (statusCode == 500) {// do nothing
                }
                else {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|requestOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "requestOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|requestOTP: Fail.");
                        // The raw body is not forwarded on this path; the handler always gets the
                        // no_internet text.
                        serviceHandler.onFailure(statusCode, "requestOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (statusCode == 500) {// do nothing
                }
                else {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|requestOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "requestOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|requestOTP: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "requestOTP", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "requestOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (statusCode == 500) {// do nothing
                }
                else {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|requestOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "requestOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|requestOTP: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "requestOTP", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "requestOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {
                EGLogging.logE("EGClientService","EG|requestOTP> Retry: "+retryNo);
            }
        });
    }
    /**
     * This method helps to renew/resend OTP to client phone number.
     * @param email
     * @param phoneNumber
     */


    @Override
    public  void resendOTP(final String email, final String phoneNumber) {
        // Repeats the otp/get request for phoneNumber when both email and phone are non-empty;
        // empty ones give a 400 "No input data." failure without a request, and a null one throws
        // from isEmpty before any callback. Results use the "resendOtp" tag, spelled with a
        // lower-case tp, which differs from the method name.
        EGLogging.logD("EGClientService","service: resendOTP");
        if(!email.isEmpty() && !phoneNumber.isEmpty()) {

            String serviceUrl = mConfig.getOTP_SERVER_URL() +
                    "/otp/get?" + "app_id=" + mConfig.getOTP_APP_ID()+ "&phone_number=" + phoneNumber;
            EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|resendOtp: success.");
                    try {
                        if(response.has("data")) {
                            JSONObject jsonObject = response.getJSONObject("data");
                        
                            // Only the reference is refreshed; the registering email and phone
                            // stay as requestOTP stored them, so a later verifyOTP must be given
                            // the new reference from this reply.
                            mSession.setRegisteringReference(jsonObject.getString("reference"));
                            serviceHandler.onSuccess(statusCode,"resendOtp", jsonObject);
                        }else if(response.has("error")) {
                            EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
                            EGLogging.logE("EGClientService", "EG|resendOtp: " + oError.getError_msg());
                            // Same error mapping as requestOTP: status parsed from the error body,
                            // message "code:msg".
                            serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "resendOtp", oError.getError_code()+":"+oError.getError_msg(), false);
                        }
                    }catch (Exception e) {
                        EGLogging.logE("EGClientService","EG|resendOtp: Fail.");
                        serviceHandler.onFailure(statusCode, "resendOtp", e.getLocalizedMessage(),false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers ,String responseString, Throwable throwable) {
                    EGLogging.logE("EGClientService","EG|resendOtp: Fail.");
                    // This text-failure overload has no timeout branch, so its flag is always
                    // false and a null body becomes "fail".
                    String s = (responseString==null)?"fail":responseString;
                    serviceHandler.onFailure(statusCode,"resendOtp", s, false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable ,JSONObject errorResponse) {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|resendOtp> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "resendOtp", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|resendOtp: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "resendOtp", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "resendOtp", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|resendOtp> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "resendOtp", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|resendOtp: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "resendOtp", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "resendOtp", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService","EG|resendOtp> Retry: "+retryNo);
                }
            });
        }else {
            EGLogging.logE("EGClientService","EG|resendOtp: Fail.");
            serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST,"resendOtp", "No input data.",false);
        }
    }

    /**
     * This method is used to verify the OTP code sent to client's phone number.
     * @param phoneNumber
     * @param reference
     * @param otp
     */
    @Override
    public  void verifyOTP(final String phoneNumber, final String reference, final String otp) {
        // Validates otp for phoneNumber against the reference returned by requestOTP or resendOTP.
        // Every argument must be non-empty or a 400 "No input data." failure is sent without a
        // request; a null argument throws from isEmpty instead. On a reply with data the OTP is
        // kept in the session and the whole reply is reported under verifyOTP.
        EGLogging.logD("EGClientService","service: verifyOTP");
        if(!reference.isEmpty() && !otp.isEmpty() && !phoneNumber.isEmpty()) {
            String serviceUrl = mConfig.getOTP_SERVER_URL() +
                    "/otp/validate?" + "app_id=" + mConfig.getOTP_APP_ID()+ "&phone_number=" + phoneNumber+ "&refer=" + reference + "&otp=" + otp;
            EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|verifyOTP: success.");
                    try {
                        if(response.has("data")) {
                            // The OTP is stored only on a data reply, so a rejected code never
                            // replaces the stored one. registerAndAddFriendWithOTP reads this
                            // value and requires exactly five characters.
                            mSession.setRegisteringOTP(otp);
                            serviceHandler.onSuccess(statusCode, "verifyOTP", response);
                        }else if(response.has("error")) {
                            EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
                            EGLogging.logE("EGClientService", "EG|verifyOTP: " + oError.getError_msg());
                            // Unlike requestOTP and resendOTP, the message is the error text
                            // alone, without the code prefix.
                            serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "verifyOTP", oError.getError_msg(), false);
                        }

                    }catch (Exception e) {
                        EGLogging.logE("EGClientService","EG|verifyOTP: Fail.");
                        serviceHandler.onFailure(statusCode, "verifyOTP", e.getLocalizedMessage(), false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|verifyOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "verifyOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|verifyOTP: Fail.");
                        String s = (responseString==null)?"fail":responseString;
                        serviceHandler.onFailure(statusCode, "verifyOTP", s, false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable ,JSONObject errorResponse) {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|verifyOTPConnection timeout.");
                        serviceHandler.onFailure(statusCode, "verifyOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|verifyOTP: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "verifyOTP", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "verifyOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|verifyOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "verifyOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|verifyOTP: Fail.");
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "verifyOTP", errorResponse.toString(), false);
                        else serviceHandler.onFailure(statusCode, "verifyOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService","EG|verifyOTP> Retry: "+retryNo);
                }

            });
        }
        else {
            EGLogging.logE("EGClientService","EG|verifyOTP: "+context.getString(com.mi.socialconnect.R.string.no_internet));
            serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST,"verifyOTP", "No input data.",false);
        }
    }

	/**
	 * Posts a JSON registration to SERVER_URI/api/users/register-with-otp. A reply whose data
	 * lacks user or token is a failure. On success it starts a second, phone-book lookup whose
	 * results arrive later under getPhoneBookProfileByEmail, then reports onSuccess under
	 * registerAndAddFriendWithOTP. Empty email or password gives a 400 failure without a request;
	 * thaiId, employeeId and mStatus only shape the follow-up lookup.
	 */
	@Override
	public void registerOTPUserWithPassword(final String email, String refer, final String password, final String otp, final String mobileNo, final boolean mStatus, final String thaiId, final String employeeId){
		EGLogging.logD("EGClientService", "service: createNewAccount");
		// Only email and password are checked locally; an empty refer, otp or phone number is sent
		// as is and left for the server to judge.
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
				// The StringEntity constructor can throw UnsupportedEncodingException and put can
				// throw JSONException; both are reported below as 400 "Encoding Error." with no
				// request sent.
				StringEntity stEntity = new StringEntity(jsonData.toString());
				stEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				String contentType = "application/json";
				// Passing the Context lets the library cancel this request together with other
				// requests made for that context.
				EGRestApiClient.getClient().post(context, serviceUrl, stEntity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if(response.has("data")){
								JSONObject data = response.getJSONObject("data");
								// Throws if the response lacks the user or token
								data.getString("user");
								data.getString("token");
								// With mStatus true the lookup is keyed by employee id and thai id
								// with an empty email, and mobileNo is handed on for
								// registerTrueId; with false it is keyed by email and thai id,
								// with empty phone and employee id.
								if(mStatus){
									getPhoneBookProfileByEmail("", mobileNo, password, thaiId, employeeId, mStatus);
								}else{
									getPhoneBookProfileByEmail(email, "", password, thaiId, "", mStatus);
								}
								EGLogging.logI("EGClientService", "EG|registerAndAddFriendWithOTP: success.");
								// Sent right after the lookup is started, so the handler sees
								// registerAndAddFriendWithOTP before any
								// getPhoneBookProfileByEmail result arrives.
								serviceHandler.onSuccess(statusCode, "registerAndAddFriendWithOTP", response);
							}else if(response.has("error")){
								EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
								EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: "+oError.getError_msg());
								// status_code of the error body becomes the reported status; if it
								// is not numeric, the catch reports the HTTP status with the parse
								// exception's message.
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
				// A JSONException from put gets the same "Encoding Error." text, so the message
				// does not say which step failed.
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
	 * Posts a contact record to OTP_SERVER_URL/contact/create as form fields: API key, OTP app id,
	 * name, surname, thai id, mobile number, email and egg_id. Results use the createAccount tag.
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
		// Form fields go out as a URL-encoded POST, and the Context lets the library cancel this
		// request with others made for the same context.
		EGRestApiClient.getClient().post(context, serviceUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Any JSON-object reply counts as success, whatever its content; there is no
				// status or error check for this tag.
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
					// The raw text body is dropped; the handler always gets the no_internet text
					// on this path.
					serviceHandler.onFailure(statusCode, "createAccount", context.getString(R.string.no_internet), false);
				}
			}
		});
	}

	/**
	 * Same register-with-otp request as registerOTPUserWithPassword, with firstName, lastName and
	 * citizenId added and the body encoded as UTF-8. Success, reported under
	 * registerAndAddFriendWithOTP, still requires data with user and token, but no phone-book
	 * lookup follows. Empty email or password gives a 400 failure without a request.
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
				// citizenId carries the thaiId argument; registerOTPUserWithPassword sends no thai
				// id in its body.
				jsonData.put("citizenId", thaiId);
				jsonData.put("app_id", mConfig.getOTP_APP_ID());
				jsonData.put("refer", refer);
				jsonData.put("otp", otp);
				jsonData.put("password", password);
				jsonData.put("clientId", getClientApplicationID());
				jsonData.put("phone_number", mobileNo);
				// The explicit UTF-8 charset keeps non-Latin first and last names intact in the
				// body.
				StringEntity stEntity = new StringEntity(jsonData.toString(), "UTF-8");
				stEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				String contentType = "application/json";
				EGRestApiClient.getClient().post(context, serviceUrl, stEntity, contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// A reply with neither data nor error produces no callback, the same
							// as in registerOTPUserWithPassword.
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
	 * Posts email and client id to forget-password and reports the reply's data object under
	 * forgetPassword. An empty email gives a 400 "No input email data." failure without a request.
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
							// A reply without data throws JSONException and is reported as a
							// failure with that message, keeping the HTTP status.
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
							String errMsg = "";
							if(errResponse!=null){
								try {
									
									// Only error.message is forwarded; an error body without an
									// error key is reported with an empty message, and a missing
									// message key falls to the no_internet text through the catch.
									if(errResponse.has("error")){
										JSONObject error = (JSONObject) errResponse.get("error");
										errMsg = error.get("message").toString();
									}
									
									serviceHandler.onFailure(statusCode, "forgetPassword", errMsg, false);
								} catch (JSONException e) {
									serviceHandler.onFailure(statusCode, "forgetPassword", context.getString(R.string.no_internet), false);
								}
							}else{
								serviceHandler.onFailure(statusCode, "forgetPassword", context.getString(R.string.no_internet), false);
							}
							// Logs the extracted message, which stays empty when the body had no
							// error key.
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
				// Unlike most methods here, a JSONException gets its own "JSON Format Error."
				// text, separate from the encoding failure.
				serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "forgetPassword", "JSON Format Error.", false);
				e.printStackTrace();
			}
		}else{
			EGLogging.logE("EGClientService", "EG|forgetPassword: "+context.getString(R.string.no_internet));
			serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "forgetPassword", "No input email data.", false);
		}
	}

	/**
	 * Alias for loginWithToken; results use the loginWithToken tag and replace the session the
	 * same way.
	 */
	public void loginWithFbToken(String authToken) {
		loginWithToken(authToken);
	}

	/**
	 * Exchanges a token for a login. On success the data object is mapped into
	 * EGAuthenApiResponse, the session is rebuilt from it and the data object is reported under
	 * loginWithToken; a reply without data is a failure with the parse message.
	 */
	@Override
	public void loginWithToken(String token) {
		EGLogging.logD("EGClientService", "service: loginWithToken");
		// The token is sent as access_token in the query of a POST with no body.
		String serviceUrl = mConfig.getSERVER_URI() + "/auth/token?access_token=" + token;

		EGRestApiClient.getClient().post(serviceUrl, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject jsonObject = response.getJSONObject("data");
					// The org.json object is turned into text and parsed again with Gson's
					// JsonParser, which lets Gson map it to EGAuthenApiResponse.
					JsonElement mJson = new JsonParser().parse(jsonObject.toString());
					Gson gson = new Gson();
					// mSession is replaced by a new session built from the auth response, so
					// objects handed out earlier by getSession no longer reflect the current
					// login.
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
				if (throwable instanceof ConnectTimeoutException) {
					EGLogging.logE("EGClientService", "EG|loginWithTokenConnection timeout.");
					serviceHandler.onFailure(statusCode, "loginWithToken", "Connection timeout.", true);
				} else {
					String errorLog = "EG|loginWithToken: Login Fail";
					if (errorResponse != null) {
						errorLog += ": " + errorResponse.toString();
						serviceHandler.onFailure(statusCode, "loginWithToken", errorResponse.toString(), false);
					} else {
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
					String s = responseString == null ? "Fail" : responseString;
					serviceHandler.onFailure(statusCode, "loginWithToken", s, false);
				}

			}

			@Override
			public void onRetry(int retryNo) {
				EGLogging.logE("EGClientService", "EG|loginWithToken> Retry: " + retryNo);
			}
		});
	}

	/**
	 * Logs in with email and password posted as JSON to /auth/local. Empty email or password is
	 * rejected with 400 before any request. On success the session is rebuilt as in loginWithToken
	 * and the data object is reported under loginWithUsernamePassword, a tag that differs from the
	 * method name.
	 */
	@Override
	public void loginWithUsername(String email, String password) {
		EGLogging.logD("EGClientService", "service: loginWithUsername");
		if (!email.isEmpty() && !password.isEmpty()) {

			String url = mConfig.getSERVER_URI() + "/auth/local";
			try {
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
											// HTTP 428 (Precondition Required) passes
											// error.message through unchanged. For other statuses
											// with an error object the message is read and then
											// replaced by the cannot_login_fix resource text; with
											// no error key the message is empty.
											if (statusCode == 428) {
												errorLog = ((JSONObject) errorResponse.get("error")).get("message").toString();
												serviceHandler.onFailure(statusCode, "loginWithUsernamePassword", errorLog, false);
											} else {
												if (errorResponse.has("error")) {
													// This read still matters even though its result is
													// overwritten: a missing message key throws
													// JSONException, which switches the reply to the
													// no_internet text.
													errorLog = ((JSONObject) errorResponse.get("error")).get("message").toString();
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
				// Encoding and JSON errors share one multi-catch and the literal 400 status.
				serviceHandler.onFailure(400, "loginWithUsernamePassword", "Encoding Error.", false);
				e1.printStackTrace();
			}

		} else {
			EGLogging.logE("EGClientService", "EG|loginWithUsernamePassword: Fail.");
			serviceHandler.onFailure(400, "loginWithUsernamePassword", "No input data.", false);
		}
	}
	/**
	 * Posts the credentials as form fields with API key and OTP app id to
	 * IO_TALK_SERVER_URL/login/login and forwards object or array replies unchanged under
	 * loginWithTrueId. The session is not touched, so isLogin is unaffected by this call. Empty
	 * email or password returns without any callback.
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
				// A failure is handed on with the server's reply, or "Fail" when there is none.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)  {
					super.onFailure(statusCode, headers, responseString, throwable);
					serviceHandler.onFailure(statusCode, "loginWithTrueId", responseString == null ? "Fail" : responseString, false);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A null JSON body becomes "Fail"; otherwise the body text goes to the handler
					// with flag false, timeouts included.
					serviceHandler.onFailure(statusCode, "loginWithTrueId", errorResponse == null ? "Fail" : errorResponse.toString(), false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)  {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					serviceHandler.onFailure(statusCode, "loginWithTrueId", errorResponse == null ? "Fail" : errorResponse.toString(), false);
				}
			});
		}
	}
	@Override
	public boolean isLogin() {
		// Logged in means a non-null session with both a non-empty token and a non-empty user id;
		// logout produces the negation by blanking both.
		return mSession != null && (!mSession.getToken().isEmpty() && !mSession.getUserId().isEmpty());
	}

	@Override
	public void logout() {
		// The session object stays in place with blank id and token, so getSession still returns
		// it. Requests on the shared client are cancelled only when a login was active; otherwise
		// the call does nothing.
		if (isLogin()) {
			mSession.setUserId("");
			mSession.setToken("");
			EGRestApiClient.cancelAllClientHttpRequest();
		}
	}

	public boolean isValidClientConfiguration() {
		// Requires a non-null config with non-empty app id and server URI. The OTP and IO_TALK
		// URLs are not part of this check.
		if (mConfig != null
				&& !mConfig.getAPP_ID().equalsIgnoreCase("")
				&& !mConfig.getSERVER_URI().equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches /api/users/me with the session's bearer token and forwards the whole reply under
	 * getUserInfo. A failed login or configuration check sends 401 under the loginWithToken tag
	 * without a request.
	 */
	@Override
	public void getUserInfo() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/api/users/me";
			// addHeader stores the header on the shared client, so it stays on later requests from
			// that client until another addHeader with the same name replaces it.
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
			// Precondition failures are reported under loginWithToken rather than getUserInfo, as
			// in most authorised calls below, so a handler listening for loginWithToken also
			// receives these.
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	/**
	 * Looks up the phone-book profile and, when the first record carries a thai_id, stores it in
	 * the session and registers with trueIdService using this method's own phoneNumber and
	 * password. status true keeps thaiId and employeeId and clears email; false keeps email and
	 * thaiId and clears employeeId. Results go to the handler under getPhoneBookProfileByEmail.
	 */
	@Override
	public void getPhoneBookProfileByEmail(String email, String phoneNumber, String password, String thaiId, String employeeId, boolean status) {
		String mEmail = email;
		String mThaiId = thaiId;
		String mEmployeeId = employeeId;
		String mPhoneNumber;
		// status selects the lookup by employee id, otherwise the lookup is by email
		if (status) {
			mEmail = "";
			mPhoneNumber = "";
		} else {
			mEmployeeId = "";
			mPhoneNumber = "";
		}

		// The inner lookup is sent with an empty phone number whichever branch ran, so the phone
		// number given here reaches only registerTrueId.
		getPhoneBookProfileByEmail(mEmail, mPhoneNumber, mThaiId, mEmployeeId, status,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// An error body is logged with error.msg but reported as ": " plus the no_internet
				// text. A reply with neither error nor status produces no callback.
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
						int statusCode200 = response.getJSONObject("status").getInt("code");
						if (statusCode200 == 200) {
							// Only the first data record's thai_id is used; an empty one skips the
							// registration, but the lookup is still reported as a success.
							String thaiId2 = response.getJSONArray("data").getJSONObject(0).getString("thai_id");
							if (thaiId2 != null && !thaiId2.isEmpty()) {
								mSession.setRegisteringThaiId(thaiId2);
								// registerTrueId reads the thai id back from the session just
								// written, and uses the phoneNumber and password passed to this
								// method.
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

    /**
     * Builds the verify/user query and sends it with the caller's handler, so every decision about
     * status codes belongs to that handler. mStatus true leaves email empty in the URL; false
     * leaves employee_id empty. Values are joined as given, so they must already be fit for a
     * query string.
     */
    @Override
    public void getPhoneBookProfileByEmail(String email, String phoneNumber, String taxNumber, String employeeId, boolean mStatus, final JsonHttpResponseHandler jsonHttpResponseHandler){
        String authenUrl = "";
        if (mStatus){
            authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                    "/verify/user?" +
                    "apiKey=" + mConfig.getOTP_API_KEY() +
                    "&app_id=" + mConfig.getOTP_APP_ID() +
                    "&email=" +
                    "&phone_number=" + phoneNumber +
                    "&thai_id=" + taxNumber +
                    "&employee_id=" + employeeId;
        } else {
            authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                    "/verify/user?" +
                    "apiKey=" + mConfig.getOTP_API_KEY() +
                    "&app_id=" + mConfig.getOTP_APP_ID() +
                    "&email=" + email +
                    "&phone_number=" + phoneNumber +
                    "&thai_id=" + taxNumber +
                    "&employee_id=";
        }


        EGRestApiClient.getClient().get(authenUrl, jsonHttpResponseHandler);
    }

    /**
     * Posts user id, OTP, OTP app id, phone and reference as JSON to forget-password-token and
     * forwards any JSON reply under tokenPassword. A plain-text success body is reported as a
     * failure, and every failure here carries flag true. Exceptions while building the body are
     * only printed, with no callback.
     */
    public void getForgetPasswordToken(String eggId, String otp, String reference, String phoneNumber){
        String authenUrl = mConfig.getSERVER_URI() + "/api/users/forget-password-token";

        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("userId", eggId);
            jsonParams.put("otp", otp);
            jsonParams.put("appId", mConfig.getOTP_APP_ID());
            jsonParams.put("phoneNo", phoneNumber);
            jsonParams.put("refCode", reference);

            StringEntity entity = new StringEntity(
                    jsonParams.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            String jsonContentHeader = "application/json";

            EGRestApiClient.getClient().post(context, authenUrl, entity, jsonContentHeader, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    serviceHandler.onSuccess(statusCode, "tokenPassword", response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    serviceHandler.onSuccess(statusCode, "tokenPassword", response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // A 2xx reply that is not JSON counts as a failure for this tag, carrying the
                    // raw text.
                    serviceHandler.onFailure(statusCode, "tokenPassword", responseString.toString(), true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    serviceHandler.onFailure(statusCode, "tokenPassword", responseString.toString(), true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "tokenPassword", errorResponse.toString(), true);
                    } else {
                        serviceHandler.onFailure(statusCode, "tokenPassword", context.getString(R.string.no_internet), true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    serviceHandler.onFailure(statusCode, "tokenPassword", errorResponse.toString(), true);
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts token and new password as form fields to reset-password and forwards object or array
     * replies under resetPassword; a plain-text success is not reported, and every failure carries
     * flag true.
     */
    public void resetPassword(String token, String password){
        String authenUrl = mConfig.getSERVER_URI() + "/api/users/reset-password";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("password", password);

        EGRestApiClient.getClient().post(authenUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "resetPassword", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "resetPassword", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The raw text, possibly null, is passed on as the message.
                serviceHandler.onFailure(statusCode, "resetPassword", responseString, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    serviceHandler.onFailure(statusCode, "resetPassword", errorResponse.toString(), true);
                } else {
                    serviceHandler.onFailure(statusCode, "resetPassword", context.getString(R.string.no_internet), true);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serviceHandler.onFailure(statusCode, "resetPassword", errorResponse.toString(), true);
            }
        });
    }

    /**
     * Runs the same phone-book search as verifyPhonenumber but forwards the reply untouched under
     * verifyPhone, with no thai id match and no OTP request, so handlers sharing that tag receive
     * the raw search result.
     */
    public void getPhoneBookProfileByPhoneNumber(String phoneNumber){
        String authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                "/phonebook/search?" +
                "apiKey=" + mConfig.getOTP_API_KEY() +
                "&app_id=" + mConfig.getOTP_APP_ID() +
                "&search_text=" + phoneNumber +
                "&search_field=mobile_number";

        EGRestApiClient.getClient().get(authenUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                serviceHandler.onFailure(statusCode, "verifyPhone", responseString, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                } else {
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(R.string.no_internet), true);
                }
            }
        });
    }

    /**
     * PUTs {"displayName": ...} to /api/users/{userId} with the bearer token and reports the
     * reply's data object under updateUserInfo, the same tag updateUserInfo uses. A failed login
     * or configuration check sends 401 under loginWithToken without a request.
     */
    public void updateUserProfileDisplay(String displayName){
        if (isLogin() && isValidClientConfiguration()){
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put removes the key when the value is null, so a null displayName
                // sends the body {}.
                jsonObject.put("displayName", displayName);
            }catch (Exception e){
                e.printStackTrace();
            }

            String authenUrl = mConfig.getSERVER_URI() +
                    "/api/users/" +
                    mSession.getUserId();

            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                // The explicit UTF-8 charset keeps non-Latin display names intact in the body.
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                String jsonContentHeader = "application/json";

                EGRestApiClient.getClient().put(context, authenUrl, stringEntity, jsonContentHeader ,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The handler gets the reply's data object; a reply without data is
                            // reported as a failure with the parse message.
                            JSONObject jsonObject = response.getJSONObject("data");
                            EGLogging.logI("EGClientService", "EG|updateUserInfo: success.");
                            serviceHandler.onSuccess(statusCode, "updateUserInfo", jsonObject);
                        }catch (JSONException je){
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Update Profile Fail: " + je.getLocalizedMessage());
                            serviceHandler.onFailure(statusCode, "updateUserInfo", je.getLocalizedMessage(), false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            String s = "EG|updateUserInfo: updateUserInfo Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                // Without an error body the message is "Fail", not the no_internet
                                // text most other methods use.
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            if (responseString == null) responseString = "Fail";
                            serviceHandler.onFailure(statusCode, "updateUserInfo", responseString, false);
                        }
                    }
                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|updateUserInfo> Retry: " + retryNo);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(400, "updateUserInfo", "Encoding Error.", false);
                e.printStackTrace();
            }
        }else {
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    /**
     * Sends the profile's toJsonString output as the PUT body to /api/users/{userId}; field
     * selection and naming are whatever EGUserProfile produces. Success reports the data object
     * under updateUserInfo, and a failed check sends 401 under loginWithToken.
     */
    @Override
    public void updateUserInfo(EGUserProfile userProfile){
        if (isLogin() && isValidClientConfiguration()){
            String authenUrl = mConfig.getSERVER_URI()+
                    "/api/users/" +
                    mSession.getUserId();

            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                // A null profile throws here before any request or callback.
                StringEntity stringEntity = new StringEntity(userProfile.toJsonString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                String jsonContentHeader = "application/json";

                EGRestApiClient.getClient().put(context, authenUrl, stringEntity, jsonContentHeader ,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            EGLogging.logI("EGClientService", "EG|updateUserInfo: success.");
                            serviceHandler.onSuccess(statusCode, "updateUserInfo", jsonObject);
                        }catch (JSONException je){
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Update Profile Fail: " + je.getLocalizedMessage());
                            serviceHandler.onFailure(statusCode, "updateUserInfo", je.getLocalizedMessage(), false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            String s = "EG|updateUserInfo: updateUserInfo Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", context.getString(R.string.no_internet), false);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: " + context.getString(R.string.no_internet));
                            if (responseString == null) responseString = "Fail";
                            serviceHandler.onFailure(statusCode, "updateUserInfo", responseString, false);
                        }
                    }
                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|updateUserInfo> Retry: " + retryNo);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(400, "updateUserInfo", "Encoding Error.", false);
                e.printStackTrace();
            }
        }else {
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    /**
     * Parses the string into a Uri; a plain path such as /sdcard/a.jpg works because getPath
     * returns it unchanged.
     */
    public void uploadProfilePhoto(String resource){
        uploadProfilePhoto(Uri.parse(resource));
    }

    /**
     * Posts the file at resource's path as the multipart field filedata to
     * /api/users/{userId}/photo with the bearer token and forwards the reply under
     * uploadProfilePhoto.
     */
    @Override
    public void uploadProfilePhoto(Uri resource){
        if (isLogin() && isValidClientConfiguration()){
            String authenUrl = mConfig.getSERVER_URI()+ "/api/users/" + mSession.getUserId() + "/photo";

            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                RequestParams params = new RequestParams();
                // Only the path part of the Uri is used, so the Uri must name a file on local
                // storage; RequestParams.put throws FileNotFoundException when that file does not
                // exist.
                File imFile = new File(resource.getPath());
                params.put("filedata", imFile);

                EGRestApiClient.getClient().post(authenUrl, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        EGLogging.logI("EGClientService", "EG|uploadProfilePhoto: success.");
                        serviceHandler.onSuccess(statusCode, "uploadProfilePhoto", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        EGLogging.logE("EGClientService", "EG|uploadProfilePhoto: " + context.getString(R.string.no_internet));
                        if (responseString == null) responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "uploadProfilePhoto", responseString, false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "uploadProfilePhoto", "Connection timeout.", true);
                        } else {
                            String s = "EG|uploadProfilePhoto: uploadProfilePhoto Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "uploadProfilePhoto", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", context.getString(R.string.no_internet), false);
                            }
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Retry: " + retryNo);
                    }
                });
            } catch (FileNotFoundException e) {
                // A missing file is reported as 400 "File Not Found Error." with no request sent.
                serviceHandler.onFailure(400, "uploadProfilePhoto", "File Not Found Error.", false);
                e.printStackTrace();
            }
        }else {
            // Unlike most authorised calls, a failed check here reports 401 under this method's
            // own tag.
            serviceHandler.onFailure(401, "uploadProfilePhoto", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

	/**
	 * Searches users by keyword with the bearer token and reports the array reply wrapped as
	 * {"data": [...]} under searchUserWithKeyword. A JSON-object reply falls to the library
	 * default and produces no callback.
	 */
	@Override
	public void searchUserWithKeyword(String q) {
		if (isLogin() && isValidClientConfiguration()) {
			// Example: q "ann" gives /api/users/search?q=*ann*; the asterisks wrap the keyword as
			// given.
			final String serviceUrl = mConfig.getSERVER_URI() + "/api/users/search?q=*" + q+"*";

			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					EGLogging.logI("EGClientService", "EG|searchUserWithKeyword: success.");
					// Wrapping the array gives this tag a JSONObject payload, the same shape
					// getFollowing and getFollower deliver.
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
					// This local TAG shadows the class constant only for the message prefix; the
					// logger tag stays "EGClientService".
					String TAG = "EG|searchUserWithKeyword";
					if (throwable instanceof ConnectTimeoutException) {
						EGLogging.logE("EGClientService", TAG + "> Connection timeout.");
						serviceHandler.onFailure(statusCode, "searchUserWithKeyword", "Connection timeout.", true);
					} else {
						String msg = TAG + ": searchUserWithKeyword Fail";
						if (errorResponse != null) {
							msg += ": " + errorResponse.toString();
							serviceHandler.onFailure(statusCode, "searchUserWithKeyword", errorResponse.toString(), false);
						}else {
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
			this.serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}
	


	/**
	 * Get all user in same department in same App that haven't add with me as friend.
	 * 
	 * @param departmentID department to filter the users by
	 */
	public void getUserInAppByDepartmentId(String departmentID) {
		// Lists app users who are not yet friends, filtered by meta.department_id, and reports the
		// data.notFriends array under getUserInApp. The body's own status must be 200 as well as
		// the HTTP status being a success.
		if (isLogin() && isValidClientConfiguration()) {
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"
					+ mSession.getUserId() + "/not-friends?meta.department_id="+ departmentID;
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logI("EGClientService", "EG|getUserInApp: success..." + response);
					if (response == null) {
						serviceHandler.onFailure(statusCode, "getUserInApp", "Fail", false);
						return;
					}
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray objArray = jsonObject.getJSONArray("notFriends");
						// A missing data or notFriends key, or a non-integer status, throws
						// JSONException and is reported as a parse error; a body status other than
						// 200 is reported with the no_internet text.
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
						// Without a text body the message here is "False".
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
		// Same request and handling as getUserInAppByDepartmentId without the department filter,
		// reporting under the same getUserInApp tag, so a handler cannot tell the two calls apart
		// by tag.
		if (isLogin() && isValidClientConfiguration()) {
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
		// Fetches the friend list and reports data.friends under getRelationList, a tag that
		// differs from the method name.
		if (isLogin() && isValidClientConfiguration()) {
			final String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/"+ mSession.getUserId();
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+ mSession.getToken());
			EGRestApiClient.getClient().get(serviceUrl, null,new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					// A top-level array reply is only logged, so that shape reaches no handler.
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
						// A missing data or friends key is reported as a parse error under the
						// same tag.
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
		// Fetches friends of friends. For an object reply the handler gets the whole data object,
		// whose friends key must exist; for an array reply it gets {"data": [...]}. A handler
		// therefore reads friends in the first case and data in the second.
		if (isLogin() && isValidClientConfiguration()) {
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
								JSONArray objArray = jsonObject.getJSONArray("friends");
								jsonObj.put("data", objArray);
								// The data object is passed, not the wrapper built in jsonObj.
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
							JSONObject jsonObject = new JSONObject();
							try {
								// The array is wrapped so this tag always delivers a JSONObject.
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

    /**
     * Requests the list of waiting friend requests of this user and passes it to the service handler.
     */
    public void getWaitingForRequestFriends(){

        // Fetches pending requests from /waitings. An object reply yields data.waitings; an array
        // reply is reported as the same array. Both arrive as a JSONArray under
        // getWaitingForRequestFriends.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/friends/"+mSession.getUserId()+"/waitings";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get Waiting for request friend success." + response.toString());
                JSONArray objArray = null;

                try {
                    JSONObject jsonObj = response.getJSONObject("data");
                    // A missing data or waitings key is reported as a parse error.
                    objArray = jsonObj.getJSONArray("waitings");
                    serviceHandler.onSuccess(statusCode, "getWaitingForRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get Waiting for request friend success." );
                JSONArray objArray = null;
                
                // The array is put into a wrapper and read back, so the handler receives the same
                // array instance the library parsed.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);
                    objArray = jsonObj.getJSONArray("data");
                    serviceHandler.onSuccess(statusCode, "getWaitingForRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    String errorLog = "EG|getWaitingForRequestFriends: getWaitingForRequestFriends Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode,"getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends: Fail.");
                    // Text-body failures always report the no_internet message, dropping any
                    // server text.
                    serviceHandler.onFailure(statusCode,"getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                }
            }
        });
    }

    /**
     * This function will return the list of incoming request from other users.
     */
    public void getIncomingRequestFriends(){
        // Same structure as getWaitingForRequestFriends against /requests, reading data.requests
        // and reporting a JSONArray under getIncomingRequestFriends.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401,"loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/friends/"+mSession.getUserId() + "/requests";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get incoming request success." );
                try {
                    JSONObject jsonObj = response.getJSONObject("data");
                    JSONArray objArray = jsonObj.getJSONArray("requests");
                    // The array is also written through android.util.Log, apart from EGLogging.
                    Log.d("EGClientService", "Get incoming request success2" + objArray.toString());

                    serviceHandler.onSuccess(statusCode, "getIncomingRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get incoming request success." );
                JSONArray objArray = null;

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);
                    objArray = jsonObj.getJSONArray("data");
                    Log.d("EGClientService", "Get incoming request success2" + objArray.toString());

                    serviceHandler.onSuccess(statusCode, "getIncomingRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", "Connection timeout.",  true);
                } else {
                    String errorLog = "EG|getIncomingRequestFriends: getIncomingRequestFriends Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", context.getString(R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends: Fail.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", context.getString(R.string.no_internet),false);
                }
            }
        });
    }

    /**
     * This function will return the list of taggable friends.
     */
    public void getInvitableFacebookFriends(){

        // GETs the taggable-friends endpoint and forwards an object reply unchanged under
        // parse_getInvitableFacebookFriends; an array reply falls to the library default and
        // produces no callback.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/facebook/"+mSession.getUserId()+"/taggable-friends";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get Invitable friend success." );
                EGLogging.logI("EGClientService", "EG|parse_getInvitableFacebookFriends: success.");
                // The whole reply object is passed on without any field check.
                serviceHandler.onSuccess(statusCode, "parse_getInvitableFacebookFriends", response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    String errorLog = "EG|parse_getInvitableFacebookFriends: getInvitableFacebookFriends Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", errorResponse.toString(),false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends: Fail.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                }
            }
        });
    }

    /**
     *  This function will return the list of addable friends from facebook.
     */
    public void getAddableFacebookFriendsByIgnoreExistingFriend(boolean ignoreExistingFriend){

        // A failed login or configuration check sends 401 under loginWithToken and returns before
        // any URL is built.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401,"loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        // The flag becomes the literal text of the query value, e.g. true gives
        // .../friends?ignoreFriend=true.
        String strIgnoreFriend;
        if(ignoreExistingFriend) {
            strIgnoreFriend = "true";
        } else {
            strIgnoreFriend = "false";
        }

        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/facebook/"
                +mSession.getUserId()+"/friends?ignoreFriend="+strIgnoreFriend;

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            // Only an array reply is reported, wrapped as {"data": [...]}; an object reply
            // produces no callback.
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get Addable Friend success.");

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);

                    serviceHandler.onSuccess(statusCode,
                            "parse_getAddableFacebookFriendsByIgnoreExistingFriend",
                            jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",
                            "Error: JSON result parsing error", false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    String errorLog = "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: getAddableFacebookFriendsByIgnoreExistingFriend Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",errorResponse.toString(),false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",context.getString(R.string.no_internet),false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: " + context.getString(R.string.no_internet));
                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: " + context.getString(R.string.no_internet));
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", context.getString(R.string.no_internet),false);
                }
            }
        });
    }

    /**
     * Sends a friend request to OTP_SERVER_URL/friendrequest/request-friend as form fields,
     * carrying the session token as a parameter rather than a header. If the login or
     * configuration check fails, nothing is sent and no callback is made. Results use the
     * addFriendByUserId tag.
     */
    @Override
    public void addFriendByUserId(String userId) {

        String url;
        RequestParams params;

        if (isLogin() && isValidClientConfiguration()) {
            url = mConfig.getOTP_SERVER_URL() + "/friendrequest/request-friend";
            params = new RequestParams();

            // Concatenating with "" turns a null phone-book id into the text "null" rather than
            // passing null to RequestParams.
            params.put("app_id", "" + mConfig.getPhonebook_ID());
            params.put("egg_id", mSession.getUserId());
            params.put("friend_id", userId);
            params.put("token", mSession.getToken());

            EGRestApiClient.getClient().post(url, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            // url is effectively final, which lets the anonymous handler log it
                            // together with the phone-book id and the reply.
                            EGLogging.logI("EGClientService",
                                    mConfig.getPhonebook_ID() + ":" + url
                                            + "EG|addFriendByUserId: success."
                                            + response.toString());
                            serviceHandler.onSuccess(statusCode,
                                    "addFriendByUserId", response);
                        }

                        // Array and text successes fall to the library defaults and produce no
                        // callback.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String response, Throwable throwable) {

                            String errorText = "";
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId: Fail.");
                                // A null text body becomes "Fail"; otherwise the raw text is the
                                // message.
                                if (response != null) {
                                    errorText = response;
                                } else {
                                    errorText = "Fail";
                                }

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: addFriendByUserId Fail";
                                if (errorResponse != null) {
                                    errorText = errorText + ": "
                                            + errorResponse.toString();

                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }

                                EGLogging.logE("EGClientService", errorText);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONArray errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: Fail.";

                                EGLogging.logE("EGClientService", errorText);
                                if (errorResponse != null) {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }
                            }
                        }

                    });

        }

    }

    /**
     * Same friend request as addFriendByUserId, but sent to IO_TALK_SERVER_URL with the client app
     * id as app_id, and with the Context so the library can cancel it with other requests for that
     * context. Results share the addFriendByUserId tag, and a failed check sends nothing and
     * reports nothing.
     */
    public void addFriendByUserIdWithNotification(String userId) {

        String url;
        RequestParams params;

        if (isLogin() && isValidClientConfiguration()) {

            url = mConfig.getIO_TALK_SERVER_URL() + "/friendrequest/request-friend";

            params = new RequestParams();
            // add appends a value where put would replace one; each key is added once here, so the
            // effect is the same.
            params.add("app_id", mConfig.getAPP_ID());
            params.add("egg_id", mSession.getUserId());
            params.add("friend_id", userId);
            params.add("token", mSession.getToken());

            EGRestApiClient.getClient().post(context, url, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            EGLogging.logI("EGClientService",
                                    "EG|addFriendByUserId: success.");
                            serviceHandler.onSuccess(statusCode,
                                    "addFriendByUserId", response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String response, Throwable throwable) {

                            String errorText = "";
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId: Fail.");
                                if (response != null) {
                                    errorText = response;
                                } else {
                                    errorText = "Fail";
                                }

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: addFriendByUserId Fail";
                                if (errorResponse != null) {
                                    errorText = errorText + ": "
                                            + errorResponse.toString();

                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }
                                EGLogging.logE("EGClientService", errorText);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONArray errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: Fail.";

                                EGLogging.logE("EGClientService", errorText);
                                if (errorResponse != null) {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }

                            }
                        }

                    });

        }
    }

    /**
     * POSTs {"friendId": userId} to /un-friend with the bearer token and forwards the object reply
     * under unFriendByUserId. A failed check sends 401 under loginWithToken.
     */
    @Override
    public void unFriendByUserId(String userId) {

        String url;
        StringEntity entity;
        String contentType = "application/json";

        if (isLogin() && isValidClientConfiguration()) {

            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/un-friend";
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        EGLogging.logD("EGClientService", "EG: Un-Friend by ID success.");

                        serviceHandler.onSuccess(statusCode, "unFriendByUserId", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: unFriendByUserId Fail";
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                // An object error body is logged in full, but the handler gets
                                // only "unfriend failed!" whether or not a body came back.
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", "unfriend failed!", false);

                            } else {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", "unfriend failed!", false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", errorResponse.toString(), false);
                            } else {
                                // An array error body, by contrast, is forwarded as its text.
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", context.getString(R.string.no_internet), false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;
                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            serviceHandler.onFailure(statusCode, "unFriendByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "unFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "unFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }


        } else {
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    /**
     * POSTs the friend id as JSON to /accept with the bearer token and forwards the object reply
     * under acceptFriendRequestByUserId; encoding errors give 400, a failed check gives 401 under
     * loginWithToken.
     */
    @Override
    public void acceptFriendRequestByUserId(String userId) {

        String url;
        StringEntity entity;
        String contentType = "application/json";

        if (isLogin() && isValidClientConfiguration()) {

            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/accept";
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // The reply is turned into text for the log before the handler is called.
                        EGLogging.logD("EGClientService", "EG: Set Accept Friend by ID success." + response.toString());

                        serviceHandler.onSuccess(statusCode, "acceptFriendRequestByUserId", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: acceptFriendRequestByUserId Fail";
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorResponse.toString(), false);

                            } else {
                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", context.getString(R.string.no_internet), false);
                            }


                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;

                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            // The raw text is dropped; the handler always gets the no_internet
                            // text on this path.
                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "acceptFriendRequestByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "acceptFriendRequestByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }

        } else {
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    /**
     * Posts the friend id to the favorite or un-favorite endpoint chosen by isFavorite. Success
     * requires data.isFavorite; without it the failure is flagged true. A reply without data
     * produces no callback. A failed login, configuration or empty-userId check sends 401 under
     * loginWithToken.
     */
    public void favoriteFriendByUserId(String userId, boolean isFavorite) {

        String url;
        StringEntity entity;
        String contentType = "application/json";
        String favUrl;

        if (isFavorite) {
            favUrl = "favorite";
        } else {
            favUrl = "un-favorite";
        }

        // userId.isEmpty() is evaluated last, so a null userId throws only after the login and
        // configuration checks pass.
        if (isLogin() && isValidClientConfiguration() && !userId.isEmpty()) {

            // Example: isFavorite false posts to .../api/friends/{me}/un-favorite.
            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/" + favUrl;
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        EGLogging.logI("EGClientService", "EG|favoriteFriendByUserId: success." + response.toString());
                        if (response.has("data")) {
                            try {
                                JSONObject resData = (JSONObject) response.get("data");

                                if (resData.has("isFavorite")) {
                                    // resData is reported, not the full reply, so the handler
                                    // reads isFavorite directly from the object it receives.
                                    serviceHandler.onSuccess(statusCode, "favoriteFriendByUserId", resData);
                                } else {
                                    // Flag true here marks an unreadable favorite status, not a
                                    // timeout.
                                    serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Cannot detect favorite status", true);
                                }
                            } catch (JSONException e) {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Cannot detect favorite status", true);
                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            // The log prefix names addFriendByUserId although the tag sent is
                            // favoriteFriendByUserId.
                            errorLog = "EG|addFriendByUserId: Set favorite friend fail";
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorResponse.toString(), false);

                            } else {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Set favorite friend fail.", false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|favoriteFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);

                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", context.getString(R.string.no_internet), false);
                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;

                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|favoriteFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "favoriteFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "favoriteFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }


        } else {
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID & Protocol or Input friendId.", false);
        }

    }

	/**
	 * Posts to the same favorite endpoint as favoriteFriendByUserId(id, true) but reports network
	 * results under addFriendByUserId, while encoding errors use addFavoriteFriendByUserId. The
	 * reply is forwarded without an isFavorite check, and an empty friendId fails the 401 check.
	 */
	@Override
	public void addFavoriteFriendByUserId(final String friendId) {
		if (isLogin() && isValidClientConfiguration() && !friendId.isEmpty()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId()
					+ "/favorite";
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
						EGLogging.logI("EGClientService", "EG|addFriendByUserId: success.");
						// The whole reply is forwarded under the addFriendByUserId tag, which
						// addFriendByUserId and addFriendByUserIdWithNotification also use.
						serviceHandler.onSuccess(statusCode, "addFriendByUserId", response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (throwable instanceof ConnectTimeoutException) {
							EGLogging.logE("EGClientService", "EG|addFriendByUserId> Connection timeout.");
							serviceHandler.onFailure(statusCode, "addFriendByUserId", "Connection timeout.", true);
						} else {
							String errorLog = "EG|addFriendByUserId: addFavoriteFriendByUserId Fail";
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
				// Encoding failures use this method's own name as the tag, unlike its network
				// results.
				serviceHandler.onFailure(400, "addFavoriteFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			} catch (JSONException e) {
				serviceHandler.onFailure(400, "addFavoriteFriendByUserId", "Encoding Error.", false);
				e.printStackTrace();
			}
		} else {
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID & Protocol or Input friendId.", false);
		}
	}

	/**
	 * Fetches /follows/{me}/following. An object reply is forwarded unchanged and an array reply
	 * is wrapped as {"data": [...]}, so both arrive as a JSONObject under getFollowing.
	 */
	@Override
	public void getFollowing() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/following";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					EGLogging.logD("EGClientService", "EG: Get Following success.");
					// An object reply is passed as is, so its layout depends on the server.
					serviceHandler.onSuccess(statusCode, "getFollowing", response);
				}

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
			serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
		}
	}

	/**
	 * Fetches /follows/{me}/follower; only an array reply is reported, wrapped as {"data": [...]},
	 * and an object reply produces no callback.
	 */
	@Override
	public void getFollower() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/follower";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {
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

	/**
	 * Reads the same friends endpoint as getAddableFacebookFriendsByIgnoreExistingFriend, with
	 * ignoreFollowing=true, and reports under getUnFollowing: arrays wrapped as {"data": [...]},
	 * objects forwarded unchanged.
	 */
	@Override
	public void getUnFollowing() {
		if (isLogin() && isValidClientConfiguration()) {
			String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/facebook/" + mSession.getUserId() + "/friends?ignoreFollowing=true";
			EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

			EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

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
					// The object reply is passed through unchanged, while the array overload above
					// wraps its reply.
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

	/**
	 * POSTs {"friendId": friendId} to /follows/{me} with the bearer token and forwards the reply
	 * object under followFriendByUserId.
	 */
	@Override
	public void followFriendByUserId(final String friendId) {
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

    /**
     * POSTs the friend id to /follows/{me}/un-follow and forwards the reply under
     * unFollowFriendsByUserId; its structure matches followFriendByUserId.
     */
    @Override
    public void unFollowFriendsByUserId(String friendId) {
        if (isLogin() && isValidClientConfiguration()) {
            String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/un-follow";

            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", friendId);

                StringEntity entity = null;
                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                String contentType = "application/json";

                EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        EGLogging.logD("EGClientService", "EG: Un-Following by ID success.");

                        serviceHandler.onSuccess(statusCode, "unFollowFriendsByUserId", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            String errorLog = "EG|unFollowFriendsByUserId: Fail";

                            if (errorResponse != null) {
                                errorLog += ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId: Fail.");

                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId: Fail.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(400, "unFollowFriendsByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(400, "unFollowFriendsByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }

        } else {
            //check for login and config from prev step
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }

    }

    /**
     * Posts a merge request to contact/mergeusersocial with social_type "egg" and the given id.
     * Only an object success is reported, under mergeSocial; failures are left to the library
     * defaults and reach no handler.
     */
    public void autoMerge(String eggId, String email, String thaiId, String employeeId) {
        String serviceUrl = mConfig.getIO_TALK_SERVER_URL() + "/contact/mergeusersocial";

        RequestParams params = new RequestParams();
        params.put("apiKey", mConfig.getOTP_API_KEY());
        params.put("app_id", mConfig.getOTP_APP_ID());
        params.put("social_type", "egg");
        params.put("social_id", eggId);
        params.put("thai_id", thaiId);
        // Optional fields are sent only when non-empty, e.g. email "" and employeeId "E1" send
        // employee_id alone; a null email or employeeId throws here before the request.
        if (!email.equalsIgnoreCase("")) params.put("personal_email", email);
        if (!employeeId.equalsIgnoreCase("")) params.put("employee_id", employeeId);

        EGRestApiClient.getClient().post(serviceUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                serviceHandler.onSuccess(statusCode, "mergeSocial", response);
            }
        });
    }

    /**
     * Null checks run one at a time, so with several null arguments only the first is reported.
     * Empty strings give "No input data."; otherwise the autoaddfriends call gets phone, id, OTP
     * app id, access token and client id as form fields.
     */
    @Override
    public void autoAddFriend(String eggId, String phoneNo, String token) {
        EGLogging.logD("EGClientService", "service: autoAddFriend");
        if (eggId == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: eggId is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "eggId is null", false);
        } else if (phoneNo == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: phoneNo is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "phoneNo is null", false);
        } else if (token == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: token is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "token is null", false);
        } else if (!eggId.isEmpty() && !phoneNo.isEmpty() && !token.isEmpty()) {
            String serviceUrl = mConfig.getIO_TALK_SERVER_URL() + "/phonebook/autoaddfriends";

            RequestParams params = new RequestParams();
            params.put("apiKey", mConfig.getOTP_API_KEY());
            params.put("phone_number", phoneNo);
            params.put("egg_id", eggId);
            params.put("app_id", mConfig.getOTP_APP_ID());
            params.put("accessToken", token);
            params.put("client_id", this.getClientApplicationID());

            EGRestApiClient.getClient().post(serviceUrl, params, new JsonHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|autoAddFriend: success." + response.toString());
                    // Unless the reply carries "error", onSuccess fires first with the whole
                    // response. The "status" check below can then fire a second callback, so
                    // callers may get onSuccess followed by onFailure, or onSuccess twice.
                    if (!response.has("error")) {
                        serviceHandler.onSuccess(statusCode, "autoAddFriend", response);
                    }
                    // An error reply is reported with error.msg; a missing msg falls into the
                    // catch and sends the exception text instead.
                    if (response.has("error")) {
                        String errorMsg;
                        try {
                            JSONObject errorObject = response.getJSONObject("error");
                            errorMsg = errorObject.getString("msg");

                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorMsg, false);
                        } catch (Exception ex) {
                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", ex.getLocalizedMessage(), false);
                        }
                    } else if (response.has("status")) {
                        JSONObject responseData = null;

                        try {
                            responseData = response.getJSONObject("status");

                            // status.code is compared as text ignoring case, so numeric 200 and
                            // string "200" both match.
                            if (responseData.getString("code").equalsIgnoreCase("200")) {
                                EGLogging.logI("EGClientService", "EG|autoAddFriend: success.");

                                // This second success passes only the status object, not the whole
                                // reply sent just above.
                                serviceHandler.onSuccess(statusCode, "autoAddFriend", responseData);
                            } else {
                                EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");
                                serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                            }
                        } catch (Exception ex) {
                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", ex.getLocalizedMessage(), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        if (responseString == null)
                            responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "autoAddFriend", responseString, false);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService", "EG|autoAddFriend> Retry: " + retryNo);
                }
            });
        } else {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

            serviceHandler.onFailure(400, "autoAddFriend", "No input data.", false);
        }
    }


    /**
     * Only password comes from the arguments; the email, reference, OTP and phone number sent come
     * from the session values stored by requestOTP and verifyOTP. The session must hold a
     * non-empty registering email and an OTP of exactly five characters, and the password must
     * have at least four; otherwise 401 "Incorrect session data." is sent without a request.
     */
    @Override
    public void registerAndAddFriendWithOTP(String email, String password, String phoneNo, String referenceCode, String otp) {
        if (mSession == null) {
            serviceHandler.onFailure(401, "registerAndAddFriendWithOTP", "No session data.", false);
            return;
        } else {
            // Example: session OTP "12345" with password "abcd" passes; OTP "1234" or password
            // "abc" gives the 401 failure.
            if (mSession.getRegisteringEmail().length() <= 0 || mSession.getRegisteringOTP().length() != 5 || password.length() < 4) {
                serviceHandler.onFailure(401, "registerAndAddFriendWithOTP", "Incorrect session data.", false);
                return;
            }
        }

        String serviceUrl = mConfig.getSERVER_URI() + "/api/users/register-with-otp";

        try {
            JSONObject jsonParams = new JSONObject();
            // Reading the session here means a later requestOTP for another number changes what
            // this call would send.
            jsonParams.put("email", mSession.getRegisteringEmail());
            jsonParams.put("app_id", mConfig.getOTP_APP_ID());
            jsonParams.put("refer", mSession.getRegisteringReference());
            jsonParams.put("otp", mSession.getRegisteringOTP());
            jsonParams.put("password", password);
            jsonParams.put("clientId", getClientApplicationID());
            jsonParams.put("phone_number", mSession.getRegisteringPhoneNumber());

            StringEntity entity = null;
            entity = new StringEntity(jsonParams.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            String contentType = "application/json";

            EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|registerAndAddFriendWithOTP: success.");

                    // Any object reply counts as success; unlike registerOTPUserWithPassword,
                    // data.user and data.token are not checked.
                    serviceHandler.onSuccess(statusCode, "registerAndAddFriendWithOTP", response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        if (responseString == null)
                            responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", responseString, false);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Retry: " + retryNo);
                }
            });

        } catch (UnsupportedEncodingException e) {
            serviceHandler.onFailure(400, "registerAndAddFriendWithOTP", "Encoding Error.", false);
            e.printStackTrace();
        } catch (JSONException e) {
            serviceHandler.onFailure(400, "registerAndAddFriendWithOTP", "Encoding Error.", false);
            e.printStackTrace();
        }

    }

    /**
     * Posts with no body to /api/app/{appId}/users/{me}/friends/{friendId}/cancel, a different
     * path layout from the /app/{appId}/api/friends routes, and reports the data object when the
     * body status is 200. No login check runs first, and results use the cancelRequestByFriendId
     * tag.
     */
    @Override
    public void cancelRequestById(String friendId) {
        String serviceUrl = mConfig.getSERVER_URI() + "/api/app/" + mConfig.getAPP_ID() + "/users/" + mSession.getUserId() + "/friends/" + friendId + "/cancel";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

        EGRestApiClient.getClient().post(serviceUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject finalResponse;

                // A null reply object is reported with the no_internet text before any field
                // access.
                if (response == null) {
                    EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    return;
                }

                try {
                    finalResponse = response.getJSONObject("data");

                    // A missing data key or non-integer status throws and is reported as a parse
                    // error; a body status other than 200 gets the no_internet text.
                    if (response.getInt("status") == 200 && finalResponse != null) {
                        EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: success.");
                        serviceHandler.onSuccess(statusCode, "cancelRequestByFriendId", finalResponse);
                    } else {
                        EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: Fail.");

                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: Fail.");

                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: " + context.getString(R.string.no_internet));

                    if (responseString == null)
                        responseString = "Fail";
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", responseString, false);
                }
            }
        });
    }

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

    // Same shape as cancelRequestById against /reject, reporting the data object under
    // rejectRequestByFriendId when the body status is 200; no login check precedes the request.
    EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

    EGRestApiClient.getClient().post(s, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if(response != null) {
          try {
            JSONObject jsonObject = response.getJSONObject("data");
            // A missing data key throws before the status check, so it is reported as a parse
            // error rather than a plain failure.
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
    // POSTs oldPassword and newPassword as JSON to /api/users/{me}/password with the bearer token.
    // Object replies go to the handler under changePassword, all failures carry flag true, and
    // errors while building the request are only printed.
    try {
      // Create the finished URL and append query parameters to the above URL
      String url = mConfig.getSERVER_URI() + "/api/users/" + mSession.getUserId() + "/password";

      // Convert the JSONObject to StringEntity
      JSONObject jsonobj = new JSONObject();
      jsonobj.put("oldPassword", oldpassword);
      jsonobj.put("newPassword", newpassword);
      StringEntity se = new StringEntity(jsonobj.toString());
      se.setContentType(new BasicHeader("Content-Type", "application/json"));
      String contentType = "application/json";

      // The header is added after the body is built, so a body-building exception leaves the
      // client headers unchanged.
      EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

      EGRestApiClient.getClient().post(context, url, se, contentType, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          serviceHandler.onSuccess(statusCode, "changePassword", response);
        }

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
          // The raw text, possibly null, is passed as the message.
          serviceHandler.onFailure(statusCode, "changePassword", responseString, true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          if (errorResponse != null) {
            serviceHandler.onFailure(statusCode, "changePassword", errorResponse.toString(), true);
          } else {
            serviceHandler.onFailure(statusCode, "changePassword", context.getString(R.string.no_internet), true);
          }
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

    // PUTs {"department_id": ...} to /api/users/{me}/meta with the bearer token and reports only
    // an object success under setMeta; failures and non-object replies reach no handler.
    try {
      // Create the finished URL and append query parameters to the above URL
      String url = mConfig.getSERVER_URI()+ "/api/users/" + mSession.getUserId() + "/meta";

      // Convert the JSONObject to StringEntity
      JSONObject jsonobj = new JSONObject();
      jsonobj.put("department_id", department_id);
      StringEntity se = new StringEntity(jsonobj.toString());
      se.setContentType(new BasicHeader("Content-Type", "application/json"));
      String contentType = "application/json";
      EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
      EGRestApiClient.getClient().put(context, url, se, contentType, new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
          super.onSuccess(statusCode, headers, response);
          // updateMetaData reports under the same setMeta tag, so a handler cannot tell which meta
          // update succeeded.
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
		// Same meta PUT carrying thaiId and employeeId; only an object success is reported, under
		// setMeta, and build errors are only printed.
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
    // PUTs phone as a form field to /api/users/{me} with the bearer token; unlike updateUserInfo
    // this body is form-encoded, not JSON. Results use changePhonenumber, shared with the two
    // mobile-change calls below, and every failure carries flag true.
    String url = mConfig.getSERVER_URI() + "/api/users/" + mSession.getUserId();
    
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
        if (errorResponse != null) {
          serviceHandler.onFailure(statusCode, "changePhonenumber", errorResponse.toString(), true);
        } else {
          serviceHandler.onFailure(statusCode, "changePhonenumber", context.getString(R.string.no_internet), true);
        }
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
      // Posts new_mobile with the email and an empty employee_id to contact/changemobileno,
      // reporting object or array replies under changePhonenumber with every failure flagged true.
      String url = mConfig.getIO_TALK_SERVER_URL()
              + "/contact/changemobileno";

      RequestParams params = new RequestParams();
      params.put("apiKey", mConfig.getOTP_API_KEY());
      params.put("new_mobile", phoneNumber);
      params.put("employee_id", "");
      params.put("email", email);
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
   * Same request as changeMobileNumberOnly but with employee_id filled. The argument order here is
   * email, employeeId, phoneNumber, while changeMobileNumberOnly takes phoneNumber first, so
   * passing arguments in the other method's order sends the phone as the email.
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

    /**
     * Reads the friend list with isBlock=true and reports an array reply as is, or data.friends
     * from an object reply, both under blockList. A parse error is only printed, and JSON-object
     * failures go only to the base class, so those cases reach no handler.
     */
    public void getBlockList(){
        String url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" +  mSession.getUserId()+"?isBlock=true";
        EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());
        // Content-Type is added as a client-wide header, so it stays on later requests from the
        // shared client.
        EGRestApiClient.getClient().addHeader("Content-Type","application/json");
        EGRestApiClient.getClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                EGLogging.logI("EGClientService", "EG|blockList: success array.");
                serviceHandler.onSuccess(statusCode, "blockList", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response ){
                super.onSuccess(statusCode, headers, response);
                EGLogging.logI("EGClientService", "EG|blockList: success object.");
                try {
                    // data.friends must exist; otherwise the exception is printed and no callback
                    // follows.
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("friends");
                    serviceHandler.onSuccess(statusCode, "blockList", jsonArray);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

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


  /**
   * isBlock chooses block or un-block in the path, e.g. false posts to
   * .../friends/{friendId}/un-block. A null isBlock throws while unboxing, before any request.
   * Success reports the whole reply, though data must exist, and no login check runs first.
   */
  @Override
  public void blockFriendByUserId(final String friendId, Boolean isBlock) {
    // Append the URL with the nessesary data
    String url_param;
    if(isBlock) url_param = "block";
    else url_param = "un-block";
    String s = mConfig.getSERVER_URI() + "/api/app/" + mConfig.getAPP_ID() + "/users/" + mSession.getUserId() + "/friends/" + friendId + "/" + url_param;

    EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

    EGRestApiClient.getClient().post(s, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if(response != null) {
          try {
            // data is read only so that a reply without it throws and is reported as a parse
            // error; the handler still receives the whole response.
            JSONObject jsonObject = response.getJSONObject("data");
            if (response.getInt("status") == 200 && response != null) {
              EGLogging.logI("EGClientService", "EG|blockFriendByUserId: success.");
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
    // Unlike logout it runs whether or not a user is logged in and leaves the session untouched.
    if(EGRestApiClient.getClient() != null) {
      EGRestApiClient.cancelAllClientHttpRequest();
      EGLogging.logE("EGClientService", "EG|clearAllRequest");
    }
  }
}
