package com.ixlarel.bestbodyshape.main;

import android.content.Context;

/**
 * The app's ad plumbing, started and ended by OptionActivity. The ads themselves are loaded by
 * the screens that show them, so there is nothing to set up or release here.
 */
public class AdManager {
	public void init(Context context) {
	}

	public void destroy() {
	}
}
