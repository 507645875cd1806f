// Stand-in for torn.omea.framework.core.OmeaObjectId, written from this project's calls.
package torn.omea.framework.core;

import java.io.Serializable;

public interface OmeaObjectId extends Serializable {
}
