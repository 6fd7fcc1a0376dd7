// Stand-in for the closed native Lua state (org.ixnefen.luajava): it has a value stack and globals but no engine, so no script loads or runs.
package org.ixnefen.luajava;

import org.ixnefen.luajava.exception.LuaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    public static final int LUA_GLOBALSINDEX = -10002;

    private final List<Object> stack = new ArrayList<>();
    private final Map<String, Object> globals = new HashMap<>();

    public void openLibs() {
    }

    public void close() {
        stack.clear();
        globals.clear();
    }

    /** No engine: a script file that is there counts as loaded (it defines nothing); else the error is left on the stack and 1 returned. */
    public int LdoFile(String path) {
        if (new java.io.File(path).isFile()) {
            return 0;
        }
        stack.add("cannot open " + path);
        return 1;
    }

    /** No engine: as LdoFile. */
    public int LdoEncFile(String path) {
        return LdoFile(path);
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void getField(int index, String name) {
        stack.add(globals.get(name));
    }

    public void setField(int index, String name) {
        globals.put(name, stack.isEmpty() ? null : stack.remove(stack.size() - 1));
    }

    public LuaObject getLuaObject(String name) {
        return new LuaObject(globals.get(name));
    }

    /** No engine: nothing can be called; the function and its arguments are dropped. */
    public void call(int nArgs, int nResults) throws LuaException {
        pop(nArgs + 1);
        throw new LuaException("no Lua engine");
    }

    private Object at(int index) {
        int i = index < 0 ? stack.size() + index : index - 1;
        return i >= 0 && i < stack.size() ? stack.get(i) : null;
    }

    public boolean isString(int index) {
        return at(index) instanceof String;
    }

    public boolean isNil(int index) {
        return at(index) == null;
    }

    public String toString(int index) {
        Object value = at(index);
        return value == null ? null : value.toString();
    }

    public void pop(int n) {
        for (int i = 0; i < n && !stack.isEmpty(); i++) {
            stack.remove(stack.size() - 1);
        }
    }
}
