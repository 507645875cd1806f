// Stand-in for palio.application.Home, written from this project's calls.
package palio.application;

import java.util.prefs.Preferences;

import javax.swing.JToggleButton;

/** The application's home: its global configuration, kept in the user's preferences. */
public class Home {

    public static class Configuration {
        private final Preferences preferences = Preferences.userNodeForPackage(Home.class);

        /** Shows the setting of the key (the default when there is none) on the button; the button's changes are kept. */
        public void connect(final JToggleButton button, final String key, boolean defaultValue) {
            button.setSelected(preferences.getBoolean(key, defaultValue));
            button.addItemListener(e -> preferences.putBoolean(key, button.isSelected()));
        }
    }

    private static final Configuration configuration = new Configuration();

    public static Configuration getGlobalConfiguration() {
        return configuration;
    }
}
