/*
 * Exercises each group call through EnhancedGroup against the server and reads each result with
 * its own Answer. Every test starts from signUpBoth, which fills mFirst and mSecond, and most then
 * build the same family group with createFamily. A call acts as whatever identity setCustomId last
 * set, so a test switches it before acting as a different user, and null falls back to the phone's
 * own account. Answer.get blocks until a callback lands and turns an error into a failed assert,
 * while Answer.error is used where an error is the expected outcome.
 */
package com.samsung.android.sdk.enhancedfeatures.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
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
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ReplaceMsisdnWithDuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CheckGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteMemberFromAllGroupsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsByGuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.PushTypeCode;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ReplaceMsisdnWithDuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.StatusCode;
import com.samsung.android.sdk.ssf.group.server.GroupServerResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/**
 * The group API as a partner app uses it: two users signed up at the stand-in server, the second
 * on this phone; the first user's calls are made with its DUID as the group id (setCustomId).
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedGroupTest {

    /**
     * Set by signUpBoth; createFamily and the setCustomId calls read them, so signUpBoth must run
     * first in each test that uses them.
     */
    private StubServer.User mFirst;
    private StubServer.User mSecond;
    /** The server outlives a test: each test's groups have a type of their own. */
    private final String mType = "family" + System.nanoTime();

    /** Collects the one answer of a call: the response, or the ErrorResponse. */
    private static class Answer implements CreateGroupListener, UpdateGroupListener, GetGroupInfoListener,
            DeleteGroupListener, GetGroupMembersListener, AddGroupMembersListener, UpdateGroupMembersListener,
            DeleteGroupMemberListener, CheckGroupMembersListener, GetGroupsMadeByUserListener,
            GetGroupsUserBelongsListener, GetGroupsByGuidListener, DeleteGroupsMadeByUserListener,
            DeleteMemberFromAllGroupsListener, ReplaceMsisdnWithDuidListener, JoinGroupRequestListener,
            DenyGroupRequestListener, ResponsePushListener, EnhancedGroupPushListener {
        /**
         * Holds whichever callback fired; null means no answer yet. A later callback would
         * overwrite it, but get returns as soon as it sees the first one.
         */
        Object value;

        public void onSuccess(CreateGroupResponse r) { value = r; }
        /**
         * Several listeners share this signature, so this one method serves all of them.
         */
        public void onSuccess(BaseResponse r) { value = r; }
        public void onSuccess(GroupResponse r) { value = r; }
        public void onSuccess(GetGroupMembersResponse r) { value = r; }
        public void onSuccess(AddGroupMembersResponse r) { value = r; }
        public void onSuccess(DeleteGroupMemberResponse r) { value = r; }
        public void onSuccess(CheckGroupMembersResponse r) { value = r; }
        public void onSuccess(GetGroupsMadeByUserResponse r) { value = r; }
        public void onSuccess(GetGroupsUserBelongsResponse r) { value = r; }
        public void onSuccess(GetGroupsByGuidResponse r) { value = r; }
        public void onSuccess(DeleteGroupsMadeByUserResponse r) { value = r; }
        public void onSuccess(DeleteMemberFromAllGroupsResponse r) { value = r; }
        public void onSuccess(ReplaceMsisdnWithDuidResponse r) { value = r; }
        public void onReceivePushMessage(List<GroupPushMessage> list) { value = list; }
        public void onError(ErrorResponse error) { value = error; }

        @SuppressWarnings("unchecked")
        <T> T get() {
            // Polls until some callback has set value.
            TestSetup.waitFor(() -> value != null);
            if (value instanceof ErrorResponse) {
                ErrorResponse e = (ErrorResponse) value;
                // The failure text carries the SDK's result code together with the server's own
                // error code and message.
                throw new AssertionError("onError " + e.getResultCode() + "/" + e.getServerErrorCode() + " " + e.getServerErrorMessage());
            }
            // The cast is unchecked: the caller picks T, as in add.<AddGroupMembersResponse>get(),
            // and a wrong choice fails with ClassCastException where the value is used.
            return (T) value;
        }

        /**
         * Meant for calls that are expected to fail; on a success the cast throws
         * ClassCastException instead of returning.
         */
        ErrorResponse error() {
            TestSetup.waitFor(() -> value != null);
            return (ErrorResponse) value;
        }
    }

    private EnhancedGroup signUpBoth() {
        mFirst = TestSetup.signUp();
        // The second user is signed up last, with the second SIM's IMSI and number.
        mSecond = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        // The instance is taken only after both sign-ups, from the SDK's enhanced features object.
        return EnhancedGroup.getInstance(SDKInterface.getEnhancedFeatures());
    }

    /** The first user (as the group id) makes a group inviting the second user by number and one unknown number. */
    private CreateGroupResponse createFamily(EnhancedGroup group) {
        // From here on, calls go out as the first user until setCustomId is called again.
        group.setCustomId(mFirst.duid);
        Answer a = new Answer();
        group.createGroup(new CreateGroupRequest.Builder().setGroupName("Family").setType(mType).setServiceId(1)
                .setMembers(Arrays.asList(new MemberRequest(mSecond.msisdn), new MemberRequest("821000000000")))
                .build(), a);
        // Blocks until the create answer arrives, and fails the test if onError fires.
        return a.get();
    }

    @Test
    public void createReadUpdateAndDeleteGroup() {
        EnhancedGroup group = signUpBoth();
        CreateGroupResponse created = createFamily(group);
        // The owner is the custom id set in createFamily, not the phone's own account.
        assertEquals(mFirst.duid, created.getOwnerId());
        // The second user's number belongs to a signed-up user and is not listed; only the unknown
        // number comes back as a non-member.
        assertEquals(Arrays.asList("821000000000"), created.getNonMembers());

        Answer update = new Answer();
        // The update names the owner explicitly, alongside the group id.
        group.updateGroup(new UpdateGroupRequest.Builder().setId(created.getId()).setOwnerId(mFirst.duid)
                .setGroupName("Home").build(), update);
        update.get();

        Answer info = new Answer();
        group.getGroupInfo(new GetGroupInfoRequest.Builder().setId(created.getId()).build(), info);
        GroupResponse read = info.get();
        assertEquals("Home", read.getGroupName());
        // Two members, after one owner and two invited numbers, one of which came back as a
        // non-member.
        assertEquals(2, read.getMembersCount());

        Answer delete = new Answer();
        group.deleteGroup(new DeleteGroupRequest.Builder().setId(created.getId()).build(), delete);
        delete.get();
        // a server error, mapped from the service's rcode
        Answer gone = new Answer();
        group.getGroupInfo(new GetGroupInfoRequest.Builder().setId(created.getId()).build(), gone);
        // Once the group is deleted, the same id is answered with result code 12000 and the
        // server's INVALID_GROUP_ID.
        assertEquals(12000, gone.error().getResultCode());
        assertEquals(GroupServerResultCode.INVALID_GROUP_ID, gone.error().getServerErrorCode());
    }

    @Test
    public void membersArePagedAddedUpdatedDeletedAndChecked() {
        EnhancedGroup group = signUpBoth();
        String id = createFamily(group).getId();

        Answer add = new Answer();
        group.addGroupMembers(new AddGroupMembersRequest.Builder().setId(id)
                .setMembers(Arrays.asList(new MemberRequest(mSecond.msisdn), new MemberRequest(mFirst.msisdn))).build(), add);
        // the second user's number is invited already, the first user's number is a new member
        assertEquals(1, add.<AddGroupMembersResponse>get().getCount());

        Answer page = new Answer();
        // Asks for pages of at most 2 members, starting at offset 0; with 3 members in total, this
        // first page holds 2 and one more page remains.
        group.getGroupMembers(new GetGroupMembersRequest.Builder().setId(id).setDisplay(2).setOffset(0).build(), page);
        GetGroupMembersResponse members = page.get();
        assertEquals(3, members.getTotal());
        assertEquals(2, members.getCount());
        assertEquals(1, members.getPagesRemain());

        Answer update = new Answer();
        group.updateGroupMembers(new UpdateGroupMembersRequest.Builder().setId(id)
                .setMembers(Arrays.asList(new MemberRequest(mSecond.msisdn, "2nd", 1))).build(), update);
        update.get();

        Answer delete = new Answer();
        // Members are addressed by number here; removing the first user's number leaves 2 of the
        // 3.
        group.deleteGroupMember(new DeleteGroupMemberRequest.Builder().setId(id).setMemberId(mFirst.msisdn).build(), delete);
        assertEquals(2, delete.<DeleteGroupMemberResponse>get().getCount());

        Answer check = new Answer();
        group.checkGroupMembers(new CheckGroupMembersRequest.Builder().setId(id)
                .setMembers(Arrays.asList(new MemberRequest(mSecond.msisdn), new MemberRequest(mFirst.msisdn))).build(), check);
        // Results come back in request order: index 0 is the second user's number and index 1 is
        // the first user's.
        CheckGroupMembersResponse checked = check.get();
        assertEquals("2nd", checked.getMembers().get(0).getOptionalId());
        assertEquals(1, checked.getMembers().get(0).getPermission());
        // The second user's number is still invited and has not accepted; the first user's number
        // was deleted above and no longer exists.
        assertEquals(StatusCode.WAIT_FOR_ACCEPTING, checked.getMembers().get(0).getStatus());
        assertEquals(StatusCode.MEMBER_NOT_EXIST, checked.getMembers().get(1).getStatus());
    }

    @Test
    public void groupsOfAUser() {
        EnhancedGroup group = signUpBoth();
        String id = createFamily(group).getId();

        Answer mine = new Answer();
        // Filtered by this test's own type, so groups made by other tests do not count.
        group.getGroupsMadeByUser(new GetGroupsMadeByUserRequest.Builder().setType(mType).build(), mine);
        GetGroupsMadeByUserResponse made = mine.get();
        assertEquals(1, made.getCount());
        assertEquals(id, made.getGroups().get(0).getId());

        // the second user, on this phone, takes its number's place by its DUID
        group.setCustomId(null);
        Answer replace = new Answer();
        // Replaces the phone user's number with its DUID in groups of this type; exactly one
        // group, the family, is affected.
        group.replaceMsisdnWithDuid(new ReplaceMsisdnWithDuidRequest.Builder().setType(mType).build(), replace);
        ReplaceMsisdnWithDuidResponse replaced = replace.get();
        assertEquals(mSecond.duid, replaced.getDuid());
        assertEquals(1, replaced.getGroupsCount());

        Answer belongs = new Answer();
        group.getGroupsByUserId(new GetGroupsUserBelongsRequest.Builder().setType(mType).build(), belongs);
        GetGroupsUserBelongsResponse of = belongs.get();
        assertEquals(1, of.getCount());
        // The replaced membership keeps its invited status.
        assertEquals(StatusCode.WAIT_FOR_ACCEPTING, of.getGroups().get(0).getStatus());

        Answer byGuid = new Answer();
        // Two DUIDs joined by a comma ask about both users in one call, so memberCount is 2.
        group.getGroupsByGuid(new GetGroupsByGuidRequest.Builder().setGuid(mFirst.duid + "," + mSecond.duid)
                .setType(mType).build(), byGuid);
        GetGroupsByGuidResponse guid = byGuid.get();
        assertEquals(2, guid.getMemberCount());
        // Entry 1 belongs to the second user, matching its place in the guid string; its first
        // group is the family.
        assertEquals(id, guid.getGroups().get(1).getGroups().get(0).getId());

        Answer leave = new Answer();
        // Removes the second user's DUID from every group of this type, which is one group here.
        group.deleteMemberFromAllGroups(new DeleteMemberFromAllGroupsRequest.Builder().setId(mSecond.duid).setType(mType).build(), leave);
        assertEquals(1, leave.<DeleteMemberFromAllGroupsResponse>get().getGroupsCount());

        // Switches back to the first user, the owner, to delete what it made.
        group.setCustomId(mFirst.duid);
        Answer deleteMine = new Answer();
        group.deleteGroupsMadeByUser(new DeleteGroupsMadeByUserRequest.Builder().setType(mType).build(), deleteMine);
        DeleteGroupsMadeByUserResponse deleted = deleteMine.get();
        assertEquals(1, deleted.getGroupsCount());
        // The group in the answer is flagged as deleted.
        assertTrue(deleted.getGroups().get(0).getDeleted());
    }

    @Test
    public void joinRequestIsDeniedAndInvitationAccepted() {
        EnhancedGroup group = signUpBoth();
        String id = createFamily(group).getId();

        // the second user asks the first to join, the first turns it down
        group.setCustomId(mSecond.duid);
        Answer join = new Answer();
        group.joinGroupRequest(new JoinToGroupRequest.Builder().setRequester_id(mSecond.duid)
                .setMember_id(mFirst.duid).setType(mType).build(), join);
        join.get();
        // The denial is sent as the first user, for the family group, naming the same requester
        // and member.
        group.setCustomId(mFirst.duid);
        Answer deny = new Answer();
        group.denyTojoinGroupRequest(new DenyToGroupRequest.Builder().setGroupId(id)
                .setRequester_id(mSecond.duid).setMember_id(mFirst.duid).build(), deny);
        deny.get();

        // the second user, invited by number, accepts
        group.setCustomId(mSecond.msisdn);
        Answer accept = new Answer();
        group.responseGroupPushInfo(new ResponsePushRequest.Builder().setId(id).setAction(1).build(), accept);
        accept.get();

        group.setCustomId(mFirst.duid);
        Answer members = new Answer();
        // Checked as the owner, once by number and once by DUID.
        group.checkGroupMembers(new CheckGroupMembersRequest.Builder().setId(id)
                .setMembers(Arrays.asList(new MemberRequest(mSecond.msisdn), new MemberRequest(mSecond.duid))).build(), members);
        CheckGroupMembersResponse checked = members.get();
        // Accepting made the number a normal member; the DUID was never added in this test, so it
        // does not exist in the group.
        assertEquals(StatusCode.NORMAL_MEMBER, checked.getMembers().get(0).getStatus());
        assertEquals(StatusCode.MEMBER_NOT_EXIST, checked.getMembers().get(1).getStatus());
    }

    @Test
    public void groupPushHandsPendingMessagesToTheListener() {
        EnhancedGroup group = signUpBoth();
        String id = createFamily(group).getId();

        // Pending pushes are fetched as the invited number, so the invitation sent to it is among
        // them.
        group.setCustomId(mSecond.msisdn);
        Answer pushes = new Answer();
        group.addPushListener(pushes);
        Intent push = new Intent();
        // The push carries a session value and a notification id built from the group id;
        // processReceivedPush gets the app context, this intent and 1.
        push.putExtra("sessionInfo", "7");
        push.putExtra("notificationId", "group-" + id);
        EnhancedFeatures features = SDKInterface.getEnhancedFeatures();
        features.processReceivedPush(RuntimeEnvironment.getApplication(), push, 1);

        GroupPushMessage invitation = null;
        // The list can hold more than one pending message, so the invitation is picked by group
        // id; with no match, invitation stays null and the next line throws.
        for (GroupPushMessage message : pushes.<List<GroupPushMessage>>get()) {
            if (id.equals(message.getId())) invitation = message;
        }
        assertEquals(PushTypeCode.INVITED_TO_GROUP, invitation.getPushType());
        // The invitation's requester is the group's creator, the first user's DUID.
        assertEquals(mFirst.duid, invitation.getRequesterId());
    }

    @Test
    public void callBeforeSignUpIsRefusedWithAuthRequired() {
        // a SIM that was never signed up
        TestSetup.server();
        // A fresh IMSI and number that no test signs up.
        TestSetup.phone("450050000000001", "821000000001");
        EnhancedGroup group = EnhancedGroup.getInstance(SDKInterface.getEnhancedFeatures());
        Answer early = new Answer();
        group.getGroupInfo(new GetGroupInfoRequest.Builder().setId("g").build(), early);
        // Here the GroupServerResultCode value is checked against the result code itself, not
        // against the server error code as after a delete.
        assertEquals(GroupServerResultCode.AUTH_REQUIRED, early.error().getResultCode());
    }
}
