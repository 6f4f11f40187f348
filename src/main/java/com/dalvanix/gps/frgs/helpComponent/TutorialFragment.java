/*
 * Shows one tutorial slide. newInstance copies a Tutorial's layout id and background drawable id
 * into the fragment arguments, onCreate reads them back into fields, and onCreateView inflates
 * that layout and sets the drawable as the background of its ImageView with id img. Keeping the
 * ids in the arguments lets them survive when the system recreates the fragment.
 */
package com.dalvanix.gps.frgs.helpComponent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dalvanix.beans.Tutorial;
import com.dalvanix.snipergmtccgps.R;

public class TutorialFragment extends Fragment {
    private int layoutResId;
    private int layoutBackground;

    public static TutorialFragment newInstance(Tutorial data) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", data.getLayoutId());
        args.putInt("layoutBackground", data.getLayoutBackground());
        tutorialFragment.setArguments(args);
        return tutorialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either key is missing, both fields stay 0, and inflating resource 0 in onCreateView
        // would fail.
        if (getArguments() != null && getArguments().containsKey("layoutResId") && getArguments().containsKey("layoutBackground")) {
            layoutResId = getArguments().getInt("layoutResId");
            layoutBackground = getArguments().getInt("layoutBackground");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the container supplies only layout params; the fragment machinery
        // attaches the view itself. The layout must contain an ImageView with id img.
        View view = inflater.inflate(layoutResId, container, false);
        ((ImageView) view.findViewById(R.id.img)).setBackgroundResource(layoutBackground);

        return view;
    }
}
