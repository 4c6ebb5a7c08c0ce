/*
 * One product as seven strings, made Parcelable so product lists can be saved in a Bundle. It has
 * no public constructor, so instances come from the parcel constructor or from code that fills the
 * fields directly. Screen3_Adapter reads all seven to draw a tile.
 */
package catalog.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of a product list or search result.
 */
public class Product_array implements Parcelable {
    String itemheading, itemid, imageurl, image_width, image_height, actualprice, special_price;

    public String getItemheading() {
        return itemheading;
    }

    public String getItemid() {
        return itemid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getImage_width() {
        return image_width;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getActualprice() {
        return actualprice;
    }

    public String getSpecial_price() {
        return special_price;
    }

    /**
     * Reads must follow the write order in writeToParcel exactly, or the values shift into the
     * wrong fields.
     */
    protected Product_array(Parcel in) {
        itemheading = in.readString();
        itemid = in.readString();
        imageurl = in.readString();
        image_width = in.readString();
        image_height = in.readString();
        actualprice = in.readString();
        special_price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemheading);
        dest.writeString(itemid);
        dest.writeString(imageurl);
        dest.writeString(image_width);
        dest.writeString(image_height);
        dest.writeString(actualprice);
        dest.writeString(special_price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild products from a parcel, one at a time or as an
     * array.
     */
    public static final Creator<Product_array> CREATOR = new Creator<Product_array>() {
        @Override
        public Product_array createFromParcel(Parcel in) {
            return new Product_array(in);
        }

        @Override
        public Product_array[] newArray(int size) {
            return new Product_array[size];
        }
    };
}
