package catalog.beans;

/**
 * Text and link used when a product is shared.
 */
public class ShareData {
    String share_text, share_link;

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }
}
