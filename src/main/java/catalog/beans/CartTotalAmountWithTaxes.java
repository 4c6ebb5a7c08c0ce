/*
 * Read-only carrier of five floats set once in the constructor. Nothing here computes them, so the
 * total is whatever the caller passed in.
 */
package catalog.beans;

/**
 * Taxes (rate and amount) and total of a cart.
 */
public class CartTotalAmountWithTaxes {
    /**
     * Constructor order pairs serviceTaxValue with serviceTax and vatTaxValue with vatTax.
     */
    float serviceTaxValue, serviceTax, vatTaxValue, vatTax, totalAmount;

    public CartTotalAmountWithTaxes(float serviceTaxValue, float serviceTax, float vatTaxValue, float vatTax, float totalAmount) {
        this.serviceTaxValue = serviceTaxValue;
        this.serviceTax = serviceTax;
        this.vatTaxValue = vatTaxValue;
        this.vatTax = vatTax;
        this.totalAmount = totalAmount;
    }

    public float getServiceTaxValue() {
        return serviceTaxValue;
    }

    public float getServiceTax() {
        return serviceTax;
    }

    public float getVatTaxValue() {
        return vatTaxValue;
    }

    public float getVatTax() {
        return vatTax;
    }

    public float getTotalAmount() {
        return totalAmount;
    }
}
