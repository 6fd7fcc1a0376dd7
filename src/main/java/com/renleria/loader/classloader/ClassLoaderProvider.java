/*
 * Implementations receive the parent loader, the code path, the optimized output directory and the
 * native library path, and return the loader built from them.
 */
package com.renleria.loader.classloader;

/**
 * Creates the class loader for plugin code found at dexPath.
 */
public interface ClassLoaderProvider {

	ClassLoader createClassLoader(ClassLoader parent, String dexPath, String optimizedDirectory, String librarySearchPath);
}
