package de.cyreno.android.libs.clientbackend.iab.shiny.data;

/**
 * A product as listed by the billing service (one entry of its details list). Only the fields used
 * here are read; the price is in micros, e.g. 4990000 for 4.99.
 */
public class IapProduct {

    private String productId;
    private long price_amount_micros;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public void setPrice_amount_micros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }
}
