package com.samsung.android.coreapps.chat;

import android.app.Application;

import com.samsung.android.coreapps.chat.util.Pref;

/**
 * Static entry point that joins the chat part to the application.
 */
public class MessageApplication {

    public static void init(Application app) {
        Pref.init(app);
    }
}
