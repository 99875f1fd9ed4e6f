/*
 * Intro screen built from four LayoutFragment slides in a fixed order, with fade transitions, no
 * status bar, no skip button and no vibration.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import ralrevo.dailywallpaperfrombing.R;

public class MyAppIntro extends AppIntro2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADD THE CUSTOM FRAGMENTS
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_01));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_02));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_03));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_04));

        // CONFIGURE THE INTRODUCTION ACTIVITY
        showStatusBar(false);
        setFadeAnimation();
        showSkipButton(false);
        // The progress button stays enabled so the user can move through the slides and reach
        // done.
        setProgressButtonEnabled(true);
        setVibrate(false);
    }

    @Override
    public void onBackPressed() {
        // DO NOTHING (SO, ONLY "DONE" CAN BE PRESSED TO EXIT THE
        // INTRODUCTION ACTIVITY)
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // finish closes the intro and returns to whatever started it: the main screen on first
        // start, or the about tab's replay action.
        super.onDonePressed(currentFragment);
        finish();
    }
}
