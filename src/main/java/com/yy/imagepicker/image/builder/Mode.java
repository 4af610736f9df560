package com.yy.imagepicker.image.builder;

/** What the picker lists. */
public enum Mode {
    PICTURE,
    VIDEO,
    ALL
}
