/*
 * Seven address strings fixed at construction, made Parcelable so it can travel in a Bundle, as
 * the cart's change-address button does. A parcel round trip works only while writeToParcel and
 * the Parcel constructor keep the same field order.
 */
package catalog.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A customer's delivery address.
 */
public class Address implements Parcelable {
    String name, address, city, state, country, pincode, phone;

    public Address(String name, String address, String city, String state, String country, String pincode, String phone) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pincode = pincode;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPhone() {
        return phone;
    }

    protected Address(Parcel in) {
        // Java evaluates arguments left to right, so the seven reads fill name, address, city,
        // state, country, pincode, phone, the same order writeToParcel writes.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static field to rebuild an Address from a parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
