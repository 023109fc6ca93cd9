/*
 * Loads a bundled image resource into an ARGB_8888 bitmap and returns its pixels as ints with red
 * and blue swapped. The constructor reads the resource through the class loader. getPixels
 * converts and caches the array on its first call. The size getters report 0 when loading failed.
 */
package com.MelvaLor.PayPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class PluginBitmap {
    Bitmap bitmap = null;
    int[] pixels = null;
    Context context = null;
    private int pluginId;

    static {
        // The native library loads once, when the class is initialised.
        System.loadLibrary("ucpayplugin");
    }

    public PluginBitmap(Context context, int pluginId) {
        this.context = context;
        this.pluginId = pluginId;
        try {
            InputStream resourceAsStream = PluginBitmap.class.getClassLoader()
                    .getResourceAsStream("res/drawable/mobilepayplugin.bin");
            // Any failure is swallowed and leaves bitmap null, so later calls see a width and
            // height of 0.
            this.bitmap = new BitmapDrawable(resourceAsStream).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
        }
    }

    public int[] getPixels() {
        // The same cached array is returned to every later caller.
        if (this.pixels != null) {
            return this.pixels;
        }
        // The getters give 0 for a bitmap that failed to load, so nothing is read and null is
        // returned.
        int width = getWidth();
        int height = getHeight();
        int byteCount = getRowBytes() * height;
        if (this.bitmap != null) {
            this.pixels = new int[byteCount];
            this.bitmap.getPixels(this.pixels, 0, width, 0, 0, width, height);
        }
        // swap the red and blue channels of every pixel
        for (int i = 0; i < byteCount; i++) {
            // For example, 0xFF112233 becomes 0xFF332211. Alpha and green stay in place.
            this.pixels[i] = (this.pixels[i] >> 16 & 255) | ((this.pixels[i] << 16) & 16711680)
                    | (this.pixels[i] & -16711936);
        }
        return this.pixels;
    }

    public int getWidth() {
        return this.bitmap != null ? this.bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return this.bitmap != null ? this.bitmap.getHeight() : 0;
    }

    public int getRowBytes() {
        return this.bitmap != null ? this.bitmap.getRowBytes() : 0;
    }
}
