package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

/**
 * Model component interface
 */
public interface IModelComponent extends IAdaptable, IEventTarget, IActionFilter
{
   /** default num children to read at a time */
   public final static int DEFAULT_CHILD_WINDOW_SIZE = 20;
   
   /**
    * check if parent is connected; returns false if not connected and recover 
    * fails, else parent is connected
    */
   Boolean ensureConnected(boolean inEvent) throws CoreException;

   /**
    * Returns the child provider used by this model component to get access to
    * the source data providing its children.
    * @return the child provider used by this model component to get access to
    * the source data providing its children.
    */
   IModelComponentChildProvider getChildProvider();

   /**
    * Returns an array of children model components for this model component.
    * If fetch is true then it will cause a read transaction for any component
    * of this model component that is dirty in the current transaction.
    * @param fetch
    * @return children model components.
    */
   IModelComponent[] getChildren(boolean fetch) throws CoreException;

   /**
    * Returns this model component's controlling parent.
    * @return this model compnent's controlling parent.
    */
   IModelComponent getControllingParent();

   /**
    * Returns the default child provider for this model component. This may be
    * null if this model component cannot have children.
    * @return default child privider for this model component.
    */
   IModelComponentChildProvider getDefaultChildProvider();

   /**
    * Returns the model component definition for this model component.
    * @return model component definition for this model component.
    */
   IModelComponentDefinition getDefinition();

   /**
    * Get next window of children.
    */
   void getNextChildren(int length) throws CoreException;

   /**
    * Returns this model component's parent.
    * @return this model component's parent.
    */
   IModelComponent getParent();

   /**
    * Get prev window of children.
    */
   void getPrevChildren(int length) throws CoreException;

   /**
    * Returns true if this model component has children, false if the component
    * has no children and has been fetched, else true.
    * @return true if there are no children and fetched, else false.
    */
   boolean hasChildren() throws CoreException;

   /**
    * Returns true if the model component passed in is the same node in the
    * model represented by this model component.
    * @return true if the model component passed in is the same node.
    */
   boolean isSameNode(IModelComponent node);

   /**
    * Called in the display thread after this model component's presentation is
    * refreshed.
    */
   void onPostRefresh();

   /**
    * Promotes a child model component from this model component's deferred
    * controlling children to its controlling children.
    */
   void promote(IModelComponent child) throws CoreException;

   /**
    * Forces presentation refresh.
    */
   void refresh(boolean force) throws CoreException;

   /**
    * Demotes a child model component from this model component's controlling
    * children to its deferred controlling children..
    */
   void demote(IModelComponent child) throws CoreException;

   /**
    * Called to inform this model component that it is being put into a new
    * assist session and transaction with different state.
    */
   void clearAssistApiState();

   /**
    * Called to inform this model component that the model component passed in
    * represents the same node as this model component but that it is part of a
    * different assist session. A model component must retain information
    * linking the model component with the specific assist session it is part
    * of. When this method is called, the model component can perform any
    * implementation specific behavior such as clearing this information for
    * itself.
    */
   void setAssistApiStateEqualTo(IModelComponent node);
   
   /**
    * Adds a model component to the list of child structures that should provide
    * a windowed list of this model component's children.
    */
   boolean addChildToWindowedList(IModelComponent to, IModelComponent after,
         boolean previous) throws CoreException;

   /**
    * Adds child that will be used by update view to indicate a reference
    */
   void addAddHockChild(IModelComponent child);
   
   /** 
    * Get root of model for this component   
    */
   FdProject getFdProject();
}
