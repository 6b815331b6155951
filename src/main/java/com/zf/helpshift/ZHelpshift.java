/*
 * Connects a native game layer that draws on a GLSurfaceView to the Helpshift support SDK. It
 * opens conversations and FAQs, sets the user id and language, and fetches the unread notification
 * count. Creating an instance registers it as the SDK delegate, so it must exist before any
 * delegate callback can reach native code. Results for native code are posted with queueEvent, so
 * the native methods run on the GL thread. Two calls are moved onto the UI thread with
 * runOnUiThread.
 */
package com.zf.helpshift;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.support.Support;
import com.zf.utils.ZLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ZHelpshift implements Support.Delegate {

	protected Activity activity;
	protected GLSurfaceView view;	
	
	public ZHelpshift(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
		
		// Registering here routes the SDK's delegate callbacks below to this object.
		Support.setDelegate(this);
	}
	
	public static boolean isSupported(){
		// API levels below 16 (Jelly Bean) report unsupported, so callers can check this before
		// using the other methods.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return false;
		}
		return true;
	}
	
	public void getNotificationCountFromRemote(){
		activity.runOnUiThread(new Runnable() {
	          public void run() {
	        	  // The Handler is built inside the UI-thread runnable, so it binds to the main
	        	  // looper and handleMessage runs there.
	        	  Support.getNotificationCount(new Handler() {
	                  @Override
	                  public void handleMessage(Message msg) {
	                      super.handleMessage(msg);
	                      // The count arrives as a Bundle in the message object
	                      final Integer val = ((Bundle) msg.obj).getInt("value");	                      
	                      // If "value" is missing, getInt gives 0. The boxed value is unboxed to
	                      // int when the native method is called on the GL thread.
	                      view.queueEvent(new Runnable() {
	      	                  public void run() {
	      	                	  nativeReceivedNotificationCount(val);
	      	                  }
	      	              });
	                  }	      
	              }, new Handler());
	          }
	     });

		
	}
	
	public void showConversation(){
		ZLog.i("ZHelpshift", "showConversation");
		Support.showConversation(this.activity);
	}
	
	public void setUserId(String playerId){
		Support.setUserIdentifier(playerId);
	}
	
	public void showFAQ(boolean alwaysDisplayContactUs, boolean enableFullPrivacy, Map<String, String> metadata, String[] tags, int requireContactUsSetting, boolean goToConversation, boolean searchOnGoToConversation, boolean displayConversationResolved){
		ZLog.i("ZHelpshift", "ShowFaq: "+ alwaysDisplayContactUs + ", "+ enableFullPrivacy + ", " + metadata);
		
		Integer setting;
		// Codes 0 to 3 map in order to ALWAYS, NEVER, AFTER_VIEWING_FAQS and
		// AFTER_MARKING_ANSWER_UNHELPFUL. Any other code, such as 7 or -1, falls back to
		// AFTER_VIEWING_FAQS.
		switch(requireContactUsSetting){
			case 0: setting = Support.EnableContactUs.ALWAYS; break;
			case 1: setting = Support.EnableContactUs.NEVER; break;
			case 2: setting = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
			case 3: setting = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL; break;
			default: setting = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
		}
		
		// Add custom metadata and hs-tags metadata
		HashMap<String, Object> customMetadata = new HashMap<String, Object>();
		// A null metadata map makes putAll throw NullPointerException. The tags array is stored as
		// it is under "hs-tags".
		customMetadata.putAll(metadata);
		customMetadata.put("hs-tags", tags);
		
		HashMap<String,Object> config = new HashMap<String,Object>();
		config.put("gotoConversationAfterContactUs", goToConversation);
		config.put("showSearchOnNewConversation", searchOnGoToConversation);
		config.put("showConversationResolutionQuestion", displayConversationResolved);	
		// A true alwaysDisplayContactUs overrides the code. For example, (true, 1) still gives
		// ALWAYS rather than NEVER.
		config.put("enableContactUs", alwaysDisplayContactUs ? Support.EnableContactUs.ALWAYS : setting);
		// Email is required exactly when full privacy is off.
		config.put("requireEmail", !enableFullPrivacy);
		config.put("enableFullPrivacy", enableFullPrivacy);
		
		config.put("hs-custom-metadata", customMetadata);
		Support.showFAQs(this.activity, config);
	}
	
	
    public void setLanguage(final String val){
    	activity.runOnUiThread(new Runnable() {
          public void run() {
        	  Support.setSDKLanguage(val);
          }
     });
    }
		

	@Override
	public void newConversationStarted(final String conversationId) {
		// The conversationId is not passed on. Native code only learns that a conversation began.
		view.queueEvent(new Runnable() {
            public void run() {
            	nativeOnNewConversation();
            }
        });
	}

	/**
	 * The remaining delegate callbacks are empty, so these SDK events never reach native code.
	 */
	@Override
	public void sessionBegan() {
	}
	
	@Override
	public void sessionEnded() {
	}

	@Override
	public void didReceiveNotification(int count) {
	}
	
	@Override
	public void userRepliedToConversation(String newMessage){
	}
	
	@Override
	public void userCompletedCustomerSatisfactionSurvey(int rating,
			String feedback) {
	}
	
	@Override
	public void displayAttachmentFile(File downloadedFile) {
	}
	
	/**
	 * Both native methods are called only from runnables queued on the GL thread.
	 */
	private native void nativeReceivedNotificationCount(int count);
	private native void nativeOnNewConversation();
}
