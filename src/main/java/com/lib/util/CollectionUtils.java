/*
 * Null-tolerant helpers for lists, for checking a value against varargs, and for building new
 * lists from JSON arrays or collections through a Mapper callback. The parse and map methods all
 * work the same way. A null source or callback gives an empty ArrayList. Each element runs through
 * the callback inside its own try block, and failures are printed and skipped. Null results are
 * dropped, so the output can be shorter than the input. forEachItem isolates errors per item in
 * the same way for a Consumer.
 */
package com.lib.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionUtils
{
    /**
     * 检查数组索引是否有效，并且集合不为空，返回集合元素
     * 
     * @param list
     * @param index
     * @return
     */
    public static <T> T getItem(List<T> list, int index)
    {
        // size counts a null list as 0, so a null list or an out-of-range index returns null
        // without calling get. With size 3, index 3 or -1 gives null. A stored null element also
        // returns null, so callers cannot tell the two cases apart.
        int size = size(list);
        if (index >= 0 && index < size)
            return list.get(index);
        else
            return null;
    }

    public static boolean isEmpty(List list)
    {
        return list == null || list.size() == 0;
    }

    public static <T> int size(Collection<T> collection)
    {
        return collection == null ? 0 : collection.size();
    }

    public static boolean containsString(String value, String... checks)
    {
        boolean found = false;
        // Null or empty varargs always give false.
        if (checks != null && checks.length > 0)
        {
            for (String item : checks)
            {
                // TextUtils.equals treats two nulls as equal, so containsString(null, "a", null)
                // returns true.
                found = TextUtils.equals(value, item);
                if (found)
                    break;
            }
        }
        return found;
    }

    public static boolean containsInt(int value, int... checks)
    {
        boolean found = false;
        if (checks != null && checks.length > 0)
        {
            for (int item : checks)
            {
                // found is reassigned on every pass, but the break keeps the first true from being
                // overwritten.
                found = (value == item);
                if (found)
                    break;
            }
        }
        return found;
    }

    public static <T> boolean containsObject(T value, T... checks)
    {
        boolean find = false;
        if (checks != null && checks.length > 0)
        {
            for(T obj : checks)
            {
                // A null value never matches, even when checks holds null, unlike containsString.
                if(value != null && value.equals(obj))
                {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    public static List<String> toStringList(JSONArray array)
    {
        List<String> list = new ArrayList<String>();
        if (array != null)
        {
            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    list.add(array.optString(i));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Callback that converts one item. The list builders below skip any item for which it returns
     * null or throws.
     */
    public interface Mapper<Item, Result>
    {
        Result map(Item item);
    }

    /**
     * 转化Json对象列表
     * 
     * @param objects
     * @param callback
     * @return
     */
    public static <T> List<T> parseObjects(JSONArray objects, Mapper<JSONObject, T> callback)
    {
        List<T> list = new ArrayList<T>();
        if (objects != null && callback != null)
        {
            // parsed is reassigned before every check, so a value left from an earlier element
            // never leaks into the list.
            T parsed = null;
            int count = objects.length();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    // optJSONObject gives null for an element that is not a JSON object, so the
                    // callback receives null for such elements and must handle it.
                    parsed = callback.map(objects.optJSONObject(i));
                    if (parsed != null)
                        list.add(parsed);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 转化Json数组列表
     * 
     * @param arrays
     * @param callback
     * @return
     */
    public static <T> List<T> parseArrays(JSONArray arrays, Mapper<JSONArray, T> callback)
    {
        List<T> list = new ArrayList<T>();
        if (arrays != null && callback != null)
        {
            T parsed = null;
            int count = arrays.length();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    // optJSONArray likewise passes null for non-array elements.
                    parsed = callback.map(arrays.optJSONArray(i));
                    if (parsed != null)
                        list.add(parsed);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 转化通用对象列表
     * 
     * @param sources
     * @param callback
     * @return
     */
    public static <I, R> List<R> mapList(Collection<I> sources, Mapper<I, R> callback)
    {
        List<R> list = new ArrayList<R>();
        if (sources != null && callback != null)
        {
            R parsed = null;
            // Output order follows the collection's iteration order.
            Iterator<I> iterator = sources.iterator();
            while (iterator.hasNext())
            {
                try
                {
                    parsed = callback.map(iterator.next());
                    if (parsed != null)
                        list.add(parsed);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public interface Consumer<Item>
    {
        void accept(Item item);
    }

    /**
     * 遍历通用真实对象列表，回调
     * 
     * @param sources
     * @param callback
     */
    public static <T> void forEachItem(List<T> sources, Consumer<T> callback)
    {
        if (sources != null && callback != null)
        {
            for(T item:sources)
            {
                try
                {
                    // Only Exception is caught here, so one failing item does not stop the rest.
                    // Errors still propagate out of forEachItem.
                    callback.accept(item);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
