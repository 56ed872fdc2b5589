package q4;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class a_2 {
  // Alpha applied to the accent color layered over the overlay.
  private static final int f = (int) Math.round(5.1000000000000005);
  private final int c;
  private final float e;
  private final boolean a;
  private final int b;
  private final int d;

  public a_2(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public a_2(
      boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    this.a = enabled;
    this.b = overlayColor;
    this.c = accentColor;
    this.d = surfaceColor;
    this.e = density;
  }

  private boolean f(int color) {
    return ColorUtils.setAlphaComponent(color, 255) == this.d;
  }

  // Overlay alpha grows logarithmically with elevation and is capped at 1.
  public float a(float elevation) {
    float percent;
    if (this.e > 0.0F && elevation > 0.0F) {
      percent = (float)Math.log1p(elevation / this.e) * 4.5F + 2.0F;
      return Math.min(percent / 100.0F, 1.0F);
    } else {
      return 0.0F;
    }
  }

  public int b(int colr, float elevation) {
    float overlayAlpha = a(elevation);
    int alpha = Color.alpha(colr);
    int overlay = MaterialColors.layer(ColorUtils.setAlphaComponent(colr, 255), this.b, overlayAlpha);

    if (overlayAlpha > 0.0F) {
      int accent = this.c;
      if (accent != 0) {
        overlay = MaterialColors.layer(overlay, ColorUtils.setAlphaComponent(accent, a_2.f));
      }
    }

    return ColorUtils.setAlphaComponent(overlay, alpha);
  }

  public int c(int color, float elevation) {
    return this.a && this.f(color)
        ? this.b(color, elevation)
        : color;
  }

  public int d(float elevation) {
    return c(this.d, elevation);
  }

  public boolean e() {
    return this.a;
  }
}
