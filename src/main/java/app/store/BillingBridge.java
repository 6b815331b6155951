/*
 * Native entry points through which the Java billing code reports store results to the engine.
 * These cover product data, the end or failure of a product request, restore results, and
 * per-product purchase, cancel and transaction data. No method has a Java body, so each needs a
 * native implementation registered before its first call, or the call throws UnsatisfiedLinkError.
 */
package app.store;

/**
 * The engine's side of billing; ZBillingManager calls these on the GL thread.
 */
public class BillingBridge {

    public static native void onProductDataReceived(String productId, String price, int amount, String priceValue,
                                                    String currencyCode, String title, String description, double realPrice);

    public static native void onProductDataRequestCompleted();

    public static native void onProductDataRequestError(String error);

    public static native void onRestoreRequestCompleted();

    public static native void onRestoreRequestError(String error);

    public static native void onPurchaseRequestError(String productId, String error);

    public static native void onPurchased(String productId);

    public static native void onTransactionDataReceived(String transactionId, String verificationData);

    public static native void onPurchaseCanceled(String productId);
}
