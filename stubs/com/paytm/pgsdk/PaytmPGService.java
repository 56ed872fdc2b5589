package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. It is a billing
 * stand-in: it never takes money and opens no gateway. When a transaction is started it answers
 * the callback at once as unpaid (the user cancelled: onTransactionCancelled with STATUS
 * TXN_FAILURE). Only a test's own call to answerPaidForTest(true) makes it answer paid
 * (onTransactionResponse with STATUS TXN_SUCCESS).
 */
public class PaytmPGService {
    private static boolean answerPaid = false;

    private PaytmOrder order;

    /** Test-only: makes the next transactions answer paid (true) or unpaid (false, the default). */
    static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static synchronized PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The certificate is the SDK's optional client certificate; none is used. */
    public synchronized void initialize(PaytmOrder inOrder, Object inCertificate) {
        order = inOrder;
    }

    /**
     * Unlike the Paytm SDK, which opens its payment screen and reports later, this calls back
     * before it returns.
     */
    public synchronized void startPaymentTransaction(Context inContext, boolean inbHideHeader,
            boolean inbSendAllCheckSumResponseParamsToPG, PaytmPaymentTransactionCallback inCallback) {
        HashMap<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("MID", params.get("MID"));
        response.putString("CURRENCY", "INR");
        if (answerPaid) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("TXNID", "TEST" + params.get("ORDER_ID"));
            response.putString("RESPCODE", "01");
            response.putString("RESPMSG", "Txn Success");
            inCallback.onTransactionResponse(response);
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", "141");
            response.putString("RESPMSG", "User has not completed transaction.");
            inCallback.onTransactionCancelled("User has not completed transaction.", response);
        }
    }
}
