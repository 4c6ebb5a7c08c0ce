/*
 * Rating summary Gson reads from screen_data's "reviews" object; the average and both counts stay
 * as text and are null when absent.
 */
package catalog.beans;

/**
 * Rating summary of a product.
 */
public class Reviews {
    String average_rating, rating_count, review_count;

    public String getAverage_rating() {
        return average_rating;
    }

    public String getRating_count() {
        return rating_count;
    }

    public String getReview_count() {
        return review_count;
    }
}
