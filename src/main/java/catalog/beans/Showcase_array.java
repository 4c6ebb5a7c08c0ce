/*
 * Holds six strings for one showcase item (image URL, heading, description, id, actual price and
 * special price) so it can be passed between Android components as a Parcelable. writeToParcel
 * packs every field into a single Bundle under the key constants below. CREATOR reads that Bundle
 * back and hands the values to the constructor. Only the two price fields can be changed after
 * construction.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Showcase_array implements Parcelable {


    public static final Creator<Showcase_array> CREATOR = new Creator<Showcase_array>() {
        // Rebuilds the object from the bundle written in writeToParcel
        @Override
        public Showcase_array createFromParcel(Parcel in)
        {
            Bundle b=in.readBundle();
            // The constructor takes imageurl, itemdesc, itemheading, itemid, actualprice, special
            // price in that order, which is not the order the keys are written in; values are
            // matched by key, so reordering the puts is harmless, but reordering these arguments
            // would swap fields.
            return new Showcase_array(b.getString(IMAGE_URL),b.getString(ITEM_DESC),b.getString(ITEM_HEADING),
                    b.getString(ITEM_ID),b.getString(ACTUAL_PRICE),b.getString(SPECIAL_PRICE));
        }

        @Override
        public Showcase_array[] newArray(int size) {
            return new Showcase_array[size];
        }

    };

    @Override
    public int describeContents() {
        // Typically can be 0, but if there are "special" objects in your
        // class (such as `FileDescriptor` instances), then you need to return
        // Parcelable.CONTENTS_FILE_DESCRIPTOR
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This is where you write the values you want to save to the `Parcel`.
        // The `Parcel` class has methods defined to handle many different types
        // of data.
        Bundle b=new Bundle();
        b.putString(IMAGE_URL,imageurl);
        b.putString(ITEM_HEADING, itemheading);
        b.putString(ITEM_DESC, itemdesc);
        b.putString(ITEM_ID, itemid);
        b.putString(ACTUAL_PRICE,actualprice);
        b.putString(SPECIAL_PRICE, special_price);



        // The object travels as one Bundle, so the reader must call readBundle exactly once, as
        // createFromParcel does; a null field is stored under its key and read back as null.
        parcel.writeBundle(b);
    }

    /**
     * These keys are shared by writeToParcel and createFromParcel; renaming one changes both
     * sides, but a Bundle written under the old key would read back null for that field.
     */
    public static final String IMAGE_URL="imageurl";
    public static final String ITEM_HEADING="itemheading";
    public static final String ITEM_DESC="itemdesc";
    public static final String ITEM_ID="itemid";
    public static final String SPECIAL_PRICE="special_price";
    public static final String ACTUAL_PRICE="actualprice";

    /**
     * The last parameter is stored as special_price, the value kept under SPECIAL_PRICE.
     */
    public Showcase_array(String imageurl,String itemdesc,String itemheading,String itemid, String actualprice, String discountprice){
        this.imageurl = imageurl;
        this.itemdesc = itemdesc;
        this.itemheading = itemheading;
        this.itemid = itemid;
        this.actualprice = actualprice;
        this.special_price = discountprice;
    }


    public String getItemdesc(){
        return itemdesc;
    }
    public String getItemid(){
        return itemid;
    }
    public String getItemheading(){
        return itemheading;
    }
    public String getImageurl() {
        return imageurl;
    }



    private String itemdesc;
    private String itemheading;
    private String imageurl;
    private String itemid;
    private String special_price;
    private String actualprice;

    public String getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(String special_price) {
        this.special_price = special_price;
    }

    public String getActualprice() {
        return actualprice;
    }

    public void setActualprice(String actualprice) {
        this.actualprice = actualprice;
    }

    @Override
    public String toString() {
        return "Showcase_array{" +
                "actualprice='" + actualprice + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", itemheading='" + itemheading + '\'' +
                ", itemdesc='" + itemdesc + '\'' +
                ", itemid='" + itemid + '\'' +
                ", special_price='" + special_price + '\'' +
                '}';
    }

}
