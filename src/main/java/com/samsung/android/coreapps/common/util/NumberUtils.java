/*
 * Phone-number and country-code helpers built on Android telephony and libphonenumber. The
 * normalize and remove-plus methods turn numbers between a local form and a "+"-prefixed form,
 * with a special path when the MCC is "450". For that they use resource-array lookups that chain
 * MCC to a two-letter ISO code and then to a calling code. Other methods give region codes,
 * dialability checks, the device's own number, duplicate-free list merges, hard-coded
 * MCC-to-country maps and a reversible shift encoding for numeric strings. The methods that read
 * the static mContext need init to be called first; the others use CommonApplication.getContext().
 */
package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stateless apart from mContext, so every method is static and callers never build an instance.
 */
public class NumberUtils {
    /**
     * Log tag passed to every CommonLog call in this class.
     */
    private static final String TAG = NumberUtils.class.getSimpleName();

    /**
     * Set only by init. convertMCC2CountryCode, convertMCC2ISO3Code, removeISO and getLine1Number
     * dereference it, so calling them before init throws a NullPointerException.
     */
    private static Context mContext = null;

    /**
     * Prefixes used to match or rebuild numbers in national form: "0" is restored by
     * removePlusNumber, "010" and "10" are the start of an 11-digit and a 10-digit number, and "+"
     * marks international form.
     */
    private static final String PREFIX_0 = "0";
    private static final String PREFIX_010 = "010";
    private static final String PREFIX_10 = "10";
    private static final String PLUS_CODE = "+";

    /**
     * Must run before any method that reads mContext. A later call replaces the stored context.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Uses the device MCC from DeviceUtils. For a number without "+" on MCC "450", it returns
     * "+countrycode" plus the number without its leading 0, or "+" plus the number, or the empty
     * string. In every other case it returns the network portion unchanged. A null number throws
     * at startsWith.
     */
    public static String normalizeNumber(String number) {
        String formattedNumber = "";
        // extractNetworkPortion keeps only the dialable characters, so "010-1234-5678" becomes
        // "01012345678" before any length or prefix test.
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        // A number that already starts with "+" skips all rewriting and comes back as its network
        // portion.
        if (!number.startsWith(PLUS_CODE)) {
            // The calling code is resolved before the MCC check, so the resource lookup runs for
            // every MCC, even though only the "450" branch uses its result.
            String mccCode = DeviceUtils.getMCC();
            String countryCode = convertMCC2CountryCode(mccCode);

            // "450" is the MCC that the maps below pair with "kr"/"KOR". Only for that MCC is the
            // number rewritten.
            if (mccCode.equals("450")) {
                // Example: "01012345678" has length 11 and starts with "010". With a country code
                // of 82, substring(1, 11) drops the 0 and gives "+821012345678".
                if (normalizedNumber.length() == 11 && normalizedNumber.startsWith(PREFIX_010)) {
                    formattedNumber = PLUS_CODE + countryCode + normalizedNumber.substring(1, 11);
                    return formattedNumber;
                } else if (normalizedNumber.startsWith(countryCode)) {
                    formattedNumber = PLUS_CODE + normalizedNumber;
                    return formattedNumber;
                } else {
                    // Any other number on this MCC comes back as "", not as the input. Callers
                    // must treat an empty result as "could not normalize".
                    return formattedNumber;
                }

            }
        }

        // Reached for "+"-prefixed input and for any MCC other than "450".
        return normalizedNumber;
    }

    /**
     * Same rules as normalizeNumber(String), but the caller supplies the MCC and calling code, so
     * no DeviceUtils or resource lookup happens and mContext is not needed. On MCC "450" it still
     * returns "" when neither prefix rule matches.
     */
    public static String normalizeNumber(String mcc, String countryCode, String number) {
        String formattedNumber = "";
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        if (!number.startsWith(PLUS_CODE)) {

            // Unlike the one-argument version, the branches only set formattedNumber and fall
            // through to one shared log-and-return. The result is the same.
            if (mcc.equals("450")) {
                if (normalizedNumber.length() == 11 && normalizedNumber.startsWith(PREFIX_010)) {
                    formattedNumber = PLUS_CODE + countryCode + normalizedNumber.substring(1, 11);
                } else if (normalizedNumber.startsWith(countryCode)) {
                    formattedNumber = PLUS_CODE + normalizedNumber;
                }

                CommonLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
                return formattedNumber;
            }

            CommonLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);
        }

        return normalizedNumber;
    }

    /**
     * Parses originalNumber in the region that owns calling code ccc and returns its national
     * significant number as text. An empty or null input, or a parse failure, gives "". A
     * non-numeric ccc makes Integer.parseInt throw NumberFormatException, which this method does
     * not catch.
     */
    public static String getNationalNumber(String originalNumber, String ccc) {
        String nationalNumber = "";
        if (!TextUtils.isEmpty(originalNumber)) {

            try {
                // getRegionCodeForCountryCode maps a calling code to a region such as "KR";
                // libphonenumber gives "ZZ" for a code it does not know.
                String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(ccc));
                CommonLog.d("originalNumber = " + originalNumber + ", ccc = " + ccc + ", regionCode = " + regionCode, TAG);
                // The region is used only as the default for numbers written without "+"; a
                // "+"-prefixed input is parsed by its own calling code.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(originalNumber, regionCode);
                // getNationalNumber is a long and so drops leading zeros. For "KR" a "0" is put
                // back, e.g. "+82 10-1234-5678" gives 1012345678 and then "01012345678". Other
                // regions get the bare digits.
                if (regionCode.equals("KR")) {
                    nationalNumber = "0" + String.valueOf(phoneNumber.getNationalNumber());
                } else {
                    nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
                }

            } catch (com.google.i18n.phonenumbers.NumberParseException e) {
                e.printStackTrace();
            }
        }

        return nationalNumber;
    }

    // Converts a Telephony MCC to its international country calling code
    public static String convertMCC2CountryCode(String MCC) {
        // Both stay null when no table entry matches. In that case null is returned.
        String account_country_code = null; // xx
        String country_code = null; // +x

        // Four resource arrays that are read in pairs by index. Account_SSO_MCC[i] pairs with
        // Account_SSO_ISO2[i], and ISO_country_code_Letter2[i] pairs with country_code[i], so
        // every pair must keep the same order and length.
        CharSequence[] res_country_code = mContext.getResources().getTextArray(R.array.country_code);
        CharSequence[] res_ISO_country_code_Letter2 = mContext.getResources().getTextArray(R.array.ISO_country_code_Letter2);
        CharSequence[] res_Account_SSO_MCC = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] res_Account_SSO_ISO2 = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);

        /* MCC -> account_country_code */
        for (int loop = 0; loop < res_Account_SSO_MCC.length; loop++) {
            // CharSequence.equals against a String. This matches only when the resource entry is
            // itself a String with the same characters. The first match wins.
            if (res_Account_SSO_MCC[loop].equals(MCC)) {
                account_country_code = res_Account_SSO_ISO2[loop].toString();
                break;
            }
        }

        /* ISO country code letter2 -> country_code */
        for (int loop = 0; loop < res_ISO_country_code_Letter2.length; loop++) {
            // If the first lookup found nothing, account_country_code is null and equals(null) is
            // false for every entry, so country_code stays null.
            if (res_ISO_country_code_Letter2[loop].equals(account_country_code)) {
                country_code = res_country_code[loop].toString();
                break;
            }
        }
        // The value is exactly as stored in the country_code resource. Callers concatenate it
        // after "+".
        return country_code;
    }

    // Converts a Telephony MCC to its ISO 3166 alpha-3 country code
    public static String convertMCC2ISO3Code(String MCC) {
        // A separate MCC table, Account_country_MCC, is used here rather than Account_SSO_MCC. It
        // pairs by index with ISO_country_code_Letter3.
        CharSequence[] res_Account_country_MCC = mContext.getResources().getTextArray(R.array.Account_country_MCC);
        CharSequence[] res_ISO_country_code_Letter3 = mContext.getResources().getTextArray(R.array.ISO_country_code_Letter3);

        String country_code = null;

        // Linear scan with first-match-wins. An unknown MCC returns null.
        for (int loop = 0; loop < res_Account_country_MCC.length; loop++) {
            if (res_Account_country_MCC[loop].equals(MCC)) {
                country_code = res_ISO_country_code_Letter3[loop].toString();
                break;
            }
        }
        return country_code;
    }

    /**
     * The reverse of normalizeNumber. For a "+"-prefixed number on MCC "450", it strips the
     * calling code and returns the national form, or "" when the result does not match. Any input
     * without "+", or on another MCC, is returned unchanged, not as its network portion.
     */
    public static String removePlusNumber(String number) {
        String formattedNumber = "";
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        // removeISO runs only on this branch, because its substring step assumes a leading "+"
        // followed by the calling code.
        if (number.startsWith(PLUS_CODE)) {
            String mccCode = DeviceUtils.getMCC();
            // removeISO reads mContext, so init must have run. It also does its own MCC-to-code
            // lookup from the same tables.
            String convertNumber = removeISO(normalizedNumber, mccCode);

            if (mccCode.equals("450")) {
                // Example: "+821012345678" with a two-character calling code gives "1012345678".
                // That has 10 characters and starts with "10", so "0" is prepended to make
                // "01012345678".
                if (convertNumber.length() == 10 && convertNumber.startsWith(PREFIX_10)) {
                    formattedNumber = PREFIX_0 + convertNumber;
                    CommonLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
                    return formattedNumber;
                }
                // Any other "+" number on MCC "450" yields "". This mirrors the empty result of
                // normalizeNumber.
                CommonLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
                return formattedNumber;
            }
        }

        CommonLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);
        // Returns the raw input, with separators still in place, not normalizedNumber.
        return number;
    }

    /**
     * Reads the SIM MSISDN and returns it in E.164 form without the "+", or null when the SIM has
     * no number or parsing fails.
     */
    @Deprecated
    public static String getMyNumberWithCountryCode() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String myNumber = null;
        String nationalNumber;
        String iso;
        try {
            nationalNumber = SimUtil.getSimMSISDN();
            if (nationalNumber != null) {
                // Strips whitespace, hyphens and parentheses before parsing, e.g. "(010)
                // 1234-5678" becomes "01012345678".
                nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
                // The network country ISO is the default region for a number without "+".
                // getNetworkCountryIso returns lower case, so it is upper-cased for
                // libphonenumber.
                iso = tm.getNetworkCountryIso();
                iso = iso.toUpperCase();
                CommonLog.d("iso = " + iso, TAG);
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(nationalNumber, iso);
                // E.164 formatting gives "+" then the calling code then the national number. The
                // next line drops the "+", so the result is digits only, e.g. "821012345678".
                myNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                myNumber = myNumber.replaceAll("[+]", "");
                CommonLog.d("myNumber = " + myNumber, TAG);
            }
        } catch (NumberParseException e) {
            // On a parse failure, only a line goes to standard error, not to CommonLog, and
            // myNumber stays null.
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return myNumber;
    }

    /**
     * Chooses the form of the number to send to. If the device is on a network in the same region
     * as calling code ccc, it returns the national number; otherwise it returns
     * international_phone_number. Both have spaces, hyphens and parentheses removed. ccc and
     * nationalNumber must be non-null and ccc must be numeric after "+" is removed.
     */
    public static String makeDestNumber(String ccc, String nationalNumber, String international_phone_number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String dest;

        // Accepts ccc with or without "+", e.g. "+82" and "82" both become 82 for the region
        // lookup.
        ccc = ccc.replace("+", "");
        nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
        // An unknown calling code gives "ZZ". That never equals a real network ISO, so the
        // international branch is taken.
        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(ccc)).toUpperCase();
        String iso = tm.getNetworkCountryIso();
        iso = iso.toUpperCase();

        // Both sides are upper-case, so "kr" from the network compares equal to "KR" from
        // libphonenumber.
        if (iso.equals(regionCode)) {
            dest = nationalNumber;
        } else {
            // A null international number is passed through as null. Only a non-null value is
            // cleaned.
            dest = international_phone_number;
            if (dest != null)
                dest = dest.replaceAll("[\\s\\-()]", "");
        }

        return dest;
    }

    /**
     * Cuts a leading "+" and the calling code for MCC from a normalized number, using the same
     * two-step resource lookup as convertMCC2CountryCode. It needs mContext and a NormalizedNumber
     * at least ISOlength + 1 characters long; otherwise substring throws.
     */
    public static String removeISO(String NormalizedNumber, String MCC) {
        String account_country_code = null; // xx
        String country_code = null; // +x
        // Stays 0 when the MCC or ISO code is not found. The cut then removes only the first
        // character.
        int ISOlength = 0;
        CharSequence[] res_country_code = mContext.getResources().getTextArray(R.array.country_code);
        CharSequence[] res_ISO_country_code_Letter2 = mContext.getResources().getTextArray(R.array.ISO_country_code_Letter2);
        CharSequence[] res_Account_SSO_MCC = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] res_Account_SSO_ISO2 = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);

        /* MCC -> account_country_code */
        for (int loop = 0; loop < res_Account_SSO_MCC.length; loop++) {
            if (res_Account_SSO_MCC[loop].equals(MCC)) {
                account_country_code = res_Account_SSO_ISO2[loop].toString();
                break;
            }
        }

        /* ISO country code letter2 -> country_code */
        for (int loop = 0; loop < res_ISO_country_code_Letter2.length; loop++) {
            // Unlike convertMCC2CountryCode, this loop has no break, so if a two-letter code
            // appears more than once, the last matching entry sets the length.
            if (res_ISO_country_code_Letter2[loop].equals(account_country_code)) {
                country_code = res_country_code[loop].toString();
                // The length is taken from the stored resource text. Any characters stored there
                // besides digits count toward the cut as well.
                ISOlength = country_code.length();
            }
        }

        // The +1 skips the "+". Example: "+821012345678" with a two-character code has the first 3
        // characters cut, leaving "1012345678".
        String result = NormalizedNumber.substring(ISOlength + 1, NormalizedNumber.length());
        return result;
    }

    /**
     * True only when the number has a non-empty network portion in which every character is
     * dialable. Null, empty input, or input that keeps nothing after extraction gives false.
     */
    public static boolean isDialable(String number) {
        boolean retVal = false;
        String networkNumber;

        if (number != null) {
            networkNumber = PhoneNumberUtils.extractNetworkPortion(number);
            int len = networkNumber.length();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    // Exits on the first character that is not dialable, returning the still-false
                    // retVal.
                    if (!PhoneNumberUtils.isDialable(networkNumber.charAt(i))) {
                        return retVal;
                    }
                }
                // Reached only after every character passed the check.
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Returns the line-1 number from TelephonyManager, with an empty string turned into null, so
     * callers have a single "unknown" value to test. It needs init and the phone-state permission
     * that the platform requires for this call.
     */
    public static String getLine1Number() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String msisdn = tm.getLine1Number();
        if (msisdn != null) {
            if (msisdn.isEmpty())
                msisdn = null;
        }
        return msisdn;
    }

    /**
     * Appends to out each element of in that out does not already hold, and returns out itself,
     * changed in place. Duplicates within in are added only once, because out grows as the loop
     * runs. Either list being null logs an error and returns null.
     */
    public static ArrayList<String> addAllCheckDup(ArrayList<String> in, ArrayList<String> out) {
        if (in == null || out == null) {
            CommonLog.e("addAll in == null || out == null", TAG);
            out = null;
        } else {

            for (String id : in) {
                // contains is a linear scan of out, so the merge costs about in.size() times
                // out.size() comparisons.
                if (!out.contains(id)) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    /**
     * Returns the index of the MCC's two-letter code in ISO_country_code_Letter2, which by index
     * pairing is also the position of its calling code in country_code. It returns -1 when the MCC
     * or the code is not found.
     */
    public static int getPositionMCC2CountryCode(String MCC) {
        String account_country_code = null; // xx

        // -1 is kept when either lookup misses, so callers must check for it before indexing into
        // country_code.
        int country_code_position = -1;
        CharSequence[] country_code = CommonApplication.getContext().getResources().getTextArray(R.array.country_code);
        CharSequence[] res_ISO_country_code_Letter2 =
            CommonApplication.getContext().getResources()
                .getTextArray(R.array.ISO_country_code_Letter2);
        CharSequence[] res_Account_SSO_MCC = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] res_Account_SSO_ISO2 = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_ISO2);

        /* MCC -> account_country_code */
        for (int loop = 0; loop < res_Account_SSO_MCC.length; loop++) {
            if (res_Account_SSO_MCC[loop].equals(MCC)) {
                account_country_code = res_Account_SSO_ISO2[loop].toString();
                break;
            }
        }

        /* ISO country code letter2 -> position in country_code */
        for (int loop = 0; loop < res_ISO_country_code_Letter2.length; loop++) {
            // First match wins here, unlike the no-break loop in removeISO.
            if (res_ISO_country_code_Letter2[loop].equals(account_country_code)) {
                country_code_position = loop;
                break;
            }
        }
        return country_code_position;
    }

    /**
     * Maps an MCC to its two-letter code from the Account_SSO tables and never returns null. An
     * unknown or null MCC yields "ZZ", which libphonenumber treats as the unknown region, so the
     * result can go straight into a parse call.
     */
    public static String getCountryCodeLetter2FromMCC(String MCC) {
        String country_code_letter2 = null; // ISO country code letter2
        CharSequence[] res_Account_SSO_MCC =
            CommonApplication.getContext().getResources()
                .getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] res_Account_SSO_ISO2 =
            CommonApplication.getContext().getResources()
                .getTextArray(R.array.Account_SSO_ISO2);

        for (int loop = 0; loop < res_Account_SSO_MCC.length; loop++) {
            if (res_Account_SSO_MCC[loop].equals(MCC)) {
                country_code_letter2 = res_Account_SSO_ISO2[loop].toString();
                break;
            }
        }

        if (country_code_letter2 == null) {
            // A null MCC also lands here, since equals(null) on every entry is false.
            country_code_letter2 = "ZZ";
        }
        return country_code_letter2;
    }

    /**
     * A fixed MCC-to-lower-case-ISO-alpha-2 map, built anew on each call; the context argument is
     * not read. A null or unlisted MCC returns null.
     */
    public static String getMccToCountryNameAlpha2(Context context, String mcc) {
        // Several MCCs share one code, e.g. "404" and "405" both map to "in", and "310" through
        // "316" all map to "us".
        HashMap<String, String> countryMap = new HashMap<String, String>();
        countryMap.put("412", "af");
        countryMap.put("276", "al");
        countryMap.put("603", "dz");
        countryMap.put("544", "as");
        countryMap.put("213", "ad");
        countryMap.put("631", "ao");
        countryMap.put("365", "ai");
        countryMap.put("344", "ag");
        countryMap.put("722", "ar");
        countryMap.put("283", "am");
        countryMap.put("363", "aw");
        countryMap.put("505", "au");
        countryMap.put("232", "at");
        countryMap.put("400", "az");
        countryMap.put("364", "bs");
        countryMap.put("426", "bh");
        countryMap.put("470", "bd");
        countryMap.put("342", "bb");
        countryMap.put("257", "by");
        countryMap.put("206", "be");
        countryMap.put("702", "bz");
        countryMap.put("616", "bj");
        countryMap.put("350", "bm");
        countryMap.put("402", "bt");
        countryMap.put("736", "bo");
        countryMap.put("218", "ba");
        countryMap.put("652", "bw");
        countryMap.put("724", "br");
        countryMap.put("348", "vg");
        countryMap.put("528", "bn");
        countryMap.put("284", "bg");
        countryMap.put("613", "bf");
        countryMap.put("642", "bi");
        countryMap.put("456", "kh");
        countryMap.put("624", "cm");
        countryMap.put("302", "ca");
        countryMap.put("625", "cv");
        countryMap.put("346", "ky");
        countryMap.put("623", "cf");
        countryMap.put("622", "td");
        countryMap.put("730", "cl");
        countryMap.put("460", "cn");
        countryMap.put("461", "cn");
        countryMap.put("732", "co");
        countryMap.put("654", "km");
        countryMap.put("629", "cg");
        countryMap.put("548", "ck");
        countryMap.put("712", "cr");
        countryMap.put("612", "ci");
        countryMap.put("219", "hr");
        countryMap.put("368", "cu");
        countryMap.put("362", "cw");
        countryMap.put("280", "cy");
        countryMap.put("230", "cz");
        countryMap.put("630", "cd");
        countryMap.put("238", "dk");
        countryMap.put("638", "dj");
        countryMap.put("366", "dm");
        countryMap.put("370", "do");
        countryMap.put("514", "tl");
        countryMap.put("740", "ec");
        countryMap.put("602", "eg");
        countryMap.put("706", "sv");
        countryMap.put("627", "gq");
        countryMap.put("657", "er");
        countryMap.put("248", "ee");
        countryMap.put("636", "et");
        countryMap.put("750", "fk");
        countryMap.put("288", "fo");
        countryMap.put("542", "fj");
        countryMap.put("244", "fi");
        countryMap.put("208", "fr");
        countryMap.put("742", "gf");
        countryMap.put("547", "pf");
        countryMap.put("628", "ga");
        countryMap.put("607", "gm");
        countryMap.put("282", "ge");
        countryMap.put("262", "de");
        countryMap.put("620", "gh");
        countryMap.put("266", "gi");
        countryMap.put("202", "gr");
        countryMap.put("290", "gl");
        countryMap.put("352", "gd");
        countryMap.put("340", "gp");
        countryMap.put("535", "gu");
        countryMap.put("704", "gt");
        countryMap.put("611", "gn");
        countryMap.put("632", "gw");
        countryMap.put("738", "gy");
        countryMap.put("372", "ht");
        countryMap.put("708", "hn");
        countryMap.put("454", "hk");
        countryMap.put("216", "hu");
        countryMap.put("274", "is");
        countryMap.put("404", "in");
        countryMap.put("405", "in");
        countryMap.put("510", "id");
        countryMap.put("432", "ir");
        countryMap.put("418", "iq");
        countryMap.put("272", "ie");
        countryMap.put("425", "il");
        countryMap.put("222", "it");
        countryMap.put("338", "jm");
        countryMap.put("441", "jp");
        countryMap.put("440", "jp");
        countryMap.put("416", "jo");
        countryMap.put("401", "kz");
        countryMap.put("639", "ke");
        countryMap.put("545", "ki");
        countryMap.put("467", "kp");
        countryMap.put("450", "kr");
        countryMap.put("419", "kw");
        countryMap.put("437", "kg");
        countryMap.put("457", "la");
        countryMap.put("247", "lv");
        countryMap.put("415", "lb");
        countryMap.put("651", "ls");
        countryMap.put("618", "lr");
        countryMap.put("606", "ly");
        countryMap.put("295", "li");
        countryMap.put("246", "lt");
        countryMap.put("270", "lu");
        countryMap.put("455", "mo");
        countryMap.put("294", "mk");
        countryMap.put("646", "mg");
        countryMap.put("650", "mw");
        countryMap.put("502", "my");
        countryMap.put("472", "mv");
        countryMap.put("610", "ml");
        countryMap.put("278", "mt");
        countryMap.put("551", "mh");
        // "340" was already put with "gp". This put replaces it, so looking up "340" returns "mq".
        countryMap.put("340", "mq");
        countryMap.put("609", "mr");
        countryMap.put("617", "mu");
        countryMap.put("334", "mx");
        countryMap.put("550", "fm");
        countryMap.put("259", "md");
        countryMap.put("212", "mc");
        countryMap.put("428", "mn");
        countryMap.put("297", "me");
        countryMap.put("354", "ms");
        countryMap.put("604", "ma");
        countryMap.put("643", "mz");
        countryMap.put("414", "mm");
        countryMap.put("649", "na");
        countryMap.put("536", "nr");
        countryMap.put("429", "np");
        countryMap.put("204", "nl");
        countryMap.put("546", "nc");
        countryMap.put("530", "nz");
        countryMap.put("710", "ni");
        countryMap.put("614", "ne");
        countryMap.put("621", "ng");
        countryMap.put("555", "nu");
        countryMap.put("534", "mp");
        countryMap.put("242", "no");
        countryMap.put("422", "om");
        countryMap.put("410", "pk");
        countryMap.put("552", "pw");
        countryMap.put("423", "ps");
        countryMap.put("714", "pa");
        countryMap.put("537", "pg");
        countryMap.put("744", "py");
        countryMap.put("716", "pe");
        countryMap.put("515", "ph");
        countryMap.put("260", "pl");
        countryMap.put("268", "pt");
        countryMap.put("330", "pr");
        countryMap.put("427", "qa");
        countryMap.put("647", "re");
        countryMap.put("226", "ro");
        countryMap.put("250", "ru");
        countryMap.put("635", "rw");
        countryMap.put("356", "kn");
        countryMap.put("358", "lc");
        countryMap.put("308", "pm");
        countryMap.put("360", "vc");
        countryMap.put("549", "ws");
        countryMap.put("292", "sm");
        countryMap.put("626", "st");
        countryMap.put("420", "sa");
        countryMap.put("608", "sn");
        countryMap.put("220", "rs");
        countryMap.put("633", "sc");
        countryMap.put("619", "sl");
        countryMap.put("525", "sg");
        countryMap.put("231", "sk");
        countryMap.put("293", "si");
        countryMap.put("540", "sb");
        countryMap.put("637", "so");
        countryMap.put("655", "za");
        countryMap.put("214", "es");
        countryMap.put("413", "lk");
        countryMap.put("634", "sd");
        countryMap.put("746", "sr");
        countryMap.put("653", "sz");
        countryMap.put("240", "se");
        countryMap.put("228", "ch");
        countryMap.put("417", "sy");
        countryMap.put("466", "tw");
        countryMap.put("436", "tj");
        countryMap.put("640", "tz");
        countryMap.put("520", "th");
        countryMap.put("615", "tg");
        countryMap.put("539", "to");
        countryMap.put("374", "tt");
        countryMap.put("605", "tn");
        countryMap.put("286", "tr");
        countryMap.put("438", "tm");
        countryMap.put("376", "tc");
        countryMap.put("553", "tv");
        countryMap.put("641", "ug");
        countryMap.put("255", "ua");
        countryMap.put("424", "ae");
        countryMap.put("430", "ae");
        countryMap.put("431", "ae");
        countryMap.put("235", "gb");
        countryMap.put("234", "gb");
        countryMap.put("310", "us");
        countryMap.put("311", "us");
        countryMap.put("312", "us");
        countryMap.put("313", "us");
        countryMap.put("314", "us");
        countryMap.put("315", "us");
        countryMap.put("316", "us");
        countryMap.put("332", "vi");
        countryMap.put("748", "uy");
        countryMap.put("434", "uz");
        countryMap.put("541", "vu");
        countryMap.put("225", "va");
        countryMap.put("734", "ve");
        countryMap.put("452", "vn");
        countryMap.put("543", "wf");
        countryMap.put("421", "ye");
        countryMap.put("645", "zm");
        countryMap.put("648", "zw");

        // A null MCC is checked first, because containsKey(null) on a HashMap is legal but could
        // never match here.
        String result = null;
        if (mcc != null) {
            if (countryMap.containsKey(mcc)) {
                result = countryMap.get(mcc);
            }

        }
        return result;
    }

    /**
     * The inverse lookup, from a lower-case two-letter code to an MCC; the context argument is not
     * read. Keys must be lower case, since "KR" is not found and gives null. Where a code was
     * listed for more than one MCC, only the last put survives.
     */
    public static String getCountryNameAlpha2ToMcc(Context context, String countyCode) {
        HashMap<String, String> countryMap = new HashMap<String, String>();
        countryMap.put("af", "412");
        countryMap.put("al", "276");
        countryMap.put("dz", "603");
        countryMap.put("as", "544");
        countryMap.put("ad", "213");
        countryMap.put("ao", "631");
        countryMap.put("ai", "365");
        countryMap.put("ag", "344");
        countryMap.put("ar", "722");
        countryMap.put("am", "283");
        countryMap.put("aw", "363");
        countryMap.put("au", "505");
        countryMap.put("at", "232");
        countryMap.put("az", "400");
        countryMap.put("bs", "364");
        countryMap.put("bh", "426");
        countryMap.put("bd", "470");
        countryMap.put("bb", "342");
        countryMap.put("by", "257");
        countryMap.put("be", "206");
        countryMap.put("bz", "702");
        countryMap.put("bj", "616");
        countryMap.put("bm", "350");
        countryMap.put("bt", "402");
        countryMap.put("bo", "736");
        countryMap.put("ba", "218");
        countryMap.put("bw", "652");
        countryMap.put("br", "724");
        countryMap.put("vg", "348");
        countryMap.put("bn", "528");
        countryMap.put("bg", "284");
        countryMap.put("bf", "613");
        countryMap.put("bi", "642");
        countryMap.put("kh", "456");
        countryMap.put("cm", "624");
        countryMap.put("ca", "302");
        countryMap.put("cv", "625");
        countryMap.put("ky", "346");
        countryMap.put("cf", "623");
        countryMap.put("td", "622");
        countryMap.put("cl", "730");
        countryMap.put("cn", "460");
        // Replaces the "460" put just above, so "cn" returns "461". In the same way "in" gives
        // "405", "jp" gives "440", "ae" gives "431", "gb" gives "234" and "us" gives "316".
        countryMap.put("cn", "461");
        countryMap.put("co", "732");
        countryMap.put("km", "654");
        countryMap.put("cg", "629");
        countryMap.put("ck", "548");
        countryMap.put("cr", "712");
        countryMap.put("ci", "612");
        countryMap.put("hr", "219");
        countryMap.put("cu", "368");
        countryMap.put("cw", "362");
        countryMap.put("cy", "280");
        countryMap.put("cz", "230");
        countryMap.put("cd", "630");
        countryMap.put("dk", "238");
        countryMap.put("dj", "638");
        countryMap.put("dm", "366");
        countryMap.put("do", "370");
        countryMap.put("tl", "514");
        countryMap.put("ec", "740");
        countryMap.put("eg", "602");
        countryMap.put("sv", "706");
        countryMap.put("gq", "627");
        countryMap.put("er", "657");
        countryMap.put("ee", "248");
        countryMap.put("et", "636");
        countryMap.put("fk", "750");
        countryMap.put("fo", "288");
        countryMap.put("fj", "542");
        countryMap.put("fi", "244");
        countryMap.put("fr", "208");
        countryMap.put("gf", "742");
        countryMap.put("pf", "547");
        countryMap.put("ga", "628");
        countryMap.put("gm", "607");
        countryMap.put("ge", "282");
        countryMap.put("de", "262");
        countryMap.put("gh", "620");
        countryMap.put("gi", "266");
        countryMap.put("gr", "202");
        countryMap.put("gl", "290");
        countryMap.put("gd", "352");
        countryMap.put("gp", "340");
        countryMap.put("gu", "535");
        countryMap.put("gt", "704");
        countryMap.put("gn", "611");
        countryMap.put("gw", "632");
        countryMap.put("gy", "738");
        countryMap.put("ht", "372");
        countryMap.put("hn", "708");
        countryMap.put("hk", "454");
        countryMap.put("hu", "216");
        countryMap.put("is", "274");
        countryMap.put("in", "404");
        countryMap.put("in", "405");
        countryMap.put("id", "510");
        countryMap.put("ir", "432");
        countryMap.put("iq", "418");
        countryMap.put("ie", "272");
        countryMap.put("il", "425");
        countryMap.put("it", "222");
        countryMap.put("jm", "338");
        countryMap.put("jp", "441");
        countryMap.put("jp", "440");
        countryMap.put("jo", "416");
        countryMap.put("kz", "401");
        countryMap.put("ke", "639");
        countryMap.put("ki", "545");
        countryMap.put("kp", "467");
        countryMap.put("kr", "450");
        countryMap.put("kw", "419");
        countryMap.put("kg", "437");
        countryMap.put("la", "457");
        countryMap.put("lv", "247");
        countryMap.put("lb", "415");
        countryMap.put("ls", "651");
        countryMap.put("lr", "618");
        countryMap.put("ly", "606");
        countryMap.put("li", "295");
        countryMap.put("lt", "246");
        countryMap.put("lu", "270");
        countryMap.put("mo", "455");
        countryMap.put("mk", "294");
        countryMap.put("mg", "646");
        countryMap.put("mw", "650");
        countryMap.put("my", "502");
        countryMap.put("mv", "472");
        countryMap.put("ml", "610");
        countryMap.put("mt", "278");
        countryMap.put("mh", "551");
        countryMap.put("mq", "340");
        countryMap.put("mr", "609");
        countryMap.put("mu", "617");
        countryMap.put("mx", "334");
        countryMap.put("fm", "550");
        countryMap.put("md", "259");
        countryMap.put("mc", "212");
        countryMap.put("mn", "428");
        countryMap.put("me", "297");
        countryMap.put("ms", "354");
        countryMap.put("ma", "604");
        countryMap.put("mz", "643");
        countryMap.put("mm", "414");
        countryMap.put("na", "649");
        countryMap.put("nr", "536");
        countryMap.put("np", "429");
        countryMap.put("nl", "204");
        countryMap.put("nc", "546");
        countryMap.put("nz", "530");
        countryMap.put("ni", "710");
        countryMap.put("ne", "614");
        countryMap.put("ng", "621");
        countryMap.put("nu", "555");
        countryMap.put("mp", "534");
        countryMap.put("no", "242");
        countryMap.put("om", "422");
        countryMap.put("pk", "410");
        countryMap.put("pw", "552");
        countryMap.put("ps", "423");
        countryMap.put("pa", "714");
        countryMap.put("pg", "537");
        countryMap.put("py", "744");
        countryMap.put("pe", "716");
        countryMap.put("ph", "515");
        countryMap.put("pl", "260");
        countryMap.put("pt", "268");
        countryMap.put("pr", "330");
        countryMap.put("qa", "427");
        countryMap.put("re", "647");
        countryMap.put("ro", "226");
        countryMap.put("ru", "250");
        countryMap.put("rw", "635");
        countryMap.put("kn", "356");
        countryMap.put("lc", "358");
        countryMap.put("pm", "308");
        countryMap.put("vc", "360");
        countryMap.put("ws", "549");
        countryMap.put("sm", "292");
        countryMap.put("st", "626");
        countryMap.put("sa", "420");
        countryMap.put("sn", "608");
        countryMap.put("rs", "220");
        countryMap.put("sc", "633");
        countryMap.put("sl", "619");
        countryMap.put("sg", "525");
        countryMap.put("sk", "231");
        countryMap.put("si", "293");
        countryMap.put("sb", "540");
        countryMap.put("so", "637");
        countryMap.put("za", "655");
        countryMap.put("es", "214");
        countryMap.put("lk", "413");
        countryMap.put("sd", "634");
        countryMap.put("sr", "746");
        countryMap.put("sz", "653");
        countryMap.put("se", "240");
        countryMap.put("ch", "228");
        countryMap.put("sy", "417");
        countryMap.put("tw", "466");
        countryMap.put("tj", "436");
        countryMap.put("tz", "640");
        countryMap.put("th", "520");
        countryMap.put("tg", "615");
        countryMap.put("to", "539");
        countryMap.put("tt", "374");
        countryMap.put("tn", "605");
        countryMap.put("tr", "286");
        countryMap.put("tm", "438");
        countryMap.put("tc", "376");
        countryMap.put("tv", "553");
        countryMap.put("ug", "641");
        countryMap.put("ua", "255");
        countryMap.put("ae", "424");
        countryMap.put("ae", "430");
        countryMap.put("ae", "431");
        countryMap.put("gb", "235");
        countryMap.put("gb", "234");
        countryMap.put("us", "310");
        countryMap.put("us", "311");
        countryMap.put("us", "312");
        countryMap.put("us", "313");
        countryMap.put("us", "314");
        countryMap.put("us", "315");
        countryMap.put("us", "316");
        countryMap.put("vi", "332");
        countryMap.put("uy", "748");
        countryMap.put("uz", "434");
        countryMap.put("vu", "541");
        countryMap.put("va", "225");
        countryMap.put("ve", "734");
        countryMap.put("vn", "452");
        countryMap.put("wf", "543");
        countryMap.put("ye", "421");
        countryMap.put("zm", "645");
        countryMap.put("zw", "648");

        // Null or unknown codes return null, never a default such as "ZZ".
        String result = null;
        if (countyCode != null) {
            if (countryMap.containsKey(countyCode)) {
                result = countryMap.get(countyCode);
            }

        }
        return result;
    }

    /**
     * A fixed MCC-to-upper-case-ISO-alpha-3 map, built on each call. Its entries are not the same
     * as the alpha-2 table, e.g. "659" appears only here and "362" maps to "ANT" here but to "cw"
     * there. A null or unlisted MCC gives null.
     */
    public static String getMccToCountryNameAlpha3(Context context, String mcc) {
        HashMap<String, String> countryMap = new HashMap<String, String>();
        countryMap.put("412", "AFG");
        countryMap.put("276", "ALB");
        countryMap.put("603", "DZA");
        countryMap.put("544", "ASM");
        countryMap.put("213", "AND");
        countryMap.put("631", "AGO");
        countryMap.put("365", "AIA");
        countryMap.put("344", "ATG");
        countryMap.put("722", "ARG");
        countryMap.put("283", "ARM");
        countryMap.put("363", "ABW");
        countryMap.put("505", "AUS");
        countryMap.put("232", "AUT");
        countryMap.put("400", "AZE");
        countryMap.put("364", "BHS");
        countryMap.put("426", "BHR");
        countryMap.put("470", "BGD");
        countryMap.put("342", "BRB");
        countryMap.put("257", "BLR");
        countryMap.put("206", "BEL");
        countryMap.put("702", "BLZ");
        countryMap.put("616", "BEN");
        countryMap.put("350", "BMU");
        countryMap.put("402", "BTN");
        countryMap.put("736", "BOL");
        countryMap.put("218", "BIH");
        countryMap.put("652", "BWA");
        countryMap.put("724", "BRA");
        countryMap.put("528", "BRN");
        countryMap.put("284", "BGR");
        countryMap.put("613", "BFA");
        countryMap.put("642", "BDI");
        countryMap.put("456", "KHM");
        countryMap.put("624", "CMR");
        countryMap.put("302", "CAN");
        countryMap.put("625", "CPV");
        countryMap.put("346", "CYM");
        countryMap.put("623", "CAF");
        countryMap.put("622", "TCD");
        countryMap.put("730", "CHL");
        countryMap.put("460", "CHN");
        countryMap.put("461", "CHN");
        countryMap.put("732", "COL");
        countryMap.put("654", "COM");
        countryMap.put("629", "COG");
        countryMap.put("630", "COD");
        countryMap.put("548", "COK");
        countryMap.put("712", "CRI");
        countryMap.put("612", "CIV");
        countryMap.put("219", "HRV");
        countryMap.put("368", "CUB");
        countryMap.put("280", "CYP");
        countryMap.put("230", "CZE");
        countryMap.put("238", "DNK");
        countryMap.put("638", "DJI");
        countryMap.put("366", "DMA");
        countryMap.put("370", "DOM");
        countryMap.put("740", "ECU");
        countryMap.put("602", "EGY");
        countryMap.put("706", "SLV");
        countryMap.put("627", "GNQ");
        countryMap.put("657", "ERI");
        countryMap.put("248", "EST");
        countryMap.put("636", "ETH");
        countryMap.put("750", "FLK");
        countryMap.put("288", "FRO");
        countryMap.put("542", "FJI");
        countryMap.put("244", "FIN");
        countryMap.put("208", "FRA");
        countryMap.put("742", "GUF");
        countryMap.put("547", "PYF");
        countryMap.put("628", "GAB");
        countryMap.put("607", "GMB");
        countryMap.put("282", "GEO");
        countryMap.put("262", "DEU");
        countryMap.put("620", "GHA");
        countryMap.put("266", "GIB");
        countryMap.put("202", "GRC");
        countryMap.put("290", "GRL");
        countryMap.put("352", "GRD");
        countryMap.put("340", "GLP");
        countryMap.put("535", "GUM");
        countryMap.put("704", "GTM");
        countryMap.put("611", "GIN");
        countryMap.put("632", "GNB");
        countryMap.put("738", "GUY");
        countryMap.put("372", "HTI");
        countryMap.put("708", "HND");
        countryMap.put("454", "HKG");
        countryMap.put("216", "HUN");
        countryMap.put("274", "ISL");
        countryMap.put("404", "IND");
        countryMap.put("405", "IND");
        countryMap.put("510", "IDN");
        countryMap.put("432", "IRN");
        countryMap.put("418", "IRQ");
        countryMap.put("272", "IRL");
        countryMap.put("425", "ISR");
        countryMap.put("222", "ITA");
        countryMap.put("338", "JAM");
        countryMap.put("441", "JPN");
        countryMap.put("440", "JPN");
        countryMap.put("416", "JOR");
        countryMap.put("401", "KAZ");
        countryMap.put("639", "KEN");
        countryMap.put("545", "KIR");
        countryMap.put("467", "PRK");
        countryMap.put("450", "KOR");
        countryMap.put("419", "KWT");
        countryMap.put("437", "KGZ");
        countryMap.put("457", "LAO");
        countryMap.put("247", "LVA");
        countryMap.put("415", "LBN");
        countryMap.put("651", "LSO");
        countryMap.put("618", "LBR");
        countryMap.put("606", "LBY");
        countryMap.put("295", "LIE");
        countryMap.put("246", "LTU");
        countryMap.put("270", "LUX");
        countryMap.put("455", "MAC");
        countryMap.put("294", "MKD");
        countryMap.put("646", "MDG");
        countryMap.put("650", "MWI");
        countryMap.put("502", "MYS");
        countryMap.put("472", "MDV");
        countryMap.put("610", "MLI");
        countryMap.put("278", "MLT");
        countryMap.put("551", "MHL");
        // Replaces "GLP" for "340", so that MCC returns "MTQ".
        countryMap.put("340", "MTQ");
        countryMap.put("609", "MRT");
        countryMap.put("617", "MUS");
        countryMap.put("334", "MEX");
        countryMap.put("550", "FSM");
        countryMap.put("259", "MDA");
        countryMap.put("212", "MCO");
        countryMap.put("428", "MNG");
        countryMap.put("297", "MNE");
        countryMap.put("354", "MSR");
        countryMap.put("604", "MAR");
        countryMap.put("643", "MOZ");
        countryMap.put("414", "MMR");
        countryMap.put("649", "NAM");
        countryMap.put("536", "NRU");
        countryMap.put("429", "NPL");
        countryMap.put("204", "NLD");
        countryMap.put("362", "ANT");
        countryMap.put("546", "NCL");
        countryMap.put("530", "NZL");
        countryMap.put("710", "NIC");
        countryMap.put("614", "NER");
        countryMap.put("621", "NGA");
        countryMap.put("555", "NIU");
        countryMap.put("534", "MNP");
        countryMap.put("242", "NOR");
        countryMap.put("422", "OMN");
        countryMap.put("410", "PAK");
        countryMap.put("552", "PLW");
        countryMap.put("423", "PSE");
        countryMap.put("714", "PAN");
        countryMap.put("537", "PNG");
        countryMap.put("744", "PRY");
        countryMap.put("716", "PER");
        countryMap.put("515", "PHL");
        countryMap.put("260", "POL");
        countryMap.put("268", "PRT");
        countryMap.put("330", "PRI");
        countryMap.put("427", "QAT");
        countryMap.put("647", "REU");
        countryMap.put("226", "ROU");
        countryMap.put("250", "RUS");
        countryMap.put("635", "RWA");
        countryMap.put("356", "KNA");
        countryMap.put("358", "LCA");
        countryMap.put("308", "SPM");
        countryMap.put("360", "VCT");
        countryMap.put("549", "WSM");
        countryMap.put("292", "SMR");
        countryMap.put("626", "STP");
        countryMap.put("420", "SAU");
        countryMap.put("608", "SEN");
        countryMap.put("220", "SRB");
        countryMap.put("633", "SYC");
        countryMap.put("619", "SLE");
        countryMap.put("525", "SGP");
        countryMap.put("231", "SVK");
        countryMap.put("293", "SVN");
        countryMap.put("540", "SLB");
        countryMap.put("637", "SOM");
        countryMap.put("655", "ZAF");
        countryMap.put("659", "SSD");
        countryMap.put("214", "ESP");
        countryMap.put("413", "LKA");
        countryMap.put("634", "SDN");
        countryMap.put("746", "SUR");
        countryMap.put("653", "SWZ");
        countryMap.put("240", "SWE");
        countryMap.put("228", "CHE");
        countryMap.put("417", "SYR");
        countryMap.put("466", "TWN");
        countryMap.put("436", "TJK");
        countryMap.put("640", "TZA");
        countryMap.put("520", "THA");
        countryMap.put("514", "TLS");
        countryMap.put("615", "TGO");
        countryMap.put("539", "TON");
        countryMap.put("374", "TTO");
        countryMap.put("605", "TUN");
        countryMap.put("286", "TUR");
        countryMap.put("438", "TKM");
        countryMap.put("376", "TCA");
        countryMap.put("553", "TUV");
        countryMap.put("641", "UGA");
        countryMap.put("255", "UKR");
        countryMap.put("424", "ARE");
        countryMap.put("430", "ARE");
        countryMap.put("431", "ARE");
        countryMap.put("235", "GBR");
        countryMap.put("234", "GBR");
        countryMap.put("310", "USA");
        countryMap.put("311", "USA");
        countryMap.put("312", "USA");
        countryMap.put("313", "USA");
        countryMap.put("314", "USA");
        countryMap.put("315", "USA");
        countryMap.put("316", "USA");
        countryMap.put("748", "URY");
        countryMap.put("434", "UZB");
        countryMap.put("541", "VUT");
        countryMap.put("225", "VAT");
        countryMap.put("734", "VEN");
        countryMap.put("452", "VNM");
        countryMap.put("348", "VGB");
        countryMap.put("332", "VIR");
        countryMap.put("543", "WLF");
        countryMap.put("421", "YEM");
        countryMap.put("645", "ZMB");
        countryMap.put("648", "ZWE");

        // Same null and unknown handling as the alpha-2 lookup.
        String result = null;
        if (mcc != null) {
            if (countryMap.containsKey(mcc)) {
                result = countryMap.get(mcc);
            }

        }
        return result;
    }

    /**
     * True only when the IMSI's MCC maps to "JP" and the CSC code from CscUtil is "KDI". An
     * unknown MCC maps to "ZZ" and gives false.
     */
    public static boolean isJapanKDDI(String imsi) {
        boolean ret = false;
        String countryCode = getCountryCodeLetter2FromMCC(SimUtil.getMCC(imsi));

        if ("JP".equals(countryCode)) {
            // CscUtil.getCSC() is called on the left of equals, so this assumes it returns
            // non-null. It is called again for the log line below.
            if (CscUtil.getCSC().equals("KDI")) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        // Logs the outcome and the inputs on every call, including the false cases.
        CommonLog.i("isJapanKDDI   : " + ret + " countryCode : " + countryCode + "getCSC : " + CscUtil.getCSC(), TAG);

        return ret;
    }

    /*
     * This function is used to change strings like 01012345678 to +821012345678 (E.164 format).
     * 
     * @param original - phone number
     */
    public static String convertMsisdn(String original) {

        // Uses the MCC of subscriber 1's SIM as the default region, so a national number like
        // "01012345678" is read in that SIM's country. A parse failure is logged and null is
        // returned.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String msisdn = null;
        try {
            String mcc = SimUtil.getMCC(SimUtil.getSubscriberId(1));
            // The network portion removes separators before parsing. An unknown MCC becomes "ZZ",
            // and then only "+"-prefixed input can parse.
            Phonenumber.PhoneNumber number = util.parseAndKeepRawInput(PhoneNumberUtils.extractNetworkPortion(original), getCountryCodeLetter2FromMCC(mcc));
            // E.164 gives "+", the calling code and the national number with no separators, e.g.
            // "+821012345678".
            msisdn = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            CommonLog.e(e, TAG);
        }

        return msisdn;
    }

    /*
     * This function is used to change strings like 821012345678 to the international format
     * of +821012345678.
     * 
     * @param msisdn - phone number without leading plus
     */

    public static String convertMsisdnToInternational(String msisdn) {
        // A "+" is added so the "ZZ" parse below can read the calling code from the digits
        // themselves, e.g. "821012345678" becomes "+821012345678".
        String E164 = PLUS_CODE + msisdn;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phonenumber = null;

        try {

            // With "ZZ", libphonenumber accepts only numbers that begin with "+". Since one was
            // just added, failures come from digits that do not form a valid number.
            phonenumber = phoneUtil.parse(E164, "ZZ");// unknown region code

        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            CommonLog.e("convertMsisdnToInternational:" + e.toString(), TAG);

        }

        // On a parse failure the caller still gets the "+"-prefixed digits, unformatted, and never
        // null.
        String formattedNumber = E164;

        if (phonenumber != null) {

            // INTERNATIONAL format keeps "+" and the calling code but adds the region's grouping
            // separators, unlike the E.164 output of convertMsisdn.
            formattedNumber = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        }

        return formattedNumber;
    }

    // Encodes a numeric string by shifting its value left one bit
    public static long encodeNumber(String number) {
        // Null gives 0. A non-numeric string, including one with a "+", makes Long.parseLong throw
        // NumberFormatException.
        long encodeNumber = 0;

        if (number == null) {
            return 0;
        } else {
            // Shifting left by one doubles the value, e.g. "21" becomes 42. A value above
            // 4611686018427387903 loses its top bit, so decoding does not return the original.
            encodeNumber = Long.parseLong(number) << 1;
        }

        return encodeNumber;
    }

    // Return the value by decoding received value
    public static long decodeNumber(long decodeNumber) {
        // The arithmetic right shift halves the value and undoes encodeNumber for inputs in range,
        // e.g. 42 becomes 21; an odd input loses its low bit.
        long decodeResult = decodeNumber >> 1;

        return decodeResult;
    }

}
