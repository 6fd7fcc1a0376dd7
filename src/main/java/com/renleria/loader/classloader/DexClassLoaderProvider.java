/*
 * Supplies the ClassLoaderProvider implementation that builds a dalvik DexClassLoader from the
 * given dex path, optimized-output directory, native library path and parent.
 */
package com.renleria.loader.classloader;

import dalvik.system.DexClassLoader;

public class DexClassLoaderProvider implements ClassLoaderProvider {

	@Override
	public ClassLoader createClassLoader(ClassLoader parent, String dexPath, String optimizedDirectory, String librarySearchPath) {
		return new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
	}

}
