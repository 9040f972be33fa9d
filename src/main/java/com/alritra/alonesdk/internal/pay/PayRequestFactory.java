/*
 * Builds an Order from loose payment fields in the layout the pay flow reads. The user ID goes
 * into productId, the product ID into orderId and the charge type into note.
 */
package com.alritra.alonesdk.internal.pay;

import com.alritra.alonesdk.order.Order;

import java.util.HashMap;

public class PayRequestFactory {

    public static Order buildPayRequest(String orderId, String productId, String product, String number, String remark, String userId, String chargeType, String platform, HashMap<String, String> extras) {

        return Order.builder()
                .setProductId(userId)
                .setRemark(remark)
                .setQuantity(number)
                .setOrderId(productId)
                .setProdName(product)
                .setNote(chargeType)
                .setExtras(extras).build();
    }
}
