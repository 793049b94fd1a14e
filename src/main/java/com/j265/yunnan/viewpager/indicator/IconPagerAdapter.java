package com.j265.yunnan.viewpager.indicator;

/**
 * Simple interface for adapters which change resource for each page preview.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Return the number of views available.
	 */
	int getCount();
}
