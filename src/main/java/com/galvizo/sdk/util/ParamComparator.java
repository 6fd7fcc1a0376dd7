/*
 * Sorts parameter names in plain lexicographic order.
 */
package com.galvizo.sdk.util;

import java.util.Comparator;

/**
 * Orders parameters by name, as the signature expects.
 */
public class ParamComparator implements Comparator<String> {
    @Override
    public int compare(String left, String right) {
        // compareTo compares UTF-16 code units, so uppercase names sort before lowercase ones, and
        // a null name throws.
        return left.compareTo(right);
    }
}
