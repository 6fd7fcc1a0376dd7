/*
 * Produces unique view ids, using a local counter below API 17 and View.generateViewId otherwise.
 */
package com.lib.baseView.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
	private static final AtomicInteger nextId = new AtomicInteger(1);

	@SuppressLint("NewApi")
	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < 17) {
			// Compare-and-set retries until this thread advances the counter, then returns the
			// value it replaced: the first call returns 1.
			for (;;) {
				final int result = nextId.get();
				// keep ids within 0x00FFFFFF, wrapping back to 1
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF)
					newValue = 1;
				if (nextId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}
}
