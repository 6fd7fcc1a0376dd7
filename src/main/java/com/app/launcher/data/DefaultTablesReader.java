/*
 * Reads a bundled JSON asset into one string through ResManager, with loadDefaultTables fixing the
 * asset path and readAssetText doing the reading.
 */
package com.app.launcher.data;

import android.content.Context;

import com.plugin.res.ResManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DefaultTablesReader {

    public static String loadDefaultTables(Context context) {
        return readAssetText(context, "assets/tablesdefault.json");
    }

    private static String readAssetText(Context context, String filename) {
        try {
            InputStream is = ResManager.getInstance().openAssets(34, filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String str = null;
            // Each line is appended without its line break, so the result is the whole file joined
            // into one line.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            is.close();
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Reached only after an exception, so callers must handle a null result.
        return null;
    }
}
