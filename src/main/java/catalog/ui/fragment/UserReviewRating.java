/*
 * Shows the rating summary and review list for one product and lets a logged-in user open
 * RatingByUser for it. onCreateView reads productId, productImage and productTitle from the
 * arguments and requests RATING_AND_REVIEW for productId. onRequestCompleted fills the summary
 * text and wraps each review as a row of type USER_REVIEW_ITEM. A user counts as logged in when a
 * non-empty EMAIL is stored in app preferences.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.UserRatingAndReviewAdapter;
import catalog.beans.CommonRatingReviewSummary;
import catalog.beans.ResponseBean;
import catalog.beans.Reviews;
import catalog.beans.UserRatingDetails;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * Ratings and reviews of one product ("productId", "productImage", "productTitle"): the rating
 * summary and the reviews, with a button to rate it (logged-in users).
 */
public class UserReviewRating extends CommonRetailFragment implements AppRequest {

    /**
     * This row type is passed with every review row to UserRatingAndReviewAdapter.
     */
    private static final int USER_REVIEW_ITEM = 0;
    private RecyclerView reviewList;
    private TextView ratingSummary;
    /**
     * These are null when the arguments are missing, and they are passed unchanged to the request
     * and to RatingByUser.
     */
    private String productId, productImage, productTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_review_rating, container, false);
        if (getArguments() != null) {
            productId = getArguments().getString("productId");
            productImage = getArguments().getString("productImage");
            productTitle = getArguments().getString("productTitle");
        }
        screen_title = getString(R.string.ratings_and_reviews);
        backEnabled = true;
        ((TextView) view.findViewById(R.id.product_title)).setText(productTitle);
        ratingSummary = (TextView) view.findViewById(R.id.ratingSummary);
        reviewList = (RecyclerView) view.findViewById(R.id.reviewList);
        reviewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progress = (LinearLayout) view.findViewById(R.id.progress);
        Button rate = (Button) view.findViewById(R.id.rateProduct);
        Utility.setBackground(rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing EMAIL shows the login message and opens nothing.
                if (Utility.getAppPreferences(getActivity()).getString(Constants.EMAIL, "").isEmpty()) {
                    Utility.displayToastMessage(R.string.login_msg);
                    return;
                }
                RatingByUser ratingByUser = new RatingByUser();
                // The same three keys are forwarded, so RatingByUser receives exactly the product
                // this screen shows.
                Bundle bundle = new Bundle();
                bundle.putString("productId", productId);
                bundle.putString("productImage", productImage);
                bundle.putString("productTitle", productTitle);
                ratingByUser.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(ratingByUser);
            }
        });
        // The reviews are requested once per view creation, and only when networkAvailable() is
        // true.
        if (networkAvailable()) {
            ApiRequests.getInstance().getRatingAndReviews(AppGlobals.getInstance().mainActivity, this,
                    Constants.RequestParam.RATING_AND_REVIEW, productId);
        }
        return view;
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        ArrayList<CommonRatingReviewSummary> rows = new ArrayList<CommonRatingReviewSummary>();
        // Rows are built only when the reply succeeded and has a review list; otherwise the list
        // is empty and the summary text keeps its previous value.
        if (responseBean != null && responseBean.getResponse() != null
                && Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result)
                && responseBean.getScreen_data() != null && responseBean.getScreen_data().getReviews_list() != null) {
            Reviews summary = responseBean.getScreen_data().getReviews();
            if (summary != null) {
                // The summary is shown only when the reply has one; the format arguments are
                // passed in the order average rating, rating count, review count.
                ratingSummary.setText(getString(R.string.orders_rating_summary, summary.getAverage_rating(),
                        summary.getRating_count(), summary.getReview_count()));
            }
            for (UserRatingDetails details : responseBean.getScreen_data().getReviews_list()) {
                rows.add(new CommonRatingReviewSummary(details, USER_REVIEW_ITEM));
            }
        }
        // A new adapter is set on every reply, including an empty one after a failure.
        reviewList.setAdapter(new UserRatingAndReviewAdapter(getActivity(), rows));
    }
}
