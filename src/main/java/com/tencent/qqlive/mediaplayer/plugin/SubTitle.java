/*
 * Serializable holder for a subtitle's language, text and translation; the language can be set but
 * has no getter here.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import java.io.Serializable;

public class SubTitle implements Serializable {

	private String language;

	private String translation;

	private String text;

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
