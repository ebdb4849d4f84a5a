package android.app.wallpaper;

/**
 * Test-side placeholder: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 type in
 * its members, which the SDK 35 runtime lacks, so WallpaperManager could not load (the call screens
 * read the wallpaper). Nothing uses it.
 */
public final class WallpaperDescription {
}
