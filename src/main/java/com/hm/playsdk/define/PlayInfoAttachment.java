package com.hm.playsdk.define;

/**
 * A group of material attached to a programme (titbits and the like), as the detail lists them.
 */
public class PlayInfoAttachment {
}
