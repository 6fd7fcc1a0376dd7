// Stand-in for the state table of the closed native Lua binding (org.ixnefen.luajava).
package org.ixnefen.luajava;

import java.util.ArrayList;
import java.util.List;

public class LuaStateFactory {
    private static final List<LuaState> states = new ArrayList<>();

    public static LuaState newLuaState() {
        return new LuaState();
    }

    /** Keeps the state and gives its id. */
    public static synchronized int insertLuaState(LuaState state) {
        states.add(state);
        return states.size() - 1;
    }

    public static synchronized LuaState getExistingState(int id) {
        return id >= 0 && id < states.size() ? states.get(id) : null;
    }

    public static synchronized void removeLuaState(int id) {
        if (id >= 0 && id < states.size()) {
            states.set(id, null);
        }
    }
}
