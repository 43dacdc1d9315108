/*
 * STAND-IN for the ad service's banner view (not served on the package registries). It is a plain,
 * empty View that the layouts can hold; it fetches and shows no ad. Only the members that
 * ActivityBase calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest m_request = null;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
        m_request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        m_request = null;
    }
}
