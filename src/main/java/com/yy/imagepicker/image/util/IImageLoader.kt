package com.yy.imagepicker.image.util

/** Draws the picker's thumbnails; the picker lists file names when none is set. */
interface IImageLoader
