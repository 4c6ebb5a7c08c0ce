package catalog.beans;

/**
 * Size, colour and material the user picked on the product page.
 */
public class AdapterItemSelection {
    private static String size, color, material;

    public static String getSize() {
        return size;
    }

    public static void setSize(String size) {
        AdapterItemSelection.size = size;
    }

    public static String getColor() {
        return color;
    }

    public static void setColor(String color) {
        AdapterItemSelection.color = color;
    }

    public static String getMaterial() {
        return material;
    }
}
