/*
 * Holds the fields that describe a route target. They are filled either directly through the
 * public fields or through the nested builder. Clone gives a field-by-field copy.
 */
package com.lib.router;

public class SimpleRouterInfo implements Cloneable {
    public String linkValue;
    public int linkType;
    /**
     * Empty-string and -1 defaults apply only to objects made with the no-arg constructor; the
     * builder carries its own defaults.
     */
    public String sid = "";
    public String imgUrl;
    public String eid = "";
    public String operateMode = "keyStart";
    public String contentType;
    public int rank = -1;

    public SimpleRouterInfo(){

    }

    /**
     * Copies every builder field, so builder defaults replace these initializers. For example,
     * imgUrl is "" here but null after the no-arg constructor.
     */
    public SimpleRouterInfo(SimpleRouterInfoBuilder builder){
        this.linkValue = builder.linkValue;
        this.linkType = builder.linkType;
        this.sid = builder.sid;
        this.eid = builder.eid;
        this.operateMode = builder.operateMode;
        this.imgUrl = builder.imgUrl;
        this.contentType = builder.contentType;
        this.rank = builder.rank;
    }

    /**
     * Object.clone makes a shallow copy; because the class implements Cloneable it does not throw.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static class SimpleRouterInfoBuilder{
        private String linkValue;
        private int linkType;
        private String sid = "";
        private String eid = "";
        private String operateMode = "keyStart";
        /**
         * Unlike the outer field, this defaults to "", so built objects never start with a null
         * imgUrl.
         */
        private String imgUrl = "";
        private String contentType;
        private int rank = -1;

        public SimpleRouterInfoBuilder setLinkValue(String linkValue){
            this.linkValue = linkValue;
            return this;
        }

        public SimpleRouterInfoBuilder setLinkType(int linkType){
            this.linkType = linkType;
            return this;
        }

        public SimpleRouterInfoBuilder setSid(String sid){
            this.sid = sid;
            return this;
        }

        public SimpleRouterInfoBuilder setRank(int rank){
            this.rank = rank;
            return this;
        }

        public SimpleRouterInfoBuilder setEid(String eid){
            this.eid = eid;
            return this;
        }

        public SimpleRouterInfoBuilder setOperateMode(String operateMode){
            this.operateMode = operateMode;
            return this;
        }

        public SimpleRouterInfoBuilder setImgUrl(String imgUrl){
            this.imgUrl = imgUrl;
            return this;
        }

        public SimpleRouterInfoBuilder setContentType(String contentType){
            this.contentType = contentType;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several instances.
         */
        public SimpleRouterInfo build(){
            return new SimpleRouterInfo(this);
        }
    }
}
