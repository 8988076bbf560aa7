/*
 * Wraps a list of msisdn and chat id pairs. The constructor stores the given list itself rather
 * than a copy.
 */
package com.samsung.android.coreapps.chat.json;

import java.util.ArrayList;
import java.util.List;

public class RequestDuidResp {
	public List<MsisdnDuid> chatidList;

	public RequestDuidResp(ArrayList<MsisdnDuid> msisdnDuidList) {
		this.chatidList = msisdnDuidList;
	}
}
