package pages;

public class ThemeColors {

  // the default page colour pair (ARGB), the same as sTracksRoot's themeBlue
  public static final int[] DEFAULT_COLORS = {-16435888, -16435888};
}
