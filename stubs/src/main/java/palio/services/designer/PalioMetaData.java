// Stand-in for palio.services.designer.PalioMetaData, written from this project's calls.
package palio.services.designer;

import torn.omea.framework.core.std.SimplePool;

/** The pools of the server's object types. */
public class PalioMetaData {

    public static SimplePool types() {
        return new SimplePool("types");
    }

    public static SimplePool media() {
        return new SimplePool("media");
    }

    public static SimplePool mediaContents() {
        return new SimplePool("media-contents");
    }
}
