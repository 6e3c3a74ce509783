/*
 * Holds one lazily created instance that reads the display's pixel size once. Later calls ignore
 * their context, so the values reflect the screen orientation at the first call.
 */
package com.example.xunda.uitls;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenSizeUtils
{
	private int screenWidth;
	private int screenHeight;
	private static ScreenSizeUtils instance = null;

	private ScreenSizeUtils(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static ScreenSizeUtils getInstance(Context context)
	{
		if (instance == null)
		{
			// The null check is repeated inside the lock so that two threads racing here build
			// only one instance.
			synchronized (ScreenSizeUtils.class)
			{
				if (instance == null)
				{
					instance = new ScreenSizeUtils(context);
				}
			}
		}
		return instance;
	}

	/*
	 * 获得屏幕的高度
	 */
	public int getScreenHeight()
	{
		return screenHeight;
	}

	/*
	 *获得屏幕的宽度(取宽高中较小的一边)
	 */

	public int getScreenWidth()
	{
		// This returns the shorter side: both 1080x1920 and 1920x1080 give 1080. getScreenHeight
		// returns the raw height instead.
		if (screenWidth > screenHeight)
			return screenHeight;
		return screenWidth;
	}

}
