/*
 * Both fields start non-null, with an empty list and an empty cursor, so a group that was never
 * filled still serializes.
 */
package com.app.kids.program;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reservations of the current user, newest first, with the "[sid,sid]" cursor of their sids.
 */
public class PlayGroup implements Serializable {
    public ArrayList<SubjectRecord> items = new ArrayList<>();
    public String cursor = "";
}
