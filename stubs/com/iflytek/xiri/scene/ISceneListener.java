// Stand-in for the Xiri scene SDK's listener: a screen's voice commands and their execution.
package com.iflytek.xiri.scene;

import android.content.Intent;

public interface ISceneListener {
	String onQuery();

	void onExecute(Intent intent);
}
