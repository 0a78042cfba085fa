/*
 * Shows a drawable through one Matrix. fitImage sets that matrix to scale the picture to fit and
 * center it, and later gestures post scale and translate steps onto the same matrix. zoom tracks
 * the magnification on top of the fit, clamped to 1..4, and each size or drawable change resets it
 * to 1. Every gesture change goes through applyMatrix, which pulls the picture back into place and
 * then notifies the listener.
 */
package com.melvovan.Contact2.Common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed (pinch, or double tap to switch
 * between fitted and 2x) and dragged while zoomed.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix matrix;
	//相對於「符合畫面」的縮放倍數
	private float zoom = 1f;
	private PointF last = new PointF();
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private OnTouchImageViewListener touchListener;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each factor is relative to the previous scale event, so successive calls
				// multiply zoom.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above the fit returns to 1, otherwise it goes to 2; at zoom 3 the
				// factor passed is 1/3.
				float target = zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
				zoomBy(target / zoom, e.getX(), e.getY());
				return true;
			}
		});
		// The view has no size yet, so this usually only resets the matrix; onSizeChanged fits it
		// once laid out.
		fitImage();
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		touchListener = listener;
	}

	public interface OnTouchImageViewListener {
		void onMove();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// ImageView's constructor can call this before init has made the matrix, which is why
		// fitImage returns on a null matrix.
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the screen continues the drag from where it is
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a zoomed picture moves, but last is updated at the fit size too, so a later
			// drag starts without a jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - last.x;
				float dy = event.getY() - last.y;
				last.set(event.getX(), event.getY());
				if (zoom > MIN_ZOOM) {
					matrix.postTranslate(dx, dy);
					applyMatrix();
				}
			}
			break;
		}
		return true;
	}

	//圖片縮放至符合畫面並置中
	private void fitImage() {
		if (matrix == null)
			return;
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		zoom = 1f;
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			matrix.reset();
			setImageMatrix(matrix);
			return;
		}
		float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, (vh - d.getIntrinsicHeight() * scale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Example: zoom 3.5 with factor 1.5 clamps 5.25 to 4, so the matrix scales by 4/3.5; if
		// clamping leaves factor 1, nothing changes and no onMove is sent.
		float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
		factor = target / zoom;
		if (factor == 1f)
			return;
		zoom = target;
		matrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	//限制位置: 比畫面大時不留空白, 比畫面小時置中; 然後套用並通知移動
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			float vw = getWidth();
			float vh = getHeight();
			float dx = 0;
			float dy = 0;
			// Example: in a view 1000 wide, a picture 800 wide at left 50 gets dx 50 and is
			// centered at left 100; one 2000 wide at left 30 gets dx -30, so no gap shows.
			if (rect.width() <= vw)
				dx = (vw - rect.width()) / 2f - rect.left;
			else if (rect.left > 0)
				dx = -rect.left;
			else if (rect.right < vw)
				dx = vw - rect.right;
			if (rect.height() <= vh)
				dy = (vh - rect.height()) / 2f - rect.top;
			else if (rect.top > 0)
				dy = -rect.top;
			else if (rect.bottom < vh)
				dy = vh - rect.bottom;
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
		if (touchListener != null)
			touchListener.onMove();
	}
}
