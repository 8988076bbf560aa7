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
     * Copies a ContactResponse into a new ProfileDetails. The argument must be non-null. Presence
     * comes from getPrsc() and the Ty value is copied unchanged.
     */
    public static ProfileDetails contactResponseToProfileDetails(ContactResponse mContactResponse) {

        ProfileDetails profileDetails = new ProfileDetails();

        profileDetails.setDeviceUniqueId(mContactResponse.getDeviceuniqueId());
        profileDetails.setMsisdn(mContactResponse.getMsisdn());
        profileDetails.setType(mContactResponse.getType());
        profileDetails.setName(mContactResponse.getName());
        profileDetails.setImage(mContactResponse.getImage());
        profileDetails.setStatus(mContactResponse.getStatus());
        profileDetails.setUrl(mContactResponse.getUrl());
        profileDetails.setDeviceId(mContactResponse.getDeviceId());
        profileDetails.setPrivacy(mContactResponse.getPrivacy());
        profileDetails.setId(mContactResponse.getId());
        profileDetails.setCountryCode(mContactResponse.getCountryCode());
        profileDetails.setPhoneNumber(mContactResponse.getPhoneNumber());
        profileDetails.setPresence(mContactResponse.getPrsc());
        profileDetails.setOld(mContactResponse.getOld());
        profileDetails.setServiceId(mContactResponse.getServiceId());
        profileDetails.setTy(mContactResponse.getTy());


        // A null event list leaves the event list unset, while an empty one sets an empty list.
        // Each event keeps its type and date, with d14 and d15 copied into data14 and data15.
        if (mContactResponse.getEvents() != null) {
            ArrayList<EventDetails> eventList = new ArrayList<EventDetails>();
            for (int i = 0; i < mContactResponse.getEvents().size(); i++) {
                EventDetails event = new EventDetails(mContactResponse.getEvents().get(i).getType(), mContactResponse.getEvents().get(i).getDate());
                event.setData14(mContactResponse.getEvents().get(i).getD14());
                event.setData15(mContactResponse.getEvents().get(i).getD15());
                eventList.add(event);

            }
            profileDetails.setEventList(eventList);
        }
        // Unlike the other lists, an empty image list is also left unset. Each image id is taken
        // from getNo().
        if (mContactResponse.getImgs() != null && mContactResponse.getImgs().size() > 0) {
            ArrayList<ImageDetails> imgsList = new ArrayList<ImageDetails>();
            for (int i = 0; i < mContactResponse.getImgs().size(); i++) {
                ImageDetails img = new ImageDetails();
                img.setImage(mContactResponse.getImgs().get(i).getImage());
                img.setId(mContactResponse.getImgs().get(i).getNo());
                imgsList.add(img);
            }
            profileDetails.setImageList(imgsList);
        }

        if (mContactResponse.getAddresses() != null) {
            ArrayList<AddressDetails> addressList = new ArrayList<AddressDetails>();
            for (int i = 0; i < mContactResponse.getAddresses().size(); i++) {
                // The address type goes through the constructor. d1 and d6 are copied into data1
                // and data6.
                AddressDetails address = new AddressDetails(mContactResponse.getAddresses().get(i).getType());
                address.setStreet(mContactResponse.getAddresses().get(i).getStreet());
                address.setPobox(mContactResponse.getAddresses().get(i).getPoBox());
                address.setCity(mContactResponse.getAddresses().get(i).getCity());
                address.setRegion(mContactResponse.getAddresses().get(i).getRegion());
                address.setPostCode(mContactResponse.getAddresses().get(i).getPostCode());
                address.setCountry(mContactResponse.getAddresses().get(i).getCountry());
                address.setLabel(mContactResponse.getAddresses().get(i).getLabel());
                address.setData1(mContactResponse.getAddresses().get(i).getD1());
                address.setData6(mContactResponse.getAddresses().get(i).getD6());

                addressList.add(address);

            }

            profileDetails.setAddressList(addressList);
        }

        // The same rule applies: a null list is left unset and an empty one is set as empty.
        if (mContactResponse.getMails() != null) {
            ArrayList<EmailDetails> emailList = new ArrayList<EmailDetails>();
            for (int i = 0; i < mContactResponse.getMails().size(); i++) {
                EmailDetails email = new EmailDetails();
                email.setType(mContactResponse.getMails().get(i).getType());
                email.setAddress(mContactResponse.getMails().get(i).getAddress());
                email.setLabel(mContactResponse.getMails().get(i).getLabel());
                emailList.add(email);
            }
            profileDetails.setMailList(emailList);
        }

        // Only company, department and position are copied from the organization.
        if (mContactResponse.getOrganization() != null) {
            OrganizationDetails orgInfo = new OrganizationDetails();

            orgInfo.setCompany(mContactResponse.getOrganization().getCompany());
            orgInfo.setDepartment(mContactResponse.getOrganization().getDepartment());
            orgInfo.setPosition(mContactResponse.getOrganization().getPosition());

            profileDetails.setOrganization(orgInfo);

        }


        return profileDetails;
    }
}
