/*
 * Works out the color a surface takes at a given elevation when the theme turns on elevation
 * overlays. An alpha that grows with elevation blends the overlay color into the opaque surface
 * color. When an accent color is set, that accent is layered on top with a small fixed alpha. The
 * surface's own alpha is then put back. The Context constructor reads these values from theme
 * attributes, falling back to false and 0. The ...IfNeeded methods apply the overlay only to the
 * theme's surface color, and only when overlays are enabled.
 */
package q4;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
  // Alpha applied to the accent color layered over the overlay.
  private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);
  private final int elevationOverlayAccentColor;
  private final float displayDensity;
  private final boolean elevationOverlayEnabled;
  private final int elevationOverlayColor;
  private final int colorSurface;

  public ElevationOverlayProvider(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
      boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    this.elevationOverlayEnabled = enabled;
    this.elevationOverlayColor = overlayColor;
    this.elevationOverlayAccentColor = accentColor;
    this.colorSurface = surfaceColor;
    this.displayDensity = density;
  }

  private boolean isThemeSurfaceColor(int color) {
    // The alpha is forced to 255 before comparing, so a translucent copy of the surface color
    // still counts as the surface.
    return ColorUtils.setAlphaComponent(color, 255) == this.colorSurface;
  }

  // Overlay alpha grows logarithmically with elevation and is capped at 1.
  public float calculateOverlayAlphaFraction(float elevation) {
    float percent;
    if (this.displayDensity > 0.0F && elevation > 0.0F) {
      // For example, with density 2 and elevation 8: 8/2 = 4, log1p(4) ≈ 1.609, times 4.5 ≈ 7.24,
      // plus 2 ≈ 9.24 percent, which returns about 0.092. The result reaches 1 only at very large
      // elevations.
      percent = (float)Math.log1p(elevation / this.displayDensity) * 4.5F + 2.0F;
      return Math.min(percent / 100.0F, 1.0F);
    } else {
      return 0.0F;
    }
  }

  public int compositeOverlay(int color, float elevation) {
    float overlayAlpha = calculateOverlayAlphaFraction(elevation);
    int alpha = Color.alpha(color);
    // The blend uses an opaque version of the color, so a translucent input does not dilute the
    // overlay; its alpha is restored at the end.
    int overlay = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.elevationOverlayColor, overlayAlpha);

    if (overlayAlpha > 0.0F) {
      int accent = this.elevationOverlayAccentColor;
      // An accent of 0, the theme fallback, means no accent layer is added.
      if (accent != 0) {
        overlay = MaterialColors.layer(overlay, ColorUtils.setAlphaComponent(accent, OVERLAY_ACCENT_COLOR_ALPHA));
      }
    }

    return ColorUtils.setAlphaComponent(overlay, alpha);
  }

  public int compositeOverlayIfNeeded(int color, float elevation) {
    // Colors other than the theme surface, or any color when overlays are off, are returned
    // unchanged.
    return this.elevationOverlayEnabled && this.isThemeSurfaceColor(color)
        ? this.compositeOverlay(color, elevation)
        : color;
  }

  public int compositeOverlayWithThemeSurfaceColorIfNeeded(float elevation) {
    return compositeOverlayIfNeeded(this.colorSurface, elevation);
  }

  public boolean isThemeElevationOverlayEnabled() {
    return this.elevationOverlayEnabled;
  }
}
