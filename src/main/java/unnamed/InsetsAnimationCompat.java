/*
 * An insets animation as plain values: the inset types it moves, its interpolator, its duration
 * and its current fraction, which the interpolator (when given) turns into the shown fraction.
 */
package unnamed;

import android.view.animation.Interpolator;

public class InsetsAnimationCompat {
    public final int typeMask;
    public final Interpolator interpolator;
    public final long duration;
    public float fraction;

    public InsetsAnimationCompat(int typeMask, Interpolator interpolator, long duration) {
        this.typeMask = typeMask;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public float getInterpolatedFraction() {
        return interpolator == null ? fraction : interpolator.getInterpolation(fraction);
    }

    public long getDuration() {
        return duration;
    }

    public int getTypeMask() {
        return typeMask;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }
}
