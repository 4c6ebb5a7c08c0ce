/*
 * Every value is a string, flags and image sizes included, so callers compare or parse them as
 * text. The fields are filled from outside this class, and any left unset return null.
 */
package catalog.beans;

/**
 * One tile of a component: a category or a product.
 */
public class Element_Array {
    /**
     * Width and height are passed on together as a string-array tag to image views, before the URL
     * is tagged.
     */
    String imageurl, image_width, image_height, itemid, itemheading, itemdesc, actualprice, special_price,
            is_category, is_child_category, is_specification, tag_id;

    public String getImageurl() {
        return imageurl;
    }

    public String getImage_width() {
        return image_width;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getItemid() {
        return itemid;
    }

    public String getItemheading() {
        return itemheading;
    }

    public String getItemdesc() {
        return itemdesc;
    }

    public String getActualprice() {
        return actualprice;
    }

    public String getSpecial_price() {
        return special_price;
    }

    public String getIs_category() {
        return is_category;
    }

    public String getIs_child_category() {
        return is_child_category;
    }

    public String getIs_specification() {
        return is_specification;
    }

    public String getTag_id() {
        return tag_id;
    }
}
