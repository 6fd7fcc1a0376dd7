/*
 * Checks that the live-reservation parser, built for the get-all request type, turns a JSON reply
 * holding one reservation into its task output. The parser's input is filled with an HTTP result,
 * doTask runs it, and the parsed list is then read from the output's data field.
 */
package com.lib.am.userdata.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.kids.program.LiveReservation;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelLiveReservationParserTest {

    /** The reservations of a get-all reply are handed on as the task's output. */
    @Test
    public void theFetchedReservationsAreHandedOn() {
        HttpTaskResult reply = new HttpTaskResult();
        reply.setMessage("{\"status\":200,\"data\":[{\"sid\":\"w1\",\"title\":\"Morning Songs Live\",\"startTimestamp\":1000}]}");
        ChannelLiveReservationParser parser = new ChannelLiveReservationParser(BaseUserDataParser.TYPE_GET_ALL);
        parser.inputs(reply);

        assertTrue(parser.doTask());
        // outputs is generic in its return type, so the explicit type argument picks the
        // EventResult type that data is read through.
        List<LiveReservation> reservations = parser.<EventResult<List<LiveReservation>>>outputs().data;
        assertEquals(1, reservations.size());
        assertEquals("Morning Songs Live", reservations.get(0).title);
    }
}
