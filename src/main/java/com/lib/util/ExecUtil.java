/*
 * Runs a command line through Runtime.exec and writes each line of its standard output to the
 * debug log. Any failure is printed and swallowed.
 */
package com.lib.util;

import com.lib.service.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ExecUtil {
    private static final String TAG="ExecUtil";
    public static void executeCommand(String cmd) {
        BufferedReader reader=null;
        Process process=null;
        try {
            Logger.getLogger().debug(TAG,"cmd:"+cmd);
            process=Runtime.getRuntime().exec(cmd);
            reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Reads until the process closes its output, so the call blocks for as long as the
            // command keeps writing.
            while ((line=reader.readLine())!=null){
                Logger.getLogger().debug(TAG,"burrerfer:  "+line);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }finally {
            // The process is destroyed and the reader closed even after an error, and errors from
            // either step are ignored.
            if (process!=null){
                try{process.destroy();}catch (Throwable ex){}
            }
            if (reader!=null){try{reader.close();}catch (Throwable ex){}}
        }
    }
}
