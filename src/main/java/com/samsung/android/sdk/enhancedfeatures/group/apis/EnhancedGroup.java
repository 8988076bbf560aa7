package com.samsung.android.sdk.enhancedfeatures.group.apis;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.AddGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CheckGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CreateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupMemberListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteMemberFromAllGroupsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DenyGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.EnhancedGroupPushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupInfoListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsByGuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsUserBelongsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.JoinGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ReplaceMsisdnWithDuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ResponsePushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.AddGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CheckGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupMemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteMemberFromAllGroupsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DenyToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsByGuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsUserBelongsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.JoinToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ReplaceMsisdnWithDuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;
import com.samsung.android.sdk.enhancedfeatures.group.internal.listener.RequestPushListener;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.AddGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.CheckGroupMemberTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.CreateGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupMemberTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupsMadeByUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteMemberFromAllGroupsTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DenyToJoinGroupRequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsByGuidTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsMadeByUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsUserBelongsTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.JoinToGroupRequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.ReplaceMsisdnWithDuidTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.RequestPushTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.ResponsePushTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.UpdateGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.UpdateGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.group.io.GroupsPushInfo;
import com.samsung.android.sdk.ssf.group.io.PushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * share SDK Group Main class.
 */
public class EnhancedGroup {
    /**
     * Single shared instance. getInstance replaces it whenever it is asked for with a different
     * EnhancedFeatures object, so an older reference held by a caller stays usable but is no
     * longer the one getInstance returns.
     */
    private static EnhancedGroup sInstance;

    private static final String TAG = EnhancedGroup.class.getSimpleName();

    private EnhancedFeatures mEnhancedFeatures;
    /**
     * Custom Id. When null or empty, getId falls back to the DUID from the sign-in module.
     */
    private String mId;
    /**
     * Passed through as given; null is allowed and is never replaced by a default.
     */
    private String mOptionalId;

    /**
     * Only one push listener is held, and addPushListener overwrites it. While it is null,
     * incoming group pushes are ignored and requestGroupPushInfo returns without contacting the
     * server.
     */
    private EnhancedGroupPushListener mListener;

    /**
     * Retrieves valid Id. If Id has set by user, return that. Otherwise, return duid generated by SignIn module.
     */
    public String getId() {
        // TextUtils.isEmpty treats both null and "" as unset, so setting an empty custom Id is the
        // same as clearing it. The DUID is looked up on every call, not cached here.
        if (TextUtils.isEmpty(mId)) {
            return EasySignUpInterface.getDuid(mEnhancedFeatures.getContext());
        }
        return mId;
    }

    /**
     * Retrieves optional Id.
     */
    public String getOptionalId() {
        return mOptionalId;
    }

    /**
     * Retrieves context from EnhancedFeatures.
     */
    public Context getContext() {
        return mEnhancedFeatures.getContext();
    }

    /**
     * Retrieves App Id.
     */
    public String getAppId() {
        return mEnhancedFeatures.getAppId();
    }

    /**
     * Set custom optional Id.
     * @param optionalId custom optional Id to set.
     */
    public void setOptionalId(String optionalId) {
        mOptionalId = optionalId;
    }

    /**
     * Set custom Id for Group. This Id has to be in same format which SignIn module provides as Duid.
     * @param id custom Id to set
     */
    public void setCustomId(String id) {
        // No format check is done here. Whatever is stored is returned by getId unless it is null
        // or empty.
        mId = id;
    }

    private EnhancedGroup(EnhancedFeatures enhancedFeatures, String id, String optionalId) {
        mEnhancedFeatures = enhancedFeatures;
        mId = id;
        mOptionalId = optionalId;
        // Instance field initializers run before the constructor body, so enhancedFeatureInterface
        // is already set when it is registered under feature number 7. Every constructed instance
        // registers its own callback on the EnhancedFeatures it was given.
        mEnhancedFeatures.registerFeature(EnhancedFeatureInterface.EnhancedGroup_2, enhancedFeatureInterface);
    }

    /**
     * Retrieves the instance of EnhancedGroup using EnhancedFeatures object.
     * @param enhancedFeatures EnhancedFeatures Object from which this EnhancedGroup object originates.
     */
    public static synchronized EnhancedGroup getInstance(EnhancedFeatures enhancedFeatures) {
        // Passes null for both Ids. On an existing instance with the same EnhancedFeatures, this
        // clears any custom Id and optional Id set earlier, and getId then returns the DUID again.
        return getInstance(enhancedFeatures, null, null);
    }

    /**
     * Retrieves the instance of EnhancedGroup using EnhancedFeatures object, custom Id, optional Id.
     * @param enhancedFeatures EnhancedFeatures Object from which this EnhancedGroup object originates.
     * @param id custom Id to set; has to be in same format which SignIn module provides as Duid.
     * @param optionalId custom optional Id to set
     */
    public static synchronized EnhancedGroup getInstance(EnhancedFeatures enhancedFeatures, String id, String optionalId) {
        // First call: build the instance and register its push callback.
        if (sInstance == null) {
            sInstance = new EnhancedGroup(enhancedFeatures, id, optionalId);
        } else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
            sInstance = new EnhancedGroup(enhancedFeatures, id, optionalId);
        } else {
            // Same EnhancedFeatures: the instance and its push listener are kept, but both Ids are
            // overwritten with the given values, null included.
            sInstance.setCustomId(id);
            sInstance.setOptionalId(optionalId);
        }
        // The class-level lock covers only this selection. The setters and getters are not
        // synchronized.
        return sInstance;
    }

    private EnhancedFeatures getEnhancedFeatures() {
        return mEnhancedFeatures;
    }

    /**
     * Callback handed to EnhancedFeatures. It ignores the intent and type it receives; a group
     * push only triggers a fresh fetch of pending messages through requestGroupPushInfo.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {
        @Override
        public void onPushReceive(Context context, Intent intent, int type) {
            GLog.d("Received Group Push", TAG);
            // With no listener there is nowhere to deliver the fetched messages, so no fetch is
            // made.
            if (mListener != null) {
                requestGroupPushInfo();
            }
        }

        @Override
        public void onRegister() {
            GLog.d("onRegister", TAG);
        }

        @Override
        public void onDeregister() {
            GLog.d("onDeregister", TAG);
        }
    };

    /**
     * Create a new group.
     *
     * @param request request which provides informations for creating a new group
     * @param listener listener which will be called when the responses of this request come from server or any other errors occur during communication
     */
    public void createGroup(@NonNull CreateGroupRequest request, CreateGroupListener listener) {
        // Every request method below follows this pattern. It checks isAuth first. When that
        // fails, no transaction is started and the listener, if any, receives an ErrorResponse
        // with result code -117. With a null listener the failure is only logged.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                // Copied to a final local so the anonymous Runnable can capture it under source
                // levels that require captured locals to be declared final.
                final CreateGroupListener finalListener = listener;
                // The error is handed to CommonApplication.post rather than called inline, the
                // same way in every request method.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            // A fresh transaction is created for each call and nothing is reused between requests.
            // The listener is passed on as given, possibly null.
            CreateGroupTransaction createGroupTransaction = new CreateGroupTransaction(getContext());
            createGroupTransaction.start(this, request, listener);
        }
    }

    /**
     * Update group information.
     *
     * @param request request which provides informations for updating group
     * @param listener listener which will be called when the responses of this request come from server or any other errors occur during communication
     */
    public void updateGroup(@NonNull UpdateGroupRequest request, UpdateGroupListener listener) {
        // Same authentication gate and -117 error path as createGroup; the update itself is done
        // by UpdateGroupTransaction.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final UpdateGroupListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            UpdateGroupTransaction updateGroupTransaction = new UpdateGroupTransaction(getContext());
            updateGroupTransaction.start(this, request, listener);
        }
    }

    /**
     * Retrieve group's information.
     *
     * @param request request which provides informations for retrieving group information from server
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void getGroupInfo(@NonNull GetGroupInfoRequest request, GetGroupInfoListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final GetGroupInfoListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            GetGroupInfoTransaction getGroupInfoTransaction = new GetGroupInfoTransaction(getContext());
            getGroupInfoTransaction.start(this, request, listener);
        }
    }

    /**
     * Remove the group.
     *
     * @param request request which provides informations for deleting group
     * @param listener listener which will be called when response of this request come from server or any error occurs during communication
     */
    public void deleteGroup(@NonNull DeleteGroupRequest request, DeleteGroupListener listener) {
        // Same authentication gate and -117 error path as createGroup; the deletion itself is done
        // by DeleteGroupTransaction.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final DeleteGroupListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            DeleteGroupTransaction deleteGroupTransaction = new DeleteGroupTransaction(getContext());
            deleteGroupTransaction.start(this, request, listener);
        }
    }

    /**
     * Retrieve group member list.
     *
     * @param request request which provides informations for retrieving group member list
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void getGroupMembers(@NonNull GetGroupMembersRequest request, GetGroupMembersListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final GetGroupMembersListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            GetGroupMembersTransaction getGroupMembersTransaction = new GetGroupMembersTransaction(getContext());
            getGroupMembersTransaction.start(this, request, listener);
        }
    }

    /**
     * Add members to group.
     *
     * @param request request which provides informations for adding member to group
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void addGroupMembers(@NonNull AddGroupMembersRequest request, AddGroupMembersListener listener) {
        // Same authentication gate and -117 error path as createGroup; the member list travels
        // inside the AddGroupMembersRequest.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final AddGroupMembersListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            AddGroupMembersTransaction addGroupMembersTransaction = new AddGroupMembersTransaction(getContext());
            addGroupMembersTransaction.start(this, request, listener);
        }
    }

    /**
     * Update group’s members.
     *
     * @param request request which provides informations for updating group's members
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void updateGroupMembers(@NonNull UpdateGroupMembersRequest request, UpdateGroupMembersListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final UpdateGroupMembersListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            UpdateGroupMembersTransaction updateGroupMembersTransaction = new UpdateGroupMembersTransaction(getContext());
            updateGroupMembersTransaction.start(this, request, listener);
        }
    }

    /**
     * Delete group members. You can remove a member from the group.
     *
     * @param request request which provides informations for deleting group member
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void deleteGroupMember(@NonNull DeleteGroupMemberRequest request, DeleteGroupMemberListener listener) {
        // Same authentication gate and -117 error path as createGroup; one
        // DeleteGroupMemberTransaction per call.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final DeleteGroupMemberListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            DeleteGroupMemberTransaction deleteGroupMemberTransaction = new DeleteGroupMemberTransaction(getContext());
            deleteGroupMemberTransaction.start(this, request, listener);
        }
    }

    /**
     * Check group members.
     *
     * @param request request which provides informations for checking multiple group members
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void checkGroupMembers(@NonNull CheckGroupMembersRequest request, CheckGroupMembersListener listener) {
        // Same authentication gate and -117 error path as createGroup; the work is done by
        // CheckGroupMemberTransaction.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final CheckGroupMembersListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            CheckGroupMemberTransaction checkGroupMemberTransaction = new CheckGroupMemberTransaction(getContext());
            checkGroupMemberTransaction.start(this, request, listener);
        }
    }

    /**
     * Retrieve group list made by user.
     *
     * @param request request which provides informations for retrieving group list made by user
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void getGroupsMadeByUser(@NonNull GetGroupsMadeByUserRequest request, GetGroupsMadeByUserListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final GetGroupsMadeByUserListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            GetGroupsMadeByUserTransaction getGroupsMadeByUserTransaction = new GetGroupsMadeByUserTransaction(getContext());
            getGroupsMadeByUserTransaction.start(this, request, listener);
        }
    }

    /**
     * Retrieve group list of groups which the user belongs to.
     *
     * @param request request which provides informations for retrieving group list of group which user belongs to
     * @param listener listener which will be called when response of this request comes from server or any other errors occur during communication
     */
    public void getGroupsByUserId(@NonNull GetGroupsUserBelongsRequest request, GetGroupsUserBelongsListener listener) {
        // Same authentication gate and -117 error path as createGroup. The request type is
        // GetGroupsUserBelongsRequest, despite the method name.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final GetGroupsUserBelongsListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            GetGroupsUserBelongsTransaction getGroupsUserBelongsTransaction = new GetGroupsUserBelongsTransaction(getContext());
            getGroupsUserBelongsTransaction.start(this, request, listener);
        }
    }

    /**
     * Respond to group push information.
     *
     * @param request request which provides informations for responding to push info
     * @param listener listener which will be called when response of this request comes from server or any other errors occur during communication
     *
     */
    public void responseGroupPushInfo(@NonNull ResponsePushRequest request, ResponsePushListener listener) {
        // Same authentication gate and -117 error path as createGroup. This answers push messages
        // that were delivered through requestGroupPushInfo.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final ResponsePushListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            ResponsePushTransaction responsePushTransaction = new ResponsePushTransaction(getContext());
            responsePushTransaction.start(this, request, listener);
        }
    }

    /**
     * Delete all the groups made by user.
     *
     * @param request request which provides informations for deleting all the groups made by user
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void deleteGroupsMadeByUser(@NonNull DeleteGroupsMadeByUserRequest request, DeleteGroupsMadeByUserListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final DeleteGroupsMadeByUserListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            DeleteGroupsMadeByUserTransaction deleteGroupsMadeByUserTransaction = new DeleteGroupsMadeByUserTransaction(getContext());
            deleteGroupsMadeByUserTransaction.start(this, request, listener);
        }
    }

    /**
     * Replace MSISDN with a corresponding user Id. User Id can be DUID.
     *
     * @param request request which provides informations for replacing Msisdn with corresponding user Id
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void replaceMsisdnWithDuid(@NonNull ReplaceMsisdnWithDuidRequest request, ReplaceMsisdnWithDuidListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final ReplaceMsisdnWithDuidListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            ReplaceMsisdnWithDuidTransaction replaceMsisdnWithDuid = new ReplaceMsisdnWithDuidTransaction(getContext());
            replaceMsisdnWithDuid.start(this, request, listener);
        }
    }

    /**
     * Delete member from all groups.
     *
     * @param request request which provides informations for deleting member from all groups
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void deleteMemberFromAllGroups(@NonNull DeleteMemberFromAllGroupsRequest request, DeleteMemberFromAllGroupsListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final DeleteMemberFromAllGroupsListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            DeleteMemberFromAllGroupsTransaction deleteMemberFromAllGroups = new DeleteMemberFromAllGroupsTransaction(getContext());
            deleteMemberFromAllGroups.start(this, request, listener);
        }
    }

    /**
     * Request to join to a group.
     *
     * @param request request which provides informations for requesting to join a group
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void joinGroupRequest(@NonNull JoinToGroupRequest request, JoinGroupRequestListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final JoinGroupRequestListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            JoinToGroupRequestTransaction joinToGroupRequestTransaction = new JoinToGroupRequestTransaction(getContext());
            joinToGroupRequestTransaction.start(this, request, listener);
        }
    }

    /**
     * Deny a request from a user asking to join the group.
     *
     * @param request request which provides informations for responding to request to join a groups
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void denyTojoinGroupRequest(@NonNull DenyToGroupRequest request, DenyGroupRequestListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final DenyGroupRequestListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            DenyToJoinGroupRequestTransaction denyToJoinGroupRequestTransaction = new DenyToJoinGroupRequestTransaction(getContext());
            denyToJoinGroupRequestTransaction.start(this, request, listener);
        }
    }

    /**
     * Retrieve groups by guid.
     *
     * @param request request which provides informations for retrieving group list by guid
     * @param listener listener which will be called when response of this request comes from server or any error occurs during communication
     */
    public void getGroupsByGuid(@NonNull GetGroupsByGuidRequest request, GetGroupsByGuidListener listener) {
        // Same authentication gate and -117 error path as createGroup.
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                final GetGroupsByGuidListener finalListener = listener;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        finalListener.onError(errorResponse);
                    }
                });
            }
        } else {
            GetGroupsByGuidTransaction getGroupsByGuidTransaction = new GetGroupsByGuidTransaction(getContext());
            getGroupsByGuidTransaction.start(this, request, listener);
        }
    }

    /**
     * Call this method to request group push information to server.
     * This method should be called after EnhancedGroupPushListener was added by addPushListener(EnhancedGroupPushListener).
     * Received messages are delivered to EnhancedGroupPushListener.onReceivePushMessage().
     */
    public void requestGroupPushInfo() {
        // Both results and errors go to mListener, so without one this logs and returns before any
        // request is built or sent.
        if (mListener == null) {
            GLog.e("PushListener is not added!", TAG);
            return;
        }

        // The callbacks read mListener when the response arrives, not when the request was sent. A
        // listener set by addPushListener in between therefore receives the result.
        RequestPushListener requestPushListener = new RequestPushListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Always delivers a list: a null or empty push_info yields an empty list rather
                // than null.
                List<GroupPushMessage> pushMessageInfos = new ArrayList<>();
                // The push transaction must hand back a GroupsPushInfo; any other type would throw
                // ClassCastException here.
                GroupsPushInfo groupsPushInfo = (GroupsPushInfo) responseObj;
                if (groupsPushInfo.push_info != null && groupsPushInfo.push_info.size() != 0) {
                    for (PushInfo pushInfo : groupsPushInfo.push_info) {
                        // Each server PushInfo is copied field by field into the public
                        // GroupPushMessage type, keeping the server order.
                        GroupPushMessage pushMessage = new GroupPushMessage();
                        pushMessage.setId(pushInfo.id);
                        pushMessage.setPushType(pushInfo.push_type);
                        pushMessage.setRequesterId(pushInfo.requester_id);
                        pushMessage.setOptional_id(pushInfo.optional_id);
                        pushMessage.setMessage(pushInfo.message);
                        pushMessage.setGroupName(pushInfo.group_name);
                        pushMessage.setDevice2fa(pushInfo.device_2fa);
                        pushMessage.setRequestedAt(pushInfo.requested_at);
                        pushMessageInfos.add(pushMessage);
                    }
                }
                GLog.i("RequestGroupPush success, push message received("+pushMessageInfos.size()+")", TAG);
                EnhancedGroupPushListener pushListener = mListener;
                if (pushListener != null) {
                    pushListener.onReceivePushMessage(pushMessageInfos);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Logs the result code and the server code and message before forwarding, so
                // failures show up in the log even if the listener ignores them.
                GLog.e("RequestGroupPush Failed"
                        + ", resultCode:" + errorResponse.getResultCode()
                        + ", serverErrorCode:" + errorResponse.getServerErrorCode()
                        + ", serverErrorMessage:" + errorResponse.getServerErrorMessage(), TAG);
                EnhancedGroupPushListener pushListener = mListener;
                if (pushListener != null) {
                    pushListener.onError(errorResponse);
                }
            }
        };

        // The request Id is the current time in milliseconds reduced modulo Integer.MAX_VALUE.
        // This keeps the long below the int range before the cast, so it never wraps negative. For
        // example, 4294967296 ms % 2147483647 = 2. The value repeats roughly every 24.8 days, and
        // two calls in the same millisecond get the same Id.
        BaseRequest request = new BaseRequest.Builder<>()
                .setReqId((int) (System.currentTimeMillis() % Integer.MAX_VALUE))
                .setUserData(null)
                .build();


        // Same authentication gate as the public request methods. Here the -117 error goes through
        // the wrapper's onError, so it is logged and then reaches mListener.
        final RequestPushListener listener = requestPushListener;
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.DEVICE_NOT_AUTHENTICATED);
                        listener.onError(errorResponse);
                    }
                });
            }
        } else {
            RequestPushTransaction requestPushTransaction = new RequestPushTransaction(getContext());
            // Started with this instance and the generated BaseRequest. The outcome comes back
            // only through the wrapper listener above.
            requestPushTransaction.start(this, request, listener);
        }
    }

    /**
     * Register EnhancedGroupPushListener.
     * This method should be called before requestGroupPushInfo() in order to receive EnhancedGroupPushListener callbacks.
     */
    public void addPushListener(EnhancedGroupPushListener listener) {
        // Replaces any earlier listener. Passing null turns push handling off: onPushReceive skips
        // the fetch and requestGroupPushInfo returns early.
        mListener = listener;
    }
}
