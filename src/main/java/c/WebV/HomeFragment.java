/*
 * Fragment that shows a WebView and passes tapped links out to MUR.call_link instead of following
 * them. Once the view is inflated, find_controls installs a WebViewClient, sets the cache, DOM
 * storage, pop-up and zoom options, and loads a URL. That URL is the one held by the hosting
 * Ap_Web_View, or a bundled asset page built from a string resource when it is null. It relies on
 * onAttach having stored the activity before onViewCreated runs.
 */
package c.WebV;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.MUR;

public class HomeFragment extends Fragment
{
    WebView webView;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // find_controls runs here, after onCreateView, because it needs the inflated view to find
        // R.id.webView.
        find_controls(view);
    }

    /**
     * Stored by onAttach; it is the context passed to MUR.call_link and is cast to Ap_Web_View to
     * read its url.
     */
    Activity activity;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity=activity;
    }

    private void find_controls(View view)
    {
        if(view==null)
            return;

        webView = view.findViewById(R.id.webView);
        if(webView==null)
            return;

        // Set the WebViewClient to intercept page navigation
        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // forward to the legacy error callback
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // We don't use the error callback.
            }

            // Turns the request URI into a string and defers to the string overload; a null URI
            // lets the WebView load the request itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Uri uri = request.getUrl();
                if (uri != null)
                    return shouldOverrideUrlLoading(view, uri.toString());
                else
                    return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Hand every link except .apk files to MUR.call_link
                if(url != null)
                {
                    try{
                        // A URL ending in .apk skips call_link but still reaches the return true
                        // below, so the WebView neither loads it nor hands it on.
                        if(!url.endsWith(".apk"))
                            MUR.call_link(activity, url, null);
                    }
                    catch (Exception ex){
                        notifyAuthNotSuccessfulAndFinish();
                        // A link that could not be handed on is loaded here instead.
                        return false;
                    }
                    // Returning true keeps the WebView from loading any other non-null URL itself.
                    return true;
                }
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);

        WebSettings ws = webView.getSettings();
        // With no cache, each loadUrl fetches the page again; DOM storage lets pages use
        // localStorage and sessionStorage.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setBuiltInZoomControls(true);

        // The host is expected to be Ap_Web_View; with no attached activity the method stops
        // before loading anything.
        Ap_Web_View activ=(Ap_Web_View)activity; if(activ==null) return;
        String url= activ.url;
        if(url==null)
        {
            String Sfile_html= MUR.s(activity, R.string.about_app_htm);
            // Builds an asset URL from AA's asset prefix, its separator, the page name from
            // R.string.about_app_htm and AA.HTM_EXT.
            url= AA.asset_for_android + AA.THE_FILE_SEPAR + Sfile_html + AA.HTM_EXT;
        }
        webView.loadUrl(url);
    }

    //-----------------------------------------------------------------------
    private void notifyAuthNotSuccessfulAndFinish()
    {
    }

}
