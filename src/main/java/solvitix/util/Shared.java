package solvitix.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import torn.gui.form.StandardForm;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.swing.SwingModels;

/**
 * Form helpers shared by the Designer's forms.
 */
public class Shared {

    /**
     * A choice of the objects of the list (the pool named so, spaces for dashes), an empty choice first when
     * it is nullable; the choices are read again whenever the objects change.
     */
    public static void addChoiceField(PalioEnvironment environment, final StandardForm form, final String id,
            String label, String listName, final boolean nullable) {
        final PalioType type = new PalioType(environment, listName.replace(' ', '-'));
        final JComboBox<Object> box = new JComboBox<Object>();
        box.setRenderer(SwingModels.createListRenderer(environment.cachedGlobalPresentationForList()));
        form.addChoiceField(id, label, box);
        Runnable read = () -> {
            Object selected = form.getField(id);
            List<Object> items = new ArrayList<Object>();
            if (nullable) {
                items.add(null);
            }
            try {
                items.addAll(type.all().getObjects());
            } catch (OmeaException e) {
                // no choices while the list cannot be read
            }
            box.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
            form.setField(id, selected);
        };
        type.all().addChangeListener(e -> read.run());
        read.run();
    }
}
