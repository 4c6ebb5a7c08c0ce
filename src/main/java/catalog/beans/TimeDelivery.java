package catalog.beans;

/**
 * A delivery time slot; one the shop cannot serve now ("available" "0") is shown dimmed.
 */
public class TimeDelivery implements java.io.Serializable {
    String time;
    String available;

    public String getTime() {
        return time;
    }

    public boolean isAvailable() {
        return !"0".equals(available);
    }
}
