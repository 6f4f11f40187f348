/*
 * Shows a server-rendered report in a WebView. initViews builds the viewer URL with a JSON data
 * parameter holding the user's API key and the report id. A progress dialog stays up until a page
 * finishes loading.
 */
package com.dalvanix.gps.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvanix.gps.App;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;

@SuppressLint("SetJavaScriptEnabled") 
public class ReportViewFragment extends BaseFragment
{
	private String reportId;
	public ReportViewFragment()
	{
	}

	/**
	 * The id passed here is put into the viewer URL by initViews.
	 */
	public ReportViewFragment(String reportId)
	{
		super(R.layout.frg_view_reports, R.string.reports_title, R.drawable.back, -1, -1);
		this.reportId=reportId;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Back finishes the hosting activity. It comes from the left image in other languages and
		// from the right image in Arabic.
		case R.id.left_img:
			if(!LanguageUtils.isArabic(getActivity())){
				getActivity().finish();
			}
			break;
		case R.id.right_img:
			if(LanguageUtils.isArabic(getActivity())){
				getActivity().finish();
			}
			break;
		}
	}

	@Override
	protected void initViews()
	{
		WebView webView = (WebView) findView(R.id.webView);
		
		final ProgressDialog progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.general_please_wait));
		progressDialog.show();	
		String apiKey= getUser().getApiKey();
		String url= App.apiUrl + "reports/viewer";
		
		url+="&data={\"apiKey\":\""+apiKey+"\",\"reportId\":\""+reportId+"\"}";
		Logger.logDebug(App.apiUrl + "reports/viewer");
		
		WebSettings webSettings = webView.getSettings();
		// The report page needs JavaScript, hence the lint suppression on the class.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient ()
		{
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        // Links load in this same WebView instead of leaving the app.
		        view.loadUrl(url);
		        return true;
		    }
			@Override
		    public void onPageFinished (WebView view, String url)
		    {
		    	// The dialog is dismissed on the first page that finishes. Later loads find it
		    	// already hidden and skip it.
		    	if(progressDialog!=null && progressDialog.isShowing()) {
		    		progressDialog.dismiss();
		    	}
		    }
		});
		webView.loadUrl(url);
	}

}
