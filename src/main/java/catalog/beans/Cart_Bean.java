/*
 * Parcelable cart line. The public constructor sets nine fields and leaves max_quantity and
 * quantityArray null; those two are filled only when read back from a parcel or set by code in
 * this package. Quantity is the only value with a setter besides the actual price.
 */
package catalog.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A cart line: the product, its chosen size/colour/material and quantity; the server adds the
 * maximum quantity and the quantities the user may pick.
 */
public class Cart_Bean implements Parcelable {
    String actualPrice, color, image, itemId, material, price, size, title, max_quantity;
    int quantity;
    ArrayList<Integer> quantityArray;

    public Cart_Bean(String actualPrice, String color, String image, String itemId, String material,
                     String price, int quantity, String size, String title) {
        this.actualPrice = actualPrice;
        this.color = color;
        this.image = image;
        this.itemId = itemId;
        this.material = material;
        this.price = price;
        this.quantity = quantity;
        this.size = size;
        this.title = title;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMaterial() {
        return material;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getMax_quantity() {
        return max_quantity;
    }

    public ArrayList<Integer> getQuantityArray() {
        return quantityArray;
    }

    /**
     * Must mirror writeToParcel exactly: nine strings, then the int quantity, then the list.
     * Quantity comes after max_quantity here, not at its constructor position.
     */
    protected Cart_Bean(Parcel in) {
        actualPrice = in.readString();
        color = in.readString();
        image = in.readString();
        itemId = in.readString();
        material = in.readString();
        price = in.readString();
        size = in.readString();
        title = in.readString();
        max_quantity = in.readString();
        quantity = in.readInt();
        // The list goes through Java serialization, and the cast is unchecked, so whatever list
        // was written comes back.
        quantityArray = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actualPrice);
        dest.writeString(color);
        dest.writeString(image);
        dest.writeString(itemId);
        dest.writeString(material);
        dest.writeString(price);
        dest.writeString(size);
        dest.writeString(title);
        dest.writeString(max_quantity);
        dest.writeInt(quantity);
        dest.writeSerializable(quantityArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild cart lines, for example in a Bundle.
     */
    public static final Creator<Cart_Bean> CREATOR = new Creator<Cart_Bean>() {
        @Override
        public Cart_Bean createFromParcel(Parcel in) {
            return new Cart_Bean(in);
        }

        @Override
        public Cart_Bean[] newArray(int size) {
            return new Cart_Bean[size];
        }
    };
}
