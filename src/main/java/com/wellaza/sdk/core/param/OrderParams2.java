/*
 * Plain mutable holder for the order number, price, app server id, product id and game extra text,
 * with no validation. The price stays a String, so its number format is whatever the caller sets.
 * appServerId is an int that reads 0 when unset. OrderParams extends this class with the purchase
 * details.
 */
package com.wellaza.sdk.core.param;

/** The order fields sent when a pay order is requested from the server. */
public class OrderParams2 {

    private String orderNum;
    private String price;
    private int appServerId;
    private String productId;
    private String gameExtra;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getAppServerId() {
        return appServerId;
    }

    public void setAppServerId(int appServerId) {
        this.appServerId = appServerId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameExtra() {
        return gameExtra;
    }

    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }
}
