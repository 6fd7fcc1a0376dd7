// Stand-in for the exception of the closed native Lua binding (org.ixnefen.luajava), as its older callers name it.
package org.ixnefen.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
