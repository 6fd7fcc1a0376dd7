package com.lib.log.format;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ReflectionJsonCodecTest {

    /** A record type with a setter, as populate fills it. */
    public static class Entry {
        private String tag;

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /** A key that the record type doesn't declare is passed over; the declared ones are still set. */
    @Test
    public void anUnknownKeyIsSkipped() throws Exception {
        Entry entry = (Entry) new ReflectionJsonCodec().populate(Entry.class,
                new JSONObject("{\"tag\":\"player\",\"extra\":\"1\"}"));

        assertEquals("player", entry.tag);
    }
}
