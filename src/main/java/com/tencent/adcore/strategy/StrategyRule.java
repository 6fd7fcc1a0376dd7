/*
 * Turns one JSON rule into typed fields and later tests it against the current request. parse maps
 * feature and action by exact enum name and then builds the condition; Condition.matches compares
 * each listed term with the option values by their string form.
 */
package com.tencent.adcore.strategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One rule of the ad strategy config, e.g.
 * {"feature":"Switch","action":"ban","force":1,"param":"","condition":{"adtype":[1,2]}}:
 * for a feature, the action to take when the condition matches.
 */
public class StrategyRule {
    public AdStrategyManager.Feature feature;
    public AdStrategyManager.Action action;
    public boolean force;
    public String actionParam;
    public Condition condition = new Condition();

    /** The rule, or null when feature or action is missing or unknown. */
    public static StrategyRule parse(JSONObject json) {
        StrategyRule rule = new StrategyRule();
        try {
            // getString throws for a missing key, and valueOf for an unknown or differently cased
            // name; either way the whole rule is dropped.
            rule.feature = AdStrategyManager.Feature.valueOf(json.getString("feature"));
            rule.action = AdStrategyManager.Action.valueOf(json.getString("action"));
        } catch (Exception e) {
            return null;
        }
        // Only the number 1 sets force; 0, 2 or a missing key leave it false.
        rule.force = json.optInt("force", 0) == 1;
        rule.actionParam = json.optString("param", "");
        JSONObject cond = json.optJSONObject("condition");
        if (cond != null) {
            Iterator<String> keys = cond.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                AdStrategyTerm term;
                try {
                    // Condition keys that name no term are skipped, not treated as failures.
                    term = AdStrategyTerm.valueOf(key);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                List<String> values = new ArrayList<String>();
                JSONArray array = cond.optJSONArray(key);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Values are kept as strings, so [1,2] becomes "1" and "2".
                        values.add(array.optString(i));
                    }
                } else {
                    // A single value is wrapped in a one-element list.
                    values.add(cond.optString(key));
                }
                rule.condition.terms.put(term, values);
            }
        }
        return rule;
    }

    @Override
    public String toString() {
        return "StrategyRule{" + feature + "," + action + ",force=" + force + ",param=" + actionParam + ","
                + condition.terms + "}";
    }

    /** Each term lists the values it accepts; all terms must accept the given options. */
    public static class Condition {
        /**
         * An empty JSON array gives an empty list, which no option value can match.
         */
        final Map<AdStrategyTerm, List<String>> terms = new HashMap<AdStrategyTerm, List<String>>();

        public boolean matches(Map<AdStrategyTerm, Object> options) {
            for (Map.Entry<AdStrategyTerm, List<String>> e : terms.entrySet()) {
                Object value = options == null ? null : options.get(e.getKey());
                // A missing option fails the term, and an option matches by String.valueOf, so
                // Integer 1 matches "1". With no terms the loop is skipped and any options, even
                // null, match.
                if (value == null || !e.getValue().contains(String.valueOf(value))) {
                    return false;
                }
            }
            return true;
        }

        /** True for a rule without conditions, which applies when nothing is known. */
        public boolean matchesDefault() {
            return terms.isEmpty();
        }
    }
}
