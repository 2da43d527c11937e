/*
 * Replaces ImageView drawing with a bitmap shader. onDraw turns the current drawable into a bitmap
 * and builds a shader whose matrix scales and centres it, then fills either a rounded rectangle or
 * a circle with it. The constructor reads the shape and radius once from XML attributes, and
 * onMeasure squares the view for the circle. The paint, matrix and rectangle are reused, but each
 * draw makes a new shader.
 */
package com.lanrovio.highway.wuhe.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lanrovio.highway.R;

/**
 * ImageView that draws its picture clipped to a circle (type "circle", the default) or to a
 * rectangle with rounded corners of borderRadius (type "round"). The picture is scaled to cover
 * the shape and centred.
 */
public class RoundImageView extends ImageView {

	/**
	 * Values of the type attribute. Any other value falls to the circle branch in onDraw but skips
	 * the squaring in onMeasure.
	 */
	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	/** Corner radius used when the layout gives none: 10dp. */
	private static final int DEFAULT_BORDER_RADIUS = 10;

	private int type;
	private int mBorderRadius;

	private Paint mBitmapPaint;
	private Matrix mMatrix;
	private RectF mRoundRect;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMatrix = new Matrix();
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mRoundRect = new RectF();

		// attrs is null from the one-argument constructor, and then both defaults below apply.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// getDimensionPixelSize converts units, so with no borderRadius set, 10dp at density 2.0
		// gives 20 pixels.
		mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						DEFAULT_BORDER_RADIUS, getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A circle takes the smaller side as its square.
		if (type == TYPE_CIRCLE) {
			// For example, a measured 120 by 80 becomes 80 by 80, so a circle of radius 40 fills
			// the view.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Bitmap bitmap = drawableToBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scale so the picture covers the whole view, then centre it.
		float scale = Math.max(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
		// For example, a 100 by 50 bitmap in a 200 by 200 view gives scale max(2, 4) = 4, a 400 by
		// 200 image translated by (-100, 0), so both sides are cropped evenly.
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
				(height - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats edge pixels, which would show only if the scaled image did not cover the
		// view; the max scale above keeps it covered.
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);

		if (type == TYPE_ROUND) {
			mRoundRect.set(0, 0, width, height);
			canvas.drawRoundRect(mRoundRect, mBorderRadius, mBorderRadius, mBitmapPaint);
		} else {
			float radius = Math.min(width, height) / 2f;
			canvas.drawCircle(width / 2f, height / 2f, radius, mBitmapPaint);
		}
	}

	/**
	 * A bitmap drawable gives its own bitmap; any other drawable is drawn into a bitmap of its
	 * intrinsic size, or of the view's size when it has none. Null when there is no size at all.
	 */
	private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
