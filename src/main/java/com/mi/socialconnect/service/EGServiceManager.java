package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point for the account verification calls. Each request reports back through serviceHandler
 * with an operation name ("verifyEmail", "verifyEmailByIOServer" or "verifyPhone"), so one handler
 * can tell the calls apart.
 */
public class EGServiceManager extends EGCoreService {
    private static final String TAG = "EGClientService";
    private static final String SOCIAL_NAME = "None";
    private EGServiceHandler serviceHandler;
    private String lastPage = "";
    private Context context;
    private EGConfiguration mConfig;
    /**
     * The session starts non-null, so the Facebook token and user id getters work before
     * setSession is called.
     */
    private EGBasicSession mSession = new EGBasicSession();
    private EGTrueIdService trueIdService;

    public EGServiceManager(Context context) {
        this.context = context;
        this.mConfig = new EGConfiguration();
        this.trueIdService = new EGTrueIdService();
    }

    public void setServiceHandler(EGServiceHandler serviceHandler) {
        this.serviceHandler = serviceHandler;
        // A newly set handler always starts with an empty last page.
        this.setLastPage("");
    }

    /**
     * Set a handler before starting any request, because every callback in this class calls
     * serviceHandler without a null check. This returns whether one is set, not the handler
     * itself.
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

    public void setSession(EGBasicSession session) {
        this.mSession = session;
    }

    public String getFacebookToken() {
        return this.mSession.getToken();
    }

    public String getFacebookUserId() {
        return this.mSession.getUserId();
    }

    public void setClientApplicationID(String applicationId) {
        this.mConfig.setAPP_ID(applicationId);
    }

    public void setServerEndpoint(String url) {
        this.mConfig.setSERVER_URI(url);
    }

    public void setOTPServerEndpoint(String url) {
        this.mConfig.setOTP_SERVER_URL(url);
    }
    public void setIOTalkServerEndpoint(String url ){
        this.mConfig.setIO_TALK_SERVER_URL(url);
    }

    public String getClientApplicationID() {
        return this.mConfig.getAPP_ID();
    }

    public String getEndpointUrl() {
        return this.mConfig.getSERVER_URI();
    }

    public void setPhonebookId(String pid) {
        this.mConfig.setPHONEBOOK_ID(pid);
    }

    public String getPhonebookId() {
        return this.mConfig.getPhonebook_ID();
    }
    public void setOtpId(String OtpId){
        this.mConfig.setOTP_APP_ID(OtpId);
    }

    /**
     * This goes through a static call on EGRestApiClient, so it is not stored on this instance.
     */
    public void setRetryandTimeout(int Retry,int Timeout){
        EGRestApiClient.setRetryAndTimeout(Retry,Timeout);
    }

    public EGTrueIdService getTrueIdService() {
        return trueIdService;
    }

    public void setTrueIdService(EGTrueIdService trueIdService) {
        this.trueIdService = trueIdService;
    }

    @Override
    public void verifyEmail(final String email, final String facebookUserId) {
        EGLogging.logD(TAG, "service: verifyEmail");
        final String _url = mConfig.getSERVER_URI() + "/api/users/register?email=" + email + "&clientId=" + this.getClientApplicationID();
        System.out.println("service url" + _url);
        EGRestApiClient.getClient().get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // server reported an error
                if(response.has("error")){
                    try {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", "", false);
                    } catch (Exception ex) {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", ex.getLocalizedMessage(), false);
                    }
                }else if(response.has("status")){
                    try {
                        Logger.json(response.toString());

                        // The status is compared as the string "200". Any other value is reported
                        // the same way as an already registered account.
                        if (response.getString("status").equals("200")) {
                            JSONObject data2 = response.getJSONObject("data");
                            Boolean isReg = data2.getBoolean("isRegister");
                            // isRegister false means the email is still free, and the caller gets
                            // the "data" object. True is reported as a failure.
                            if (!isReg) {
                                serviceHandler.onSuccess(statusCode, "verifyEmail", data2);
                            } else {
                                EGLogging.logE(TAG, "EG|verifyEmail" + "Your account already registered.");
                                serviceHandler.onFailure(statusCode, "verifyEmail", "Your account already registered.",false);
                            }
                        }else{
                            EGLogging.logE(TAG, "EG|verifyEmail" + "Your account already registered.");
                            serviceHandler.onFailure(statusCode, "verifyEmail", "Your account already registered.",false);
                        }

                    } catch (Exception ex) {
                        EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
                        serviceHandler.onFailure(statusCode, "verifyEmail", ex.getLocalizedMessage(), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errrorResponse) {
                // Only connection timeouts pass true as the last onFailure argument in this
                // request. Every other failure passes false.
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE(TAG, "EG|verifyEmail> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "verifyEmail", "Connection timeout.", true);
                } else {
                    EGLogging.logE(TAG, "EG|verifyEmail: " + context.getString(R.string.no_internet));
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
                    // A null body is reported as "fail" here, while the IO server requests report
                    // the no_internet text instead.
                    String resMsg = res == null ? "fail" : res;
                    serviceHandler.onFailure(statusCode, "verifyEmail", resMsg, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // Retries are only logged. The request continues on its own.
                EGLogging.logE(TAG, "EG|verifyEmail> Retry: " + retryNo);
            }
        });
    }

    @Override
    public void verifyEmailWithIoServer(final String email,final String phoneNumber,final boolean autoAdd) {
        // This delegates to the five-argument overload, passing two empty strings between the
        // phone number and autoAdd.
        verifyEmailWithIoServer( email,  phoneNumber,  "",  "",   autoAdd);
    }

    public void verifyWithOrMethod(final String email,final String phoneNumber,final String thaiId){
        // The parameters go in the GET query string through RequestParams. The app id and API key
        // come from the OTP settings in mConfig.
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
                // A missing body is reported with the no_internet text, since there is no status
                // to read.
                if(response==null){
                    EGLogging.logE(TAG, "EG|verifyEmailByIOServer: Fail:  ");
                    serviceHandler.onFailure(statusCode, "verifyEmailByIOServer",
                            context.getString(R.string.no_internet),false);
                    return;
                }

                try{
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
                    // The error body is appended to the log line only when the server sent one.
                    // The handler receives just the body.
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


    public void verifyPhonenumber(final String email,final String mobile_number, final String thaiId, final String employeeID, final boolean autoAdd) {
        // This searches the phonebook on the mobile_number field only. Email, thai id and employee
        // id are checked afterwards against the record returned.
        final String _url = mConfig.getIO_TALK_SERVER_URL() + "/phonebook/search?apiKey=" + mConfig.getOTP_API_KEY() + "&app_id=" + mConfig.getOTP_APP_ID()
                + "&search_text=" + mobile_number + "&search_field=" + "mobile_number";
        EGRestApiClient.getClient().get(_url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body is forwarded as-is, with no status check.
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data ;
                try {
                    int code = response.getJSONObject("status").getInt("code");
                    boolean status = false;
                    // The status code sits inside a nested "status" object, unlike verifyEmail,
                    // which reads a top-level "status" string.
                    if (code == 204) {
                        // number not registered yet: go to otp
                        requestOTP(email,mobile_number);
                    } else {
                        // Only the first record of the search result is compared. An empty data
                        // array throws here, and the catch below only prints the stack trace.
                        data = response.getJSONArray("data").getJSONObject(0);
                        String thaiId7_data = data.getString("thai_id");
                        // A non-empty email takes precedence over employeeID. Both branches also
                        // need the thai_id to match. If both are empty, status stays false and the
                        // number is reported as already registered.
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

                        // The number is already on file and its record matches the caller, so the
                        // flow continues to OTP for the same email and number.
                        if (status) {
                            requestOTP(email,mobile_number);
                        } else {
                            serviceHandler.onFailure(statusCode, "verifyPhone", "This mobile number is already registered.", true);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // A plain-string success body goes only to the base handler, and serviceHandler
                // gets no callback for it.
                super.onSuccess(statusCode, headers, res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // res is passed on unchanged, null included. The other callbacks here substitute
                // the no_internet text instead.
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
     * Same outcome rules as verifyWithOrMethod, but the lookup goes through
     * getPhoneBookProfileByEmail and every failure passes false as the last argument except
     * timeouts.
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
}
