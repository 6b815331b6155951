/*
 * Wraps a ZBillingManager so callers can buy products, register locally described products,
 * restore or consume purchases and read flags through one object. Each instance method forwards to
 * the manager given to the constructor, and the add methods first build a price label and a raw
 * price string.
 */
package app.store;

import com.zf.billing.ZBillingManager;

public class BillingWrapper {

    /**
     * Set once in the constructor and used by every instance method.
     */
    final ZBillingManager billing;

    static public String formatPrice(String currencyCode, double price)
    {
        return ZBillingManager.getFormattedPrice(currencyCode, price);
    }

    public BillingWrapper(ZBillingManager billing)
    {
        this.billing=billing;
    }

    public void purchase(String productId)
    {
        billing.purchase(productId);
    }

    public void purchaseWithPayload(String productId,String payload)
    {
        billing.purchase(productId,payload);
    }

    /**
     * Builds a USD product whose label is "$ " plus the float's string, so 4.99f gives "$ 4.99"
     * with raw price "4.99", while 5f gives "$ 5.0".
     */
    public void addHardcodedProduct(String productId,float price,int quantity)
    {
        billing.addProduct(productId,new ZBillingManager.HardcodeProductDescription(productId, "$ "+price,
                quantity,""+price,"USD"));
    }
    /**
     * Same pricing as addHardcodedProduct, also passing a title, a description and the "inapp"
     * type.
     */
    public void addHardcodedProductDetailed(String productId, float price, int quantity,String title, String description)
    {
        billing.addProduct(productId,new ZBillingManager.HardcodeProductDescription(productId, "$ "+price,
                quantity,""+price,"USD",title,description,"inapp"));
    }

    public boolean isAvailable()
    {
        return billing.isAvailable();
    }

    public void addLocalizedProduct(String productId, float price, int quantity, String isoCode, String localizedSymbol)
    {
        String fullPrice;
        // A whole price drops its decimals in the label: 5f gives the symbol plus " 5", while 4.5f
        // keeps " 4.5". The raw price string is still built from the float, so 5f stays "5.0"
        // there.
        if(price==((long) price))
            fullPrice=localizedSymbol+" "+(long)price;
        else
            fullPrice=localizedSymbol+" "+price;

        billing.addProduct(productId, new ZBillingManager.HardcodeProductDescription(productId, fullPrice,
                quantity, "" + price, isoCode));
    }

    public boolean isRestoreOnLaunchRequired()
    {
        return billing.isRestoreOnLaunchRequired();
    }

    public void requestProductsData(String[] productIds)
    {
        billing.requestProductsData(productIds);
    }

    public void forceConsume(String skuId)
    {
        billing.forceConsume(skuId);
    }

    public void restorePurchases()
    {
        billing.restorePurchases();
    }

    public boolean isShowingProcessingOnPurchase()
    {
        return billing.showProcessingOnPurchase();
    }
    public boolean isShowingProcessingOnProductsRequest()
    {
        return billing.showProcessingOnProductsRequest();
    }

}
