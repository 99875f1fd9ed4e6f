/*
 * Shows one premium intro slide with the progress button and no skip button; done just closes the
 * activity, returning no result to the caller.
 */
package ralrevo.dailywallpaperfrombing;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;

import ralrevo.dailywallpaperfrombing.views.LayoutFragment;

public class PremiumIntro extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        addSlide(LayoutFragment.newInstance(R.layout.premium_intro));

        setProgressButtonEnabled(true);

        showSkipButton(false);
    }

    @Override
    public void onSkipPressed() {
    }

    @Override
    public void onDonePressed() {
        finish();
    }

    @Override
    public void onSlideChanged() {
    }
}
