// Stand-in for Helpshift's support desk: records FAQ screens and conversations, counts unread messages.
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Support {
	public interface Delegate {
		void newConversationStarted(String conversationId);

		void sessionBegan();

		void sessionEnded();

		void didReceiveNotification(int count);

		void userRepliedToConversation(String newMessage);

		void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

		void displayAttachmentFile(File downloadedFile);
	}

	public static final class EnableContactUs {
		public static final Integer ALWAYS = 0;
		public static final Integer NEVER = 1;
		public static final Integer AFTER_VIEWING_FAQS = 2;
		public static final Integer AFTER_MARKING_ANSWER_UNHELPFUL = 3;
	}

	/** The config of each FAQ screen shown. */
	public static final List<Map<String, Object>> faqs = new ArrayList<Map<String, Object>>();
	/** Conversation id by user identifier (null: no identifier set). */
	public static final Map<String, String> conversations = new HashMap<String, String>();
	public static int unreadCount;
	public static String userIdentifier;
	public static String language;

	private static Delegate delegate;

	public static void setDelegate(Delegate d) {
		delegate = d;
	}

	public static void setUserIdentifier(String id) {
		userIdentifier = id;
	}

	public static void setSDKLanguage(String lang) {
		language = lang;
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		// Only records; no screen opens.
		faqs.add(config);
	}

	/** Opens the user's conversation, starting one (and telling the delegate) the first time; its messages are read. */
	public static void showConversation(Activity activity) {
		// Each new identifier gets the next id, so the first two get "1" and "2".
		unreadCount = 0;
		if (!conversations.containsKey(userIdentifier)) {
			String id = String.valueOf(conversations.size() + 1);
			conversations.put(userIdentifier, id);
			delegate.newConversationStarted(id);
		}
	}

	/** Sends the unread count to the success handler as the Bundle's "value". */
	public static void getNotificationCount(Handler success, Handler failure) {
		Bundle count = new Bundle();
		count.putInt("value", unreadCount);
		// failure is never called, and the count is this class's own, fetched from no server.
		Message.obtain(success, 0, count).sendToTarget();
	}
}
