// Stand-in for the ad service's AdView (not served by the registries here): an empty view that a
// layout can hold; it loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Empty here; the real AdView releases its resources.
     */
    public void destroy() {
    }
}
