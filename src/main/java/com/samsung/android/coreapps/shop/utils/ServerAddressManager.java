/*
 * Resolves server base addresses for the shop and UA services and clears stored tokens after
 * authentication errors. The shop address comes from the ShopAgent preferences under shop_address,
 * and the UA address comes from CommonServerInterface; both lookups use only the primary server
 * type. updatePrefInCaseInvalidTokens feeds back into this: after a refresh-token error it empties
 * shop_address, so the next SHOP lookup returns an empty string until the key is written again.
 */
package com.samsung.android.coreapps.shop.utils;

import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;

public class ServerAddressManager {

    private static final String TAG = "mojo";

    public enum ServerType {PRIMARY, SECONDARY};
    public enum ServerWhat {GLD, SHOP, UA};
    public ServerAddressManager(){};

    public static String getServerAddress(ServerWhat server) {
        ServerType serverType = ServerType.PRIMARY; // set server type
        String serverAddress = ""; // fill standard server address
        // GLD has no case and falls through to default, returning the empty string.
        switch (server) {
            case SHOP:
                serverAddress = getShopAddress(serverType);
                break;
            case UA:
                serverAddress = geUAAddress(serverType);
                break;
            default:
                break;
        }

        return serverAddress;
    }


    private static String getShopAddress(ServerType serverType) {
        if (serverType == ServerType.PRIMARY) {
            return getPrimaryShopAddress();
        }
        else {
            // not used now
            return "";
        }
    }



    private static String geUAAddress(ServerType serverType) {
        if (serverType == ServerType.PRIMARY) {
            return CommonServerInterface.getDPServer();
        }
        else {
            // not used now
            return "";
        }
    }

    private static String getPrimaryShopAddress() {
        return ShopAgentPref.getInstance().getString("shop_address", "");
    }

    public static void updatePrefInCaseInvalidTokens(ErrorEntry errorEnry) {

        if(errorEnry != null) {

            // An access-token error clears only the access token and keeps the refresh token; a
            // refresh-token error wipes the whole session, including the shop address and duid.
            if(AuthErrorUtils.isInvalidAccessTokenError(errorEnry.rcode)) {
                ShopAgentPref.putString("access_token", "");

            } else if(AuthErrorUtils.isInvalidRefreshTokenError(errorEnry.rcode)) {

                ShopAgentPref.putString("refresh_token", "");
                ShopAgentPref.putString("access_token", "");
                ShopAgentPref.putString("shop_address", "");
                ShopAgentPref.putString("duid", "");
            }
        }

    }
}
