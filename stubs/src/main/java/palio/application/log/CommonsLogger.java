// Stand-in for palio.application.log.CommonsLogger, written from this project's calls.
package palio.application.log;

import java.util.logging.Logger;

public class CommonsLogger {

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
