/*
 * Carries only a message. PluginConfigParser wraps every parsing failure in it, keeping the
 * underlying message.
 */
package com.quadarix.android.config;

/**
 * Thrown when a config file's text is not a valid app config.
 */
public class ConfigParseException extends Exception {
    public ConfigParseException(String message) {
        super(message);
    }
}
