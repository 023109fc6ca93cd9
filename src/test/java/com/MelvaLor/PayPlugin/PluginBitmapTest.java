/*
 * Checks PluginBitmap's pixel loading under Robolectric's native graphics: the bundled 4x4 image,
 * resource 1, is read back with red and blue exchanged, the same array comes back on a second
 * call, and no pixels come back once the bitmap field is null.
 */
package com.MelvaLor.PayPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginBitmapTest {

    @Test
    public void pixelsComeWithRedAndBlueSwapped() {
        // The bundled image is a 4x4 square of 0xFF112233
        PluginBitmap bitmap = new PluginBitmap(RuntimeEnvironment.getApplication(), 1);
        int[] pixels = bitmap.getPixels();
        assertEquals(4, bitmap.getWidth());
        // 0xFF112233 with red and blue exchanged: alpha FF and the middle 22 stay, while 11 and 33
        // trade places.
        assertEquals(0xFF332211, pixels[0]);
        assertEquals(0xFF332211, pixels[15]);
        assertSame(pixels, bitmap.getPixels());
    }

    @Test
    public void aBitmapThatFailedToLoadHasNoPixels() {
        PluginBitmap bitmap = new PluginBitmap(RuntimeEnvironment.getApplication(), 1);
        // as the constructor leaves it when the resource does not load
        bitmap.bitmap = null;
        assertNull(bitmap.getPixels());
    }
}
