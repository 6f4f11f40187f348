/*
 * Edits notification preferences: whether notifications show, where they appear on screen, and
 * which notification types are enabled. initViews loads the stored Settings, or a default Settings
 * when none is stored, and binds a switch, a location spinner and a list of type toggles. Toggling
 * a type changes the Notification objects in place. Nothing is stored until saveSettings runs,
 * which sends the choices to the server, writes them locally and updates App's copies.
 */
package com.dalvanix.gps.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.Notification;
import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.Settings;
import com.dalvanix.extentions.views.RecyclerView.DividerItemDecoration;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.request.UpdateSettingRequest;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.LanguageUtils;
import com.kyleduo.switchbutton.SwitchButton;

import adapters.NotificationSettingsAdapter;
import adapters.TextSpinnerAdapter;

import java.util.ArrayList;

public class NotificationSettingsFragment extends BaseFragment
{
	private SwitchButton notificationSwitch;
	private Spinner locationSpinner;
	private String[] locations;
	private SavePrefs<Settings> settingsPrefs;
	private Settings settings;
	private RecyclerView recyclerView;
	private NotificationSettingsAdapter notificationAdapter;
	/**
	 * Holder loaded from App in initViews. Its notifications list is the same list the adapter
	 * edits, and the holder is written back to App on save.
	 */
	private NotificationType notificationHolder;
	private ArrayList<Notification> notifications;
	/**
	 * Values from map_icons_values, used on save to send the user's current map icon.
	 */
	private String[] mapIcons;
	public NotificationSettingsFragment()
	{
		// The title text is the save action, handled under both title ids in onClick.
		super(R.layout.frg_notification_settings, R.string.notifications_title, R.drawable.back, R.string.settings_save, -1);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.left_img:
				// The bar is mirrored for Arabic, so back comes from the left image in other
				// languages and from the right image in Arabic. A tap on the other side's image
				// does nothing.
				if (!LanguageUtils.isArabic(getActivity()))
				{
					((MainContainerActivity)getActivity()).handleBackNavigation();
				}
				break;
			// Either title saves, whatever the language.
			case R.id.left_title:
				saveSettings(view);
				break;
			case R.id.right_img:
				if (LanguageUtils.isArabic(getActivity()))
				{
					((MainContainerActivity)getActivity()).handleBackNavigation();
				}
				break;
			case R.id.right_title:
				saveSettings(view);
				break;
		}
	}

	@Override
	public void initViews()
	{
		getContainer().getSlidingMenu().setSlidingEnabled(true);
		settingsPrefs= new SavePrefs<>(getActivity(), Settings.class);
	    settings= settingsPrefs.load();
	    if (settings==null)
	    {
	    	settings=new Settings();
	    }
		locations= getResources().getStringArray(R.array.notifications_location);
		mapIcons= getResources().getStringArray(R.array.map_icons_values);
		notificationSwitch= findView(R.id.cb_show_notifications);
		locationSpinner= findView(R.id.sp_notifications_location);
		notificationSwitch.setChecked(settings.isShowNotifications());
		// The spinner is enabled only while the switch is on, both at load and through the
		// listener below.
		locationSpinner.setEnabled(settings.isShowNotifications());
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked)
			{
				locationSpinner.setEnabled(checked);
			}
		});
		locationSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), locations));
		// The stored location is a position in the notifications_location array, the same index
		// that saveSettings reads back.
		locationSpinner.setSelection(settings.getNotificationScreenLocation());
		recyclerView = (RecyclerView)findView(R.id.recycler_view);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(mDividerItemDecoration);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		notificationHolder = App.getNotificationType(getActivity());
		notifications = notificationHolder.getNotifications();
		notificationAdapter = new NotificationSettingsAdapter(notifications, getActivity());
		notificationAdapter.setSwitchListener(new NotificationSettingsAdapter.NotificationSwitchListener()
		{
			@Override
			public void onSwitchChanged(int position, boolean checked)
			{
				// Changes the Notification in place. It is kept only if saveSettings runs before
				// leaving the screen.
				notifications.get(position).setEnabled(checked);
			}
		});
		recyclerView.setAdapter(notificationAdapter);
	}

	public void saveSettings(View view){
		settings.setShowNotifications(notificationSwitch.isChecked());
		settings.setNotificationScreenLocation(locationSpinner.getSelectedItemPosition());
		UpdateSettingRequest request= new UpdateSettingRequest(getActivity());
		// The map-related fields are copied unchanged from the user's current map settings, so the
		// update request carries the full settings. The boolean is sent as the text "true" or
		// "false".
		request.setRememberMapPosition(Boolean.toString(getUser().getMap().isRememberMapPosition()));
		request.setMapIcon(mapIcons[AppUtils.indexOfString(mapIcons, getUser().getMap().getIcon())]);
		request.setNotification(notificationSwitch.isChecked());
		request.setDevice(App.loadUserDevice(getActivity()));
		// The local save below does not wait for this request's response.
		sendRequest("users/updateSettings", UserResponse.class, this, request);
		new SavePrefs<>(getActivity(), Settings.class).save(settings);
		App.setSettings(settings);
		// Writes the edited list back into the holder before it is stored.
		notificationHolder.setNotifications(notifications);
		App.saveNotificationType(getActivity(), notificationHolder);
	}
}
