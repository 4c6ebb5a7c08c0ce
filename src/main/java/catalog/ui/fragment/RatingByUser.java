/*
 * Shows a product's title and image, lets the user pick a one-to-five star rating and optionally
 * write a review title and text, then posts the review through ApiRequests with SEND_REVIEW. The
 * star listener stores the choice in ratingNum and the submit listener reads it, so a rating must
 * be tapped before a submit can go through. Because this fragment is passed as the request
 * listener, onRequestStarted, onRequestCompleted and onRequestFailed come back here to show or
 * hide the progress view and report the outcome. On success the screen is popped with
 * onBackPressed.
 */
package catalog.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CommonRetailFragment;
import catalog.widget.NoEmoticonEditText;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

/**
 * Acts as the click listener for all five star views and as the request listener for the review
 * post it sends itself.
 */
public class RatingByUser extends CommonRetailFragment implements View.OnClickListener,
        AppRequest {
    /**
     * Filled from the fragment arguments in onCreateView; they stay null when no arguments were
     * supplied, and productId is sent unchanged in the post.
     */
    private String productId, productImage, productTitle;
    private TextView rating_one, rating_two, rating_three, rating_four, rating_five;
    private NoEmoticonEditText review_title;
    private NoEmoticonEditText review_text;
    private TextView product_title;
    private BaseImageView cover_pic;
    private LinearLayout progressBar = null;
    /**
     * Zero means no star chosen yet, and submit is refused while it stays zero; onClick only ever
     * sets it to a value from 1 to 5.
     */
    private int ratingNum = 0;
    private TextInputLayout editReviewTitleTextwrapper;
    private TextInputLayout editReviewCommentTextwrapper;
    /**
     * Root view built in onCreateView and returned from it, even when setup threw part way
     * through.
     */
    private View ratingByUser;


    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_RESIZE makes the window resize when the keyboard opens, so the review
        // fields and submit button can stay reachable above it.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            productId = getArguments().getString("productId");
            productImage = getArguments().getString("productImage");
            productTitle = getArguments().getString("productTitle");
        }
        // Any exception during view setup is only printed, so the caller may receive a view with
        // some listeners or texts not yet set.
        try {
            screen_title = "Rate Product";
            ratingByUser = inflater.inflate(
                    R.layout.rating_by_user, container, false);

            // Container that the request callbacks show while the post is running and hide when it
            // ends.
            progressBar = (LinearLayout) ratingByUser.findViewById(R.id.progress);
            editReviewTitleTextwrapper = (TextInputLayout) ratingByUser.findViewById(R.id.editReviewTitleTextwrapper);
            editReviewCommentTextwrapper = (TextInputLayout) ratingByUser.findViewById(R.id.editReviewCommentTextwrapper);
            review_title = (NoEmoticonEditText) ratingByUser.findViewById(R.id.review_title);
            review_text = (NoEmoticonEditText) ratingByUser.findViewById(R.id.review_text);
            review_text.setMovementMethod(null);

            product_title = (TextView) ratingByUser.findViewById(R.id.product_title);
            product_title.setText(productTitle);
            cover_pic = (BaseImageView) ratingByUser.findViewById(R.id.cover_pic);
            cover_pic.setTag(productImage);
            cover_pic.getMyJson();
            rating_one = (TextView) ratingByUser.findViewById(R.id.star_one);
            rating_two = (TextView) ratingByUser.findViewById(R.id.star_two);
            rating_three = (TextView) ratingByUser.findViewById(R.id.star_three);
            rating_four = (TextView) ratingByUser.findViewById(R.id.star_four);
            rating_five = (TextView) ratingByUser.findViewById(R.id.star_five);
            // All five stars share the same font and filled-star text, so colour alone tells
            // chosen stars from unchosen ones; every star starts gray, matching ratingNum of zero.
            rating_one.setTypeface(Utility.getFont());
            rating_two.setTypeface(Utility.getFont());
            rating_three.setTypeface(Utility.getFont());
            rating_four.setTypeface(Utility.getFont());
            rating_five.setTypeface(Utility.getFont());
            rating_one.setText(R.string.star_icon_color_filled);
            rating_two.setText(R.string.star_icon_color_filled);
            rating_three.setText(R.string.star_icon_color_filled);
            rating_four.setText(R.string.star_icon_color_filled);
            rating_five.setText(R.string.star_icon_color_filled);
            rating_one.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_two.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_three.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_four.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_five.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            // Every star routes to this fragment's onClick, which tells them apart by view id.
            rating_one.setOnClickListener(this);
            rating_two.setOnClickListener(this);
            rating_three.setOnClickListener(this);
            rating_four.setOnClickListener(this);
            rating_five.setOnClickListener(this);
            Button submit = (Button) ratingByUser.findViewById(R.id.submit);
            submit.setBackgroundColor(Utility.getThemeColor());
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both inputs are trimmed, so text made only of spaces counts as empty in the
                    // checks below.
                    String reviewTitle = review_title.getText().toString().trim();
                    String reviewText = review_text.getText().toString().trim();
                    // Checks run in order: a rating is required first, then a title is required
                    // only when review text is present. A rating with both fields empty is still
                    // posted, with two empty strings.
                    if (ratingNum == 0)
                        Toast.makeText(AppGlobals.getInstance().mainActivity, "Please add rating", Toast.LENGTH_SHORT).show();
                    else if (!reviewText.isEmpty() && reviewTitle.isEmpty()) {
                        editReviewTitleTextwrapper.setErrorEnabled(true);
                        editReviewTitleTextwrapper.setError("Please add title");
                    } else {
                        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                            // The rating is sent as a string, for example ratingNum 4 becomes "4";
                            // the request goes out only when a network connection is reported.
                            ApiRequests.getInstance().postReview(AppGlobals.getInstance().mainActivity, RatingByUser.this, Constants.RequestParam.SEND_REVIEW, productId, String.valueOf(ratingNum), reviewText, reviewTitle);
                        } else                             Utility.displayToastMessage(R.string.no_internet_alert);


                    }

                }
            });
            /**
             * Clears the title error as soon as the user types a title.
             */
            editReviewTitleTextwrapper.getEditText().addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // The title error stays shown until the user types at least one character, at
                // which point it is cleared and the error space disabled.
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.length() < 1) {
                    }

                    if (s.length() > 0) {
                        editReviewTitleTextwrapper.setError(null);
                        editReviewTitleTextwrapper.setErrorEnabled(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return ratingByUser;
    }

    /**
     * Shows the progress view only when it is currently hidden.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (null != progressBar) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses the response and, for SEND_REVIEW, either leaves the screen or shows the server's
     * error message, then hides the progress view.
     */
    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        try {
            // A null response becomes the text "null", which Gson parses to a null bean, so the
            // result handling below is skipped.
            String responseJson = String.valueOf(task.getJsonResponse());
            ResponseBean responseBean = new Gson().fromJson(responseJson, ResponseBean.class);
            if (responseBean != null) {
                ResponseDetail response = responseBean.getResponse();
                if (requestParam == Constants.RequestParam.SEND_REVIEW) {
                    // The result text is compared ignoring case. On success the screen is closed
                    // first and then a toast shows the order status from screen_data; any other
                    // result shows errorMsg instead.
                    if (response.result.equalsIgnoreCase("success")) {
                        AppGlobals.getInstance().mainActivity.onBackPressed();
                        Utility.displayToastMessage("" + responseBean.screen_data.getOrder_status());
                    } else {
                        Utility.displayToastMessage(response.errorMsg);
                    }
                }
            }
            if (null != progressBar) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Parse or field-access errors are only printed; no message is shown to the user.
            e.printStackTrace();
        }

    }

    /**
     * Hides the progress view and shows the no-internet message for any failed request, whatever
     * the cause.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (null != progressBar) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
        Utility.displayToastMessage(R.string.no_internet_alert);
    }


    @Override
    public void onClick(View v) {

        // Each case colours every star up to and including the tapped one and grays the rest. For
        // example, tapping star_three highlights stars one to three, grays four and five, and sets
        // ratingNum to 3. Tapping a lower star afterwards lowers the rating the same way.
        switch (v.getId()) {
            case R.id.star_one:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_three.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_four.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 1;
                break;
            case R.id.star_two:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_four.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 2;
                break;
            case R.id.star_three:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 3;
                break;
            case R.id.star_four:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(Color.parseColor("#ffb500"));
                rating_five.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 4;
                break;
            case R.id.star_five:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(Color.parseColor("#ffb500"));
                rating_five.setTextColor(Color.parseColor("#ffb500"));
                ratingNum = 5;
                break;
            // Only the five star ids are registered with this listener, so other ids leave the
            // rating unchanged.
            default:
                break;

        }
    }
}
