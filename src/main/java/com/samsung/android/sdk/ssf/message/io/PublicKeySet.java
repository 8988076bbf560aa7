/*
 * Holds a chat id with a public key and a sign key as strings, fixed at construction.
 * MessageSecurity.setPublicKey passes it on to ServiceServerProtocol.
 */
package com.samsung.android.sdk.ssf.message.io;

public class PublicKeySet {

    private String chatId;
    private String publickey;
    private String signkey;

    public PublicKeySet(String chatId, String publickey, String signkey) {
        super();
        this.chatId = chatId;
        this.publickey = publickey;
        this.signkey = signkey;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPublickey() {
        return publickey;
    }

    public String getSignkey() {
        return signkey;
    }

}
