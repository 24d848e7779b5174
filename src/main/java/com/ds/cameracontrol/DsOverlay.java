/*
 * Draws the document capture frame over the camera preview: a rectangle with corner brackets and a
 * mask color outside it. On every draw it also repositions the activity's top, bottom-left and
 * bottom-right views around that frame. computeFrame derives the rectangle from a size and the
 * document type, and scaleFrameToSize and mapFrameToView carry it into other coordinate spaces.
 * The source size lives in static fields shared by all instances, set through setSourceSize or
 * filled from the first preview size reported.
 */
package com.ds.cameracontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ds.cameracontrol.activities.DSCameraControlActivity;
import com.ds.cameracontrol.config.CameraSettings;

import app.ui.ViewIds;

public class DsOverlay extends View implements PreviewSizeListener {
	private Paint borderPaint;
	private Paint maskPaint;
	private Path framePath;
	
	private Context context;
	
	/**
	 * -1 marks an unknown source size; onDraw then computes the frame directly from the canvas
	 * size.
	 */
	private static int sourceWidth = -1;
	private static int sourceHeight = -1;	
	
	public DsOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}
	
	/**
	 * Converts density-independent units to pixels with the system display density, truncating; at
	 * density 2.75, 55 becomes 151.
	 */
	private int dp(int dips) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (density * dips);
	}
	
	/**
	 * A null color setting leaves the Paint default, which is opaque black. A color string that
	 * Color.parseColor cannot read throws IllegalArgumentException.
	 */
	private void initPaints() {
		maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAntiAlias(true);
		if(CameraSettings.maskColor != null) maskPaint.setColor(Color.parseColor(CameraSettings.maskColor));
		
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		if(CameraSettings.borderColor != null) borderPaint.setColor(Color.parseColor(CameraSettings.borderColor));
	}
	
	private void layoutTopViews(float left) {
		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp(43));
		topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		((Activity) context).findViewById(ViewIds.topBar).setLayoutParams(topLayoutParams);
		((Activity) context).findViewById(ViewIds.topBar).setPadding(dp(15), 0, dp(25), 0);
		
		// Integer arithmetic scaled by screen width: a screen 1136 pixels wide gives 1136 * 15 /
		// 568 = 30.
		int textViewPaddingCompensator = (Resources.getSystem().getDisplayMetrics().widthPixels * 15) / 568 ;
		
		// Right padding equals the frame's left coordinate in both layouts; only the left padding
		// differs.
		if(CameraSettings.compactLayout) {
			((Activity) context).findViewById(ViewIds.titleText).setPadding(dp(15) + textViewPaddingCompensator, dp(10), (int) left, dp(10));
			((Activity) context).findViewById(ViewIds.messageText).setPadding(dp(15) + textViewPaddingCompensator, dp(10), (int) left, dp(10));
			((Activity) context).findViewById(ViewIds.hintText).setPadding(dp(15) + textViewPaddingCompensator, dp(10), (int) left, dp(10));
		} else {
			((Activity) context).findViewById(ViewIds.titleText).setPadding(dp(25), dp(10), (int) left, dp(10));
			((Activity) context).findViewById(ViewIds.messageText).setPadding(dp(25), dp(10), (int) left, dp(10));
			((Activity) context).findViewById(ViewIds.hintText).setPadding(dp(25), dp(10), (int) left, dp(10));			
		}
	}
	
	/**
	 * Pins the bottom-left view to the parent bottom with a 15dp left margin. Its minimum height
	 * comes from the bottom argument, which onDraw fills with the frame's top coordinate.
	 */
	private void layoutBottomView(float left, float bottom) {
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.setMargins(dp(15), 0, 0, 0);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		((Activity) context).findViewById(ViewIds.bottomLeftView).setLayoutParams(bottomLayoutParams);
		((Activity) context).findViewById(ViewIds.bottomLeftView).setMinimumHeight((int) bottom);
	}
	
	/**
	 * Works like layoutBottomView but anchors the view to the bottom-right corner with a 15dp
	 * right margin.
	 */
	private void layoutRightView(float left, float bottom) {
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightLayoutParams.setMargins(0, 0, dp(15), 0);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		((Activity) context).findViewById(ViewIds.bottomRightView).setLayoutParams(rightLayoutParams);
		((Activity) context).findViewById(ViewIds.bottomRightView).setMinimumHeight((int) bottom);
	}
	
	/**
	 * Returns the frame as four x,y corner pairs, clockwise from top-left. The frame keeps a fixed
	 * height-to-width ratio chosen by cameraType (2 or any other value). It fits whichever screen
	 * axis limits it, leaving a one-fifteenth margin on each side of that axis.
	 */
	private static int[] computeFrame(int screenWidth, int screenHeight, int cameraType) {
		float left, top, right, bottom;

		float frameAspectRatio;

		if (cameraType == 2) {
			frameAspectRatio = 0.42222223f;
		} else {
			frameAspectRatio = 0.4342857f;
		}
		
		float screenAspectRatio = (float) screenHeight / (float) screenWidth;

		// Example: a 1500x1000 screen has ratio 0.667, above 0.434, so width limits. That gives
		// left 100, right 1400 and height 1300 * 0.4342857 = 564.6, so top is 217.7 and bottom
		// 782.3. Truncated, the result is {100, 217, 1400, 217, 1400, 782, 100, 782}.
		if (frameAspectRatio <= screenAspectRatio) {
			left = screenWidth / 15f;
			right = 14 * left;
			
			float frameHeight = (right - left) * frameAspectRatio;
			top = (screenHeight - frameHeight) / 2f;
			bottom = frameHeight + top;
		} else {
			// Example: a 3000x1000 screen has ratio 0.333, so height limits. That gives top 66.7,
			// bottom 933.3 and width 866.7 / 0.4342857 = 1995.6, so left is 502.2 and right
			// 2497.8.
			top = screenHeight / 15f;
			bottom = 14 * top;

			float framewidth = (bottom - top) / frameAspectRatio;
			left = (screenWidth - framewidth) / 2f;
			right = framewidth + left;
		}
		
		return new int[] { (int) left, (int) top, (int) right, (int) top, (int) right, (int) bottom, (int) left, (int) bottom };
	}
	
	/*
	 * 
	 * Computes the frame for the given size and maps it onto the scaled size,
	 * keeping the aspect ratio and centering along the axis with extra space
	 * 
	 */
	public static int[] mapFrameToView(int scaledWidth, int scaledHeight, int width, int height, int cameraType) {
		// The smaller scale factor is applied to both axes. Example: 1000x500 into 2000x2000 gives
		// factors 2 and 4, so every point doubles and each y gains (2000 - 1000) / 2 = 500.
		int[] frameInView = computeFrame(width, height, cameraType);
		float heightScale = scaledHeight / (float) height;
		float widthScale = scaledWidth / (float) width;
		if (heightScale >= widthScale) {
			int verticalOffset = (int)(scaledHeight - height * widthScale) / 2;
			for (int i = 0; i < 8; i = i + 2) {
				frameInView[i] = (int) (frameInView[i] * widthScale);
				frameInView[i + 1] = (int) (frameInView[i + 1] * widthScale);
				frameInView[i + 1] = frameInView[i + 1] + verticalOffset;
			}
		} else {
			int horizontalOffset = (int) (scaledWidth - width * heightScale) / 2;
			for (int i = 0; i < 8; i = i + 2) {
				frameInView[i] = (int) (frameInView[i] * heightScale);
				frameInView[i] = frameInView[i] + horizontalOffset;
				frameInView[i + 1] = (int) (frameInView[i + 1] * heightScale);
			}
		}
		return frameInView;
	}
	
	/*
	 * 
	 * Computes the frame for the old size and scales it to the new size
	 * 
	 */
	public static int[] scaleFrameToSize(int oldWidth, int oldHeight, int width, int height, int cameraType) {
		// Here the axes scale independently, so the frame's ratio follows the new size. Computed
		// for 1000x500 and scaled to 2000x2000, x doubles and y quadruples.
		int[] frameInValues = computeFrame(oldWidth, oldHeight, cameraType);
		float heightScale = (float) height/oldHeight;
		float widthScale = (float) width/oldWidth;

		for (int i = 0; i < 8; i = i + 2) {
			frameInValues[i] = (int) (frameInValues[i] * widthScale);
			frameInValues[i + 1] = (int) (frameInValues[i + 1] * heightScale);
		}
		return frameInValues;
	}
	
	public static void setSourceSize(int width, int height) {
		sourceWidth = width;
		sourceHeight = height;
	}
	
	@Override
	public void onPreviewSizeChanged(float preferedPreviewWidth,
			float preferedPreviewHeight) {		
		// Fills only a size that is not already positive, so a size set through setSourceSize or
		// by an earlier report is kept.
		if(sourceWidth <= 0) sourceWidth = (int) preferedPreviewWidth;
		if(sourceHeight <= 0) sourceHeight = (int) preferedPreviewHeight;
		
		invalidateOverlay();
	}
	
	public void invalidateOverlay() {
		invalidate();
		
	}
	
	public void updateSourceSize(int sourceWidth, int sourceHeight) {
		setSourceSize(sourceWidth, sourceHeight);
		invalidateOverlay();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int[] frame;
		
		if (sourceWidth > 0 && sourceHeight > 0) {
			// With a known source size, the frame is computed in source coordinates and stretched
			// to the canvas; otherwise it is computed on the canvas itself. The document type is
			// read from the activity's static field on each draw.
			frame  = DsOverlay.scaleFrameToSize(sourceWidth, sourceHeight, canvas.getWidth(), canvas.getHeight(), DSCameraControlActivity.documentType);
		} else {
			frame  = DsOverlay.scaleFrameToSize(canvas.getWidth(), canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), DSCameraControlActivity.documentType);
		}
		
		// Indices 0, 1, 4 and 5 are the top-left x,y and the bottom-right x,y.
		float left = frame[0];
		float top = frame[1];
		float right = frame[4];
		float bottom = frame[5];
		
		layoutBottomView(left, top);
		layoutRightView(left, top);
		layoutTopViews(left);
		
		framePath = new Path();
		
		framePath.addRect(left, top, right, bottom, Path.Direction.CCW);
		
		Paint paint = new Paint();
		paint.setStrokeWidth(dp(5));
		paint.setColor(borderPaint.getColor());
		
		// Each array is one 55dp segment. The pairs meeting at each corner form the four brackets,
		// drawn with a 5dp stroke in the border color.
		float step = dp(55);
		float[] topTopLeft = new float[] {left, top, left + step, top};
		float[] topTopRight = new float[] {right - step, top, right, top};
		float[] bottomTopLeft =  new float[] {left, top, left, top + step};
		float[] bottomBottomLeft = new float[] {left, bottom - step, left, bottom};
		float[] bottomBottomLeft2 = new float[] {left, bottom, left + step, bottom};
		float[] bottomBottomRight = new float[] {right - step, bottom, right, bottom};
		float[] topBottomRight = new float[] {right, top, right, top + step};
		float[] bottomBottomRight2 = new float[] {right, bottom, right, bottom - step};
		
		// On a hardware-accelerated canvas, all layers are composed on an offscreen ARGB_8888
		// bitmap the size of the canvas, then drawn at the origin. The other branch draws the same
		// layers directly.
		if(canvas.isHardwareAccelerated()) {
			Bitmap blackBitmap = Bitmap.createBitmap(
                    canvas.getWidth(),
                    canvas.getHeight(), 
                    Bitmap.Config.ARGB_8888);
			Canvas blackBitmapCanvas = new Canvas(blackBitmap);
			blackBitmapCanvas.drawPath(framePath, borderPaint);
			
			blackBitmapCanvas.drawLines(topTopLeft, paint);
			blackBitmapCanvas.drawLines(topTopRight, paint);
			blackBitmapCanvas.drawLines(bottomTopLeft, paint);
			
			blackBitmapCanvas.drawLines(bottomBottomLeft, paint);
			blackBitmapCanvas.drawLines(bottomBottomLeft2, paint);
			
			blackBitmapCanvas.drawLines(bottomBottomRight, paint);
			blackBitmapCanvas.drawLines(topBottomRight, paint);
			blackBitmapCanvas.drawLines(bottomBottomRight2, paint);
			
			// The clip to everything outside the frame comes after the border and brackets so they
			// are not cut. The mask color then fills only the area around the frame, leaving its
			// inside clear.
			blackBitmapCanvas.clipPath(framePath, Region.Op.DIFFERENCE);
			blackBitmapCanvas.drawColor(maskPaint.getColor());
			
			canvas.drawBitmap(blackBitmap, 0, 0, null);
		}  else {
			canvas.drawPath(framePath, borderPaint);
			
			canvas.drawLines(topTopLeft, paint);
			canvas.drawLines(topTopRight, paint);
			canvas.drawLines(bottomTopLeft, paint);
			
			canvas.drawLines(bottomBottomLeft, paint);
			canvas.drawLines(bottomBottomLeft2, paint);
			
			canvas.drawLines(bottomBottomRight, paint);
			canvas.drawLines(topBottomRight, paint);
			canvas.drawLines(bottomBottomRight2, paint);
			
			canvas.clipPath(framePath, Region.Op.DIFFERENCE);
			canvas.drawColor(maskPaint.getColor());
		}
	}

	/**
	 * Sets the border color.
	 * @param color New border color, as an ARGB <code>int</code> value.
	 */
	public void setBorderColor(int color) {
		borderPaint.setColor(color);
	}

}
