/*
 * Lists notification types, each with an on/off switch, and reports switch changes and row taps to
 * listeners set by the caller. bindViews caches the title and switch in the holder. bindItem sets
 * the switch from the bean, looks up a localized title and attaches a fresh change listener. The
 * adapter never changes the Notification beans itself; the switch listener receives the position
 * and new state and acts on them.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvanix.beans.Notification;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

/**
 * Adapter for holding a list of notifications.
 */
public class NotificationSettingsAdapter extends ArrayRecyclerAdapter<Notification> {
	/**
	 * Optional. While it is null, switch changes are ignored.
	 */
	private NotificationSwitchListener switchListener;

	public NotificationSettingsAdapter(ArrayList<Notification> dataList, Activity activity) {
		super(R.layout.item_notification_settings, activity, dataList);
	}

	@Override
	protected void bindViews(View view, RecyclerHolder holder) {
		// Populate the fields
		NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
		notificationHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
		notificationHolder.notificationSwitch = (SwitchButton) view.findViewById(R.id.cb_show_notifications);
	}

	@Override
	public String[] getSearchableStrings(Notification notification) {
		return new String[] { notification.getName() };
	}

	@Override
	protected void bindItem(Notification notification, RecyclerHolder holder, final int position) {
		final NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
		// A recycled holder still has the listener of the position it showed before.
		notificationHolder.notificationSwitch.setOnCheckedChangeListener(null);
		notificationHolder.notificationSwitch.setChecked(notification.isEnabled());
		// The title is the string resource named "notification_" plus the notification's name, so
		// every name shown here needs a matching string resource.
		String name = AppUtils.getStringByName(activity, "notification_" + notification.getName());
		notificationHolder.titleView.setText(name);
		// Attached only after setChecked, so applying the stored state never reports a change. The
		// position is the one captured when this row was bound.
		notificationHolder.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if (switchListener != null) {
					switchListener.onSwitchChanged(position, checked);
				}
			}
		});
	}

	public void setSwitchListener(NotificationSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	@Override
	protected RecyclerHolder createViewHolder(View view) {
		// The holder type created here is the one bindViews and bindItem cast to.
		return new NotificationViewHolder(view);
	}

	public interface NotificationSwitchListener {
		void onSwitchChanged(int position, boolean checked);
	}

	public class NotificationViewHolder extends RecyclerHolder {
		public TextView titleView;
		public SwitchButton notificationSwitch;

		public NotificationViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Row taps report the holder's current adapter position and the row view's id.
					// These are separate from switch changes.
					if (itemClickListener != null)
						itemClickListener
								.onItemClick(getAdapterPosition(), view.getId());
				}
			});
		}
	}
}
