package com.drarolix.stubs;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's ETC1 codec, which Robolectric lacks: reads the 16-byte PKM header
 * ("PKM 10", format, padded width and height, width and height, big-endian) for the members
 * that ETC1Util.createTexture and AWAssetManager reach. Registered in robolectric.properties.
 */
@Implements(ETC1.class)
public class ShadowETC1 {

    private static int field(Buffer header, int offset) {
        ByteBuffer bytes = (ByteBuffer) header;
        return ((bytes.get(offset) & 0xff) << 8) | (bytes.get(offset + 1) & 0xff);
    }

    @Implementation
    protected static boolean isValid(Buffer header) {
        ByteBuffer bytes = (ByteBuffer) header;
        byte[] magic = "PKM 10".getBytes();
        for (int i = 0; i < magic.length; i++) {
            if (bytes.get(i) != magic[i]) {
                return false;
            }
        }
        int paddedWidth = field(header, 8);
        int paddedHeight = field(header, 10);
        int width = field(header, 12);
        int height = field(header, 14);
        // Format 0 is ETC1 RGB with no mipmaps.
        return field(header, 6) == 0
                && paddedWidth >= width && paddedWidth - width < 4
                && paddedHeight >= height && paddedHeight - height < 4;
    }

    @Implementation
    protected static int getWidth(Buffer header) {
        return field(header, 12);
    }

    @Implementation
    protected static int getHeight(Buffer header) {
        return field(header, 14);
    }

    /** Each 4x4 block of pixels packs into 8 bytes. */
    @Implementation
    protected static int getEncodedDataSize(int width, int height) {
        return (((width + 3) & ~3) * ((height + 3) & ~3)) >> 1;
    }
}
