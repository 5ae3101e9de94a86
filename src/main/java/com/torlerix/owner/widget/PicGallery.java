/*
 * Lets a caller's gesture detector see every touch, and makes a drag pan a zoomed image before it
 * pages the gallery. Scroll and fling both ask getZoomedImageView for the selected image, and
 * whether it can still move in the gesture's direction.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of images that also feeds its touches to the caller's detector (double tap, single
 * tap). A zoomed MyImageView pans first; the gallery pages only once the image's edge is reached.
 */
public class PicGallery extends Gallery {

	private GestureDetector mGestureDetector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		mGestureDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			// Its result is ignored, so the gallery always handles the event as well.
			mGestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView imageView = getZoomedImageView();
		if (imageView != null && imageView.canPan(-distanceX)) {
			// Scroll distances are previous minus current position, so negating them moves the
			// image with the finger.
			imageView.postTranslate(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		MyImageView imageView = getZoomedImageView();
		if (imageView != null && imageView.canPan(velocityX)) {
			// Returning false without calling super keeps the gallery from flinging to the next
			// image while this one can still pan.
			return false;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * The selected image when it is zoomed in, else null.
	 */
	private MyImageView getZoomedImageView() {
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			MyImageView imageView = (MyImageView) view;
			if (imageView.getScale() > imageView.getMiniZoom()) {
				return imageView;
			}
		}
		return null;
	}
}
