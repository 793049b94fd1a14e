package com.j265.yunnan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.j265.yunnan.util.SharedPreferencesHelper;

/**
 * An on/off switch: a tap flips it and tells the listener. It starts in the state stored under the
 * preference key it is given ("on" or "off").
 */
public class SlipButton extends View {

	private boolean NowChoose = false;
	private SlipButtonChangeListener ChgLsn;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface SlipButtonChangeListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(SlipButtonChangeListener l, String key) {
		ChgLsn = l;
		// Anything but "on", including an unsaved key, starts the switch off.
		NowChoose = new SharedPreferencesHelper(getContext()).getValue(key).equals("on");
		invalidate();
	}

	@Override
	public boolean performClick() {
		NowChoose = !NowChoose;
		invalidate();
		if (ChgLsn != null) {
			// The new state is not saved here, so the listener has to store it.
			ChgLsn.OnChanged(NowChoose);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 56 by 28 dp unless the parent's measure spec says otherwise.
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// Track: green with "开" when on, grey with "关" when off; the knob sits on that side.
		paint.setColor(NowChoose ? 0xFF4CAF50 : 0xFFBDBDBD);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob's centre sits half the height in from the chosen end.
		float knobX = NowChoose ? w - h / 2 : h / 2;
		canvas.drawCircle(knobX, h / 2, h / 2 - 3, paint);
		paint.setTextSize(h / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is centred in the free part of the track: with w 56 and h 28, x is 14 when on
		// and 42 when off.
		float textX = NowChoose ? (w - h) / 2 : w - (w - h) / 2;
		canvas.drawText(NowChoose ? "开" : "关", textX, h / 2 + h / 6, paint);
	}
}
