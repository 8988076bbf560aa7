package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for the reply of group calls that return no data (update, delete, join, deny, push
 * response); the body is an empty JSON object.
 * 
 */
public class GroupFileResponse {
}
