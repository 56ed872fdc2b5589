package q4;

import android.content.Context;
import android.graphics.Color;

import j4.b_2;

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
        v4.b_2.b(context, b_2.elevationOverlayEnabled, false),
        n4.a_2.b(context, b_2.elevationOverlayColor, 0),
        n4.a_2.b(context, b_2.elevationOverlayAccentColor, 0),
        n4.a_2.b(context, b_2.colorSurface, 0),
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
    return f0.a_2.f(color, 255) == this.d;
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
    int overlay = n4.a_2.g(f0.a_2.f(colr, 255), this.b, overlayAlpha);

    if (overlayAlpha > 0.0F) {
      int accent = this.c;
      if (accent != 0) {
        overlay = n4.a_2.f(overlay, f0.a_2.f(accent, a_2.f));
      }
    }

    return f0.a_2.f(overlay, alpha);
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
