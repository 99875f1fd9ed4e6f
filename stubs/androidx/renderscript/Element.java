/*
 * Stand-in for androidx.renderscript's Element (it ships only with Android's build tools): only
 * U8_4, four 8-bit channels per pixel, the one kind of element the stand-in handles.
 */
package androidx.renderscript;

public class Element {

    private Element() { }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
