/*
 * Turns a site-tree JSON response into ChannelRecord objects and keeps them in memory under
 * "KEY_PROGSITE_LIST", keyed by contentType followed by code. doTask checks the response, then
 * hands the root "data" object to parseChildren. parseChildren walks the tree depth-first. A child
 * with its own non-empty "children" array is a group and gets its own record, made by recursion.
 * Any other child is a leaf: parseSite turns it into a ChannelEntry and it joins the enclosing
 * group's entry list. Every record from one run goes into the shared siteMap, which doTask must
 * create before the walk starts.
 */
package com.app.basic.vod.parser;

import android.text.TextUtils;

import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteTreeParser extends BaseTask {
    private final static String TAG = "ProgramSiteParser";

    /**
     * Holds the records of the current run. It stays null until doTask finds a non-empty root
     * "children" array, and parseChildren writes into it without a null check.
     */
    private Map<String, ChannelRecord> siteMap = null;

    @Override
    public boolean doTask() {
        boolean resule = false;

        // A non-200 code or an empty body returns false and leaves the stored map untouched. A
        // body that is not valid JSON throws, and the catch below turns that into false too.
        if (requestParams.getCode() == 200 && !TextUtils.isEmpty(requestParams.getMessage())) {
            try {
                JSONObject globalObj = new JSONObject(requestParams.getMessage());

                JSONObject dataObj = globalObj.optJSONObject("data");

                JSONArray siteArray;
                if (dataObj == null) {

                } else if ((siteArray = dataObj.optJSONArray("children")) != null && siteArray.length() > 0) {
                    // A new map is made on each run, so saving it replaces the whole tree stored
                    // by an earlier run instead of merging with it.
                    siteMap = new HashMap<String, ChannelRecord>();
                    parseChildren(dataObj);
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_PROGSITE_LIST", siteMap);
                    // Success is reported once the map is saved, whatever parseChildren returned.
                    resule = true;
                }
            } catch (Exception e) {
            }
        }
        return resule;
    }

    /**
     * Returns true for a null node or a node without children, and false when parsing this group
     * throws. resule is overwritten by each nested call, so a group keeps only its last nested
     * group's result. For example, the children [group A fails, group B succeeds] give true. A
     * failure inside one group does not stop its siblings, since each nested call catches its own
     * exceptions.
     */
    private boolean parseChildren(JSONObject groupSite) {
        boolean resule = true;
        if (groupSite == null) {
            return resule;
        }

        JSONArray childArray = null;
        if ((childArray = groupSite.optJSONArray("children")) != null && childArray.length() > 0) {
            try {
                int length = childArray.length();
                JSONObject jObject = null;
                ChannelEntry site = null;
                JSONArray tempArray = null;
                // The group's templateCode and code are passed down to every leaf, as defaults and
                // as parent links.
                String templateCode = groupSite.optString("templateCode","");
                String parentCode = groupSite.optString("code");

                ArrayList<ChannelEntry> siteList = new ArrayList<ChannelEntry>();
                for (int i = 0; i < length; i++) {
                    jObject = childArray.optJSONObject(i);
                    // A child that is not a JSON object gives null here. The exception that
                    // follows jumps to the catch, so this group's record is never stored.
                    tempArray = jObject.optJSONArray("children");
                    if (tempArray != null && tempArray.length() > 0) {
                        // A nested group's leaves go into its own record and never into this
                        // group's siteList.
                        resule = parseChildren(jObject);
                    } else {
                        site = parseSite(jObject,templateCode,parentCode);
                        if (site != null) {
                            // treeSite ends up equal to the parentCode already passed to
                            // parseSite, since both come from this group's "code".
                            site.treeSite = groupSite.optString("code");
                            siteList.add(site);
                        }
                    }
                }

                // The group's record is built only after all its children, so nested groups are
                // put into siteMap before their parent.
                ChannelRecord progSite = new ChannelRecord();
                progSite.code = groupSite.optString("code");
                progSite.subTitle = groupSite.optString("subTitle");
                progSite.name = groupSite.optString("name");
                progSite.bgImage = groupSite.optString("bgImage", "");
                progSite.contentType = groupSite.optString("contentType", "");
                progSite.templateCode = groupSite.optString("templateCode", "");
                progSite.type = groupSite.optInt("type", 0);
                progSite.background = groupSite.optString("background", "");
                progSite.entries = siteList;

                // The map key is contentType followed by code, for example "kids" + "a1" →
                // "kidsa1". If either part is empty the record is dropped. A later group with the
                // same key overwrites an earlier one.
                String name = "";
                if (!TextUtils.isEmpty(progSite.contentType) && !TextUtils.isEmpty(progSite.code)) {
                    name = progSite.contentType + progSite.code;
                }

                if(!TextUtils.isEmpty(name)){
                    siteMap.put(name, progSite);
                }
            } catch (Exception e) {
                resule = false;
            }

        }

        return resule;
    }

    /**
     * pcode is the enclosing group's templateCode and parent is its code. If a read throws, the
     * entry is returned with whatever fields were set before the exception.
     */
    private ChannelEntry parseSite(JSONObject jObject,String pcode,String parent) {
        ChannelEntry site = new ChannelEntry();
        try {
            // The site lists read the name as title, the player and reports as name.
            site.name = site.title = jObject.optString("name");
            site.siteCode = jObject.optString("code");
            site.itemType = jObject.optInt("type");
            site.parentTemplateCode = pcode;
            // A leaf without its own "templateCode" inherits the group's value.
            site.templateCode = jObject.optString("templateCode", pcode);
            site.bgImage = jObject.optString("bgImage", "");
            site.contentType = jObject.optString("contentType", "");
            site.subTitle = jObject.optString("subTitle", "");
            site.canReorder = jObject.optInt("canReorder",0);
            site.parentCode = parent;
        } catch (Exception e) {
        }
        return site;
    }
}
