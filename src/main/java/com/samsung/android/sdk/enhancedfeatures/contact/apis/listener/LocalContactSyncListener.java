/*
 * Extends the sync callbacks with per-contact hooks: onInsertContact takes a
 * LocalContactSyncResponse and returns an ImageMetaList to the caller, while deletions and
 * duplicate-number inserts each pass one ProfileDetails.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;

public interface LocalContactSyncListener extends ContactSyncListener
{
	public ImageMetaList onInsertContact(LocalContactSyncResponse list);
	public void onDeleteContact(ProfileDetails response);
	public void onInsertContactForDuplicateNumber(ProfileDetails response);
	
}
