/*
 * Shows a randomly chosen built-in promotion at once, then requests a native ad from an injected
 * provider and swaps that ad in when it arrives. loadAd posts the placeholder, builds a request
 * through adsFactory, attaches keywords and a listener, and hands the request two callbacks:
 * createAdView inflates the layout and gathers its views, and showAdView fills them and replaces
 * the children. The placeholder and the real ad both inflate layoutResId, so setResource and
 * setNativeAdsFactory must be called before loadAd. isLoading and isAdLoaded are changed only by
 * loadAd and its listener, and isIdle reads them.
 */
package com.garlano.mytuner_podcasts_android.ads.common.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.ads.keywords.AdKeywords;
import app.ads.nativeview.NativeAdData;
import app.ads.nativeview.NativeAdViewFinder;
import app.ads.natives.NativeAdListener;
import app.ads.natives.NativeAdRequest;
import app.ads.provider.AdProvider;

import com.garlano.mytuner_podcasts_android.R;
import com.garlano.mytuner_podcasts_android.ads.AdManager;
import com.squareup.picasso.Picasso;

import java.util.Random;
import java.util.UUID;

public class NativeAdView extends FrameLayout {
    // Random non-negative id used as this view's hash code
    private final long uniqueId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    /**
     * Layout used for both the placeholder and the real ad; its views are looked up by id and
     * skipped when absent, but loading_overlay is dereferenced without a check when the overlay is
     * hidden.
     */
    private int layoutResId = R.layout.native_ad;
    private AdProvider adsFactory;
    /**
     * Set just before the request is loaded and cleared by either listener callback.
     */
    private boolean isLoading = false;
    private boolean isAdLoaded = false;


    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * The work is posted to the main looper, so the view tree is changed on the UI thread
     * whichever thread calls this.
     */
    public void showRandomAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutResId, NativeAdView.this, false);

                TextView headlineView = contentView.findViewById(R.id.appinstall_headline);
                TextView bodyView = contentView.findViewById(R.id.appinstall_body);
                ImageView iconView = contentView.findViewById(R.id.appinstall_app_icon);
                View ctaView = contentView.findViewById(R.id.appinstall_call_to_action);
                RatingBar starsView = contentView.findViewById(R.id.appinstall_stars);

                AdData ad = AdData.pickRandomAd();

                if (headlineView != null) {
                    headlineView.setText(ad.title);
                }
                if (bodyView != null) {
                    bodyView.setText(ad.body);
                }
                if (starsView != null) {
                    starsView.setRating(4.5f);
                }
                if (ctaView != null) {
                    // A non-clickable view does not consume touches, so a tap on the button
                    // reaches the click listener set on the whole content view below.
                    ctaView.setClickable(false);
                }
                if (iconView != null) {
                    // Clears the previous image first, because Picasso fills the view
                    // asynchronously.
                    iconView.setImageResource(0);

                    Picasso.get().load(ad.iconRes).into(iconView);
                }

                // The layout was inflated with attachToRoot false, so it is added by hand after
                // the old content is removed.
                NativeAdView.this.removeAllViews();
                NativeAdView.this.addView(contentView);

                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to start the activity, for example when nothing can handle
                        // the link, is swallowed and the tap does nothing.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(ad.url));
                            getContext().startActivity(i);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * Long.hashCode folds the high and low 32 bits of the random id together with XOR.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(uniqueId).hashCode();
    }

    public void setNativeAdsFactory(AdProvider adsFactory) {
        this.adsFactory = adsFactory;
    }

    public void setResource(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * The request receives the negation of hasConsent. Returns early without any request when
     * there is no context.
     */
    public void loadAd(boolean hasConsent, final AdLoadedListener adLoadedListener) {
        if (getContext() == null) {
            Log.e("AdvancedNativeAd", "context and parent view must not be null!");
            return;
        }

        // The placeholder fills the view while the request runs; on failure it stays visible.
        showRandomAd();

        // adsFactory is used without a null check, so setNativeAdsFactory must have been called
        // first.
        NativeAdRequest request = adsFactory.createAd(AdManager.getInstance());

        for (String keyword : AdKeywords.INSTANCE.getKeywords()) {
            request.addKeyword(keyword);
        }

        request.setListener(new NativeAdListener() {
            @Override
            public void onAdFailedToLoad() {
                // Hides the overlay in whatever layout is currently shown; resetting both flags
                // makes isIdle true again, so the caller can retry.
                NativeAdView.this.findViewById(R.id.loading_overlay).setVisibility(View.GONE);
                isLoading = false;
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                isLoading = false;
                isAdLoaded = true;

                // Notify the listener that the ad is loaded
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded();
                }
            }
        });

        // Set after the listener is registered and right before load, so a callback can only clear
        // it after this point.
        isLoading = true;

        // A throw from load is logged and not rethrown, and isLoading keeps the value set above.
        try {
            request.load(getContext(), !hasConsent, () -> createAdView(getContext()), this::showAdView);
        } catch (Throwable e) {
            Log.e("AdvancedNativeAd", "Native ad exception", e);
        }
    }

    /**
     * Inflates against this view only to get layout params; any id missing from the layout becomes
     * null in the finder, which bindAdAssets tolerates.
     */
    private NativeAdViewFinder createAdView(Context context) {
        // Inflate view
        View contentView = LayoutInflater.from(context).inflate(layoutResId, this, false);

        // Find views
        FrameLayout adIconView = contentView.findViewById(R.id.ad_icon_container);
        ImageView iconView = contentView.findViewById(R.id.appinstall_app_icon);
        FrameLayout mediaView = contentView.findViewById(R.id.ad_media_view_container);
        TextView headlineView = contentView.findViewById(R.id.appinstall_headline);
        View cta = contentView.findViewById(R.id.appinstall_call_to_action);
        TextView priceView = contentView.findViewById(R.id.appinstall_price);

        return new NativeAdViewFinder(contentView, adIconView, iconView, mediaView, headlineView, cta, priceView);
    }

    /**
     * Assets are bound before the view is attached, and MATCH_PARENT params replace the inflated
     * ones so the ad fills this frame; the overlay is then found inside the newly added content.
     */
    private void showAdView(View contentView, NativeAdData adContent, NativeAdViewFinder adContentViewFinder) {
        bindAdAssets(adContent, adContentViewFinder);
        removeAllViews();
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.loading_overlay).setVisibility(View.GONE);
    }

    private void bindAdAssets(NativeAdData adContent, NativeAdViewFinder viewFinder) {
        FrameLayout adIconView = viewFinder.getIconFrame();
        ImageView iconView = viewFinder.getIconView();
        View mediaView = viewFinder.getMediaViewContainer();
        TextView headlineView = viewFinder.getHeadlineView();
        View callToActionView = viewFinder.getCallToActionView();
        TextView priceView = viewFinder.getPriceView();

        // The icon frame shows unless the ad has no icon.
        boolean hasIcon = !(adContent.getMedia() instanceof NativeAdData.Icon.AdMobIconEmpty);

        if (adIconView != null) {
            adIconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }

        if (iconView != null) {
            // Clears any earlier image, because the Uri branch loads asynchronously.
            iconView.setImageResource(0);

            NativeAdData.Icon media = adContent.getMedia();
            // A Drawable icon is set directly and a Uri is loaded through Picasso; any other kind
            // of icon hides the image view.
            if (media instanceof NativeAdData.Icon.Drawable) {
                iconView.setImageDrawable(((NativeAdData.Icon.Drawable) media).getDrawable());
                iconView.setVisibility(View.VISIBLE);
            } else if (media instanceof NativeAdData.Icon.Uri) {
                Uri uri = ((NativeAdData.Icon.Uri) media).getUri();
                Picasso.get().load(uri).into(iconView);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        if (mediaView != null) {
            mediaView.setVisibility(adContent.hasMedia() ? View.VISIBLE : View.GONE);
        }

        if (headlineView != null) {
            headlineView.setText(adContent.getHeadline());
        }

        if (callToActionView != null) {
            // Text is set only when the view is a Button; other call-to-action views are left as
            // inflated.
            if (callToActionView instanceof Button) {
                ((Button) callToActionView).setText(adContent.getCallToAction());
            }
        }

        if (priceView != null) {
            String price = adContent.getPrice();
            priceView.setText(price);
            // A null or empty price hides the view; it is never made visible again here, which
            // holds because every ad gets a freshly inflated layout.
            if (price == null || price.length() == 0) {
                priceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True before the first loadAd and after a failure; false while loading and after a success.
     */
    public boolean isIdle() {
        return !isLoading && !isAdLoaded;
    }

    /**
     * Called only from the success callback of the request.
     */
    public interface AdLoadedListener {
        void onAdLoaded();
    }


    /**
     * Fixed table of two promotions used by the placeholder; each entry carries text, a link
     * opened on tap and a drawable resource.
     */
    private static class AdData {
        private static final AdData[] ADS = new AdData[]{
                new AdData("myTuner Radio Free",
                        "More than 180 countries and 30 000 radio stations available in this app",
                        "https://play.google.com/store/apps/details?id=com.example.radioapp",
                        R.drawable.mytuner),
                new AdData("FEWS",
                        "Read or listen to the News",
                        "https://play.google.com/store/apps/details?id=com.example.newsapp",
                        R.drawable.fews)
        };

        final String title;
        final String body;
        final String url;
        final int iconRes;

        AdData(String title, String body, String url, int iconRes) {
            this.title = title;
            this.body = body;
            this.url = url;
            this.iconRes = iconRes;
        }

        /**
         * Draws a fresh Random each call and picks an index in [0, ADS.length), so with two
         * entries the result is 0 or 1 with equal chance.
         */
        static AdData pickRandomAd() {
            return AdData.ADS[new Random().nextInt(ADS.length)];
        }
    }


}
