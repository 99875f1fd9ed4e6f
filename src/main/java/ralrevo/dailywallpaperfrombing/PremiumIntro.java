package ralrevo.dailywallpaperfrombing;

import android.os.Bundle;

import com.github.paolorotolo.appintro.a;

public class PremiumIntro extends a {

    @Override
    public void b(Bundle savedInstanceState) {
        b(IntroSlide.newInstance(R.layout.premium_intro));

        b(true);

        c(false);
    }

    @Override
    public void m() {
    }

    @Override
    public void l() {
        finish();
    }

    @Override
    public void n() {
    }
}
