/*
 * Implemented by the player side. index is the program's position in the list, and isCurrent marks
 * a position that is already selected.
 */
package com.module.subject.widget;

/**
 * Tells the collection subject's player which program of the list was chosen; isCurrent is true
 * when it is the one already selected.
 */
public interface EpisodeClickListener {
    void onEpisodeClick(int index, boolean isCurrent);
}
