/*
 * Shows saved login accounts as swipeable rows, each with a username and the server URL chosen by
 * that account's stored index. generateView builds a row and wires the delete button that the
 * swipe reveals, and fillValues writes the username and URL for a position. The username list and
 * the history map come from the caller and are changed in place. A delete removes the user from
 * both, saves the smaller map through App, and returns the activity to the login form once no
 * accounts remain.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.App;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.fragments.LoginFragment;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHistoryAdapter extends BaseSwipeAdapter {
	private final Activity activity;
	private final String[] serverUrls;
	private final HashMap<String, UserLoginHistoryItem> loginHistoryItems;
	private final ArrayList<String> usernames;

	public LoginHistoryAdapter(HashMap<String, UserLoginHistoryItem> loginHistoryItems, ArrayList<String> usernames,
			Activity activity) {
		this.loginHistoryItems = loginHistoryItems;
		this.activity = activity;
		this.usernames = usernames;

		// Loaded once here. fillValues indexes this array with each history item's URL index, so
		// every stored index must fall within it.
		serverUrls = activity.getResources().getStringArray(R.array.login_server_urls);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return usernames.get(position);
	}

	@Override
	public int getCount() {
		return usernames.size();
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// we should inflate a layout .
		final View view = LayoutInflater.from(activity).inflate(R.layout.item_login_history, null);

		final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		// For Arabic only a left swipe is allowed, and ll_swipe is registered as the panel dragged
		// in from the left edge, mirroring the right swipe used for every other language.
		if (LanguageUtils.isArabic(activity)) {
			swipeLayout.setLeftSwipeEnabled(true);
			swipeLayout.setRightSwipeEnabled(false);
			swipeLayout.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.ll_swipe));

		} else {
			swipeLayout.setLeftSwipeEnabled(false);
			swipeLayout.setRightSwipeEnabled(true);
		}

		// set listener to ll_swipe
		view.findViewById(R.id.ll_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is read from the row, which the list may have refilled for another
				// position since it was made.
				String username = ((TextView) view.findViewById(R.id.tv_username)).getText().toString();
				// The user is removed from both the map and the list so that getCount and
				// fillValues stay in step. notifyDataSetChanged then redraws the list with one row
				// fewer.
				loginHistoryItems.remove(username);
				usernames.remove(username);
				notifyDataSetChanged();
				// The whole history object is read again and saved with the updated map, so the
				// deletion persists beyond this adapter.
				UserLoginHistory userLoginHistory = App.getUserLoginHistory(activity);
				userLoginHistory.setUserHistory(loginHistoryItems);
				App.saveUserLoginHistory(activity, userLoginHistory);
				swipeLayout.close();

				// With no accounts left, the back stack is popped and the login form replaces this
				// list. The casts mean the adapter needs a LoginActivity as its host.
				if (loginHistoryItems.size() <= 0) {
					FragmentManager fragmentManager = ((LoginActivity) activity).getSupportFragmentManager();
					try {
						fragmentManager.popBackStack();
					} catch (Exception e) {
						Logger.logException(e);
					}

					((LoginActivity) activity).replaceFragment(new LoginFragment());
				}
			}
		});

		return view;
	}

	@Override
	public void fillValues(int position, View view) {
		String username = usernames.get(position);

		((TextView) view.findViewById(R.id.tv_username)).setText(username);
		TextView tvUserURL = (TextView) view.findViewById(R.id.tv_user_url);
		// Falls back to index 0, the first server URL, when the username has no history entry.
		int urlIndex = 0;

		UserLoginHistoryItem userLoginHistoryItem = loginHistoryItems.get(username);
		if (userLoginHistoryItem != null)
			urlIndex = userLoginHistoryItem.getUrlIndex();

		tvUserURL.setText(serverUrls[urlIndex]);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
