/*
 * Stand-in for androidx.renderscript's Type (it ships only with Android's build tools): the width
 * and height of a two-dimensional Allocation.
 */
package androidx.renderscript;

public class Type {

    final int width;

    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
