package com.quadarix.android.message;

import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;

public class MessageEventBase extends RequestUtils {
	public static void attachFeedback(EventParams.Feedback feedback){}
}
