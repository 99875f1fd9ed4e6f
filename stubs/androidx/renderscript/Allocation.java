/*
 * Stand-in for androidx.renderscript's Allocation (it ships only with Android's build tools): a
 * bitmap's pixels, four 8-bit channels each, held in an int array. createFromBitmap and copyTo
 * copy the bitmap's own pixel bytes (ARGB_8888, as RenderScript's U8_4 does), so copyTo writes
 * into an immutable bitmap as RenderScript does.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class Allocation {

    private final Type type;

    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(IntBuffer.wrap(allocation.pixels));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }
}
