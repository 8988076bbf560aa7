package com.samsung.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * The phone's BitmapFactory (robolectric.properties names this shadow): no stream, such as the
 * photo stream of a contact without a photo, decodes to no bitmap, where Robolectric's throws.
 */
@Implements(BitmapFactory.class)
public class PhoneBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is) {
        return is == null ? null : ShadowBitmapFactory.decodeStream(is);
    }
}
