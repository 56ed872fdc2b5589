package com.paytm.pgsdk;

import java.util.HashMap;

/**
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves: the signed
 * order parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...) handed to PaytmPGService.
 */
public class PaytmOrder {
    private final HashMap<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> inRequestParamMap) {
        requestParamMap = inRequestParamMap;
    }

    HashMap<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
