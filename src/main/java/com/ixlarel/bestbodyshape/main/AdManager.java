package com.ixlarel.bestbodyshape.main;

import android.content.Context;

/**
 * The app's ad plumbing, started and ended by OptionActivity. The ads themselves are loaded by
 * the screens that show them, so it only holds the application context while the app runs.
 */
public class AdManager {
	Context context;

	public void init(Context context) {
		this.context = context;
	}

	public void destroy() {
		context = null;
	}
}
