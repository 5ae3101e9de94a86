/*
 * Shows its drawable through a display matrix built as mBaseMatrix followed by mSuppMatrix. The
 * base is rebuilt when the layout changes. The supp matrix holds user zoom and pan and changes
 * only in zoomTo and postTranslate, each of which calls center() to hold the image in place before
 * applying the matrix.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image view that zooms and pans its image through a matrix. Scale 1 is the image fitted into the
 * view; getScale is relative to that fit.
 */
public class MyImageView extends ImageView {

	private static final float MINI_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 3.0f;

	/** Fits the image into the view, centred. */
	private Matrix mBaseMatrix = new Matrix();
	/** The zoom and pan on top of the fit. */
	private Matrix mSuppMatrix = new Matrix();
	/**
	 * Rebuilt by getImageViewMatrix at each call, which returns this same instance every time.
	 */
	private Matrix mDisplayMatrix = new Matrix();
	private float[] mMatrixValues = new float[9];

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void setBaseMatrix() {
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		float scale = Math.min(getWidth() / w, getHeight() / h);
		mBaseMatrix.postScale(scale, scale);
		// Example: a 1000x500 image in a 500x500 view gets scale 0.5, shows at 500x250, and is
		// shifted down 125 to centre it.
		mBaseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reads the supp matrix alone, so 1 means fitted and 2 means twice the fit; only scale and
		// translate are ever applied, so MSCALE_X is the zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return MINI_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * Zooms about the view's centre. The minimum zoom returns exactly to the fit.
	 */
	public void zoomTo(float scale) {
		if (scale <= MINI_ZOOM) {
			// The reset drops the pan as well, so the image returns to the centred fit.
			mSuppMatrix.reset();
		} else {
			// Example: at 1.5, zooming to 3 scales by 2. zoomTo itself does not cap at MAX_ZOOM;
			// the limits are exposed through getMiniZoom and getMaxZoom.
			float delta = scale / getScale();
			mSuppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
			center();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Pans the image, no further than its edges.
	 */
	void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * True when the image can still move by dx without showing space beyond its edge.
	 */
	boolean canPan(float dx) {
		RectF rect = getImageRect();
		if (rect == null) {
			return false;
		}
		if (dx > 0) {
			// A positive dx moves the image right, which is possible while its left edge lies left
			// of the view; a dx of zero is tested like a leftward move.
			return rect.left < 0;
		}
		return rect.right > getWidth();
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Centres the image along an axis where it is smaller than the view, and otherwise keeps its
	 * edges from moving inside the view.
	 */
	private void center() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		float deltaX = 0, deltaY = 0;
		int width = getWidth();
		int height = getHeight();
		if (rect.height() < height) {
			// Example: a 600 px tall image at top 300 in an 800 px view gets deltaY 100 - 300 =
			// -200, which puts its top at 100.
			deltaY = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < height) {
			deltaY = height - rect.bottom;
		}
		if (rect.width() < width) {
			deltaX = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < width) {
			deltaX = width - rect.right;
		}
		// Applied to the supp matrix so the correction stays through later zooms and pans.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}
}
