package catalog.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;

/**
 * Image of the catalogue: shows the URL held in its tag, at the aspect ratio of the
 * {width, height} tag and cropped to a circle when the circle tag is true.
 */
public class BaseImageView extends SimpleDraweeView {

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    /** Loads the image named by the tags. */
    public void getMyJson() {
        Object size = getTag(R.string._image_height_width_array);
        if (size instanceof String[]) {
            String[] widthHeight = (String[]) size;
            try {
                float width = Float.parseFloat(widthHeight[0]);
                float height = Float.parseFloat(widthHeight[1]);
                if (width > 0 && height > 0) {
                    setAspectRatio(width / height);
                }
            } catch (Exception e) {
                // no usable size: the layout decides
            }
        }
        if (Boolean.TRUE.equals(getTag(R.id.circle_image))) {
            getHierarchy().setRoundingParams(RoundingParams.asCircle());
        }
        Object url = getTag();
        if (url instanceof String && !((String) url).isEmpty()) {
            setImageURI(Uri.parse(((String) url).replaceAll(" ", "%20")));
        } else {
            setImageURI((Uri) null);
        }
    }
}
