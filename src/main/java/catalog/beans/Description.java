/*
 * Read-only; any field left unset returns null.
 */
package catalog.beans;

/**
 * Product description: heading, HTML text, model.
 */
public class Description {
    String heading, subheading, model;

    public String getHeading() {
        return heading;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getModel() {
        return model;
    }
}
