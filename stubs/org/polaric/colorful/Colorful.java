// Stand-in for org.polaric.colorful: a stored primary colour, accent colour and dark flag, applied to each activity's theme.
package org.polaric.colorful;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.WindowManager;

public final class Colorful {

    private static final String PREFS = "colorful";
    private static final Config defaults = new Config(null, ThemeColor.INDIGO, ThemeColor.PINK, false, false);
    private static ThemeDelegate delegate;

    private Colorful() {
    }

    /** The values used while nothing is stored; set them before {@link #init}. */
    public static Config defaults() {
        return defaults;
    }

    /** Loads the stored configuration, falling back to the defaults for each value not stored. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        delegate = new ThemeDelegate(
                ThemeColor.valueOf(prefs.getString("primary", defaults.primary.name())),
                ThemeColor.valueOf(prefs.getString("accent", defaults.accent.name())),
                prefs.getBoolean("translucent", defaults.translucent),
                prefs.getBoolean("dark", defaults.dark));
    }

    /** Starts from the current configuration; {@link Config#apply()} stores it and makes it current. */
    public static Config config(Context context) {
        ThemeDelegate current = getThemeDelegate();
        return new Config(context, current.primary, current.accent, current.translucent, current.dark);
    }

    public static ThemeDelegate getThemeDelegate() {
        if (delegate == null) {
            delegate = defaults.toDelegate();
        }
        return delegate;
    }

    public static final class Config {
        private final Context context;
        private ThemeColor primary;
        private ThemeColor accent;
        private boolean translucent;
        private boolean dark;

        Config(Context context, ThemeColor primary, ThemeColor accent, boolean translucent, boolean dark) {
            this.context = context;
            this.primary = primary;
            this.accent = accent;
            this.translucent = translucent;
            this.dark = dark;
        }

        /** A null colour keeps the current one. */
        public Config primaryColor(ThemeColor color) {
            if (color != null) primary = color;
            return this;
        }

        public Config accentColor(ThemeColor color) {
            if (color != null) accent = color;
            return this;
        }

        public Config translucent(boolean translucent) {
            this.translucent = translucent;
            return this;
        }

        public Config dark(boolean dark) {
            this.dark = dark;
            return this;
        }

        public void apply() {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("primary", primary.name())
                    .putString("accent", accent.name())
                    .putBoolean("translucent", translucent)
                    .putBoolean("dark", dark)
                    .apply();
            delegate = toDelegate();
        }

        ThemeDelegate toDelegate() {
            return new ThemeDelegate(primary, accent, translucent, dark);
        }
    }

    public static final class ThemeDelegate {
        private final ThemeColor primary;
        private final ThemeColor accent;
        private final boolean translucent;
        private final boolean dark;

        ThemeDelegate(ThemeColor primary, ThemeColor accent, boolean translucent, boolean dark) {
            this.primary = primary;
            this.accent = accent;
            this.translucent = translucent;
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }

        /**
         * Sets the dark or light base theme and lays the primary and accent styles over it. Call it
         * in onCreate before super.onCreate (at the latest before setContentView).
         */
        public void apply(Activity activity) {
            activity.setTheme(dark ? R.style.Colorful_Dark : R.style.Colorful_Light);
            Resources.Theme theme = activity.getTheme();
            theme.applyStyle(primary.primaryStyle, true);
            theme.applyStyle(accent.accentStyle, true);
            if (translucent) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public enum ThemeColor {
        RED(R.color.colorful_red, R.style.Colorful_Primary_Red, R.style.Colorful_Accent_Red),
        PINK(R.color.colorful_pink, R.style.Colorful_Primary_Pink, R.style.Colorful_Accent_Pink),
        PURPLE(R.color.colorful_purple, R.style.Colorful_Primary_Purple, R.style.Colorful_Accent_Purple),
        DEEP_PURPLE(R.color.colorful_deep_purple, R.style.Colorful_Primary_DeepPurple, R.style.Colorful_Accent_DeepPurple),
        INDIGO(R.color.colorful_indigo, R.style.Colorful_Primary_Indigo, R.style.Colorful_Accent_Indigo),
        BLUE(R.color.colorful_blue, R.style.Colorful_Primary_Blue, R.style.Colorful_Accent_Blue),
        LIGHT_BLUE(R.color.colorful_light_blue, R.style.Colorful_Primary_LightBlue, R.style.Colorful_Accent_LightBlue),
        CYAN(R.color.colorful_cyan, R.style.Colorful_Primary_Cyan, R.style.Colorful_Accent_Cyan),
        TEAL(R.color.colorful_teal, R.style.Colorful_Primary_Teal, R.style.Colorful_Accent_Teal),
        GREEN(R.color.colorful_green, R.style.Colorful_Primary_Green, R.style.Colorful_Accent_Green),
        LIGHT_GREEN(R.color.colorful_light_green, R.style.Colorful_Primary_LightGreen, R.style.Colorful_Accent_LightGreen),
        LIME(R.color.colorful_lime, R.style.Colorful_Primary_Lime, R.style.Colorful_Accent_Lime),
        YELLOW(R.color.colorful_yellow, R.style.Colorful_Primary_Yellow, R.style.Colorful_Accent_Yellow),
        AMBER(R.color.colorful_amber, R.style.Colorful_Primary_Amber, R.style.Colorful_Accent_Amber),
        ORANGE(R.color.colorful_orange, R.style.Colorful_Primary_Orange, R.style.Colorful_Accent_Orange),
        DEEP_ORANGE(R.color.colorful_deep_orange, R.style.Colorful_Primary_DeepOrange, R.style.Colorful_Accent_DeepOrange),
        BROWN(R.color.colorful_brown, R.style.Colorful_Primary_Brown, R.style.Colorful_Accent_Brown),
        GREY(R.color.colorful_grey, R.style.Colorful_Primary_Grey, R.style.Colorful_Accent_Grey),
        BLUE_GREY(R.color.colorful_blue_grey, R.style.Colorful_Primary_BlueGrey, R.style.Colorful_Accent_BlueGrey);

        final int colorRes;
        final int primaryStyle;
        final int accentStyle;

        ThemeColor(int colorRes, int primaryStyle, int accentStyle) {
            this.colorRes = colorRes;
            this.primaryStyle = primaryStyle;
            this.accentStyle = accentStyle;
        }
    }
}
