/*
 * Exposes native code through three native methods that take dimensions, an Android Surface and
 * byte arrays.
 */
package galdelio.surfacefill;

import android.view.Surface;

public class SurfaceDisplay {

	static {
		// Runs once when the class loads, so the native methods bind before any call.
		System.loadLibrary("surfacePlay");
	}
	
	public native void init(int width, int height, Surface surface);
	
	public native void push(byte[] data);
	
	public native void release();
}
