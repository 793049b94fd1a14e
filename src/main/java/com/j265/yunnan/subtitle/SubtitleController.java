/*
 * On each timestamp, hides and drops the views that have ended and shows the ones that have
 * started, leaving views not yet started untouched.
 */
package com.j265.yunnan.subtitle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按播放时间显示字幕：时间落在字幕区间内的显示，已结束的移除
 */
public class SubtitleController
{
	private List<SubtitleView> views = new ArrayList<SubtitleView>();
	private int currTS;

	public void setCurrTS(int currTS)
	{
		this.currTS = currTS;
		Iterator<SubtitleView> it = views.iterator();
		while (it.hasNext())
		{
			SubtitleView view = it.next();
			// Example: a view for [1000, 3000) stays hidden at 500, shows at 1500, and is hidden
			// and dropped at 3000, the end being exclusive.
			if (currTS >= view.getEndTS())
			{
				view.hide();
				it.remove();
			}
			else if (currTS >= view.getStartTS())
			{
				view.show();
			}
		}
	}

	public void AddView(SubtitleView view)
	{
		views.add(view);
		// Re-applies the current time so a view added mid-interval appears at once.
		setCurrTS(currTS);
	}

	public void Clean()
	{
		for (SubtitleView view : views)
		{
			view.hide();
		}
		views.clear();
	}
}
