// Stand-in for the RongCloud IM kit's RongIM: the app opens the conversation list and the
// customer-service chat through it. This stand-in opens no screen; it records each call in
// RongIM.CALLS so the app's step can be seen, e.g.
//   "startConversationList"
//   "startCustomerServiceChat KEFU1413810810552 系统客服"   (method, customer-service id, title)
// RongIM.lastContext is the Context of the latest call. Tests may clear CALLS.
package io.rong.imkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongIM {

	/** Every start call so far, oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	/** The Context passed to the latest start call. */
	public static volatile Context lastContext;

	private static final RongIM INSTANCE = new RongIM();

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public void startConversationList(Context context) {
		lastContext = context;
		CALLS.add("startConversationList");
	}

	public void startCustomerServiceChat(Context context, String customerServiceUserId, String title) {
		lastContext = context;
		CALLS.add("startCustomerServiceChat " + customerServiceUserId + " " + title);
	}
}
