/*
 * Holds sport reservation data as plain records: SportReservation is a serializable match record
 * whose public fields are read and written directly, with no behaviour.
 */
package com.app.program;

import java.io.Serializable;

/**
 * Sport reservations, as the order reminders read them.
 */
public class SportOrderInfo {

    /** One reserved match; matchType selects how its reminder text is built. */
    public static class SportReservation implements Serializable {
        /**
         * Text fields start as empty strings, not null, so unset ones read as empty.
         */
        public String sid = "";
        public long startTime;
        public int matchType;
        public String leagueName = "";
        public String roundName = "";
        public String homeTeam = "";
        public String awayTeam = "";
        public String matchTitle = "";
    }
}
