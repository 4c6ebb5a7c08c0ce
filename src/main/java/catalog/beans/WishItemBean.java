/*
 * A wishlist item held in memory, built from a title, an image URL, an item id and two prices.
 * Size, color and material have no setter here and stay null unless code in the package sets them.
 */
package catalog.beans;

/**
 * A wishlist row of the local database.
 */
public class WishItemBean {
    String title, imageUrl, itemId, actualPrice, price, size, color, material, quantity;

    /**
     * Quantity always starts at "1"; actualPrice and price are kept as given, neither parsed nor
     * checked.
     */
    public WishItemBean(String title, String imageUrl, String itemId, String actualPrice, String price) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.itemId = itemId;
        this.actualPrice = actualPrice;
        this.price = price;
        this.quantity = "1";
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getMaterial() {
        return material;
    }

    public String getQuantity() {
        return quantity;
    }
}
