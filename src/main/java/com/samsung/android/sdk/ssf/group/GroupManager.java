package com.samsung.android.sdk.ssf.group;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.group.io.DeleteMemberResponse;
import com.samsung.android.sdk.ssf.group.io.DenyJoinGroupRequest;
import com.samsung.android.sdk.ssf.group.io.GroupAction;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;
import com.samsung.android.sdk.ssf.group.io.GroupDeleteResponse;
import com.samsung.android.sdk.ssf.group.io.GroupFileResponse;
import com.samsung.android.sdk.ssf.group.io.GroupGuidInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupInfo;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoRequest;
import com.samsung.android.sdk.ssf.group.io.GroupInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMemberRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMemberResponse;
import com.samsung.android.sdk.ssf.group.io.GroupUpdateRequest;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupsPushInfo;
import com.samsung.android.sdk.ssf.group.io.JoinGroupRequest;
import com.samsung.android.sdk.ssf.group.io.MemberListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponse;
import com.samsung.android.sdk.ssf.group.io.MemberResponseList;
import com.samsung.android.sdk.ssf.group.server.GroupResponseListener;

/**
 * The GroupManager class for Group provides methods that
 * - Create a new group
 * - Update an existing group
 * - Query Group Name/Description
 * - Delete an existing group
 * - Add members to the group
 * - Delete member from an existing group
 * - Query all members of group
 * - Check a group member is valid or not
 * - Query my groups
 * - Delete all my groups
 * - Query user groups
 * - Send group push information
 * - Convert Group member's msisdn to duid(unique user identifier)
 * - Delete a member from all groups
 *
 * Request methods are passed as plain ints: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE.
 */
public class GroupManager {
    /**
     * Shared lead-in for every IllegalArgumentException message thrown here; the specific field
     * name follows it.
     */
    private static final String INPUT_NULL = "Input shouldn't be null.";

    /**
     * Paths are relative and have no leading slash. Each one is joined onto the server URL's path,
     * so a base path of /api gives /api/group/v1/groups. The public ones can be referenced outside
     * this class, so a change here reaches further than this file.
     */
    public static final String PATH_GM_USER_GROUP = "group/v1/groups";

    /**
     * One path serves create (POST), update (PUT), query (GET) and delete (DELETE); only the
     * request method and the id parameter tell the calls apart.
     */
    private static final String PATH_GM_GROUP = "group/v1/group";
    /**
     * Members path: POST adds, PUT updates, GET lists and DELETE removes, all keyed by the id
     * query parameter.
     */
    public static final String PATH_GM_GROUP_MEMBERS = "group/v1/members";
    /**
     * Join path: POST with a body asks to join, and PUT with an id denies a join request.
     */
    private static final String PATH_GM_GROUP_JOIN = "group/v1/join";
    public static final String PATH_GM_CHECK_GROUP_MEMBERS = "group/v1/checkmembers";
    public static final String PATH_GM_MY_GROUP = "group/v1/mygroups";
    /**
     * Member path: PUT converts msisdn values and DELETE removes a member from all groups, so the
     * method int is the only thing separating the two.
     */
    public static final String PATH_GM_GROUP_MEMBER = "group/v1/member";
    /**
     * Push path: GET requests push info and POST responds to it.
     */
    public static final String PATH_GM_PUSH_GROUP = "group/v1/grouppush";
    public static final String PATH_GM_USER_GROUP_GUID = "group/v1/groupsguid";

    /**
     * For creating a new group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param requestId Unique request identifier.
     * @param listener Listener to be notified on response received.
     * @param groupInfoReq GroupInfo data field to create a group.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void createGroup(SsfClient apiMgr, int requestId, SsfListener listener,
            GroupInfoRequest groupInfoReq, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        // Passing a non-empty literal means only apiMgr and listener are actually checked here.
        checkParameterValidity(apiMgr, "groupId", listener);
        // The request body is required. Without it the call fails here, before anything is queued.
        if (groupInfoReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupInfoRequest has null or empty value : groupInfoReq");
        }
        // Wraps the caller's listener. Its type argument must match the class given to GsonRequest
        // below, or the parsed response will not fit.
        GroupResponseListener<GroupInfoDetails> respListener = new GroupResponseListener<GroupInfoDetails>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        // appendEncodedPath keeps the slashes in the constant as separators; appendPath would
        // escape them to %2F.
        uriBuilder.appendEncodedPath(PATH_GM_GROUP);
        String url = uriBuilder.build().toString();
        // 1 is POST in the mapping given in the class comment. requestId and userData travel with
        // the request so the response can be matched back to this call.
        GsonRequest<GroupInfoDetails> jsObjRequest = new GsonRequest<GroupInfoDetails>(Request.Method.POST, url,
                GroupInfoDetails.class, requestId, respListener, userData);
        // Every method here sends these same four headers, and Content-Type is set even on GET and
        // DELETE calls that carry no body.
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        // A null timeout leaves the request's timeout and retry settings as they are.
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(groupInfoReq);
        // The request is queued last, so headers, timeout and body are all in place when it is
        // handed over. Nothing is returned; the outcome reaches the caller only through listener.
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For updating a existing group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param listener Listener to be notified on response received.
     * @param groupInfoReq GroupInfo data field to update a group.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void updateGroup(SsfClient apiMgr, int reqId, String grpId, SsfListener listener,
            GroupUpdateRequest groupInfoReq, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        // grpId must be non-empty. It goes into the id query parameter, not into the path.
        checkParameterValidity(apiMgr, grpId, listener);
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP);
        // appendQueryParameter encodes the value, so an id of "a b" is sent as id=a%20b.
        uriBuilder.appendQueryParameter("id", grpId);
        String url = uriBuilder.build().toString();
        // PUT on the same path as createGroup, with the id added as a query parameter.
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.PUT, url,
                GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(groupInfoReq);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For querying group info.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void getGroupInfo(SsfClient apiMgr, int reqId, String grpId, SsfListener listener,
            Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, grpId, listener);
        GroupResponseListener<GroupInfo> respListener = new GroupResponseListener<GroupInfo>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP);
        uriBuilder.appendQueryParameter("id", grpId);
        String url = uriBuilder.build().toString();
        // GET carries no body, so setBody is not called.
        GsonRequest<GroupInfo> jsObjRequest = new GsonRequest<GroupInfo>(Request.Method.GET, url,
                GroupInfo.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For deleting a existing group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void deleteGroup(SsfClient apiMgr, int reqId, String grpId, String requester_id,
            SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        checkParameterValidity(apiMgr, grpId, listener);
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP);
        uriBuilder.appendQueryParameter("id", grpId);
        // requester_id is optional. When it is null or empty the parameter is left out entirely
        // rather than sent with an empty value.
        if (!TextUtils.isEmpty(requester_id)) {
            uriBuilder.appendQueryParameter("requester_id", requester_id);
        }

        String url = uriBuilder.build().toString();
        // DELETE on the same path and id as getGroupInfo.
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.DELETE, url,
                GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For querying group members details.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param memberCount Number of members.
     * @param offset The base value for members.
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void getGroupMembers(SsfClient apiMgr, int reqId, String grpId, int memberCount,
            int offset, SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        checkParameterValidity(apiMgr, grpId, listener);
        GroupResponseListener<GroupMemberResponse> respListener = new GroupResponseListener<GroupMemberResponse>(
                listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBERS);
        uriBuilder.appendQueryParameter("id", grpId);
        // memberCount and offset are not checked, so zero or negative values go to the server as
        // they are. For example, memberCount 20 and offset 40 give display=20&offset=40.
        uriBuilder.appendQueryParameter("display", Integer.valueOf(memberCount).toString());
        uriBuilder.appendQueryParameter("offset", Integer.valueOf(offset).toString());
        String url = uriBuilder.build().toString();
        // GET; paging is controlled only by the display and offset parameters.
        GsonRequest<GroupMemberResponse> jsObjRequest = new GsonRequest<GroupMemberResponse>(Request.Method.GET, url,
                GroupMemberResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For adding members to a group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param memId Member Id of the group
     * @param grpListReq GroupList data field to add members.
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void addGroupMembers(SsfClient apiMgr, int reqId, String grpId, String memId,
            GroupListRequest grpListReq, SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        checkParameterValidity(apiMgr, grpId, listener);
        if (grpListReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupListRequest is null : grpListReq");
        }
        GroupResponseListener<GroupAddResponse> respListener = new GroupResponseListener<GroupAddResponse>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBERS);
        uriBuilder.appendQueryParameter("id", grpId);
        // memId is optional and is left out when null or empty.
        if (!TextUtils.isEmpty(memId)) {
            uriBuilder.appendQueryParameter("member_id", memId);
        }
        String url = uriBuilder.build().toString();
        // POST on the members path, with grpListReq as the body.
        GsonRequest<GroupAddResponse> jsObjRequest = new GsonRequest<GroupAddResponse>(Request.Method.POST, url,
                GroupAddResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(grpListReq);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For updating group members.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param grpListReq GroupList data field to update member permissions
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void updateGroupMembers(SsfClient apiMgr, int reqId, String grpId,
            GroupListRequest grpListReq, SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        checkParameterValidity(apiMgr, grpId, listener);
        // Same null rule as addGroupMembers; the body holds the updated member entries.
        if (grpListReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupListRequest is null : grpListReq");
        }
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBERS);
        uriBuilder.appendQueryParameter("id", grpId);
        String url = uriBuilder.build().toString();
        // PUT on the same members path as addGroupMembers, but only the id parameter is sent.
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.PUT, url,
                GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(grpListReq);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For deleting group members.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param member_id member Id of the group
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void deleteGroupMembers(SsfClient apiMgr, int reqId, String grpId, String member_id,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        checkParameterValidity(apiMgr, grpId, listener);
        // member_id is required here, while it is optional in addGroupMembers. Null and empty are
        // rejected alike.
        if (TextUtils.isEmpty(member_id)) {
            throw new IllegalArgumentException(INPUT_NULL + " Member_id is null or empty : member_id");
        }
        GroupResponseListener<GroupAddResponse> respListener = new GroupResponseListener<GroupAddResponse>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBERS);
        uriBuilder.appendQueryParameter("id", grpId);
        uriBuilder.appendQueryParameter("member_id", member_id);
        String url = uriBuilder.build().toString();
        // DELETE, with the response parsed as GroupAddResponse, the same type addGroupMembers
        // uses.
        GsonRequest<GroupAddResponse> jsObjRequest = new GsonRequest<GroupAddResponse>(Request.Method.DELETE, url,
                GroupAddResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For querying whether group members are valid or not.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId Group Id of the group
     * @param members MemberList data field to echange group and checkmember request and response.
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */

    public static void checkGroupMembers(SsfClient apiMgr, int reqId, String grpId, MemberListRequest members,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, grpId, listener);
        if (members == null) {
            // members is always null when this message is built, so the message ends in
            // "members=null".
            throw new IllegalArgumentException(INPUT_NULL + " MemberListRequest is null : members=" + members);
        }
        GroupResponseListener<MemberResponseList> respListener = new GroupResponseListener<MemberResponseList>(
                listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_CHECK_GROUP_MEMBERS);
        uriBuilder.appendQueryParameter("id", grpId);
        String url = uriBuilder.build().toString();
        // POST, with the member list sent as the body and the group named in the query.
        GsonRequest<MemberResponseList> jsObjRequest = new GsonRequest<MemberResponseList>(Request.Method.POST, url,
                MemberResponseList.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(members);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For querying the groups owned by the given owner.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param owner_id Owner identifier
     * @param type Type of list
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void getMyGroups(SsfClient apiMgr, int reqId, String type, String owner_id,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, owner_id, listener);
        // The parameter order here is (type, owner_id), which is the reverse of deleteMyGroups
        // (owner_id, type). Both are Strings, so swapped arguments still compile. owner_id is the
        // value checked as non-empty.
        GroupResponseListener<GroupInfoResponse> respListener = new GroupResponseListener<GroupInfoResponse>(listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_MY_GROUP);
        uriBuilder.appendQueryParameter("owner_id", owner_id);
        // type is optional. When it is empty the parameter is left out and the call is not
        // rejected.
        if (!TextUtils.isEmpty(type)) {
            uriBuilder.appendQueryParameter("type", type);
        }

        String url = uriBuilder.build().toString();
        GsonRequest<GroupInfoResponse> jsObjRequest = new GsonRequest<GroupInfoResponse>(Request.Method.GET, url,
                GroupInfoResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For deleting all owned groups.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param owner_id Owner identifier
     * @param type Type of list
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void deleteMyGroups(SsfClient apiMgr, int reqId, String owner_id, String type,
            SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, owner_id, listener);
        GroupResponseListener<GroupDeleteResponse> respListener = new GroupResponseListener<GroupDeleteResponse>(
                listener);
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_MY_GROUP);
        uriBuilder.appendQueryParameter("owner_id", owner_id);
        if (!TextUtils.isEmpty(type)) {
            uriBuilder.appendQueryParameter("type", type);
        }

        String url = uriBuilder.build().toString();
        // DELETE on the same path with the same parameters as getMyGroups, so both calls select
        // the same set of groups.
        GsonRequest<GroupDeleteResponse> jsObjRequest = new GsonRequest<GroupDeleteResponse>(Request.Method.DELETE, url,
                GroupDeleteResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For querying User groups.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpmemberId member Id of the group
     * @param type Type of list
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void getUserGroups(SsfClient apiMgr, int reqId, String grpmemberId, String type,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, grpmemberId, listener);
        GroupResponseListener<GroupUserInfoResponse> respListener = new GroupResponseListener<GroupUserInfoResponse>(
                listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_USER_GROUP);
        // The member id is sent under the owner_id parameter name, on the groups path rather than
        // the mygroups path.
        uriBuilder.appendQueryParameter("owner_id", grpmemberId);
        if (!TextUtils.isEmpty(type)) {
            uriBuilder.appendQueryParameter("type", type);
        }

        String url = uriBuilder.build().toString();
        GsonRequest<GroupUserInfoResponse> jsObjRequest = new GsonRequest<GroupUserInfoResponse>(Request.Method.GET, url,
                GroupUserInfoResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For requesting group push information.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param myId Myid of the group
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void requestGroupPushInfo(SsfClient apiMgr, int reqId, String myId, SsfListener listener,
            Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        if (apiMgr == null || apiMgr.validateInstance()) {
            // The checks are written out here because the id is myId, not a group id. The rules
            // and their order match checkParameterValidity, including rejecting a true result from
            // validateInstance.
            throw new IllegalArgumentException(INPUT_NULL + " SsfCient parameter is null : apiMgr");
        }
        if (TextUtils.isEmpty(myId)) {
            throw new IllegalArgumentException(INPUT_NULL + " myId has null or empty value : myId ");
        }
        if (listener == null) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
        }
        GroupResponseListener<GroupsPushInfo> respListener = new GroupResponseListener<GroupsPushInfo>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_PUSH_GROUP);
        // myId is sent as member_id, with no group id.
        uriBuilder.appendQueryParameter("member_id", myId);

        String url = uriBuilder.build().toString();
        // GET on the push path; responseGroupPushInfo uses POST on the same path.
        GsonRequest<GroupsPushInfo> jsObjRequest = new GsonRequest<GroupsPushInfo>(Request.Method.GET, url,
                GroupsPushInfo.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For responding the group push information.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param grpId GroupId of the group
     * @param memberId Member Id of the group
     * @param action data field of the request
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void responseGroupPushInfo(SsfClient apiMgr, int reqId, String grpId, String memberId,
            GroupAction action, SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        //CHECK VALIDITY HERE
        checkParameterValidity(apiMgr, grpId, listener);
        // memberId is checked after grpId, so a call with both missing reports the group id.
        if (TextUtils.isEmpty(memberId)) {
            throw new IllegalArgumentException(INPUT_NULL + " MemberId has null or empty value : memberId ");
        }
        // action becomes the request body, so it must not be null.
        if (action == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupAction has null value : groupAction ");
        }
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_PUSH_GROUP);
        uriBuilder.appendQueryParameter("id", grpId);
        uriBuilder.appendQueryParameter("member_id", memberId);

        String url = uriBuilder.build().toString();
        // POST on the same push path as requestGroupPushInfo, with both id and member_id set.
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.POST,
                url, GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(action);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For converting the group member's msisdn to duid.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param groupMemberRequest data field for conversion
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void replaceMsisdnWithDuid(SsfClient apiMgr, int reqId, GroupMemberRequest groupMemberRequest,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        // Only apiMgr and listener are actually checked, because the literal always passes the id
        // test.
        checkParameterValidity(apiMgr, "groupId", listener);
        if (groupMemberRequest == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupMemberRequest has null value : groupMemberRequest ");
        }
        GroupResponseListener<MemberResponse> respListener = new GroupResponseListener<MemberResponse>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        // No query parameters are added; everything the server needs is in groupMemberRequest.
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBER);

        String url = uriBuilder.build().toString();
        // PUT on the member path; deleteMemberFromAllGroups sends DELETE to the same path.
        GsonRequest<MemberResponse> jsObjRequest = new GsonRequest<MemberResponse>(Request.Method.PUT, url,
                MemberResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        jsObjRequest.setBody(groupMemberRequest);
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For deleting member from all groups.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param member_id member Id of the group
     * @param type Type of list
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void deleteMemberFromAllGroups(SsfClient apiMgr, int reqId, String member_id, String type,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        // As in replaceMsisdnWithDuid, the literal leaves only apiMgr and listener to be checked,
        // and member_id is validated separately below.
        checkParameterValidity(apiMgr, "groupId", listener);
        if (TextUtils.isEmpty(member_id)) {
            throw new IllegalArgumentException(INPUT_NULL + " member_id has null or empty value : member_id ");
        }
        GroupResponseListener<DeleteMemberResponse> respListener = new GroupResponseListener<DeleteMemberResponse>(
                listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_MEMBER);
        uriBuilder.appendQueryParameter("member_id", member_id);
        // type is optional and is left out when null or empty.
        if (!TextUtils.isEmpty(type)) {
            uriBuilder.appendQueryParameter("type", type);
        }

        String url = uriBuilder.build().toString();
        GsonRequest<DeleteMemberResponse> jsObjRequest = new GsonRequest<DeleteMemberResponse>(
                Request.Method.DELETE, url, DeleteMemberResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For requesting to join a group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param joinGroupRequest request data field
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void requestToJoinGroup(SsfClient apiMgr, int reqId, JoinGroupRequest joinGroupRequest,
            SsfListener listener, Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        // The literal always passes the id check. The group to join is expected inside
        // joinGroupRequest, since the URL carries no id.
        checkParameterValidity(apiMgr, "groupId", listener);
        if (joinGroupRequest == null) {
            throw new IllegalArgumentException(INPUT_NULL + " joinGroupRequest has null value : joinGroupRequest ");
        }
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_JOIN);

        String url = uriBuilder.build().toString();
        // POST on the join path, with no query parameters.
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.POST, url,
                GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        // The body is set before the timeout here. Both happen before queueing, which is the order
        // that matters.
        jsObjRequest.setBody(joinGroupRequest);
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For denying the request to join a group.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param groupId Group identifier
     * @param denyJoinGroupRequest request data field
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void denyRequestToJoinGroup(SsfClient apiMgr, int reqId, String groupId,
            DenyJoinGroupRequest denyJoinGroupRequest, SsfListener listener, Object userData, ConnectTimeout timeout)
                    throws IllegalArgumentException {

        checkParameterValidity(apiMgr, groupId, listener);
        if (denyJoinGroupRequest == null) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " DenyJoinGroupRequest has null value : DenyJoinGroupRequest ");
        }
        GroupResponseListener<GroupFileResponse> respListener = new GroupResponseListener<GroupFileResponse>(listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_GROUP_JOIN);
        // The group id goes in the query, and denyJoinGroupRequest is sent as a PUT body on the
        // same join path.
        uriBuilder.appendQueryParameter("id", groupId);

        String url = uriBuilder.build().toString();
        GsonRequest<GroupFileResponse> jsObjRequest = new GsonRequest<GroupFileResponse>(Request.Method.PUT, url,
                GroupFileResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        jsObjRequest.setBody(denyJoinGroupRequest);
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * For Querying a user's group using GUID.
     *
     * @param apiMgr Instance of SsfClient.
     * @param reqId Unique request identifier.
     * @param guid GUID of the group
     * @param type Type
     * @param listener Listener to be notified on response received.
     * @param userData Some data which will be returned same in GroupResponse.
     * @param timeout : ConnectTimeout: Timeout value (Time and Retries)
     * @throws IllegalArgumentException Invalid parameter.
     */
    public static void getGroupsByGUID(SsfClient apiMgr, int reqId, String guid, String type, SsfListener listener,
            Object userData, ConnectTimeout timeout) throws IllegalArgumentException {

        checkParameterValidity(apiMgr, guid, listener);
        // type is mandatory here, unlike the other list queries, which simply leave out an empty
        // type.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException(INPUT_NULL + " type has empty value : type ");
        }
        GroupResponseListener<GroupGuidInfoResponse> respListener = new GroupResponseListener<GroupGuidInfoResponse>(
                listener);

        Uri.Builder uriBuilder = Uri.parse(apiMgr.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_GM_USER_GROUP_GUID);
        // guid has already been checked as non-empty by checkParameterValidity, through its grpId
        // argument.
        uriBuilder.appendQueryParameter("guid", guid);
        uriBuilder.appendQueryParameter("type", type);

        String url = uriBuilder.build().toString();
        // GET; the response is parsed as GroupGuidInfoResponse.
        GsonRequest<GroupGuidInfoResponse> jsObjRequest = new GsonRequest<GroupGuidInfoResponse>(Request.Method.GET, url,
                GroupGuidInfoResponse.class, reqId, respListener, userData);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        jsObjRequest.addHeader("Content-Type", "application/json");
        jsObjRequest.addHeader("Duid", apiMgr.getDuid());
        jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * This is private method, will be used internally to check the user's
     * arguments.
     *
     * @throws IllegalArgumentException Invalid parameter.
     */
    private static void checkParameterValidity(SsfClient apiMgr, String grpId, SsfListener listener) {
        // The checks run in a fixed order: client, then id, then listener. When several arguments
        // are bad, the first failing check decides the message. A true result from
        // validateInstance is rejected the same way as null, with the same message.
        if (apiMgr == null || apiMgr.validateInstance()) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfCient parameter is null : apiMgr");
        }
        // TextUtils.isEmpty treats null and "" alike, but a whitespace-only id such as "  "
        // passes.
        if (TextUtils.isEmpty(grpId)) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupId has null or empty value : groupId ");
        }
        // The listener is required because every method reports its result only through it.
        if (listener == null) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
        }
    }
}
