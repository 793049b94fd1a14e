package com.j265.yunnan.subtitle;

/**
 * 一段字幕文字的样式。边距为父布局宽高的百分比。
 */
public class CharStyle
{
	public int fgColor = 0xffffffff;
	/**
	 * For bold, italic, underline and strikethrough, any value above 0 turns the effect on.
	 */
	public int bold;
	public int italic;
	public int underline;
	public int strikethrough;
	public float relativeSize = 1;
	// 0 默认, 1 sans, 2 serif, 3 monospace
	public int typeface;
	/**
	 * Percent of the parent's size: 10 on a parent 1280 wide gives 128 pixels.
	 */
	public int leftMargin;
	public int topMargin;
	public Align align = new Align();

	public static class Align
	{
		// 1 左, 2 居中, 3 右
		public int horizontal = 2;
		// 1 上, 4 下, 5 居中
		public int vertical = 4;
	}
}
