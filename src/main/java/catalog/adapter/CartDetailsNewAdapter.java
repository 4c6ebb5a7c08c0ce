package catalog.adapter;

import catalog.beans.TimeDelivery;

/**
 * Checkout details. It keeps the delivery time slot picked in CustomAlertAdapter's list.
 */
public class CartDetailsNewAdapter {

    private TimeDelivery selectedTime;

    public void onTimeSelected(TimeDelivery time) {
        selectedTime = time;
    }

    public TimeDelivery getSelectedTime() {
        return selectedTime;
    }
}
