/*
 * Shows a thirteen-slide picture tutorial built on the AppIntro library, then sends the user
 * onward when they finish or skip it. onCreate adds slides made by TutorialFragment, each from a
 * Tutorial that pairs the shared help_screen layout with one drawable. It then restyles the
 * library's skip, done and next buttons into same-size icon buttons. Both onDonePressed and
 * onSkipPressed end in closeHelp, which picks the next screen from whether a user is stored and
 * from the "splash" and "imei" extras of the launching intent.
 */
package com.dalvanix.gps.frgs.helpComponent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalvanix.beans.Tutorial;
import com.dalvanix.gps.App;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.github.paolorotolo.appintro.AppIntro;

public class HelpActivity extends AppIntro {

    /**
     * With no stored user the tutorial hands off to LoginActivity. With a user and no "splash"
     * extra, finish simply returns to whatever screen opened the help. With "splash" present, it
     * opens MainContainerActivity instead.
     */
    private void closeHelp() {
        if (App.getUser(this) == null) {
            AppUtils.startActivity(HelpActivity.this, LoginActivity.class, false, true);
        } else {
            // The checks run in this order so getExtras() is never called on a null intent and
            // containsKey is never called on null extras.
            if (getIntent() == null ||
                    getIntent().getExtras() == null ||
                    !getIntent().getExtras().containsKey("splash")) {
                finish();
            } else {
                Intent intent=new Intent(HelpActivity.this,MainContainerActivity.class);
                // The "imei" extra is forwarded only when the launching intent carried it, so
                // MainContainerActivity receives it only on that path.
                if (getIntent().getExtras().containsKey("imei")) {
                    intent.putExtra("imei",getIntent().getExtras().getString("imei"));
                }
                startActivity(intent);
                // Finishing after startActivity takes the tutorial off the back stack, so Back
                // from the main screen does not reopen it.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added here: drawables 13, 12, 9, 10, 11, then 2
        // through 8, and 1 last.
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen13)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen12)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen9)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen10)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen11)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen2)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen3)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen4)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen5)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen6)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen7)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen8)));
        addSlide(TutorialFragment.newInstance(new Tutorial(R.layout.help_screen, R.drawable.help_screen1)));

        showSkipButton(true);
        setColorSkipButton(ContextCompat.getColor(this, R.color.black));
        setColorDoneText(ContextCompat.getColor(this, R.color.black));
        setNextArrowColor(ContextCompat.getColor(this, R.color.black));
        setIndicatorColor(ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.black));
        // This assumes the library layout contains a view with this id; otherwise findViewById
        // returns null and the call throws.
        findViewById(R.id.bottom_separator).setVisibility(View.GONE);
        // skipButton and the other button fields belong to AppIntro. The casts assume its layout
        // uses a Button for skip and done and an ImageButton for next.
        Button skipPlayBtn = (Button) skipButton;
        skipPlayBtn.setText(null);
        // A 20 dp margin is converted to pixels once and used as the outer side margin for all
        // three buttons.
        int magin = AppUtils.dpToPx(HelpActivity.this, 20);
        int size = (int) getResources().getDimension(R.dimen.help_button_size);
        // The cast assumes each button sits directly in a FrameLayout. The edited params only take
        // effect once setLayoutParams is called.
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) skipPlayBtn.getLayoutParams();
        para.width = size;
        para.height = size;
        para.leftMargin = magin;
        // Skip sits at the left and is vertically centred, while done and next both sit at the
        // right with the same margin.
        para.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        skipPlayBtn.setLayoutParams(para);

        skipPlayBtn.setBackgroundResource(R.drawable.ic_close);

        Button donePlayBtn = (Button) doneButton;
        donePlayBtn.setText(null);
        // para is reassigned to each button's own params object, so the edits for one button never
        // change another button's layout.
        para = (FrameLayout.LayoutParams) donePlayBtn.getLayoutParams();
        para.width = size;
        para.height = size;
        para.rightMargin = magin;
        para.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        donePlayBtn.setLayoutParams(para);

        donePlayBtn.setBackgroundResource(R.drawable.ic_done);

        ImageButton nextPlayBtn = (ImageButton) nextButton;
        para = (FrameLayout.LayoutParams) nextPlayBtn.getLayoutParams();
        para.width = size;
        para.height = size;
        para.rightMargin = magin;
        para.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        nextPlayBtn.setLayoutParams(para);

        // Clearing the library's image leaves only the background arrow drawable visible on the
        // next button.
        nextPlayBtn.setImageResource(0);
        nextPlayBtn.setBackgroundResource(R.drawable.ic_tutorial_arrow);

        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        closeHelp();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        closeHelp();
    }
}
