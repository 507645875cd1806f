// Stand-in for torn.omea.gui.models.trees.SetBasedTreeModel, written from this project's calls.
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * The objects of a set, each under its parent or, when the parent is not in the set, under the root; brothers
 * ordered by their titles. Read again when the set changes; a set that cannot be read gives an empty tree.
 */
public class SetBasedTreeModel extends ObjectTreeModel {

    private final Object root = new Object();
    private final ObjectSetModel set;
    private final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parent;
    private final ObjectFunctionModel<OmeaObjectId, ?> title;
    private final Comparator<Object> comparator;
    private Map<Object, List<OmeaObjectId>> children = new HashMap<Object, List<OmeaObjectId>>();

    public SetBasedTreeModel(ObjectSetModel set, ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parent,
            ObjectFunctionModel<OmeaObjectId, ?> title, Comparator<Object> comparator) {
        this.set = set;
        this.parent = parent;
        this.title = title;
        this.comparator = comparator;
        set.addChangeListener(e -> read());
        read();
    }

    private void read() {
        Map<Object, List<OmeaObjectId>> read = new HashMap<Object, List<OmeaObjectId>>();
        Map<Object, Object> titles = new HashMap<Object, Object>();
        try {
            Collection<OmeaObjectId> objects = set.getObjects();
            for (OmeaObjectId object : objects) {
                OmeaObjectId up = parent.getValue(object);
                titles.put(object, title.getValue(object));
                read.computeIfAbsent(objects.contains(up) ? up : root, node -> new ArrayList<OmeaObjectId>()).add(object);
            }
        } catch (OmeaException e) {
            read.clear();
        }
        for (List<OmeaObjectId> brothers : read.values()) {
            brothers.sort((a, b) -> comparator.compare(titles.get(a), titles.get(b)));
        }
        if (!read.equals(children)) {
            children = read;
            fireStructureChanged();
        }
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object node, int index) {
        return children.get(node).get(index);
    }

    public int getChildCount(Object node) {
        return children.getOrDefault(node, Collections.<OmeaObjectId>emptyList()).size();
    }

    public int getIndexOfChild(Object node, Object child) {
        return children.getOrDefault(node, Collections.<OmeaObjectId>emptyList()).indexOf(child);
    }
}
