/*
 * Reads the account server's error body, adding a blocking-hour count to the inherited rcode and
 * rmsg, and turns them into a result code. getStatusCode classifies only HTTP 400: branches are
 * tried in order and the first match wins, most matching on either the numeric rcode or an exact
 * rmsg text. Every other status, and any 400 that matches nothing, yields
 * ResultCode.NETWORK_IO_ERROR.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.common.model.ResultCode;

public class AccountErrorResponse extends ErrorResponse {

	/**
	 * Filled by Gson from the error JSON in TokenResponseListener, which appends it to the message
	 * only for the two daily-limit result codes.
	 */
	protected int left_blocking_hour;
	public int getLeftBlockingHour() {
		return left_blocking_hour;
	}


	public int getStatusCode(int httpErrorCode) {

		switch (httpErrorCode) {
		case 400:
			// TextUtils.equals treats two nulls as equal and otherwise compares contents, so a
			// null rmsg just fails each text test and only rcode can match.
			if (rcode == 4000401152L || TextUtils.equals(rmsg, "Dormant user.")) {
				return AccountServerResultCode.DORMANT_USER;
			} else if (rcode == 4000401131L || TextUtils
					.equals(rmsg, "The device has not been authenticated.")) {
				return AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED;
			} else if (rcode == 4000401151L || TextUtils.equals(rmsg, "Deactivated user.")) {
				return AccountServerResultCode.DEACTIVATED_USER;
			} else if (rcode == 4000401031L || TextUtils.equals(rmsg, "Invalid request body.")) {
				return AccountServerResultCode.REQUEST_BODY_INVALID;
			} else if (rcode == 4000401121L || TextUtils.equals(rmsg, "Invalid phone number.")) {
				return AccountServerResultCode.PHONE_NUMBER_INVALID;
			} else if (rcode == 4000401112L || TextUtils.equals(rmsg, "Invalid access_token.")) {
				return AccountServerResultCode.BAD_ACCESS_TOKEN;
			} else if (rcode == 4000401122L || TextUtils
					.equals(rmsg, "The authentication code was requested, right before.")) {
				return AccountServerResultCode.DUPLICATED_AUTH_CODE;
			} else if (rcode == 4000401123L || TextUtils
					.equals(rmsg, "You have reached your daily SMS limit.")) {
				return AccountServerResultCode.DAILY_SMS_LIMIT_OVER;
			} else if (rcode == 4000401124L || TextUtils
					.equals(rmsg, "You have reached your daily ACS limit.")) {
				return AccountServerResultCode.DAILY_ACS_LIMIT_OVER;
			} else if (rcode == 4000401111L || rcode == 4000402111L || TextUtils
					.equals(rmsg, "Invalid refresh_token.")) {
				return AccountServerResultCode.BAD_REFRESH_TOKEN;
			} else if (rcode == 4000401132L || TextUtils
					.equals(rmsg, "The auth code is incorrect.")) {
				return AccountServerResultCode.INCORRECT_AUTH_CODE;
			} else if (rcode == 4000401011L && TextUtils
					.equals(rmsg, "Parameter device_id - required.")) {
				return AccountServerResultCode.DEVICE_ID_REQUIRED;
			} else if (rcode == 4000401011L && TextUtils.equals(rmsg, "Parameter csc - required.")) {
				return AccountServerResultCode.CSC_REQUIRED;
			} else if (rcode == 4000401011L && TextUtils.equals(rmsg, "Parameter mcc - required.")) {
				return AccountServerResultCode.MCC_REQUIRED;
			} else if (rcode == 4000401135L || TextUtils
					.equals(rmsg, "Unauthorized model_number.")) {
				return AccountServerResultCode.UNAUTHORIZED_MODEL_NUMBER;
			} else if (rcode == 4000401062L || TextUtils.equals(rmsg, "Invalid sid.")) {
				return AccountServerResultCode.INVALID_SID;
			} else if (rcode == 4000401125L || TextUtils
					.equals(rmsg, "You have reached your daily 2FA limit.")) {
				return AccountServerResultCode.DAILY_2FA_LIMIT_OVER;
			} else if (rcode == 4000401241L || TextUtils.equals(rmsg, "Invalid guid.")) {
				return AccountServerResultCode.INVALID_GUID;
			}

			// Leaving the switch here sends an unmatched 400 to the shared fallback below.
			break;
		

		}
		return ResultCode.NETWORK_IO_ERROR;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Prints only rcode and rmsg; left_blocking_hour is left out.
		builder.append("Error [rcode=").append(rcode).append(", rmsg=").append(rmsg).append("]");
		return builder.toString();
	}
}
