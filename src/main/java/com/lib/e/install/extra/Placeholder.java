/*
 * Declares an empty class with no fields or behavior.
 */
package com.lib.e.install.extra;

public class Placeholder {
}
