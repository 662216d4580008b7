/*
 * Compound view that shows a spec as a progress bar plus a "name: value" text line, read from XML
 * attributes and changeable later through setters. The constructor inflates the layout, tints the
 * bar, and then pushes the styled values through the same setters that callers use. Progress is
 * mapped onto a 0–100 square-root scale relative to specMax and animated from zero. The text is
 * rebuilt after layout if it wraps, so the value moves onto its own line.
 */
package com.dalvarel.socl.CustomViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.ads.SocUtils;

public class SummarySpecProgressBar extends LinearLayout {
    View rootView;
    ProgressBar progressBar;
    TextView textView;

    private int    specMax;
    private int    specProgress;
    private String specTextName;
    private String specTextValue;
    /**
     * Holds 10000/specMax, so that the square root of progress times this factor gives a 0–100
     * value.
     */
    private float scaleFactor;

    public SummarySpecProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        rootView = inflate(context, R.layout.summary_spec_progress_bar,this);

        progressBar = rootView.findViewById(R.id.pb);
        textView    = rootView.findViewById(R.id.textName);

        progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        TypedArray a;
        // Attributes that are not set fall back to a max of 100 and a progress of 0. Unset text
        // attributes come back as null.
        a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SummarySpecProgressBar, 0, 0);
        specMax      = a.getInteger(R.styleable.SummarySpecProgressBar_specMax, 100);
        int progress = a.getInteger(R.styleable.SummarySpecProgressBar_specProgress, 0);
        specTextName = a.getString(R.styleable.SummarySpecProgressBar_specTextName);
        specTextValue= a.getString(R.styleable.SummarySpecProgressBar_specTextValue);
        a.recycle();

        // setSpecMax must run before setSpecProgress, because the progress mapping reads specMax
        // and scaleFactor.
        setSpecMax(specMax);
        setSpecProgress(progress);
        setSpecTextName(specTextName);
        setSpecTextValue(specTextValue);


    }

    public int getSpecMax() {
        return(specMax);
    }

    public void setSpecMax(final int pFullScale) {
        // Example: specMax 100 gives 10000/100 = 100. specMax 400 gives 25.
        scaleFactor = (100.0f*100.0f)/pFullScale;
        specMax     = pFullScale;
    }

    public int getSpecProgress() {
        return (specProgress);
    }

    /**
     * Maps input to sqrt(pIn * scaleFactor). With specMax 100, an input of 25 gives sqrt(2500) =
     * 50, so low values spread over more of the bar. Any input at or above specMax is shown as
     * 100.
     */
    public void setSpecProgress(final int pIn) {
        int sProgr;
        if (pIn < specMax)
            sProgr = (int)Math.sqrt((int)(pIn*scaleFactor));
        else
            sProgr = 100;

        // Skips the animation when the mapped value has not changed. Because specProgress starts
        // at 0, a first value that maps to 0 is never animated.
        if( specProgress != sProgr) {
            // Each change replays the bar from 0 up to the new value over one second, rather than
            // moving from the previous value.
            final ObjectAnimator progrAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, sProgr);
            progrAnimation.setDuration(1000);
            progrAnimation.setInterpolator(new DecelerateInterpolator());
            progrAnimation.start();
            specProgress = sProgr;
        }
    }

    public String getSpecTextName() {
        return ( specTextName );
    }

    public void setSpecTextName(final String pIn) {
        specTextName = pIn;
        updateText();
    }

    public String getSpecTextValue() {
        return ( specTextValue );
    }

    public void setSpecTextValue(final String pIn) {
        // A null value is shown as "N/A". A null name is not replaced.
        if ( pIn == null ) specTextValue = "N/A";
        else            specTextValue = pIn;
        updateText();
    }

    /**
     * Bolds the value through HTML. The line count is checked in a posted runnable because it is
     * only known after the TextView has laid out the new text.
     */
    private void updateText() {
        String sTextLine1 = String.format( "%s: %s", specTextName, "<b>"+specTextValue+"</b>");
        textView.setText(SocUtils.fromHtml(sTextLine1));
        // If the text wraps, put the value on its own line
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() >= 2 ) {
                    // Keeps the same name and value, but inserts a line break before the bolded
                    // value.
                    String sTextLine2 = String.format( "%s: %s", specTextName, "<br><b>"+specTextValue+"</b>");
                    textView.setText(SocUtils.fromHtml(sTextLine2));
                }
            }
        });
    }
}
