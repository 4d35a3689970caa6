/*
 * Hook through which an encoder passes its output MediaFormat so that a muxer track can be
 * created.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaFormat;

public interface MuxerOperater {

    void formatPrepare(MediaFormat format);
}
