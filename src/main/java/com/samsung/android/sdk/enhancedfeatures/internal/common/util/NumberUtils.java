/*
 * Converts phone numbers between local and international forms and maps mobile country codes (MCC)
 * to country identifiers. Number handling uses Android's PhoneNumberUtils to cut a number down to
 * its network portion. It uses libphonenumber to parse numbers and to format them as E.164 or
 * international strings. A branch keyed on MCC 450 adds or removes the '+' and country code by
 * hand. MCC lookups go either through four parallel resource arrays (MCC to ISO letters, then ISO
 * letters to country code) or through hard-coded maps that are rebuilt on every call. The static
 * mContext set by init is shared state: methods that read resources or TelephonyManager through it
 * need init to have run first, while the other methods use CommonApplication's context instead.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class NumberUtils {
    /**
     * Log tag passed as the second argument to every SDKLog call in this class.
     */
    private static final String TAG = NumberUtils.class.getSimpleName();

    /**
     * Set only by init. Read by convertMCC2CountryCode, removeISO and getLine1Number, and so
     * indirectly by normalizeNumber(String) and removePlusNumber. It must be set before any of
     * these runs, or the dereference throws NullPointerException.
     */
    private static Context mContext;
    private static final String PREFIX_0 = "0";
    /**
     * An 11-digit local number must start with this prefix for the MCC 450 branch of
     * normalizeNumber to rewrite it into international form.
     */
    private static final String PREFIX_010 = "010";
    /**
     * removePlusNumber expects this prefix once '+' and the country code are stripped; PREFIX_0 is
     * then put back in front of it.
     */
    private static final String PREFIX_10 = "10";
    private static final String PLUS_CODE = "+";

    /**
     * Stores the context without a null check; a later call replaces the earlier one for every
     * method that reads mContext.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Cuts the number to its network portion. Only when the raw input lacks a leading '+' and the
     * device MCC is 450 does it rewrite the number into '+'-prefixed international form, using the
     * country code looked up from that MCC. For any other MCC, or for '+' input, the network
     * portion is returned unchanged. number must be non-null, since startsWith is called on it.
     */
    public static String normalizeNumber(String number) {
        String normalizedNumber;
        String formattedNumber = "";

        // The '+' test below reads the raw input, not this result, so a '+' that follows spaces or
        // other characters is not treated as international.
        normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        if (!number.startsWith("+")) {
            // The country code is looked up before the MCC test, so the resource read (and the
            // need for init) happens for every MCC, not only 450.
            String mccCode = DeviceUtils.getMCC();
            String countryCode = convertMCC2CountryCode(mccCode);

            if (mccCode.equals("450")) {
                // Trunk form: 01012345678 with country code 82 becomes "+" + "82" + "1012345678" =
                // +821012345678. substring(1, 11) drops the leading 0 and keeps the other ten
                // digits.
                if (normalizedNumber.length() == 11 && normalizedNumber.startsWith(PREFIX_010)) {
                    formattedNumber = PLUS_CODE + countryCode + normalizedNumber.substring(1, 11);
                }
                else
                if (normalizedNumber.startsWith(countryCode)) {
                    formattedNumber = PLUS_CODE + normalizedNumber;
                }

                // Assigned even when neither rule matched, so in the MCC 450 branch an unmatched
                // number comes back as the empty string.
                normalizedNumber = formattedNumber;
            }
        }

        return normalizedNumber;
    }

    /**
     * Same rules as normalizeNumber(String), but the caller supplies the MCC and country code. It
     * does no device lookup and no resource read, so it does not depend on init. mcc and number
     * must both be non-null. The MCC 450 branch logs the rewritten result; other MCCs log the
     * unchanged network portion.
     */
    public static String normalizeNumber(String mcc, String countryCode, String number) {
        String normalizedNumber;
        String formattedNumber = "";

        normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        if (!number.startsWith("+")) {

            if (mcc.equals("450")) {
                if (normalizedNumber.length() == 11 && normalizedNumber.startsWith(PREFIX_010)) {
                    // countryCode is concatenated as given, so it must be digits only: passing
                    // "+82" would produce a string starting "++82".
                    formattedNumber = PLUS_CODE + countryCode + normalizedNumber.substring(1, 11);
                }
                else
                if (normalizedNumber.startsWith(countryCode)) {
                    formattedNumber = PLUS_CODE + normalizedNumber;
                }
                SDKLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
                // As in the other overload, a number matching neither rule leaves formattedNumber
                // empty, and that empty string is what is returned.
                normalizedNumber = formattedNumber;
            }
            else {
                SDKLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);
            }
        }

        return normalizedNumber;
    }

    /**
     * Parses originalNumber in the region that libphonenumber assigns to calling code ccc and
     * returns the national significant number as digits. For region KR, a '0' is put back in
     * front. Returns the empty string for null or empty input, or when parsing fails. ccc must be
     * a plain decimal string without '+'; otherwise Integer.parseInt throws NumberFormatException,
     * which is not caught here.
     */
    public static String getNationalNumber(String originalNumber, String ccc) {
        String nationalNumber = "";

        if (!TextUtils.isEmpty(originalNumber)) {

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // For a calling code libphonenumber does not know, the region is "ZZ", and parsing
                // then succeeds only for numbers written with a leading '+'.
                String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(ccc));

                SDKLog.d("originalNumber = " + originalNumber + ", ccc = " + ccc + ", regionCode = " + regionCode, TAG);
                Phonenumber.PhoneNumber japanNumber = phoneUtil.parse(originalNumber, regionCode);
                // getNationalNumber() is a long, so any leading zero of the national part is lost.
                // For KR the trunk 0 is restored: +82 10 1234 5678 yields 01012345678.
                if (regionCode.equals("KR")) {
                    nationalNumber = "0" + String.valueOf(japanNumber.getNationalNumber());
                } else {
                    // Other regions get the bare digits with no trunk prefix added.
                    nationalNumber = String.valueOf(japanNumber.getNationalNumber());
                }
            } catch (NumberParseException e) {
                // On parse failure the initial empty string is returned.
                e.printStackTrace();
            }
        }

        return nationalNumber;
    }

    /**
     * Two-step lookup. First it finds MCC in Account_SSO_MCC and takes the ISO letters at the same
     * index of Account_SSO_ISO2. Then it finds those letters in ef_ISO_country_code_Letter2 and
     * returns the entry at the same index of ef_country_code. Each pair of arrays is treated as
     * parallel, so their entries must stay aligned in the resources. The first match wins in both
     * loops, and null is returned when either step finds nothing. Needs init, because resources
     * are read through mContext.
     */
    public static String convertMCC2CountryCode(String MCC) {
        int i,j;

        // All four arrays are read from resources on every call; nothing is cached between calls.
        CharSequence[] country_code                 = mContext.getResources().getTextArray(R.array.ef_country_code);
        CharSequence[] ISO_country_code_Letter2     = mContext.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);
        CharSequence[] Account_SSO_MCC              = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] Account_SSO_ISO2             = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);
        String account_country_code                 = null;
        String internationalCountryCode             = null;

        for ( i = 0; i < Account_SSO_MCC.length; i++ )
        {
            // CharSequence.equals against a String is true only when the entry is itself a String
            // with the same characters, as with unstyled resource text.
            if ( Account_SSO_MCC[i].equals(MCC))
            {
                account_country_code        = Account_SSO_ISO2[i].toString();
                break;
            }
        }

        for ( j = 0; j < ISO_country_code_Letter2.length; j++ )
        {
            // If the first step found nothing, account_country_code is still null, equals(null) is
            // false for every entry, and the method returns null.
            if ( ISO_country_code_Letter2[j].equals(account_country_code))
            {
                internationalCountryCode   = country_code[j].toString();
                break;
            }
        }

        return internationalCountryCode;
    }

    /**
     * Reverse of the MCC 450 rule in normalizeNumber: for a '+' number on a device with MCC 450,
     * it strips '+' and the country code and restores the trunk 0. Example: +821012345678 with a
     * two-digit country code becomes 1012345678 after removeISO; that is ten digits starting with
     * 10, so the result is 01012345678. Any other shape in that branch yields the empty string.
     * Numbers without '+', or on other MCCs, are returned as the original input.
     */
    public static String removePlusNumber(String number) {

        String normalizedNumber = "";
        String formattedNumber = "";

        normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

        if (number.startsWith("+")) {
            String mccCode = DeviceUtils.getMCC();
            // removeISO runs before the MCC test, so every '+' number triggers the resource read
            // and needs init, whatever the MCC.
            String convertNumber = removeISO(normalizedNumber, mccCode);

            if (mccCode.equals("450")) {
                if (convertNumber.length() == 10 && convertNumber.startsWith(PREFIX_10)) {
                    formattedNumber = PREFIX_0 + convertNumber;
                }

                SDKLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);

                // The early return keeps the MCC 450 result away from the shared ending below,
                // which returns the raw input instead.
                return formattedNumber;
            }
        }

        SDKLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);


        // Returns the untouched argument, not normalizedNumber, so spaces or dashes in the input
        // are kept.
        return number;
    }

    /**
     * Builds the device's own number as E.164 digits without '+', such as 82101234567, from the
     * SIM MSISDN. The region used for parsing is the network country ISO, not the SIM's as in
     * getDeviceMsisdn. Returns null when SimUtil reports no MSISDN or when libphonenumber cannot
     * parse it.
     */
    @Deprecated
    public static String getMyNumberWithCountryCode() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String myNumber = null;
        // Uses CommonApplication's context rather than mContext, so it does not depend on init.
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (SimUtil.getSimMSISDN() != null) {
                String msisdn = SimUtil.getSimMSISDN();
                String nationalNumber = null;
                if (msisdn != null) {
                    // Strips whitespace, hyphens and parentheses so that a formatted string such
                    // as (010) 1234-5678 reaches the parser as plain digits.
                    nationalNumber = msisdn.replaceAll("[\\s\\-()]", "");
                }

                // Upper-cased because libphonenumber region codes are upper case, while
                // getNetworkCountryIso returns lower case.
                String iso = tm.getNetworkCountryIso().toUpperCase();
                SDKLog.d("iso = " + iso, TAG);

                // A local-format MSISDN is read with that region's rules; a '+'-prefixed one
                // carries its own calling code.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(nationalNumber, iso);
                // Format for e.g. +82101234567
                myNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll("[+]", "");
                SDKLog.d("myNumber = " + myNumber, TAG);
            } else {
                myNumber = null;
            }
        } catch (NumberParseException e) {
            // A parse failure leaves myNumber null, and null is what the method returns.
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return myNumber;
    }

    /**
     * Picks the number to dial. It returns the cleaned national number when the calling code's
     * region matches the current network country; otherwise it returns the cleaned
     * international_phone_number. ccc must be digits once '+' is removed, and nationalNumber must
     * be non-null. international_phone_number may be null, and in the mismatch case null is then
     * returned.
     */
    public static String makeDestNumber(String ccc, String nationalNumber, String international_phone_number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Removes every '+', so both "+82" and "82" are accepted before parseInt.
        ccc = ccc.replace("+", "");
        nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
        // libphonenumber gives one main region per calling code: ccc 1 maps to US, so on a network
        // reporting ca the codes differ and the international number is chosen.
        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(ccc)).toUpperCase();
        String iso = tm.getNetworkCountryIso().toUpperCase();

        // Example: ccc "+82" maps to KR; on a network reporting kr, the cleaned national number is
        // returned; on any other network, the international one is returned.
        if (!iso.equals(regionCode)) {
            nationalNumber = international_phone_number;
            // The replacement may be null, so cleaning is skipped in that case and null is
            // returned.
            if (!(nationalNumber == null)) {
                nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
            }
        }

        return nationalNumber;
    }

    /**
     * Strips a leading '+' and country code from an international number. The number of digits to
     * drop is the length of the country code that MCC resolves to, found through the same two
     * resource lookups as convertMCC2CountryCode. Example: +821012345678 with a two-digit code
     * gives substring(3) = 1012345678. Needs init. The input must be at least ISOlength + 1
     * characters long, or substring throws.
     */
    public static String removeISO(String NormalizedNumber, String MCC) {
        int ISOlength = 0;
        int i, j;

        CharSequence[] country_code = mContext.getResources().getTextArray(R.array.ef_country_code);
        CharSequence[] ISO_country_code_Letter2 = mContext.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);
        CharSequence[] Account_SSO_MCC = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] Account_SSO_ISO2 = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);
        String account_country_code = null;

        for (i = 0; i < Account_SSO_MCC.length; i++) {
            if (Account_SSO_MCC[i].equals(MCC)) {
                account_country_code = Account_SSO_ISO2[i].toString();
                break;
            }
        }

        for (j = 0; j < ISO_country_code_Letter2.length; j++) {
            // This loop has no break, so if the ISO letters appear more than once, the length
            // comes from the last match, not the first.
            if (ISO_country_code_Letter2[j].equals(account_country_code)) {
                ISOlength = country_code[j].toString().length();
            }
        }
        // When the MCC resolves to nothing, ISOlength stays 0 and only the first character,
        // normally the '+', is removed.
        return NormalizedNumber.substring(ISOlength + 1, NormalizedNumber.length());
    }

    /**
     * True only when the network portion of number is non-empty and every one of its characters
     * passes PhoneNumberUtils.isDialable(char). Null input, or input with no network portion,
     * gives false.
     */
    public static boolean isDialable(String number) {
        boolean ret = false;

        if (number != null) {
            String normalizedNumber = "";
            // Checking the network portion rather than the raw text means separators that
            // extractNetworkPortion drops do not make the number fail.
            normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);

            int len = normalizedNumber.length();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    if (!PhoneNumberUtils.isDialable(normalizedNumber.charAt(i))) {
                        // ret is still false here, so the first character that is not dialable
                        // ends the scan with false.
                        return ret;
                    }
                }
                ret = true;
            }
        }
        return ret;
    }

    public static String getLine1Number() {
        String msisdn = null;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        msisdn = tm.getLine1Number();
        // An empty string is turned into null, so callers need to test only for null.
        if (null == msisdn || msisdn.isEmpty()) {
            msisdn = null;
        }
        return msisdn;
    }

    /**
     * Appends to out each element of in that out does not already contain, and returns that same
     * out list, so the caller's list is changed in place. Because out grows during the loop, an
     * element repeated within in is added only once. contains scans linearly, so the cost grows
     * with the product of the two sizes. If either list is null, it logs an error and returns null
     * without changing anything.
     */
    public static ArrayList<String> addAllCheckDup(ArrayList<String> in, ArrayList<String> out) {
        if (in == null || out == null) {
            SDKLog.e("addAll in == null || out == null", TAG);
            return null;
        }
        for (String i : in) {
            if (!out.contains(i))
                out.add(i);
        }

        return out;
    }

    /**
     * Runs the same two-step MCC lookup as convertMCC2CountryCode but returns an index into
     * ef_ISO_country_code_Letter2 instead of the code itself. Because the arrays are aligned, that
     * index also points into ef_country_code. Returns -1 when either step fails. Resources are
     * read through CommonApplication's context, so it does not need init.
     */
    public static int getPositionMCC2CountryCode(String MCC) {
        int i, j;

        CharSequence[] country_code = CommonApplication.getContext().getResources().getTextArray(R.array.ef_country_code);
        CharSequence[] ISO_country_code_Letter2 = CommonApplication.getContext().getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);
        CharSequence[] Account_SSO_MCC = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] Account_SSO_ISO2 = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_ISO2);
        String account_country_code = null;
        int internationalCountryCode = -1;

        for (i = 0; i < Account_SSO_MCC.length; i++) {
            if (Account_SSO_MCC[i].equals(MCC)) {
                account_country_code = Account_SSO_ISO2[i].toString();
                break;
            }
        }

        for (j = 0; j < ISO_country_code_Letter2.length; j++) {
            if (ISO_country_code_Letter2[j].equals(account_country_code)) {
                // break keeps the first match, the same entry convertMCC2CountryCode would read
                // from ef_country_code.
                internationalCountryCode = j;
                break;
            }
        }

        return internationalCountryCode;
    }

    /**
     * Returns the ISO letters paired with MCC in Account_SSO_MCC and Account_SSO_ISO2; the first
     * match wins. Reads resources through CommonApplication's context.
     */
    public static String getCountryCodeLetter2FromMCC(String MCC) {
        int i;

        CharSequence[] Account_SSO_MCC = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] Account_SSO_ISO2 = CommonApplication.getContext().getResources().getTextArray(R.array.Account_SSO_ISO2);
        String country_code_letter2 = null;

        for (i = 0; i < Account_SSO_MCC.length; i++) {
            if (Account_SSO_MCC[i].equals(MCC)) {
                country_code_letter2 = Account_SSO_ISO2[i].toString();
                break;
            }
        }

        // "ZZ" is libphonenumber's unknown-region code, so a caller such as convertMsisdn that
        // passes this value on can parse only numbers with a leading '+'. A null MCC also ends
        // here, since equals(null) is false.
        if (country_code_letter2 == null) {
            country_code_letter2 = "ZZ";
        }

        return country_code_letter2;
    }

    /**
     * Maps an MCC to a lower-case two-letter country code from a table built afresh on every call.
     * Returns null for a null or unlisted MCC. Several MCCs map to one country; for example, 310
     * to 316 all give us. Keys match only as exact strings, so "0450" or " 450" find nothing.
     */
    public static String getMccToCountryNameAlpha2(Context context, String mcc) {
        HashMap<String, String> countryMap = new HashMap<>();
        countryMap.put("412", "af"); //afghanistan
        countryMap.put("276", "al"); //albania
        countryMap.put("603", "dz"); //algeria
        countryMap.put("544", "as"); //american samoa
        countryMap.put("213", "ad"); //andorra
        countryMap.put("631", "ao"); //angola
        countryMap.put("365", "ai"); //anguilla
        countryMap.put("344", "ag"); //antigua
        countryMap.put("722", "ar"); //argentina
        countryMap.put("283", "am"); //armenia
        countryMap.put("363", "aw"); //aruba
        countryMap.put("505", "au"); //australia
        countryMap.put("232", "at"); //austria
        countryMap.put("400", "az"); //azerbaijan
        countryMap.put("364", "bs"); //bahamas
        countryMap.put("426", "bh"); //bahrain
        countryMap.put("470", "bd"); //bangladesh
        countryMap.put("342", "bb"); //barbados
        countryMap.put("257", "by"); //belarus
        countryMap.put("206", "be"); //belgium
        countryMap.put("702", "bz"); //belize
        countryMap.put("616", "bj"); //benin
        countryMap.put("350", "bm"); //bermuda
        countryMap.put("402", "bt"); //bhutan
        countryMap.put("736", "bo"); //bolivia
        countryMap.put("218", "ba"); //bosnia
        countryMap.put("652", "bw"); //botswana
        countryMap.put("724", "br"); //brazil
        countryMap.put("348", "vg"); //british virgin islands
        countryMap.put("528", "bn"); //brunei
        countryMap.put("284", "bg"); //bulgaria
        countryMap.put("613", "bf"); //burkina faso
        countryMap.put("642", "bi"); //burundi
        countryMap.put("456", "kh"); //cambodia
        countryMap.put("624", "cm"); //cameroon
        countryMap.put("302", "ca"); //canada
        countryMap.put("625", "cv"); //cape verde
        countryMap.put("346", "ky"); //cayman islands
        countryMap.put("623", "cf"); //central african republic
        countryMap.put("622", "td"); //chad
        countryMap.put("730", "cl"); //chile
        countryMap.put("460", "cn"); //china
        countryMap.put("461", "cn");
        countryMap.put("732", "co"); //colombia
        countryMap.put("654", "km"); //comoros
        countryMap.put("629", "cg"); //congo
        countryMap.put("548", "ck"); //cook island
        countryMap.put("712", "cr"); //costa rica
        countryMap.put("612", "ci"); //cote d'ivoire
        countryMap.put("219", "hr"); //croatia
        countryMap.put("368", "cu"); //cuba
        countryMap.put("362", "cw"); //curacao
        countryMap.put("280", "cy"); //cyprus
        countryMap.put("230", "cz"); //czech republic
        countryMap.put("630", "cd"); //democratic republic of congo
        countryMap.put("238", "dk"); //denmark
        countryMap.put("638", "dj"); //djibouti
        countryMap.put("366", "dm"); //dominica
        countryMap.put("370", "do"); //dominican republic
        countryMap.put("514", "tl"); //east timor
        countryMap.put("740", "ec"); //ecuador
        countryMap.put("602", "eg"); //egypt
        countryMap.put("706", "sv"); //el salvador
        countryMap.put("627", "gq"); //equatorial guinea
        countryMap.put("657", "er"); //eritrea
        countryMap.put("248", "ee"); //estonia
        countryMap.put("636", "et"); //ethiopia
        countryMap.put("750", "fk"); //falkland islands
        countryMap.put("288", "fo"); //faroe islands
        countryMap.put("542", "fj"); //fiji
        countryMap.put("244", "fi"); //finland
        countryMap.put("208", "fr"); //france
        countryMap.put("742", "gf"); //french guiana
        countryMap.put("547", "pf"); //french polynesia
        countryMap.put("628", "ga"); //gabon
        countryMap.put("607", "gm"); //gambia
        countryMap.put("282", "ge"); //georgia
        countryMap.put("262", "de"); //germany
        countryMap.put("620", "gh"); //ghana
        countryMap.put("266", "gi"); //gibraltar
        countryMap.put("202", "gr"); //greece
        countryMap.put("290", "gl"); //greenland
        countryMap.put("352", "gd"); //grenada
        countryMap.put("340", "gp"); //guadeloupe
        countryMap.put("535", "gu"); //guam
        countryMap.put("704", "gt"); //guatemala
        countryMap.put("611", "gn"); //guinea
        countryMap.put("632", "gw"); //guinea-bissau
        countryMap.put("738", "gy"); //guyana
        countryMap.put("372", "ht"); //haiti
        countryMap.put("708", "hn"); //honduras
        countryMap.put("454", "hk"); //hong kong
        countryMap.put("216", "hu"); //hungary
        countryMap.put("274", "is"); //iceland
        countryMap.put("404", "in"); //india
        countryMap.put("405", "in"); //india
        countryMap.put("510", "id"); //indonesia
        countryMap.put("432", "ir"); //Iran
        countryMap.put("418", "iq"); //Iraq
        countryMap.put("272", "ie"); //ireland
        countryMap.put("425", "il"); //israel
        countryMap.put("222", "it"); //italy
        countryMap.put("338", "jm"); //jamaica
        countryMap.put("441", "jp"); //japan
        countryMap.put("440", "jp"); //japan
        countryMap.put("416", "jo"); //jordan
        countryMap.put("401", "kz"); //kazakhstan
        countryMap.put("639", "ke"); //kenya
        countryMap.put("545", "ki"); //kiribati
        countryMap.put("467", "kp"); //Korea North
        countryMap.put("450", "kr"); //Korea
        countryMap.put("419", "kw"); //kuwait
        countryMap.put("437", "kg"); //Kyrgyzstan
        countryMap.put("457", "la"); //laos
        countryMap.put("247", "lv"); //latvia
        countryMap.put("415", "lb"); //lebanon
        countryMap.put("651", "ls"); //lesotho
        countryMap.put("618", "lr"); //liberia
        countryMap.put("606", "ly"); //libya
        countryMap.put("295", "li"); //liechtenstein
        countryMap.put("246", "lt"); //lithuania
        countryMap.put("270", "lu"); //luxembourg
        countryMap.put("455", "mo"); //macau
        countryMap.put("294", "mk"); //macedonia
        countryMap.put("646", "mg"); //madagascar
        countryMap.put("650", "mw"); //malawi
        countryMap.put("502", "my"); //malaysia
        countryMap.put("472", "mv"); //maldives
        countryMap.put("610", "ml"); //mali
        countryMap.put("278", "mt"); //malta
        countryMap.put("551", "mh"); //marshall islands
        countryMap.put("340", "mq"); //martinique
        countryMap.put("609", "mr"); //mauritania
        countryMap.put("617", "mu"); //mauritius
        countryMap.put("334", "mx"); //mexico
        countryMap.put("550", "fm"); //micronesia
        countryMap.put("259", "md"); //moldova
        countryMap.put("212", "mc"); //monaco
        countryMap.put("428", "mn"); //mongolia
        countryMap.put("297", "me"); //montenegro
        countryMap.put("354", "ms"); //montserrat
        countryMap.put("604", "ma"); //morocco
        countryMap.put("643", "mz"); //mozambique
        countryMap.put("414", "mm"); //myanmar
        countryMap.put("649", "na"); //namibia
        countryMap.put("536", "nr"); //nauru
        countryMap.put("429", "np"); //nepal
        countryMap.put("204", "nl"); //netherlands
        countryMap.put("546", "nc"); //new caledonia
        countryMap.put("530", "nz"); //new zealand
        countryMap.put("710", "ni"); //nicaragua
        countryMap.put("614", "ne"); //niger
        countryMap.put("621", "ng"); //nigeria
        countryMap.put("555", "nu"); //niue
        countryMap.put("534", "mp"); //northern mariana islands
        countryMap.put("242", "no"); //norway
        countryMap.put("422", "om"); //oman
        countryMap.put("410", "pk"); //pakistan
        countryMap.put("552", "pw"); //palau
        countryMap.put("423", "ps"); //palestine
        countryMap.put("714", "pa"); //panama
        countryMap.put("537", "pg"); //papua new guinea
        countryMap.put("744", "py"); //paraguay
        countryMap.put("716", "pe"); //peru
        countryMap.put("515", "ph"); //philippines
        countryMap.put("260", "pl"); //poland
        countryMap.put("268", "pt"); //portugal
        countryMap.put("330", "pr"); //puerto rico
        countryMap.put("427", "qa"); //qatar
        countryMap.put("647", "re"); //reunion
        countryMap.put("226", "ro"); //romania
        countryMap.put("250", "ru"); //russia
        countryMap.put("635", "rw"); //rwanda
        countryMap.put("356", "kn"); //saint kitts&nevis
        countryMap.put("358", "lc"); //saint lucia
        countryMap.put("308", "pm"); //saint pierre & miquelon
        countryMap.put("360", "vc"); //saint vincent & grenadines
        countryMap.put("549", "ws"); //samoa
        countryMap.put("292", "sm"); //san marino
        countryMap.put("626", "st"); //sao tome & principe
        countryMap.put("420", "sa"); //saudi arabia
        countryMap.put("608", "sn"); //senegal
        countryMap.put("220", "rs"); //serbia
        countryMap.put("633", "sc"); //seychelles
        countryMap.put("619", "sl"); //sierra leone
        countryMap.put("525", "sg"); //singapore
        countryMap.put("231", "sk"); //slovakia
        countryMap.put("293", "si"); //slovenia
        countryMap.put("540", "sb"); //solomon islands
        countryMap.put("637", "so"); //somalia
        countryMap.put("655", "za"); //south africa
        countryMap.put("214", "es"); //spain
        countryMap.put("413", "lk"); //sri lanka
        countryMap.put("634", "sd"); //sudan
        countryMap.put("746", "sr"); //suriname
        countryMap.put("653", "sz"); //swaziland
        countryMap.put("240", "se"); //sweden
        countryMap.put("228", "ch"); //switzerland
        countryMap.put("417", "sy"); //syria
        countryMap.put("466", "tw"); //taiwan
        countryMap.put("436", "tj"); //tajikistan
        countryMap.put("640", "tz"); //tanzania
        countryMap.put("520", "th"); //thailand
        countryMap.put("615", "tg"); //togo
        countryMap.put("539", "to"); //tonga
        countryMap.put("374", "tt"); //trinidad
        countryMap.put("605", "tn"); //tunisia
        countryMap.put("286", "tr"); //turkey
        countryMap.put("438", "tm"); //turkmenistan
        countryMap.put("376", "tc"); //turks & caicos islands
        countryMap.put("553", "tv"); //tuvalu
        countryMap.put("641", "ug"); //uganda
        countryMap.put("255", "ua"); //ukraine
        countryMap.put("424", "ae"); //united arab emirates
        countryMap.put("430", "ae"); //united arab emirates
        countryMap.put("431", "ae"); //united arab emirates
        countryMap.put("235", "gb"); //united kingdom
        countryMap.put("234", "gb"); //united kingdom
        countryMap.put("310", "us"); //united states of america
        countryMap.put("311", "us"); //united states of america
        countryMap.put("312", "us"); //united states of america
        countryMap.put("313", "us"); //united states of america
        countryMap.put("314", "us"); //united states of america
        countryMap.put("315", "us"); //united states of america
        countryMap.put("316", "us"); //united states of america
        countryMap.put("332", "vi"); //us virgin islands
        countryMap.put("748", "uy"); //uruguay
        countryMap.put("434", "uz"); //uzbekistan
        countryMap.put("541", "vu"); //vanuatu
        countryMap.put("225", "va"); //vatican
        countryMap.put("734", "ve"); //venezuela
        countryMap.put("452", "vn"); //vietnam
        countryMap.put("543", "wf"); //wallis & futuna
        countryMap.put("421", "ye"); //yemen
        countryMap.put("645", "zm"); //zambia
        countryMap.put("648", "zw"); //zimbabwe

        String result = null;

        // HashMap would accept a null key, but the explicit check returns null before any lookup
        // is made.
        if (mcc != null && countryMap.containsKey(mcc)) {
            result = countryMap.get(mcc);
        }

        return result;
    }

    /**
     * Reverse of getMccToCountryNameAlpha2: maps a lower-case two-letter code to one MCC, or
     * returns null for a null or unlisted code. For a country listed with several MCCs, each later
     * put replaces the earlier one, so the last MCC listed is returned: cn gives 461, in 405, jp
     * 440, ae 431, gb 234 and us 316.
     */
    public static String getCountryNameAlpha2ToMcc(Context context, String countyCode) {
        HashMap<String, String> countryMap = new HashMap<>();

        countryMap.put("af", "412"); //afghanistan
        countryMap.put("al", "276"); //albania
        countryMap.put("dz", "603"); //algeria
        countryMap.put("as", "544"); //american samoa
        countryMap.put("ad", "213"); //andorra
        countryMap.put("ao", "631"); //angola
        countryMap.put("ai", "365"); //anguilla
        countryMap.put("ag", "344"); //antigua
        countryMap.put("ar", "722"); //argentina
        countryMap.put("am", "283"); //armenia
        countryMap.put("aw", "363"); //aruba
        countryMap.put("au", "505"); //australia
        countryMap.put("at", "232"); //austria
        countryMap.put("az", "400"); //azerbaijan
        countryMap.put("bs", "364"); //bahamas
        countryMap.put("bh", "426"); //bahrain
        countryMap.put("bd", "470"); //bangladesh
        countryMap.put("bb", "342"); //barbados
        countryMap.put("by", "257"); //belarus
        countryMap.put("be", "206"); //belgium
        countryMap.put("bz", "702"); //belize
        countryMap.put("bj", "616"); //benin
        countryMap.put("bm", "350"); //bermuda
        countryMap.put("bt", "402"); //bhutan
        countryMap.put("bo", "736"); //bolivia
        countryMap.put("ba", "218"); //bosnia
        countryMap.put("bw", "652"); //botswana
        countryMap.put("br", "724"); //brazil
        countryMap.put("vg", "348"); //british virgin islands
        countryMap.put("bn", "528"); //brunei
        countryMap.put("bg", "284"); //bulgaria
        countryMap.put("bf", "613"); //burkina faso
        countryMap.put("bi", "642"); //burundi
        countryMap.put("kh", "456"); //cambodia
        countryMap.put("cm", "624"); //cameroon
        countryMap.put("ca", "302"); //canada
        countryMap.put("cv", "625"); //cape verde
        countryMap.put("ky", "346"); //cayman islands
        countryMap.put("cf", "623"); //central african republic
        countryMap.put("td", "622"); //chad
        countryMap.put("cl", "730"); //chile
        countryMap.put("cn", "460"); //china
        // Same key as the line above, so this put replaces 460 and lookups of cn return 461.
        countryMap.put("cn", "461");
        countryMap.put("co", "732"); //colombia
        countryMap.put("km", "654"); //comoros
        countryMap.put("cg", "629"); //congo
        countryMap.put("ck", "548"); //cook island
        countryMap.put("cr", "712"); //costa rica
        countryMap.put("ci", "612"); //cote d'ivoire
        countryMap.put("hr", "219"); //croatia
        countryMap.put("cu", "368"); //cuba
        countryMap.put("cw", "362"); //curacao
        countryMap.put("cy", "280"); //cyprus
        countryMap.put("cz", "230"); //czech republic
        countryMap.put("cd", "630"); //democratic republic of congo
        countryMap.put("dk", "238"); //denmark
        countryMap.put("dj", "638"); //djibouti
        countryMap.put("dm", "366"); //dominica
        countryMap.put("do", "370"); //dominican republic
        countryMap.put("tl", "514"); //east timor
        countryMap.put("ec", "740"); //ecuador
        countryMap.put("eg", "602"); //egypt
        countryMap.put("sv", "706"); //el salvador
        countryMap.put("gq", "627"); //equatorial guinea
        countryMap.put("er", "657"); //eritrea
        countryMap.put("ee", "248"); //estonia
        countryMap.put("et", "636"); //ethiopia
        countryMap.put("fk", "750"); //falkland islands
        countryMap.put("fo", "288"); //faroe islands
        countryMap.put("fj", "542"); //fiji
        countryMap.put("fi", "244"); //finland
        countryMap.put("fr", "208"); //france
        countryMap.put("gf", "742"); //french guiana
        countryMap.put("pf", "547"); //french polynesia
        countryMap.put("ga", "628"); //gabon
        countryMap.put("gm", "607"); //gambia
        countryMap.put("ge", "282"); //georgia
        countryMap.put("de", "262"); //germany
        countryMap.put("gh", "620"); //ghana
        countryMap.put("gi", "266"); //gibraltar
        countryMap.put("gr", "202"); //greece
        countryMap.put("gl", "290"); //greenland
        countryMap.put("gd", "352"); //grenada
        countryMap.put("gp", "340"); //guadeloupe
        countryMap.put("gu", "535"); //guam
        countryMap.put("gt", "704"); //guatemala
        countryMap.put("gn", "611"); //guinea
        countryMap.put("gw", "632"); //guinea-bissau
        countryMap.put("gy", "738"); //guyana
        countryMap.put("ht", "372"); //haiti
        countryMap.put("hn", "708"); //honduras
        countryMap.put("hk", "454"); //hong kong
        countryMap.put("hu", "216"); //hungary
        countryMap.put("is", "274"); //iceland
        countryMap.put("in", "404"); //india
        countryMap.put("in", "405"); //india
        countryMap.put("id", "510"); //indonesia
        countryMap.put("ir", "432"); //Iran
        countryMap.put("iq", "418"); //Iraq
        countryMap.put("ie", "272"); //ireland
        countryMap.put("il", "425"); //israel
        countryMap.put("it", "222"); //italy
        countryMap.put("jm", "338"); //jamaica
        countryMap.put("jp", "441"); //japan
        countryMap.put("jp", "440"); //japan
        countryMap.put("jo", "416"); //jordan
        countryMap.put("kz", "401"); //kazakhstan
        countryMap.put("ke", "639"); //kenya
        countryMap.put("ki", "545"); //kiribati
        countryMap.put("kp", "467"); //Korea North
        countryMap.put("kr", "450"); //Korea
        countryMap.put("kw", "419"); //kuwait
        countryMap.put("kg", "437"); //Kyrgyzstan
        countryMap.put("la", "457"); //laos
        countryMap.put("lv", "247"); //latvia
        countryMap.put("lb", "415"); //lebanon
        countryMap.put("ls", "651"); //lesotho
        countryMap.put("lr", "618"); //liberia
        countryMap.put("ly", "606"); //libya
        countryMap.put("li", "295"); //liechtenstein
        countryMap.put("lt", "246"); //lithuania
        countryMap.put("lu", "270"); //luxembourg
        countryMap.put("mo", "455"); //macau
        countryMap.put("mk", "294"); //macedonia
        countryMap.put("mg", "646"); //madagascar
        countryMap.put("mw", "650"); //malawi
        countryMap.put("my", "502"); //malaysia
        countryMap.put("mv", "472"); //maldives
        countryMap.put("ml", "610"); //mali
        countryMap.put("mt", "278"); //malta
        countryMap.put("mh", "551"); //marshall islands
        countryMap.put("mq", "340"); //martinique
        countryMap.put("mr", "609"); //mauritania
        countryMap.put("mu", "617"); //mauritius
        countryMap.put("mx", "334"); //mexico
        countryMap.put("fm", "550"); //micronesia
        countryMap.put("md", "259"); //moldova
        countryMap.put("mc", "212"); //monaco
        countryMap.put("mn", "428"); //mongolia
        countryMap.put("me", "297"); //montenegro
        countryMap.put("ms", "354"); //montserrat
        countryMap.put("ma", "604"); //morocco
        countryMap.put("mz", "643"); //mozambique
        countryMap.put("mm", "414"); //myanmar
        countryMap.put("na", "649"); //namibia
        countryMap.put("nr", "536"); //nauru
        countryMap.put("np", "429"); //nepal
        countryMap.put("nl", "204"); //netherlands
        countryMap.put("nc", "546"); //new caledonia
        countryMap.put("nz", "530"); //new zealand
        countryMap.put("ni", "710"); //nicaragua
        countryMap.put("ne", "614"); //niger
        countryMap.put("ng", "621"); //nigeria
        countryMap.put("nu", "555"); //niue
        countryMap.put("mp", "534"); //northern mariana islands
        countryMap.put("no", "242"); //norway
        countryMap.put("om", "422"); //oman
        countryMap.put("pk", "410"); //pakistan
        countryMap.put("pw", "552"); //palau
        countryMap.put("ps", "423"); //palestine
        countryMap.put("pa", "714"); //panama
        countryMap.put("pg", "537"); //papua new guinea
        countryMap.put("py", "744"); //paraguay
        countryMap.put("pe", "716"); //peru
        countryMap.put("ph", "515"); //philippines
        countryMap.put("pl", "260"); //poland
        countryMap.put("pt", "268"); //portugal
        countryMap.put("pr", "330"); //puerto rico
        countryMap.put("qa", "427"); //qatar
        countryMap.put("re", "647"); //reunion
        countryMap.put("ro", "226"); //romania
        countryMap.put("ru", "250"); //russia
        countryMap.put("rw", "635"); //rwanda
        countryMap.put("kn", "356"); //saint kitts&nevis
        countryMap.put("lc", "358"); //saint lucia
        countryMap.put("pm", "308"); //saint pierre & miquelon
        countryMap.put("vc", "360"); //saint vincent & grenadines
        countryMap.put("ws", "549"); //samoa
        countryMap.put("sm", "292"); //san marino
        countryMap.put("st", "626"); //sao tome & principe
        countryMap.put("sa", "420"); //saudi arabia
        countryMap.put("sn", "608"); //senegal
        countryMap.put("rs", "220"); //serbia
        countryMap.put("sc", "633"); //seychelles
        countryMap.put("sl", "619"); //sierra leone
        countryMap.put("sg", "525"); //singapore
        countryMap.put("sk", "231"); //slovakia
        countryMap.put("si", "293"); //slovenia
        countryMap.put("sb", "540"); //solomon islands
        countryMap.put("so", "637"); //somalia
        countryMap.put("za", "655"); //south africa
        countryMap.put("es", "214"); //spain
        countryMap.put("lk", "413"); //sri lanka
        countryMap.put("sd", "634"); //sudan
        countryMap.put("sr", "746"); //suriname
        countryMap.put("sz", "653"); //swaziland
        countryMap.put("se", "240"); //sweden
        countryMap.put("ch", "228"); //switzerland
        countryMap.put("sy", "417"); //syria
        countryMap.put("tw", "466"); //taiwan
        countryMap.put("tj", "436"); //tajikistan
        countryMap.put("tz", "640"); //tanzania
        countryMap.put("th", "520"); //thailand
        countryMap.put("tg", "615"); //togo
        countryMap.put("to", "539"); //tonga
        countryMap.put("tt", "374"); //trinidad
        countryMap.put("tn", "605"); //tunisia
        countryMap.put("tr", "286"); //turkey
        countryMap.put("tm", "438"); //turkmenistan
        countryMap.put("tc", "376"); //turks & caicos islands
        countryMap.put("tv", "553"); //tuvalu
        countryMap.put("ug", "641"); //uganda
        countryMap.put("ua", "255"); //ukraine
        countryMap.put("ae", "424"); //united arab emirates
        countryMap.put("ae", "430"); //united arab emirates
        countryMap.put("ae", "431"); //united arab emirates
        countryMap.put("gb", "235"); //united kingdom
        countryMap.put("gb", "234"); //united kingdom
        countryMap.put("us", "310"); //united states of america
        countryMap.put("us", "311"); //united states of america
        countryMap.put("us", "312"); //united states of america
        countryMap.put("us", "313"); //united states of america
        countryMap.put("us", "314"); //united states of america
        countryMap.put("us", "315"); //united states of america
        // Last of the us puts, so this is the MCC that lookups of us return.
        countryMap.put("us", "316"); //united states of america
        countryMap.put("vi", "332"); //us virgin islands
        countryMap.put("uy", "748"); //uruguay
        countryMap.put("uz", "434"); //uzbekistan
        countryMap.put("vu", "541"); //vanuatu
        countryMap.put("va", "225"); //vatican
        countryMap.put("ve", "734"); //venezuela
        countryMap.put("vn", "452"); //vietnam
        countryMap.put("wf", "543"); //wallis & futuna
        countryMap.put("ye", "421"); //yemen
        countryMap.put("zm", "645"); //zambia
        countryMap.put("zw", "648"); //zimbabwe

        String result = null;

        // Keys are lower case, so upper-case input such as "KR", the form
        // getCountryCodeLetter2FromMCC returns, finds nothing unless the caller lower-cases it
        // first.
        if (countyCode != null && countryMap.containsKey(countyCode)) {
            result = countryMap.get(countyCode);
        }

        return result;
    }

    /**
     * Same kind of per-call table as getMccToCountryNameAlpha2, but the values are upper-case
     * three-letter codes. Its key set is not identical to the two-letter map: 659, for example,
     * appears only here. A null or unlisted MCC returns null.
     */
    public static String getMccToCountryNameAlpha3(Context context, String mcc) {
        HashMap<String, String> countryMap = new HashMap<>();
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

        String result = null;

        // A null or unlisted MCC leaves result null.
        if (mcc != null && countryMap.containsKey(mcc)) {
            result = countryMap.get(mcc);
        }

        return result;
    }

    /**
     * True only when the MCC taken from imsi resolves to JP through the resource arrays and
     * CscUtil.getCSC() returns "KDI". The inputs and result are logged at info level.
     */
    public static boolean isJapanKDDI(String imsi) {
        boolean ret = false;

        String countryCode = getCountryCodeLetter2FromMCC(SimUtil.getMCC(imsi));
        // "JP".equals is false for the "ZZ" fallback, and && short-circuits, so getCSC is
        // consulted here only for JP; the log line below calls it again in every case.
        if ("JP".equals(countryCode) && CscUtil.getCSC().equals("KDI")) {
            ret = true;
        }

        SDKLog.i("isJapanKDDI" + "   : " + ret + " countryCode : " + countryCode + "getCSC : " + CscUtil.getCSC(), TAG);

        return ret;
    }

    /**
     * Converts a number to E.164 with a leading '+'. Its network portion is parsed in the region
     * derived from the MCC of the subscriber ID that SimUtil returns for argument 1. Returns null
     * on parse failure. If that MCC has no ISO letters, the region is "ZZ" and only numbers
     * already starting with '+' parse.
     */
    public static String convertMsisdn(String original) {
        String msisdn = null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number;
        String mcc = SimUtil.getMCC(SimUtil.getSubscriberId(1));
        try {
            // parseAndKeepRawInput also stores the original text in the PhoneNumber, but only the
            // E.164 output is used here.
            number = util.parseAndKeepRawInput(PhoneNumberUtils.extractNetworkPortion(original),
                    NumberUtils.getCountryCodeLetter2FromMCC(mcc));
            msisdn = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            SDKLog.e(e, TAG);
        }

        return msisdn;
    }

    /**
     * Treats msisdn as digits that already include the country code, puts '+' in front, and
     * reformats it in libphonenumber's INTERNATIONAL style, with spaces between the calling code
     * and the number groups.
     */
    public static String convertMsisdnToInternational(String msisdn) {
        String E164 = "+" + msisdn;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phonenumber = null;
        try {
            // Region "ZZ" makes the leading '+' mandatory, which the prefix above supplies; the
            // calling code then comes entirely from msisdn.
            phonenumber = util.parse(E164, "ZZ");
        } catch (NumberParseException e) {
            SDKLog.e("convertMsisdnToInternational:" + e.toString(), TAG);
        }
        // Starts as the unformatted '+' string, so a parse failure returns that instead of null.
        String formattedNumber = E164;
        if (phonenumber != null) {
            formattedNumber = util.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        return formattedNumber;
    }

    /**
     * Parses number as a signed decimal long and shifts it left one bit, which doubles it: "12345"
     * gives 24690. Null input, or text Long.parseLong rejects (spaces, dashes), gives 0. Leading
     * zeros are lost: "01012345678" encodes 1012345678 and decodes back to 1012345678. Values
     * above 2^62 in magnitude (about 4.6e18) lose their top bit in the shift, so decodeNumber
     * cannot restore them.
     */
    public static long encodeNumber(String number) {
        if (number == null) {
            return 0;
        }
        long orgNumber = 0;
        try {
            // A thrown NumberFormatException leaves orgNumber at 0, so the shift below returns 0.
            orgNumber = Long.parseLong(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        return orgNumber << 1;
    }

    /**
     * Arithmetic right shift by one, the inverse of encodeNumber for values that did not overflow.
     * The sign is kept, so -5 encodes to -10 and decodes back to -5. An odd input loses its low
     * bit: 7 decodes to 3.
     */
    public static long decodeNumber(long decodeNumber) {
        return decodeNumber >> 1;
    }

    /**
     * Returns the SIM's MSISDN for imsi as E.164 digits without '+'. It is parsed with the SIM
     * country ISO, unlike getMyNumberWithCountryCode, which uses the network country. Returns null
     * when SimUtil yields null or empty, or when parsing fails.
     */
    public static String getDeviceMsisdn(String imsi) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String phoneNumber = SimUtil.getSimMSISDN(imsi);

        if (!TextUtils.isEmpty(phoneNumber)) {
            TelephonyManager tm = (TelephonyManager) CommonApplication.
                    getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Upper-cased because libphonenumber region codes are upper case, while
            // getSimCountryIso returns lower case.
            String iso = tm.getSimCountryIso().toUpperCase();

            try {
                Phonenumber.PhoneNumber pn = util.parse(phoneNumber, iso);
                // Format for e.g. +82101234567
                return util.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
            } catch (NumberParseException e) {
                // A parse failure falls through to the final return null.
                e.printStackTrace();
            }
        }

        return null;
    }
}
