/*
 * Shows a web page in a JavaScript-enabled WebView. The address comes from the "text" field of the
 * "url" object in the first component's JSON. PDF addresses are opened through an online document
 * viewer. A WebChromeClient feeds load progress to a 0 to 100 progress bar, which is hidden when
 * loading reaches 100. updateView reloads the components and the page.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BaseScreen2;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Screen_4 extends BaseScreen2 {
    public WebView myWebView;
    private ProgressBar progress;
    private final String BACKGROUND = "background";
    View rootView;
    View description;
    View profile_image;
    String url;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.screen_4, viewGroup, false);

        myWebView = ((WebView) rootView.findViewById(R.id.webview));
        progress = (ProgressBar)rootView.findViewById(R.id.progressBar);

        myWebView.getSettings().setJavaScriptEnabled(true);
        progress = (ProgressBar)rootView.findViewById(R.id.progressBar);
        progress.setMax(100);

        getScreenComponent();

        setBackground();

        setScreen();

        return rootView;
    }

    /**
     * Loads nothing when there are no components. Any exception, such as a missing "url" object,
     * is ignored, which leaves the page unloaded.
     */
    private void setScreen() {
        if (componentList.size() > 0) {
            JSONObject obj = (componentList.get(0)).componentJsonObject;
            try {
                url = obj.getJSONObject("url").optString(
                        "text");
                // Matches ".pdf" anywhere in the address. The whole original address is
                // URL-encoded into the viewer's query, so a value like "a.com/f.pdf?x=1" is passed
                // as a single parameter.
                if (url.contains(".pdf")) {
                    url = "https://docs.google.com/viewer?url="
                            + URLEncoder.encode(url, "UTF-8");
                }

                myWebView.setWebChromeClient(new MyWebViewClient());

                // Links clicked in the page load inside this same WebView instead of an external
                // browser.
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                myWebView.loadUrl(url);
                // Resets the bar to 0 for the new load.
                progress.setProgress(0);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void setBackground() {
        mView = rootView;

        super.setBackground();
    }

    /**
     * Re-reads the components and calls setScreen, which installs new clients and loads the
     * address again.
     */
    @Override
    public void updateView() {
        super.updateView();
        getScreenComponent();
        setScreen();
    }

    /**
     * Forwards each progress value, from 0 to 100, to setValue.
     */
    private class MyWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            setValue(progress);
            super.onProgressChanged(view, progress);
        }
    }


    /**
     * Sets the bar to the given value and hides it once it reports 100.
     */
    public void setValue(int progress)
    {
        this.progress.setProgress(progress);

        if(this.progress.getProgress() == 100){
            this.progress.setVisibility(View.INVISIBLE);
        }
    }
}
