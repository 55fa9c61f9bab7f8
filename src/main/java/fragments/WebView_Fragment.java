/*
 * Displays one of two remote policy pages in a WebView, chosen by the Constant.TYPE string in the
 * fragment arguments. initViews prepares the activity's shared toolbar views and posts loadContent
 * 120 ms later, which sets the title and starts the page load. The menu button replaces this
 * fragment with Menu_Fragment.
 */
package fragments;

import AppDelegate.AppDelegate;

import Constants.Constant;
import Constants.Tags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uninstall.apps.uninstall.free.R;

public class WebView_Fragment extends Fragment implements View.OnClickListener {
    View rootView;
    Context context;
    ImageButton menuBtn;
    TextView titleText;
    RelativeLayout footerLayout;
    WebView webView;
    NestedScrollView scrollView;
    /**
     * Set only in loadContent, from the fragment arguments.
     */
    String contentType;
    AppBarLayout appBarLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webview_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        context = getActivity();
        menuBtn = getActivity().findViewById(R.id.menuImg);
        menuBtn.setVisibility(View.VISIBLE);
        menuBtn.setOnClickListener(this);
        scrollView=rootView.findViewById(R.id.scrollView);
        // Scroll and app bar are reset so the page opens at the top with the toolbar shown.
        scrollView.scrollTo(0,0);
        appBarLayout=getActivity().findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true,true);
        webView = rootView.findViewById(R.id.Wv);
        // JavaScript is enabled for the pages loaded below.
        webView.getSettings().setJavaScriptEnabled(true);
        footerLayout=getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        titleText = getActivity().findViewById(R.id.titleTxt);

        // Title and page load happen after this delay, so they change after onCreateView has
        // returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        },120);
    }

    private void loadContent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = bundle.getString(Constant.TYPE);
        }

        // The comparison ignores case, so "privacy" and "PRIVACY" both give the privacy page; any
        // other value gives the terms page.
        if (contentType.equalsIgnoreCase(Tags.PRIVACY)) {
            titleText.setText(context.getResources().getString(R.string.privacy_policy));
            webView.loadUrl("http://policies.example/privacy.html");
        }
        else {
            titleText.setText(context.getResources().getString(R.string.terms_of_services));
            webView.loadUrl("http://policies.example/tos.html");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menuImg:
                // Swaps in the menu fragment in the activity's target frame.
                AppDelegate.loadFragmentWithTransition(getFragmentManager(),new Menu_Fragment(),R.id.targetFrameLayout);

                break;
            default:
                break;
        }
    }
}
