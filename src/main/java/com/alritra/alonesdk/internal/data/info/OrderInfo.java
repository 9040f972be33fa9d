package com.alritra.alonesdk.internal.data.info;

import org.json.JSONObject;

/**
 * An order created by the server: its id, the button (product) and the charge type, and the
 * charge data the pay SDK needs; chargeData is set by Result.parseOrderInfo, not by Gson.
 */
public class OrderInfo {
    public String platformOrderId;
    public String buttonId;
    public String chargeType;
    /**
     * Because it is transient, it is also left out whenever the order is serialized.
     */
    public transient JSONObject chargeData;
}
