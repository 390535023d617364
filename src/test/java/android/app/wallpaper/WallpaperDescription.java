/*
 * Stand-in for the SDK 36 class android.app.wallpaper.WallpaperDescription, which the SDK 35
 * android-all lacks but Robolectric 4.18.1's ShadowWallpaperManager names in its fields and
 * methods: without it WallpaperManager cannot even be loaded in the tests. Never instantiated.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
