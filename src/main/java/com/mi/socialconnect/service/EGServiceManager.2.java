package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.api.otp.EGOtpApiErrorResponse;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Phone-number and email verification calls and the OTP request, resend and
 * verify calls, which report results through the service handler.
 */
public class EGServiceManager extends EGCoreService {

    private EGServiceHandler serviceHandler;
    private EGBasicSession mSession = new EGBasicSession();
    private Context context;
    private EGConfiguration mConfig;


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
                        verifyEmailWithIoServer(email, phoneNumber, thaiId,employeeId, mStatus);
                        serviceHandler.onSuccess(statusCode, "verifyPhone", response);
                    } else { //continue get data from phone-book
                        JSONArray array = response.getJSONArray("data");
                        JSONObject dData = array.getJSONObject(0);
                        boolean status = false;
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
        EGLogging.logD("EGClientService","service: requestOTP");
        String serviceUrl = mConfig.getOTP_SERVER_URL() +
                "/otp/get?" + "app_id=" + mConfig.getOTP_APP_ID()+ "&phone_number=" + phoneNumber;
        EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logI("EGClientService", "EG|requestOTP: success.");
                try {
                    if(response.has("data")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        mSession.setRegisteringEmail(email);
                        mSession.setRegisteringPhoneNumber(phoneNumber);
                        mSession.setRegisteringReference(jsonObject.getString("reference"));
                        serviceHandler.onSuccess(statusCode,"requestOTP", jsonObject);
                    }else if(response.has("error")) {
                        EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
                        EGLogging.logE("EGClientService", "EG|requestOTP: " + oError.getError_msg());
                        serviceHandler.onFailure(Integer.parseInt(oError.getStatus_code()), "requestOTP", oError.getError_code()+":"+oError.getError_msg(), false);
                    }
                }catch (Exception e) {
                    EGLogging.logE("EGClientService","EG|requestOTP: Fail.");
                    serviceHandler.onFailure(statusCode, "requestOTP", e.getLocalizedMessage(), false);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                if (statusCode == 500) {// do nothing
                }
                else {
                    if(throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|requestOTP> Connection timeout.");
                        serviceHandler.onFailure(statusCode, "requestOTP", "Connection timeout.", true);
                    }
                    else {
                        EGLogging.logE("EGClientService", "EG|requestOTP: Fail.");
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
                        if(errorResponse != null) serviceHandler.onFailure(statusCode, "requestOTP", context.getString(com.mi.socialconnect.R.string.no_internet), false);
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
        EGLogging.logD("EGClientService","service: resendOTP");
        if(!email.isEmpty() && !phoneNumber.isEmpty()) {

            String serviceUrl = mConfig.getOTP_SERVER_URL() +
                    "/otp/get?" + "app_id=" + mConfig.getOTP_APP_ID()+ "&phone_number=" + phoneNumber;
            EGRestApiClient.getClient().get(serviceUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|resendOtp: success.");
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        mSession.setRegisteringReference(jsonObject.getString("reference"));
                        serviceHandler.onSuccess(statusCode, "resendOtp", jsonObject);
                        
                        if(jsonObject.has("data")) {
                            mSession.setRegisteringReference(jsonObject.getString("reference"));
                            serviceHandler.onSuccess(statusCode,"resendOtp", jsonObject);
                        }else if(jsonObject.has("error")) {
                            EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(jsonObject);
                            EGLogging.logE("EGClientService", "EG|resendOtp: " + oError.getError_msg());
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
                            mSession.setRegisteringOTP(otp);
                            serviceHandler.onSuccess(statusCode, "verifyOTP", response);
                        }else if(response.has("error")) {
                            EGOtpApiErrorResponse oError = new EGOtpApiErrorResponse(response);
                            EGLogging.logE("EGClientService", "EG|verifyOTP: " + oError.getError_msg());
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

}
