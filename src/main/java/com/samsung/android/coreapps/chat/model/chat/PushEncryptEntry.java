/*
 * Decrypts a Base64 push payload with AES, trying the current key first and then the expired key,
 * and returns the text or null when both fail. When a DBHandler is given, the text is read as a
 * JSON array of NotiMessage items. Each item may update a user's record, and ENABLED or DISABLED
 * items are gathered into one contact-revision batch that is sent after the loop.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.model.contact.CAgentUtil;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.datainterface.ContactType;
import com.samsung.android.coreapps.common.datainterface.CoreAppUserData;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PushEncryptEntry {
	private static final String TAG = PushEncryptEntry.class.getSimpleName();

	/**
	 * Decrypts a Base64 encoded push message with the current key, falling back to the expired key.
	 */
	public static String parseDecryptPushMessage(String data, String key, String expiredKey, DBHandler dbHandler) {
		// AesCipher.decrypt signals failure by returning null, and that null is what triggers the
		// second attempt with the expired key below.
		AesCipher cipher = AesCipher.get(key);
		byte[] msg = Base64.decode(data, Base64.DEFAULT);
		byte[] decryptedMsg = cipher.decrypt(msg);
		String decryptedString = null;

		if (decryptedMsg == null) {
			FLog.i("Decryption again with expired key!", TAG);
			FLog.d("expiredKey present : " + (expiredKey != null), TAG);

			if (expiredKey == null) {
				FLog.i("Decryption fail, expired key null ", TAG);
				return decryptedString;
			} else {
				AesCipher expiredCipher = AesCipher.get(expiredKey);
				decryptedMsg = expiredCipher.decrypt(msg);
				if (decryptedMsg == null) {
					FLog.i("Decryption fail! ", TAG);
					return decryptedString;
				}
			}
		}

		// The bytes are read with the platform default charset, which is UTF-8 on Android.
		decryptedString = new String(decryptedMsg, Charset.defaultCharset());
		FLog.d("decryptedString : " + decryptedString, TAG);

		// The decrypted text is returned whether or not the user update runs; a null dbHandler
		// skips the JSON parsing entirely.
		if (dbHandler != null)
			updateUserDB(decryptedString, dbHandler);

		return decryptedString;
	}

	private static void updateUserDB(String decryptedString, DBHandler dbHandler) {
		Gson gson = new Gson();
		NotiMessage[] notiMsgArray = null;

		try {
			// The input must be a JSON array; a malformed string only prints a stack trace, and
			// neither the DB nor the contacts change.
			notiMsgArray = gson.fromJson(decryptedString, NotiMessage[].class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}

		List<CoreAppUserData> userDatalist = new ArrayList<>();

		// The contact batch is filled for every item before the type switch, so ENABLED and
		// DISABLED items both update the DB and join the batch.
		for (NotiMessage notiMessage : notiMsgArray) {
			requestReviseContact(notiMessage, userDatalist);

			if (TextUtils.equals(notiMessage.type, "ENTER")
					|| TextUtils.equals(notiMessage.type, "LEAVE")
					|| TextUtils.equals(notiMessage.type, "CHATROOM_MEMBER")
					|| TextUtils.equals(notiMessage.type, "ENABLED")) {
				// The DB row is keyed by the raw userId string, while the entry stores the value
				// returned by DuidMasker.unmaskingServiceId.
				UserEntry userEntry = new UserEntry(notiMessage.data1, DuidMasker.unmaskingServiceId(notiMessage.userId), true);
				dbHandler.updateUserDB(userEntry, Long.toString(notiMessage.userId));
			} else if (TextUtils.equals(notiMessage.type, "DEREGISTERED")
					|| TextUtils.equals(notiMessage.type, "DISABLED")) {
				UserEntry userEntry = new UserEntry(notiMessage.data1, DuidMasker.unmaskingServiceId(notiMessage.userId), false);
				dbHandler.updateUserDB(userEntry, Long.toString(notiMessage.userId));
			} else {
				FLog.i("updateUserDB. Unknown notiMessage.type.", TAG);
			}
		}

		// This is sent once after the loop, even when no item was ENABLED or DISABLED and the list
		// is empty.
		CAgentUtil.requestReviseContact(userDatalist);
	}

	/**
	 * Adds one CoreAppUserData for each ENABLED or DISABLED item and ignores other types. The
	 * status is 1 for ENABLED and 0 for DISABLED, and the service ID is the long from
	 * DuidMasker.getServiceId narrowed to int.
	 */
	protected static void requestReviseContact(NotiMessage notiMsg, List<CoreAppUserData> userDatalist) {
		if (TextUtils.equals(notiMsg.type, "ENABLED")
				|| TextUtils.equals(notiMsg.type, "DISABLED")) {

			CoreAppUserData data = new CoreAppUserData(
					String.valueOf(DuidMasker.unmaskingServiceId(notiMsg.userId)), ContactType.SET.getValue());
			int serviceId = (int) DuidMasker.getServiceId(notiMsg.userId);
			data.setServiceID(serviceId);

			if (TextUtils.equals(notiMsg.type, "ENABLED")) {
				data.setServiceStatus(1);
			} else {
				data.setServiceStatus(0);
			}
			userDatalist.add(data);
		}
	}

	/**
	 * Selects items and sets the status the same way as the list overload, but sends each item at
	 * once as an ACTION_REVISE_CONTACT Intent to the ContactService component, with service_id,
	 * revise_status and revise_duid extras.
	 */
	protected static void requestReviseContact(NotiMessage notiMsg) {
		if (TextUtils.equals(notiMsg.type, "ENABLED")
				|| TextUtils.equals(notiMsg.type, "DISABLED")) {

			Intent intent = new Intent("com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT");
			intent.setClassName("com.samsung.android.coreapps",
					"com.samsung.android.coreapps.contact.transaction.ContactService");
			int serviceId = (int) DuidMasker.getServiceId(notiMsg.userId);
			intent.putExtra("service_id", serviceId);

			if (TextUtils.equals(notiMsg.type, "ENABLED")) {
				intent.putExtra("revise_status", 1);
			} else {
				intent.putExtra("revise_status", 0);
			}
			intent.putExtra("revise_duid", String.valueOf(DuidMasker.unmaskingServiceId(notiMsg.userId)));
			CommonApplication.getContext().startService(intent);
		}
	}
}
