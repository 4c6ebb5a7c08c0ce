package catalog.beans;

/**
 * A promo code: amount, in percent when is_percent is "1".
 */
public class CouponCode {
    String is_percent, amount;

    public String getIs_percent() {
        return is_percent;
    }

    public String getAmount() {
        return amount;
    }
}
