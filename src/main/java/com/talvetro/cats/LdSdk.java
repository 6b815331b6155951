/*
 * Bridges native game code to a Whale/Extend channel SDK for initialization, lifecycle forwarding,
 * questionnaire views, exit confirmation and image sharing. init must run first, because every SDK
 * call passes the Activity it stores. Static entry points hop to the UI thread through
 * IThreadManager and call the SDK on the shared singleton. The SDK callbacks then post back to the
 * GL thread before calling one of the native result methods. Questionnaire and exit outcomes are
 * reported as the strings "ok", "failed" or "cancel", and share outcomes as 1 or 0 plus the
 * channel type string.
 */
package com.talvetro.cats;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.calbedex.v2.CalbeDexV2API;
import com.idsky.single.pack.Extend;
import com.idsky.single.pack.Whale;
import com.idsky.single.pack.interfaces.IChannel;
import com.sdk.lib.internal.SdkContext;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class LdSdk 
{
	/**
	 * Set only by init. Every SDK call and lifecycle forwarder reads it, so they all need init to
	 * have run first.
	 */
	private Activity mContext = null;

	/**
	 * Becomes true only in the init success callback. It stays false if initialization fails or
	 * has not yet called back.
	 */
	private boolean mIsInitSucess = false;

	private static LdSdk mInstance = null;

	/**
	 * Result strings handed to the native callbacks.
	 */
	private static final String OK = "ok";
	private static final String FAILED = "failed";
	private static final String CANCEL = "cancel";
	private static final String TAG = "devtag";
	
	private LdLogin mLogin = null;
	
	/**
	 * Lazily creates the single shared instance. The static entry points and the SDK callbacks all
	 * reach mContext through it.
	 */
	public static LdSdk ins() 
	{
		if (mInstance == null) 
		{
			mInstance = new LdSdk();
		}
		return mInstance;
	}
	
	/**
	 * Filled from the SDK in the init success callback, so it is null before that and after a
	 * failed init.
	 */
	private String mChannelId = null;
	
	boolean hasInitWePlayKit = false;
	
	public static void doWePlayKit(String username, String playerId) {
	}
	
	public void doWePlayKitFunc(String username, String playerId) {
	}
	
	/**
	 * Asks the SDK, on the UI thread, whether the questionnaire should be shown. The answer
	 * arrives later through onIsShowQuestion on the GL thread.
	 */
	public static void isShowQuestionView()
   	 {
    	 ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() 			
    	 {		
    		 @Override
    		 public void run() 
    		 {		
    			 LdSdk.ins().isShowQuestionViewImp();
    		 }		
    	});
   	 }
	 
	private void isShowQuestionViewImp() 
	{
		// The response text is dropped here; native code only learns "ok" or "failed".
		Extend.isShowQuestionnaireView(mContext, new Whale.WhaleCallBack() {
			
			@Override
			public void onSucceeded(String response) 
			{
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onIsShowQuestion(OK);
		    		 }		
		    	});
			}
			
			@Override
			public void onFailed(int errorCode, String response) 
			{
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onIsShowQuestion(FAILED);
		    		 }		
		    	});
			}
		});
	}
	
	/**
	 * Opens the questionnaire for userId on the UI thread. The outcome comes back through
	 * onShowQuestionResult as "ok", "failed" or "cancel".
	 */
	public static void showQuestionView(final String userId)
   	 {
    	 ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() 			
    	 {		
    		 @Override
    		 public void run() 
    		 {		
    			 LdSdk.ins().showQuestionViewImp(userId);
    		 }		
    	});
   	 }
	 
	private void showQuestionViewImp(final String userId)
	{
		Extend.showQuestionnaireView(mContext, userId,new Whale.WhaleCommonListener() {

			
			
			@Override
			public void onSucceed(Object result) 
			{
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 Log.e(TAG,"onShowQuestionResult(OK);");
		    			 onShowQuestionResult(OK);
		    		 }		
		    	});
			}
			
			@Override
			public void onFailed(final int error, final String errorMsg) 
			{
				// The code and message are only logged; native code receives just the failure
				// string.
				Log.e(TAG,"onShowQuestionResult(FAILED);code=" + error + " error=" + errorMsg);
				
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShowQuestionResult(FAILED);
		    		 }		
		    	});
			}
			
			@Override
			public void onCanceled() {
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 Log.e(TAG,"onShowQuestionResult(CANCEL);");
		    			 onShowQuestionResult(CANCEL);
		    		 }		
		    	});
			}
		});
	}
	
	 /**
	  * path is relative to the app's external Pictures directory. type picks the channel:
	  * "wechat", "moment" or "qq". Any other value reads the file and shares nothing. A file that
	  * can't be read reports a failed share for the type given.
	  */
	 public static void shareImg(final String type, final String title, final String context, final String desc, final String path)
	 {
		 ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() 			
		 {		
			 @Override
			 public void run() 
			 {
				Log.d("share", "type=" + type + " title=" + title + " context=" + context + " desc=" + desc + " path=" + path);
				String imagePath = ServiceLocator.instance().getGlobalContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + path;
				Log.d("share", imagePath);

				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// Reads the whole file into memory in 1024-byte chunks. Try-with-resources closes
				// the stream whether the read succeeds or throws.
				try (BufferedInputStream bin=new BufferedInputStream(new FileInputStream(imagePath)))
				{
					byte[] b = new byte[1024];
					int len=0;
					while((len=bin.read(b))!=-1){
						output.write(b,0,len);
					}
				}
				
				catch(IOException e){
					e.printStackTrace();
					// An image that can't be read is a failed share, and nothing is sent.
					ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							LdSdk.ins().onShareResult(0, type);
						}
					});
					// Returning skips the type dispatch below, so a read error yields exactly one
					// failure report.
					return;
				}
				
				byte[] data = output.toByteArray(); 
				Log.d("share", "got data");
				
				// Matches are exact and case-sensitive. Any other type ends the runnable without
				// sharing and without calling onShareResult.
				if(type.equals("wechat"))
				{
					Log.d("share", "sharePicToWechatFriend");
					LdSdk.ins().sharePicToWechatFriend(title, context, desc, data);
				}
				else if(type.equals("moment"))
				{
					Log.d("share", "sharePicToWechatMoment");
					LdSdk.ins().sharePicToWechatMoment(title, context, desc, data);
				}
				else if(type.equals("qq"))
				{
					Log.d("share", "sharePicToQQ");
					LdSdk.ins().sharePicToQQ(title, context, desc, data);	
				}
			}
		 });
	 }
	 
	/**
	 * Shows the SDK exit dialog on the UI thread. Confirming runs exitImp; cancelling does nothing
	 * and sends no result to native code.
	 */
	public static void exit() 
	{
		ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() 			
   	 	{		
    		 @Override
    		 public void run() 
    		 {		
    			 Whale.showExit(LdSdk.ins().getContext(), new Whale.ExitCallback() {
 	    			
 	    			@Override
 	    			public void onExitConfirmed() 
 	    			{
 	    				LdSdk.ins().exitImp();
 	    			}
 	    			
 	    			@Override
 	    			public void onExitCanceled() 
 	    			{
 	    				
 	    			}
 	    		});
    		 }		
    	});
	}
	
	/**
	 * Waits 2000 ms on whichever thread the exit callback runs on, then posts onExit("ok") to the
	 * GL thread. If the wait is interrupted, the stack trace is printed and onExit is never
	 * called.
	 */
	private void exitImp()
   	 {
   		 try 
   		 {
   			 Thread.sleep(2000);
   			 ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
   	    	 {		
   	    		 @Override
   	    		 public void run() 
   	    		 {		
   	    			 onExit(OK);
   	    		 }		
   	    	});
   		 }
   		 catch (InterruptedException e) 
   		 {
   			 e.printStackTrace();
   		 }
   	 }
	
	

	/**
	 * Logs and returns the shared instance's channel id, which is null until the init success
	 * callback has run.
	 */
	public static String getChannelId() 
	{
		Log.e("getChannelId", "channelId= " + ins().mChannelId);
		return ins().mChannelId;
	}

	public Activity getContext() {
		return mContext;
	}

	public boolean getIsInitSucess() {
		return mIsInitSucess;
	}

	/**
	 * Stores the activity and registers the init listener before Whale.initialize, so the result
	 * callback is already in place when initialization starts. It then creates LdLogin and
	 * initializes it with the same activity.
	 */
	public void init(Activity activity) 
	{
		Log.d("LDSDK", "LDSDK init");
		
		mContext = activity;
		
		Whale.setInitListener(new Whale.WhaleCallBack()
		{
			
			@Override
			public void onSucceeded(String response) 
			{
				// The channel id is read first because the analytics init below passes it, along
				// with four values from the SdkContext config.
				mIsInitSucess = true;
				mChannelId =  Extend.getChannelId(mContext);
				SdkContext sdk = SdkContext.getInstance();
				CalbeDexV2API.initApi(mContext.getApplicationContext(), sdk.getConfig("analytics_master_id"), sdk.getConfig("analytics_app_id"),
						sdk.getConfig("analytics_app_key"), mChannelId, sdk.getConfig("analytics_src"));
			}
			
			// A failed init only leaves mIsInitSucess false and mChannelId null; nothing is
			// reported to native code.
			@Override
			public void onFailed(int errorCode, String response) 
			{

			}
		});
		Whale.initialize(mContext);
		
		mLogin = new LdLogin();
		mLogin.initLogin(mContext);
			
		
	}
	
	public void onSuccess() 
	{
	}

	public void onFaild(int errorCode, String response) 
	{
	}

	/**
	 * The lifecycle forwarders pass the stored activity rather than one from the caller, so they
	 * rely on init having set mContext.
	 */
	public void onPause() 
	{
		Whale.onPause(mContext);
	}

	public void onResume() 
	{
		Whale.onResume(mContext);
	}

	public void onCreate() 
	{
		Whale.onCreate(mContext);
	}

	public void onDestroy() 
	{
		// Prints a stack trace to the log, showing the call path that reached onDestroy. The new
		// exception is never thrown.
		new Exception("this is a log").printStackTrace();
		Whale.onDestroy(mContext);
	}

	public void onStop()
	{
		Whale.onStop(mContext);
	}

	public void onNewIntent(Intent intent) 
	{
		Whale.onNewIntent(mContext, intent);;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Whale.onActivityResult(mContext, requestCode, resultCode, data);
	}
	
	/**
	 * Builds a message from the title, summary, description and image bytes, then sends it through
	 * Extend.sendWeixinMessage. This method and sharePicToWechatMoment differ only in msgShareType
	 * (2 here, 1 there) and in the type string they report. Success posts onShareResult(1,
	 * "wechat") to the GL thread, and failure posts onShareResult(0, "wechat").
	 */
	public void sharePicToWechatFriend(final String msgTitle,final String msgSummary,final String msgDescription,final byte[] msgImage)
	{			IChannel.WeixinMessage msg = new IChannel.WeixinMessage();
		msg.msgTitle = msgTitle;
		msg.fieldText = msgSummary;
		msg.msgDescription = msgDescription;
		msg.msgType = 2;
		msg.msgShareType = 2;
		msg.image = msgImage;
		
		Extend.sendWeixinMessage(ins().getContext(), msg, new Whale.WhaleCallBack() {
			
			@Override
			public void onSucceeded(String response) 
			{
				Log.d("cats", "sharePicToWechatFriend onSucceeded");
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 {		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(1, "wechat");
		    		 }		
		    	});
			}
			
			@Override
			public void onFailed(int errorCode, String response) 
			{
				Log.d("cats", "sharePicToWechatFriend onFailed");
				Log.d("cats", response);
				
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	{		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(0, "wechat");
		    		 }		
		    	});
			}
		});
	}
	
	public void sharePicToWechatMoment(final String msgTitle,final String msgSummary,final String msgDescription,final byte[] msgImage)
	{
		IChannel.WeixinMessage msg = new IChannel.WeixinMessage();
		msg.msgTitle = msgTitle;
		msg.fieldText = msgSummary;
		msg.msgDescription = msgDescription;
		msg.msgType = 2;
		msg.msgShareType = 1;
		msg.image = msgImage;
		
		Extend.sendWeixinMessage(ins().getContext(), msg, new Whale.WhaleCallBack() {
			
			@Override
			public void onSucceeded(String response) 
			{
				Log.d("cats", "sharePicToWechatMoment onSucceeded");
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 	{		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(1, "moment");
		    		 }		
		    	});
			}
			
			@Override
			public void onFailed(int errorCode, String response) 
			{
				Log.d("cats", "sharePicToWechatMoment onFailed");
				Log.d("cats", response);
				
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	{		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(0, "moment");
		    		 }		
		    	});
			}
		});
	}
	
	public void sharePicToQQ(final String msgTitle,final String msgSummary,final String msgDescription,final byte[] msgImage)
	{	
		// The summary field takes msgDescription. Title and image are copied from the arguments,
		// while the app name, msgType 5 and shareTo 0 are fixed.
		IChannel.QQShareMessage qqMsg = new IChannel.QQShareMessage();
		qqMsg.msgAppName = "喵星大作战";
		qqMsg.msgTitle = msgTitle;
		qqMsg.msgType = 5;
		qqMsg.shareTo = 0;
		qqMsg.msgImage = msgImage;
		qqMsg.msgSummary = msgDescription;
		
		Extend.sendQQShareMessage(ins().getContext(), qqMsg, new Whale.WhaleCallBack() {
			
			@Override
			public void onSucceeded(String response) 
			{
				Log.d("cats", "sharePicToQQ onSucceeded");
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	 	{		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(1, "qq");
		    		 }		
		    	});
			}
			
			@Override
			public void onFailed(int errorCode, String response) 
			{
				Log.d("cats", "sharePicToQQ onFailed");
				Log.d("cats", response);
				
				ServiceLocator.instance().get(IThreadManager.class).runOnGLThread(new Runnable() 			
		    	{		
		    		 @Override
		    		 public void run() 
		    		 {		
		    			 onShareResult(0, "qq");
		    		 }		
		    	});
			}
		});
	}

	/**
	 * Implemented in native code. In this class, every call to these methods is made inside a
	 * runnable posted to the GL thread.
	 */
	private native void onExit(String msg);
	private native void onIsShowQuestion(String msg);
	private native void onShowQuestionResult(String msg);
	private native void onShareResult(int type, String msg);
}
