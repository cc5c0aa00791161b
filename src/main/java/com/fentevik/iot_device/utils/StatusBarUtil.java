/*
 * Colors or clears the Android status bar for plain activities, DrawerLayout screens and single
 * offset views, with separate paths for API 21+ and API 19-20 and no effect below 19. On 21+ the
 * window's status bar color is set directly. On 19-20 the bar is made translucent and a
 * StatusBarView the height of the bar is placed under it, reusing an existing one so that repeated
 * calls recolor it instead of stacking views. Several paths also add a black mask as the second
 * child of the content frame. The content view must already be set, since the helpers read its
 * children.
 */
package com.fentevik.iot_device.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fentevik.iot_device.view.StatusBarView;

public class StatusBarUtil {

	/**
	 * Default darkening on a 0-255 scale: 112 removes about 44% of each channel in blendColor and
	 * gives the mask that opacity.
	 */
	public static final int DEFAULT_ALPHA = 112;

	/**
	 * 几种状态栏方式
	 */

	// 设置状态栏底色颜色
	public static void setStatusBarColor2(Activity activity, int statusColor){
		setStatusBarColorWithAlpha(activity, statusColor, DEFAULT_ALPHA);
	}

	// 设置状态栏底色颜色和传入的透明度
	@SuppressLint("NewApi")
	public static void setStatusBarColorWithAlpha(Activity activity, int statusColor, int alpha){
		// On 21+ the window paints the bar itself, which needs system bar backgrounds drawn and
		// translucent status cleared.
		if (Build.VERSION.SDK_INT >= 21){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().setStatusBarColor(blendColor(statusColor, alpha));
		}else if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
			int count = decorViewGroup.getChildCount();
			// Only the last decor child is checked, so a StatusBarView added by an earlier call is
			// recolored instead of adding another.
			if(count > 0 && decorViewGroup.getChildAt(count - 1) instanceof StatusBarView){
				decorViewGroup.getChildAt(count - 1).setBackgroundColor(blendColor(statusColor, alpha));
			}else{
				StatusBarView statusBarView = createStatusBarViewWithAlpha(activity, statusColor, alpha);
				decorViewGroup.addView(statusBarView);
			}
			// fitsSystemWindows on the layout root pads it below the translucent bar, so content
			// does not sit under the colored view.
			fitContentToStatusBar(activity);
		}
	}

	// 设置状态栏底色无透明度
	public static void setStatusBarColorNoAlpha(Activity activity, int statusColor){
		// Alpha 0 leaves the color channels unchanged; blendColor still forces the result opaque.
		setStatusBarColorWithAlpha(activity, statusColor, 0);
	}

	// 设置状态栏底色颜色--版本兼容版
	@Deprecated
	public static void setStatusBarColorLegacy(Activity activity, int statusColor){
		// Unlike setStatusBarColorWithAlpha, this uses the color unblended and takes the
		// translucent path on every level from 19 up, including 21+.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
			int count = decorViewGroup.getChildCount();
			if(count > 0 && decorViewGroup.getChildAt(count - 1) instanceof StatusBarView){
				decorViewGroup.getChildAt(count - 1).setBackgroundColor(statusColor);
			}else{
				StatusBarView statusBarView = createStatusBarView(activity, statusColor);
				decorViewGroup.addView(statusBarView);
			}
			fitContentToStatusBar(activity);
		}
	}

	// 设置状态栏透明
	public static void setTranslucentStatus(Activity activity){
		setTranslucentStatusMask(activity, DEFAULT_ALPHA);
	}

	// 设置状态栏透明并添加半透明遮罩
	public static void setTranslucentStatusMask(Activity activity, int maskStatusColorAlpha){
		if (Build.VERSION.SDK_INT >= 19){
			setTranslucentStatusBar(activity);
			applyStatusBarMask(activity, maskStatusColorAlpha);
		}
	}

	// 设置状态栏透明--版本兼容版
	public static void setTranslucentStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT >= 19){
			// On 21+ this also makes the navigation bar translucent; see setTransparentStatusBar.
			setTransparentStatusBar(activity);
			fitContentToStatusBar(activity);
		}
	}

	@Deprecated
	// 设置状态栏透明--版本兼容版 补充
	public static void setTranslucentStatusLegacy(Activity activity){
		if (Build.VERSION.SDK_INT >= 19){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			fitContentToStatusBar(activity);
		}
	}

	// 抽屉特殊的状态栏---status_bar_tint preference
	public static void setDrawerTranslucentStatus(Activity activity, DrawerLayout drawerLayout) {
		setDrawerTranslucentStatusMask(activity, drawerLayout, DEFAULT_ALPHA);
	}

	public static void setDrawerStatusBarColor(Activity activity, DrawerLayout drawerLayout, int statusColor) {
		setDrawerStatusBarColorWithAlpha(activity, drawerLayout, statusColor, DEFAULT_ALPHA);
	}

	@SuppressLint("NewApi")
	public static void setDrawerStatusBarColorWithAlpha(Activity activity, DrawerLayout drawerLayout, int statusColor, int alpha) {
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
			} else {

				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			// Child 0 of the DrawerLayout is taken as the main content and child 1 as the drawer;
			// both must be ViewGroups or the casts fail.
			ViewGroup container = (ViewGroup) drawerLayout.getChildAt(0);
			// The status bar view goes in at index 0 of the content, or one already there is
			// recolored.
			if (container.getChildCount() > 0 && container.getChildAt(0) instanceof StatusBarView) {
				container.getChildAt(0).setBackgroundColor(blendColor(statusColor, alpha));
			} else {
				container.addView(createStatusBarViewWithAlpha(activity, statusColor, alpha), 0);
			}
			// The original content is now at index 1; in a container that is not a LinearLayout it
			// gets top padding equal to the bar height, while LinearLayout containers get none.
			if (!(container instanceof LinearLayout) && container.getChildAt(1) != null) {

				container.getChildAt(1).setPadding(0, getStatusBarHeight(activity), 0, 0);
			}
			ViewGroup drawer = (ViewGroup) drawerLayout.getChildAt(1);
			// fitsSystemWindows is turned off on the layout, content and drawer so the system adds
			// no inset on top of the manual padding.
			drawerLayout.setFitsSystemWindows(false);
			container.setFitsSystemWindows(false);
			container.setClipToPadding(true);
			drawer.setFitsSystemWindows(false);
			// A black mask of the same alpha is also placed in the content frame; see
			// applyStatusBarMask.
			applyStatusBarMask(activity, alpha);
		}
	}

	public static void setDrawerStatusBarColorNoAlpha(Activity activity, DrawerLayout drawerLayout, int statusColor) {
		setDrawerStatusBarColorWithAlpha(activity, drawerLayout, statusColor, 0);
	}

	@Deprecated
	public static void setDrawerStatusBarColorLegacy(Activity activity, DrawerLayout drawerLayout, int statusColor) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup container = (ViewGroup) drawerLayout.getChildAt(0);
			if (container.getChildCount() > 0 && container.getChildAt(0) instanceof StatusBarView) {
				// Always blends with DEFAULT_ALPHA and, unlike the newer variant, adds no mask and
				// keeps the translucent flag on 21+.
				container.getChildAt(0).setBackgroundColor(blendColor(statusColor, DEFAULT_ALPHA));
			} else {
				container.addView(createStatusBarViewWithAlpha(activity, statusColor, DEFAULT_ALPHA), 0);
			}
			if (!(container instanceof LinearLayout) && container.getChildAt(1) != null) {

				container.getChildAt(1).setPadding(0, getStatusBarHeight(activity), 0, 0);
			}
			ViewGroup drawer = (ViewGroup) drawerLayout.getChildAt(1);
			drawerLayout.setFitsSystemWindows(false);
			container.setFitsSystemWindows(false);
			container.setClipToPadding(true);
			drawer.setFitsSystemWindows(false);
		}
	}

	public static void setDrawerTranslucentStatusMask(Activity activity, DrawerLayout drawerLayout, int maskStatusBarColorAlpha) {
		if (Build.VERSION.SDK_INT >= 19) {
			setDrawerTranslucentStatusBar(activity, drawerLayout);
			applyStatusBarMask(activity, maskStatusBarColorAlpha);
		}
	}

	@SuppressLint("NewApi")
	public static void setDrawerTranslucentStatusBar(Activity activity, DrawerLayout drawerLayout) {
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
			} else {

				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			ViewGroup container = (ViewGroup) drawerLayout.getChildAt(0);
			// Same padding and fitsSystemWindows handling as setDrawerStatusBarColorWithAlpha, but
			// no StatusBarView is inserted.
			if (!(container instanceof LinearLayout) && container.getChildAt(1) != null) {
				container.getChildAt(1).setPadding(0, getStatusBarHeight(activity), 0, 0);
			}
			ViewGroup drawer = (ViewGroup) drawerLayout.getChildAt(1);
			drawerLayout.setFitsSystemWindows(false);
			container.setFitsSystemWindows(false);
			container.setClipToPadding(true);
			drawer.setFitsSystemWindows(false);
		}
	}

	@Deprecated
	public static void setDrawerTranslucentStatusLegacy(Activity activity, DrawerLayout drawerLayout) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Here the content container keeps fitsSystemWindows true and gets no manual padding,
			// leaving the inset to the system.
			ViewGroup container = (ViewGroup) drawerLayout.getChildAt(0);
			//android:fitsSystemWindows -> true, this will take preference
			container.setFitsSystemWindows(true);
			container.setClipToPadding(true);
			ViewGroup drawer = (ViewGroup) drawerLayout.getChildAt(1);
			drawer.setFitsSystemWindows(false);
			drawerLayout.setFitsSystemWindows(false);
		}
	}

	public static void setViewTranslucentStatus(Activity activity, View needOffsetView) {
		setTranslucentStatusOnView(activity, DEFAULT_ALPHA, needOffsetView);
	}

	// 只在4.4及以上生效
	@SuppressLint("NewApi")
	public static void setTranslucentStatusOnView(Activity activity, int alpha, View needOffsetView) {

		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
				View decorView = activity.getWindow().getDecorView();
				// LAYOUT_FULLSCREEN lets the layout extend under the status bar; LAYOUT_STABLE
				// keeps the insets from changing when system bars toggle.
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} else {


				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			applyStatusBarMask(activity, alpha);
			// needOffsetView's layout params must be MarginLayoutParams or the cast throws; its
			// top margin becomes the bar height and its other margins 0.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
			lp.setMargins(0, getStatusBarHeight(activity), 0, 0);
		}
	}



	/**---------------------------------------start of 私有方法---------------------------------------------------*/

	private static void applyStatusBarMask(Activity activity, int maskAlpha) {
		// Assumes child 0 of the content frame is the layout root; a second child is taken to be
		// the mask from an earlier call and recolored, otherwise a new mask view is appended.
		ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
		
		if(mContentView.getChildCount() > 1){
			// Black at the given opacity; e.g. 112 gives about 44% black.
			mContentView.getChildAt(1).setBackgroundColor(Color.argb(maskAlpha, 0, 0, 0));
		}else{
			StatusBarView mMaskView = createStatusBarMaskView(activity, maskAlpha);
			mContentView.addView(mMaskView);
		}
	}

	private static StatusBarView createStatusBarView(Activity activity, int color) {
		StatusBarView statusBarView = new StatusBarView(activity);
		// Full width and exactly the system status bar height.
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getStatusBarHeight(activity));
		statusBarView.setLayoutParams(params);
		statusBarView.setBackgroundColor(color);
		return statusBarView;
	}

	private static StatusBarView createStatusBarViewWithAlpha(Activity activity, int color, int alpha){
		StatusBarView statusBarView = new StatusBarView(activity);
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getStatusBarHeight(activity));
		statusBarView.setLayoutParams(params);
		// Same as createStatusBarView except that the color is darkened by blendColor first.
		statusBarView.setBackgroundColor(blendColor(color, alpha));
		return statusBarView;
	}

	private static void fitContentToStatusBar(Activity activity){
		ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
		// Child 0 of android.R.id.content is the root set by setContentView; with
		// fitsSystemWindows it takes the status bar inset as padding, and clipToPadding keeps
		// children from drawing into that area.
		ViewGroup rootView = (ViewGroup) mContentView.getChildAt(0);

		//android:fitsSystemWindows, this is the key for translucent status bar
		rootView.setFitsSystemWindows(true);
		rootView.setClipToPadding(true);
	}

	@SuppressLint("NewApi")
	@TargetApi(19)
	private static void setTransparentStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT >= 21) {


			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Besides clearing the status bar, the 21+ branch also makes the navigation bar
			// translucent.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else {

			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	private static StatusBarView createStatusBarMaskView(Activity activity, int maskStatusBarColorAlpha) {
		StatusBarView mMaskView = new StatusBarView(activity);
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getStatusBarHeight(activity));
		mMaskView.setLayoutParams(params);
		mMaskView.setBackgroundColor(Color.argb(maskStatusBarColorAlpha, 0, 0, 0));
		return mMaskView;
	}

	/**
	 * 读取系统的状态栏高度
	 */
	private static int getStatusBarHeight(Context activity) {
		int statusBarHeight = 0;
		// Looks up the framework's status_bar_height dimension by name; if it is not found the id
		// is 0 and getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		return statusBarHeight;
	}

	// 将颜色按alpha压暗，结果不透明
	private static int blendColor(int color, int alpha) {
		// Multiplies each channel by 1 - alpha/255 with rounding and sets alpha to 0xFF. With
		// DEFAULT_ALPHA 112 the factor is about 0.561, so red 200 becomes (int)(112.2 + 0.5) =
		// 112; alpha 255 gives black.
		float mColorAlpha = 1.0f - (float) alpha  / 255;
		int r = (int) ((color >> 16 & 0xFF) * mColorAlpha + 0.5); //red
		int g = (int) ((color >> 8 & 0xFF) * mColorAlpha + 0.5); // green
		int b = (int) ((color & 0xFF) * mColorAlpha + 0.5); //blue

		return 0xFF << 24 | r << 16 | g << 8 | b;
	}

	/**---------------------------------------end of 私有方法-----------------------------------------------------*/
}
