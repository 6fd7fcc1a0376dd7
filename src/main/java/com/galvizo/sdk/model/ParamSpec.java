/*
 * Plain data holder with public fields, filled and read elsewhere.
 */
package com.galvizo.sdk.model;

/**
 * One parameter of a monitoring URL: its name and whether its value is URL-encoded.
 */
public class ParamSpec {
    public String name;
    public boolean needEncode;
}
