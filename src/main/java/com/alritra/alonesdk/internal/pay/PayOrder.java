/*
 * Result of a successful payment as handed to callers. It copies the platform order ID, button ID
 * and charge type from the server's order data and adds the currently stored user ID.
 */
package com.alritra.alonesdk.internal.pay;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.login.AccountStore;

public class PayOrder {

    public String userId;
    public String platformOrderId;
    public String buttonId;
    public String chargeType;


    public static PayOrder fromOrderInfo(OrderInfo orderInfo){
        PayOrder payOrder = new PayOrder();
        payOrder.platformOrderId = orderInfo.platformOrderId;
        payOrder.buttonId = orderInfo.buttonId;
        payOrder.chargeType = orderInfo.chargeType;
        payOrder.userId = AccountStore.getInstance().getUserId();
        return payOrder;
    }
}
