/*
 * Exposes an order's id, why text and pay type as string accessors.
 */
package com.alritra.alonesdk.internal.exception;

public interface PayOrderInfo {
    String orderId();

    String why();

    String payType();
}
