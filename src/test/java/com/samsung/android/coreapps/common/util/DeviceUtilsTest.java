/*
 * Checks the device helpers against values set on Robolectric's shadows. The first test sets the
 * SIM state, subscriber id, operator, device id and Android id, then reads the IMSI, the MCC, and
 * a device id built from a SHA-1 digest. It also checks the MCC lookups in the country tables and
 * reads the sales code from a system property. The second test switches the sales code with the
 * model held fixed, and checks which code makes the device count as Australian.
 */
package com.samsung.android.coreapps.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void identityComesFromTheSimAndDeviceAndNumbersFromTheCountryTables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is marked ready before its identifiers are set and read.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("450081234567890");
        shadowOf(tm).setSimOperator("45008");
        shadowOf(tm).setDeviceId("49015420323751");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        assertEquals("450081234567890", SimUtil.getIMSI());
        // The MCC is the first three digits of the IMSI: "450081234567890" gives "450".
        assertEquals("450", SimUtil.getMCC("450081234567890"));

        // "01" and the SHA-1 of the Android id and the IMEI completed with its Luhn digit (8)
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("A1B2C3D4490154203237518".getBytes("UTF-8"));
        // BigInteger(1, …) reads the digest as unsigned, and "%040x" pads it to 40 hex digits (20
        // bytes), so leading zero bytes are kept.
        assertEquals("01" + String.format("%040x", new BigInteger(1, sha1)), DeviceUtils.getDeviceId());

        // One MCC, "450", is expected to map to the dialling code "82", the three-letter code
        // "KOR" and the two-letter code "KR".
        assertEquals("82", NumberUtils.convertMCC2CountryCode("450"));
        assertEquals("KOR", NumberUtils.convertMCC2ISO3Code("450"));
        assertEquals("KR", NumberUtils.getCountryCodeLetter2FromMCC("450"));

        // setCSCs is called after the property is overridden, so the next getCSC sees the new
        // sales code.
        ShadowSystemProperties.override("persist.omc.sales_code", "SKC");
        CscUtil.setCSCs();
        assertEquals("SKC", CscUtil.getCSC());
    }

    @Test
    public void onlyTheAustralianCarrierMakesAnAustralianDevice() {
        // The model stays the same for both cases, so only the sales code differs between them.
        ShadowSystemProperties.override("ro.product.model", "SM-G920I");
        ShadowSystemProperties.override("persist.omc.sales_code", "INS");
        CscUtil.setCSCs();
        assertFalse(CscUtil.isAusDevice());
        // The same model counts as Australian only once the sales code is "TEL"; with "INS" it
        // does not.
        ShadowSystemProperties.override("persist.omc.sales_code", "TEL");
        CscUtil.setCSCs();
        assertTrue(CscUtil.isAusDevice());
    }
}
