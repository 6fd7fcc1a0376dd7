/*
 * Translates video quality levels between integer constants and several text spellings, and
 * defines shared key names and holder types for parse results and quality entries.
 * getDefinitionNumByCode and getDefinitionStrByCode read the same spellings: lowercase level
 * names, an uppercase alias set that sits one level off from those names, and the level number as
 * text. They differ only in returning an int or its text. getTencentDefiCodeByNum writes the
 * lowercase names and getMoreTvDefiCodeByNum writes the uppercase aliases. Every member is static
 * and no state is kept.
 */
package com.belravex.player.helper;

import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.result.ParsedResultInfo;

public class PlayDataDefine {
	
	 //普通iptv推荐清晰度
    public static final String KEY_CUR_DEFINITION = "curDef";

    //定义返回数据中保存清晰度列表的字段
    public static final String KEY_DEFINITION_LIST = "defList";

    //存储的清晰度是从哪个清晰度生成的
    public static final String KEY_DEFINITION_SOURCE = "definitionSource";
    
    //定义返回数据中保存试坝视频播放位置的字段
    public static final String KEY_TRAILER_TIME = "trailerTime";

    public static final String KEY_AUTH_CODE="authCode";
    public static final String KEY_AUTH_TOKEN="authToken";

    public static final String KEY_TRAILER_REPLAY="trailerReplay";

    //清晰度编号定义
    public static class DEFINITION_TYPE {
        /**
         * Levels run from UHD at -1 down this list to MSD at 4, one step apart, so ascending num
         * follows this order; AUTO and NONE lie far outside that run.
         */
        public static final int DEFINITION_NONE = -200;
        public static final int DEFINITION_UHD = -1;
        public static final int DEFINITION_AUTO = -100;
        public static final int DEFINITION_FHD = 0;
        public static final int DEFINITION_SHD = 1;
        public static final int DEFINITION_HD = 2;
        public static final int DEFINITION_SD = 3;
        public static final int DEFINITION_MSD = 4;
    }

    //解析信息
    public static class INFO_PARSERESULT{
        public boolean isSecondParse;
        public String pageUrl;
        public IParseCallback.ParseType result;
        public IParseCallback.ErrorType resultCode;
        public ParsedResultInfo parsedResultInfo;
    }

    //根据清晰度代码获取清晰度编号，无法识别时为SHD
    public static int getDefinitionNumByCode(String code) {
        // A null or unrecognized code falls back to SHD (1). So do the numbers of AUTO and NONE,
        // since no branch tests them.
        int curDef = DEFINITION_TYPE.DEFINITION_SHD;
        if (code != null){

            String s = code.trim();
            // Branch order decides the case-sensitive aliases. "HD" is caught by the SHD test
            // before the HD test's case-insensitive "hd", so "HD" gives SHD (1) while "hd" gives
            // HD (2). Likewise "SD" gives HD (2) but "sd" gives SD (3); "XD" gives FHD and "ST"
            // gives SD.
            if( s.equalsIgnoreCase("uhd") || s.equalsIgnoreCase("4K") || s.equalsIgnoreCase( String
                    .valueOf(DEFINITION_TYPE.DEFINITION_UHD)) ){
                curDef = DEFINITION_TYPE.DEFINITION_UHD;
            }
            else if( s.equalsIgnoreCase("fhd") || s.equals("XD") || s.equalsIgnoreCase( String
                    .valueOf(DEFINITION_TYPE.DEFINITION_FHD)) ){
                curDef = DEFINITION_TYPE.DEFINITION_FHD;
            }
            else if( s.equalsIgnoreCase("shd") || s.equals("HD")|| s.equalsIgnoreCase(String
                    .valueOf(DEFINITION_TYPE.DEFINITION_SHD)) ){
                curDef = DEFINITION_TYPE.DEFINITION_SHD;
            }
            else if( s.equalsIgnoreCase("hd") || s.equals("SD")|| s.equalsIgnoreCase(String
                    .valueOf(DEFINITION_TYPE.DEFINITION_HD)) ){
                curDef = DEFINITION_TYPE.DEFINITION_HD;
            }
            else if( s.equalsIgnoreCase("sd") || s.equals("ST")|| s.equalsIgnoreCase(String
                    .valueOf(DEFINITION_TYPE.DEFINITION_SD)) ){
                curDef = DEFINITION_TYPE.DEFINITION_SD;
            }

            else if(  s.equalsIgnoreCase("mp4")||s.equalsIgnoreCase("MSD") ||
                    s.equalsIgnoreCase(String.valueOf(DEFINITION_TYPE.DEFINITION_MSD))
                        ){
                curDef = DEFINITION_TYPE.DEFINITION_MSD;
            }
        }
        return curDef;
    }

    //腾讯的清晰度转化函数
    public static String getTencentDefiCodeByNum(int num) {
        // Writes the lowercase names that getDefinitionNumByCode reads back, e.g. 2 gives "hd",
        // which returns 2. Any value outside -1..4, AUTO and NONE included, gives "auto", which
        // reads back as SHD.
        String s = "auto";
        //0:FHD,1:SHD,2:HD,3:SD,4:MSD,-1:UHD
        switch (num) {
            case DEFINITION_TYPE.DEFINITION_UHD:
                    s = "uhd";
                    break;
            case DEFINITION_TYPE.DEFINITION_FHD:
                s = "fhd";
                break;
            case DEFINITION_TYPE.DEFINITION_SHD:
                s = "shd";
                break;
            case DEFINITION_TYPE.DEFINITION_HD:
                s = "hd";
                break;
            case DEFINITION_TYPE.DEFINITION_SD:
                s = "sd";
                break;
            case DEFINITION_TYPE.DEFINITION_MSD:
                s = "msd";
                break;
            default:
                s = "auto";
                break;
        }
        return s;
    }

    public static String getDefinitionStrByCode(String definition){
        String code = String.valueOf(DEFINITION_TYPE.DEFINITION_SHD);
        // definition must be non-null because it is trimmed without a check. The tests match
        // getDefinitionNumByCode and return the level number as text, e.g. " XD " gives "0" and an
        // unknown string gives "1".
        String s = definition.trim();
        if( s.equalsIgnoreCase("uhd") || s.equalsIgnoreCase("4K") || s.equalsIgnoreCase( String
                .valueOf(DEFINITION_TYPE.DEFINITION_UHD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_UHD);
        }
        else if( s.equalsIgnoreCase("fhd") || s.equals("XD") || s.equalsIgnoreCase( String
                .valueOf(DEFINITION_TYPE.DEFINITION_FHD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_FHD);
        }
        else if( s.equalsIgnoreCase("shd") || s.equals("HD") || s.equalsIgnoreCase(String
                .valueOf(DEFINITION_TYPE.DEFINITION_SHD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_SHD);
        }
        else if( s.equalsIgnoreCase("hd") || s.equals("SD")|| s.equalsIgnoreCase( String
                .valueOf(DEFINITION_TYPE.DEFINITION_HD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_HD);
        }
        else if( s.equalsIgnoreCase("sd") || s.equals("ST") || s.equalsIgnoreCase(String
                .valueOf(DEFINITION_TYPE.DEFINITION_SD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_SD);
        }
        else if( s.equalsIgnoreCase("mp4") || s.equalsIgnoreCase("MSD") || s.equalsIgnoreCase(String
                .valueOf(DEFINITION_TYPE.DEFINITION_MSD)) ){
            code = String.valueOf(DEFINITION_TYPE.DEFINITION_MSD);
        }

        return code;
    }

    public static String getMoreTvDefiCodeByNum(int num){
        // Writes the uppercase aliases that the case-sensitive tests above read: 1 gives "HD",
        // which reads back as 1, and each level from -1 to 4 round-trips the same way. NONE gives
        // an empty string, and any other value, AUTO included, gives "HD".
        String s = "HD";
        switch (num) {
            case DEFINITION_TYPE.DEFINITION_UHD:
                s = "4K";
                break;
            case DEFINITION_TYPE.DEFINITION_FHD:
                s = "XD";
                break;
            case DEFINITION_TYPE.DEFINITION_SHD:
                s = "HD";
                break;
            case DEFINITION_TYPE.DEFINITION_HD:
                s = "SD";
                break;
            case DEFINITION_TYPE.DEFINITION_SD:
                s = "ST";
                break;
            case DEFINITION_TYPE.DEFINITION_MSD:
                s = "MSD";
                break;
            case DEFINITION_TYPE.DEFINITION_NONE:
                s = "";
                break;
            default:
                s = "HD";
                break;
        }
        return s;
    }

    /**
     * Sorting by ascending num puts UHD (-1) before FHD (0) before MSD (4); AUTO (-100) or NONE
     * (-200) entries would sort ahead of UHD.
     */
    public static class DIFINITION_ITEM implements Comparable<DIFINITION_ITEM> {
        public String code;
        public int num;
        /**
         * 重写compareTo, 实现按分辨率降序排序
         */
        @Override
        public int compareTo(DIFINITION_ITEM another) {
            if(this.num < another.num)
                return -1;
            else if(this.num > another.num)
                return 1;
            else
                return 0;
        }
    }

}
