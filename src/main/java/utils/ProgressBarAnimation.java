/*
 * Animates a ProgressBar from one value to another by linear interpolation, setting the bar's
 * progress on each animation frame.
 */
package utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float  to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Example: from 20, to 80 and interpolatedTime 0.5 give 50; the int cast truncates, so a
        // value of 49.9 sets 49.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
