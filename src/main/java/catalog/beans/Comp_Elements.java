/*
 * Read-only holder with no constructor or setters, so its package-private fields are filled from
 * outside this class. A screen reads only the groups it needs, such as images, properties, element
 * rows or product rows; any group left unset returns null.
 */
package catalog.beans;

import java.util.ArrayList;

/**
 * The "elements" of a screen or component: product details, element rows or product rows.
 */
public class Comp_Elements {
    ShareData sharedata;
    String price;
    String actualprice;
    String itemid;
    String prod_title;
    ArrayList<Productimages_array> images;
    /**
     * Public and without a getter, unlike the other fields.
     */
    public Reviews reviews;
    ArrayList<ItemProperties> properties;
    Description description;
    ArrayList<SpecialProducts> special_products;
    ArrayList<Element_Array> element_array;
    ArrayList<Product_array> products_array;

    public ShareData getSharedata() {
        return sharedata;
    }

    public String getPrice() {
        return price;
    }

    public String getActualprice() {
        return actualprice;
    }

    public String getItemid() {
        return itemid;
    }

    public String getProd_title() {
        return prod_title;
    }

    public ArrayList<Productimages_array> getImages() {
        return images;
    }

    public ArrayList<ItemProperties> getProperties() {
        return properties;
    }

    public Description getDescription() {
        return description;
    }

    public ArrayList<SpecialProducts> getSpecial_products() {
        return special_products;
    }

    public ArrayList<Element_Array> getElement_array() {
        return element_array;
    }

    public ArrayList<Product_array> getProducts_array() {
        return products_array;
    }
}
