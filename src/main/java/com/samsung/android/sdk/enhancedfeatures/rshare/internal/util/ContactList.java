/*
 * A list of Contact with helpers that build it from recipient ids or number strings and join its
 * names or numbers. The builders resolve each id to an address through RShare.Address.getAddress
 * and each address or number through Contact.get, one provider query per entry. getSharingList
 * splits every number into country code and national number with libphonenumber, using a region
 * chosen from the SIM's MCC, and falls back to the MCC's country code plus the raw number when
 * parsing fails.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ContactList.class.getSimpleName();


    /**
     * Uses getName, so unnamed contacts contribute their number; an empty list yields "".
     */
    public String getFormatNames(String separator) {
        String[] arr = new String[size()];
        int i = 0;
        for (Contact ct : this) {
            String name = ct.getName();
            arr[i++] = name;
        }
        return TextUtils.join(separator, arr);
    }

    public String getFormatNumbers(String separator) {
        if (this == null || this.size() == 0)
            return "";

        String[] arr = new String[size()];
        int i = 0;
        for (Contact ct : this) {
            arr[i++] = ct.number;
        }
        return TextUtils.join(separator, arr);
    }

    /**
     * Ids of -1 are skipped; every other id adds one Contact, in input order.
     */
    public static ContactList getRecipientsById(ArrayList<Long> alist) {
        ContactList ctList = new ContactList();
        for (Long id : alist) {
            if (id == -1) {
                RLog.e("invalid recepient id ", TAG);
                continue;
            }
            String addr = RShare.Address.getAddress(CommonApplication.getContext().getContentResolver(),
                    id);
            Contact ct = Contact.get(addr);
            ctList.add(ct);
        }
        return ctList;
    }

    /**
     * A null array returns null rather than an empty list; each number adds a Contact even when
     * nothing matches.
     */
    public static ContactList getRecipientByNumbers(String[] numberList) {
        if (numberList == null)
            return null;

        ContactList ctList = new ContactList();
        for(String num : numberList){
            Contact ct = Contact.get(num);
            ctList.add(ct);
        }
        return ctList;
    }

    public static ContactList getRecipientsById(String addr_list, String delimeter) {
        ContactList ctList = new ContactList();
        // The delimiter is a regular expression to String.split; "3;x;7" with ";" yields contacts
        // for 3 and 7 while "x" is logged and skipped.
        String[] ids = addr_list.split(delimeter);
        for (String idstr : ids) {
            long id = -1;
            try {
                id = Long.parseLong(idstr);
            } catch (NumberFormatException e) {
                RLog.e(e, TAG);
                continue;
            }

            String addr = RShare.Address.getAddress(CommonApplication.getContext().getContentResolver(),
                    id);
            Contact ct = Contact.get(addr);
            ctList.add(ct);
        }
        return ctList;
    }

    /**
     * Uses ";" as the default separator.
     */
    public static ContactList getRecipientsById(String addr_list) {
        return getRecipientsById(addr_list, ";");
    }

    public List<PhoneNumber> getSharingList(){
        List<PhoneNumber> ret = new ArrayList<>();

        if (this == null || this.size() == 0) { // No list
            RLog.e("empty list", TAG);
            return ret;
        }

        Context ctx = CommonApplication.getContext();
        String imsi = SimUtil.getIMSI();
        String esuMCC = SimUtil.getMCC(imsi);
        CharSequence[] mccList = ctx.getResources().getTextArray(
                R.array.Account_SSO_MCC);
        CharSequence[] twoLetterList = ctx.getResources().getTextArray(
                R.array.Account_SSO_ISO2);

        // "ZZ" is libphonenumber's unknown region, so with no MCC match only numbers in
        // international '+' form parse.
        String region = "ZZ";
        // The MCC and ISO2 resource arrays are read as parallel lists, index i of one pairing with
        // index i of the other.
        for (int i = 0; i < mccList.length; i++) {
            if (mccList[i].equals(esuMCC)) {
                region = twoLetterList[i].toString();
                break;
            }
        }
        RLog.i("rg=" + region, TAG);
        for (Contact c : this) {
            String countryCode = null;
            String phoneNum = null;
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                Phonenumber.PhoneNumber p = phoneUtil.parse(c.number, region);
                RLog.i("Parsing number", TAG);

                RLog.d(String.format("my region=%s org=%s cc = %d, num =%d", region,
                        c.number, p.getCountryCode(),
                        p.getNationalNumber()), TAG);

                // For example "+82 10-1234-5678" gives country code "82" and national number
                // "1012345678".
                PhoneNumber phoneNumber = new PhoneNumber
                        (Integer.toString(p.getCountryCode()),
                        Long.toString(p.getNationalNumber()));
                ret.add(phoneNumber);

            } catch (NumberParseException e) {
                RLog.e(e, TAG);
                e.printStackTrace();

                // When parsing fails, fall back to the country code derived
                // from the SIM's MCC and the raw number.
                countryCode = NumberUtils.convertMCC2CountryCode(esuMCC);
                phoneNum = c.number;

                String msg = String.format("rg=%s mcc=%s ccc=%s c.number=%s",
                        region, esuMCC, countryCode, c.number);
                RLog.e(msg, TAG);

                PhoneNumber phoneNumber = new PhoneNumber(countryCode, phoneNum);
                ret.add(phoneNumber);
            }
        }
        return ret;
    }

    /**
     * ArrayList equality compares elements in order, and Contact does not override equals, so two
     * lists are equal only when they hold the same Contact objects.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
