/*
 * Customer profile fields that Gson fills by field name from the reply's "profile" object; each
 * getter returns null when its key was absent.
 */
package catalog.beans;

/**
 * Customer profile.
 */
public class Profile {
    String fullname, email, phone, gender;

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }
}
