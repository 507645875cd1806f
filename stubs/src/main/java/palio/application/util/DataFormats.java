// Stand-in for palio.application.util.DataFormats, written from this project's calls.
package palio.application.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DataFormats {

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
