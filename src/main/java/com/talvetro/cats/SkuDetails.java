/*
 * Parses one product's JSON description into fields exposed through getters, and keeps the raw
 * text for toString.
 */
package com.talvetro.cats;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails 
{
    public static final String ITEM_TYPE_INAPP = "inapp";
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    
    double mRealPrice;
    String mPriceValue;
    String mCurrencyCode;
    
    /**
     * Uses the "inapp" item type.
     */
    public SkuDetails(String json) throws JSONException 
    {
        this(ITEM_TYPE_INAPP, json);
    }

    /**
     * Missing string keys become "" through optString rather than throwing.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException 
    {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        
        // Micros are divided by one million, so 4990000 becomes 4.99 and mPriceValue becomes
        // "4.99". A missing key gives NaN from optDouble, and the price string then reads "NaN".
        mRealPrice = o.optDouble("price_amount_micros")/1000000;
        mPriceValue = Double.toString(mRealPrice);
        
        mCurrencyCode = o.optString("price_currency_code");
        
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    
    public double getRealPrice() { return mRealPrice; }
    public String getCurrencyCode() { return mCurrencyCode; }
    public String getPriceValue() { return mPriceValue; }
    
    @Override
    public String toString() 
    {
        return "SkuDetails:" + mJson;
    }
}
