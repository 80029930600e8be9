/*
 * An immutable pair; PolicyDialog treats a height of 0 as wrap content.
 */
package com.weltaria.common.policy.ui.model;

/**
 * A dialog's size in pixels.
 */
public class DialogSize {
    public final int width;
    public final int height;

    public DialogSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
