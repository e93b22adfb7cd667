/*
 * Declares an empty subclass of GlideConfiguration, inheriting its behavior unchanged.
 */
package com.zenbefen.android.factory.util.ui.glide;

import com.zenbefen.android.library.GlideConfiguration;

public class ImageLoaderConfiguration extends GlideConfiguration {

}
