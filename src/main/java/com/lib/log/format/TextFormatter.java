/*
 * Renders a LogRecord as a text box of bordered rows separated by dashed dividers. format stacks
 * sections for tag, message and date, the thread name and stack, optional device info and an
 * optional path. formatLines splits each section's text on commas into one row per piece, and
 * formatPadded centres a piece or wraps it across rows, measuring non-ASCII characters as two
 * columns. Parsing text back is not supported.
 */
package com.lib.log.format;

import com.lib.logger.LogRecord;
import com.lib.service.Logger;

public class TextFormatter implements RecordCodec {

    private String divider = "--------------------------------------------------";
    private String border = "|";
    private String space = " ";
    /**
     * Row width including the two border characters, so content gets width - 2 = 48 columns;
     * indent is the column count charged for the three leading spaces added when a long piece
     * wraps.
     */
    private int width = 50;
    private int indent = 3;



    @Override
    public String format(LogRecord record) {
        if (record == null) {
            return "无效输出信息";
        }

        StringBuffer builder = new StringBuffer();
        builder.append(divider + "\n");
        builder.append(formatHeader(record));
        builder.append(divider + "\n");
        builder.append(formatThreadLine(record));
        builder.append(divider + "\n");

        // The device-info section and its divider are added only when deviceInfo is non-null; the
        // path section ends without a trailing newline.
        if((formatExtra(record) != null)){
            builder.append(formatExtra(record));
            builder.append(divider + "\n");
        }

        if (record.path != null) {
            builder.append(formatPath(record));
            builder.append(divider);
        }

        // Also logs the record's toString through the shared Logger as a side effect.
        Logger.getInstance().log("MainActivity_d.toString",record.toString());
        return builder.toString();
    }

    private String formatHeader(LogRecord record) {
        StringBuffer builder = new StringBuffer();
        builder.append(formatTagMessage(record) + "\n");

        return builder.toString();
    }

    private String formatThreadLine(LogRecord record) {
        StringBuffer builder = new StringBuffer();
        builder.append(border + formatPadded("threadName=",record.threadName) + border + "\n");
        builder.append(formatLines(record.stack.toString()) + "\n");
        return builder.toString();
    }

    private String formatExtra(LogRecord record) {
        StringBuffer builder = new StringBuffer();
        return record.deviceInfo == null ? null : builder.append(formatLines(record.deviceInfo.toString()) + "\n").toString();
    }

    private String formatPath(LogRecord record) {
        StringBuffer builder = new StringBuffer();
        builder.append(border + formatPadded("path=",record.path) + border + "\n");
        return builder.toString();
    }


    @Override
    public LogRecord parse(String record) {
        // Text output is one-way; parsing always yields null.
        return null;
    }

    private String formatTagMessage(LogRecord record){
        // Returns null only when tag, message and date are all null; the parts are joined with
        // commas so formatLines puts each on its own row.
        if(record.tag == null && record.message == null && record.date == null) return null;

        String tagLine = null;
        String message = null;
        String upLoadDate = null;
        String content = null;
        // An empty message prints as message=null.
        String space = (record.message == null || "".equals(record.message)) ? "null" : "";
        tagLine = "tag=" + record.tag + ",";
        message="message=" + record.message + space +",";
        upLoadDate="upLoadDate=" + record.date;

        content = tagLine + message + upLoadDate;

        return formatLines(content);
    }

    private String formatLines(String record){
        if(record == null) return null;
        if("".equals(record)) return null;
        // Braces and single quotes are removed before splitting on commas, so a map-like string
        // such as {a=1, b=2} becomes the rows "a=1" and " b=2"; rows are joined by newlines with
        // none after the last.
        String content = record.replaceAll("[{}']","");
        String[] substrs = content.split(",");

        StringBuffer builder = new StringBuffer();

        for (int i = 0; i < substrs.length; i++) {
                builder.append(border);
                builder.append(formatPadded("" , substrs[i]));
                builder.append(border);
                if(i != substrs.length - 1) builder.append("\n");
       }

        return builder.toString();

    }

    private String formatPadded(String label,String content) {
        if(label == null || content == null) return "";
        StringBuffer builder = new StringBuffer();

        content = label + content;

        int measuredLength = measureWidth(content);

        // Content shorter than 48 columns is centred: for 10 columns padding is (48 - 10) / 2 = 19
        // and padding2 is 31, giving 19 spaces, the content, then spaces for j from 31 to 49,
        // another 19, for 48 in all; an odd length of 11 gives 18 before and 19 after.
        if (measuredLength < width - 2) {
                //内容居中，两侧补空格
                int padding = (width - 2 - measuredLength) / 2;

                int padding2 = 0;
                if (isOdd(measuredLength)) {
                    padding2 = width - padding - 1;
                } else {
                    padding2 = width - padding;
                }
            for (int j = 1; j < width; j++) {
                if (j <= padding || j >= padding2) {
                    builder.append(space);
                }
                if (j == padding + 1) {
                    builder.append(content);
                }
            }
        } else {
            // Content exactly 48 columns wide fills the row as is.
            if (measuredLength == width - 2) {
                builder.append(content);
            } else {
                // Longer content is wrapped: split tracks the running column, the first character
                // is preceded by three spaces and charged indent columns, and whenever split
                // reaches a multiple of 48 the row is closed with a border, newline and new
                // border.
                StringBuffer tempBuffer = new StringBuffer();
                int split = 0;
                for (int i = 0; i < content.length(); i++) {

                    //超出宽度的内容按行折行
                    String temp = content.substring(i, i + 1);

                    //非ASCII字符按两格宽度计算
                    if (isAsciiChar(temp.charAt(0))) {
                        split++;
                    } else {
                        split = split + 2;
                    }


                    if (i == 0) {
                        tempBuffer.append(space+space+space+temp);
                        split = split + indent;
                    } else if ((split) % (width - 2) < width - 2 && (split) % (width - 2) > 1) {
                        tempBuffer.append(temp);
                    } else if ((split) % (width - 2) == 0) {
                        tempBuffer.append(temp);
                        tempBuffer.append(border);
                        tempBuffer.append("\n");
                        tempBuffer.append(border);
                    } else if (isAsciiChar(temp.charAt(0))) {
                        tempBuffer.append(temp);
                    } else {
                        // Reached when a two-column character pushes split to 1 past a multiple of
                        // 48; a space pads out the old row and the character starts the next one,
                        // taking its columns 1 and 2.
                        tempBuffer.append(space);
                        tempBuffer.append(border);
                        tempBuffer.append("\n");
                        tempBuffer.append(border);
                        tempBuffer.append(temp);
                        split++;
                    }
                }

                builder.append(tempBuffer);

                // Pads the last row with spaces out to 48 columns.
                int space_count = (split) % (width - 2);
                for (int i = space_count + 1; i < width - 1; i++) {
                    builder.append(space);

                }

            }
        }

        return builder.toString();


    }

        private boolean isOdd(int measuredLength){
            return measuredLength%2 == 0 ? false : true;
        }

        /*
            测量字符串的显示宽度，非ASCII字符占两格
        */
        private int measureWidth(String content) {
            if (content != null) {
                char[] chars = content.toCharArray();
                int measuredLength = 0;
                for (int i = 0; i < chars.length; i++) {
                    measuredLength++;
                    // Characters with a code of 128 or more count as two columns, e.g. two ASCII
                    // letters plus one such character measure 4.
                    if (!isAsciiChar(chars[i])) measuredLength++;
                }
                return measuredLength;
            }
            return 0;

        }

        private boolean isAsciiChar(char chars) {
            return ((int) chars) / 128 == 0 ? true : false;
        }


}
