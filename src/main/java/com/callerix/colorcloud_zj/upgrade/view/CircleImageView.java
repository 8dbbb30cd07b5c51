/*
 * Draws the current image cropped into a circle centered in the padded area, with an optional
 * stroked ring around it. onDraw gets a Bitmap from getBitmap, which uses a BitmapDrawable's own
 * bitmap or renders any other drawable once into a cached bitmap. That bitmap is painted through a
 * BitmapShader whose matrix is reset every frame to scale and center it, and the shader itself is
 * rebuilt only when the bitmap object changes.
 */
package com.callerix.colorcloud_zj.upgrade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.callerix.colorcloud_zj.R;

/**
 * 圆形图片（头像），可带边框：border_width、border_color
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable lastDrawable;
	private Bitmap bitmap;
	private Bitmap shaderBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		// The width defaults to 0, so no ring is drawn unless border_width is set; the color
		// defaults to white.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without an image, or before layout gives a positive inner size.
		if (bmp == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float size = Math.min(width, height);
		// The ring takes borderWidth on each side, leaving inner as the image diameter; size 100
		// with border 4 gives 92.
		float inner = size - 2 * borderWidth;
		// 按中心裁剪的方式把图片缩放到圆内
		float scale = Math.max(inner / bmp.getWidth(), inner / bmp.getHeight());
		// The larger ratio fills the circle on both axes: a 200x100 bitmap in inner 92 gives
		// max(0.46, 0.92) = 0.92, so the height fits and the extra width is clipped.
		shaderMatrix.setScale(scale, scale);
		// Moving by half the scaled size puts the bitmap's center on the view's center.
		shaderMatrix.postTranslate(cx - bmp.getWidth() * scale / 2f, cy - bmp.getHeight() * scale / 2f);
		// 换图时才新建 shader，每次绘制只更新它的矩阵
		if (bmp != shaderBitmap) {
			shaderBitmap = bmp;
			bitmapPaint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
		canvas.drawCircle(cx, cy, inner / 2f, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centered on its path, so radius (size - borderWidth)/2 keeps the ring
			// inside the square: with 100 and 4 it spans radius 46 to 50, meeting the image edge
			// at 46.
			canvas.drawCircle(cx, cy, (size - borderWidth) / 2f, borderPaint);
		}
	}

	/**
	 * 当前图片的位图；非位图的 Drawable 画到新位图上，换图前只转换一次
	 */
	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Rendered again only when the drawable object changes; a drawable that changes in place
		// keeps showing its old render.
		if (drawable != lastDrawable || bitmap == null) {
			// A drawable with no intrinsic size takes the view's size, at least 1 so createBitmap
			// gets a positive size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			lastDrawable = drawable;
		}
		return bitmap;
	}
}
