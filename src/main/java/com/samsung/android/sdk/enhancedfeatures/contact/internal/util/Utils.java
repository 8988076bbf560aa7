/*
 * Builds a ProfileDetails from a server ContactResponse. Scalar fields are copied one to one
 * first. Then each list section, events, images, addresses and mails, is converted element by
 * element into its detail type, and the organization is copied last. A section that is null in the
 * response leaves the matching ProfileDetails field unset. The response itself must not be null,
 * because its getters are called without checks.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AddressDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EmailDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EventDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ImageDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.OrganizationDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;

import java.util.ArrayList;

public class Utils {
    /**
     * Fields with different names are mapped as written: getPrsc goes to setPresence,
     * getDeviceuniqueId to setDeviceUniqueId, and getTy to setTy.
     */
    public static ProfileDetails contactResponseToProfileDetails(ContactResponse contactResponse) {

        ProfileDetails profileDetails = new ProfileDetails();

        profileDetails.setDeviceUniqueId(contactResponse.getDeviceuniqueId());
        profileDetails.setMsisdn(contactResponse.getMsisdn());
        profileDetails.setType(contactResponse.getType());
        profileDetails.setName(contactResponse.getName());
        profileDetails.setImage(contactResponse.getImage());
        profileDetails.setStatus(contactResponse.getStatus());
        profileDetails.setUrl(contactResponse.getUrl());
        profileDetails.setDeviceId(contactResponse.getDeviceId());
        profileDetails.setPrivacy(contactResponse.getPrivacy());
        profileDetails.setId(contactResponse.getId());
        profileDetails.setCountryCode(contactResponse.getCountryCode());
        profileDetails.setPhoneNumber(contactResponse.getPhoneNumber());
        profileDetails.setPresence(contactResponse.getPrsc());
        profileDetails.setOld(contactResponse.getOld());
        profileDetails.setServiceId(contactResponse.getServiceId());
        profileDetails.setTy(contactResponse.getTy());


        // An empty event list still produces an empty list. Only images are skipped when empty.
        if (contactResponse.getEvents() != null) {
            ArrayList<EventDetails> eventList = new ArrayList<EventDetails>();
            for (int i = 0; i < contactResponse.getEvents().size(); i++) {
                // Type and date go through the constructor, and only the D14 and D15 extras are
                // carried over, as Data14 and Data15.
                EventDetails event = new EventDetails(contactResponse.getEvents().get(i).getType(), contactResponse.getEvents().get(i).getDate());
                event.setData14(contactResponse.getEvents().get(i).getD14());
                event.setData15(contactResponse.getEvents().get(i).getD15());
                eventList.add(event);

            }
            profileDetails.setEventList(eventList);
        }
        // An empty image list, like a null one, leaves the image list unset, unlike the other
        // sections.
        if (contactResponse.getImgs() != null && contactResponse.getImgs().size() > 0) {
            ArrayList<ImageDetails> imgsList = new ArrayList<ImageDetails>();
            for (int i = 0; i < contactResponse.getImgs().size(); i++) {
                ImageDetails img = new ImageDetails();
                img.setImage(contactResponse.getImgs().get(i).getImage());
                // The image's number becomes the ImageDetails id.
                img.setId(contactResponse.getImgs().get(i).getNo());
                imgsList.add(img);
            }
            profileDetails.setImageList(imgsList);
        }

        if (contactResponse.getAddresses() != null) {
            ArrayList<AddressDetails> addressList = new ArrayList<AddressDetails>();
            for (int i = 0; i < contactResponse.getAddresses().size(); i++) {
                // The type goes through the constructor. Of the extra data fields, only D1 and D6
                // are copied, into Data1 and Data6.
                AddressDetails address = new AddressDetails(contactResponse.getAddresses().get(i).getType());
                address.setStreet(contactResponse.getAddresses().get(i).getStreet());
                address.setPobox(contactResponse.getAddresses().get(i).getPoBox());
                address.setCity(contactResponse.getAddresses().get(i).getCity());
                address.setRegion(contactResponse.getAddresses().get(i).getRegion());
                address.setPostCode(contactResponse.getAddresses().get(i).getPostCode());
                address.setCountry(contactResponse.getAddresses().get(i).getCountry());
                address.setLabel(contactResponse.getAddresses().get(i).getLabel());
                address.setData1(contactResponse.getAddresses().get(i).getD1());
                address.setData6(contactResponse.getAddresses().get(i).getD6());

                addressList.add(address);

            }

            profileDetails.setAddressList(addressList);
        }

        // Each mail keeps its type, address and label, and the order of the response list is
        // preserved.
        if (contactResponse.getMails() != null) {
            ArrayList<EmailDetails> emailList = new ArrayList<EmailDetails>();
            for (int i = 0; i < contactResponse.getMails().size(); i++) {
                EmailDetails email = new EmailDetails();
                email.setType(contactResponse.getMails().get(i).getType());
                email.setAddress(contactResponse.getMails().get(i).getAddress());
                email.setLabel(contactResponse.getMails().get(i).getLabel());
                emailList.add(email);
            }
            profileDetails.setMailList(emailList);
        }

        // Only company, department and position are copied. If the response has no organization,
        // the organization field is left unset.
        if (contactResponse.getOrganization() != null) {
            OrganizationDetails orgInfo = new OrganizationDetails();

            orgInfo.setCompany(contactResponse.getOrganization().getCompany());
            orgInfo.setDepartment(contactResponse.getOrganization().getDepartment());
            orgInfo.setPosition(contactResponse.getOrganization().getPosition());

            profileDetails.setOrganization(orgInfo);

        }


        return profileDetails;
    }
}
