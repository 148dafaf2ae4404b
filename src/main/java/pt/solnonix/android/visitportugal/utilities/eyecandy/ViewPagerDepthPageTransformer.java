/*
 * Depth transition between ViewPager pages: the page coming in from the left slides over as
 * usual, while the page on the right stays in place, fading out and shrinking towards
 * MIN_SCALE as it leaves.
 */
package pt.solnonix.android.visitportugal.utilities.eyecandy;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerDepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	/**
	 * position is the page's offset from the centre in page widths: 0 is the current page, -1 the
	 * one to its left and 1 the one to its right.
	 */
	@Override
	public void transformPage(View view, float position) {
		if (position <= -1 || position >= 1) {
			// off screen
			view.setAlpha(0);
		} else if (position <= 0) {
			// the current page, or the one sliding in from the left: plain slide
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// the page on the right: the translation cancels the slide, so it stays put while it
			// fades and shrinks
			view.setAlpha(1 - position);
			view.setTranslationX(view.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
