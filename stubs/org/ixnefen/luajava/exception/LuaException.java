// Stand-in for the exception of the closed native Lua binding (org.ixnefen.luajava) that the page parser uses.
package org.ixnefen.luajava.exception;

public class LuaException extends RuntimeException {
    public LuaException(String message) {
        super(message);
    }
}
