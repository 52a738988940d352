package com.belrania.cancercare.resource;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Resource;

import org.holoeverywhere.app.Activity;

/**
 * Shows the booklet passed as the "resource" extra: its name in the action bar and its page at
 * the booklet's URL.
 */
public class ResourceViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resource resource = getIntent().getParcelableExtra("resource");

		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.app_name);
		ab.setSubtitle(resource.getName());

		WebView webView = new WebView(this);
		// Links open inside the viewer rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(resource.getUrl());
	}
}
