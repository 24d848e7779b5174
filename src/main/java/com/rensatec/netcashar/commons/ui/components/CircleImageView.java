/*
 * Draws the image as a circle by painting it through a BitmapShader and filling a circle with that
 * paint, with an optional stroked border around it. Every way of setting the image converts it to
 * a bitmap and calls updateShader. Changes in size and border width also call updateShader, which
 * recomputes the radii, the inset image rectangle and the shader matrix that center-crops the
 * bitmap. Calls made before the constructor body completes are deferred through setupDone and
 * pendingSetup, then replayed at its end.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensatec.netcashar.R;

/**
 * Image view that draws its image cropped to a circle, with an optional border.
 */
public class CircleImageView extends ImageView
{
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private BitmapShader shader;

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    private Bitmap bitmap;
    private int bitmapHeight;
    private int bitmapWidth;
    private float circleRadius;
    private float borderRadius;

    /**
     * setupDone becomes true only at the end of the constructor. Until then updateShader only
     * records pendingSetup, so its work waits until the border attributes have been read.
     */
    private boolean setupDone;
    private boolean pendingSetup;

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public CircleImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Creates a Bitmap/Image from a Drawable
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable == null)
        {
            return null;
        }
        else if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try
        {
            final Bitmap bitmap;

            // Bitmap.createBitmap rejects a width or height of 0, so any drawable without a
            // positive intrinsic size falls back to 1x1.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0)
            {
                // ColorDrawable, like any drawable without an intrinsic size, gets a 1x1 bitmap. The
                // CLAMP shader stretches its single color.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            }
            else
            {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            final Canvas canvas = new Canvas(bitmap);
            // The drawable is stretched over the whole bitmap, so it fills it whatever its earlier
            // bounds were.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (OutOfMemoryError e)
        {
            // Running out of memory yields no new bitmap instead of a crash, and updateShader then
            // returns early.
            return null;
        }
    }

    private void updateShader()
    {
        if (!setupDone)
        {
            pendingSetup = true;
            return;
        }

        // We do not have a bitmap...
        if (bitmap == null)
        {
            return;
        }

        // CLAMP repeats the edge pixels wherever the scaled bitmap does not cover the circle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Uses the current view size. Before layout the view is 0x0, so the radii come out zero or
        // negative until onSizeChanged recomputes them.
        viewRect.set(0f, 0f, getWidth(), getHeight());

        // A paint stroke is centered on its radius, so subtracting the width keeps the border
        // inside the view. A 100x100 view with a 2 px border gives 49.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        // The image is inset by the full border width on every side. With the same numbers the
        // image rectangle is 96x96 and circleRadius is 48, so the border ring covers radii 48 to
        // 50.
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        circleRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    @Override
    public ScaleType getScaleType()
    {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        if (scaleType != SCALE_TYPE)
        {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getDrawable() == null)
        {
            return;
        }

        // Draw circle
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);

        // Draw circle border
        if (borderWidth != 0)
        {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    private void updateShaderMatrix()
    {
        // scale
        float scale;

        // Reset the matrix
        shaderMatrix.set(null);

        // Image wider than the view: scale to the height and center horizontally
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight)
        {
            // The cross-multiplied comparison avoids division. For a 200x100 bitmap in a 96x96
            // rectangle, 200*96 exceeds 96*100, so scale is 0.96, the scaled width is 192 and dx
            // is -48. The cast truncates -47.5 to -47, and the border offset makes the x
            // translation -45.
            scale = imageRect.height() / (float) bitmapHeight;
            float dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, borderWidth);
        }

        // Otherwise scale to the width and center vertically
        else
        {
            // A bitmap that is as tall or taller in proportion, such as 100x200 in 96x96, also
            // gets scale 0.96 and is shifted up by the same rounding.
            scale = imageRect.width() / (float) bitmapWidth;
            float dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(borderWidth, (int) (dy + 0.5f) + borderWidth);
        }

        // The matrix maps bitmap pixels into view coordinates, so the shader samples the cropped
        // and centered image under the drawn circle.
        shader.setLocalMatrix(shaderMatrix);
    }

    /***************************************
     * Setters/Getters
     ***************************************/

    public int getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(int borderColor)
    {
        // Only the paint color changes and the geometry stays the same, so a redraw is enough
        // without rebuilding the shader.
        if (borderColor == this.borderColor)
        {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth)
    {
        if (borderWidth == this.borderWidth)
        {
            return;
        }

        // The width changes the inset and both radii, so the full updateShader pass is needed.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // The drawable is rasterized so that the shader can use it. setImageResource reads it back
        // through getDrawable for the same reason.
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /*************************
     * Initializer
     ******************************/

    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Calls the superclass directly, because this class's setScaleType only validates the type
        // and never applies it.
        super.setScaleType(SCALE_TYPE);

        // Retrieve the attributes from the xml defined...
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView,
                defStyle, 0);

        // Get the border width and color
        borderWidth = typedArray.getDimensionPixelSize(1, 0);
        // Indexes 1 and 0 are positions in R.styleable.CircleImageView. The defaults are no border
        // and black.
        borderColor = typedArray.getColor(0, Color.BLACK);

        // Recycle
        typedArray.recycle();

        setupDone = true;
        // Replays an updateShader call that arrived while setupDone was still false, now that the
        // border attributes are known.
        if (pendingSetup)
        {
            updateShader();
            pendingSetup = false;
        }
    }
}
