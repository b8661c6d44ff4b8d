/*
 * Shows a place's slide images in a swipeable pager with a dot indicator. The gallery hands its
 * URL list to a private pager adapter, which builds one ImageGalleryCell per page. Each cell loads
 * its URL through the shared ImageLoader. When that URL is empty or fails, the cell loads a
 * fallback: the place's first-category image. A cell starts with the spinner showing and the image
 * hidden, then shows the image once a load completes or the fallback fails. setImages needs mPlace
 * to be set and to have at least one category, because the fallback URL is built from it.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryWithBadges extends FrameLayout {
    protected static final String TAG = ImageGalleryWithBadges.class.getSimpleName();

    /**
     * URLs the adapter pages over; replaced by a one-item fallback list when the given list is
     * null or empty.
     */
    List<String> imageUrls;

    ViewPager pager;

    CirclePageIndicator indicator;

    private ImagesPagerAdapter adapter;
    /**
     * Passed to the adapter, which returns it for any position outside the URL list.
     */
    private View mapViewRoot;
    private Place mPlace;

    public ImageGalleryWithBadges(Context context) {
        super(context);
        init();
    }

    /**
     * Both fields are assigned before setImages because setImages reads mPlace and mapViewRoot;
     * the one-argument constructor only inflates the layout.
     */
    public ImageGalleryWithBadges(Context context, Place place, View mapViewRoot) {
        this(context);
        this.mapViewRoot = mapViewRoot;
        this.mPlace = place;
        setImages(place.getSlideImages());
    }

    private void init() {
        // Inflates with attachToRoot true, so the findViewById calls below search the inflated
        // children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_image_gallery_with_badges, this, true);

        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
    }

    public void setImages(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        // Null and empty lists are handled the same way. Example: a place with no slide images
        // gets one page showing iconImagePath + "category.jpg", and the indicator is hidden.
        if (imageUrls == null || imageUrls.size() == 0) {
            indicator.setVisibility(GONE);
            this.imageUrls = new ArrayList<>();
            this.imageUrls.add(mPlace.getCategories().get(0).getIconImagePath() + "category.jpg");
        }

        // Every page gets the same category image as its fallback, so a broken slide URL still
        // shows that image.
        this.adapter = new ImagesPagerAdapter(getContext(), this.imageUrls, this.mapViewRoot, mPlace.getCategories().get(0).getIconImagePath() + "category.jpg");
        pager.setAdapter(adapter);
        // The indicator is bound only after the adapter is set, so it reads the final page count
        // from the pager.
        indicator.setViewPager(pager);
    }

    private static class ImagesPagerAdapter extends PagerAdapter {

        private final Context context;
        private final List<String> urls;
        private View mapViewRoot;
        private String fallbackUrl;

        public ImagesPagerAdapter(Context context, List<String> urls, View mapViewRoot, String fallbackUrl) {
            this.context = context;
            this.urls = urls;
            this.mapViewRoot = mapViewRoot;
            this.fallbackUrl = fallbackUrl;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            // getCount equals the list size, so pager positions fall in range; the mapViewRoot
            // branch covers any position beyond the list.
            if (urls != null && position < urls.size()) {
                layout = new ImageGalleryCell(this.context, urls.get(position), fallbackUrl);
            } else {
                layout = mapViewRoot;
            }
            // The view itself is returned as the page key; isViewFromObject relies on this by
            // comparing by identity.
            container.addView(layout);
            return layout;
        }

        /**
         * Pages leaving the pager window are removed, since instantiateItem builds and adds a new
         * cell when they come back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One gallery page: an ImageView and a ProgressBar inflated from widget_imagegallery_item,
     * starting in the loading state.
     */
    public static class ImageGalleryCell extends FrameLayout {

        private ImageView image;

        private ProgressBar progress;

        public ImageGalleryCell(Context context, String imageUrl, String fallbackUrl) {
            super(context);
            init();
            // init must run first because it looks up the image and progress views that
            // setImageUrl and the loader callbacks use.
            setImageUrl(imageUrl, fallbackUrl);
        }

        public ImageGalleryCell(Context context) {
            super(context);
            init();
        }

        public ImageGalleryCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public ImageGalleryCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public void setImageUrl(final String imageUrl, final String fallbackUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                // The URL goes through PaidPlace.imageUrlAppendBase before loading; the fallback
                // URL gets the same treatment below.
                final String url = PaidPlace.imageUrlAppendBase(imageUrl);
                ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, final FailReason reason) {
                        // The spinner stays visible after this failure until the fallback load
                        // finishes. With an empty fallback, the cell stays in the loading state.
                        LogWrapper.w(TAG, "Failed to load image url=" + url + " reason=" + reason.getType().name());
                        loadFallbackImgUrl(fallbackUrl);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        setStateShowImage();
                    }
                });
            } else {
                // Use default image
                loadFallbackImgUrl(fallbackUrl);
            }
        }

        /**
         * Tries the fallback once; if it also fails, a warning is logged and the cell leaves the
         * loading state. An empty fallback leaves the cell in the loading state.
         */
        private void loadFallbackImgUrl(final String fallbackUrl) {
            if (!TextUtils.isEmpty(fallbackUrl)) {
                final String url = PaidPlace.imageUrlAppendBase(fallbackUrl);
                // This is a full ImageLoadingListener. Its started and cancelled callbacks do
                // nothing, so a cancelled fallback load leaves the cell in the loading state.
                ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, final FailReason reason) {
                        LogWrapper.w(TAG, "Failed to load image url=" + url + " reason=" + reason.getType().name());
                        // There is no further fallback, so at most two URLs are tried per cell.
                        setStateError();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        setStateShowImage();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_imagegallery_item, this, true);
            image = findViewById(R.id.image);
            progress = findViewById(R.id.progress);
            // Every constructor goes through init, so every cell starts with the image hidden and
            // the spinner shown.
            setStateLoading();
        }

        private void setStateLoading() {
            image.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
        }

        private void setStateShowImage() {
            image.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
        }

        /**
         * Sets the same visibilities as setStateShowImage: image visible, spinner hidden.
         */
        private void setStateError() {
            image.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
        }
    }
}
