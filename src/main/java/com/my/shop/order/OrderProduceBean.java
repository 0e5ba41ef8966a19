/*
 * Holds one product line of an order, with fields named like the JSON keys. Only the picture URL
 * and the raw sp_data string have getters.
 */
package com.my.shop.order;

import java.math.BigDecimal;

public class OrderProduceBean {
    private Integer id;

    private Long product_id;

    private String product_sku_code;

    private String product_pic;

    private String product_name;

    private String product_brand;

    private BigDecimal product_price;

    private int product_quantity;

    private Integer gift_integration;

    private String order_sn;

    private BigDecimal promotion_amount;

    private BigDecimal coupon_amount;

    private BigDecimal integration_amount;

    private String promotion_name;

    private BigDecimal real_amount;

    private String integration_section;

    private BigDecimal deposit_price;
    /**
     * Kept as an undecoded string; a caller must parse it to read the specification values.
     */
    private String sp_data;

    public String getProduct_pic() {
        return product_pic;
    }

    public String getSpData() {
        return sp_data;
    }
}
