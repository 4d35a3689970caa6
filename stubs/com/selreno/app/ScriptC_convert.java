/*
 * Stand-in for the class that the RenderScript compiler generates from a .rs file with
 * java_package_name com.selreno.app; that compiler is not on these machines. It keeps the
 * generated class's constructor and its one kernel, greyscaleToRGB, done here in plain Java:
 * each 8-bit grey pixel of the U8 input becomes an RGBA_8888 pixel r=g=b=grey, a=255.
 */
package com.selreno.app;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class ScriptC_convert {
    public ScriptC_convert(RenderScript rs) {
    }

    public void forEach_greyscaleToRGB(Allocation ain, Allocation aout) {
        byte[] grey = new byte[ain.getBytesSize()];
        ain.copyTo(grey);
        byte[] rgba = new byte[grey.length * 4];
        for (int i = 0; i < grey.length; i++) {
            rgba[i * 4] = grey[i];
            rgba[i * 4 + 1] = grey[i];
            rgba[i * 4 + 2] = grey[i];
            rgba[i * 4 + 3] = (byte) 0xff;
        }
        aout.copyFrom(rgba);
    }
}
