/*
 * One header name and value. The name is fixed, and only code in this package can change the
 * value, which HTTPResponse.setHeader does to overwrite a header in place.
 */
package com.belravex.agent.http;

/**
 * One "Name: value" line of an HTTP message.
 */
public class HTTPHeader {
    private final String name;
    private String value;

    public HTTPHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
