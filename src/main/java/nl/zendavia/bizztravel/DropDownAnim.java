package nl.zendavia.bizztravel;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view from its current height to targetHeight (down), or closes it from its current
 * height to its minimum height (up).
 */
public class DropDownAnim extends Animation {
	private final View view;
	private final int startHeight;
	private final int endHeight;

	public DropDownAnim(View view, int targetHeight, boolean down) {
		this.view = view;
		this.startHeight = view.getHeight();
		this.endHeight = down ? targetHeight : view.getMinimumHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
