/*
 * Declares the SDK's operations as abstract methods. Every method returns nothing except isLogin.
 * Callers therefore set a handler before they call, and tell the replies apart by operation name.
 * The operations cover registration and OTP, log-in and session, profile reads and updates,
 * friends, following, and blocking.
 */
package com.mi.socialconnect.service;

import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.socialconnect.domain.EGUserProfile;

/**
 * The SDK's service calls. Every outcome is reported to the EGServiceHandler set on the
 * implementation.
 */
public abstract class EGCoreService {

    public abstract void verifyEmail(String email, String facebookUserId);

    /**
     * There are two overloads. This one takes an autoAdd flag; the next adds a Thai id and an
     * employee id and takes a status flag instead.
     */
    public abstract void verifyEmailWithIoServer(String email, String phoneNumber, boolean autoAdd);

    public abstract void verifyEmailWithIoServer(String email, String phoneNumber, String thaiId, String employeeId, boolean mStatus);

    public abstract void requestOTP(String email, String phoneNumber);

    public abstract void resendOTP(String email, String phoneNumber);

    public abstract void verifyOTP(String phoneNumber, String reference, String otp);

    public abstract void registerOTPUserWithPassword(String email, String refer, String password, String otp, String mobileNo, boolean mStatus, String thaiId, String employeeId);

    public abstract void registerAndAddFriendWithOTP(String email, String password, String phoneNo, String referenceCode, String otp);

    public abstract void forgetPassword(String email);

    public abstract void loginWithToken(String token);

    public abstract void loginWithUsername(String email, String password);

    public abstract boolean isLogin();

    public abstract void logout();

    public abstract void getUserInfo();

    public abstract void getPhoneBookProfileByEmail(String email, String phoneNumber, String password, String thaiId, String employeeId, boolean status);

    /**
     * This overload also takes a caller-supplied JsonHttpResponseHandler along with the profile
     * query arguments.
     */
    public abstract void getPhoneBookProfileByEmail(String email, String phoneNumber, String taxNumber, String employeeId, boolean mStatus, JsonHttpResponseHandler jsonHttpResponseHandler);

    public abstract void updateUserInfo(EGUserProfile userProfile);

    /**
     * Takes an Android Uri for the image rather than a file path.
     */
    public abstract void uploadProfilePhoto(Uri resource);

    public abstract void searchUserWithKeyword(String q);

    public abstract void getUserInApp();

    public abstract void getFriends();

    public abstract void getFriendsOfFriend();

    public abstract void addFriendByUserId(String userId);

    public abstract void unFriendByUserId(String userId);

    public abstract void acceptFriendRequestByUserId(String userId);

    public abstract void addFavoriteFriendByUserId(String friendId);

    public abstract void getFollowing();

    public abstract void getFollower();

    public abstract void getUnFollowing();

    public abstract void followFriendByUserId(String friendId);

    public abstract void unFollowFriendsByUserId(String friendId);

    public abstract void autoAddFriend(String eggId, String phoneNo, String token);

    public abstract void cancelRequestById(String friendId);

    public abstract void rejectRequestById(String friendId);

    /**
     * A single method covers both directions; the flag chooses between block and unblock.
     */
    public abstract void blockFriendByUserId(String friendId, Boolean isBlock);

    public abstract void clearAllRequest();
}
