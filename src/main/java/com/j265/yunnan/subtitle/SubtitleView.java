/*
 * Builds one subtitle's TextView from styled pieces and places it in the parent RelativeLayout;
 * SubtitleController shows and hides it by time. Create must run first, since every other method
 * uses the view and parent it sets.
 */
package com.j265.yunnan.subtitle;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 一条字幕：在父布局里按样式摆放的一个TextView，在[startTS, endTS)毫秒内显示
 */
public class SubtitleView
{
	/**
	 * Indexed by CharStyle.typeface; index 0 is null and never used, so the default font stays.
	 */
	private static final String[] FAMILIES = { null, "sans-serif", "serif", "monospace" };

	private RelativeLayout parent;
	private TextView textView;
	private int startTS;
	private int endTS;

	public void Create(Context context, RelativeLayout parent)
	{
		this.parent = parent;
		textView = new TextView(context);
	}

	public void setStartTS(int startTS)
	{
		this.startTS = startTS;
	}

	public void setEndTS(int endTS)
	{
		this.endTS = endTS;
	}

	int getStartTS()
	{
		return startTS;
	}

	int getEndTS()
	{
		return endTS;
	}

	public void AddText(CharSequence text, CharStyle style)
	{
		SpannableString span = new SpannableString(text);
		int flag = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
		span.setSpan(new ForegroundColorSpan(style.fgColor), 0, span.length(), flag);
		// Example: bold 1 and italic 1 give BOLD | ITALIC, which equals BOLD_ITALIC; with both at
		// 0 no StyleSpan is added.
		int typefaceStyle = (style.bold > 0 ? Typeface.BOLD : 0) | (style.italic > 0 ? Typeface.ITALIC : 0);
		if (typefaceStyle != 0)
		{
			span.setSpan(new StyleSpan(typefaceStyle), 0, span.length(), flag);
		}
		if (style.underline > 0)
		{
			span.setSpan(new UnderlineSpan(), 0, span.length(), flag);
		}
		if (style.strikethrough > 0)
		{
			span.setSpan(new StrikethroughSpan(), 0, span.length(), flag);
		}
		span.setSpan(new RelativeSizeSpan(style.relativeSize), 0, span.length(), flag);
		// Values outside 1..3 leave the font unchanged instead of indexing out of range.
		if (style.typeface > 0 && style.typeface < FAMILIES.length)
		{
			span.setSpan(new TypefaceSpan(FAMILIES[style.typeface]), 0, span.length(), flag);
		}
		// Each call appends to the same TextView, so several styled pieces build one subtitle
		// text.
		textView.append(span);

		// Layout params are rebuilt on every call, so the alignment and margins of the last piece
		// added win.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Unknown horizontal values centre the text and unknown vertical values put it at the
		// bottom, matching the Align defaults 2 and 4.
		switch (style.align.horizontal)
		{
		case 1:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 3:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		default:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		}
		switch (style.align.vertical)
		{
		case 1:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case 5:
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		default:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}
		// Margins are percentages of the parent's current size with integer division: a 1280-wide
		// parent and leftMargin 10 give 128 px. Before layout the size is 0, so the margins are 0.
		params.leftMargin = parent.getWidth() * style.leftMargin / 100;
		params.topMargin = parent.getHeight() * style.topMargin / 100;
		textView.setLayoutParams(params);
	}

	void show()
	{
		// show runs on every matching timestamp; this check keeps the TextView from being added
		// twice, which would throw.
		if (textView.getParent() == null)
		{
			parent.addView(textView);
		}
	}

	void hide()
	{
		parent.removeView(textView);
	}
}
