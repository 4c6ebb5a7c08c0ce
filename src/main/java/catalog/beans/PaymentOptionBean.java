/*
 * Serializable, so it can be put into a Bundle or Intent extra; both strings are fixed at
 * construction.
 */
package catalog.beans;

/**
 * A payment option: title and icon-font glyph.
 */
public class PaymentOptionBean implements java.io.Serializable {
    String title, icomoonImage;

    public PaymentOptionBean(String title, String icomoonImage) {
        this.title = title;
        this.icomoonImage = icomoonImage;
    }

    public String getTitle() {
        return title;
    }

    public String getIcomoonImage() {
        return icomoonImage;
    }
}
