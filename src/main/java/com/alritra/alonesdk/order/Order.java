/*
 * Purchase request passed to AloneApi.pay and consume, created only through OrderBuilder because
 * the constructor is private. The constructor normalizes the quantity and folds price, product
 * name and game id into the extras map under fixed keys.
 */
package com.alritra.alonesdk.order;

import android.text.TextUtils;

import java.util.HashMap;

public class Order {

    public String productId;

    public String orderId;

    public String quantity;

    public String remark;

    public HashMap<String, String> extras;

    public String note;

    private Order(OrderBuilder builder) {
        productId = builder.productId;
        orderId = builder.orderId;
        // An empty or null quantity becomes "1", and so does a negative one: "-2" gives "1", while
        // "3" stays "3". A non-numeric value such as "abc" makes Integer.valueOf throw
        // NumberFormatException out of build().
        quantity = !TextUtils.isEmpty(builder.quantity) && Integer.valueOf(builder.quantity) >= 0 ? builder.quantity : "1";
        remark = builder.remark;
        // The caller's map is used as is, not copied, so the three puts below also change the map
        // given to setExtras. They overwrite any entries already under those keys and store unset
        // fields as null values.
        extras = builder.extras;
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("prodPrice", builder.prodPrice);
        extras.put("prodName", builder.prodName);
        extras.put("gameId", builder.gameId);
        note = builder.note;
    }

    public static OrderBuilder builder() {
        return new OrderBuilder();
    }

    public static final class OrderBuilder {
        private String productId;
        private String orderId;
        private String quantity;
        private String remark;
        private HashMap<String, String> extras;
        private String prodPrice;
        private String prodName;
        private String gameId;
        private String note;

        private OrderBuilder() {
        }

        public OrderBuilder setProductId(String val) {
            productId = val;
            return this;
        }

        public OrderBuilder setOrderId(String val) {
            orderId = val;
            return this;
        }

        public OrderBuilder setQuantity(String val) {
            quantity = val;
            return this;
        }

        public OrderBuilder setRemark(String val) {
            remark = val;
            return this;
        }

        public OrderBuilder setExtras(HashMap<String, String> val) {
            extras = val;
            return this;
        }

        public Order build() {
            return new Order(this);
        }

        public OrderBuilder setProdName(String prodName) {
            this.prodName = prodName;
            return this;
        }

        public OrderBuilder setProdPrice(String prodPrice) {
            this.prodPrice = prodPrice;
            return this;
        }

        public OrderBuilder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public OrderBuilder setNote(String note) {
            this.note = note;
            return this;
        }
    }
}
