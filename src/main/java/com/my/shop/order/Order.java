package com.my.shop.order;

import java.util.List;

/**
 * One shop order as the server sends it. The field names are the JSON keys, so Gson fills them and
 * Bean2View finds the views named after them. Status: 0 unpaid, 1 paid, 2 sent, 3 completed,
 * 4 cancelled, 6 received.
 */
public class Order {
    private int id;

    private String order_sn;

    private int status;

    private int order_type;

    private Double pay_amount;

    private String delivery_sn;

    private String pay_time;

    private String send_time;

    private String get_time;

    private String cancel_time;

    private List<OrderProduceBean> orderProduceList;

    public int getId() {
        return id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getStatus() {
        return status;
    }

    public int getOrder_type() {
        return order_type;
    }

    public Double getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(Double pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getDelivery_sn() {
        return delivery_sn;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public List<OrderProduceBean> getOrderProduceList() {
        return orderProduceList;
    }
}
