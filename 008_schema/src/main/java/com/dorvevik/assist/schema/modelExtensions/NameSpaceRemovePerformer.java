/*
 * Removes a namespace through a command run by CommandProcessor. willRemove accepts every
 * component. The command detaches each child class from the namespace's DOM element and from its
 * model child list, then drops the namespace from its parent module's child list.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

public class NameSpaceRemovePerformer implements IRemovePerformer
{

	@Override
	public boolean willRemove(IModelComponent theComponent) throws CoreException
	{
		return true;
	}

	@Override
	public void performRemove(IModelComponent theComponent) throws CoreException
	{
		CommandProcessor.execute(new NameSpaceRemoveCommand((DomComponent) theComponent));
	}

	/**
	 * Holds the namespace to remove; all the work happens in execute.
	 */
	class NameSpaceRemoveCommand extends Command
	{
		private DomComponent mNameSpace;

		public NameSpaceRemoveCommand(DomComponent theNameSpace)
		{
			mNameSpace = theNameSpace;
		}

		public String getName()
		{
			return "Remove NameSpace/Package";
		}

		public void execute() throws CoreException
		{
			// Connects the namespace before its parent and children are read.
			mNameSpace.ensureConnected(false);
			// The parent is captured first and must be a DomComponent, or the cast throws.
			DomComponent module = (DomComponent) mNameSpace.getParent();

			// remove all classes in the namespace from the DOM and the model
			IModelComponent[] classes = mNameSpace.getChildren(true);
			for (int i = 0; i < classes.length; i++)
			{
				DomComponent clazz = (DomComponent) classes[i];
				try
				{
					// The DOM child is removed before the model entry. If this throws, the loop
					// stops: earlier classes are already gone, and the namespace stays in the
					// module.
					mNameSpace.getDomElement().removeChild(clazz.getDomElement());
				}
				catch (ooAssistApiException e)
				{
					throw CorePlugin.createCoreException(e);
				}
				mNameSpace.removeChildFromList(clazz, true);
			}
			
			//remove namespace from model
			module.removeChildFromList(mNameSpace, true);
		}
	}
}
