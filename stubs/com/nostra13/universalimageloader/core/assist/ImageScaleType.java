// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): how a decoded image is sized.
package com.nostra13.universalimageloader.core.assist;

/** NONE decodes at full size; EXACTLY subsamples by powers of two down to the target view size. */
public enum ImageScaleType { NONE, EXACTLY }
