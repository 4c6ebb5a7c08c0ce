/*
 * A WebView that, on each attach, shows the HTML held in the text field of one JSON object from
 * the ComponentHolder found parentDepth parents up. The HTML is prefixed with a stylesheet link
 * and loaded against the app's asset folder, so style.css resolves to a file among the assets.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.base.ComponentHolder;

public class FWWebView extends WebView {

    String text;
    int parentDepth;
    String jsonKey;
    String format = " %s ";

    public FWWebView(Context context) {
        super(context);
    }

    public FWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    public void getMyJson() {
        // Below Lollipop a WebViewClient is installed whose override only defers to the default,
        // which keeps link navigation inside this WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWebViewClient(new UrlOverrideWebViewClient());
        }
        setLayerType(View.LAYER_TYPE_NONE, null);

        View view = this;
        for (int i = 0; i < parentDepth; i++) {
            view = (View) view.getParent();
        }
        try {
            ComponentHolder componentHolder = (ComponentHolder) view.getTag();
            // getJSONObject throws when jsonKey is missing, and the catch then leaves the view
            // without content.
            String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + componentHolder.componentJsonObject.getJSONObject(jsonKey)
                    .optString("text");

            setBackgroundColor(Color.TRANSPARENT);
            // The asset base URL is what lets the relative href style.css load; no history URL is
            // kept.
            loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attribute indexes 1 and 3 give the parent depth and the JSON key; an absent attribute leaves
     * null or 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            text = a.getString(0);
            parentDepth = a.getInt(1, 0);
            jsonKey = a.getString(3);

        } catch (Exception e) {

        }
        a.recycle();
    }

    class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
