/*
 * Holds a file together with a left/right flag, and setParams or the setters can refill the same
 * instance.
 */
package com.example.a7invensun.aseeglasses;

import java.io.File;

public class RxEyeSaveParams{

    private File file;
    private boolean isLeft;

    public RxEyeSaveParams(File file, boolean isLeft) {
        this.file = file;
        this.isLeft = isLeft;
    }

    public void setParams(File file, boolean isLeft) {
        this.file = file;
        this.isLeft = isLeft;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    /**
     * Resets both fields to null and false, so an idle instance keeps no file reference.
     */
    public void recycler(){
        file = null;
        isLeft = false;
    }

}
