/*
 * Each frame turns the animation's progress into an angle and moves the view by the radius times
 * that angle's cosine and sine. The view therefore circles its own resting position once per
 * cycle.
 */
package lordenor.ganesha;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Carries a view once round a circle of the given radius in each cycle, as an aarti lamp is
 * carried round before the deity.
 */
public class MyAnimation extends Animation {
	private final float radius;

	public MyAnimation(View view, float radius) {
		this.radius = radius;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		double angle = 2 * Math.PI * interpolatedTime;
		t.getMatrix().setTranslate((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)));
	}
}
