// Test-only stand-in for an Android 16 class. Robolectric 4.18.1's WallpaperManager shadow names it
// in its method signatures, and the SDK 35 runtime lacks it, so without it WallpaperManager fails
// to load in tests. Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
