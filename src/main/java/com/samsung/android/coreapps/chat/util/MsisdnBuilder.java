/*
 * Turns phone numbers into digit-only MSISDN strings. convertToMsisdn parses an entry of the form
 * national;countryCode into a libphonenumber PhoneNumber and formats it as E.164. An entry without
 * a semicolon only has its plus signs removed. buildMsisdn handles one string and buildMsisdnList
 * a list. Both return null, not a partial or empty result, when the input is empty or a conversion
 * fails.
 */
package com.samsung.android.coreapps.chat.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class MsisdnBuilder {
    private static String TAG = MsisdnBuilder.class.getSimpleName();

    private static String convertToMsisdn(String myCountryCallingCode, String srcPhoneNumber)
    {
        String e164Number = null;

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // Both parts must be plain digits; anything else throws NumberFormatException and the
            // method returns null. Parsing the national part as a long drops its leading zeros.
            int countryCode = Integer.parseInt(myCountryCallingCode);
            long nationalNumber = Long.parseLong(srcPhoneNumber);

            Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber().setCountryCode(countryCode).setNationalNumber(nationalNumber);
            e164Number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            // Example: country 1 and national 5551234 format to +15551234, which becomes 15551234.
            e164Number = e164Number.replace("+", "");

        } catch(NumberFormatException e) {
            FLog.e("buildMsisdn. " + e, TAG);
        }

        return e164Number;
    }

    public static ArrayList<String> buildMsisdnList(ArrayList<String> phoneNumberList) {
        ArrayList<String> msisdns = null;

        // A null or empty list yields null, not an empty list.
        if ((phoneNumberList == null) || (phoneNumberList.size() == 0)) {

            FLog.i("buildMsisdnList. Invalid phoneNumberList.", TAG);
            return null;
        }

        msisdns = new ArrayList<String>();

        FLog.d("phoneNumberList." + phoneNumberList, TAG);
        for (String phoneNumber : phoneNumberList) {
            FLog.d("phoneNumber. " + phoneNumber, TAG);

            // Null entries are skipped without failing the list.
            if (phoneNumber == null) {
                FLog.e("phoneNumber is null.", TAG);
                continue;
            }

            String[] sp = phoneNumber.split(";");
            try {
                String msisdn;
                // Only the first two semicolon-separated fields are used: index 0 is the national
                // number and index 1 the country calling code; later fields are ignored.
                if (sp.length > 1) {
                    msisdn = convertToMsisdn(sp[1], sp[0]);
                }
                else {
                    // Without a semicolon, for example +15551234, every plus sign is removed and
                    // the rest is kept unchecked.
                    msisdn = phoneNumber.replace("+", "");
                }

                // One failed entry makes the whole result null, so callers get either every number
                // converted or nothing.
                if(TextUtils.isEmpty(msisdn)) {
                    FLog.e("buildMsisdnList. Invalid msisdn from MSISDNUtil", TAG);
                    msisdns = null;
                    break;

                }
                FLog.d("buildMsisdnList. " + msisdn, TAG);

                msisdns.add(msisdn);
            } catch(ArrayIndexOutOfBoundsException  e) {
                FLog.e("buildMsisdnList. " + e, TAG);
                msisdns = null;
                break;
            }
        }
        return msisdns;
    }

    public static String buildMsisdn(String phoneNumber) {
        String Msisdn = null;

        if (TextUtils.isEmpty(phoneNumber)) {
            FLog.i("buildMsisdn. Invalid phoneNumber", TAG);
            return null;
        }
        FLog.d("phoneNumber. " + phoneNumber, TAG);
        String[] sp = phoneNumber.split(";");
        try {
            if (sp.length > 1) {
                Msisdn = convertToMsisdn(sp[1], sp[0]);
            }
            else {
                // Same rules as the list version: a national;countryCode pair is formatted as
                // E.164, otherwise only plus signs are removed.
                Msisdn = phoneNumber.replace("+", "");
            }

            if(TextUtils.isEmpty(Msisdn)) {
                FLog.e("buildMsisdn. Invalid msisdn from MSISDNUtil", TAG);
                return null;
            }
            FLog.d("buildMsisdnList. " + Msisdn, TAG);

        }  catch(ArrayIndexOutOfBoundsException e) {
            FLog.e("buildMsisdn. " + e, TAG);
            return null;
        }

        return Msisdn;
    }
}
