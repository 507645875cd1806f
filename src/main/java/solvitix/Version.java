package solvitix;

/**
 * Version of this Designer and the oldest Palio server it works with.
 */
public class Version {

    private static final String REQUIRED_PALIO_VERSION = "7.4.0";
    private static final String BUILD_NUMBER = "1.0.0";

    public static String getRequiredPalioVersion() {
        return REQUIRED_PALIO_VERSION;
    }

    public static String getBuildNumber() {
        return BUILD_NUMBER;
    }
}
