package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms: create, membership and meta. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private ChatHarness h;

    @Before
    public void setUp() throws Exception {
        h = new ChatHarness();
    }

    @Test
    public void initChatCreatesARoomWithTheOtherUser() throws Exception {
        String session = h.createRoomWithBob();
        assertNotNull(session);
    }
}
