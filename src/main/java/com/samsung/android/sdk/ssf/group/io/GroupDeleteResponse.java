/*
 * Holds the result of a group delete call: on top of the SsfResult fields it carries the number of
 * deleted groups and a list of their details, reached through plain getters and setters.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

/**
 * Class for holding deleted Group data
 * 
 */
public class GroupDeleteResponse extends SsfResult {
    protected int groups_count;
    protected ArrayList<DeletedGroupInfo> groups;

    public int getGroups_count() {
        return groups_count;
    }

    public void setGroups_count(int groups_count) {
        this.groups_count = groups_count;
    }

    public ArrayList<DeletedGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<DeletedGroupInfo> groups) {
        this.groups = groups;
    }
}
