/*
 * Walks up the parent chain from a view and returns the first view, the starting one included,
 * that matches a condition. It returns null when the input is null or the chain reaches a parent
 * that is not a View. Each method recurses once per level, so depth equals tree depth.
 * findAncestorOfClass matches on the exact class name, while the other three use instanceof, so
 * subclasses or implementers also match.
 */
package com.app.basic.detail.helper;

import android.view.View;
import android.view.ViewParent;

import com.app.basic.detail.DetailConstants;
import com.quadarix.rowreuse.baseview.RowView;

/**
 * 用于在view树中向上遍历，查找对应的封装类祖先
 *
 */

public class ViewFinder {
    //使用递归实现
    public static View findAncestorOfClass(View view, Class clazz) {
        View ret = null;
        if (view == null) {
            ret = null;
        } else if (view.getClass().getName().equals(clazz.getName())) {
            ret = view;
        } else {
            ViewParent viewParent = view.getParent();
            // A parent that is not a View, such as the root of the hierarchy, ends the search with
            // null.
            if (viewParent instanceof View) {
                ret = findAncestorOfClass((View) viewParent, clazz);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    //使用递归实现
    public static View findRowViewAncestor(View v) {
        View ret = null;
        if (v == null) {
            ret = null;
        } else if (v instanceof RowView) {
            ret = v;
        } else {
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof View) {
                ret = findRowViewAncestor((View) viewParent);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    //使用递归实现
    public static View findItemViewAncestor(View v) {
        View ret = null;
        if (v == null) {
            ret = null;
        } else if (v instanceof DetailConstants.DetailState) {
            ret = v;
        } else {
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof View) {
                ret = findItemViewAncestor((View) viewParent);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    //使用递归实现
    public static View findHeaderViewAncestor(View v) {
        View ret = null;
        if (v == null) {
            ret = null;
        } else if (v instanceof DetailConstants.FocusMemory) {
            ret = v;
        } else {
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof View) {
                ret = findHeaderViewAncestor((View) viewParent);
            } else {
                ret = null;
            }
        }
        return ret;
    }
}
