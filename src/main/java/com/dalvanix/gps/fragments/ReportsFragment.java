/*
 * Lists the user's report archive, follows the progress of unfinished reports, and opens finished
 * ones. initViews and pull-to-refresh call loadReports. A successful "reports/archive" response
 * builds the adapter and starts a 5-second timer that asks for the status of reports below 100.
 * Each "reports/status" response copies the new statuses into the shared reports array by id. Only
 * reports at status 100 open in ReportsViewActivity. The timer is cancelled when the view is
 * destroyed.
 */
package com.dalvanix.gps.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.beans.ReportList;
import com.dalvanix.gps.ReportsViewActivity;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.request.ReportDeleteRequest;
import com.dalvanix.services.request.ReportsStatusRequest;
import com.dalvanix.services.response.ReportListResponse;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.baoyz.widget.PullRefreshLayout;

import adapters.ReportAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReportsFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	private ListView reportsList;
	private ReportAdapter reportsAdapter;
	private TextView emptyView;
	private PullRefreshLayout refreshLayout;
	/**
	 * Null until the first successful archive response, which comes before polling can start. The
	 * status merge and delete updates both use this array.
	 */
	private ReportList[] reports;
	/**
	 * At most one timer runs: it is cancelled before being replaced and again in onDestroyView.
	 */
	private Timer statusTimer;
	public ReportsFragment()
	{
		super(R.layout.frg_reports, R.string.reports_title, R.drawable.ic_drawer, -1, R.drawable.ic_add_white);
	}

	// Every 5 seconds, asks for the status of reports that are not finished yet (status below 100)
	private void startStatusPolling() {
		if (statusTimer != null) {
			statusTimer.cancel();
		}
		statusTimer = new Timer();
		statusTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// Timer ticks run on a background thread. Ticks after the fragment detaches are
				// skipped, and the work is moved to the UI thread.
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try {
								ArrayList<String> ids = new ArrayList<>();
								for (int i = 0; i < reports.length; i++) {
									// The request is sent even when every report is at 100, with
									// an empty id array.
									if (reports[i].getStatus() < 100) {
										ids.add(reports[i].getId());
									}
								}
								ReportsStatusRequest request = new ReportsStatusRequest(getActivity());
								request.setIds(ids.toArray(new String[ids.size()]));
								sendRequest("reports/status", ReportListResponse.class, ReportsFragment.this, request);
								presenter.updateLayoutState(false, ReportListResponse.class);
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
				}
			}
		}, 5000, 5000);
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.left_img:
				// The bar is mirrored for Arabic: there the left image creates a report and the
				// right one opens the menu, and in other languages the reverse.
				if (LanguageUtils.isArabic(getActivity()))
				{
					getContainer().replaceFragment(new CreateReportFragment());
				}
				else
				{
					getContainer().toggleMenuDelayed();
				}
				break;
			case R.id.right_img:
				if (LanguageUtils.isArabic(getActivity()))
				{
					getContainer().toggleMenuDelayed();
				}
				else
				{
					getContainer().replaceFragment(new CreateReportFragment());
				}
				break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (statusTimer != null) {
			statusTimer.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id)
	{
		ReportList report=reportsAdapter.getReports().get(position);
		// Taps on reports below 100 do nothing.
		if(report.getStatus()==100){
			Intent startIntent = new Intent(getActivity(), ReportsViewActivity.class);
			startIntent.putExtra("reportId", (reportsAdapter.getReports().get(position)).getId());
			startActivity(startIntent);
		}
		
	}

	@Override
	public void successResponse(Object response, String tag, Class<?> responseType)
	{
		super.successResponse(response, tag, responseType);
		// Responses are handled only while isAccessDenied() is false.
		if (!isAccessDenied())
		{
			if(tag.equals("reports/archive")){
				ReportListResponse listResponse= (ReportListResponse) response;
				// The pull-to-refresh spinner is stopped whatever the message.
				refreshLayout.setRefreshing(false);
				if (listResponse.getMessage().equals("success"))
				{
					reports =listResponse.getData();
					// With no reports only the empty view shows, and no new polling timer is
					// started.
					if(reports.length>0)
					{
						emptyView.setVisibility(View.GONE);
						// A new adapter is created on every successful load, including refreshes.
						reportsAdapter= new ReportAdapter(reports, getActivity());
						reportsAdapter.setDeleteListener(new ReportAdapter.ReportDeleteListener() {
							@Override
							public void onDeleteClicked(final int position) {
								ReportDeleteRequest request = new ReportDeleteRequest(getActivity());
								request.setId(reportsAdapter.getReports().get(position).getId());
								sendRequest("reports/delete", ResponsePacket.class, ReportsFragment.this, request);
								// The row is removed right after the delete request is sent,
								// without waiting for its response, and leaves the polling.
								reportsAdapter.getReports().remove(position);
								// The array is rebuilt from the adapter's list, so later polls and
								// status merges use the list without the deleted report.
								reports = reportsAdapter.getReports().toArray(new ReportList[0]);
								reportsAdapter.notifyDataSetChanged();
							}
						});
						reportsList.setAdapter(reportsAdapter);
						startStatusPolling();
					}
					else
					{
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else if (tag.equals("reports/status")) {
			ReportListResponse listResponse= (ReportListResponse) response;
			if (listResponse.getMessage().equals("success")){
				ReportList[] freshList = listResponse.getData();
				for (int i = 0; i < freshList.length; i++) {
					// Matches by id, so order does not matter. For example, a fresh entry with id
					// "a" and status 60 updates the stored "a" to 60, and reports absent from the
					// response keep their old status.
					for (int j = 0; j < reports.length; j++) {
						if (freshList[i].getId().equals(reports[j].getId())) {
							reports[j].setStatus(freshList[i].getStatus());
						}
					}
				}
				// A report that reaches 100 here becomes openable and is left out of the next
				// poll.
				reportsAdapter.notifyDataSetChanged();
			}
			}
		}
	}

	@Override
	protected void initViews()
	{
		emptyView=findView(R.id.tv_empty);
		reportsList= findView(R.id.swipe_list_view);
		reportsList.setOnItemClickListener(this);
		refreshLayout= findView(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadReports();
				presenter.updateLayoutState(false, ReportListResponse.class);
			}
		});
		loadReports();
	}

	public void loadReports()
	{
		sendRequest("reports/archive", ReportListResponse.class, this, new ApiKeyRequest(getActivity()));
	}
}
