/*
 * Static state that the picker and the picture screen both read and write. The two tables are
 * indexed together, and the tests check that they have the same length.
 */
package com.velmerix.illusionhd;

/**
 * State shared by the picker and the picture screen. Entry i of aMonthPicResId (the thumbnail) and
 * of m_gifName (the asset page and GIF) belong to the same picture.
 */
public class Global {
	/**
	 * This indexes both tables. The picture screen's prev and next buttons keep it between 0 and
	 * length-1, and the tests reset it before each case.
	 */
	public static int picSelected = 0;
	// 0 = English, 1 = Traditional Chinese, 2 = Simplified Chinese; set by PictureSelector.getAndStorePref.
	public static int language = 0;
	public static int[] aMonthPicResId = {
		R.drawable.illusion01, R.drawable.illusion02, R.drawable.illusion03, R.drawable.illusion04,
		R.drawable.illusion05, R.drawable.illusion06, R.drawable.illusion07, R.drawable.illusion08,
		R.drawable.illusion09, R.drawable.illusion10, R.drawable.illusion11, R.drawable.illusion12,
		R.drawable.illusion13 };
	/**
	 * Each name is used as name + ".html" and name + ".gif" in the assets folder, and the page
	 * must refer to its own GIF.
	 */
	public static String[] m_gifName = {
		"illusion01", "illusion02", "illusion03", "illusion04",
		"illusion05", "illusion06", "illusion07", "illusion08",
		"illusion09", "illusion10", "illusion11", "illusion12",
		"illusion13" };
}
