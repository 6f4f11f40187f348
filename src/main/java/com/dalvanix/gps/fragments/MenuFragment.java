/*
 * Builds the side-menu list, which items depend on the user's permissions, and routes a tapped
 * item to its screen. setupViews fills menuItems and hands it to a MenuAdapter with this fragment
 * as click listener. onItemClick posts a short delayed task that closes the menu and then calls
 * openMenuItem. openMenuItem picks the screen by comparing the item's label with the same string
 * resources used to build the list. onResume sets the title bar text from the permissions and the
 * activity's intent extras.
 */
package com.dalvanix.gps.fragments;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.MenuItem;
import com.dalvanix.beans.User;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.frgs.helpComponent.HelpActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.PermissionChecks;

import adapters.ArrayRecyclerAdapter;
import adapters.MenuAdapter;

import java.util.ArrayList;

public class MenuFragment extends SearchListFragment
{
	/**
	 * Positions in this list are the adapter positions, so onItemClick's position indexes straight
	 * into it.
	 */
	private ArrayList<MenuItem> menuItems;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * creates the fragment; onItemClick uses it only to delay opening a menu item.
	 */
	private final Handler handler= new Handler();
	public MenuFragment()
	{
		super(R.layout.frg_menu, R.string.dashboard_title, R.drawable.ic_drawer, -1, -1);
	}
	
	@Override
	public void onItemClick(final int position, final int viewId)
	{
		// Close the menu first, then open the chosen item shortly after
		handler.removeCallbacksAndMessages(null);
		// Pending posts are cleared first, so two taps within 10 ms open only the item from the
		// second tap.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// If closing the menu throws, the exception is only logged and the chosen item
					// still opens.
					getContainerActivity().toggleMenuDelayed();
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}
				openMenuItem(position);
			}
		}, 10);
	}

	private void openMenuItem(int position)
	{
		// The position comes straight from the adapter and indexes the list that setupViews built.
		MenuItem menu= menuItems.get(position);
		// Items are matched by their label text rather than by position, because the positions
		// shift with the permission checks. Each label here must equal the one added in
		// setupViews, or the tap does nothing.
		if (menu.getName().equals(getString(R.string.dashboard_title)))
		{
			getContainerActivity().replaceFragment(new DashboardFragment());
		}
		else if (menu.getName().equals(getString(R.string.track_map_title)))
		{
			// The map reuses the fragment instance held by the activity instead of creating a new
			// one.
			MainContainerActivity activity= (MainContainerActivity) getActivity();
			getContainerActivity().replaceFragment(activity.getMapFragment());
		}
		else if (menu.getName().equals(getString(R.string.units_title)))
		{
			getContainerActivity().replaceFragment(new DevicesListFragment());
		}
		else if (menu.getName().equals(getString(R.string.reports_title)))
		{
			getContainerActivity().replaceFragment(new ReportsFragment());
		}
		else if (menu.getName().equals(getString(R.string.notifications_title)))
		{
			getContainerActivity().replaceFragment(new EventsFragment());
		}
		else if (menu.getName().equals(getString(R.string.settings_title)))
		{
			getContainerActivity().replaceFragment(new SettingsFragment());
		}
		else if (menu.getName().equals(getString(R.string.help_title)))
		{
			// Help opens a separate activity rather than replacing the fragment in the container.
			AppUtils.startActivity(getActivity(), HelpActivity.class, false, false);
		}
		else if (menu.getName().equals(getString(R.string.about_us_title)))
		{
			getContainerActivity().replaceFragment(new AboutUsFragment());
		}
		else if (menu.getName().equals(getString(R.string.contact_us_title)))
		{
			getContainerActivity().replaceFragment(new ContactUsFragment());
		}
		else if (menu.getName().equals(getString(R.string.menu_logout)))
		{
			App.showLogoutDialog(getActivity());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The title changes only in two cases. With chart permission, no DRAW_EVENT extra and an
		// "imei" extra, it becomes the tracking details title. Without chart permission, or when
		// DRAW_EVENT is present, it becomes the map title. In every other case the title is left
		// unchanged.
		if (PermissionChecks.canViewDashboardCharts(getActivity()) && !getActivity().getIntent().hasExtra("DRAW_EVENT"))
		{
			if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
					&& getActivity().getIntent().getExtras().containsKey("imei"))
			{
				getContainerActivity().setTitleText(R.string.tracking_details_title);
			}
		}
		else
		{
			getContainerActivity().setTitleText(R.string.track_map_title);
		}
	}

	@Override
	protected void setupViews()
	{
		// The list is rebuilt on each call. With all three permission checks false it holds 7
		// items (map, units, settings, help, about, contact, logout); with all true it holds 10.
		menuItems= new ArrayList<>();
		if (PermissionChecks.canViewDashboardCharts(getActivity()))
		{
		    menuItems.add(new MenuItem(getString(R.string.dashboard_title), R.drawable.ic_dashboard));
		}
		menuItems.add(new MenuItem(getString(R.string.track_map_title),R.drawable.ic_map));
		menuItems.add(new MenuItem(getString(R.string.units_title), R.drawable.ic_units));
		if (PermissionChecks.canCreateReports(getActivity()))
		{
		    menuItems.add(new MenuItem(getString(R.string.reports_title), R.drawable.ic_reports));
		}
		if (PermissionChecks.canViewEventList(getActivity()))
		{
			menuItems.add(new MenuItem(getString(R.string.notifications_title),R.drawable.ic_events));
		}
		menuItems.add(new MenuItem(getString(R.string.settings_title),R.drawable.ic_settings));
		menuItems.add(new MenuItem(getString(R.string.help_title),R.drawable.ic_help));
		menuItems.add(new MenuItem(getString(R.string.about_us_title),R.drawable.ic_aboutus));
		menuItems.add(new MenuItem(getString(R.string.contact_us_title),R.drawable.ic_contactus));
		menuItems.add(new MenuItem(getString(R.string.menu_logout), R.drawable.ic_logout));
		
		TextView nameTxt= findView(R.id.nameTxt);
		ImageView img= findView(R.id.img);
		
		User u= getUser();
		// The name is set only when the view, the user and the username are all non-null;
		// otherwise the layout's own text remains.
		if (nameTxt!=null && u!=null)
		{
			if (u.getUsername() != null)
				nameTxt.setText(u.getUsername());
		}
		// This fragment is the click listener, so taps come back to onItemClick with the adapter
		// position.
		ArrayRecyclerAdapter<MenuItem> adapter= new MenuAdapter(menuItems, getActivity());
		adapter.setOnItemClickListener(this);
		setAdapter(adapter);
	}
}
