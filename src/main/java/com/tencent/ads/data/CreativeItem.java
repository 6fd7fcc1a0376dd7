/*
 * Serializable model of an ad creative, filled from a DOM creative node or through setters. The
 * node form reads id and duration. It builds one MaterialItem per material node and parses three
 * report lists, keeping only entries whose url and numeric fields are present. getVideoMaterial
 * finds the first material whose url ends in ".mp4" and remembers it. hasVideoFile also needs that
 * material's File, which is transient and set only through setFile, so it must be set again after
 * deserialization.
 */
package com.tencent.ads.data;

import static com.tencent.adcore.utility.XmlPathUtils.selectNodeList;
import static com.tencent.adcore.utility.XmlPathUtils.selectText;

import com.tencent.adcore.utility.AdCoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class CreativeItem implements Serializable {
    private static final long serialVersionUID = -5421507154338727278L;

    //id
    private String id;

    //持续时间
    private long duration;

    //素材
    private MaterialItem[] materials;

    /**
     * Filled from creative/reportUrlSDK entries by parseSdkReports.
     */
    private ReportItem[] sdkReports;

    //上报url
    private ReportItem[] otherReports;

    //点击上报
    private ReportClickItem[] clickReports;

    /**
     * Remembered result of getVideoMaterial. It is not set by either constructor, and once found
     * it is returned on later calls even if setMaterials replaces the array.
     */
    private MaterialItem videoMaterial;

    /**
     * Leaves every array null, so getters return null until the setters run.
     */
    public CreativeItem() {

    }

    public CreativeItem(Node creativeNode) {
        this.id = selectText(creativeNode, "creative/id");
        String durationStr = selectText(creativeNode, "creative/duration");
        if (AdCoreUtils.isNumeric(durationStr)) {
            // Set only when the text passes isNumeric; otherwise it stays 0.
            this.duration = Long.valueOf(durationStr);
        }
        List<Node> materialNodes = selectNodeList(creativeNode, "creative/material[*]");
        List<MaterialItem> materials = new ArrayList<CreativeItem.MaterialItem>();
        for (Node materialNode : materialNodes) {
            MaterialItem materialItem = new MaterialItem(materialNode);
            materials.add(materialItem);
        }
        // Materials keep the order in which the nodes were returned, which decides the pick in
        // getVideoMaterial.
        this.materials = materials.toArray(new MaterialItem[materials.size()]);

        this.otherReports = parseOtherReports(creativeNode);
        this.sdkReports = parseSdkReports(creativeNode);
        this.clickReports = parseClickReports(creativeNode);
    }

    /**
     * Reads url and reporttime from each creative/reportUrlOther/reportitem[*] node. An entry is
     * kept only if url is present and reporttime is present and numeric; for example, url "u" with
     * reporttime "5" gives ReportItem("u", 5), and a missing reporttime drops that entry.
     */
    private ReportItem[] parseOtherReports(Node creativeNode) {
        List<Node> reportNodes = selectNodeList(creativeNode, "creative/reportUrlOther/reportitem[*]");
        List<ReportItem> reports = new ArrayList<ReportItem>();
        for (Node reportNode : reportNodes) {
            String url = selectText(reportNode, "reportItem/url");
            String reporttimeStr = selectText(reportNode, "reportItem/reporttime");
            if (url != null && reporttimeStr != null && AdCoreUtils.isNumeric(reporttimeStr)) {
                // Integer.parseInt throws for text beyond the int range unless isNumeric rejects
                // it.
                reports.add(new ReportItem(url, Integer.parseInt(reporttimeStr)));
            }
        }
        return reports.toArray(new ReportItem[reports.size()]);
    }

    /**
     * Same filtering as parseOtherReports, but on creative/reportUrlSDK entries.
     */
    private ReportItem[] parseSdkReports(Node creativeNode) {
        List<Node> reportNodes = selectNodeList(creativeNode, "creative/reportUrlSDK/reportitem[*]");
        List<ReportItem> reports = new ArrayList<ReportItem>();
        for (Node reportNode : reportNodes) {
            String url = selectText(reportNode, "reportItem/url");
            String reporttimeStr = selectText(reportNode, "reportItem/reporttime");
            if (url != null && reporttimeStr != null && AdCoreUtils.isNumeric(reporttimeStr)) {
                reports.add(new ReportItem(url, Integer.parseInt(reporttimeStr)));
            }
        }
        return reports.toArray(new ReportItem[reports.size()]);
    }

    /**
     * Click entries come from creative/clickReportUrlOther. Each needs a url, a numeric reporttype
     * and a numeric clicktype, or it is skipped.
     */
    private ReportClickItem[] parseClickReports(Node creativeNode) {
        List<Node> reportNodes = selectNodeList(creativeNode, "creative/clickReportUrlOther/reportitem[*]");
        List<ReportClickItem> reports = new ArrayList<ReportClickItem>();
        for (Node reportNode : reportNodes) {
            String url = selectText(reportNode, "reportItem/url");
            // reporttimeStr holds the reporttype text here, which becomes the item's report type.
            String reporttimeStr = selectText(reportNode, "reportItem/reporttype");
            String clicktypeStr = selectText(reportNode, "reportItem/clicktype");
            if (url != null && reporttimeStr != null && AdCoreUtils.isNumeric(reporttimeStr) &&
                    AdCoreUtils.isNumeric(clicktypeStr)) {
                ReportClickItem reportClickItem = new ReportClickItem();
                reportClickItem.setClickType(Integer.parseInt(clicktypeStr));
                reportClickItem.setReportType(Integer.parseInt(reporttimeStr));
                reportClickItem.setUrl(url);
                reports.add(reportClickItem);
            }
        }
        return reports.toArray(new ReportClickItem[reports.size()]);
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the video material
     */
    public MaterialItem getVideoMaterial() {
        if (videoMaterial != null) return videoMaterial;
        // A null array returns null without storing anything, so a later setMaterials can still
        // produce a match.
        if (materials == null) return null;
        for (MaterialItem material : materials) {
            // The ".mp4" test is case-sensitive and only the first match counts; for example, for
            // urls [a.jpg, b.mp4, c.mp4] it picks b.mp4. Materials with a null url are passed
            // over.
            if (material.getUrl() != null && material.getUrl().endsWith(".mp4")) {
                videoMaterial = material;
                break;
            }
        }
        return videoMaterial;
    }

    /**
     * @return the otherReports
     */
    public ReportItem[] getOtherReports() {
        return otherReports;
    }

    /**
     * @return the sdkReports
     */
    public ReportItem[] getSdkReports() {
        return sdkReports;
    }

    /**
     * @return the clickReports
     */
    public ReportClickItem[] getClickReports() {
        return clickReports;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @param materials the materials to set
     */
    public void setMaterials(MaterialItem[] materials) {
        this.materials = materials;
    }

    /**
     * @param otherReports the otherReports to set
     */
    public void setOtherReports(ReportItem[] otherReports) {
        this.otherReports = otherReports;
    }

    /**
     * @param clickReports the clickReports to set
     */
    public void setClickReports(ReportClickItem[] clickReports) {
        this.clickReports = clickReports;
    }

    /**
     * @param sdkReports the sdkReports to set
     */
    public void setSdkReports(ReportItem[] sdkReports) {
        this.sdkReports = sdkReports;
    }

    public boolean hasVideoFile() {
        // The second getVideoMaterial call returns the remembered material. This is false when
        // there is no ".mp4" material or when setFile has not been called on it.
        return getVideoMaterial() != null && getVideoMaterial().getFile() != null;
    }

    public static class MaterialItem implements Serializable {
        private static final long serialVersionUID = -3666387565756973350L;
        //素材路径
        private String url;
        //文件MD5
        private String md5;
        //宽度
        private int width;
        //高度
        private int height;
        /**
         * Transient, so it is not serialized and is null after deserialization until setFile runs
         * again.
         */
        private transient File file;

        /**
         * Neither constructor sets this; it changes only through setFileSize, and unlike file it
         * is serialized.
         */
        private long fileSize;

        /**
         * constructor
         */
        public MaterialItem(String url, String md5, int width, int height) {
            super();
            this.url = url;
            this.md5 = md5;
            this.width = width;
            this.height = height;
        }

        /**
         * Paths start at "material/", so the node is the material element. Width and height keep 0
         * when their text fails isNumeric. Integer.valueOf throws for numeric text beyond the int
         * range unless isNumeric rejects it.
         */
        public MaterialItem(Node materialNode) {
            this.url = selectText(materialNode, "material/url");
            this.md5 = selectText(materialNode, "material/md5");
            String widthStr = selectText(materialNode, "material/width");
            if (AdCoreUtils.isNumeric(widthStr)) {
                this.width = Integer.valueOf(widthStr);
            }
            String heightStr = selectText(materialNode, "material/height");
            if (AdCoreUtils.isNumeric(heightStr)) {
                this.height = Integer.valueOf(heightStr);
            }
        }

        /**
         * @return the url
         */
        public String getUrl() {
            return url;
        }

        /**
         * @return the md5
         */
        public String getMd5() {
            return md5;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getFileSize() {
            return fileSize;
        }

    }
}
