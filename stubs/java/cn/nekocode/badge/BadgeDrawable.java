// Stand-in for nekocode Badge's BadgeDrawable (cn.nekocode:Badge is not served here).
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/** A number in a rounded badge: white text on a red pill. */
public class BadgeDrawable extends Drawable {

    public static final int TYPE_NUMBER = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The type is stored but draw always shows the number. The library's badge draws according to
     * its type constants, such as one-text and two-text badges.
     */
    private final int mType;
    private final int mNumber;
    private final float mDensity = Resources.getSystem().getDisplayMetrics().density;

    private BadgeDrawable(int type, int number) {
        mType = type;
        mNumber = number;
        mPaint.setTextSize(11 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    public int getType() {
        return mType;
    }

    public int getNumber() {
        return mNumber;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.max(getIntrinsicHeight(), mPaint.measureText(String.valueOf(mNumber)) + 10 * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (16 * mDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        float radius = rect.height() / 2;
        mPaint.setColor(Color.rgb(0xCC, 0x33, 0x33));
        canvas.drawRoundRect(rect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(mNumber), rect.centerX(), rect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** One character of text showing this badge as an image. */
    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new ImageSpan(this, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Builds a BadgeDrawable. */
    public static class Builder {
        private int mType = TYPE_NUMBER;
        private int mNumber;

        public Builder type(int type) {
            mType = type;
            return this;
        }

        public Builder number(int number) {
            mNumber = number;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(mType, mNumber);
        }
    }
}
