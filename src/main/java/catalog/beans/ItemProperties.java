package catalog.beans;

/**
 * A product property: type "0" colour, "1" size, "2" text; values as a comma list.
 */
public class ItemProperties {
    String property_type, property_title, values;

    public String getProperty_type() {
        return property_type;
    }

    public String getProperty_title() {
        return property_title;
    }

    public String getValues() {
        return values;
    }
}
