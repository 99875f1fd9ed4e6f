/*
 * Builds the about tab: a version line, a body text and a five-row RecyclerView whose clicks come
 * back through the WallpaperCallbacks methods implemented here. onCreateView caches the host
 * activity in a field before filling the list, and later callbacks read that field to reach the
 * package manager, window manager and package name. Each callback hands work to the system through
 * an intent (email, share, store page, intro screen) or to AdManager for a reward video.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.WallpaperCallbacks;
import ralrevo.dailywallpaperfrombing.models.Choice;
import ralrevo.dailywallpaperfrombing.utils.AdManager;

public class AboutFragment extends Fragment implements WallpaperCallbacks {
    /**
     * Set in onCreateView and null until then; onContact and onRate check it and skip starting
     * their intents while it is null.
     */
    private Activity activity;

    /**
     * This function allows to find the bottom navigation bar height,
     * and return it.
     *
     * @return the navigation bar height in pixels, or 0
     */
    private int getNavigationBarHeight() {
        // getRealMetrics exists only from API 17, so older devices report a bar height of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // getMetrics gives the usable height, which excludes the navigation bar;
            // getRealMetrics then overwrites the same object with the full panel height. Example:
            // usable 2100 and real 2220 give 120.
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;

            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            }
        }
        return 0;
    }

    static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Returns a suffix for the bug report, or an empty string when the activity is missing or
     * either size is 0. Example: width 1080, usable height 2100 and a 120-pixel bar give " -
     * Screen Resolution : 1080x2220".
     */
    private String getScreenResolutionText() {

        int width = 0;
        int height = 0;

        DisplayMetrics metrics = new DisplayMetrics();

        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels + getNavigationBarHeight();
        }

        return (width != 0 && height != 0) ? " - Screen Resolution : " + width + "x" + height : "";
    }

    @Override
    public void onSupport() {
        AdManager.getInstance().loadRewardVideo(getActivity());
    }

    @Override
    public void onContact() {

        // The report joins device brand, model, Android release, the app name, the fixed text
        // 2.1.1 and the resolution suffix, which may be empty.
        String bugReportMessage = "Hi !\n\nReplace this text with your message :)\n\nSent from : " + Build.BRAND + " " + Build.MODEL + " - Android " + Build.VERSION.RELEASE + " - " + getString(R.string.app_name) + " 2.1.1" + getScreenResolutionText();

        // STARTS THE EMAIL INTENT (SENDTO)
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; the address
        // itself goes in EXTRA_EMAIL as a one-element array.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailSubject));
        Log.d("AboutFragment", bugReportMessage);
        emailIntent.putExtra(Intent.EXTRA_TEXT, bugReportMessage);

        if (activity != null) {
            // When no app resolves the intent, nothing is started and the user gets no message.
            if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
            }
        }


    }

    @Override
    public void onRate() {

        if (activity == null) return;

        final String appPackageName = activity.getPackageName();

        try {
            // The market: scheme opens the store app; if no activity handles it, the same page is
            // opened as a web URL instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException | NullPointerException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = getString(R.string.shareBody);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareOn)));
    }

    @Override
    public void onReplayIntro() {
        startActivity(new Intent(getActivity(), MyAppIntro.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        // SET THE ABOUT AND VERSION TEXTS
        TextView body = view.findViewById(R.id.about_body);
        TextView version = view.findViewById(R.id.app_version);
        // Shown when the activity is missing or the package lookup fails.
        String v = "0";
        // Must run before populateAboutList, which reads strings through this field without a null
        // check.
        activity = getActivity();
        try {
            if (activity != null) {
                v = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(String.format(getString(R.string.version), v));
        // The code point is turned into a one-character string and substituted into the aboutBody
        // format.
        body.setText(String.format(getString(R.string.aboutBody), new String(Character.toChars(0x2764))));

        // GENERATE THE ITEMS
        populateAboutList(view);

        return view;
    }

    /**
     * This function generates the list of clickable choices
     * shown in the RecyclerView
     *
     * @param view the layout that contain the RecyclerView
     */
    private void populateAboutList(View view) {
        // CREATE THE ITEMS TO SHOW IN LIST
        ArrayList<Choice> list = new ArrayList<>();

        // The order of these five entries is the contract with AboutViewHolder.onClick, which maps
        // positions 0 to 4 to contact, share, support, rate and replay intro. Reordering here
        // without changing that switch sends clicks to the wrong action.
        list.add(new Choice(activity.getString(R.string.contact),
                activity.getString(R.string.contactDesc),
                R.drawable.ic_email_24px));

        list.add(new Choice(activity.getString(R.string.share),
                activity.getString(R.string.shareDesc),
                R.drawable.ic_share_24px));

        list.add(new Choice(activity.getString(R.string.supportMe),
                activity.getString(R.string.supportMeMessage),
                R.drawable.ic_card_giftcard_24px));

        list.add(new Choice(activity.getString(R.string.rate),
                activity.getString(R.string.rateDesc),
                R.drawable.ic_thumb_up_24px));

        list.add(new Choice(activity.getString(R.string.introductionActivity),
                activity.getString(R.string.introductionActivityDesc),
                R.drawable.ic_replay_24px));

        // INITIALIZE THE POPULATED LIST
        RecyclerView choicesRecyclerView = view.findViewById(R.id.about_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        choicesRecyclerView.setLayoutManager(llm);

        // Passing this fragment as the listener routes every row click back to the callback
        // methods above.
        AboutAdapter aboutAdapter = new AboutAdapter(list, this);
        choicesRecyclerView.addItemDecoration(new DividerItemDecoration(choicesRecyclerView.getContext(), llm.getOrientation()));

        // Nested scrolling is off and the size is declared fixed, since the five rows never change
        // after the adapter is set.
        choicesRecyclerView.setNestedScrollingEnabled(false);
        choicesRecyclerView.setClipToPadding(false);
        choicesRecyclerView.setHasFixedSize(true);
        choicesRecyclerView.setLayoutFrozen(true);
        choicesRecyclerView.setAdapter(aboutAdapter);
    }

}
