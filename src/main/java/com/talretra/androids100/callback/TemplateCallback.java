/*
 * Callback that delivers a template as a String.
 */
package com.talretra.androids100.callback;

public interface TemplateCallback {

	void onTemplate(String template);
}
