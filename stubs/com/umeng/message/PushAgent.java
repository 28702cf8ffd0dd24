// Stand-in for Umeng push's PushAgent: Umeng's push servers can't be reached here, so enabling and app-start reports do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
