/*
 * Growable list of CoreAppUserData entries, handed out directly to callers.
 */
package com.samsung.android.coreapps.common.datainterface;

import java.util.ArrayList;
import java.util.List;

public class CoreAppUserList {
    protected List<CoreAppUserData> users;

    public CoreAppUserList() {
        users = new ArrayList<CoreAppUserData>();
    }

    /**
     * Keeps the caller's list itself, so later changes on either side are shared; null is allowed,
     * and addUser then creates a new list.
     */
    public CoreAppUserList(List<CoreAppUserData> users) {
        this.users = users;
    }

    public void addUser(CoreAppUserData user) {
        if (this.users == null) {
            this.users = new ArrayList<CoreAppUserData>();
        }
        users.add(user);
    }

    public List<CoreAppUserData> getCoreAppUserData() {
        return users;
    }
}
