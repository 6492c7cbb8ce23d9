/*
 * Lets page JavaScript start the activity registered for a shop-details action, passing the given
 * EAN as an extra.
 */
package com.drarolix.ctl.util;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import proguard.annotation.Keep;

public class AWWebViewJavascriptInterface {

    @Keep
    @JavascriptInterface
    public void launchNookStore(String EAN) {
        // Open the product details page in the Nook shop
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.bn.sdk.shop.details");
        launchIntent.putExtra("product_details_ean", EAN);
        AWTools.getActivity().startActivity(launchIntent);
    }
}
