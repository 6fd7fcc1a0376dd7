/*
 * Holds a fetch list as public fields: data starts with an empty resources list, and each Resource
 * carries its name, url and md5 as text.
 */
package com.lib.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of resources to fetch: each with its name, url and md5.
 */
public class DataSource {
    public Data data = new Data();

    public static class Data {
        public List<Resource> resources = new ArrayList<>();

        public static class Resource {
            public String name;
            public String url;
            public String md5;
        }
    }
}
