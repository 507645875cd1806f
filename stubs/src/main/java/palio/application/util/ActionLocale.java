// Stand-in for palio.application.util.ActionLocale, written from this project's calls.
package palio.application.util;

/** The texts of one object type's create and edit actions. */
public interface ActionLocale {

    String creation();

    String edition();
}
