/*
 * Routes the raw recognized text to an installed app by fuzzy matching. It asks FuzzyAppScanner
 * for matching apps, takes one package from the result, and derives a command key and optional
 * value from the text. These are sent in a NOTIFY service intent addressed to that package,
 * together with the current talk id. Returns true only when the intent was sent.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.xiri.InnerXiri;
import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.utility.MyLog;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GlobalFuzzyWord extends NLPHandler {

    private static final String TAG = GlobalFuzzyWord.class.getSimpleName();
    private String mRawText;
    private Context mContext;

    public GlobalFuzzyWord(Context context) {
        mContext = context;
    }

    @Override
    public boolean onbegin(Document doc) {
        try {
            // Get xml info
            NodeList items = doc.getElementsByTagName("rawtext");
            // Only the first rawtext element is used; a document without one throws, which is
            // caught below and returns false.
            mRawText = ((Element) items.item(0)).getTextContent();

            //Get the best matching apps for the raw text, select first app of the matched list
            HashMap<String, FuzzyGlobalData> appList = FuzzyAppScanner.getInstance(mContext).getBestApp(mRawText);
            Intent intent = new Intent();

            if (appList.size() > 0) {
                MyLog.logD(TAG, "无全程语音交互， 接入app处理");
                int appIndex = 0;
                // The chosen package is whichever key the map's key set yields first, not a ranked
                // choice.
                String tempName = (String) appList.keySet().toArray()[appIndex];
                HashMap<String, String> definition = appList.get(tempName).getKeyFromRawText(mRawText);
                String key = definition.get("key");
                String valueKey = definition.get("value_key");
                String value = definition.get("value");

                intent.setPackage(tempName);
                intent.putExtra("_command", key);
                intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
                MyLog.logD(TAG, "The key is " + key);
                // key is always sent as _command, while the value is attached under its own key
                // name only when value_key is non-empty.
                if (valueKey != null && !valueKey.isEmpty()) intent.putExtra(valueKey, value);
                intent.setAction("com.iflytek.xiri2.app.NOTIFY");
                mContext.startService(intent);

                MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
