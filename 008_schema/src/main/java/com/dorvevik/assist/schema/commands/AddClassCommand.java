/*
 * Builds a new class inside a namespace component. A Class element is created and attached
 * directly to the namespace's DOM element and windowed list. A Shape child is then appended, and
 * its name and hasVirtualTable attributes are set through CommandProcessor, followed by a
 * VALUE_CHANGE event on the class. When persistence is requested, a BaseShape entry numbered 1001
 * is appended under the shape's first child and a second event follows. Library exceptions from
 * these steps are rethrown as CoreException, and the new class is kept for getCreatedClass.
 */
package com.dorvevik.assist.schema.commands;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import org.eclipse.core.runtime.CoreException;

public class AddClassCommand extends Command {
	private DomComponent mNameSpace;
	private String mClassName;
	private boolean mMakePersistentCapable;
	private IDomComponent mClass;

	public AddClassCommand(DomComponent nameSpace, String className, boolean makePersistentCapable) {
		mNameSpace = nameSpace;
		mClassName = className;
		mMakePersistentCapable = makePersistentCapable;
	}

	public void execute() throws CoreException {
		// Both calls run only for their effect; the returned children are discarded, and both come
		// before anything is appended to the namespace.
		mNameSpace.ensureConnected(false);
		mNameSpace.getChildren(true);

		try {
			// Create the class element and append it
			// N.B. DomComponentFactory create "creates" the element and
			// constructs an IDomComponent for it. It does not add anything to
			// the DOM document; that is done separately below.
			mClass = DomComponentFactory.create(mNameSpace.getDocument().createElement("Class"), mNameSpace.getFdProject());
			mNameSpace.getDomElement().appendChild(mClass.getDomElement());
			mNameSpace.addChildToWindowedList(mClass, null, true);

			// Create a shape element and append it
			IDomComponent shape = DomComponentFactory.create(mNameSpace.getDocument().createElement("Shape"), mNameSpace.getFdProject());
			// Unlike the class above, the shape is attached through a command rather than by
			// direct DOM calls.
			CommandProcessor.execute(new AppendChildCommand(mClass, shape, true, false ));

			CommandProcessor.execute(new SetAttributeValueCommand(shape,
					"name",
					mClassName,
					true, false, false
			));

			CommandProcessor.execute(new SetAttributeValueCommand(shape,
					"hasVirtualTable",
					"false",
					false, false, false
			));

			mClass.dispatchEvent(new Event(mClass, IEvent.VALUE_CHANGE));

			// Now make it persistent capable if requested
			if(mMakePersistentCapable) {
				IDomComponent baseClass = DomComponentFactory.create(mNameSpace.getDocument().createElement("BaseShape"), mNameSpace.getFdProject());

				CommandProcessor.execute(new SetAttributeValueCommand(baseClass,
						"baseShapeNumber",
						"1001",
						false, false, false
				));

				// Uses the shape's first child as the container for base entries; at least one
				// child must exist by now, since an empty array throws
				// ArrayIndexOutOfBoundsException.
				IDomComponent bases = (IDomComponent) shape.getChildren(true)[0];
				CommandProcessor.execute(new AppendChildCommand(bases, baseClass, true, false ));

				new Event(mClass, IEvent.VALUE_CHANGE).dispatch();
			}
		} catch(ooAssistApiException e) {
			throw CorePlugin.createCoreException(e);
		}
	}

	public String getName() {
		return "Add Class";
	}

	/**
	 * Null until execute has run.
	 */
	public IDomComponent getCreatedClass() {
		return mClass;
	}

}
