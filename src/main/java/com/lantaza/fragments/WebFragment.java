/*
 * Loads one URL into a WebView. The URL is read from the fragment arguments in onCreate, so the
 * fragment must be created with a "url" argument.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantaza.R;

/**
 * Shows the page given in the "url" argument; links open inside the same WebView.
 */
public class WebFragment extends Fragment {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        WebView webView = (WebView) v.findViewById(R.id.webView);
        // Setting any WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app. JavaScript stays at WebView's default, which is off.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return v;
    }
}
