/*
 * Rebuilds DOM elements for uncommitted schema edits whose model components have no API state. New
 * classes get fresh Class and Shape elements, edited classes get a fresh Shape element, and
 * deleted classes are matched by typeNumber and removed through RemoveChildCommand. Every shape
 * whose element is created here is collected, and the collected shapes then go through four passes
 * in a fixed order: bind and recreate child elements, reapply set attribute values, bind further
 * child elements, then link members to previous members by shape number. All of this runs with
 * ooSchemaModel in load mode, and edit mode is restored afterwards.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooSchemaModel;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.ChangedClass;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.RemoveChildCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Holds the three change iterators and the target document. execute drains each iterator, so a
 * second execute on the same instance finds them exhausted and only the shape passes over an empty
 * list remain.
 */
public class ReapplyUncommittedEditsCommand extends Command {
	private static String NAME = "Reapply Uncommitted Schema Edits";

	/**
	 * Each iterator yields ChangedClass objects, which execute casts on every next().
	 */
	private Iterator mNewClassesItr;
	private Iterator mEditedClassesItr;
	private Iterator mDeletedClassesItr;

	private ooDomDocument mDocument;

	public ReapplyUncommittedEditsCommand(Iterator newClassesItr,
			Iterator editedClassesItr, Iterator deletedClassesItr, ooDomDocument doc) {
		mNewClassesItr = newClassesItr;
		mEditedClassesItr = editedClassesItr;
		mDeletedClassesItr = deletedClassesItr;
		mDocument = doc;
	}

	public void execute() throws CoreException {
		try {
			// Load mode is entered before any DOM change, and the finally block switches back to
			// edit mode even when an exception leaves this block.
			ooSchemaModel.setToLoadMode();
			try {
				// New-class shapes are added before edited-class shapes, and every later pass
				// walks this list in that order.
				ArrayList newShapes = new ArrayList();
				while (mNewClassesItr.hasNext()) {
					ChangedClass changedClass = (ChangedClass) mNewClassesItr.next();
					IDomComponent newClass = (IDomComponent) changedClass.getChangedClass();
					// Only classes without API state are rebuilt; classes that already have state
					// are skipped, and their shapes are not collected.
					if (!newClass.haveApiState()) {
						ooDomElement e = mDocument.createElement("Class");
						newClass.setElement(e);
						// The new Class element is attached under the namespace's element, and the
						// component is added to the namespace's windowed list with a null
						// position.
						changedClass.getNameSpace().getDomElement().appendChild(e);
						changedClass.getNameSpace().addChildToWindowedList(newClass, null, false);
		
						IDomComponent newShape = changedClass.getNewShape();
						
						// The shapeNumber from the read-attributes map is written onto the element
						// before setElement binds it to the shape.
						ooDomElement shapeElement = mDocument.createElement("Shape");
						// Set the required attribute ("shapeNumber") now
						String shapeNumber = (String)newShape.getReadAttributesMap().get("shapeNumber");
						shapeElement.setAttribute("shapeNumber", shapeNumber);
						newShape.setElement(shapeElement);
						
						e.appendChild(shapeElement);
						newShapes.add(newShape);
						((DomComponent)newClass).resetDeleted();
					}
				}
	
				while (mEditedClassesItr.hasNext()) {
					ChangedClass changedClass = (ChangedClass) mEditedClassesItr.next();
					IDomComponent editedClass = (IDomComponent) changedClass.getChangedClass();
					IDomComponent newShape = changedClass.getNewShape();
					// For an edited class only the new shape is rebuilt; it is inserted into the
					// windowed list relative to the class's first child.
					if (!newShape.haveApiState()) {
						ooDomElement e = mDocument.createElement("Shape");
						// Set the required attribute ("shapeNumber") now
						String shapeNumber = (String)newShape.getReadAttributesMap().get("shapeNumber");
						e.setAttribute("shapeNumber", shapeNumber);
						newShape.setElement(e);

						editedClass.getDomElement().appendChild(e);
						editedClass.addChildToWindowedList(newShape, editedClass
								.getChildren(true)[0], false);
						((DomComponent)newShape).resetDeleted();
						newShapes.add(newShape);
					}
				}
	
				while (mDeletedClassesItr.hasNext()) {
					ChangedClass changedClass = (ChangedClass) mDeletedClassesItr.next();
					// A deleted class is found again by comparing its recorded typeNumber with the
					// typeNumber of each current class under the namespace. This is only done when
					// the namespace has API state.
					String deletedTypeNumber = (String)changedClass.getChangedClass().getReadAttributesMap().get("typeNumber");
					IDomComponent nameSpace = (IDomComponent)changedClass.getNameSpace();
					if (nameSpace.haveApiState()) {
						IModelComponent[] classes = nameSpace.getChildren(true);
						for (int i = 0; i < classes.length; i++){
							IDomComponent clazz = (IDomComponent)classes[i];
							String typeNumber = clazz.getAttribute("typeNumber");
							// On a match, the matched class's last shape is passed to
							// EvolveUtil.getProposedShape, and the removal command is then run for
							// the recorded changed class.
							if (typeNumber.equals(deletedTypeNumber)) {
								IModelComponent[] shapes = clazz.getChildren(true);
								IDomComponent lastShape = (IDomComponent)shapes[shapes.length-1];
								EvolveUtil.getProposedShape(lastShape);
								CommandProcessor.execute( new RemoveChildCommand(changedClass.getNameSpace(), changedClass.getChangedClass()));
							}
						}
					} 
				}

				// Each pass finishes for all shapes before the next begins, so attribute edits are
				// reapplied only after every shape has its bases and members elements bound and
				// their missing children created.
				Iterator newShapeItr = newShapes.iterator();
				while (newShapeItr.hasNext()) {
					IDomComponent newShape = (IDomComponent) newShapeItr.next();
					restoreShapeEdits(newShape);
				}

				newShapeItr = newShapes.iterator();
				while (newShapeItr.hasNext()) {
					IDomComponent newShape = (IDomComponent) newShapeItr.next();
					restoreMemberEdits(newShape);
				}
	
				newShapeItr = newShapes.iterator();
				while (newShapeItr.hasNext()) {
					IDomComponent newShape = (IDomComponent) newShapeItr.next();
					restoreShapeUsedBy(newShape);
				}

				newShapeItr = newShapes.iterator();
				while (newShapeItr.hasNext()) {
					IDomComponent newShape = (IDomComponent) newShapeItr.next();
					// A shapeNumber that is not numeric throws NumberFormatException, which the
					// ooAssistApiException handler below does not catch.
					int shapeNumber = Integer.parseInt(newShape.getAttribute("shapeNumber"));
					ooSchemaModel.linkMembersToPreviousMembers(shapeNumber);
				}
			} finally {
				ooSchemaModel.setToEditMode();			
			}
		} catch (ooAssistApiException e) {
			// API failures anywhere in the rebuild are rethrown as CoreException.
			throw CorePlugin.createCoreException(e);
		}
	}

	public String getName() {
		return NAME;
	}

	public boolean noTransaction() {
		return true;
	}

	/**
	 * Writes the value recorded in the set-attributes map back to the element when it differs from
	 * the current one. Example: the map holds name "A" and the element reads "B", so the element
	 * is set to "A"; equal values are left alone.
	 */
	private void reapplyAttributeEdit(IDomComponent item, String attrName) throws CoreException {
		String oldValue = (String) item.getSetAttributesMap().get(attrName);
		String newValue = item.getAttribute(attrName);
		if (!oldValue.equals(newValue)) {
			try {
				item.getDomElement().setAttribute(attrName, oldValue);
			} catch (ooAssistApiException e) {
				throw CorePlugin.createCoreException(e);
			}
		}
	}

	private void reapplyAttributeEdits(IDomComponent item) throws CoreException {
		// A component with no set-attributes map has no edits to restore.
		if (item.getSetAttributesMap() == null) {
			return;
		}
		Set setAttributes = (Set) item.getSetAttributesMap().keySet();
		Iterator iter = setAttributes.iterator();
		// inverseMemberId is skipped inside the loop and applied once after every other attribute
		// has been written.
		boolean inverseMemberIdFound = false;
		while (iter.hasNext()) {
			String attrName = (String)iter.next();
			if (attrName.equals("inverseMemberId")) {
				inverseMemberIdFound = true;
			} else {
				reapplyAttributeEdit(item,attrName);
			}
		}
		if (inverseMemberIdFound) {
			// We want to set the InverseMemberId last
			reapplyAttributeEdit(item,"inverseMemberId");
		}		
	}

	/**
	 * Reapplies the set attributes of each direct child of the given bases or members component.
	 */
	private void reapplyMemberEdits(IDomComponent parent) throws CoreException {
		IModelComponent[] children = parent.getChildren(true);
		for (int index = 0; index < children.length; index++) {
			IDomComponent component = (IDomComponent) children[index];
			reapplyAttributeEdits(component);
		}
		return;
	}

	/**
	 * For each child without API state, this creates an element named by the child's toString,
	 * sets its id from the read attributes, appends it under the parent's element and binds it.
	 * Children that already have state are left as they are.
	 */
	private void restoreChildren(IDomComponent parent) throws CoreException, ooAssistApiException {
		Object[] oldItems = parent.getChildren(true);
		for (int oldIndex = 0; oldIndex < oldItems.length; oldIndex++) {
			IDomComponent oldItem = (IDomComponent) oldItems[oldIndex];
			if (!oldItem.haveApiState()) {
				ooDomElement newElement = mDocument.createElement(oldItem.toString());
				// Set the required attribute ("id") now
				String id = (String)oldItem.getReadAttributesMap().get("id");
				newElement.setAttribute("id", id);
				parent.getDomElement().appendChild(newElement);
				oldItem.setElement(newElement);
			}
		}
		return;
	}

	/**
	 * Expects the shape's child at index 0 to be bases and the one at index 1 to be members, both
	 * already bound by restoreShapeEdits.
	 */
	private void restoreMemberEdits(IDomComponent shape) throws CoreException {
		reapplyAttributeEdits(shape);
		IModelComponent[] shapeChildren = shape.getChildren(true);
		IDomComponent bases = (IDomComponent) shapeChildren[0];
		IDomComponent members = (IDomComponent) shapeChildren[1];
		reapplyMemberEdits(bases);
		reapplyMemberEdits(members);
		return;
	}

	/**
	 * Reapplies the shape's own attributes, binds child components 0 and 1 to the shape element's
	 * first two child elements, then recreates any missing entries under each of them.
	 */
	private void restoreShapeEdits(IDomComponent shape) throws CoreException, ooAssistApiException {
		reapplyAttributeEdits(shape);
		IModelComponent[] shapeChildren = shape.getChildren(true);
		IDomComponent bases = (IDomComponent) shapeChildren[0];
		ooDomElement basesElement = (ooDomElement) shape.getDomElement().getChild(0);
		bases.setElement(basesElement);
		ooDomElement membersElement = (ooDomElement) shape.getDomElement().getChild(1);
		IDomComponent members = (IDomComponent) shapeChildren[1];
		members.setElement(membersElement);
		restoreChildren(bases);
		restoreChildren(members);
		return;
	}

	/**
	 * Reads the shape element's child elements at positions 2 and 3, so that element must already
	 * have at least four children.
	 */
	private void restoreShapeUsedBy(IDomComponent shape) throws CoreException, ooAssistApiException {
		IModelComponent[] shapeChildren = shape.getChildren(true);
		IDomComponent derived = (IDomComponent) shapeChildren[1];
		ooDomElement derivedElement = (ooDomElement) shape.getDomElement().getChild(2);
		derived.setElement(derivedElement);
		ooDomElement usedByElement = (ooDomElement) shape.getDomElement().getChild(3);
		IDomComponent usedBy = (IDomComponent) shapeChildren[1];
		usedBy.setElement(usedByElement);
		return;
	}

}
