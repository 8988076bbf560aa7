/*
 * Asks for a share code for an outbox item and waits for the chained upload and share to finish,
 * marked by reply (2017, 7). It then checks that the code is stored on the row and that request
 * 2018 replaces it.
 */
package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share code created, uploaded by code, shared and regenerated. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest extends RShareTestBase {

    @Test
    public void shareCodeGeneratedUploadedSharedAndRegenerated() throws Exception {
        signUp();
        long mediaId = outboxMedia("", file("code.jpg", 1200));
        Replies replies = new Replies();
        start(RShareService.class, request(2016, mediaId, replies));
        // 2016 creates the code, then the service uploads by code (2013) and shares it (2017).
        waitFor(() -> replies.find(2017, 7) != null);
        String code = media(mediaId).getAsString("share_code");
        assertNotNull(code);

        Replies again = new Replies();
        start(RShareService.class, request(2018, mediaId, again));
        waitFor(() -> again.find(2018, 0) != null);
        // Only that the code changed is checked, not its form.
        assertTrue(!code.equals(media(mediaId).getAsString("share_code")));
    }
}
