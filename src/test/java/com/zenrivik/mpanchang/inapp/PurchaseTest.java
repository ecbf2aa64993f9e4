package com.zenrivik.mpanchang.inapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest {

    @Test
    public void readsSkuOrderAndTokenFromThePurchaseJson() throws Exception {
        Purchase purchase = new Purchase("inapp", "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.zenrivik.mpanchang\","
                + "\"productId\":\"single_kundli\",\"purchaseTime\":1500000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-1\"}");

        assertEquals("single_kundli", purchase.getSku());
        assertEquals("GPA.1234", purchase.getOrderId());
        assertEquals("tok-1", purchase.getToken());
        assertEquals("inapp", purchase.getItemType());
    }
}
