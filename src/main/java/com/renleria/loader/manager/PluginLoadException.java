/*
 * A checked exception, so callers must catch or declare it. The three constructors take a message,
 * a cause, or both.
 */
package com.renleria.loader.manager;

/**
 * Thrown when a plugin cannot be parsed, extracted, loaded or found.
 */
public class PluginLoadException extends Exception {

    public PluginLoadException(String message) {
        super(message);
    }

    public PluginLoadException(Throwable cause) {
        super(cause);
    }

    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
