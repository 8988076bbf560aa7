/*
 * Gives one access point for contact and profile features built on an EnhancedFeatures object. A
 * shared instance registers a push and registration callback. Contact and profile syncs run as
 * background tasks, steered by boolean flags in a Bundle. Remote requests go through
 * ProfileManager, PresenceManager or ContactsManager, with an SsfListener that turns server
 * objects into this SDK's response types; only HTTP 200 can lead to success, and other results
 * carry a message from postErrorDetails. Argument and permission exceptions thrown while starting
 * a request are posted to the listener instead of reaching the caller. Local lookups read the
 * agent database through CAgentProvider and AgentQueryHelper and return results directly.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.EnhancedProfilePushListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetGroupProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetPresenceListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetServiceProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ProfileSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SearchResponseListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPresenceListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPrivacyListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.GroupProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.ServiceProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GroupProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.Presence;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceList;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfilePushInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.SearchResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.AgentQueryHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.ProfileSyncTask;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.SyncTask;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.GetProfile4CallTransation;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.contact.ContactsManager;
import com.samsung.android.sdk.ssf.contact.PresenceManager;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetContactTokenResponse;
import com.samsung.android.sdk.ssf.contact.io.GetGroupProfileReqInfo;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceResponseInfo;
import com.samsung.android.sdk.ssf.contact.io.GetServiceProfileRequest;
import com.samsung.android.sdk.ssf.contact.io.PresenceBody;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileNumberRequest;
import com.samsung.android.sdk.ssf.contact.io.SetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/** The Class EnhancedProfile. */
@SuppressWarnings("deprecation")
public class EnhancedProfile {

	/** The api version 1. */
	public static final int API_VERSION_1 = 1;

	/** The api version 2. */
	public static final int API_VERSION_2 = 2;

	/**
	 * Log tag passed to every CLog call in this class.
	 */
	private static final String TAG = EnhancedProfile.class.getSimpleName();
	/**
	 * The features object this instance was built for. getInstance compares against it to decide
	 * whether to reuse the instance, and every method reads its context or service id from it.
	 */
	private EnhancedFeatures mEnhancedFeatures;

	/**
	 * Process-wide shared instance. It is replaced whenever getInstance receives an
	 * EnhancedFeatures that is not equal to the current one, so callers holding an older reference
	 * keep using the older object.
	 */
	private static EnhancedProfile sInstance = null;
	/**
	 * Context captured at construction. The onRegister path uses it to check join-auth support,
	 * read the sync agreement and send the post-sync broadcast.
	 */
	private Context mContext = null;

	/**
	 * Holds the client most recently fetched by setPresence or getPresenceInfo; each call
	 * overwrites it. The other request methods pass CommonApplication.getSsfClient(null) straight
	 * through without storing it.
	 */
	private SsfClient mSsfClient;

	/**
	 * Request token sent with the privacy update and matched in its callback's switch. Changing
	 * the value on one side only would send successful responses to the empty default branch, so
	 * the listener would never hear back.
	 */
	private static final int TOKEN_SET_ME_PRIVACY = 1;
	/**
	 * The only HTTP status that any callback in this class treats as success.
	 */
	private static final int HTTP_STATUS_CODE_SUCCESS = 200;

	/**
	 * Single application push listener. While it is null, push and register events start contact
	 * syncs themselves instead of being forwarded.
	 */
	private EnhancedProfilePushListener mPushListener;

	/**
	 Get the Instance of EnhancedProfile.
	 * @param enhancedFeatures the enhanced features
	 * @return the instance
	 */
	public static synchronized EnhancedProfile getInstance(@NonNull EnhancedFeatures enhancedFeatures) {
		// The first call creates the instance. Construction also initialises CPref and registers
		// the feature callback.
		if (sInstance == null) {
			sInstance = new EnhancedProfile(enhancedFeatures);
		} else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
			// A different features object gets a new instance, and its constructor registers a new
			// callback under the same feature key.
			sInstance = new EnhancedProfile(enhancedFeatures);
		}
		return sInstance;
	}

	/**
	 Get the Instance of EnhancedProfile.
	 * @param enhancedFeatures the enhanced features
	 * @param apiVersion the api version
	 * @return the instance
	 */
	public static synchronized EnhancedProfile getInstance(@NonNull EnhancedFeatures enhancedFeatures, int apiVersion) {
		// Same reuse rule as the single-argument overload. Reusing an instance still runs the
		// version updates below.
		if (sInstance == null) {
			sInstance = new EnhancedProfile(enhancedFeatures);
		} else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
			sInstance = new EnhancedProfile(enhancedFeatures);
		}

		// The version is written on every call, even when the instance is reused. For example,
		// getInstance(f, API_VERSION_2) stores the string "2" in CPref and passes 2 to
		// ContactsManager.
		CPref.setAPIVersion(String.valueOf(apiVersion));

		ContactsManager.setApiVersion(apiVersion);
		return sInstance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private EnhancedProfile(EnhancedFeatures enhancedFeatures) {
		mEnhancedFeatures = enhancedFeatures;

		// CPref is initialised before anything in this class reads or writes preferences.
		CPref.init(enhancedFeatures.getContext());

		mContext = enhancedFeatures.getContext();

		// Java runs instance field initializers before the constructor body, so
		// enhancedFeatureInterface is already assigned when it is registered here.
		mEnhancedFeatures.registerFeature(EnhancedFeatureInterface.EnhancedProfile_2, enhancedFeatureInterface);
	}

	/**
	 Add profile push listener.
	 *
	 * @param listener to receive Push
	 */
	public void addProfilePushListener(@NonNull EnhancedProfilePushListener listener) {
		// Replaces any earlier listener. From then on, push and register events go to this
		// listener and no longer trigger automatic syncs.
		mPushListener = listener;
	}

	/**
	 Start contact sync.
	 *
	 * @param context the context
	 * @param bundle describe what actions are to be synced
	 * @param listener to receive success or error callbacks when syncing contacts
	 */
	private void startContactSync(final Context context, final Bundle bundle, final ContactSyncListener listener, DownloadImageListener downloadImageListener) {

		// A null context or bundle is only logged. The listener gets no callback in that case.
		if (context != null && bundle != null) {
			// THREAD_POOL_EXECUTOR lets this sync run alongside other AsyncTasks instead of
			// queueing behind them on the serial default. The bundle is the task's only parameter
			// and tells it which actions to perform.
			new SyncTask(context, listener, downloadImageListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
		} else {
			CLog.e("startContactSync() context is null - return", TAG);
		}
	}

	/**
	 Start profile sync.
	 *
	 * @param context the context
	 * @param bundle describe what actions are to be synced
	 * @param listener  to receive success or error callbacks when syncing contacts
	 */
	private void startProfileSync(final Context context, final Bundle bundle, final ProfileSyncListener listener) {

		if (context != null && bundle != null) {
			// Same launch pattern as startContactSync, using ProfileSyncTask. A null context or
			// bundle is only logged and the listener is not called.
			new ProfileSyncTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
		} else {
			CLog.e("startProfileSync() context is null - return", TAG);
		}
	}

	/**
	 Set profile setting.
	 *
	 * @param showActualEmailAddress Show the actual email information in a contact profile
	 * @param showActualAddress Show the actual address information in a contact profile
	 * @param anniversaryAddress Show the actual event information in a contact profile
	 * @param comapnyInforAddress the Show the actual organisation information in a contact profile
	 */
	public void setProfileSetting(boolean showActualEmailAddress, boolean showActualAddress, boolean anniversaryAddress, boolean comapnyInforAddress) {
		// Each flag becomes 1 or 0 and is stored under its own CPref item key. For example,
		// showActualAddress=true stores 1 under address_checking, and comapnyInforAddress=false
		// stores 0 under organisation_checking.
		int email = showActualEmailAddress ? 1 : 0;
		int company = comapnyInforAddress ? 1 : 0;

		int address = showActualAddress ? 1 : 0;

		int event = anniversaryAddress ? 1 : 0;

		if (email != -1) {
			CPref.setContactAgentIndividualItemsEnabled("email_checking", email);
		}

		if (company != -1) {
			CPref.setContactAgentIndividualItemsEnabled("organisation_checking", company);
		}

		if (address != -1) {
			CPref.setContactAgentIndividualItemsEnabled("address_checking", address);
		}

		if (event != -1) {
			CPref.setContactAgentIndividualItemsEnabled("date_checking", event);
		}
	}

	/**
	 Sync feature user profile to server. The my profile to be uploaded.
	 *
	 * @param listner the listner
	 */
	public void syncProfile(@NonNull final ProfileSyncListener listner) {
		CLog.d("Sync Profile - Profile Sync", TAG);
		Bundle bundle = new Bundle();
		// This single flag asks ProfileSyncTask to upload the user's own profile. No other bundle
		// keys are set.
		bundle.putBoolean("extra_action_upload_profile_on", true);
		try {
			startProfileSync(mEnhancedFeatures.getContext(), bundle, listner);
		} catch (final IllegalArgumentException e) {
			// Exceptions thrown while starting the task are posted through CommonApplication.post,
			// so the listener hears about them after this method has returned rather than during
			// the call.
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}

	/**
	 Sync contact - uploading local contact and getting server's contact.
	 *
	 * @param listner to listen for the successful completion of syncing contacts
	 * @param downloadImageListener to return image uri as file path
	 */
	public void syncLocalContact(@NonNull final ContactSyncListener listner, DownloadImageListener downloadImageListener) {
		CLog.d("Sync contacts - syncLocalContacts", TAG);
		Bundle bundle = new Bundle();
		// A full manual sync. It uploads local contacts, fetches server contacts, and sets polling
		// to false.
		bundle.putBoolean("extra_manual_contact_sync", true);
		bundle.putBoolean("extra_get_contact_from_server", true);
		bundle.putBoolean("extra_get_polling", false);
		// Delegates to the Bundle overload, which performs the launch and the error posting.
		syncLocalContact(bundle, listner, downloadImageListener);
	}

	/**
	 Syncs local contact and gets server's contacts.
	 *
	 * @param bundle contains details of actions to perform
	 * @param listner to listen for the successful completion of syncing contacts
	 * @param downloadImageListener to return image uri as file path 
	 */
	public void syncLocalContact(final Bundle bundle, @NonNull final ContactSyncListener listner, DownloadImageListener downloadImageListener) {

		CLog.d("Sync contacts - syncLocalContacts", TAG);
		try {
			// A null bundle passed by the caller is only logged inside startContactSync, and the
			// listener receives no callback.
			startContactSync(mEnhancedFeatures.getContext(), bundle, listner, downloadImageListener);
		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}

	/**
	 Sync contact since last sync - get server's changes made since the last sync,
	 so that the changes are reflected on the Local DB.
	 *
	 * @param listner to listen for the successful completion of syncing contacts
	 * @param downloadImageListener to return image uri as file path
	 */
	public void syncContactSinceLastSync(@NonNull final ContactSyncListener listner, DownloadImageListener downloadImageListener) {

		CLog.d("Sync contacts - syncContactsSinceLastSync", TAG);
		final Bundle bundle = new Bundle();

		// Unlike syncLocalContact, this sets polling to true and omits
		// extra_get_contact_from_server, so the task handles only the changes since the last sync.
		// The push handler calls this method when no push listener is set.
		bundle.putBoolean("extra_manual_contact_sync", true);
		bundle.putBoolean("extra_get_polling", true);
		try {
			startContactSync(mEnhancedFeatures.getContext(), bundle, listner, downloadImageListener);
		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listner.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}

	/**
	 Set Contacts - upload local contact to the server.
	 *
	 * @param listener to listen for the successful completion of syncing contacts
	 * @param downloadImageListener to return image uri as file path
	 */
	public void setContacts(@NonNull final ContactSyncListener listener, DownloadImageListener downloadImageListener) {

		CLog.d("Sync native contacts to server.", TAG);

		Bundle bundle = new Bundle();
		// Only the upload flag is set; the task is not asked to fetch from the server.
		bundle.putBoolean("extra_set_contact", true);
		try {
			startContactSync(mEnhancedFeatures.getContext(), bundle, listener, downloadImageListener);
		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}

	/**
	 Get Contact - get everyone profile change from server.
	 *
	 * @param listener to listen for the successful completion of syncing contacts
	 * @param downloadImageListener to return image uri as file path
	 */
	public void getContacts(@NonNull final ContactSyncListener listener, DownloadImageListener downloadImageListener) {

		CLog.d("Get contact details from server.", TAG);
		Bundle bundle = new Bundle();
		// Fetches changes from the server with polling enabled and requests no upload.
		bundle.putBoolean("extra_get_contact", true);
		bundle.putBoolean("extra_get_polling", true);
		try {
			startContactSync(mEnhancedFeatures.getContext(), bundle, listener, downloadImageListener);
		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}

	/**
	 To check whether the contact service is enabled or not.
	 * @param context the context
	 * @return the service status of the contact service
	 */
	public static int isContactServiceEnabled(Context context) {
		// Static, so it can be called without an instance and before getInstance.
		int isContactServiceEnabled =  EasySignUpInterface.getServiceStatus(context, 0);
		return isContactServiceEnabled;
	}


	/**
	 * Sets the privacy settings for the logged in user. This call is used to set the different levels of privacy.
	 *
	 * @param privacyLevel the privacy level
	 * @param selectedMembers the list of phone numbers to whom the privacy level is set. Required for the
	 * PRIVACY_FAVORITES and PRIVACY_SELECTED levels.
	 * @param listener the privacy listener
	 */
	public void setUserPrivacy(@NonNull PrivacyConstants privacyLevel, final ArrayList<String> selectedMembers, @NonNull final SetPrivacyListener listener) {
		final int privacy = privacyLevel.getValue();

		// The favourites and selected levels need an explicit member list. A null list is
		// rejected, but an empty list is accepted and produces a request with no members.
		if (privacy == PrivacyConstants.PRIVACY_FAVORITES.getValue() || privacy == PrivacyConstants.PRIVACY_SELECTED.getValue()) {
			if (selectedMembers == null) {
				CLog.d("selectedMembers cannot be null for 'Selected' or 'Favourites' privacy level", TAG);
				if (listener != null) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "selectedMembers cannot be null for 'Selected' or 'Favourites' privacy level"));
						}
					});
				}
				// Returns before any preference is written or any request is built.
				return;
			}
		}

		final ArrayList<ContactRequestInfo> privacyArray = new ArrayList<ContactRequestInfo>();

		// On devices for which getIsSupportedSamsungDevice() is false, the level is written to
		// CPref before the server is contacted, so this stored value changes even if the request
		// later fails.
		if (!CommonFeature.getIsSupportedSamsungDevice()) {
			CPref.setContactAgentPrivacySettings(String.valueOf(privacy));
		}

		if (privacy == PrivacyConstants.PRIVACY_FAVORITES.getValue() || privacy == PrivacyConstants.PRIVACY_SELECTED.getValue()) {
			// Each phone number becomes one ContactRequestInfo, in list order. For example,
			// ["111", "222"] gives two entries. For any other level, privacyArray stays empty.
			Iterator<String> li = selectedMembers.iterator();
			while (li.hasNext()) {
				ContactRequestInfo cre = new ContactRequestInfo();
				cre.setPhoneNumber(li.next());
				privacyArray.add(cre);
			}
		}
		// The level is sent as a decimal string. The callback parses it back with
		// PrivacyConstants.fromString to record the confirmed level.
		final PrivacyRequestInfo entry = new PrivacyRequestInfo(String.valueOf(privacy), privacyArray);

		SsfListener listner = new SsfListener() {

			@Override
			public void onProgress(int progressWhat, int bytes, Object userData) {
			}

			@SuppressWarnings("null")
			@Override
			public void onResponse(int token, Object response, SsfResult ssfResult, Object userData) {
				// Success needs both a non-null response and HTTP 200. Any other result goes to
				// onError with the HTTP code and the message mapped from resultCode. These
				// listener calls run directly on the callback, not through CommonApplication.post.
				if (response != null && ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
					switch (token) {

					case TOKEN_SET_ME_PRIVACY:
						if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							// CPref.setPrivacy runs only after the server confirms, unlike the
							// unconditional write earlier in this method.
							CPref.setPrivacy(PrivacyConstants.fromString(entry.getLevel()));
							CLog.i("ME Privacy successfully updated.", TAG);
							if (listener != null) {
								listener.onSuccess(new ProfileBaseResponse());
							}
						}
						break;
					default:
					}
				} else {
					if (listener != null) {
						listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
					}
				}
			}
		};
		try {
			// The SSF client comes from CommonApplication each time. Exceptions thrown here are
			// reported asynchronously, like the other request methods.
			ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null), entry, TOKEN_SET_ME_PRIVACY, listner);
		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
				}
			});
		}
	}


	/**
	 Set presence for the logged in user for the service id of the enhanced features.
	 *
	 * @param presenceList the presence list to set
	 * @param listener the presence listener
	 */
	public void setPresence(@NonNull final ArrayList<Presence> presenceList, @NonNull final SetPresenceListener listener) {
		// Uses the service id of the features object this instance was built for.
		setPresence(mEnhancedFeatures.getServiceId(), presenceList, listener);
	}


	/**
	 Sets the presence for the logged in user for a particular service.
	 *
	 * <PRE>
	 * Each Presence of the list has the following attributes
	 *       1) ID of the presence for the service.
	 *       2) Value of the presence.
	 *       3) Detailed message on the activity the user is currently doing.
	 *       4) Time in hours for which the presence is valid.
		</PRE>
	 * @param serviceId the service id
	 * @param presenceList the presence list to be set.
	 * @param listener the presence listener
	 */
	public void setPresence(final int serviceId, @NonNull final ArrayList<Presence> presenceList, @NonNull final SetPresenceListener listener) {
		// A null or empty list posts an error, and no request is sent.
		if (presenceList != null && presenceList.size() > 0) {
			final ArrayList<PresenceBody> presence = new ArrayList<PresenceBody>();
			// Copies the four fields of each Presence one to one into a PresenceBody, keeping the
			// list order.
			for (int count = 0; count < presenceList.size(); count++) {
				Presence presenceSetRequest = presenceList.get(count);
				PresenceBody presenceBody = new PresenceBody();
				presenceBody.id = presenceSetRequest.id;
				presenceBody.val = presenceSetRequest.val;
				presenceBody.msg = presenceSetRequest.msg;
				presenceBody.expr_hh = presenceSetRequest.expr_hh;

				presence.add(presenceBody);
			}

			SetPresenceRequestInfo setPresenceRequestInfo = new SetPresenceRequestInfo();
			setPresenceRequestInfo.presences = presence;
			SsfListener ssfListener = new SsfListener() {

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}

				@Override
				public void onResponse(int what, Object result, SsfResult ssfResult, Object userData) {
					// Only the HTTP status is checked. The response object is not read, and the
					// listener always receives an empty ProfileBaseResponse.
					if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						listener.onSuccess(new ProfileBaseResponse());
					} else {
						listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
					}
				}
			};
			try {
				mSsfClient = CommonApplication.getSsfClient(null);
				// Sent with request token 0. The callback ignores the token.
				PresenceManager.setPresence(mSsfClient, setPresenceRequestInfo, serviceId, 0, ssfListener);
			} catch (final IllegalArgumentException e) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				});
			} catch (final SecurityException se) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				});
			}
		} else {
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "Presence list cannot be empty"));
					}
				});
			}
		}
	}

	/**
	 To get the presence information of users by giving unique IDs.
	 *
	 * @param duidList the list of device unique ids whose presence information is required
	 * @param listener the listener
	 */
	public void getPresenceInfo(@NonNull final ArrayList<String> duidList, @NonNull final GetPresenceListener listener) {
		// A null or empty duid list posts an error instead of sending a request.
		if (duidList != null && duidList.size() > 0) {
			GetPresenceRequestInfo getPresenceRequestInfo = new GetPresenceRequestInfo();
			getPresenceRequestInfo.duidList = duidList;
			SsfListener listner = new SsfListener() {

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}

				@Override
				public void onResponse(int token, Object response, SsfResult ssfResult, Object userData) {

					if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						PresenceResponse presenceGetResponse = new PresenceResponse();
						ArrayList<PresenceList> prscListApp = new ArrayList<PresenceList>();
						presenceGetResponse.prscList = prscListApp;
						// The response is cast without a type check, unlike the profile callbacks.
						GetPresenceResponseInfo getPresenceResponseInfo = (GetPresenceResponseInfo) response;
						ArrayList<com.samsung.android.sdk.ssf.contact.io.PresenceList> prscList = getPresenceResponseInfo.prscList;

						// The server's presence list is written into the local agent database
						// before it is converted and handed to the listener.
						AgentQueryHelper.insertOrUpdatePresenceDetails(mEnhancedFeatures.getContext(), prscList);

						// Copies the server tree level by level: each duid, then each service id,
						// then each presence item. For example, two duids, each with one service
						// holding three presences, give two PresenceList objects, each with one
						// PresenceInfo containing three Presence entries.
						for (int count = 0; count < prscList.size(); count++) {
							PresenceList presenceGetResponseInfo = new PresenceList();
							presenceGetResponseInfo.duid = prscList.get(count).duid;
							ArrayList<PresenceInfo> svcListApp = new ArrayList<PresenceInfo>();

							for (int j = 0; j < prscList.get(count).svcList.size(); j++) {
								PresenceInfo presenceSvcListInfoApp = new PresenceInfo();
								presenceSvcListInfoApp.sid = prscList.get(count).svcList.get(j).sid;
								ArrayList<Presence> prscApp = new ArrayList<Presence>();

								for (int k = 0; k < prscList.get(count).svcList.get(j).prsc.size(); k++) {
									Presence presenceSetRequestApp = new Presence();
									presenceSetRequestApp.id = prscList.get(count).svcList.get(j).prsc.get(k).id;
									presenceSetRequestApp.val = prscList.get(count).svcList.get(j).prsc.get(k).val;
									presenceSetRequestApp.msg = prscList.get(count).svcList.get(j).prsc.get(k).msg;
									presenceSetRequestApp.expr_hh = prscList.get(count).svcList.get(j).prsc.get(k).expr_hh;
									prscApp.add(presenceSetRequestApp);
								}
								presenceSvcListInfoApp.prsc = prscApp;
								svcListApp.add(presenceSvcListInfoApp);
							}

							presenceGetResponseInfo.svcList = svcListApp;

							prscListApp.add(presenceGetResponseInfo);
						}
						listener.onSuccess(presenceGetResponse);
					} else {
						listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
					}
				}
			};
			try {
				mSsfClient = CommonApplication.getSsfClient(null);
				PresenceManager.getPresence(mSsfClient, getPresenceRequestInfo, 0, listner);
			} catch (final IllegalArgumentException e) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				});
			} catch (final SecurityException se) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				});
			}
		} else {
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "Duid list cannot be empty"));
					}
				});
			}
		}
	}

	/**
	 Gets the user profile based on the phone number.
	 *
	 * @param msisdn the phone number whose profile is required
	 * @param token the request token
	 * @param listener the listener
	 */
	public void getUserProfile(@NonNull final String msisdn, int token, @NonNull final GetProfileListner listener) {

		// TextUtils.isEmpty treats both null and "" as empty, so both post the error.
		if (TextUtils.isEmpty(msisdn)) {
			CLog.d("msisdn cannot be Empty ", TAG);
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "msisdn cannot be null"));
					}
				});
			}
		} else {
			final SsfListener listner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int token, Object response, SsfResult ssfResult, Object userData) {
					// Success needs a non-null response and HTTP 200; anything else goes to
					// onError.
					if (response != null && ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("Profile details success.", TAG);
							ProfileDetails profileDetails = null;
							ContactResponse profileResponse = null;
							try {
								// If the response is not a ContactResponse, the cast fails and is
								// logged, and the listener still receives onSuccess, with null
								// details.
								profileResponse = (ContactResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							if (profileResponse != null) {
								profileDetails = Utils.contactResponseToProfileDetails(profileResponse);
							}
							if (listener != null) {
								listener.onSuccess(profileDetails);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};
			try {
				// The caller's token is passed to ProfileManager. This callback does not inspect
				// the token it receives back.
				ProfileManager.getProfile(CommonApplication.getSsfClient(null), msisdn, token, listner);
			} catch (final IllegalArgumentException e) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				});
			} catch (final SecurityException se) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				});
			}
		}

	}

	/**
	 Gets the user profiles for the requested device unique IDs.
	 *
	 * @param groupProfileRequest the group profile request
	 * @param token the request token
	 * @param listener the listener
	 */
	public void getGroupProfileInfo(@NonNull final GroupProfileRequest groupProfileRequest, final int token, @NonNull final GetGroupProfileListner listener) {

		// Rejects a null request or a duid list that is null or empty, posting the error
		// asynchronously.
		if (groupProfileRequest == null || groupProfileRequest.getDuidList() == null || groupProfileRequest.getDuidList().size() <= 0) {
			CLog.d("GetGroupProfileReq cannot be null ", TAG);
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "GetGroupProfileReq cannot be null"));
					}
				});
			}
		} else {
			// Only the type and the duid list are copied into the SSF request.
			final GetGroupProfileReqInfo getGroupProfileReqInfo = new GetGroupProfileReqInfo();
			getGroupProfileReqInfo.setType(groupProfileRequest.getType());
			getGroupProfileReqInfo.setDuidList(groupProfileRequest.getDuidList());
			final SsfListener listner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int token, Object response, SsfResult ssfResult, Object userData) {
					if (response != null && ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("getGroupProfileInfo successfully updated.", TAG);
							GroupProfileDetails groupProfileDetails = new GroupProfileDetails();
							ContactsListResponse contactsListResponse = null;
							try {
								contactsListResponse = (ContactsListResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							// Only non-null entries are converted. If the list is missing or
							// empty, the listener still gets onSuccess with a GroupProfileDetails
							// whose setCts was never called.
							if (contactsListResponse != null && contactsListResponse.getContactsList() != null && contactsListResponse.getContactsList().size() > 0) {
								ArrayList<ProfileDetails> profileDetailsList = new ArrayList<ProfileDetails>();
								ProfileDetails profileDetails;
								ContactResponse contactResponse;
								for (int j = 0; j < contactsListResponse.getContactsList().size(); j++) {
									contactResponse = contactsListResponse.getContactsList().get(j);
									if (contactResponse != null) {
										profileDetails = Utils.contactResponseToProfileDetails(contactResponse);
										profileDetailsList.add(profileDetails);
									}
								}
								groupProfileDetails.setCts(profileDetailsList);
							}
							if (listener != null) {
								listener.onSuccess(groupProfileDetails);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};

			try {
				ProfileManager.getProfileForGroup(CommonApplication.getSsfClient(null), getGroupProfileReqInfo, token, listner);
			} catch (final IllegalArgumentException e) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				});
			} catch (final SecurityException se) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				});
			}
		}
	}

	/**
	 The user service profile details based on MSISDN.
	 *
	 * <PRE>
	 		Profile contains the following attributes:
	                1. Service ID 
	                2. DUID
	                3. MSISDN
	</PRE>
	 * @param serviceProfileRequest the service profile request
	 * @param token the request token
	 * @param listener the listener
	 */
	public void getServiceProfileInfo(@NonNull final ServiceProfileRequest serviceProfileRequest, final int token, @NonNull final GetServiceProfileListner listener) {

		// Same rejection rule as getGroupProfileInfo, applied to the msisdn list.
		if (serviceProfileRequest == null || serviceProfileRequest.getMsisdnList() == null || serviceProfileRequest.getMsisdnList().size() <= 0) {
			CLog.d("ServiceProfileRequest cannot be null ", TAG);
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "ServiceProfileRequest cannot be null"));
					}
				});
			}
		} else {
			// Only the msisdn list is forwarded to the server request.
			GetServiceProfileRequest getServiceProfileRequest = new GetServiceProfileRequest();
			getServiceProfileRequest.setMsisdnList(serviceProfileRequest.getMsisdnList());
			final SsfListener listner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int token, Object response, SsfResult ssfResult, Object userData) {
					if (response != null && ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (ssfResult.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("GetServiceProfileRequest successfully updated.", TAG);
							ServiceProfileResponse serviceProfileResponse = new ServiceProfileResponse();
							ContactsListResponse contactsListResponse = null;
							try {
								contactsListResponse = (ContactsListResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							if (contactsListResponse != null && contactsListResponse.getContactsList() != null && contactsListResponse.getContactsList().size() > 0) {
								ArrayList<ServiceProfileDetails> serviceProfileList = new ArrayList<ServiceProfileDetails>();
								ServiceProfileDetails serviceProfileDetails;
								ContactResponse contactResponse;
								// Each non-null entry is reduced to three fields: duid, msisdn and
								// service id. The full profile conversion used by
								// getGroupProfileInfo is not applied here.
								for (int j = 0; j < contactsListResponse.getContactsList().size(); j++) {
									contactResponse = contactsListResponse.getContactsList().get(j);
									if (contactResponse != null) {
										serviceProfileDetails = new ServiceProfileDetails();
										serviceProfileDetails.setDuid(contactResponse.getDeviceuniqueId());
										serviceProfileDetails.setMsisdn(contactResponse.getMsisdn());
										serviceProfileDetails.setServiceId(contactResponse.getServiceId());
										serviceProfileList.add(serviceProfileDetails);
									}
								}
								serviceProfileResponse.setContactList(serviceProfileList);
							}
							if (listener != null) {
								listener.onSuccess(serviceProfileResponse);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, postErrorDetails(ssfResult)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};

			try {
				ProfileManager.getProfileForService(CommonApplication.getSsfClient(null), getServiceProfileRequest, token, listner);
			} catch (final IllegalArgumentException e) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				});
			} catch (final SecurityException se) {
				CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				});
			}
		}
	}

	/**
	 Clears the local database, deletes the user settings and corresponding contact details.
	 */
	public void clearDB() {
		// Clears CPref first, then the local database. CPref is the store this class also uses for
		// the API version, privacy level and contact token. onDeregister runs this same method.
		CPref.clearAllPreference();
		AgentQueryHelper.clearLocalDB(mEnhancedFeatures.getContext());
		CLog.i("Cleared local Data files", TAG);
	}

	/**
	 * The callback registered in the constructor. Its three methods cover push delivery,
	 * registration and deregistration, and they share state with the class through mPushListener
	 * and mContext.
	 */
	private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

		@Override
		public void onPushReceive(Context context, Intent intent, int pushType) {
			CLog.d("Received Contact Push", TAG);
			if (mPushListener != null) {
				Long timeStamp;
				// mPushListener is read at event time, so a listener added after construction
				// still receives later pushes.
				String sessionInfo = intent.getStringExtra("sessionInfo");
				String appData = intent.getStringExtra("appData");
				// push type 1 carries the time stamp as a string extra
				if (pushType == 1) {
					String tt = intent.getStringExtra("timeStamp");
					timeStamp = Long.parseLong(tt);
				} else {
					// Other push types carry the time stamp as a long extra, and -1 stands in when
					// it is absent.
					timeStamp = intent.getLongExtra("timeStamp", -1);
				}

				// Forwards the push to the application and starts no sync.
				mPushListener.onPushReceive(new ProfilePushInfo(pushType, sessionInfo, appData, timeStamp));

			} else {
				// With no push listener set, a push triggers an incremental sync whose listeners
				// only log.
				syncContactSinceLastSync(new ContactSyncListener() {

					@Override
					public void onSuccess(ProfileBaseResponse profileBaseResponse) {
						CLog.i("onReceive Contact Push syncLocalContacts success", TAG);
					}

					@Override
					public void onError(ProfileErrorResponse error) {
						CLog.i("onReceive Contact Push syncLocalContacts Errors", TAG);
					}

				}, new DownloadImageListener() {

					@Override
					public void onSuccess(DownloadImageResponse profileBaseResponse) {
						CLog.i("onReceive Contact Push OnDownloadImageListener success : " + profileBaseResponse.getImageLocalFilePath(), TAG);
						CLog.i("onReceive Contact Push OnDownloadImageListener success : " + profileBaseResponse.getRawId(), TAG);
					}

					@Override
					public void onError(ProfileErrorResponse error) {
						CLog.i("onReceive Contact Push OnDownloadImageListener Errors", TAG);
					}
				});
			}
		}

		@Override
		public void onRegister() {
			CLog.d("onRegister", TAG);
			if (mPushListener != null) {
				// With a listener set, registration is forwarded and no sync starts.
				mPushListener.onRegister(new ProfileBaseResponse());
			} else {
				ContactSyncListener contactSyncListener = new ContactSyncListener() {

					@Override
					public void onSuccess(ProfileBaseResponse profileBaseResponse) {
						CLog.i("onRegister syncLocalContacts success", TAG);

						// After a successful registration sync, a broadcast with a fixed action is
						// sent. It is skipped if mContext is null.
						if (mContext != null) {
							Intent intent = new Intent("com.samsung.android.coreapps.contact.ACTION_CONTACT_REGISTER");
							mContext.sendBroadcast(intent);
						}
					}

					@Override
					public void onError(ProfileErrorResponse error) {
						CLog.i("onRegister syncLocalContacts Errors", TAG);
					}
				};

				DownloadImageListener downloadImageListener = new DownloadImageListener() {

					@Override
					public void onSuccess(DownloadImageResponse profileBaseResponse) {
						CLog.i("OnDownloadImageListener success : " + profileBaseResponse.getImageLocalFilePath(), TAG);
						CLog.i("OnDownloadImageListener success : " + profileBaseResponse.getRawId(), TAG);
					}

					@Override
					public void onError(ProfileErrorResponse error) {
						CLog.i("OnDownloadImageListener Errors", TAG);
					}
				};

				// When join-auth is supported, the sync runs only if the user has agreed to
				// contact sync. Otherwise it always runs.
				if (CommonFeature.supportCoreAppsJoinAuth(mContext)) {
					CLog.d("Support CoreAppsJoinAuth", TAG);
					boolean isContactSyncAgreed = EasySignUpInterface.getContactSyncAgreement(mContext);
					if (isContactSyncAgreed) {
						syncLocalContact(contactSyncListener, downloadImageListener);
					}
				} else {
					CLog.d("Not Support CoreAppsJoinAuth", TAG);
					syncLocalContact(contactSyncListener, downloadImageListener);
				}
			}
		}

		@Override
		public void onDeregister() {
			CLog.d("onDeregister", TAG);
			// Deregistration wipes preferences and local contact data through clearDB.
			clearDB();
		}
	};

	/**
	 * Queries the sync_data table. The cursor may be null, and the caller owns any returned cursor
	 * and must close it.
	 */
	public Cursor readContactList(String[] columns, String selection, String[] selectionArg, String groupBy) {
		CAgentProvider agentProv = new CAgentProvider(mEnhancedFeatures.getContext());
		Cursor contactListCursor = agentProv.query("sync_data", columns, selection, selectionArg, groupBy);

		if (contactListCursor != null) {
			CLog.d("readContactList - cursor count : " + contactListCursor.getCount(), TAG);
		} else {
			CLog.d("readContactList - cursor is null", TAG);
		}
		return contactListCursor;
	}

	public Cursor getBuddyInfo(@NonNull final String phoneNumber, int dataType) {

		Cursor cursor = null;
		StringBuilder selection = new StringBuilder();
		// An empty or null number skips the query and returns null.
		if (!TextUtils.isEmpty(phoneNumber)) {
			CLog.d("getBuddyInfo : " + phoneNumber, TAG);
			// The number is bound as a selection argument, while dataType is written into the SQL
			// as an integer. For example, dataType 3 gives "data1 = ? and mimetype = 3".
			selection.append("data1").append(" = ?").
					append(" and ");
			selection.append("mimetype").
					append(" = ").append(Integer.toString(dataType)).append("");
			// The lookup value is the number after NumberUtils.normalizeNumber, so it matches only
			// rows whose data1 holds that same normalized form.
			cursor = readContactList(null, selection.toString(), new String[]{NumberUtils.normalizeNumber(phoneNumber)}, null);
		}
		return cursor;
	}

	public String getProfileImageByMsisdn(@NonNull String msisdn, int type) {
		String profileImage = null;
		// Two-step lookup: msisdn to raw contact id, then raw id plus type to an image string. The
		// result is null for an empty msisdn or when no raw id is found.
		if (!TextUtils.isEmpty(msisdn)) {
			String coreAppsContactRawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mEnhancedFeatures.getContext(), msisdn);
			if (coreAppsContactRawId != null) {
				profileImage = AgentQueryHelper.getProfileImage(mEnhancedFeatures.getContext(), coreAppsContactRawId, type);
			}
		}
		return profileImage;
	}

	public String getProfileImageByDuid(@NonNull String duid, int type) {
		String profileImage = null;
		if (!TextUtils.isEmpty(duid)) {
			// Same two-step lookup as getProfileImageByMsisdn, keyed by duid instead of msisdn.
			String coreAppsContactRawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mEnhancedFeatures.getContext(), duid);
			if (coreAppsContactRawId != null) {
				profileImage = AgentQueryHelper.getProfileImage(mEnhancedFeatures.getContext(), coreAppsContactRawId, type);
			}
		}
		return profileImage;
	}

	public int getProfileImageNumberByMsisdn(@NonNull String msisdn) {
		// Returns -1 for an empty msisdn and 0 when no raw id is found, so callers can tell bad
		// input apart from an unknown contact.
		if (TextUtils.isEmpty(msisdn)) {
			return -1;
		}
		String coreAppsContactRawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mEnhancedFeatures.getContext(), msisdn);

		int profileImageNumber = 0;
		if (coreAppsContactRawId != null) {
			profileImageNumber = AgentQueryHelper.getProfileImageNumber(mEnhancedFeatures.getContext(), coreAppsContactRawId);
		}
		return profileImageNumber;
	}

	public int getProfileImageNumberByDuid(@NonNull String duid) {

		// Same -1 and 0 convention as getProfileImageNumberByMsisdn, keyed by duid.
		if (TextUtils.isEmpty(duid)) {
			return -1;
		}

		String coreAppsContactRawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mEnhancedFeatures.getContext(), duid);

		int profileImageNumber = 0;
		if (coreAppsContactRawId != null) {
			profileImageNumber = AgentQueryHelper.getProfileImageNumber(mEnhancedFeatures.getContext(), coreAppsContactRawId);
		}
		return profileImageNumber;
	}

	public boolean isCoreAppsUser(@NonNull String msisdn) {
		boolean isCoreAppsUser = false;
		if (!TextUtils.isEmpty(msisdn)) {
			String coreAppsContactId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mEnhancedFeatures.getContext(), msisdn);

			// A null or empty raw id both count as not a user. Only a non-empty id found for the
			// msisdn returns true.
			if (coreAppsContactId != null && !coreAppsContactId.isEmpty()) {
				isCoreAppsUser = true;
			}
		}
		return isCoreAppsUser;
	}
	/**
	 Contact can be searched based on the term provided as input parameter. A cached contact token is
	 used when still valid, otherwise a new one is requested before searching.
	 *
	 * @param duid the duid against with the search is to be done
	 * @param term The search term with which a contact is searched.
	 * @param listener receives the list of found profiles and their count
	 */
	public void searchContact(@NonNull final String duid, @NonNull final String term, @NonNull final SearchResponseListner listener) {

		// Both duid and term must be non-empty; otherwise an error is posted and nothing is sent.
		if (TextUtils.isEmpty(duid) || TextUtils.isEmpty(term)) {
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "Duid or keyword cannot be empty"));
					}
				});
			}
		} else {

			final SsfListener listner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int reqWhat, Object response, SsfResult result, Object userData) {
					if (response != null && result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("searchContact successfully updated.", TAG);
							SearchResponse searchResponse = new SearchResponse();
							ContactSearchResponse contactSearchResponse = null;
							try {
								contactSearchResponse = (ContactSearchResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							// If the cast fails or the result list is null, the listener still
							// gets onSuccess with an empty SearchResponse.
							if (contactSearchResponse != null && contactSearchResponse.getResult() != null) {
								// A zero count sets the result list to null rather than an empty
								// list.
								if (contactSearchResponse.getResult_count() == 0) {
									searchResponse.setResult_count(0);
									searchResponse.setResult(null);
								} else {
									// The count comes from the server, while the list holds only
									// non-null entries, so the two can differ. For example, a
									// count of 3 with one null entry gives a count of 3 and a list
									// of 2.
									searchResponse.setResult_count(contactSearchResponse.getResult_count());
									ArrayList<ProfileDetails> profileDetailsList = new ArrayList<ProfileDetails>();
									ProfileDetails profileDetails;
									ContactResponse contactResponse;
									for (int j = 0; j < contactSearchResponse.getResult().size(); j++) {
										contactResponse = contactSearchResponse.getResult().get(j);
										if (contactResponse != null) {
											profileDetails = Utils.contactResponseToProfileDetails(contactResponse);
											profileDetailsList.add(profileDetails);
										}
									}
									searchResponse.setResult(profileDetailsList);
								}
							}
							if (listener != null) {
								listener.onSuccess(searchResponse);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(result.httpStatusCode, postErrorDetails(result)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};

			// Second stage, used when no cached token is available. It fetches a contact token,
			// caches it with its expiry, then runs the same search with it.
			final SsfListener tokenListner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int reqWhat, Object response, SsfResult result, Object userData) {
					if (response != null && result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("Get Contact Token success", TAG);
							GetContactTokenResponse getContactTokenResponse = null;
							try {
								getContactTokenResponse = (GetContactTokenResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							if (getContactTokenResponse != null) {
								if (!TextUtils.isEmpty(getContactTokenResponse.contact_token)) {
									// Caching happens before searching, so later searches reuse
									// this token until CPref no longer returns it.
									CPref.setContactToken(getContactTokenResponse.expire_time, getContactTokenResponse.contact_token);
									try {
										ContactsManager.searchContact(CommonApplication.getSsfClient(null), duid, term, getContactTokenResponse.contact_token, 1, listner);
									} catch (final IllegalArgumentException e) {
										CommonApplication.post(new Runnable() {
											@Override
											public void run() {
												listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
											}
										});
									} catch (final SecurityException se) {
										CommonApplication.post(new Runnable() {
											@Override
											public void run() {
												listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
											}
										});
									}
								}
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(result.httpStatusCode, postErrorDetails(result)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};
			// The current time is passed so CPref can judge whether the cached token is still
			// valid.
			Long currentTimeStamp = System.currentTimeMillis();
			CLog.e("currentTimeStamp = " + currentTimeStamp, TAG);
			String token = CPref.getContactToken(currentTimeStamp);
			// A non-empty cached token allows a single round trip. Otherwise the token fetch runs
			// first and the search is chained from tokenListner.
			if (!TextUtils.isEmpty(token)) {
				try {
					ContactsManager.searchContact(CommonApplication.getSsfClient(null), duid, term, token, 1, listner);
				} catch (final IllegalArgumentException e) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
						}
					});
				} catch (final SecurityException se) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
						}
					});
				}
			} else {
				try {
					// The search callback is not passed here; it runs only from tokenListner after
					// a token arrives.
					ContactsManager.getContactToken(CommonApplication.getSsfClient(null), 2, 1, tokenListner);
				} catch (final IllegalArgumentException e) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
						}
					});
				} catch (final SecurityException se) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
						}
					});
				}
			}
		}
	}

	/**
	 Profile Search API is used to search for all the profiles based on the search term provided by the user.
	 A cached contact token is used when still valid, otherwise a new one is requested before searching.
	 *
	 * @param term the search term
	 * @param listener receives the list of found profiles and their count
	 */
	public void searchProfile(@NonNull final String term, @NonNull final SearchResponseListner listener) {
		// Only the term is required here; no duid is involved.
		if (TextUtils.isEmpty(term)) {
			if (listener != null) {
				CommonApplication.post(new Runnable() {
					@Override

					public void run() {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, "Keyword cannot be empty"));
					}
				});
			}
		} else {

			final SsfListener listner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int reqWhat, Object response, SsfResult result, Object userData) {
					if (response != null && result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("searchProfile successfully updated.", TAG);
							SearchResponse searchResponse = new SearchResponse();
							ContactSearchResponse contactSearchResponse = null;
							try {
								contactSearchResponse = (ContactSearchResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							// Same conversion rules as searchContact: a zero count gives a null
							// list, and null entries are skipped.
							if (contactSearchResponse != null && contactSearchResponse.getResult() != null) {
								if (contactSearchResponse.getResult_count() == 0) {
									searchResponse.setResult_count(0);
									searchResponse.setResult(null);
								} else {
									searchResponse.setResult_count(contactSearchResponse.getResult_count());
									ArrayList<ProfileDetails> profileDetailsList = new ArrayList<ProfileDetails>();
									ProfileDetails profileDetails;
									ContactResponse contactResponse;
									for (int j = 0; j < contactSearchResponse.getResult().size(); j++) {
										contactResponse = contactSearchResponse.getResult().get(j);
										if (contactResponse != null) {
											profileDetails = Utils.contactResponseToProfileDetails(contactResponse);
											profileDetailsList.add(profileDetails);
										}
									}
									searchResponse.setResult(profileDetailsList);

								}
							}
							if (listener != null) {
								listener.onSuccess(searchResponse);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(result.httpStatusCode, postErrorDetails(result)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};

			// Fetches a token through ContactsManager and then searches through ProfileManager. It
			// shares the CPref token cache with searchContact, so a token fetched by either method
			// serves both.
			final SsfListener tokenListner = new SsfListener() {

				@SuppressWarnings("null")
				@Override
				public void onResponse(int reqWhat, Object response, SsfResult result, Object userData) {
					if (response != null && result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
							CLog.i("Get Contact Token success", TAG);
							GetContactTokenResponse getContactTokenResponse = null;
							try {
								getContactTokenResponse = (GetContactTokenResponse) response;
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							if (getContactTokenResponse != null) {
								if (!TextUtils.isEmpty(getContactTokenResponse.contact_token)) {
									CPref.setContactToken(getContactTokenResponse.expire_time, getContactTokenResponse.contact_token);
									try {
										ProfileManager.searchProfile(CommonApplication.getSsfClient(null), term, getContactTokenResponse.contact_token, 1, listner);
									} catch (final IllegalArgumentException e) {
										CommonApplication.post(new Runnable() {
											@Override
											public void run() {
												listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
											}
										});
									} catch (final SecurityException se) {
										CommonApplication.post(new Runnable() {
											@Override
											public void run() {
												listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
											}
										});
									}
								}
							}

						}
					} else {
						if (listener != null) {
							listener.onError(new ProfileErrorResponse(result.httpStatusCode, postErrorDetails(result)));
						}
					}
				}

				@Override
				public void onProgress(int progressWhat, int bytes, Object userData) {
				}
			};
			Long currentTimeStamp = System.currentTimeMillis();
			// An empty result means no usable cached token, which sends the method down the
			// token-fetch path.
			String token = CPref.getContactToken(currentTimeStamp);
			if (!TextUtils.isEmpty(token)) {
				try {
					// Cached-token path: a single request with no token fetch.
					ProfileManager.searchProfile(CommonApplication.getSsfClient(null), term, token, 1, listner);
				} catch (final IllegalArgumentException e) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
						}
					});
				} catch (final SecurityException se) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
						}
					});
				}
			} else {
				try {
					ContactsManager.getContactToken(CommonApplication.getSsfClient(null), 2, 1, tokenListner);
				} catch (final IllegalArgumentException e) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
						}
					});
				} catch (final SecurityException se) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
						}
					});
				}
			}
		}
	}

	
	/**
	 * Used only by getInstance to compare the current instance's features object.
	 */
	private EnhancedFeatures getEnhancedFeatures() {
		return mEnhancedFeatures;
	}

	private String postErrorDetails(SsfResult result) {

		// Maps the SSF resultCode, not the HTTP status, to fixed text. Checks run in order, the
		// first match wins, and any unlisted code gives "Undefined error".
		String error = "";
		if (result.resultCode == EnhancedProfileErrorCodes.NETWORK_ERROR) {
			error = "Network Error";
		} else if (result.resultCode == EnhancedProfileErrorCodes.NETWORK_TIMEOUT) {
			error = "Network Timeout";
		} else if (result.resultCode == EnhancedProfileErrorCodes.NETWORK_NO_CONNECTION) {
			error = "Network No Connection";
		} else if (result.resultCode == EnhancedProfileErrorCodes.NETWORK_IO_ERROR) {
			error = "Network IO Error";
		} else if (result.resultCode == EnhancedProfileErrorCodes.SERVER_ERROR) {
			error = "Server Errors";
		} else if (result.resultCode == EnhancedProfileErrorCodes.SERVER_BAD_ACCESS_TOKEN) {
			error = "Server Bad Access Token";
		} else if (result.resultCode == EnhancedProfileErrorCodes.SERVER_INVALID_RESPONSE) {
			error = "Server Invalid Response";
		} else if (result.resultCode == EnhancedProfileErrorCodes.MAIN_THREAD_NOT_ALLOWED) {
			error = "Main Thread Not Allowed";
		} else if (result.resultCode == EnhancedProfileErrorCodes.CONTACT_BAD_ACCESS_TOKEN) {
			error = "Contact Bad Access Token";
		} else if (result.resultCode == EnhancedProfileErrorCodes.CONTACT_NO_CONTENT) {
			error = "Contact No Contents";
		} else {
			error = "Undefined error";
		}
		return error;
	}

	/**
	 API to change the feature user MDN.
	 *
	 * @param msisdn the msisdn of the device
	 * @param duidList the list of duids of connected devices
	 * @param listener describes success or failure
	 */
	public void setMeProfileNumber(String msisdn, ArrayList<String> duidList, @NonNull final ProfileSyncListener listener) {

		// Sends msisdn and duidList without checking them. Success needs a non-null response and
		// HTTP 200.
		final SsfListener ssfListner = new SsfListener() {

			@SuppressWarnings("null")
			@Override
			public void onResponse(int reqWhat, Object response, SsfResult result, Object userData) {
				if (response != null && result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
					if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
						CLog.i("setMeProfileNumber success : ", TAG);
						if (listener != null) {
							listener.onSuccess(new ProfileBaseResponse());
						}
					}
				} else {
					CLog.i("setMeProfileNumber network error occured : ", TAG);
					if (listener != null) {
						listener.onError(new ProfileErrorResponse(result.httpStatusCode, postErrorDetails(result)));
					}
				}
			}

			@Override
			public void onProgress(int progressWhat, int bytes, Object userData) {
			}
		};
		ProfileNumberRequest profileNumberRequest = new ProfileNumberRequest();
		profileNumberRequest.setMsisdn(msisdn);
		profileNumberRequest.setDuidList(duidList);
		try {
			// Sent with request token 0 and a null final argument.
			ProfileManager.changeMeProfileNumber(CommonApplication.getSsfClient(null), 0, profileNumberRequest, ssfListner, null);

		} catch (final IllegalArgumentException e) {
			CommonApplication.post(new Runnable() {
				@Override

				public void run() {
					// Unlike most methods here, the posted error path checks the listener for null
					// before calling it.
					if (listener != null) {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.ILLEGAL_ARGUMENT_ERROR, e.toString()));
					}
				}
			});
		} catch (final SecurityException se) {
			CommonApplication.post(new Runnable() {
				@Override

				public void run() {
					if (listener != null) {
						listener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.API_PERMISSIONS_DENIED, se.toString()));
					}
				}
			});
		}
	}

	/**
	 Gets the profile for a call.
	 *
	 * @param ccc the ccc
	 * @param phone the phone number
	 * @param msisdn the msisdn
	 * @param listener the image download listener
	 */
	public void getProfile4Call(String ccc, String phone, String msisdn, DownloadImageListener listener) {
		// All of the work is done by GetProfile4CallTransation. This method only builds the
		// transaction and starts it.
		GetProfile4CallTransation getProfile4CallTransation = new GetProfile4CallTransation(ccc, phone, msisdn, listener);
		getProfile4CallTransation.start();
	}

	/**
	 Downloads a profile image, blocking the calling thread.
	 *
	 * @param imgUrl the img url
	 * @return the image content, or null if the download failed
	 */
	public byte[] downLoadProfileImage(String imgUrl) {
		byte[] imageContent = null;
		DownloadFileResponse downloadFileResponse = null;
		try {
			// Waits for the download on the calling thread, so calling it from the UI thread
			// stalls that thread until the download finishes.
			downloadFileResponse = ProfileManager.downloadProfileImageBlocking(CommonApplication.getSsfClient(null), null, imgUrl, null);

		} catch (IllegalArgumentException e) {
			CLog.e("IllegalArgumentException =" + e.toString(), TAG);
		} catch (IOException e) {
			CLog.e("IOException =" + e.toString(), TAG);
		} catch (RuntimeException e) {
			CLog.e("RuntimeException =" + e.toString(), TAG);
		} catch (Exception e) {
			// Every exception is logged and swallowed, so a failure shows up to the caller only as
			// a null return.
			CLog.e("Exception =" + e.toString(), TAG);
		}
		// Bytes are returned only when a response exists and its httpStatusCode is 0. Otherwise
		// the result is null.
		if (downloadFileResponse != null && downloadFileResponse.httpStatusCode == 0) {
			imageContent = downloadFileResponse.getResponse();
		}

		return imageContent;
	}

	/**
	 Queries the agent contacts table.
	 *
	 * @param columns the columns
	 * @param selection the selection
	 * @param selectionArg the selection args
	 * @param groupBy the sort order
	 * @return the cursor
	 */
	public Cursor readAgentContactTable(String[] columns, String selection, String[] selectionArg, String groupBy) {
		// Queries the contacts table, unlike readContactList, which reads sync_data. The caller
		// owns the returned cursor.
		CAgentProvider agentProv = new CAgentProvider(mEnhancedFeatures.getContext());
		return agentProv.query("contacts", columns, selection, selectionArg, groupBy);
	}

	/**
	 Inserts a profile image url for a contact.
	 *
	 * @param id the contact id
	 * @param imgUrl the img url
	 * @param imgNo the img no
	 * @return the row id of the inserted row
	 */
	public long insertContactImageUrl(String id, String imgUrl, int imgNo) {
		long row = 0;
		ContentValues values = new ContentValues();
		// The image URL goes in data1 and the image number in data3, with a fixed mimetype value.
		// This is the same data1 and mimetype column pair that getBuddyInfo filters on.
		values.put("contact_id", id);
		values.put("data1", imgUrl);
		values.put("mimetype", Integer.valueOf(6));
		values.put("data3", imgNo);

		CAgentProvider agentProv = new CAgentProvider(mEnhancedFeatures.getContext());
		// Returns whatever row id the provider's insert reports.
		row = agentProv.insert("sync_data", values);

		return row;
	}

	/**
	 Gets the profile image url of a contact by its duid.
	 *
	 * @param duid the duid
	 * @param imageNo the image no
	 * @return the profile image url by duid
	 */
	public String getProfileImageUrlByDuid(@NonNull String duid, int imageNo) {
		String profileImageUrl = null;
		// Resolves duid to raw contact id, then asks for the URL of the given image number. The
		// result is null for an empty duid or when no raw id is found.
		if (!TextUtils.isEmpty(duid)) {
			String coreAppsContactRawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mEnhancedFeatures.getContext(), duid);
			if (coreAppsContactRawId != null) {
				profileImageUrl = AgentQueryHelper.getProfileImageUrl(mEnhancedFeatures.getContext(), coreAppsContactRawId, imageNo);
			}
		}
		return profileImageUrl;
	}
}
