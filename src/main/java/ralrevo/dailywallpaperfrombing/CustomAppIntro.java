package ralrevo.dailywallpaperfrombing;

import android.content.Intent;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;

import ralrevo.dailywallpaperfrombing.views.LayoutFragment;

/**
 * The overrides are callbacks of the intro library base class; the back button is disabled so
 * the intro can only be left through onDonePressed().
 */
public class CustomAppIntro extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_01));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_02));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_03));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro_04));

        // Calls to addSlide register pages; order here is the order shown.
        setFadeAnimation();

        setProgressButtonEnabled(true);

        showSkipButton(false);
    }

    @Override
    public void onSkipPressed() {
    }

    @Override
    public void onDonePressed() {
        // Report the finished tutorial to the caller
        Intent intent = new Intent();
        // RESULT_OK is what makes MainActivity store isFirstRun as false; without it the tutorial
        // runs again on the next launch.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onBackPressed() {
        // Disable back button during app intro tutorial.
    }
}
