/*
 * Stand-in for androidx.renderscript's RenderScript (it ships only with Android's build tools):
 * the context that the stand-in's Allocation, Element and ScriptIntrinsicBlur take. It holds
 * nothing, so destroy has nothing to release; the blur runs in Java.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() { }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() { }
}
