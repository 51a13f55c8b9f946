/*
 * Holds the views of one native-ad layout for code that fills in an ad's assets. The constructor
 * stores each view as given, and each getter returns it unchanged. The fields are final, so the
 * set of views stays fixed for the object's life.
 */
package app.ads.nativeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one inflated native-ad layout that an ad's assets go into; any of them but the
 * inflated view may be missing from the layout.
 */
public class NativeAdViewFinder {
    private final View inflatedView;
    private final FrameLayout iconFrame;
    private final ImageView iconView;
    private final FrameLayout mediaViewContainer;
    private final TextView headlineView;
    private final View callToActionView;
    private final TextView priceView;

    /**
     * Nothing is checked here, so a view passed as null comes back as null from its getter.
     */
    public NativeAdViewFinder(View inflatedView, FrameLayout iconFrame, ImageView iconView, FrameLayout mediaViewContainer,
                              TextView headlineView, View callToActionView, TextView priceView) {
        this.inflatedView = inflatedView;
        this.iconFrame = iconFrame;
        this.iconView = iconView;
        this.mediaViewContainer = mediaViewContainer;
        this.headlineView = headlineView;
        this.callToActionView = callToActionView;
        this.priceView = priceView;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public FrameLayout getIconFrame() {
        return iconFrame;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Returns the frame typed only as a ViewGroup, so callers rely on nothing beyond a container.
     */
    public ViewGroup getMediaViewContainer() {
        return mediaViewContainer;
    }

    public TextView getHeadlineView() {
        return headlineView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public TextView getPriceView() {
        return priceView;
    }
}
