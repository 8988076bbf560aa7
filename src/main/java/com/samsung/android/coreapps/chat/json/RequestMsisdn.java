/*
 * Holds the chat ids to look up. add replaces the stored list with the caller's list instead of
 * appending to it.
 */
package com.samsung.android.coreapps.chat.json;

import java.util.ArrayList;

public class RequestMsisdn {
	ArrayList<Long> chatidList;

	public void add(ArrayList<Long> chatIds) {
		chatidList = chatIds;
	}
}
