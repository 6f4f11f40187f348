// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro), whose served build takes only
// support-library Fragments: an activity showing the added slides one at a time, with a row of
// position dots, a skip button, a next button and, on the last slide, a done button. Skip and done
// call onSkipPressed/onDonePressed with the slide shown. The views are built in code; the line above
// the buttons has the app's id bottom_separator, as in the library's merged layout.
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends FragmentActivity {

    protected View skipButton;
    protected View nextButton;
    protected View doneButton;

    private final List<Fragment> slides = new ArrayList<>();
    private int position;
    private FrameLayout container;
    private LinearLayout indicator;
    private int selectedIndicatorColor = 0xFFFFFFFF;
    private int unselectedIndicatorColor = 0x80FFFFFF;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private boolean vibrate;
    private int vibrateIntensity = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass adds its slides anew on every creation, so no saved slide is restored.
        super.onCreate(null);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides change only through the next button; the library's pager also lets the user swipe
        // between them.
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        View separator = new View(this);
        separator.setId(com.dalvanix.snipergmtccgps.R.id.bottom_separator);
        separator.setBackgroundColor(0x55000000);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) density));
        FrameLayout bar = new FrameLayout(this);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * density)));

        indicator = new LinearLayout(this);
        bar.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button skip = new Button(this);
        skip.setText("Skip");
        skipButton = skip;
        Button done = new Button(this);
        done.setText("Done");
        doneButton = done;
        ImageButton next = new ImageButton(this);
        next.setImageResource(android.R.drawable.ic_media_next);
        nextButton = next;
        bar.addView(skipButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        bar.addView(nextButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        bar.addView(doneButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        skipButton.setOnClickListener(v -> {
            vibrate();
            onSkipPressed(slides.get(position));
        });
        nextButton.setOnClickListener(v -> {
            vibrate();
            showSlide(position + 1);
        });
        doneButton.setOnClickListener(v -> {
            vibrate();
            onDonePressed(slides.get(position));
        });
        setContentView(root);
        updateBottomBar();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (slides.size() == 1) {
            showSlide(0);
        } else {
            updateBottomBar();
        }
    }

    private void showSlide(int index) {
        position = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commit();
        updateBottomBar();
    }

    /** Shows skip and next before the last slide, done on it, and marks the slide's dot. */
    private void updateBottomBar() {
        boolean last = position >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < slides.size(); i++) {
            // The dots are plain squares here; the library draws round dots.
            View dot = new View(this);
            dot.setBackgroundColor(i == position ? selectedIndicatorColor : unselectedIndicatorColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicator.addView(dot, params);
        }
    }

    private void vibrate() {
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateBottomBar();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateBottomBar();
    }

    public void setColorSkipButton(int colorSkipButton) {
        ((Button) skipButton).setTextColor(colorSkipButton);
    }

    public void setColorDoneText(int colorDoneText) {
        ((Button) doneButton).setTextColor(colorDoneText);
    }

    public void setNextArrowColor(int color) {
        ((ImageButton) nextButton).setColorFilter(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateBottomBar();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    /** Called when skip is pressed, with the slide shown. */
    public void onSkipPressed(Fragment currentFragment) {
    }

    /** Called when done is pressed on the last slide. */
    public void onDonePressed(Fragment currentFragment) {
    }
}
