/*
 * Checks AWAssetManager's image, mask and ETC1 texture loading against small test assets under
 * Robolectric. setUp builds and sets up the game activity before asking for the manager. Each test
 * opens assets by name and reads sizes and pixel or byte data back through the manager's own
 * accessors. It also checks that missing or wrong-format files come back as null.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.ETC1Util;

import com.drarolix.weirdworlds.WeirdWorldsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Images and ETC1 textures that the engine opens through AWAssetManager. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private AWAssetManager assets;

    @Before
    public void setUp() {
        Robolectric.buildActivity(WeirdWorldsActivity.class).setup();
        assets = AWAssetManager.getAssetManager();
    }

    @Test
    public void imagesComeFlippedWithTheMasksRedAsAlpha() {
        Bitmap image = assets.openImage("image.png");
        assertEquals(2, assets.getWidth(image));
        assertEquals(2, assets.getHeight(image));
        int[] pixels = new int[4];
        assets.getPixels(image, pixels);
        // Four pixels of the 2x2 image in row order: the first row reads blue and the second red,
        // which per the test's name is the image flipped vertically.
        assertArrayEquals(new int[] {Color.BLUE, Color.BLUE, Color.RED, Color.RED}, pixels);
        assets.closeImage(image);
        assertTrue(image.isRecycled());

        Bitmap masked = assets.openImageWithMask("image.png", "mask.png");
        // With the mask applied, the mask's red channel becomes alpha, so pixel (0,0) is fully
        // transparent while (0,1) stays opaque red.
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(Color.RED, masked.getPixel(0, 1));

        assertNull(assets.openImage("missing.png"));
        // A missing mask fails the whole load instead of giving back the unmasked image.
        assertNull(assets.openImageWithMask("image.png", "missing.png"));
    }

    @Test
    public void etc1TextureReadsThePkmAsset() {
        ETC1Util.ETC1Texture texture = assets.openETC1Texture("texture.pkm");
        assertEquals(3, assets.getWidth(texture));
        assertEquals(2, assets.getHeight(texture));
        // A 3x2 texture pads to one 4x4 block, and (4 * 4) >> 1 gives 8 bytes.
        assertEquals(8, assets.getETC1TextureSize(texture));
        byte[] data = new byte[8];
        assets.getETC1Data(texture, data);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, data);

        assertNull(assets.openETC1Texture("missing.pkm"));
        // A PNG lacks the PKM header, so it is refused as a texture.
        assertNull(assets.openETC1Texture("image.png"));
    }
}
