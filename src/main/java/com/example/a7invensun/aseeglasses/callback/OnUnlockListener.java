/*
 * Single callback that passes one boolean unlock state.
 */
package com.example.a7invensun.aseeglasses.callback;

public interface OnUnlockListener  {
    void setUnlock(boolean unlock);
}
