/*
 * Plain pair of public string fields, key and value, with no behavior.
 */
package com.lib.card.model;

public class KeyValue {
	public String key;
	public String value;
}
