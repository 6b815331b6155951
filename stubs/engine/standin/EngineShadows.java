/*
 * Stand-in for the native engine's side of the natives: one shadow per class (named as that class),
 * each native that hands the engine a result recorded in EngineLog, and the ad settings' natives
 * answered from the engine settings held here. Listed in robolectric.properties.
 */
package standin;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each shadow method calls EngineLog.record, which names the call after the text following the
 * last '$' in the shadow class's name and after the shadow method's own name, so shadow classes
 * and methods must keep the shadowed names for tests that await those calls. The three shadows
 * that answer the caller return static fields that tests set and nothing here resets: backHandled
 * starts false, acceptText true, the two ad flags false and targetParameters empty.
 */
public final class EngineShadows {
    private EngineShadows() {
    }

    @Implements(className = "com.zaldelix.cats.CATSActivity")
    public static class CATSActivity extends ShadowActivity {
        @Implementation
        protected void handleMigrationUrl(String url) {
            EngineLog.record(url);
        }
    }

    @Implements(className = "com.talvetro.cats.LdLogin")
    public static class LdLogin {
        @Implementation
        protected void onLoginSucess(String param) {
            EngineLog.record(param);
        }

        @Implementation
        protected void onLogout(String param) {
            EngineLog.record(param);
        }

        @Implementation
        protected void onLoginFailed(String param) {
            EngineLog.record(param);
        }

        @Implementation
        protected void onLoginCancel(String param) {
            EngineLog.record(param);
        }
    }

    @Implements(className = "com.talvetro.cats.LdIapManager")
    public static class LdIapManager {
        @Implementation
        protected void onPurchaseSucceeded(long ptr, String sku, String orderId, String purchaseData) {
            EngineLog.record(ptr, sku, orderId, purchaseData);
        }

        @Implementation
        protected void onPurchaseRestored(long ptr, String sku, String orderId, String purchaseData) {
            EngineLog.record(ptr, sku, orderId, purchaseData);
        }

        @Implementation
        protected void onRestorePurchasesSucceeded(long ptr) {
            EngineLog.record(ptr);
        }

        @Implementation
        protected void onRestorePurchasesFailed(long ptr, String reason) {
            EngineLog.record(ptr, reason);
        }

        @Implementation
        protected void onPurchaseCanceled(long ptr, String sku) {
            EngineLog.record(ptr, sku);
        }

        @Implementation
        protected void onPurchaseFailed(long ptr, String sku, String reason) {
            EngineLog.record(ptr, sku, reason);
        }

        @Implementation
        protected void onConsumeSucceeded(long ptr, String token) {
            EngineLog.record(ptr, token);
        }

        @Implementation
        protected void onConsumeFailed(long ptr, String token, String reason) {
            EngineLog.record(ptr, token, reason);
        }

        @Implementation
        protected void onRequestProductsSucceeded(long ptr) {
            EngineLog.record(ptr);
        }

        @Implementation
        protected void onRequestProductsFailed(long ptr, String reason) {
            EngineLog.record(ptr, reason);
        }

        @Implementation
        protected void onSetupFinished(long ptr, boolean initialized) {
            EngineLog.record(ptr, initialized);
        }

        @Implementation
        protected void onSkuDetailsReceived(long ptr, com.talvetro.cats.SkuDetails skuDetails) {
            EngineLog.record(ptr, skuDetails);
        }
    }

    @Implements(className = "com.talvetro.cats.LdScreenRecorder")
    public static class LdScreenRecorder {
        @Implementation
        protected void stateChanged(int state) {
            EngineLog.record(state);
        }
    }

    @Implements(className = "com.talvetro.cats.LdSdk")
    public static class LdSdk {
        @Implementation
        protected void onExit(String msg) {
            EngineLog.record(msg);
        }

        @Implementation
        protected void onIsShowQuestion(String msg) {
            EngineLog.record(msg);
        }

        @Implementation
        protected void onShowQuestionResult(String msg) {
            EngineLog.record(msg);
        }

        @Implementation
        protected void onShareResult(int type, String msg) {
            EngineLog.record(type, msg);
        }
    }

    @Implements(className = "com.zf.ZVideoActivity")
    public static class ZVideoActivity extends ShadowActivity {
        @Implementation
        protected static void nativePlaybackFinished() {
            EngineLog.record();
        }
    }

    @Implements(className = "com.zf.ZRenderer")
    public static class ZRenderer {
        /** The engine's answer to nativeBackPressed (false: the activity finishes); tests may set it. */
        public static boolean backHandled;

        @Implementation
        protected boolean nativeBackPressed() {
            EngineLog.record();
            return backHandled;
        }

        @Implementation
        protected void nativeMenuPressed() {
            EngineLog.record();
        }

        @Implementation
        protected void nativeOnPause() {
            EngineLog.record();
        }

        @Implementation
        protected void nativeOnResume() {
            EngineLog.record();
        }

        @Implementation
        protected void nativeOnDestroy() {
            EngineLog.record();
        }

        @Implementation
        protected void nativeSaveState(Bundle bundle) {
            EngineLog.record(bundle);
        }

        @Implementation
        protected void nativeRestoreState(Bundle bundle) {
            EngineLog.record(bundle);
        }

        @Implementation
        protected void nativeSensorChanged(float[] values, int rotation) {
            EngineLog.record(values, rotation);
        }
    }

    @Implements(className = "com.zf.ZEventDispatcher")
    public static class ZEventDispatcher {
        @Implementation
        protected void nativeAddEvent(int event) {
            EngineLog.record(event);
        }
    }

    @Implements(className = "com.zf.ZAnalytics")
    public static class ZAnalytics {
        @Implementation
        protected void nativeSessionEvent(String event) {
            EngineLog.record(event);
        }
    }

    @Implements(className = "app.store.BillingBridge")
    public static class BillingBridge {
        @Implementation
        protected static void onProductDataReceived(String productId, String price, int amount, String priceValue,
                String currencyCode, String title, String description, double realPrice) {
            EngineLog.record(productId, price, amount, priceValue, currencyCode, title, description, realPrice);
        }

        @Implementation
        protected static void onProductDataRequestCompleted() {
            EngineLog.record();
        }

        @Implementation
        protected static void onProductDataRequestError(String error) {
            EngineLog.record(error);
        }

        @Implementation
        protected static void onRestoreRequestCompleted() {
            EngineLog.record();
        }

        @Implementation
        protected static void onRestoreRequestError(String error) {
            EngineLog.record(error);
        }

        @Implementation
        protected static void onPurchaseRequestError(String productId, String error) {
            EngineLog.record(productId, error);
        }

        @Implementation
        protected static void onPurchased(String productId) {
            EngineLog.record(productId);
        }

        @Implementation
        protected static void onTransactionDataReceived(String transactionId, String verificationData) {
            EngineLog.record(transactionId, verificationData);
        }

        @Implementation
        protected static void onPurchaseCanceled(String productId) {
            EngineLog.record(productId);
        }
    }

    @Implements(className = "com.zf.ZReviewRequest")
    public static class ZReviewRequest {
        @Implementation
        protected void pressedRemindMeLater() {
            EngineLog.record();
        }

        @Implementation
        protected void pressedYes() {
            EngineLog.record();
        }

        @Implementation
        protected void pressedDontAsk() {
            EngineLog.record();
        }
    }

    @Implements(className = "com.zf.ZActivities")
    public static class ZActivities {
        /** The engine's answer to nativeShouldChangeText; tests may set it. */
        public static boolean acceptText = true;

        @Implementation
        protected boolean nativeShouldChangeText(String currentText, String newText, int start, int count) {
            EngineLog.record(currentText, newText, start, count);
            return acceptText;
        }

        @Implementation
        protected void systemOKCancelPopupFinished(boolean ok) {
            EngineLog.record(ok);
        }

        @Implementation
        protected void systemTextPopupCancelled() {
            EngineLog.record();
        }

        @Implementation
        protected void systemPopupCanceled() {
            EngineLog.record();
        }

        @Implementation
        protected void systemTextPopupFinished(String text) {
            EngineLog.record(text);
        }
    }

    @Implements(className = "com.zf.ZURLLoader")
    public static class ZURLLoader {
        @Implementation
        protected void nativeAsyncLoadFinished(byte[] bytes, int asyncrequest, int statusCode) {
            EngineLog.record(bytes, asyncrequest, statusCode);
        }
    }

    @Implements(className = "com.zf.pushes.ZPushes")
    public static class ZPushes {
        @Implementation
        protected static void pushRegIdReceived(String regId) {
            EngineLog.record(regId);
        }

        @Implementation
        protected static void remoteNotificationReceived(boolean isLocal) {
            EngineLog.record(isLocal);
        }
    }

    @Implements(className = "com.zf.socialgamingnetwork.ZFacebook")
    public static class ZFacebook {
        @Implementation
        protected void friendsListLoaded(Iterator<?> collection) {
            EngineLog.record(collection);
        }

        @Implementation
        protected void inviteError() {
            EngineLog.record();
        }

        @Implementation
        protected void inviteSent() {
            EngineLog.record();
        }

        @Implementation
        protected void onFailedToLogin() {
            EngineLog.record();
        }

        @Implementation
        protected void onLoggedIn(String userId) {
            EngineLog.record(userId);
        }

        @Implementation
        protected void onLoggedOut() {
            EngineLog.record();
        }

        @Implementation
        protected void userDataLoadError() {
            EngineLog.record();
        }

        @Implementation
        protected void userDataLoaded(String id, String name) {
            EngineLog.record(id, name);
        }

        @Implementation
        protected void userInfoLoaded(String id, String name, String birthday, String gender) {
            EngineLog.record(id, name, birthday, gender);
        }
    }

    @Implements(className = "com.zf.helpshift.ZHelpshift")
    public static class ZHelpshift {
        @Implementation
        protected void nativeReceivedNotificationCount(int count) {
            EngineLog.record(count);
        }

        @Implementation
        protected void nativeOnNewConversation() {
            EngineLog.record();
        }
    }

    @Implements(className = "com.ixvotix.core.AndroidAdSettings")
    public static class AndroidAdSettings {
        /** The engine's ad settings, which its natives answer; tests may set them. */
        public static boolean locationAllowed, coppaRestricted;
        public static final HashMap<String, String> targetParameters = new HashMap<>();

        @Implementation
        protected boolean nativeIsLocationAllowed() {
            return locationAllowed;
        }

        @Implementation
        protected boolean nativeIsCoppaRestricted() {
            return coppaRestricted;
        }

        /** A new map each call, as the caller adds to it. */
        @Implementation
        protected HashMap<String, String> nativeGetTargetParameters() {
            return new HashMap<>(targetParameters);
        }
    }

    @Implements(className = "com.zf.audiofocus.android.AudioFocusManager")
    public static class AudioFocusManager {
        @Implementation
        protected void onStateChanged(long instance, int state) {
            EngineLog.record(instance, state);
        }
    }

    @Implements(className = "com.zf.cloudstorage.ZNativeCloudStorageDelegate")
    public static class ZNativeCloudStorageDelegate {
        @Implementation
        protected static void nativeOnRefreshed(int requestID, boolean loggedin) {
            EngineLog.record(requestID, loggedin);
        }

        @Implementation
        protected static void nativeCloudDataChanged() {
            EngineLog.record();
        }
    }

    @Implements(className = "com.zf3.network.HttpWorker")
    public static class HttpWorker {
        /** The worker reuses its buffer, so the chunk is copied. */
        @Implementation
        protected static void onChunk(long handle, byte[] chunk, int length) {
            EngineLog.record(handle, Arrays.copyOf(chunk, length), length);
        }
    }

    @Implements(className = "com.zf3.threads.AndroidThreadManager")
    public static class AndroidThreadManager {
        @Implementation
        protected void fetchAndRunQueuedUIOperations(long nativeInstance) {
            EngineLog.record(nativeInstance);
        }
    }

    @Implements(className = "com.zf3.core.ZLog")
    public static class ZLog {
        @Implementation
        protected static void logDebug(String tag, String message) {
            EngineLog.record(tag, message);
        }

        @Implementation
        protected static void logError(String tag, String message) {
            EngineLog.record(tag, message);
        }

        @Implementation
        protected static void logInfo(String tag, String message) {
            EngineLog.record(tag, message);
        }

        @Implementation
        protected static void logVerbose(String tag, String message) {
            EngineLog.record(tag, message);
        }

        @Implementation
        protected static void logWarning(String tag, String message) {
            EngineLog.record(tag, message);
        }
    }
}
