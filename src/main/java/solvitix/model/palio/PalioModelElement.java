/*
 * Base for Palio model elements: a name, a SuperPalio flag that can be inherited from Palio
 * parents, and a search down the child tree for the element at a text offset.
 */
package solvitix.model.palio;

import java.util.Collections;
import java.util.List;

import solvitix.model.AbstractModelElement;

public abstract class PalioModelElement extends AbstractModelElement {
	
	public static final int INCORRECT_OFFSET = -2;
	
	// If true - element definitely is SuperPalio
	private Boolean superPalio;

	/**
	 * @return <code>true</code> if the element is SuperPalio
	 * 
	 */
	public boolean isSuperPalio() {
		// An explicit setting wins; otherwise the flag comes from the parent chain, and is false
		// once a parent is null or not a PalioModelElement.
		if (superPalio != null)
			return superPalio;
		return getParent() instanceof PalioModelElement
				&& ((PalioModelElement) getParent()).isSuperPalio();
	}
	
	public void setSuperPalio(boolean superPalio) {
		this.superPalio = superPalio;
	}

	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract int getNameStartOffset();

	public abstract int getNameEndOffset();

	public String toString() {
		return getName();
	}

	@Override
	public List<? extends PalioModelElement> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * Descends into the first child whose inclusive element range holds the location, returning
	 * that child when its name range holds it too. With no covering child, a leaf returns itself
	 * and a parent returns null.
	 */
	public static PalioModelElement getMatchingElement(int location,
			PalioModelElement element) {
		for (PalioModelElement child : element.getChildren())
			if (child.getElementStart() <= location
					&& child.getElementEnd() >= location) {
				if (child.getNameStartOffset() <= location
						&& child.getNameEndOffset() >= location)
					return child;
				return getMatchingElement(location, child);
			}
		if (element.getChildren().isEmpty())
			return element;
		else
			return null;

	}
}
