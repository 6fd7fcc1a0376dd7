/*
 * Holds the config of a moving logo: loop duration, repeat count, reference size and an ordered
 * list of scenes. Each scene pairs a Logo with its in/out times, its loop range and the LogoView
 * made to show it. Everything is filled through plain setters. The scene list keeps the order in
 * which addScene was called.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import java.util.ArrayList;

/**
 * A moving logo, as its config gives it: scenes shown one after another over a loop of the given
 * duration (ms), repeated a number of times (0 for ever), laid out against a reference size.
 */
public class DynamicsLogo {
    private int runMode;
    private int duration;
    private int start;
    /**
     * Read through getScale() but written through setRw(). Both names refer to this one field.
     */
    private int rw;
    private int repeat;
    /**
     * Has no setter. addScene appends to this list, and getScenes returns the list itself rather
     * than a copy.
     */
    private final ArrayList<Scenes> scenes = new ArrayList<Scenes>();

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /** The reference size of the video's shorter side that the scene coordinates are given for. */
    public int getScale() {
        return rw;
    }

    public void setRw(int rw) {
        this.rw = rw;
    }

    public int getRepeatCount() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public ArrayList<Scenes> getScenes() {
        return scenes;
    }

    public void addScene(Scenes scene) {
        scenes.add(scene);
    }

    /** One scene: its logo, shown from in to out (ms into the loop) during loops start to end. */
    public static class Scenes {
        private int in;
        private int out;
        private int start;
        private int end;
        private Logo logo;
        /**
         * Null until setView is called. Holds the view whose bitmap draws this scene's logo.
         */
        private LogoView view;

        public int getIn() {
            return in;
        }

        public void setIn(int in) {
            this.in = in;
        }

        public int getOut() {
            return out;
        }

        public void setOut(int out) {
            this.out = out;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public Logo getLogo() {
            return logo;
        }

        public void setLogo(Logo logo) {
            this.logo = logo;
        }

        public LogoView getView() {
            return view;
        }

        public void setView(LogoView view) {
            this.view = view;
        }
    }
}
