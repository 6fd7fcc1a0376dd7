/*
 * Makes classes from an extra dex or jar file loadable through the class loader that loaded this
 * helper. It does this by reflecting into that loader's private pathList and rewriting its
 * dexElements array. injectDexLoader builds a throwaway DexClassLoader for the file, reads both
 * loaders' element arrays and stores the combined array, plugin entries first, back into the
 * current loader. injectDexToClassLoader instead calls the platform's own makeDexElements and
 * appends the result, choosing a KitKat or legacy signature by SDK level. Both write optimized dex
 * output to the same private directory, and small helpers copy a dex out of assets or load a
 * native library by path.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 同dex加载一致 兼容4.4以下手机
 */
public class DexClassHelper {
    private static final String TAG = "DexClassHelper";
    private static final int BUF_SIZE = 8 * 1024;
    /**
     * Shared by getOptimizedDexPath and both inject methods, so optimized dex output always lands
     * in one private directory.
     */
    private static final String DEX_OPT_PATH = "plugindex";

    /**
     * Returns the same directory the inject methods pass as the optimized-output location; getDir
     * creates it if it does not exist yet.
     */
    public static String getOptimizedDexPath(Context context) {
        File fileDir = context.getDir(DEX_OPT_PATH, 0);
        return fileDir.getAbsolutePath();
    }

    /**
     * Copies the asset named dexPath byte for byte into the private "dex" directory under the same
     * relative name. A dexPath containing subfolders needs those folders to exist there already.
     * Errors are printed rather than thrown, and the method returns nothing either way.
     */
    public static void copyDex(Context context, String dexPath) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        File dexDir = context.getDir("dex", 0);
        File outputDexFile = new File(dexDir, dexPath);

        try {

            bis = new BufferedInputStream(context.getAssets().open(dexPath));
            bos = new BufferedOutputStream(new FileOutputStream(outputDexFile));

            int len;
            byte[] buf = new byte[BUF_SIZE];
            // read returns -1 at end of stream; the > 0 test ends the loop there and also on a
            // zero-length read.
            while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
                bos.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing bos flushes its buffer, so the last partially filled chunk reaches the file
            // only at this point.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads a native library from an absolute file path and ignores null or empty input. Only
     * Exception is caught, so an UnsatisfiedLinkError, being an Error, still propagates to the
     * caller.
     */
    public static void load(String libPath) {
        if (TextUtils.isEmpty(libPath)) {
            return;
        }
        try {
            System.load(libPath);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把指定路径的dex/jar包注入到当前ClassLoader
     */
    public static Boolean injectDexToClassLoader(String dexPath,
                                                 Context curContext) {
        // Elements are added to the loader that loaded this class, which need not be curContext's
        // loader.
        ClassLoader classLoader = DexClassHelper.class.getClassLoader();
        File dexFile = new File(dexPath);
        List dexFiles = new ArrayList();
        dexFiles.add(dexFile);
        // 生成的dex优化文件路径
        File optimizedDexDir = curContext.getDir(DEX_OPT_PATH, Context.MODE_PRIVATE);
        boolean injected = false;

        try {
            // SDK 19 is Android 4.4; the KitKat installer passes the extra suppressed-exceptions
            // list that its makeDexElements signature takes.
            if (Build.VERSION.SDK_INT >= 19) {
                // Android 4.4
                KitKatDexInstaller.install(classLoader, dexFiles,
                        optimizedDexDir);
            } else {
                // Android 4.0-4.3
                LegacyDexInstaller.install(classLoader, dexFiles,
                        optimizedDexDir);
            }
            // Reached only if install threw none of the caught reflection exceptions; any other
            // runtime exception propagates instead of producing false.
            injected = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return injected;
    }

    /**
     * Merges the file's dex elements into this class's loader ahead of the existing ones, so a
     * class present in both resolves to the plugin's copy. Any failure during the merge is
     * rethrown wrapped in a plain Exception; on success it always returns true.
     */
    public static Boolean injectDexLoader(String dexPath,
                                          String libPath, Context curContext) throws Exception {

        ClassLoader currentClassLoader = DexClassHelper.class.getClassLoader();
        File dexFile = new File(dexPath);
        // 生成的dex优化文件路径
        File optimizedDexDir = curContext.getDir(DEX_OPT_PATH,
                Context.MODE_PRIVATE);
        Log.i(TAG, "injectDexLoader, dexPath: " + dexFile.getAbsolutePath()
                + ", optimizedPath: " + optimizedDexDir.getAbsolutePath());
        // The library search path is null and the parent is curContext's loader; this loader
        // serves only as a source of parsed dex elements and is not kept.
        DexClassLoader pluginClassLoader = new DexClassLoader(
                dexFile.getAbsolutePath(), optimizedDexDir.getAbsolutePath(),
                null, curContext.getClassLoader());

        try {
            //把classloader一和classloader二的dexElements数组合并
            Object leftDexElements = getDexElements(getPathList(pluginClassLoader));
            Object rightDexElements = getDexElements(getPathList(currentClassLoader));
            // Example: plugin elements [P1] and host elements [H1, H2] combine into [P1, H1, H2];
            // lookups scan in order, so P1 is found first.
            Object dexElements = combineArray(leftDexElements, rightDexElements);
            //设置给当前classloader的pathList
            Object pathList = getPathList(currentClassLoader);
            // The whole array is replaced in a single field write; classes already loaded from the
            // old elements stay loaded.
            setField(pathList, pathList.getClass(), "dexElements", dexElements);

        } catch (Throwable e) {
            throw new Exception(e);
        }

        return true;
    }

    /**
     * Walks from the runtime class up through its superclasses, because fields such as pathList
     * are declared on a base class rather than on the concrete loader. The field is made
     * accessible before it is returned, and the exception is thrown only after the whole chain has
     * been searched without a match.
     */
    private static Field findField(Object instance, String name)
            throws NoSuchFieldException {
        // 从子到父遍历, 最终找到变量.
        Class<?> currentClass = instance.getClass();
        while (currentClass != null) {
            try {
                Field field = currentClass.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in "
                + instance.getClass());
    }

    /**
     * Uses the same superclass walk for a method, but getDeclaredMethod needs the declared
     * parameter types exactly; subtypes do not match.
     */
    private static Method findMethod(Object instance, String name,
                                     Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> currentClass = instance.getClass();
        while (currentClass != null) {
            try {
                Method method = currentClass.getDeclaredMethod(name,
                        parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                currentClass = currentClass.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in "
                + instance.getClass());

    }

    /**
     * Replaces the array field with a new array of the same component type, holding the old
     * elements first and extraElements after, so appended entries are searched last. Example: 2
     * existing plus 1 extra gives a length-3 array with the extra element at index 2.
     */
    private static void expandFieldArray(Object instance, String fieldName,
                                         Object[] extraElements) throws IllegalAccessException,
            NoSuchFieldException {
        Field jarField = findField(instance, fieldName);

        Object[] original = (Object[]) jarField.get(instance);
        Object[] combined = (Object[]) Array.newInstance(original.getClass()
                .getComponentType(), original.length + extraElements.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extraElements, 0, combined, original.length,
                extraElements.length);
        jarField.set(instance, combined);
    }

    /**
     * 反射获取classloader的pathList
     */
    private static Object getPathList(Object classloader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

        // The field is looked up on BaseDexClassLoader itself with no hierarchy walk, so
        // classloader must be that class or a subclass of it.
        return getField(classloader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * 反射获取pathList的dexElements
     */
    private static Object getDexElements(Object pathList) throws IllegalAccessException, NoSuchFieldException {
        // Looks up dexElements on pathList's runtime class only, with no superclass walk.
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    /**
     * 通过反射获取变量的值
     */
    private static Object getField(Object instance, Class<?> cl, String field)
            throws IllegalAccessException, NoSuchFieldException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(instance);
    }

    /**
     * Like getField, resolves the field only as declared on cl, then overwrites its value on
     * instance.
     */
    private static void setField(Object instance, Class<?> cl, String field, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        f.set(instance, value);
    }

    /**
     * 合并两个数组（或列表），左边的元素在前
     */
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        Object result;
        // ArrayList containers are concatenated as lists; anything else is treated as an array of
        // the left side's component type.
        if (arrayLhs instanceof ArrayList) {
            result = new ArrayList();
            ((ArrayList) result).addAll((List) arrayLhs);
            ((ArrayList) result).addAll((List) arrayRhs);
        } else {
            Class<?> componentType = arrayLhs.getClass().getComponentType();
            int lhsLength = Array.getLength(arrayLhs);
            int totalLength = lhsLength + Array.getLength(arrayRhs);
            result = Array.newInstance(componentType, totalLength);
            for (int index = 0; index < totalLength; ++index) {
                if (index < lhsLength) {
                    Array.set(result, index, Array.get(arrayLhs, index));
                } else {
                    // index - lhsLength maps the tail back to right-hand positions; with lhsLength
                    // 1, result index 2 reads rhs[1].
                    Array.set(result, index, Array.get(arrayRhs, index - lhsLength));
                }
            }
        }
        return result;
    }
    /*
     * 创建当前dexElements的方式  有两种
     * 1.直接修改 dexElements的方式
     * 2.通过 makeDexElements方法
     */

    /**
     * Android 4.4及以上版本
     */
    private static final class KitKatDexInstaller {
        /**
         * Has the loader's own makeDexElements build elements for the new files and appends them
         * after the existing ones. Any IOExceptions the platform collected are then logged and
         * stored in the loader's dexElementsSuppressedExceptions field.
         */
        private static void install(ClassLoader classLoader, List<File> additionalClassPathEntries,
                                    File optimizedDirectory)
                throws IllegalAccessException,
                NoSuchFieldException, InvocationTargetException,
                NoSuchMethodException {
            Field pathListField = findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            // makeDexElements fills this with per-file load errors instead of throwing them.
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            expandFieldArray(dexPathList, "dexElements", makeDexElements(
                    dexPathList,
                    new ArrayList<File>(additionalClassPathEntries),
                    optimizedDirectory,
                    suppressedExceptions));

            if (suppressedExceptions.size() > 0) {
                for (IOException loadDexClassErr : suppressedExceptions) {
                    Log.i(TAG, "Exception in makeDexElement: "
                            + loadDexClassErr.toString());
                }

                Field suppressedExceptionsField = findField(classLoader, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField.get(classLoader);

                if (dexElementsSuppressedExceptions == null) {
                    dexElementsSuppressedExceptions = suppressedExceptions.toArray(
                            new IOException[suppressedExceptions.size()]);
                } else {
                    // New exceptions go first and the earlier ones follow: toArray fills indexes
                    // 0..n-1 and arraycopy places the old ones from index n. For example, 2 new
                    // and 3 old exceptions give a length-5 array.
                    IOException[] combined = new IOException[suppressedExceptions
                            .size() + dexElementsSuppressedExceptions.length];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0,
                            combined, suppressedExceptions.size(),
                            dexElementsSuppressedExceptions.length);
                    dexElementsSuppressedExceptions = combined;
                }
                suppressedExceptionsField.set(classLoader, dexElementsSuppressedExceptions);

            }
        }

        /**
         * Tries the (ArrayList, File, ArrayList) signature first. If it is absent, it falls back
         * to (List, File, List, ClassLoader) and passes this class's loader as the fourth
         * argument.
         */
        private static Object[] makeDexElements(Object dexPathList,
                                                ArrayList<File> files, File optimizedDirectory,
                                                ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException,
                NoSuchMethodException {
            Method makeDexElements;

            try {
                makeDexElements = findMethod(dexPathList, "makeDexElements",
                        ArrayList.class, File.class, ArrayList.class);
            } catch (NoSuchMethodException e) {
                makeDexElements = findMethod(dexPathList, "makeDexElements",
                        List.class, File.class, List.class, ClassLoader.class);
                return (Object[]) makeDexElements.invoke(dexPathList, files,
                        optimizedDirectory, suppressedExceptions,
                        DexClassHelper.class.getClassLoader());
            }


            return (Object[]) makeDexElements.invoke(dexPathList, files,
                    optimizedDirectory, suppressedExceptions);
        }

    }

    /**
     * Android 4.0-4.3版本
     */
    private static final class LegacyDexInstaller {
        /**
         * Same append as the KitKat path, but with the two-argument makeDexElements, which takes
         * no suppressed-exceptions list, so per-file errors are not collected here.
         */
        private static void install(ClassLoader classLoader,
                                    List<File> additionalClassPathEntries, File optimizedDirectory)
                throws IllegalAccessException,
                NoSuchFieldException, InvocationTargetException,
                NoSuchMethodException {
            Field pathListField = findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            expandFieldArray(dexPathList, "dexElements", makeDexElements(
                    dexPathList, new ArrayList<File>(additionalClassPathEntries),
                    optimizedDirectory));
        }

        private static Object[] makeDexElements(Object dexPathList,
                                                ArrayList<File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException,
                NoSuchMethodException {
            Method makeDexElements = findMethod(dexPathList,
                    "makeDexElements", ArrayList.class, File.class);

            return (Object[]) makeDexElements.invoke(dexPathList, files,
                    optimizedDirectory);
        }
    }
}
