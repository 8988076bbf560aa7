package com.samsung.android.sdk.enhancedfeatures.shop.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Builds the looping animation of a sticker from its frame images.
 */
public class AnimationBuilder {
    private static final int FRAME_DURATION_MS = 100;

    /**
     * Adds one frame per name in order, decoded from its stream in frames; every stream is closed.
     * A frame that can't be decoded is left out.
     */
    public static AnimationDrawable createImageAnimationDrawable(Map<String, InputStream> frames, List<String> order) {
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        for (String name : order) {
            InputStream in = frames.get(name);
            if (in == null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            IoUtils.closeStreamQuietly(in);
            if (bitmap != null) {
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                animation.addFrame(new BitmapDrawable(null, bitmap), FRAME_DURATION_MS);
            }
        }
        for (InputStream in : frames.values()) {
            IoUtils.closeStreamQuietly(in);
        }
        return animation;
    }
}
