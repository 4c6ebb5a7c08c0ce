package catalog.beans;

/**
 * A top-level catalogue category, shown in the menu. It has the shape of a menu entry:
 * {"title":{"text"}, "screen_id" (category id), "isCatalaogue": true, "catlaogue_tag": "Screen_2",
 * "isMerge": false, "IS_CHILD_CATEGORY": "1"/"0"}.
 */
public class Main_Catagory {
    Title title;
    String screen_id;
    boolean isCatalaogue;
    String catlaogue_tag;
    boolean isMerge;
    String IS_CHILD_CATEGORY;

    public static class Title {
        String text;
    }
}
