// Replacement of the xUtils 2 library for this project: the display settings passed to bitmap load callbacks.
package com.lidroid.xutils.bitmap;

/**
 * Holds no settings, unlike xUtils, where it carries size, drawables and animation.
 */
public class BitmapDisplayConfig {
}
