/*
 * Carries a list of msisdn and chat id pairs in a public field, which is null until assigned.
 */
package com.samsung.android.coreapps.chat.json;

import java.util.List;

public class RequestMsisdnResp {
	public List<MsisdnDuid> msisdnList;
}
