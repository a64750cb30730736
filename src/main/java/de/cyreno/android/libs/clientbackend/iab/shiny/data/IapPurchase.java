/*
 * Mutable bean with one private field per purchase attribute and a getter and setter for each. The
 * setters store values as given, with no checks, so a String field stays null until it is set.
 */
package de.cyreno.android.libs.clientbackend.iab.shiny.data;

/**
 * A purchase as reported by the billing service (its purchase data JSON). purchaseTime is in
 * milliseconds since the epoch.
 */
public class IapPurchase {

    private String orderId;
    private String productId;
    /**
     * Stays 0 when never set, which reads as the epoch itself rather than as missing.
     */
    private long purchaseTime;
    private String developerPayload;
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
