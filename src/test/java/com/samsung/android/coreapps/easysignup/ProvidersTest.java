/*
 * Queries the agent's two content providers as another app would and checks their answers before
 * and after sign-up. The public provider answers one path per value, and the helper reads column 0
 * of the first row, so every answer is compared as a string. The agent provider is asked for the
 * MSISDN by IMSI and for a data value. The values come from TestSetup.signUp, ServiceListManager
 * and DataDbMgr.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the agent's providers answer other apps. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest extends EasySignUpAppTestBase {

    private static final String PUBLIC = "content://com.samsung.android.coreapps.easysignup.public/";

    /**
     * Returns column 0 of the first row. It returns null when the provider gives no cursor or an
     * empty one. The cursor is closed even if reading throws.
     */
    private String first(String uri, String[] projection) {
        Cursor c = app().getContentResolver().query(Uri.parse(uri), projection, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void publicProviderAnswersForTheRegisteredSim() {
        phoneInService();
        // Before sign-up, is_auth yields null (no cursor or no row), not the string false.
        assertNull(first(PUBLIC + "is_auth", null));

        TestSetup.signUp();
        assertEquals("true", first(PUBLIC + "is_auth", null));
        assertEquals(TestSetup.IMSI, first(PUBLIC + "imsi", null));
        String sids = first(PUBLIC + "sids", null);
        // sids is read as one string, so contains checks for service ids 0 and 2 without relying
        // on its format. The string itself is the failure message.
        assertTrue(sids, sids.contains("0") && sids.contains("2"));
        assertTrue(first(PUBLIC + "join_sids", null).contains("2"));
        assertEquals("1", first(PUBLIC + "features/4", null));
        // A feature id with no entry answers -1, not null.
        assertEquals("-1", first(PUBLIC + "features/99", null));
        // an SDK app's service that is on: the same list as the agent's provider holds (the IMSI stored encrypted)
        ServiceListManager.saveService("sdk_service_on_list", 21);
        assertEquals("[21]", first(PUBLIC + "sdk_sids", null));
        assertEquals("[21]", first("content://com.samsung.android.coreapps.easysignup/auth",
                new String[] {"sdk_service_on_list"}));

        DataDbMgr.setContactSyncAgreement(false);
        assertEquals("false", first(PUBLIC + "contact_sync_agreement?data_name=contact_sync_agreement", null));
    }

    @Test
    public void agentProviderAnswersTheNumberFromTheAccount() {
        phoneInService();
        TestSetup.signUp();
        // The imsi query parameter picks the SIM, and the projection names the msisdn column that
        // first reads.
        String msisdn = first("content://com.samsung.android.coreapps.easysignup/auth?imsi=" + TestSetup.IMSI,
                new String[] {"msisdn"});
        assertEquals(TestSetup.MSISDN, msisdn);
        DataDbMgr.setContactSyncAgreement(true);
        // The data URI's data_value column returns the contact sync agreement as the string true
        // right after it is set.
        assertEquals("true", first("content://com.samsung.android.coreapps.easysignup/data",
                new String[] {"data_value"}));
    }
}
