/*
 * A Fresco image view that binds itself to one JSON object of the component it sits in and turns
 * it into a rounded image, a click action and, for media items, an overlaid play button.
 * readAttributes runs in the XML constructors and fixes parentDepth, jsonKey and the corner radii.
 * getMyJson runs on every attach: it walks parentDepth parents up to the view whose tag is a
 * ComponentHolder and reads the object under jsonKey. From that object the view builds its
 * hierarchy and aspect ratio, then hands the URL to loadImage, which picks full or downsampled
 * decoding from the screen width and the component's span. Audio items share playback state
 * through AppGlobals.mpState, which each audio bind replaces.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.bean.MPState;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import org.json.JSONObject;

public class FWToggleImageView extends SimpleDraweeView implements ActionHandler {

    /**
     * Size read from the JSON object; only their ratio is used, as the aspect ratio of the view.
     */
    float width, height;
    public String text;
    /**
     * Number of getParent hops from this view to the one whose tag holds the ComponentHolder: 0
     * means this view's own tag, 2 its grandparent.
     */
    public int parentDepth = 0;
    /**
     * Key of the child object in componentJsonObject that describes this image; set from attribute
     * index 3.
     */
    public String jsonKey = null;
    public ComponentHolder componentHolder;
    public final String mediaTypeKey = "media_type";
    public final String videoType = "video";
    public final String videoUrlKey = "video_url";
    private final String audioType = "audio";

    /**
     * Corner radii in pixels, converted from the dp attribute values in readAttributes.
     */
    int borderTop = 0;
    int borderBottom = 0;
    int borderLeft = 0;
    int borderRight = 0;
    /**
     * Play button overlaid on the image for media items; a new one is created on each bind that
     * reaches the media branch.
     */
    public ImageView buttonView;
    public boolean enabled = false;

    /**
     * Found by id in the parent during an audio bind; bindAudioPlayback's click handler shows it.
     */
    FrameLayout bufferingView;

    public FWToggleImageView(Context context) {
        super(context);
    }

    public FWToggleImageView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Only the XML-inflation constructors read attributes, so views built in code keep parentDepth
     * 0, a null jsonKey and square corners.
     */
    public FWToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWToggleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding on each attach lets the view pick up whatever ComponentHolder the ancestor
        // carries at that moment.
        getMyJson();
    }

    /**
     * Each step builds on the one before it. The holder is needed for the hierarchy and for
     * loadImage, and imageObject for the URL, the click action and the media button. Any
     * exception, including a failed cast of the tag, ends in the silent outer catch, and the later
     * steps are then left undone.
     */
    public void getMyJson() {
        View view = this;
        for (int i = 0; i < parentDepth; i++) {
            view = (View) view.getParent();
        }
        try {
            componentHolder = (ComponentHolder) view.getTag();
            if (componentHolder != null) {
                JSONObject imageObject = componentHolder.componentJsonObject.optJSONObject(jsonKey);
                if (imageObject != null) {
                    // A missing or non-numeric value, such as the empty string optString returns
                    // for an absent key, falls back to 50; with both absent the ratio is 50/50 =
                    // 1.
                    try {
                        height = Float.parseFloat(imageObject.optString("height"));
                    } catch (NumberFormatException e) {
                        height = 50;
                    }
                    try {
                        width = Float.parseFloat(imageObject.optString("width"));
                    } catch (NumberFormatException e) {
                        width = 50;
                    }
                }

                // Fresco takes radii in the order top-left, top-right, bottom-right, bottom-left,
                // so borderLeft, borderRight, borderBottom and borderTop land on those corners in
                // that order.
                com.facebook.drawee.generic.RoundingParams roundingParams = new com.facebook.drawee.generic.RoundingParams()
                        .setCornersRadii(borderLeft, borderRight, borderBottom, borderTop);

                com.facebook.drawee.generic.GenericDraweeHierarchyBuilder builder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources());
                // Component type 20 fits the actual image inside the bounds with FIT_CENTER, and
                // other types keep the builder's default scaling. Both use the placeholder, the
                // LoadingDrawable progress ring and a 500 ms fade.
                setHierarchy(componentHolder.component.componentType != 20 ?
                        builder.setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                                .setRoundingParams(roundingParams)
                                .setFadeDuration(500).setProgressBarImage(new LoadingDrawable()).build()
                        :
                        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(roundingParams)
                                .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                                .setFadeDuration(500).setProgressBarImage(new LoadingDrawable()).build());
                // Fresco derives the height from the width with this ratio. For width 300 and
                // height 150 the ratio is 2.0, so a 400 px wide view is 200 px tall.
                setAspectRatio(width / height);

                try {
                    // getString returns the text "null" for a JSON null, so both that literal and
                    // an empty URL hide the view instead of loading an image.
                    if (!"null".equals(imageObject.getString("image_url")) && !imageObject.getString("image_url").isEmpty()) {
                        String image_url = imageObject.getString("image_url");
                        // Spaces are percent-encoded before parsing, so "a b.jpg" becomes
                        // "a%20b.jpg"; other characters pass through unchanged.
                        if (image_url.contains(" ")) {
                            image_url = image_url.replace(" ", "%20");
                        }

                        final Uri imageUri = Uri.parse(image_url);

                        // One listener instance serves the first load and all of its retries, so
                        // retryCount counts across them.
                        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> controllerListener =
                                new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

                            int retryCount = 0;

                            @Override
                            public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // Evict the failed image from the disk caches and retry while online
                                com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                                // Removes any entry stored under the URI string from the
                                // small-image disk cache too, before the retry is issued.
                                com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                                // The check runs before the increment, so with the network up a
                                // failing image is reloaded up to four times (retryCount 0 through
                                // 3), after which failures are left alone.
                                if (AppUtils.isNetworkAvailable(getContext()) && retryCount <= 3) {
                                    retryCount++;
                                    loadImage(this, imageUri);
                                }

                            }

                            @Override
                            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                                if (imageInfo != null) {
                                    imageInfo.getQualityInfo();
                                }
                            }

                        };

                        // shown again when an earlier item without an image had hidden it
                        setVisibility(VISIBLE);
                        // loadImage needs componentHolder, assigned above, to choose the decode
                        // size.
                        loadImage(controllerListener, imageUri);

                    } else {
                        // An unusable URL hides the whole view, but the click action and media
                        // button below are still bound.
                        setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON error, such as a missing image_url key, also hides the view and
                    // then moves on to the click binding.
                    setVisibility(GONE);
                }

                // optInt gives 0 for a missing key, and 0 means no click action is bound, also when
                // the view had one for an earlier item.
                final int actionTypeId = imageObject.optInt("action_type_id");
                final String actionData = imageObject.optString("action_data");
                final String actionMessage = imageObject.optString("action_message");
                // A media item's click listener set further down replaces this one, since a view
                // keeps only one OnClickListener.
                if (actionTypeId != 0)
                    setOnClickListener((new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppGlobals.getInstance().mainActivity.handleAction(FWToggleImageView.this, actionTypeId, actionData, actionMessage, componentHolder, jsonKey);
                        }
                    }));
                else
                    setOnClickListener(null);

                // Only the exact lowercase "video" enters here, while "audio" matches in any case;
                // the inner checks then pick the branch.
                if ((imageObject.optString(mediaTypeKey).equals(videoType))
                        ||
                        (imageObject.optString(mediaTypeKey).equalsIgnoreCase(audioType))) {
                    String mediaType = imageObject.optString(mediaTypeKey);

                    // Remove a previously added button at the end of the layout
                    if (((ViewGroup) getParent()).getChildAt(((ViewGroup) getParent()).getChildCount() - 1)
                            instanceof ImageView && !(((ViewGroup) getParent()).getChildAt(((ViewGroup) getParent()).getChildCount() - 1) instanceof FWToggleImageView))
                    {
                        // FWToggleImageView children are excluded, so only a plain trailing ImageView is
                        // removed, at most one per pass.
                        ViewGroup parent = ((ViewGroup) getParent());
                        parent.removeView(((ViewGroup) getParent()).getChildAt(((ViewGroup) getParent()).getChildCount() - 1));

                        Log.e("MUSIC","DELETED VIEW");

                    }


                    // The button is appended below as the parent's last child, which is the
                    // position the removal check above inspects on the next bind.
                    buttonView = new ImageView(getContext());

                    // Centering depends on the parent honoring FrameLayout gravity, so that the
                    // button sits over the middle of the image.
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    buttonView.setLayoutParams(params);
                    float scale = getResources().getDisplayMetrics().density;
                    // The button is 50 dp converted to pixels, so at density 2.0 it is 100 px
                    // square.
                    buttonView.getLayoutParams().width = (int) (50 * scale);
                    buttonView.getLayoutParams().height = (int) (50 * scale);


                    // A media item without video_url gets no button and keeps the action click
                    // binding made above.
                    if (mediaType.equalsIgnoreCase(videoType)
                            &&
                            !imageObject.optString(videoUrlKey).isEmpty())
                    {
                        ViewGroup parent = ((ViewGroup) getParent());
                        parent.addView(buttonView);
                        final ImageView button = buttonView;
                        button.setImageResource(R.drawable.video_button);
                        // Replaces the action click listener with one that opens the video screen.
                        setVideoClickListener(imageObject.optString(videoUrlKey));

                    }
                    else if (mediaType.equalsIgnoreCase(audioType)
                            &&
                            !imageObject.optString(videoUrlKey).isEmpty())
                    {
                        Log.e("MUSIC","ADDED ");
                        ViewGroup parent = ((ViewGroup) getParent());
                        parent.addView(buttonView);
                        final ImageView button = buttonView;
                        button.setImageResource(R.drawable.audio_button);
                        // Audio URLs are read from the same video_url key as video, and the
                        // listener set here replaces the action listener.
                        bindAudioPlayback(imageObject.optString(videoUrlKey),button);

                        // A fresh MPState is stored globally, which clears the initialize flag
                        // checked by the click handler; every other audio view sees the same new
                        // state.
                        AppGlobals.getInstance().mpState = new MPState();
                        bufferingView = (FrameLayout) ((View) getParent()).findViewById(R.id.bufferingView);
                        // The button is hidden while the buffering view shows, which matches what
                        // the click handler does when playback starts.
                        if(bufferingView.getVisibility() == View.VISIBLE){
                            buttonView.setVisibility(View.GONE);
                        }


                    }


                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Indexes refer to positions in the styleable arrays. An absent attribute leaves the defaults:
     * null strings, depth 0 and radius 0. Each TypedArray is recycled before the next one is
     * obtained.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            text = a.getString(0);
            parentDepth = a.getInt(1, 0);
            jsonKey = a.getString(3);

        } catch (Exception e) {

        }
        a.recycle();

        a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.SelectableRoundedImageView);
        try {
            // Radii are given in whole dp and scaled to pixels, so 8 at density 3.0 gives 24 px.
            // Index 3 is top, 4 bottom, 1 left and 2 right.
            borderTop = (int) (a.getInt(3, 0) * AppUtils.getDensity(getContext()));
            borderBottom = (int) (a.getInt(4, 0) * AppUtils.getDensity(getContext()));
            borderLeft = (int) (a.getInt(1, 0) * AppUtils.getDensity(getContext()));
            borderRight = (int) (a.getInt(2, 0) * AppUtils.getDensity(getContext()));
        } catch (Exception e) {

        }
        a.recycle();
    }

    /**
     * The handler only starts the buffering display. On the first click after a fresh MPState it
     * shows bufferingView, hides the button and sets initialize, so later clicks change nothing
     * until the state is replaced. An empty URL or no network shows a toast instead.
     */
    private void bindAudioPlayback(final String videoUrl, final ImageView buttonImage) {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoUrl.isEmpty() || !AppUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "INTERNET PROBLEM", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!AppGlobals.getInstance().mpState.initialize) {
                    bufferingView.setVisibility(View.VISIBLE);
                    buttonImage.setVisibility(View.GONE);
                    AppGlobals.getInstance().mpState.initialize = true;

                }


            }
        });


    }

    /**
     * Opens YoutubeVideoActivity from the main activity, with the URL under the MEDIA_URL extra.
     */
    public void setVideoClickListener(final String videoUrl) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoUrl == "") {
                    return;
                }

                Intent intent = new Intent(AppGlobals.getInstance().mainActivity, YoutubeVideoActivity.class);
                intent.putExtra("MEDIA_URL", videoUrl);
                AppGlobals.getInstance().mainActivity.startActivity(intent);

            }
        });
    }


    /**
     * Screens at least as wide as the dimension_1080 resource in pixels, and type 32 components,
     * decode at full size. All others ask the pipeline to downsample to a size derived from the
     * screen width and span. setOldController lets Fresco reuse the current controller.
     */
    public void loadImage(com.facebook.drawee.controller.ControllerListener controllerListener, Uri imageUri) {

        if (AppUtils.getScreenWidth() >= AppGlobals.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_1080)
                ||
                componentHolder.component.componentType == 32) {

            setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setOldController(getController())
                    .setControllerListener(controllerListener)
                    .build());
        } else {

            // Span of the component: 2 is full width, anything else half width

            int width = 2;

            try {

                // optInt returns 0 for a missing span, which the next check maps to 1, so only an
                // explicit 2 gives full width.
                width = componentHolder.componentJsonObject.optInt("span");

                if (width != 2) {
                    width = 1;
                }

                if (componentHolder.component.componentType == 32) {
                    width = 2;
                }
            }
            catch (Exception e) {
                width = 2;
            }

            Log.e("URIIMAGE", imageUri.toString());

            int final_image_width = 0;

            int image_height = 0;

            // On a 720 px screen, span 2 requests 720 x 360 and span 1 requests 360 x 360.
            if(width == 2){

                final_image_width = AppUtils.getScreenWidth();
                image_height = final_image_width/2;

            }
            else {
                final_image_width = AppUtils.getScreenWidth()/2;
                image_height = AppUtils.getScreenWidth()/2;

            }

            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(final_image_width, image_height))
                    .build();

            // setImageRequest, applied after setUri, makes the resized request the one this
            // controller loads.
            setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setOldController(getController())
                    .setControllerListener(controllerListener)
                    .setImageRequest(request)
                    .build());

        }
    }

    /**
     * Progress ring used as the hierarchy's progress bar. Fresco sets its level from 0 to 10000 as
     * the image loads, and each draw paints a light full circle and then a darker arc for the
     * current level.
     */
    private class LoadingDrawable extends Drawable {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int level = 0;
        boolean indeterminate = false;
        private int startAngle = 0;
        private int sweepAngle = 20;
        int backgroundColor, progressColor;
        Rect bounds;

        public LoadingDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            // Stroke style with width 5 draws the circle and arc as outlines rather than filled
            // discs.
            paint.setStrokeWidth(5);

            backgroundColor = AppUtils.parseColor("#f7f6f6");
            progressColor = AppUtils.parseColor("#bebebe");
        }

        @Override
        public void draw(Canvas canvas) {
            if (indeterminate && level == 0) {
                return;
            }
            int radius = 70;
            bounds = getBounds();
            // The default radius of 70 fits bounds of 160 or more. Smaller bounds shrink it to
            // half the shorter side minus a 10 px margin, so 120 x 200 gives (120 - 10) / 2 = 55.
            if (bounds.width() < 160 || bounds.height() < 160) {
                radius = (Math.min(bounds.width(), bounds.height()) - 10) / 2;
            }
            drawBackground(canvas, 10000, backgroundColor, radius);
            drawProgress(canvas, level, progressColor, radius);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * Opacity comes from the paint's current color, which is whichever color the last draw
         * set.
         */
        @Override
        public int getOpacity() {
            return com.facebook.drawee.drawable.DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        /**
         * Storing the level and invalidating makes the ring redraw as each progress report
         * arrives.
         */
        @Override
        protected boolean onLevelChange(int level) {
            this.level = level;
            invalidateSelf();
            return true;
        }

        private void drawBackground(Canvas canvas, int maxLevel, int color, int radius) {
            int centerX = this.bounds.centerX();
            int centerY = this.bounds.centerY();
            this.paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, this.paint);
        }

        private void drawProgress(Canvas canvas, int level, int color, int radius) {
            Rect bounds = getBounds();
            // Level maps linearly to degrees, so 5000 gives 180, a half ring. The arc starts at
            // 270, the top of the circle, and runs clockwise.
            int sweep = (level * 360) / 10000;
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();
            paint.setColor(color);

            RectF arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(arcRect, 270, sweep, false, paint);
        }
    }
}
