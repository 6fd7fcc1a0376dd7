// Stand-in for a value of the closed native Lua binding (org.ixnefen.luajava); without an engine it holds what the stack held.
package org.ixnefen.luajava;

public class LuaObject {
    private final Object value;

    LuaObject(Object value) {
        this.value = value;
    }

    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
