/*
 * Shows a remote image for one field of a component's JSON, sizes and rounds it, wires its click
 * action and, for video entries, manages an offline copy of the mp4 through the system
 * DownloadManager. On attach, getMyJson climbs to the ancestor whose tag is a ComponentHolder,
 * reads the sub-object named by attrSubtitle, builds the Fresco hierarchy and controller, and
 * installs click handlers. For mp4 videos it shows an overlay icon and calls checkVideoCache,
 * which looks the URL up in the shared AppGlobals videos list and then either arms the icon to
 * enqueue a download or lets handleDownloadStatus and checkDownloadState grey the icon while a
 * download is pending or hide it once the file is ready. The videos list and the download ids in
 * preferences are shared by all instances, and updateIconState(true, ...) drops an entry from that
 * list, which setVideoClickListener relies on to choose between the remote URL and the local file.
 */
package com.dortevel.master.widget;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.activity.VideoActivity;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.bean.Video;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fresco drawee that also acts as an ActionHandler, so the main activity's handleAction receives
 * it as the source view of a tap.
 */
public class FWImageView extends SimpleDraweeView implements ActionHandler
{

    /**
     * Image address after spaces are escaped; for action type 11 it also becomes the action data
     * sent on the overlay's click.
     */
    String imageUrl;
    String actionData;

    /**
     * ComponentHolder read from the tag of targetView on each attach; its component type, JSON and
     * click bookkeeping drive the rest of the class.
     */
    public ComponentHolder viewTag;

    /**
     * Filled from the TextViewPlus styleable in readAttributes; attrTextMode is the number of
     * parent hops to the tagged view, and attrSubtitle is the key of this image's sub-object in
     * the component JSON.
     */
    public String attrText = null;
    public int attrTextMode = 0;
    public String attrSubtitle = null;
    /**
     * Keys and values matched against the image's JSON to detect media entries; "video" is
     * compared exactly, "audio" without regard to case.
     */
    public final String mediaTypeKey = "media_type";
    public final String videoMediaType = "video";
    private final String audioMediaType = "audio";
    public final String videoUrlKey = "video_url";

    public boolean clickPending = false;

    /**
     * Width and height taken from the JSON, used only for their ratio in setAspectRatio.
     */
    float fixedWidth;
    float fixedHeight;

    /**
     * Start as layout attributes but are rewritten by applyCornerRadius: a positive attribute
     * becomes card_corner_radius times density, anything else becomes 0.
     */
    int cornerRadiusBottomLeft = 0;
    int cornerRadiusBottomRight = 0;
    int cornerRadiusTopLeft = 0;
    int cornerRadiusTopRight = 0;

    Uri imageUri = null;
    /**
     * Cleared by prepareDownload when a matching video already has currentClicked == 1.
     */
    boolean canDownload = true;
    /**
     * Overlay icon from the inflated video layer; it is assigned only for mp4 URLs, before
     * checkVideoCache, and setListener, setDownloadManager and updateIconState all dereference it.
     */
    ImageView videoIcon;

    com.facebook.drawee.controller.ControllerListener controllerListener;
    com.facebook.imagepipeline.request.ImageRequest imageRequest;
    /**
     * Ancestor reached by walking attrTextMode parents from this view; its tag holds the component
     * data and its click listener may be redirected to this image.
     */
    View targetView;


    public FWImageView(Context context)
    {
        super(context);
    }

    /**
     * Both attribute-taking constructors read the styleable values, so inflated instances know
     * their JSON key and corner flags before getMyJson runs.
     */
    public FWImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FWImageView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    /**
     * Rebinding on every attach keeps the image, listeners and video overlay in step with whatever
     * ComponentHolder the ancestor currently carries, for example after a recycled view gets a new
     * tag.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getMyJson();
    }


    /**
     * Every failure inside, such as a missing tag, a wrong cast or a null sub-object, is caught by
     * the outer handler and leaves the view only partly set up.
     */
    public void getMyJson()
    {
        targetView = this;
        // With attrTextMode 0 the target is this view; with 2 it is the grandparent.
        for(int i = 0; i < attrTextMode; i++)
            targetView = (View) targetView.getParent();


        try
        {
            viewTag = (ComponentHolder) targetView.getTag();

            if(viewTag != null)
            {
                // optJSONObject gives null when the key is absent or not an object; the size and
                // URL steps below are then skipped or fail into the catch blocks.
                JSONObject json = viewTag.componentJsonObject.optJSONObject(attrSubtitle);


                // Runs before the RoundingParams are built so the radii reflect this component's
                // card_corner_radius rather than the raw attribute values.
                applyCornerRadius(viewTag.componentJsonObject);

                if(json != null)
                {
                    try
                    {
                        // optString returns an empty string for a missing key, and parseFloat of
                        // it throws, so a missing or non-numeric size falls back to 50.
                        fixedHeight = Float.parseFloat(json.optString("height"));
                    } catch(NumberFormatException e)
                    {
                        fixedHeight = 50;
                    }

                    try
                    {
                        fixedWidth = Float.parseFloat(json.optString("width"));
                    } catch(NumberFormatException e)
                    {
                        fixedWidth = 50;
                    }
                }

                // RoundingParams take the radii clockwise from the top-left corner, hence the
                // reordering of the four fields.
                com.facebook.drawee.generic.RoundingParams roundingParams = new com.facebook.drawee.generic.RoundingParams().setCornersRadii(cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomRight, cornerRadiusBottomLeft);
                com.facebook.drawee.generic.GenericDraweeHierarchyBuilder builder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources());

                // Components of type 20 get FIT_CENTER with no retry image or progress ring; all
                // others keep Fresco's default scale type and show a retry image and the
                // ring-shaped ProgressDrawable while loading.
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = viewTag.component.componentType == 20 ?
                        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                .setRoundingParams(roundingParams)
                                .setFadeDuration(500)
                                .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                                .build()
                        :
                        builder.setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                                .setRoundingParams(roundingParams)
                                .setFadeDuration(500)
                                .setRetryImage(ContextCompat.getDrawable(getContext(), R.drawable.error_image), ScalingUtils.ScaleType.CENTER_CROP)
                                .setProgressBarImage(new ProgressDrawable())
                                .build();

                setHierarchy(hierarchy);

                // Example: a width of 300 and a height of 150 give an aspect ratio of 2.0, so the
                // view is twice as wide as it is tall.
                setAspectRatio(fixedWidth / fixedHeight);




                try
                {
                    // getString throws JSONException when image_url is missing; the local catch
                    // absorbs it so the action and media handling below still run.
                    if(json.getString("image_url") != null && !json.getString("image_url").isEmpty())
                    {
                        imageUrl = json.getString("image_url");

                        if(imageUrl.contains(" "))
                        {

                            // A URL such as "a b.jpg" becomes "a%20b.jpg" before parsing, since
                            // the raw space is not kept as part of a valid URI.
                            imageUrl = imageUrl.replace(" ", "%20");

                        }

                        imageUri = Uri.parse(imageUrl);
                        final Uri uri = imageUri;
                         // The listener's failure path reloads through setImageController passing
                         // itself, so one retryCount is shared across every reload of this URI.
                         controllerListener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>()
                            {
                                // Reloads happen while the count is 0 through 3, giving at most
                                // four extra attempts per listener, and only while a network
                                // connection is reported.
                                int retryCount = 0;

                                @Override
                                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim)
                                {
                                    if(imageInfo == null)
                                    {
                                        return;
                                    }
                                    imageInfo.getQualityInfo();
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable)
                                {
                                    // drop the cached copies so that a retry loads the image again
                                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));

                                    // Without a network a reload would fail again at once, so the
                                    // image stays on the retry placeholder instead.
                                    if(AppUtils.isNetworkAvailable(getContext()))
                                    {
                                        if(retryCount <= 3)
                                        {
                                            retryCount += 1;
                                            setImageController(this, uri);
                                        }
                                    }

                                }

                                @Override
                                public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo)
                                {

                                }
                            };

                            setImageController(controllerListener, imageUri);
                        }
                    }
                     catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                // optInt yields 0 when action_type_id is missing or not numeric, which means no
                // click action is installed.
                int actionType = json.optInt("action_type_id");
                actionData = json.optString("action_data");
                final String actionMessage = json.optString("action_message");

                if(actionType != 0)
                {
                    if(actionData != null && !actionData.isEmpty())
                    {
                        if(targetView != null)
                        {
                            try
                            {
                                // The redirect is only touched when the ancestor already has a
                                // click listener, read via reflection; if reflection fails the
                                // exception is swallowed and the ancestor is left as it is.
                                if(getClickListener(targetView) != null)
                                {
                                            /*
                                            if a listener is already set on the target view
                                            */

                                    if(viewTag.childClickEnabled)
                                    {

                                        // A listener installed for different action data is
                                        // removed; when the stored data matches, the existing
                                        // redirect is kept.
                                        if(!actionData.equals(viewTag.actionData))
                                        {
                                                    /*
                                                    if actiondata is diiferent then remove previuos listerner
                                                     */
                                            targetView.setOnClickListener(null);
                                        }
                                    } else
                                    {
                                        // Records that the ancestor now forwards to a child and
                                        // for which action data, so later images in the same
                                        // component can compare against it.
                                        viewTag.childClickEnabled = true;
                                        viewTag.actionData = actionData;
                                        // A tap on the ancestor runs performClick on this image,
                                        // which fires the handler this view installs below.
                                        targetView.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                performClick();
                                            }
                                        });
                                    }
                                }
                            } catch(Exception e)
                            {

                            }
                        }


                        // For type 11 the tap target is a separate overlay added to the parent
                        // rather than the image itself, and the action data becomes the image URL.
                        if(actionType == 11)
                        {
                            actionData = imageUrl;
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.RIGHT;
                            // Assumes the direct parent is a FrameLayout; otherwise the cast fails
                            // and the outer catch ends getMyJson, skipping the media handling.
                            FrameLayout frameLayout = (FrameLayout) getParent();

                            // The label uses the app's icon typeface and the character in
                            // FONT_ICON_SHARE, sized 16 via getScaledTextSize and tinted with the
                            // theme colour.
                            TextView share = new TextView(AppGlobals.getInstance().context);
                            share.setTypeface(AppGlobals.getInstance().fonts.getIconTypeface());
                            String FONT_ICON_SHARE = "\ue906";
                            share.setText(FONT_ICON_SHARE);
                            share.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getScaledTextSize(16));
                            share.setTextColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()));
                            share.setLayoutParams(lp);
                            int shareViewRightPadding = (int) AppUtils.dpToPx(5);
                            share.setPadding(shareViewRightPadding, shareViewRightPadding, shareViewRightPadding, shareViewRightPadding);
                            // Added on each attach that reaches this branch, and not removed by
                            // this class.
                            frameLayout.addView(share);

                            share.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    AppGlobals.getInstance().mainActivity.handleAction(FWImageView.this, actionType, actionData, actionMessage, viewTag, attrSubtitle);
                                }
                            });
                        }

                    }



                    // Runs even when action_data is empty, so any non-zero type other than 11
                    // makes the image itself tappable.
                    if(actionType != 11)
                    {
                        setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                                AppGlobals.getInstance().mainActivity.handleAction(FWImageView.this, actionType, actionData, actionMessage, viewTag, attrSubtitle);


                            }
                        });
                    }
                }

                // A video entry installs its own click listener further down, which replaces the
                // action listener set above because a view holds one OnClickListener.
                if(json.optString(mediaTypeKey).equals(videoMediaType) || json.optString(mediaTypeKey).equalsIgnoreCase(audioMediaType))
                {

                    String mediaType = json.optString(mediaTypeKey);
                    // The last child of the parent is taken to be a previously added overlay;
                    // removing it stops overlays from piling up when the view is attached again.
                    ViewGroup parent = (ViewGroup) getParent();
                    View lastView = ((ViewGroup) getParent()).getChildAt(((ViewGroup) getParent()).getChildCount() - 1);

                    if(lastView instanceof FrameLayout)
                    {
                        ((ViewGroup) getParent()).removeView(lastView);
                        Log.e("MUSIC", "DELETED VIEW");
                    }

                    LayoutInflater mInflater = LayoutInflater.from(getContext());
                    // Inflated with no parent, and for audio never attached, so for audio entries
                    // this step only removes the old overlay.
                    FrameLayout mainView = (FrameLayout) mInflater.inflate(R.layout.video_layer, null);

                    // The overlay is added only for video with a non-empty video_url.
                    if(mediaType.equalsIgnoreCase(videoMediaType) && !json.optString(videoUrlKey).isEmpty())
                    {


                        parent.addView(mainView);

                        String url = json.optString(videoUrlKey);
                        // Only mp4 links get the download icon and cache check; checkVideoCache
                        // needs videoIcon, which is assigned just before it.
                        if(AppUtils.getFileExtension(url).equalsIgnoreCase("mp4"))
                        {
                            videoIcon = (ImageView) mainView.findViewById(R.id.videoIcon);
                            videoIcon.setVisibility(VISIBLE);
                            Log.e("VIDEO", "icon Set " + url);
                            checkVideoCache(url);

                        }
                        // Installed for every non-empty video URL, mp4 or not, after the overlay
                        // so taps on the image open the player.
                        setVideoClickListener(json.optString(videoUrlKey));
                    }


                }
            }
        }


        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Matches the URL case-insensitively against the shared videos list, creating that list when
     * it is null. A known entry with no file on disk is armed for download unless inQueue is set,
     * in which case its download status is checked; a known entry with a file on disk goes
     * straight to status checking. An unknown URL gets a fresh entry and follows the same rule
     * based on whether the file exists.
     */
    public void checkVideoCache(final String videoUrl)
    {

        Log.e("VIDEO", "check Video in array " + videoUrl);
        if(AppGlobals.getInstance().videos == null)
        {
            Log.e("VIDEO", "array size = null " + videoUrl);
            AppGlobals.getInstance().videos = new ArrayList<Video>();
        }

        // Set when the URL is not in the list, whether the list was empty or no entry matched.
        boolean fileNotFound = false;

        if(AppGlobals.getInstance().videos.size() != 0)
        {

            boolean videoFound = false;
            for(int i = 0; i < AppGlobals.getInstance().videos.size(); i++)
            {
                Log.e("VIDEO", "for loop for checking file exist in array ");
                Video video = AppGlobals.getInstance().videos.get(i);
                if(videoUrl.equalsIgnoreCase(video.videoUrl))
                {
                    Log.e("VIDEO", "file exist in array " + video.name);
                    File file = new File(video.videoLocalPath);
                    // A missing file that is not queued means nothing has been downloaded yet, so
                    // the icon must start a download on tap.
                    if(!file.exists())
                    {
                        if(!video.inQueue)
                        {
                            Log.e("VIDEO", "set listner no file exist " + video.name);
                            int permission =
                                    ContextCompat.checkSelfPermission(AppGlobals.getInstance().mainActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Without the storage permission prepareDownload first tries to obtain
                            // it; with it the icon is armed directly and the click marker cleared.
                            if(permission != PackageManager.PERMISSION_GRANTED)
                            {
                                Log.e("VIDEO", "permission not given " + video.name);
                                prepareDownload(video);


                            } else
                            {
                                setListener(video);
                                video.currentClicked = 0;
                            }


                        } else
                        {
                            handleDownloadStatus(video);
                        }

                    } else if(file.exists())
                    {
                        Log.e("VIDEO", "file exist in directory check in downloader" + video.name);
                        handleDownloadStatus(video);


                    }
                    // The first matching entry ends the search, so a URL present twice is only
                    // handled once.
                    videoFound = true;
                    break;
                }
            }

            if(!videoFound)
            {
                Log.e("VIDEO", "add video in array " + videoUrl);
                fileNotFound = true;
            }


        } else
        {
            Log.e("VIDEO", "array size = 0 " + videoUrl);
            fileNotFound = true;
        }


        if(fileNotFound)
        {
            Log.e("VIDEO", "creating new instance of video and adding in array " + videoUrl);
            Video video = new Video();
            // The name is the text after the last slash: "media/clips/intro.mp4" gives
            // "intro.mp4", which is later used as the download title and the local file name.
            video.name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
            video.videoUrl = videoUrl;
            video.fwImageView = FWImageView.this;

            // Local copies go into a hidden folder named after the app string on external storage,
            // so files of the same name from different paths share one local file.
            video.videoLocalPath = Environment.getExternalStorageDirectory() + "/." + AppGlobals.getInstance().mainActivity.getResources().getString(R.string.GRADLE_APP_NAME)
                    + "/" + video.name;
            AppGlobals.getInstance().videos.add(video);
            Log.e("VIDEO", "video added in array " + video.name);
            File file = new File(video.videoLocalPath);
            Log.e("VIDEO", "check file exist in dir " + video.name);
            // A file already on disk may be finished or still being written, so its state is taken
            // from DownloadManager rather than assumed.
            if(file.exists())
            {
                Log.e("VIDEO", "file exist in directory check in downloader" + video.name);
                handleDownloadStatus(video);

            } else
            {
                Log.e("VIDEO", "set listner no file exist " + video.name);
                int permission =
                        ContextCompat.checkSelfPermission(AppGlobals.getInstance().mainActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permission != PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("VIDEO", "permission not given " + video.name);
                    prepareDownload(video);


                } else
                {
                    setListener(video);
                    video.currentClicked = 0;
                }

            }

        }

    }


    /**
     * Reads the download ids saved in preferences as one number or several joined by "-", for
     * example "12-15" giving ids 12 and 15, and queries DownloadManager for each. Rows are matched
     * to the video by title: success hides the icon, while running, paused or pending greys it and
     * stops scanning; any other status, or an id with no row, falls back to checkDownloadState.
     */
    public void handleDownloadStatus(Video video)
    {
        DownloadManager downloadManager = (DownloadManager) AppGlobals.getInstance().mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        int[] ids;
        String idString = AppGlobals.getInstance().preferences.getDownloadIds();
        Log.e("VIDEO", "enqueue files in downloader " + idString + "video name = " + video.name);
        // With no saved ids there is nothing to look up, so only the file and DownloadManager's
        // running and paused lists are consulted.
        if(idString.isEmpty())
        {
            checkDownloadState(video);
        } else
        {
            // A single id has no dash and is parsed whole; a non-numeric value throws
            // NumberFormatException out of this method.
            if(idString.equalsIgnoreCase("") || !idString.contains("-"))
            {
                ids = new int[1];
                ids[0] = Integer.parseInt(idString);
            } else
            {
                String[] idsArray = idString.split("-");
                ids = new int[idsArray.length];


                for(int i = 0; i < idsArray.length; i++)
                    ids[i] = Integer.parseInt(idsArray[i]);
            }

            Log.e("VIDEO", "number of enqueue ids " + ids.length + "video name =" + video.name);
            DownloadManager.Query query = new DownloadManager.Query();
            for(int i = 0; i < ids.length; i++)
            {

                // Reusing one Query object, the filter is replaced on each pass so each cursor
                // holds at most the row for the current id.
                query.setFilterById(ids[i], 0);

                Cursor cursor = downloadManager.query(query);
                // An empty cursor means DownloadManager no longer knows the id, so the file check
                // decides instead.
                if(cursor.moveToFirst())
                {

                    if(cursor.getCount() > 0)
                    {

                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        if(status == DownloadManager.STATUS_SUCCESSFUL)
                        {


                            if(title.equalsIgnoreCase(video.name))
                            {
                                Log.e("VIDEO", "file added successfully remove icon" + video.name);
                                video.success = true;
                                updateIconState(true, video.name);
                            }


                        } else if(status == DownloadManager.STATUS_RUNNING ||
                                status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING)
                        {
                            // Rows for other videos are skipped, so an unrelated pending download
                            // does not grey this icon.
                            if(title.equalsIgnoreCase(video.name))
                            {
                                Log.e("VIDEO", "file pending or running icon grey " + video.name);
                                updateIconState(false, video.name);
                                break;
                            }

                        } else
                        {

                            // A failed or other finished row defers to checkDownloadState, which
                            // can still hide the icon when the file exists and no download for it
                            // is running or paused.
                            checkDownloadState(video);

                        }

                    }

                } else
                {

                    checkDownloadState(video);
                }


            }
        }
    }


    /**
     * Does nothing when the local file is missing. Otherwise it looks for a running, then a paused
     * download whose title equals the video name; a match greys the icon, and no match treats the
     * file as complete and hides the icon.
     */
    private void checkDownloadState(Video video)
    {
        DownloadManager downloadManager = (DownloadManager) AppGlobals.getInstance().mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = new File(video.videoLocalPath);
        boolean downloading = false;
        if(file.exists())
        {
            DownloadManager.Query query = new DownloadManager.Query();
            // Status filters are checked one at a time, running first, with the same query object
            // re-filtered for paused below.
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

            Cursor cursor = downloadManager.query(query);
            if(cursor.moveToFirst())
            {

                do
                {
                    String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    if(title.equalsIgnoreCase(video.name))
                    {
                        Log.e("RUNNING", title);
                        downloading = true;
                        updateIconState(false, video.name);
                        break;
                    }

                } while(cursor.moveToNext());

            }

            if(!downloading)
            {
                query.setFilterByStatus(DownloadManager.STATUS_PAUSED);
                cursor = downloadManager.query(query);
                if(cursor.moveToFirst())
                {
                    do
                    {
                        String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        if(title.equalsIgnoreCase(video.name))
                        {
                            Log.e("PAUSED", title);
                            downloading = true;
                            updateIconState(false, video.name);
                            break;
                        }

                    } while(cursor.moveToNext());

                }
            }

            // Example: the file exists and neither list holds its title, so the icon is hidden and
            // the video leaves the shared list.
            if(!downloading)
            {
                updateIconState(true, video.name);

            }


        }


    }


    /**
     * Arms the icon after an attempt to gain storage permission, unless another entry with the
     * same name is already marked currentClicked == 1, in which case it only arms the icon.
     */
    public void prepareDownload(Video video)
    {
        // canDownload is a field and is never set back to true here, so one match disables the
        // permission step for later calls on this view.
        for(int i = 0; i < AppGlobals.getInstance().videos.size(); i++)
        {
            Video currentVideo = AppGlobals.getInstance().videos.get(i);
            if(currentVideo.name.equalsIgnoreCase(video.name) && currentVideo.currentClicked == 1)
            {
                canDownload = false;
                break;
            }
        }
        // currentClicked goes to 1 when the permission is missing and back to 0 if the helper
        // reports it granted.
        if(canDownload)
        {
            int permission =
                    ContextCompat.checkSelfPermission(AppGlobals.getInstance().mainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission != PackageManager.PERMISSION_GRANTED)
            {
                Log.e("VIDEO", "permission not given " + video.name);
                video.currentClicked = 1;
            }

            // The arguments 6 and 0 are passed to the app's permission helper as they stand; a
            // true result counts as permission granted.
            if(AppGlobals.getInstance().permissionHelper.checkPermission(6, 0))
            {
                Log.e("VIDEO", "permission granted ");
                video.currentClicked = 0;
            }
        }

        // The icon listener is installed whatever the permission outcome, because the tap itself
        // checks network and permission again.
        setListener(video);


    }

    /**
     * The tap handler re-checks both conditions at tap time, since either may have changed after
     * the icon was armed, and shows a toast when one is missing.
     */
    public void setListener(final Video video)
    {
        videoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppUtils.isNetworkAvailable(getContext()))
                {
                    int permission =
                            ContextCompat.checkSelfPermission(AppGlobals.getInstance().mainActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(permission == PackageManager.PERMISSION_GRANTED)
                    {

                        Log.e("VIDEO", "set download manager " + video.name);
                        setDownloadManager(video);


                    } else
                    {
                        Toast.makeText(AppGlobals.getInstance().context, "Permission not granted. Change permissions from settings. ", Toast.LENGTH_SHORT).show();
                    }

                } else
                {
                    Toast.makeText(AppGlobals.getInstance().context, AppGlobals.getInstance().context.getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts at most one download per icon: a missing file with the icon not already at alpha 0.5
     * is enqueued, and the icon is then greyed to 0.5, so a second tap finds the grey icon and
     * does nothing.
     */
    public void setDownloadManager(Video video)
    {
        File file = new File(video.videoLocalPath);
        // Alpha 0.5 serves as the "download requested" marker shared with updateIconState(false,
        // ...).
        if(!file.exists() && videoIcon.getAlpha() != 0.5)
            // file not exits download
        {
            Log.e("VIDEO", "icon color grey " + video.name);
            if(!AppUtils.isNetworkAvailable(getContext()))
            {
                // A request made without a network is flagged inQueue, so checkVideoCache later
                // checks status rather than arming a new download.
                video.inQueue = true;
            }
            videoIcon.setAlpha(0.5f);


            DownloadManager downloadManager = (DownloadManager) AppGlobals.getInstance().mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video.videoUrl));
            // Creates the hidden app folder if needed, since the request writes straight into it.
            File path = new File(Environment.getExternalStorageDirectory() + "/." + AppGlobals.getInstance().mainActivity.getResources().getString(R.string.GRADLE_APP_NAME));
            if(!path.exists())
                path.mkdir();
            // The destination is the same path checkVideoCache computes, and the title is the file
            // name, which the status methods match on.
            request.setDestinationUri(Uri.fromFile(new File(video.videoLocalPath)));
            request.setTitle(video.name);

            // Hidden from the Downloads app but shown as a notification while it runs.
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            long enqueueId = downloadManager.enqueue(request);
            Log.e("VIDEO", "downloading started enqueue id" + enqueueId + " video name = " + video.name);
            // The id is stored in preferences, where handleDownloadStatus later reads ids from one
            // number or a "-" joined list.
            AppGlobals.getInstance().preferences.saveDownloadId("" + enqueueId);


        }
    }

    /**
     * false greys the icon to show a pending download; true hides it and removes the named video
     * from the shared list, setting the list to null once it is empty.
     */
    public void updateIconState(boolean success, String videoName)
    {
        if(!success)
        {
            Log.e("VIDEO", "icon grey " + videoName);
            videoIcon.setAlpha(0.5f);
        } else
        {
            Log.e("VIDEO", "remove icon " + videoName);
            videoIcon.setVisibility(GONE);

            // Removal is by name, ignoring case, so any entry whose file name matches is dropped.
            if(AppGlobals.getInstance().videos != null && AppGlobals.getInstance().videos.size() > 0)
            {

                for(int i = 0; i < AppGlobals.getInstance().videos.size(); i++)
                {
                    if(AppGlobals.getInstance().videos.get(i).name.equalsIgnoreCase(videoName))
                    {
                        AppGlobals.getInstance().videos.remove(i);
                    }

                }

            }

            // Nulling an empty list makes checkVideoCache create a fresh one and
            // setVideoClickListener take its local-file path.
            if(AppGlobals.getInstance().videos != null && AppGlobals.getInstance().videos.size() == 0)
            {
                AppGlobals.getInstance().videos = null;
            }
        }


    }

    /**
     * Index order inside each styleable decides which value each field gets; any read error is
     * ignored and the field keeps its default.
     */
    public void readAttributes(Context context, AttributeSet attrs)
    {
        // From TextViewPlus: index 0 is the text, 1 the parent-hop count and 3 the JSON key of
        // this image's sub-object.
        TypedArray textAttributes = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try
        {
            attrText = textAttributes.getString(0);
            attrTextMode = textAttributes.getInt(1, 0);
            attrSubtitle = textAttributes.getString(3);
        } catch(Exception e)
        {

        }
        textAttributes.recycle();

        // Corner indices 1 to 4 map to top-left, top-right, bottom-left and bottom-right; only
        // whether each is positive matters after applyCornerRadius.
        TypedArray cornerAttributes = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.SelectableRoundedImageView);
        try
        {
            cornerRadiusBottomLeft = cornerAttributes.getInt(3, 0);
            cornerRadiusBottomRight = cornerAttributes.getInt(4, 0);
            cornerRadiusTopLeft = cornerAttributes.getInt(1, 0);
            cornerRadiusTopRight = cornerAttributes.getInt(2, 0);
        } catch(Exception e)
        {

        }
        cornerAttributes.recycle();
    }


    /**
     * Loading ring for the Fresco hierarchy: a full light circle with a darker arc whose length
     * follows the drawable level, which Fresco sets between 0 and 10000 as the download
     * progresses.
     */
    private class ProgressDrawable extends Drawable
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds;
        int level = 0;
        /**
         * With this left false, the ring is drawn at level 0 too, so an empty circle shows before
         * any progress arrives.
         */
        boolean hideWhenIdle = false;
        private int progressStart = 0;
        private int strokeMargin = 20;
        int backgroundColor;
        int progressColor;

        public ProgressDrawable()
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);
            backgroundColor = AppUtils.parseColor("#f7f6f6");
            progressColor = AppUtils.parseColor("#bebebe");
        }

        @Override
        public void draw(Canvas canvas)
        {
            if(!hideWhenIdle || level != 0)
            {

                bounds = getBounds();
                int max = 10000;
                int radius = 70;
                // The radius is 70 px unless a side is under 160 px; a 100 by 200 bound gives (100
                // - 10) / 2 = 45.
                if(bounds.width() < 160 || bounds.height() < 160)
                {
                    radius = (Math.min(bounds.width(), bounds.height()) - 10) / 2;
                }

                drawCircle(canvas, max, backgroundColor, radius);
                drawProgressArc(canvas, level, progressColor, radius);
            }
        }

        @Override
        public void setAlpha(int alpha)
        {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter)
        {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity()
        {
            return com.facebook.drawee.drawable.DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        /**
         * Returning true after invalidateSelf tells the caller the look changed, so the new arc is
         * drawn on the next frame.
         */
        @Override
        protected boolean onLevelChange(int newLevel)
        {
            level = newLevel;
            invalidateSelf();
            return true;
        }

        private void drawCircle(Canvas canvas, int max, int color, int radius)
        {
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        /**
         * The arc starts at 270 degrees, the top of the circle, and sweeps clockwise by level *
         * 360 / 10000 degrees; level 2500 gives 90 degrees, a quarter ring.
         */
        private void drawProgressArc(Canvas canvas, int level, int color, int radius)
        {

            Rect bounds = getBounds();
            int endAngle = level * 360 / 10000;
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();
            paint.setColor(color);
            RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            int startAngle = 270;
            boolean useCenter = false;
            canvas.drawArc(oval, startAngle, endAngle, useCenter, paint);
        }
    }

    /**
     * Routes a tap by URL: YouTube links open YoutubeVideoActivity; an mp4 still in the shared
     * list streams the remote URL in VideoActivity; an mp4 no longer listed plays the local copy.
     * Other URLs do nothing on tap.
     */
    public void setVideoClickListener(final String videoUrl)
    {
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(videoUrl != "")
                {
                    boolean checkLocalVideo = false;
                    // Host check is by substring, so any URL containing "youtube.com" or
                    // "youtu.be" goes to the YouTube player.
                    if(videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be"))
                    {
                        Intent i = new Intent(AppGlobals.getInstance().mainActivity, YoutubeVideoActivity.class);
                        i.putExtra("MEDIA_URL", videoUrl);
                        AppGlobals.getInstance().mainActivity.startActivity(i);
                    } else
                    {
                        if(AppUtils.getFileExtension(videoUrl).equalsIgnoreCase("mp4"))
                        {
                            if(AppGlobals.getInstance().videos != null)
                            {
                                if(AppGlobals.getInstance().videos.size() > 0)
                                {
                                    int i = 0;
                                    // i is declared outside the loop so that reaching the list
                                    // size afterwards shows no entry matched.
                                    for(i = 0; i < AppGlobals.getInstance().videos.size(); i++)
                                    {
                                        Video video = AppGlobals.getInstance().videos.get(i);
                                        if(video.videoUrl.equalsIgnoreCase(videoUrl))
                                        {
                                            Intent videoIntent = new Intent(AppGlobals.getInstance().mainActivity, VideoActivity.class);
                                            videoIntent.putExtra("MEDIA_URL", videoUrl);
                                            AppGlobals.getInstance().mainActivity.startActivity(videoIntent);

                                            break;
                                        }
                                    }
                                    // Because updateIconState(true, ...) drops finished downloads
                                    // from the list, no match here is taken to mean the file is on
                                    // disk.
                                    if(i == AppGlobals.getInstance().videos.size())
                                    {
                                        checkLocalVideo = true;
                                    }
                                } else
                                {

                                    checkLocalVideo = true;


                                }


                            } else
                            {
                                checkLocalVideo = true;

                            }

                        }


                    }
                    if(checkLocalVideo)
                    {

                        // The local path is built exactly as in checkVideoCache, from the last
                        // path segment, so both point to the same file.
                        String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                        String videoPath = Environment.getExternalStorageDirectory() + "/." + AppGlobals.getInstance().mainActivity.getResources().getString(R.string.GRADLE_APP_NAME)
                                + "/" + videoName;
                        Intent videoIntent = new Intent(AppGlobals.getInstance().mainActivity, VideoActivity.class);
                        videoIntent.putExtra("MEDIA_URL", videoPath);
                        AppGlobals.getInstance().mainActivity.startActivity(videoIntent);

                    }
                }

            }
        });
    }


    /**
     * Installs a new Fresco controller for the URI, reusing the current one through
     * setOldController; on screens narrower than dimension_1080 (outside component type 32) the
     * decode is resized to the column width.
     */
    public void setImageController(com.facebook.drawee.controller.ControllerListener listener, Uri uri)
    {
        if(AppUtils.getScreenWidth() < AppGlobals.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_1080) && viewTag.component.componentType != 32)
        {


            int span = 2;
            try
            {

                // Any span other than 2, including a missing one read as 0, counts as one column.
                span = viewTag.componentJsonObject.optInt("span");

                if(span != 2)
                {
                    span = 1;
                }

                if(viewTag.component.componentType == 32)
                {
                    span = 2;
                }
            } catch(Exception e)
            {
                span = 2;
            }
            Log.e("URIIMAGE", uri.toString());

            int requestWidth = 0;
            int requestHeight = 0;
            // On a 720 px screen span 2 requests 720 by 360 and span 1 requests 360 by 360.
            if(span == 2)
            {
                requestWidth = AppUtils.getScreenWidth();
                requestHeight = requestWidth / 2;
            } else if(span == 1)
            {
                requestWidth = AppUtils.getScreenWidth() / 2;
                requestHeight = AppUtils.getScreenWidth() / 2;
            }

            // ResizeOptions make the pipeline decode a smaller bitmap than the source when it can.
            imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(requestWidth, requestHeight))
                    .build();

            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
                    (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setOldController(getController())
                            .setControllerListener(listener)
                            .setImageRequest(imageRequest);
            setController(controllerBuilder.build());
        } else
        {

            // On wide screens or for type 32 the image is decoded without a size request.
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
                    (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setOldController(getController())
                            .setControllerListener(listener);
            setController(controllerBuilder.build());
        }


    }


    /**
     * Keeps the hierarchy's top drawable, including the progress ring and placeholder, filling the
     * whole view after a size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable d = getTopLevelDrawable();
        if(d != null)
        {
            // Bounds start at 0,0 because a drawable is drawn in the view's own coordinates.
            d.setBounds(0, 0, w, h);
        }

    }

    /**
     * Turns the corner flags into pixel radii from the component's card_corner_radius in dp; a
     * zero or missing value clears all four corners.
     */
    public void applyCornerRadius(JSONObject jsonObject)
    {
        int cornerRadius = jsonObject.optInt("card_corner_radius");
        if(cornerRadius == 0)
        {
            cornerRadiusBottomLeft = 0;
            cornerRadiusBottomRight = 0;
            cornerRadiusTopLeft = 0;
            cornerRadiusTopRight = 0;
        } else
        {

            // Example: card_corner_radius 8 at density 2.0 gives 16 px on each corner whose flag
            // was positive; a corner at 0 stays square.
            if(cornerRadiusBottomLeft > 0)
            {
                cornerRadiusBottomLeft = (int) (cornerRadius * AppUtils.getDensity(getContext()));
            } else
            {
                cornerRadiusBottomLeft = 0;
            }

            if(cornerRadiusBottomRight > 0)
            {
                cornerRadiusBottomRight = (int) (cornerRadius * AppUtils.getDensity(getContext()));
            } else
            {
                cornerRadiusBottomRight = 0;
            }

            if(cornerRadiusTopLeft > 0)
            {
                cornerRadiusTopLeft = (int) (cornerRadius * AppUtils.getDensity(getContext()));
            } else
            {
                cornerRadiusTopLeft = 0;
            }

            if(cornerRadiusTopRight > 0)
            {
                cornerRadiusTopRight = (int) (cornerRadius * AppUtils.getDensity(getContext()));
            } else
            {
                cornerRadiusTopRight = 0;
            }
        }

    }

    /**
     * Reads the click listener currently set on a view by reflection, first the View's
     * mListenerInfo field and then its mOnClickListener. Returns null when the view has no
     * listener info; throws when either field or class cannot be found, which the caller catches.
     */
    private View.OnClickListener getClickListener(View v) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException
    {
        View.OnClickListener retrievedListener = null;

        // setAccessible is needed because the fields are not public members of View.
        Class viewClass = Class.forName("android.view.View");
        Field field = null;
        field = viewClass.getDeclaredField("mListenerInfo");

        if(field != null)
        {
            field.setAccessible(true);
        }
        Object listenerInfo = null;

        listenerInfo = field.get(v);

        Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
        field = null;
        field = listenerInfoClass.getDeclaredField("mOnClickListener");

        // A view that never had a listener set has no ListenerInfo object, so null is returned
        // instead of a field read.
        if(field != null && listenerInfo != null)
        {
            retrievedListener = (View.OnClickListener) field.get(listenerInfo);
        }

        return retrievedListener;
    }

}
