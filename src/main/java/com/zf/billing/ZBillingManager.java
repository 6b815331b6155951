/*
 * Base class for store-specific billing back ends. It keeps a map from game product ids to store
 * descriptions (market id, item type and, for the hardcoded kind, price data) and forwards results
 * to static BillingBridge callbacks. Each invoke* method queues its bridge call on the
 * GLSurfaceView's render thread through queueEvent, so subclasses can report from any thread while
 * the bridge always runs on the GL thread. Subclasses implement the product request, restore and
 * purchase calls, and the helpers here translate between game ids and market ids.
 */
package com.zf.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import app.store.BillingBridge;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ZBillingManager {

    /**
     * Describes a product whose price details are fixed in code rather than fetched. Constructors
     * without itemType keep the default "inapp", those without realPrice set it to 0, and those
     * without title and description set both to "".
     */
    public static class HardcodeProductDescription extends ProductDescription {

        public HardcodeProductDescription(String productid, String price, int amount, String priceValue, String currencyCode){
            this(productid,price,amount,priceValue,currencyCode,0);
        }

        public HardcodeProductDescription(String productid, String price, int amount, String priceValue, String currencyCode, double realPrice){
            super(productid);
            this.price = price;
            this.amount = amount;
            this.priceValue = priceValue;
            this.currencyCode = currencyCode;
            this.title = "";
            this.description = "";
            this.realPrice = realPrice;
        }

        public HardcodeProductDescription(String productid, String price, int amount, String priceValue, String currencyCode, String title, String description, String itemType){
            this(productid,price,amount,priceValue,currencyCode,title,description,itemType,0);
        }

        public HardcodeProductDescription(String productid, String price, int amount, String priceValue, String currencyCode, String title, String description, String itemType, double realPrice){
            super(productid,itemType);
            this.price = price;
            this.amount = amount;
            this.priceValue = priceValue;
            this.currencyCode = currencyCode;
            this.title = title;
            this.description = description;
            this.realPrice = realPrice;
        }

        public String price;
        public int amount;
        public String priceValue;
        public String currencyCode;
        public String title;
        public String description;
        public double realPrice;
    }

    /**
     * marketid is the id the store uses. The one-argument constructor defaults itemType to
     * "inapp".
     */
    public static class ProductDescription {
        public ProductDescription(String marketid){
            this.marketid = marketid;
            itemType = "inapp"; // by default this is the build-in
        }

        public ProductDescription(String marketid, String itemType){
            this.marketid = marketid;
            this.itemType = itemType;
        }

        public String marketid;
        public String itemType;

    }

    /**
     * Formats the amount in the default locale's currency style but with the given ISO 4217 code;
     * in a US English locale, "EUR" and 4.99 give "€4.99". Currency.getInstance throws
     * IllegalArgumentException for an unknown code.
     */
    public static String getFormattedPrice(String currencycode, double netamount){
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        Currency currency = Currency.getInstance(currencycode);
        format.setCurrency(currency);
        return format.format(netamount);
    }



    /**
     * Keys are game ids, not market ids.
     */
    protected boolean hasProduct(String id){
        return products.containsKey(id);
    }

    /**
     * The static form calls the bridge on the current thread, and the invoke form below moves the
     * call onto the GL thread.
     */
    protected static void productDataReceived(final String productId, final String price, final int amount, final String priceValue,
                                              final String currencyCode, final String title, final String description, final double realPrice){
        app.store.BillingBridge.onProductDataReceived(productId,price,amount,priceValue,currencyCode,title,description,realPrice);
    }

    /**
     * The parameters are final so the queued Runnable can capture them, and the call runs later,
     * on the GL thread.
     */
    protected void invokeProductDataReceived(final String productId, final String price, final int amount, final String priceValue,
                                             final String currencyCode, final String title, final String description, final double realPrice){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                productDataReceived(productId,price,amount,priceValue,currencyCode,title,description,realPrice);
            }
        });
    }

    protected static void productDataRequestCompleted(){
        app.store.BillingBridge.onProductDataRequestCompleted();
    }

    protected void invokeProductDataRequestCompleted(){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                productDataRequestCompleted();
            }
        });
    }

    protected static void productDataRequestError(String errorkey){
        app.store.BillingBridge.onProductDataRequestError(errorkey);
    }

    protected void invokeProductDataRequestError(final String error){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                productDataRequestError(error);
            }
        });
    }

    protected static void restoreRequestCompleted(){
        app.store.BillingBridge.onRestoreRequestCompleted();
    }

    protected void invokeRestoreRequestCompleted(){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                restoreRequestCompleted();
            }
        });
    }

    protected static void restoreRequestError(String errorkey){
        app.store.BillingBridge.onRestoreRequestError(errorkey);
    }

    protected void invokeRestoreRequestError(final String error){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                restoreRequestError(error);
            }
        });
    }

    protected static void purchaseRequestError(String productid, String errorkey){
        app.store.BillingBridge.onPurchaseRequestError(productid, errorkey);
    }

    protected void invokePurchaseRequestError(final String productId, final String error){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                purchaseRequestError(productId, error);
            }
        });
    }

    protected static void purchased(String productid){
        app.store.BillingBridge.onPurchased(productid);
    }

    protected void invokePurchased(final String productId){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                purchased(productId);
            }
        });
    }

    protected static void transactionDataReceived(String transactionId, String verificationData){
        app.store.BillingBridge.onTransactionDataReceived(transactionId,verificationData);
    }

    /**
     * The bridge gets the transaction data and then the purchase inside one queued run, so that
     * order holds on the GL thread.
     */
    protected void invokePurchased(final String productId, final String transactionId, final String verificationData){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                transactionDataReceived(transactionId,verificationData);
                purchased(productId);
            }
        });
    }

    protected static void purchaseCanceled(String id){
        app.store.BillingBridge.onPurchaseCanceled(id);
    }

    protected void invokePurchaseCanceled(final String productId){
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                purchaseCanceled(productId);
            }
        });
    }

    /**
     * Looks the description up by game id.
     */
    protected String getProductMarketId(String id){
        ProductDescription description = products.get(id);
        return description.marketid;
    }

    /**
     * Scans every product and returns the first game id whose market id matches, or "" when none
     * does. If two ids share a market id, which one is returned depends on HashMap iteration
     * order.
     */
    protected String getProductIdByMarketId(String mid){
        for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
            if(mid.equals(entry.getValue().marketid)){
                return entry.getKey();
            }
        }

        return "";
    }

    /**
     * Starts false; only subclasses change it.
     */
    public boolean isAvailable(){
        return available;
    }

    /**
     * Subclasses that need a restore at launch override this and return true.
     */
    public boolean isRestoreOnLaunchRequired(){
        return false;
    }

    public abstract boolean showProcessingOnProductsRequest();

    public abstract boolean showProcessingOnPurchase();

    public abstract void requestProductsData(String[] ids);

    public abstract void restorePurchases();

    public abstract void purchase(String id);

    /**
     * By default userData is dropped and the plain purchase is made.
     */
    public void purchase(String id, String userData){
        purchase(id);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void forceConsume(String productid) { }

    /**
     * view must be non-null before any invoke* call, since each one queues on it.
     */
    public ZBillingManager(Activity activity, GLSurfaceView view) {
        this.activity = activity;
        this.view = view;
        products = new HashMap<String, ProductDescription>();
    }

    /**
     * Replaces any existing description for the same game id.
     */
    public void addProduct(String id,ProductDescription description){
        products.put(id, description);
    }

    /**
     * One market id per product, in HashMap order; a market id shared by two products appears
     * twice.
     */
    public List<String> getSkus(){
        List<String> skus = new ArrayList<String>();
        for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
            skus.add(entry.getValue().marketid);
        }

        return skus;
    }

    /**
     * Set by subclasses once the store is ready; read through isAvailable.
     */
    protected boolean available = false;
    protected Activity activity;
    protected GLSurfaceView view;
    /**
     * Maps game product id to its store description.
     */
    protected HashMap<String, ProductDescription> products;
}
