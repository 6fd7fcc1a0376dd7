/*
 * Base class for NLP handlers: subclasses implement onbegin for a DOM document, and init runs the
 * oninit hook.
 */
package com.iflytek.xiri;

import org.w3c.dom.Document;

public abstract class NLPHandler {
	protected final int getTalkid() {
		return 0;
	};

	protected void oninit() {

	}

	public abstract boolean onbegin(Document doc);

	protected void onend() {
	}
	
	public final void init(){
		oninit();
	}
}
