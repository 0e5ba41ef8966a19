/*
 * Converts amounts in hundredths to units: 1999 becomes 19.99f.
 */
package com.my.shop.order;

public class OrderUtils {

    public static float convertMoney(int money) {
        return money / 100f;
    }
}
