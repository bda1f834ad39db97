/*
 * Loads sounds into a SoundPool and decodes drawables on demand, behind one shared instance.
 * initialize must run before get or soundPool is used. It releases any earlier pool, builds a pool
 * of at most four streams and loads every raw resource. The SoundPool ids keep the same order as
 * rawIds, so soundId turns an index into a playable id.
 */
package com.zenvario.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** Bitmaps decoded once from drawables, and the sounds loaded from res/raw into one SoundPool. */
public class Assets {
    public static SoundPool soundPool;
    private static Assets instance;

    private final Resources resources;
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private final int[] sounds;

    private Assets(Context context, int[] rawIds) {
        resources = context.getResources();
        sounds = new int[rawIds.length];
        // Reads the static soundPool, which initialize sets just before it constructs this
        // instance.
        for (int i = 0; i < rawIds.length; ++i) sounds[i] = soundPool.load(context, rawIds[i], 1);
    }

    /** Loads the sounds, in this order, for a new activity. */
    public static void initialize(Context context, int[] rawIds) {
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        instance = new Assets(context, rawIds);
    }

    public static Assets get() {
        return instance;
    }

    /** The drawable at its own pixel size. */
    public Bitmap bitmap(int drawableId) {
        Bitmap bitmap = bitmaps.get(drawableId);
        if (bitmap == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled off, the drawable keeps its own pixels instead of being scaled to the
            // screen density.
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
            bitmaps.put(drawableId, bitmap);
        }
        return bitmap;
    }

    /** The SoundPool id of the index-th sound loaded. */
    public int soundId(int index) {
        return sounds[index];
    }
}
