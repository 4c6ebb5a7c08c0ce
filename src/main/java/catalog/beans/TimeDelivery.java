package catalog.beans;

/**
 * A delivery time slot.
 */
public class TimeDelivery {
    String time;

    public String getTime() {
        return time;
    }
}
