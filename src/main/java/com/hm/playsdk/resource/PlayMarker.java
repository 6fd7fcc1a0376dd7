/*
 * Empty marker interface that declares nothing for implementers.
 */
package com.hm.playsdk.resource;

public interface PlayMarker {
}
