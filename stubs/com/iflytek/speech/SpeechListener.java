// Stand-in for the MSC speech SDK's listener of a login or upload request.
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	/** error is null on success. */
	void onEnd(SpeechError error);
}
