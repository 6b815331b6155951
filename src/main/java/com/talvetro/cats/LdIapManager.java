/*
 * Bridges the native in-app purchase layer to the Whale SDK's channel payment, reporting every
 * outcome through native callbacks keyed by m_nativeInstance. The handle stays nonzero until
 * cleanup or activity destruction zeroes it and unregisters from the event bus. Purchases need
 * setContext to have supplied an activity: the pay call runs on the UI thread and its result is
 * forwarded on the GL thread. Consume, product requests and restores do no SDK work and report
 * success at once.
 */
package com.talvetro.cats;

import android.app.Activity;

import com.idsky.single.pack.Whale;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.core.events.ActivityResultReceived;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.threads.IThreadManager;

import org.greenrobot.eventbus.Subscribe;

public class LdIapManager {
	/**
	 * Static, so shared by every instance; set through setContext, and purchase reports failure
	 * while it is null.
	 */
	private static Activity mContext = null;

	// Constants
	private static final int m_requestCode = 14242;
	private IThreadManager m_threadManager;
	
	/**
	 * Handle to the native counterpart, passed as the first argument of every native callback; 0
	 * marks it as released.
	 */
	private long m_nativeInstance;
	
	private boolean m_available = false;
	private boolean m_inventoryRequested = false;
	
	public LdIapManager(long nativeInstance) {
		m_nativeInstance = nativeInstance;

		m_threadManager = ServiceLocator.instance().get(IThreadManager.class);
		if (m_threadManager == null) {
			ZLog.taggedError("Billing", "Failed to initialize billing: thread manager is absent.");
			// With no thread manager, setup is reported as failed and the object never joins the
			// event bus.
			onSetupFinished(m_nativeInstance, false);
			return;
		}
		ServiceLocator.instance().getEventBus().register(this);
		onSetupFinished(m_nativeInstance, true);
    }
	public static void setContext(Activity p_context) {
		mContext = p_context;
	}
	public void cleanup() {

		// Guards against releasing twice, since both this and onActivityDestroy zero the handle
		// and unregister.
		if (m_nativeInstance == 0) {
			ZLog.taggedError("Billing", "Native instance is already destroyed in \"cleanup\".");
			return;
		}
		
		m_nativeInstance = 0;
		
		ServiceLocator.instance().getEventBus().unregister(this);
	}

	public void consume(String sku) {
		// Succeeds at once for any sku, passing it as the token.
		onConsumeSucceeded(m_nativeInstance, sku);
	}

	@Subscribe
	public void onActivityDestroy(GameActivityOnDestroyCalled event) {
		
		if (m_nativeInstance == 0) {
			ZLog.taggedError("Billing", "Native instance is already destroyed in \"onActivityDestroy\".");
			return;
		}

		m_nativeInstance = 0;
		
		ServiceLocator.instance().getEventBus().unregister(this);
	}

	@Subscribe
	public void onActivityResult(ActivityResultReceived event) {
		if (!m_available) {
			return;
		}

	}

	public void purchase(final String p_sku,final String ext) {
		if (mContext == null) {
			onPurchaseFailed(m_nativeInstance, p_sku, "activity_is_null");
		} else {
			final String sku = p_sku;
			final PayResultListener listener = new PayResultListener() {

				@Override
				public void onPayNotify(final PayResult payResult) {
					// The SDK callback may arrive on any thread, so the result is handed back on
					// the GL thread; m_nativeInstance is read when the task runs, so a handle
					// released in the meantime is passed as 0.
					m_threadManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// Code 0 succeeds with the SDK's product and order ids and empty
							// purchase data; -2 is a cancel; -3 maps to network_error; any other
							// code is sent as decimal text, e.g. -1 becomes "-1".
							if (payResult.code == 0) {
								onPurchaseSucceeded(m_nativeInstance, payResult.productId, payResult.orderId, "");
							} else if (payResult.code == -2) {
								// 用户取消支付
								onPurchaseCanceled(m_nativeInstance, sku);
							} else if  (payResult.code == -3){
								onPurchaseFailed(m_nativeInstance,sku,"network_error");
							} else {
								onPurchaseFailed(m_nativeInstance, sku, payResult.code+"");
							}
						}
					});
				}	
			};
			// The pay call is made on the UI thread with the shared activity and the listener
			// built above.
			m_threadManager.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					ZLog.taggedError("Billing","[tom.li] LdIapManager.purchase sku="+p_sku+", ext="+ext);
					Whale.channelPay(mContext,0,p_sku,ext,listener);
				}
			});
		}
	}
	
	/**
	 * Subscriptions go through the same one-off pay flow.
	 */
	public void purchaseSubscription(String sku,String ext) {
		purchase(sku,ext);
	}

	public void requestProductsData(String[] productIds, String[] productTypes) {
		// Arguments are ignored; success is reported right away and no product details are
		// fetched.
		onRequestProductsSucceeded(m_nativeInstance);
	}

	public void restorePurchases() {
		onRestorePurchasesSucceeded(m_nativeInstance);
	}


	private native void onPurchaseSucceeded(long iapManagerPtr, String sku, String orderId, String purchaseData);

	private native void onPurchaseRestored(long iapManagerPtr, String sku, String orderId, String purchaseData);

	private native void onRestorePurchasesSucceeded(long iapManagerPtr);

	private native void onRestorePurchasesFailed(long iapManagerPtr, String reason);

	private native void onPurchaseCanceled(long iapManagerPtr, String sku);

	private native void onPurchaseFailed(long iapManagerPtr, String sku, String reason);

	private native void onConsumeSucceeded(long iapManagerPtr, String token);

	private native void onConsumeFailed(long iapManagerPtr, String token, String reason);

	private native void onRequestProductsSucceeded(long iapManagerPtr);

	private native void onRequestProductsFailed(long iapManagerPtr, String reason);

	private native void onSetupFinished(long iapManagerPtr, boolean initialized);

	private native void onSkuDetailsReceived(long iapManagerPtr, SkuDetails skuDetails);

}
