// Stand-in for the CAS ads SDK's banner, which is not here: a view for layouts that fetches no ad
// and, once loaded, shows a plain placeholder of the banner's height.
package com.cleversolutions.ads.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cleversolutions.ads.AdSize;

public class CASBannerView extends TextView {
    private AdSize size = AdSize.BANNER;

    public CASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCasId(String casId) {
    }

    public void setSize(AdSize size) {
        this.size = size;
    }

    public void setAutoloadEnabled(boolean enabled) {
    }

    public void load() {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Pubblicità");
    }

    public void destroy() {
        setText("");
        setBackground(null);
    }
}
