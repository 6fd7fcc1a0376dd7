// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): where a bitmap came from.
package com.nostra13.universalimageloader.core.assist;

public enum LoadedFrom { NETWORK, DISC_CACHE, MEMORY_CACHE }
