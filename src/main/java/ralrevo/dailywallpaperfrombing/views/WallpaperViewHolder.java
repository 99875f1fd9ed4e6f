/*
 * Binds one wallpaper row: date, title and description text plus a preview loaded by Glide. Taps
 * on the row's two buttons are forwarded to the ItemCallback with the holder's current adapter
 * position. The loading overlay is hidden once the preview finishes or fails. The same overlay is
 * passed along on a set-as-wallpaper tap, so the fragment can show it again while the wallpaper is
 * applied.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.ItemCallback;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView dateText;
    private TextView titleText;
    private TextView copyrightText;
    private ImageView pictureView;
    private ItemCallback listener;
    /**
     * Shared between preview loading and the set-as-wallpaper flow: bind hides it, and the
     * fragment shows and hides it through onSetAsWallpaperClicked.
     */
    private FrameLayout loadingOverlay;

    WallpaperViewHolder(ItemCallback listener, View view) {
        super(view);
        Button download = view.findViewById(R.id.download);
        Button setAsWallpaper = view.findViewById(R.id.setaswallpaper);
        this.listener = listener;
        dateText = view.findViewById(R.id.date);
        titleText = view.findViewById(R.id.title);
        copyrightText = view.findViewById(R.id.copyright);
        pictureView = view.findViewById(R.id.picture);
        loadingOverlay = view.findViewById(R.id.loadingWallpaper);
        download.setOnClickListener(this);
        setAsWallpaper.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition can return RecyclerView.NO_POSITION during layout changes; the value
        // is passed to the callback as is.
        switch (view.getId()) {
            case R.id.download:
                listener.onDownloadClicked(getAdapterPosition());
                break;
            case R.id.setaswallpaper:
                listener.onSetAsWallpaperClicked(getAdapterPosition(),loadingOverlay);
                break;
        }
    }

    void bind(WallpaperImage wallpaperImage) {
        dateText.setText(wallpaperImage.date);
        copyrightText.setText(wallpaperImage.description);
        titleText.setText(wallpaperImage.title);
        // Just load lower resolution picture just for preview, we are not interested by a fine quality
        wallpaperImage.setResolution("640x480");
        // url is read after the resolution change. The WallpaperImage is the one in the fragment's
        // list, so the fragment sets its own resolution again before downloading.
        RequestBuilder<Drawable> request = Glide.with(pictureView.getContext()).load(wallpaperImage.url);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadingOverlay.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingOverlay.setVisibility(View.GONE);
                return false;
            }
        });

        // DATA caches the original fetched bytes on disk, and centerCrop fills the ImageView
        // bounds before the cross-fade.
        request.diskCacheStrategy(DiskCacheStrategy.DATA).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(pictureView);
    }

}
