/*
 * Contract for supplying an output stream that writes to a given file.
 */
package com.example.a7invensun.aseeglasses.utils.file;

import java.io.File;
import java.io.OutputStream;

public interface StreamOperate {
    OutputStream getOutPutStream(File file);
}
