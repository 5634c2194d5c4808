package com.dorvevik.assist.schema;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Helpers that find a base or member in the newest shape of its class, first adding a shape
 * through an undoable command when the newest one is not proposed.
 */
public class EvolveUtil {
	
	// Finds the base or member with the same id in the latest shape of its class.
	// Falls back to the given component when no match is found.

	public static IDomComponent getInLatestShape(IDomComponent memberOrBase) throws CoreException {
		
		// shapes of the class; the first one is the latest
		
		Object[] candidates = memberOrBase.getParent().getParent().getParent().getChildren(true);
		
		// Three levels up from a base or member is its class (list, then shape, then class), and
		// the class's first child is taken as the latest shape.
		IDomComponent latestShape = (IDomComponent)candidates[0];
		
		IDomComponent candidate;
		String id = memberOrBase.getAttribute("id");

		// bases
		
		candidates = latestShape.getChildren(true)[0].getChildren(true);
		
		// A shape's first child holds the bases and its second the members; bases are searched
		// first, so an id found in both lists resolves to the base.
		for (int idx = 0; idx < candidates.length; ++idx)
		{
			candidate = (IDomComponent)candidates[idx];
			
			if (candidate.getAttribute("id").equals(id))
			{
				return candidate;
			}
		}
		
		// members
		
		candidates = latestShape.getChildren(true)[1].getChildren(true);
		
		for (int idx = 0; idx < candidates.length; ++idx)
		{
			candidate = (IDomComponent)candidates[idx];
			
			if (candidate.getAttribute("id").equals(id))
			{
				// Matching is by the "id" attribute alone, so the component passed in may belong
				// to an older shape of the same class.
				return candidate;
			}
		}
		
		// not found in the latest shape
		
		return memberOrBase;
	}

	// Returns the base as found in the proposed shape, evolving the class if needed

	public static IDomComponent getProposedBaseShape(IDomComponent baseShape) throws CoreException {
		IDomComponent shape = (IDomComponent)baseShape.getParent().getParent();

		if (shape.getAttribute("isProposed").equals("false"))
		{
			shape = getProposedShape(shape);
			
			// getInLatestShape reads the class's first shape again, so it finds the shape produced
			// by getProposedShape.
			return getInLatestShape(baseShape);
		}

		return baseShape;
	}
	
	// Returns the member as found in the proposed shape, evolving the class if needed
	
	public static IDomComponent getProposedMember(IDomComponent member) throws CoreException {
		IDomComponent shape = (IDomComponent)member.getParent().getParent();

		if (shape.getAttribute("isProposed").equals("false"))
		{
			shape = getProposedShape(shape);
			
			return getInLatestShape(member);
		}

		return member;
	}
	
	// If shape is not proposed, evolve the class and return the proposed shape
	
	public static IDomComponent getProposedShape(IDomComponent shape) throws CoreException {
		IDomComponent clazz = (IDomComponent)shape.getParent();
		IDomComponent latestShape = (IDomComponent)clazz.getChildren(true)[0];
		
		if (latestShape.getAttribute("isProposed").equals("false")) // not proposed
		{		        
			// Goes through the command processor so the new shape is added as a command named
			// "Evolve Class" for undo and redo.
			CommandProcessor.execute(new EvolveClassCommand(clazz));
			
			// Read child 0 again, because the reference taken before the command still points at
			// the old shape.
			latestShape = (IDomComponent)clazz.getChildren(true)[0];
		}
		
		return latestShape;
	}
    			    
	/**
	 * EvolveClassCommand
	 *
	 * Evolves a class by appending a new shape to it.
	 */
	
	static class EvolveClassCommand extends Command {
	
		private IDomComponent mClass;
		
		/**
		 * Create a new command.
		 *
		 * @param clazz         The class to which the new shape is added.
		 */
		
		public EvolveClassCommand(IDomComponent clazz) {
			super();
			mClass = clazz;
		}
		
		/**
		 * Add a new shape.
		 *
		 * @throws CoreException    An internal error occurred.
		 */
		
		public void execute() throws CoreException {
			
			try
			{
				// The new Shape element has no attributes or children when it is appended.
				ooDomElement childElement = mClass.getDocument().createElement("Shape");

				mClass.getDomElement().appendChild(childElement);
			}
			catch (ooAssistApiException exc)
			{
				// Wrapping keeps execute within its CoreException signature.
				throw CorePlugin.createCoreException(exc);
			}
		}
		
		/**
		 * Get the name of this command.  This is used to support Undo and
		 * Redo.
		 *
		 * @return Returns the name of this command.
		 */
		
		public String getName() {
			return "Evolve Class";
		}
    }
}
