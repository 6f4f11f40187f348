/*
 * Shows the user's events as a paged list fetched from "userEventsData/list", with
 * pull-to-refresh, a server-side search box and loading of the next page when the list is scrolled
 * to its end. Every reload path (refresh, the keyboard search action, clearing the search) empties
 * the events list and resets offset to 0 and allLoaded to false before calling loadEvents.
 * successResponse then appends the returned page and rebuilds the adapter. Tapping an event
 * records it as read in the saved EventConfiguration and opens it on the map fragment, while the
 * title buttons mark everything read by moving the saved last date to the first loaded event.
 */
package com.dalvanix.gps.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.EventConfiguration;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.request.LimitPacket;
import com.dalvanix.services.response.EventsDataResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import com.baoyz.widget.PullRefreshLayout;
import adapters.SwipeEventAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class EventsFragment extends BaseFragment implements TextView.OnEditorActionListener,
        PullRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private PullRefreshLayout refreshLayout;
    private ListView listView;
    private SwipeEventAdapter adapter;
    private ArrayList<Event> events;
    /**
     * Index of the first event asked for in the next request; set to events.size() before a
     * scroll-triggered load and to 0 on any reload.
     */
    private int offset = 0;
    /**
     * Rows per request; also the threshold that sets allLoaded and decides where the list scrolls
     * after a page arrives.
     */
    private int pageSize = 10;
    /**
     * Set once a page comes back shorter than pageSize and cleared by every reload; while true,
     * reaching the end of the list requests nothing.
     */
    private boolean allLoaded = false;
    private EditText searchInput;
    /**
     * Lets loadEvents skip the presenter layout-state call for the very first request only.
     */
    private boolean firstLoad = true;
    private TextWatcher searchWatcher;
    /**
     * Last visibleItemCount reported by onScroll; an idle scroll state with zero visible rows
     * never triggers paging.
     */
    private int visibleCount;

    public EventsFragment() {
        super(R.layout.frg_events, R.string.notifications_title,
                R.drawable.ic_drawer, R.string.events_read_all, -1);
    }

    /**
     * Binds the search box, clear button, list and refresh layout; it has to run before
     * loadEvents, which reads searchInput, and before any response, which writes to listView and
     * refreshLayout.
     */
    private void setupViews() {
        final Button clearButton = (Button) findView(R.id.btn_clear_search);
        clearButton.setOnClickListener(this);
        // Hidden at start because the search box starts empty; the afterTextChanged watcher below
        // toggles it.
        clearButton.setVisibility(View.GONE);
        searchInput = (EditText) findView(R.id.et_search);
        if (searchInput != null) {
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Lowercased with the device locale before being handed to the adapter's
                    // filter.
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    if (adapter != null) {
                        adapter.filter(text);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            searchInput.addTextChangedListener(searchWatcher);
            searchInput.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent evt) {
                    // Only ACTION_UP and ACTION_MOVE on a non-webkit EditText are checked; every
                    // other event passes through untouched.
                    if (v != null && (evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_MOVE)
                            && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
                        int scrcoords[] = new int[2];
                        v.getLocationOnScreen(scrcoords);
                        // Converts the raw screen position into the parent's coordinate space, the
                        // same space getLeft, getTop, getRight and getBottom use, so it can be
                        // compared with the view's bounds.
                        float x = evt.getRawX() + v.getLeft() - scrcoords[0];
                        float y = evt.getRawY() + v.getTop() - scrcoords[1];
                        // A finger that ends or drags outside the box hides the keyboard; e.g. for
                        // a box spanning left 0 to right 300, an x of 320 counts as outside.
                        if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                            AppUtils.hideKeyboard(getActivity());
                        }
                    }
                    // Returning false leaves the touch to the EditText, so focus and cursor
                    // placement still work.
                    return false;
                }
            });
        }
        searchInput.removeTextChangedListener(searchWatcher);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button whenever the box holds any text, spaces included.
                if (searchInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(this);

        listView = (ListView) findView(R.id.swipe_list_view);
        listView.setOnItemClickListener(this);
        events = new ArrayList<>();
        // The adapter is built on this same events list, so clearing or appending events changes
        // what it shows.
        adapter = new SwipeEventAdapter(events, getActivity());
        listView.setAdapter(adapter);

        // detect scroll and check whether we already reach bottom of list so we load more data
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests the next page only when scrolling stops, the last adapter row is
                // visible and its bottom edge lies inside the list.
                if (visibleCount > 0 && scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                            && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {
                        if (!allLoaded) {
                            // The next page starts after the rows already held; e.g. with 20
                            // events loaded the request asks for offset 20 and limit 10.
                            offset = events.size();
                            loadEvents();
                        }
                    }
                }
            }
        });

        refreshLayout = (PullRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadEvents() {
        // let's get actual data
        LimitPacket request = new ApiKeyRequest(getActivity());
        request.setOffset(offset);
        request.setLimit(pageSize);
        // A search key is set only for non-empty text; otherwise the request carries just offset
        // and limit.
        if (searchInput.getText().length() > 0) {
            request.setSearchKey(searchInput.getText().toString());
        }
        sendRequest("userEventsData/list", EventsDataResponse.class, this, request);
        // The first call, made from initViews, skips the presenter; each later call passes false
        // to presenter.updateLayoutState.
        if (firstLoad) {
            firstLoad = false;
        } else {
            presenter.updateLayoutState(false, EventsDataResponse.class);
        }
    }

    private void markAllRead() {
        // first let's get old data for preferences
        EventConfiguration config = App.getEventConfiguration(getActivity());
        // let's set last date to first item on display
        if (events.size() > 0) {
            // Uses the server time of the first row's fired update as the saved last date and sets
            // the per-event read map to null.
            config.setLastDate(events.get(0).getTracker().getFiredUpdate().getOnServer());
            config.setReadUnreadMap(null);
            App.saveEventConfiguration(getActivity(), config);
        }
        // With no events nothing is saved, but the adapter is still told to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // just re-load all data over again
        events.clear();
        offset = 0;
        allLoaded = false;
        loadEvents();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_clear_search:
                // Clearing acts only when there was text; it then reloads the first page with no
                // search key.
                if (searchInput.getText().length() > 0) {
                    AppUtils.hideKeyboard(getActivity());
                    searchInput.setText("");
                    events.clear();
                    offset = 0;
                    allLoaded = false;
                    loadEvents();
                }
                break;
            // Both title actions mark all events read.
            case R.id.left_title:
                markAllRead();
                break;
            case R.id.right_title:
                markAllRead();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a new search; returning false leaves the action
        // for further handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideKeyboard(getActivity());
            events.clear();
            offset = 0;
            allLoaded = false;
            loadEvents();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the loaded events.
        if (position >= 0 && position < events.size()) {
            // we need to update the item read state and show render it on map
            AppUtils.hideKeyboard(getActivity());
            EventConfiguration config = App.getEventConfiguration(getActivity());
            HashMap<Long, Integer> values = config.getReadUnreadMap();
            if (values == null) values = new HashMap<>();
            // Stores the event id with value 0 in the read map, creating the map when the saved
            // configuration has none.
            values.put(events.get(position).getId(), 0);
            config.setReadUnreadMap(values);
            App.saveEventConfiguration(getActivity(), config);
            MainContainerActivity main = (MainContainerActivity) getActivity();
            // The map fragment is given the event before replaceFragment shows it.
            main.getMapFragment().setSingleEvent(events.get(position));
            main.replaceFragment(main.getMapFragment());
        }
    }

    @Override
    public void successResponse(final Object object, String url, Class<?> requestClass) {
        super.successResponse(object, url, requestClass);
        // Responses are handled only when isAccessDenied() is false.
        if (!isAccessDenied()) {
            try {
                if (object instanceof EventsDataResponse) {
                    // Only list responses are handled; an EventsDataResponse for any other url is
                    // ignored.
                    if (url.equals("userEventsData/list")) {
                        EventsDataResponse response = (EventsDataResponse) object;
                        int length = response.getData().size();
                        // A short page ends paging; e.g. 7 rows for a page size of 10 sets
                        // allLoaded, while an exactly full page of 10 leaves it false, so the next
                        // scroll to the end asks again.
                        if (length < pageSize) {
                            allLoaded = true;
                        }
                        for (int i = 0; i < length; i++) {
                            events.add(response.getData().get(i));
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        try {
                            // The list view can only be changed on the UI thread, so the adapter
                            // is rebuilt there.
                            getContainer().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter = new SwipeEventAdapter(events, getActivity());
                                    adapter.notifyDataSetChanged();
                                    listView.setAdapter(adapter);
                                    // Keeps the first row of the new page in view: with 30 events
                                    // the selection goes to row 20, with 10 or fewer to row 0.
                                    if (events.size() <= pageSize) {
                                        listView.setSelection(0);
                                    } else {
                                        listView.setSelection(events.size() - pageSize);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void initViews() {
        // Enables the sliding menu, binds the views and then makes the initial request, which is
        // the firstLoad call.
        getContainer().getSlidingMenu().setSlidingEnabled(true);
        setupViews();
        loadEvents();
    }
}
