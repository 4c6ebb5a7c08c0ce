/*
 * One user's rating entry from screen_data's reviews_list, filled by Gson by field name; rating
 * and updated stay unparsed text, null when absent.
 */
package catalog.beans;

/**
 * One user's rating and review of a product.
 */
public class UserRatingDetails {
    String rating, title, user_name, updated, description;

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUpdated() {
        return updated;
    }

    public String getDescription() {
        return description;
    }
}
