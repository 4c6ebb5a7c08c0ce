/*
 * An image view on Fresco's SimpleDraweeView that binds itself to one JSON item held by an
 * ancestor's ComponentHolder. XML attributes give parentDepth and the JSON key. getMyJson then
 * finds the item, sizes the view by its width/height ratio, loads image_url with a placeholder,
 * fade and circular progress drawable, and retries failed loads while the network is up. It also
 * sets the item's click action. For video or audio items it puts a centered icon over the image in
 * the parent and replaces the click with a video launch or an audio click that shows the buffering
 * view. setImageUri asks Fresco for downsized images on narrower screens, based on the item's
 * span.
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

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.bean.MPState;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import org.json.JSONObject;

public class FWParallaxImageView extends SimpleDraweeView implements ActionHandler {
	String attrText = null;
	/**
	 * Number of getParent steps from this view to the view whose tag is the ComponentHolder; 0
	 * means this view's own tag.
	 */
	int parentDepth = 0;
    float width;
	float height;
	String jsonKey = null;
	private final String mediaTypeKey = "media_type";
	private final String videoType = "video";
	private final String audioType = "audio";
	private ImageView mediaIconView;
	private final String videoUrlKey = "video_url";
	FrameLayout bufferingView;
	private ComponentHolder componentHolder;
    private boolean loaded = false;


	public FWParallaxImageView(Context context) {
		super(context);
	}

	public FWParallaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FWParallaxImageView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public FWParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	/**
	 * Walks parentDepth levels up to the view whose tag holds the ComponentHolder. Any exception
	 * after that ends binding with a logged error, leaving the view partly set up.
	 */
	public void getMyJson() {
		View parent = this;
		// The loop sits outside the try, so a depth past the root throws out of this method
		// instead of being logged.
		for (int i = 0; i < parentDepth; i++) {
			parent = (View) parent.getParent();
		}
		JSONObject json = null;
		try {
			componentHolder = (ComponentHolder) parent.getTag();

			if(componentHolder!=null){
				json = componentHolder.componentJsonObject.optJSONObject(jsonKey);
			}
			else{
				json = null;
			}
			if (json != null) {
				try {
					// A missing or non-numeric height or width falls back to 50, so when both are
					// missing the aspect ratio is 1.
					height = Float.parseFloat(json.optString("height"));
				} catch (NumberFormatException e) {
					height = 50;
				}
				try {
					width = Float.parseFloat(json.optString("width"));
				} catch (NumberFormatException e) {
					width = 50;
				}


                /*
                Fresco Initialize
                 */

                com.facebook.drawee.generic.GenericDraweeHierarchyBuilder builder =
                        new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources());

                // Rebuilt on every bind: the placeholder is center-cropped, the fade takes 500 ms,
                // and the circular progress drawable below is the progress image.
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = builder
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                        .setFadeDuration(500)
                        .setProgressBarImage(new CircularProgressDrawable())
                        .build();

                // After the hierarchy is set, the aspect ratio is width/height. For example, 300
                // by 150 gives 2, so the view is twice as wide as it is tall.
                setHierarchy(hierarchy);

                /*
                Fresco Initialize Ends
                 */




                setAspectRatio(width / height);

                    /* Binding the ImageUrl */

                try {

                    // getString throws when image_url is absent. The catch below logs it and
                    // binding goes on to the click action.
                    if (json.getString("image_url") != null && !json.getString("image_url").isEmpty() ){
                        String imageUrl = json.getString("image_url");

                        //Fix for the white spaces in the URL

                        if(imageUrl.contains(" ")){

                            imageUrl = imageUrl.replace(" ","%20");

                        }

                        final Uri imageUri =  Uri.parse(imageUrl);

                        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener =
                                new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

                                    // The same listener object is passed to each retry, so this
                                    // count carries across attempts. The check is <= 3 before the
                                    // increment, which allows four retries after the first try.
                                    int retryCount = 0;
                                    @Override
                                    public void onFinalImageSet(String s, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                                        if (imageInfo == null) {
                                            return;
                                        }
                                        imageInfo.getQualityInfo();
                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {

                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                //Retry showing the images

                                        if((AppUtils.isNetworkAvailable(getContext()) && this.retryCount <= 3)){

                                            this.retryCount++;
                                            // Passes this same listener again so later failures
                                            // keep counting. Failures while offline are not
                                            // retried.
                                            setImageUri(this, imageUri);

                                        }

                                    }
                                };
                        // first trial
                        setImageUri(listener,imageUri);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                /* Binding the ImageUrl Ends */

					final int actionTypeId = json.optInt("action_type_id");
					final String actionData = json.optString("action_data");
					final String actionMessage = json.optString("action_message");
					// An absent or zero action_type_id means no click action, also when the view
					// had one for an earlier item.
					if (actionTypeId != 0) {
						setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The action values are captured when the view binds, so a click
								// uses the item as it was then.
								AppGlobals.getInstance().mainActivity.handleAction(
										FWParallaxImageView.this, actionTypeId,
										actionData, actionMessage, componentHolder,
										jsonKey);
							}
						});
					} else {
						setOnClickListener(null);
					}


                    // media_type must be exactly "video", while "audio" matches in any case.
                    if (json.optString(mediaTypeKey).equals(
                            videoType) || json.optString(mediaTypeKey).equalsIgnoreCase(audioType)) {

						String mediaType = json.optString(mediaTypeKey);

						ViewGroup containmentViewGroup = ((ViewGroup)this.getParent());
						// Takes the parent's last child as an icon left by an earlier bind and
						// removes it, so rebinding does not stack icons. FWParallaxImageView children are
						// kept.
						View playButton = (((ViewGroup) this.getParent())).getChildAt(((ViewGroup) this.getParent()).getChildCount() - 1);

						if (playButton instanceof ImageView && !(playButton instanceof FWParallaxImageView)) {

							((ViewGroup) this.getParent()).removeView(playButton);
                            Log.e("MUSIC", "DELETED VIEW");
						}

						// A new icon is made on each bind and centered over the image by
						// FrameLayout gravity.
						mediaIconView = new ImageView(getContext());
						FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						iconParams.gravity = Gravity.CENTER;
						mediaIconView.setLayoutParams(iconParams);

						float scale = getResources().getDisplayMetrics().density;
						// 50 dp a side, truncated rather than rounded: 100 px at density 2.
						mediaIconView.getLayoutParams().width = (int) (50 * scale);
						mediaIconView.getLayoutParams().height = (int) (50 * scale);

						// The icon is added only when video_url is non-empty. For audio items the
						// same video_url key holds the audio address.
						if (mediaType.equalsIgnoreCase(videoType) && !(json.optString(videoUrlKey)).isEmpty()) {
							containmentViewGroup.addView(mediaIconView);
                            mediaIconView.setImageResource(R.drawable.video_button);
                            // Replaces the action click listener set above, so a media item opens
                            // the video instead.
                            setVideoClickListener(json.optString(videoUrlKey));
                        } else if(mediaType.equalsIgnoreCase(audioType) && !(json.optString(videoUrlKey)).isEmpty()) {
                            Log.e("MUSIC","ADDED ");
							containmentViewGroup.addView(mediaIconView);
                            mediaIconView.setImageResource(R.drawable.audio_button);
                            bindAudioClick((json.optString(videoUrlKey)), mediaIconView);
                            // Each audio bind installs a fresh MPState, which the click handler
                            // reads and updates.
                            AppGlobals.getInstance().mpState = new MPState();

                            // Looks up bufferingView in the parent; the cast and the visibility
                            // check below expect it to be found.
                            bufferingView = (FrameLayout) (((View) this.getParent()).findViewById(R.id.bufferingView));

							// Keeps the icon hidden while buffering is already showing, for
							// example when the view rebinds during loading.
							if (bufferingView.getVisibility() == View.VISIBLE) {
                                mediaIconView.setVisibility(View.GONE);
                            }
                        }


					}


				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Only the first click for each MPState shows the buffering view, hides the icon and sets
     * initialize. Later clicks with network do nothing more here.
     */
    private void bindAudioClick(final String audioUrl,final ImageView iconView) {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				// An empty URL and a missing network both lead to the same toast.
				if(!audioUrl.isEmpty() && AppUtils.isNetworkAvailable(getContext())){
					if (!AppGlobals.getInstance().mpState.initialize) {
						bufferingView.setVisibility(View.VISIBLE);
						iconView.setVisibility(View.GONE);
						AppGlobals.getInstance().mpState.initialize = true;
					}
				} else{
					Toast.makeText(getContext(), "INTERNET PROBLEM",Toast.LENGTH_LONG).show();
				}
            }
        });
    }

	/**
	 * Reads indexes 0, 1 and 3 of the TextViewPlus styleable; index 2 is not read.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				ComponentLayouts.Styleables.TextViewPlus);
		try {
			attrText = a.getString(0);
			parentDepth = a.getInt(1, 0);
			jsonKey = a.getString(3);
		} catch (Exception e) {

		}
		// Runs after the try even when reading failed. The defaults then remain: parentDepth 0 and
		// a null key.
		a.recycle();
	}

    public void setVideoClickListener(final String videoUrl){

        // Opens YoutubeVideoActivity with the URL as MEDIA_URL. The intent is built on the app
        // context but started from mainActivity.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				if(!"".equals(videoUrl)){

                    Intent i = new Intent(AppGlobals.getInstance().context, YoutubeVideoActivity.class);
                    i.putExtra("MEDIA_URL", videoUrl);
                    AppGlobals.getInstance().mainActivity.startActivity(i);
                }
            }
        });
    }

    /**
     * Called only after getMyJson found a holder, which componentHolder below relies on.
     */
    public void setImageUri(com.facebook.drawee.controller.ControllerListener listener, Uri imageUri){

        // Downsizing applies only when the screen is narrower than dimension_1080 and
        // componentType is not 32. Otherwise the image loads without resize options.
        if(AppUtils.getScreenWidth()<AppGlobals.getInstance().context.getResources().getDimension(R.dimen.dimension_1080) && componentHolder.component.componentType != 32){

            int span = 2;
            try {
                // optInt gives 0 for a missing span, which becomes 1. Only an exact 2 stays 2.
                span = componentHolder.componentJsonObject.optInt("span");

                if(span!=2) span=1;
                if(componentHolder.component.componentType==32) span=2;

            }catch (Exception e){
                span=2;
            }

            Log.e("URIIMAGE",imageUri.toString());
            int height = 0;
            int width  = 0;
            // Span 2 asks for full width by half width: a 720 px screen gives 720 x 360. Span 1
            // asks for a half-width square, 360 x 360.
            if(span==2){
                width = AppUtils.getScreenWidth() ;
                height = width/2 ;
            }

            else{
                width  = AppUtils.getScreenWidth()/2 ;
                height = AppUtils.getScreenWidth()/2 ;
            }


            // ResizeOptions let Fresco decode near the requested size instead of at full
            // resolution.
            com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(imageUri)
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height))
                    .build();

            // setOldController lets Fresco reuse the current controller for the new request.
            setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setOldController(getController())
                    .setControllerListener(listener)
                    .setImageRequest(imageRequest)
                    .build());

        }
        else
        {

            setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setOldController(getController())
                    .setControllerListener(listener)
                    .build());

        }

    }


    /**
     * Fresco drives this drawable through levels 0–10000, shown as a clockwise arc over a full
     * gray ring.
     */
    private class CircularProgressDrawable extends Drawable {

            int level = 0;
            boolean indeterminate = false;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int offset = 0;
            private int radius = 20;
           int trackColor;
            int progressColor;
        Rect bounds;
        public CircularProgressDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);

            trackColor = AppUtils.parseColor("#f7f6f6");
            progressColor = AppUtils.parseColor("#bebebe");



        }

        @Override
        public void draw(Canvas canvas) {
            if (indeterminate && level == 0) {
                return;
            }
             // Stored in the field because drawTrack reads bounds from there.
             bounds = getBounds();
            // The radius is 70 when the bounds are at least 160 px each way. Otherwise it is half
            // the smaller side less 5: 100 x 120 gives (100 - 10) / 2 = 45.
            int radius = 70;
            if (bounds.width()  >= 160 && bounds.height() >= 160) {
                // It's fine!
            } else {
                int minDimension = Math.min(bounds.width(), bounds.height());
                radius = (minDimension - 10) / 2;
            }
            int max = 10000;
            // The track is drawn first so the progress arc lands on top; both share the one stroke
            // paint.
            drawTrack(canvas, max, trackColor, radius);
            drawProgress(canvas, level, progressColor, radius);
        }

        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Opacity follows the alpha of the paint's current color.
            return com.facebook.drawee.drawable.DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level) {
            this.level = level;
            // Redraws so the arc follows each level change from Fresco.
            invalidateSelf();
            return true;
        }

        private void drawTrack(Canvas canvas, int max, int color, int radius) {

            int centerX = bounds.centerX();
            int centerY = bounds.centerY();

            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        private void drawProgress(Canvas canvas, int level, int color, int radius) {
            Rect bounds = getBounds();
            // Level 2500 gives 90 degrees. The start angle of 270 is the top of the circle, and
            // the arc sweeps clockwise from there.
            int sweepAngle = 360 * level / 10000;
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();
            paint.setColor(color);

            canvas.drawArc(
                    new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
                    270,
                    sweepAngle,
                    false,
                    paint);
        }

    }


}
