package com.alritra.alonesdk.internal.data.info;

/**
 * Answer of a consume request: the consumed product, its count and the game's order id.
 */
public class ConsumeInfo {
    public String prodId;
    /**
     * The count is a string, so parse it before doing arithmetic with it.
     */
    public String prodCount;
    public String prodOrderId;
}
