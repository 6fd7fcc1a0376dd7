/*
 * Holds child elements and draws them in insertion order on a canvas translated to the group's x,
 * y, so child coordinates are relative to that point. The canvas is saved before and restored
 * after, so neither the translation nor any state children leave behind affects later drawing.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lib.anim.Element;

import java.util.ArrayList;
import java.util.List;

public class GroupElement extends Element {

    private List<Element> children = new ArrayList<>();

    public GroupElement(int startFrame, int duration, int x, int y, int width, int height) {
        super(startFrame, duration, x, y);
        this.width = width;
        this.height = height;
    }

    public void addChild(Element element) {
        // Duplicates are allowed; adding the same element twice draws it twice.
        children.add(element);
    }

    public void addChild(int i, Element element) {
        children.add(i , element);
    }

    public void removeChild(Element element) {
        // Removes only the first matching occurrence.
        children.remove(element);
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        //保持当前画布
        int restoreCount = canvas.save();
        //移动坐标到node附近
        canvas.translate(x, y);

        //渲染子元素
        for (Element child : children) {
            // Each child receives the same paint and frame counter as the group.
            child.draw(canvas, paint, currentFrame);
        }

        //恢复画布
        canvas.restoreToCount(restoreCount);
    }
}
