/*
 * Extends MessageResult with the users a room request could not handle. It holds a list of invalid
 * users and a list of DuplicatedMessageUsers groups, each group with its own User list. The result
 * code and message are passed to the MessageResult constructor.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageRoomResult extends MessageResult {

    public static class DuplicatedMessageUsers {

        private ArrayList<User> userList;

        public DuplicatedMessageUsers(ArrayList<User> userList) {
            super();
            this.userList = userList;
        }

        public ArrayList<User> getUserList() {
            return userList;
        }
    }

    private ArrayList<User> invalidUserList;
    /**
     * This is a list of groups, not a flat list. Each entry is a separate DuplicatedMessageUsers
     * with its own user list.
     */
    private ArrayList<DuplicatedMessageUsers> duplicatedUsersList;

    public MessageRoomResult(int resultCode, String resultMsg,
            ArrayList<User> invalidUserList,
            ArrayList<DuplicatedMessageUsers> duplicatedUsersList) {
        super(resultCode, resultMsg);
        this.invalidUserList = invalidUserList;
        this.duplicatedUsersList = duplicatedUsersList;
    }

    public ArrayList<User> getInvalidUserList() {
        return invalidUserList;
    }

    public ArrayList<DuplicatedMessageUsers> getDuplicatedUsersList() {
        return duplicatedUsersList;
    }

}
