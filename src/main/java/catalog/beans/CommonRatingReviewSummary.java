/*
 * Pairs one user's rating details with a row view type, so a single list can mix kinds of rows.
 * Both values are set once in the constructor.
 */
package catalog.beans;

/**
 * A row of the rating and review list.
 */
public class CommonRatingReviewSummary {
    UserRatingDetails userRatingDetails;
    int itemType;

    public CommonRatingReviewSummary(UserRatingDetails userRatingDetails, int itemType) {
        this.userRatingDetails = userRatingDetails;
        this.itemType = itemType;
    }

    public UserRatingDetails getUserRatingDetails() {
        return userRatingDetails;
    }

    public int getItemType() {
        return itemType;
    }
}
