package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves: the transaction
 * callback, under the method names the app overrides (in the SDK: onTransactionResponse,
 * someUIErrorOccurred, onBackPressedCancelTransaction, onErrorProceed, networkNotAvailable,
 * onTransactionCancel).
 */
public interface PaytmPaymentTransactionCallback {
    /** The gateway's answer: STATUS, TXNID, TXNAMOUNT, ORDERID, RESPCODE, RESPMSG. */
    void onTransactionResponse(Bundle inResponse);

    void onTransactionUiFailure(String inErrorMessage);

    void onTransactionCancelCallback();

    void onErrorProceed(String inErrorMessage);

    void onNetworkUnavailable();

    void onTransactionCancelled(String inErrorMessage, Bundle inResponse);
}
