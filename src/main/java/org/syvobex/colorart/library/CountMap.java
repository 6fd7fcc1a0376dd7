/*
 * Tallies occurrences per key in a HashMap of Integer counts, treating absent keys as zero.
 */
package org.syvobex.colorart.library;

import java.util.HashMap;
import java.util.Iterator;

public class CountMap<K> extends HashMap<K, Integer> {
  public int getCount(K key) {
    return get(key) == null ? 0 : get(key).intValue();
  }

  public void increment(K key) {
    // A key stored with a null value also restarts at one.
    if (get(key) == null) {
      put(key, 1);
    } else {
      put(key, get(key).intValue() + 1);
    }
  }

  public Iterator<K> keyIterator() {
    return keySet().iterator();
  }
}
