/*
 * Refines the FocusNavigator search for containers carrying the find_focus_view tag. When the
 * default next view is null or not selected, and focus is moving into such a container from
 * outside, the container's Integer tag picks the target. Tag 1 picks the selected item, 2 the
 * first focusable, 3 the on-screen item nearest the container's top-left corner, 4 the on-screen
 * item nearest the focused view, and 5 the selected item or else the tag 3 choice. Other tags, or
 * no tagged container, keep the default; when nothing matches the default also stays, except that
 * a RecSelectableWidget's getSelectedView result is used as returned.
 */
package com.app.basic.rec;

import android.view.View;
import android.view.ViewGroup;

import com.app.basic.rec.widget.RecSelectableWidget;
import com.telvino.lib.uisdk.R;
import com.telvino.lib.uisdk.focus.FocusNavigator;

import java.util.ArrayList;

public class RecFocusFinder extends FocusNavigator {

    @Override
    protected View findNextFocus(ViewGroup root, View focused, View nextFocus, int direction) {
        // Starts as the platform's candidate and is kept unless one of the tag rules below
        // replaces it.
        View resultFocus = nextFocus;

        if (resultFocus == null || !resultFocus.isSelected()) {
            // The search starts from nextFocus and looks for an ancestor tagged with
            // find_focus_view; without one the candidate is returned unchanged.
            ViewGroup parentGroup = findTaggedParent(root, nextFocus, R.id.find_focus_view);
            if (parentGroup == null) {
                return resultFocus;
            }

            ArrayList<View> firstFocusableViewList = new ArrayList<>();
            parentGroup.addFocusables(firstFocusableViewList, direction);
            filterFocusables(parentGroup, focused, direction, firstFocusableViewList);
            // Redirects only when focus enters the group from outside: focused is not among the
            // group's filtered focusables and the candidate is. Moves within the group keep the
            // default.
            if (!firstFocusableViewList.contains(focused) && firstFocusableViewList.contains(resultFocus)) {
                Object tag = parentGroup.getTag(R.id.find_focus_view);
                if (tag instanceof Integer) {
                    // Tag 1: return to the selected item, taken from the widget itself or, for
                    // other groups, the first selected focusable in list order; if none is
                    // selected the candidate stays.
                    if ((Integer) tag == 1) {
                        if (parentGroup instanceof RecSelectableWidget) {
                            resultFocus = ((RecSelectableWidget) parentGroup).getSelectedView();
                        } else {
                            // 回到已选中的item
                            for (View param : firstFocusableViewList
                                    ) {
                                if (param.isSelected()) {
                                    resultFocus = param;
                                    break;
                                }
                            }
                        }
                    } else if ((Integer) tag == 2) {
                        // 取第一个item
                        if (firstFocusableViewList.size() > 0) {
                            // Tag 2: the first focusable in the order addFocusables produced.
                            resultFocus = firstFocusableViewList.get(0);
                        }
                    } else if ((Integer) tag == 3 || (Integer) tag == 5) {
                        // Tag 5 returns a selected item at once; without one it falls through to
                        // the tag 3 search.
                        if ((Integer) tag == 5) {
                            for (View param : firstFocusableViewList
                                    ) {
                                if (param.isSelected()) {
                                    resultFocus = param;
                                    return resultFocus;
                                }
                            }
                        }
                        // 焦点优先去左上角
                        View firstFocus = null;
                        // -1 marks that no item has been measured yet, since real distances are
                        // never negative.
                        double minDistance = -1;
                        int[] rootLocation = new int[2];
                        parentGroup.getLocationOnScreen(rootLocation);
                        int left = rootLocation[0];
                        int top = rootLocation[1];
                        for (View param : firstFocusableViewList
                                ) {
                            double distance;
                            int[] itemLocation = new int[2];
                            param.getLocationOnScreen(itemLocation);
                            if (isOnScreen(itemLocation, param.getWidth(), param.getHeight())) {
                                int xDiffer = itemLocation[0] - left;
                                int yDiffer = itemLocation[1] - top;
                                // Only items whose top-left corner is at or right of and at or
                                // below the group's top-left count. Example: group at (100, 30)
                                // and item at (130, 70) give offsets 30 and 40, so the distance is
                                // 50.
                                if (xDiffer >= 0 && yDiffer >= 0) {
                                    distance = Math.sqrt(xDiffer * xDiffer + yDiffer * yDiffer);
                                    if (minDistance == -1 || distance < minDistance) {
                                        minDistance = distance;
                                        firstFocus = param;
                                    }
                                }
                            }
                        }
                        // If no on-screen item qualifies, the original candidate stays.
                        if (firstFocus != null) {
                            resultFocus = firstFocus;
                        }
                    } else if ((Integer) tag == 4) {
                        // 取离当前焦点最近的可见item
                        if (focused != null) {
                            // Tag 4: the on-screen focusable whose top-left corner is closest in a
                            // straight line to the focused view's top-left; skipped when focused
                            // is null.
                            View firstFocus = null;
                            double minDistance = -1;
                            int[] rootLocation = new int[2];
                            focused.getLocationOnScreen(rootLocation);
                            for (View param : firstFocusableViewList
                                    ) {
                                double distance;
                                int[] itemLocation = new int[2];
                                param.getLocationOnScreen(itemLocation);
                                if (isOnScreen(itemLocation, param.getWidth(), param.getHeight())) {
                                    distance = Math.sqrt(
                                            (itemLocation[0] - rootLocation[0]) * (itemLocation[0] - rootLocation[0])
                                                    + (itemLocation[1] - rootLocation[1]) * (itemLocation[1] - rootLocation[1])
                                    );
                                    if (minDistance == -1 || distance < minDistance) {
                                        minDistance = distance;
                                        firstFocus = param;
                                    }
                                }
                            }
                            if (firstFocus != null) {
                                resultFocus = firstFocus;
                            }
                        }
                    }
                }
            }
        }

        // Either the platform candidate or the item chosen by the tag rule.
        return resultFocus;
    }


}
