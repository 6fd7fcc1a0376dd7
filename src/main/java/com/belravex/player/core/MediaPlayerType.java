package com.belravex.player.core;

/**
 * Selects which concrete player createPlayer builds. Any other value yields a null player.
 */
public
enum MediaPlayerType {
	INSTANCE_SYS, // system media player
	INSTANCE_TENCENT, // Tencent player
}
