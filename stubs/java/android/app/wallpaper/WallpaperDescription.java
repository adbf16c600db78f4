// Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, which android-all 35 lacks:
// Robolectric 4.18.1's wallpaper shadow names it, so WallpaperManager.getInstance needs it to load.
package android.app.wallpaper;

/**
 * Has no members, unlike Android 16's class.
 */
public final class WallpaperDescription {
}
