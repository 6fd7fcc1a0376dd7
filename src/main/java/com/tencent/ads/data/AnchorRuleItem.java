/*
 * Serializable model of an anchor rule: an id, a type and an array of Anchor entries. Each Anchor
 * holds position and size values, a ratio, and begin, end and interval values. Both classes can be
 * built from plain values or from a DOM node read with XmlPathUtils paths. In the node form, a
 * numeric field whose text fails the AdCoreUtils check is left unset, so it keeps its default of
 * 0.
 */
package com.tencent.ads.data;

import static com.tencent.adcore.utility.XmlPathUtils.selectText;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.XmlPathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class AnchorRuleItem implements Serializable {
    private static final long serialVersionUID = 4839701351075464425L;

    //id
    private String id;

    //anchor rule type
    private String type;

    //锚点数组
    private Anchor[] anchors;

    /**
     * constructor
     */
    public AnchorRuleItem(String id, String type, Anchor[] anchors) {
        // The anchors array is stored as given, so later changes the caller makes to it show
        // through getAnchors.
        super();
        this.id = id;
        this.type = type;
        this.anchors = anchors;
    }

    /**
     * The paths start at "anchor_rule/", so node is the anchor_rule element itself. One Anchor is
     * built for each node matched by anchor_rule/anchor[*], in the order they are returned. An
     * empty match gives a zero-length array, not null.
     */
    public AnchorRuleItem(Node node) {
        id = selectText(node, "anchor_rule/id");
        type = selectText(node, "anchor_rule/type");
        List<Anchor> anchorList = new ArrayList<AnchorRuleItem.Anchor>();
        List<Node> anchorNodes = XmlPathUtils.selectNodeList(node, "anchor_rule/anchor[*]");
        for (Node anchorNode : anchorNodes) {
            anchorList.add(new Anchor(anchorNode));
        }
        // Passing a zero-length array makes toArray allocate a new array of exactly the list's
        // size.
        this.anchors = anchorList.toArray(new AnchorRuleItem.Anchor[0]);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Anchor[] getAnchors() {
        return anchors;
    }

    /**
     *  获取单个锚点数据
     */
    public static class Anchor implements Serializable {
        //id
        private String id;
        //x坐标
        private double posX;
        //y坐标
        private double posY;
        //宽度
        private double posW;
        //高度
        private double posH;
        //比例
        private double ratio;
        //开始时刻
        private long begin;
        //结束时刻
        private long end;
        //间隔时间
        private long interval;

        /**
         * constructor
         */
        public Anchor(String id, double posX, double posY, double posW, double posH, double ratio, long begin,
                long end, long interval) {
            super();
            this.id = id;
            this.posX = posX;
            this.posY = posY;
            this.posW = posW;
            this.posH = posH;
            this.ratio = ratio;
            this.begin = begin;
            this.end = end;
            this.interval = interval;
        }

        /**
         * Paths start at "anchor/", so node is the anchor element. The five double fields are set
         * only when their text passes isDecimal, and begin, end and interval only when it passes
         * isNumeric. For example, if pos_w is missing or fails the check, posW stays 0.0 while the
         * other fields are still parsed.
         */
        public Anchor(Node node) {
            this.id = selectText(node, "anchor/id");
            String posXStr = selectText(node, "anchor/pos_x");
            if (AdCoreUtils.isDecimal(posXStr)) {
                this.posX = Double.valueOf(posXStr);
            }
            String posYStr = selectText(node, "anchor/pos_y");
            if (AdCoreUtils.isDecimal(posYStr)) {
                this.posY = Double.valueOf(posYStr);
            }
            String posWStr = selectText(node, "anchor/pos_w");
            if (AdCoreUtils.isDecimal(posWStr)) {
                this.posW = Double.valueOf(posWStr);
            }
            String posHStr = selectText(node, "anchor/pos_h");
            if (AdCoreUtils.isDecimal(posHStr)) {
                this.posH = Double.valueOf(posHStr);
            }
            String ratioStr = selectText(node, "anchor/ratio");
            if (AdCoreUtils.isDecimal(ratioStr)) {
                this.ratio = Double.valueOf(ratioStr);
            }
            String beginStr = selectText(node, "anchor/begin");
            if (AdCoreUtils.isNumeric(beginStr)) {
                // Long.valueOf throws NumberFormatException for text beyond the long range, so
                // such text escapes this constructor unless isNumeric rejects it.
                this.begin = Long.valueOf(beginStr);
            }
            String endStr = selectText(node, "anchor/end");
            if (AdCoreUtils.isNumeric(endStr)) {
                this.end = Long.valueOf(endStr);
            }
            String intervalStr = selectText(node, "anchor/interval");
            if (AdCoreUtils.isNumeric(intervalStr)) {
                this.interval = Long.valueOf(intervalStr);
            }
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @return the posH
         */
        public double getPosH() {
            return posH;
        }

        /**
         * @return the posW
         */
        public double getPosW() {
            return posW;
        }

        /**
         * @return the posX
         */
        public double getPosX() {
            return posX;
        }

        /**
         * @return the posY
         */
        public double getPosY() {
            return posY;
        }

        /**
         * @return the ratio
         */
        public double getRatio() {
            return ratio;
        }

        /**
         * @return the begin
         */
        public long getBegin() {
            return begin;
        }

        /**
         * @return the end
         */
        public long getEnd() {
            return end;
        }

        /**
         * @return the interval
         */
        public long getInterval() {
            return interval;
        }

    }
}
