package catalog.beans;

/**
 * Texts (string resources) of an empty-list view: icon glyph, title, message, button.
 */
public class EmptyLayoutData {
    public int iconStrRes, titleStrRes, messageStrRes, buttonStrRes;

    public EmptyLayoutData(int iconStrRes, int titleStrRes, int messageStrRes, int buttonStrRes) {
        this.iconStrRes = iconStrRes;
        this.titleStrRes = titleStrRes;
        this.messageStrRes = messageStrRes;
        this.buttonStrRes = buttonStrRes;
    }
}
