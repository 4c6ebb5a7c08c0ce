package catalog.beans;

/**
 * One image of a product: URL and size.
 */
public class Productimages_array {
    String imageurl, image_height, image_width;

    public String getImageurl() {
        return imageurl;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getImage_width() {
        return image_width;
    }
}
