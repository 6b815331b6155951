/*
 * Holds the intent interpreter passed in through ZView.setIntentInterpreter and the context from
 * its constructor.
 */
package com.zf;

import android.content.Context;

public class ZWidgetAccessor {

	AbstractIntentInterpreter intentInterpreter;

	private Context context;

	@SuppressWarnings("unused")
    public ZWidgetAccessor(Context context) {
		this.context = context;
	}

	public void finishUpdate() {

	}

	/**
	 * Replaces any interpreter set before; a null argument clears it.
	 */
	public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter) {
		this.intentInterpreter = intentInterpreter;
	}

	@SuppressWarnings("unused")
    public void setProperty(String name, String beClass, String father, String text, boolean center, int fontSize) {

	}

	public void startUpdate() {
	}
}
