// Stand-in for pl.com.torn.jpalio.portal.versionControl.VersionControlState, written from this project's calls.
package pl.com.torn.jpalio.portal.versionControl;

import java.io.Serializable;
import java.util.Set;

/** The ids of the objects marked as being edited. */
public class VersionControlState implements Serializable {

    private final Set<Long> editedObjects;

    public VersionControlState(Set<Long> editedObjects) {
        this.editedObjects = editedObjects;
    }

    public Set<Long> getEditedObjects() {
        return editedObjects;
    }
}
