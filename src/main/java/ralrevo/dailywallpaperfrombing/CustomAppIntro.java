package ralrevo.dailywallpaperfrombing;

import android.content.Intent;
import android.os.Bundle;

import com.github.paolorotolo.appintro.a;

/**
 * The one-letter overrides are callbacks of the intro library base class; the back button is
 * disabled so the intro can only be left through l().
 */
public class CustomAppIntro extends a {

    @Override
    public void b(Bundle savedInstanceState) {
        b(IntroSlide.newInstance(R.layout.app_intro_01));
        b(IntroSlide.newInstance(R.layout.app_intro_02));
        b(IntroSlide.newInstance(R.layout.app_intro_03));
        b(IntroSlide.newInstance(R.layout.app_intro_04));

        // Calls to b with a slide register pages; order here is the order shown.
        k();

        b(true);

        c(false);
    }

    @Override
    public void m() {
    }

    @Override
    public void l() {
        // Report the finished tutorial to the caller
        Intent intent = new Intent();
        // RESULT_OK is what makes MainActivity store isFirstRun as false; without it the tutorial
        // runs again on the next launch.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void n() {
    }

    @Override
    public void onBackPressed() {
        // Disable back button during app intro tutorial.
    }
}
