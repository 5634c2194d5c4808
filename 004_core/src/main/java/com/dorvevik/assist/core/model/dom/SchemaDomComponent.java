/*
 * Tracks uncommitted schema edits as three sets of changed classes (new, edited, deleted) and
 * keeps a map from shape number strings to shape components. Model events reach dispatchEvent,
 * which sorts each one by type, refreshes the shape map or records the owning class through
 * registerEdit or registerDelete, and tells ISchemaListeners when edits first appear. Callbacks
 * from the schema API arrive through the inner SchemaEditListener, which uses the same shape map
 * to refresh, add or renumber shapes. The mRefreshing flag is shared by all of these, so changes
 * made while refreshing are not recorded as user edits. onSchemaCommittedOrAborted empties the
 * sets and tells listeners the edits are gone.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooSchemaEditListener;
import com.dorvevik.assist.api.ooSchemaModel;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

/**
 * The schema component.
 * */
public class SchemaDomComponent extends DomComponent{
	
	/**
	 * The three change sets are TreeSets, so contains and remove match entries by ChangedClass's
	 * ordering, not by identity.
	 */
	private TreeSet<ChangedClass>	mDeletedClasses = new TreeSet<ChangedClass>();
	private TreeSet<ChangedClass>	mEditedClasses = new TreeSet<ChangedClass>();
	private FdProject	mFdProject;
	private ArrayList<ISchemaListener>	mListeners = new ArrayList<ISchemaListener>();
	private TreeSet<ChangedClass>	mNewClasses = new TreeSet<ChangedClass>();
	/**
	 * Set during refresh and during a single shape refresh; while true, registerEdit and
	 * registerDelete return at once and dispatchEvent does not fire onHaveEdits.
	 */
	private boolean	mRefreshing;
	private SchemaEditListener	mSchemaEditListener = new SchemaEditListener();
	/**
	 * Keys are the shapeNumber attribute as a string, e.g. shape 12 is stored under "12"; the map
	 * is rebuilt by fillShapeMap and kept current by events and renumber callbacks.
	 */
	private HashMap<String, IDomComponent>	mShapeMap = new HashMap<String, IDomComponent>();

/**
 * Constructs a schema component from the provided elements.
 * @param element The dom element to wrap.
 * @param project The fd project.
 * @throws CoreException Thrown if the base component cannot be created.
**/
	public SchemaDomComponent(ooDomElement element, FdProject project) throws CoreException{
		super(element, project);
		mFdProject = project;
		// The API callback object is registered through a static call on ooSchemaEditListener;
		// refresh registers it again before each reload.
		ooSchemaEditListener.setListener(mSchemaEditListener);	
	}
	
	/**
	 * Receives schema API callbacks; each handler finds its target through getShape, so a shape
	 * missing from mShapeMap is ignored.
	 */
	class SchemaEditListener extends ooSchemaEditListener{
		public void onRefreshShape(int shapeNumber){
			if (mRefreshing){
				return;
			}
			IDomComponent oldShape = getShape(Integer.toString(shapeNumber));
			try{
				if (oldShape != null){
					// The flag is cleared in finally so a failing refresh cannot leave later edits
					// unrecorded.
					mRefreshing = true;
					try{
						oldShape.refresh(true);			
					} finally{
						mRefreshing = false;
					}
				}
			} catch (CoreException e){
				CorePlugin.getDefault().log("error refreshing shape", e);
			}
		}
		
		/**
		 * Despite the parameter name, the number is looked up as a shape number; the new shape's
		 * DOM element is taken as the last child of the class element, so this relies on the API
		 * having just appended it.
		 */
		public void onShapeAddedToClass(int typeNumber){
			if (mRefreshing){
				return;
			}
			IDomComponent newShape = getShape(Integer.toString(typeNumber));
			try{
				if (newShape != null){
					IDomComponent classComp = (IDomComponent)newShape.getParent();					
					ooDomElement domElement;					
					try{
						domElement = (ooDomElement)classComp.getDomElement().getLastChild();
					} catch (ooAssistApiException e){
						throw CorePlugin.createCoreException(e);
					}					
					IDomComponent shapeComponent = DomComponentFactory.create(domElement, mFdProject);
					// The new component is placed in the class's windowed list relative to the
					// shape that was found, then its attribute values are copied in.
					classComp.addChildToWindowedList(shapeComponent, newShape, true);
					updateImplicitlySetValues((DomComponent)shapeComponent);															
				}
			} catch (CoreException e){
				CorePlugin.getDefault().log("error adding evolved shape to class", e);
			}
		}
		
		public void onShapeNumberChange(int oldNumber, int newNumber){
			String oldNumberString = Integer.toString(oldNumber);
			IDomComponent comp = getShape(oldNumberString);
						
			if (comp != null){
				mShapeMap.remove(oldNumberString);
				// A new number of 0 only drops the old mapping, e.g. 12 to 0 removes "12" and
				// sends no event; 12 to 15 moves the component to "15" and sends a VALUE_CHANGE.
				if (newNumber != 0){
					String newNumberString = Integer.toString(newNumber);
					mShapeMap.put(newNumberString, comp);
						
					try{
						comp.getAttribute("shapeNumber");
						IDomComponent parent = (IDomComponent)comp.getParent();
						if (parent != null){
							parent.getAttribute("typeNumber");
						}
					} catch (CoreException e){
						CorePlugin.getDefault().log("Error handling shape number change.", e);
					}
						
					comp.dispatchEvent(new Event(comp, IEvent.VALUE_CHANGE));
				}
			}
		}
		
		/**
		 * Records the value the API already holds for the attribute through addSetAttribute, so
		 * the component treats it as set.
		 */
		private void updateImplicitlySetValue(DomComponent domComponent, String attributeName)
			throws CoreException{
			try{
				domComponent.addSetAttribute(attributeName, domComponent.getDomElement().getAttribute(attributeName));			
			} catch (ooAssistApiException e){
				throw CorePlugin.createCoreException(e);
			}
		}
		
		private void updateImplicitlySetValues(DomComponent shapeComponent)
			throws CoreException{
			
			updateImplicitlySetValue(shapeComponent, "name");
			updateImplicitlySetValue(shapeComponent, "hasVirtualTable");
			
			//bases			
			IModelComponent[] components = shapeComponent.getChildren(true)[0].getChildren(true);
			DomComponent comp;
			for (int i = 0; i < components.length; i++){
				comp = (DomComponent)components[i];
				updateImplicitlySetValue(comp, "visibility");
				updateImplicitlySetValue(comp, "baseShapeNumber");				
			}
			
			//members
			components = shapeComponent.getChildren(true)[1].getChildren(true);	
			for (int i = 0; i < components.length; i++){
				comp = (DomComponent)components[i];
				updateImplicitlySetValue(comp, "visibility");
				updateImplicitlySetValue(comp, "name");
				updateImplicitlySetValue(comp, "arraySize");				
				
				// Member kinds are told apart by toString, with the substring tests first: a
				// "BasicMember" takes the first branch and copies only "type" beyond the common
				// three attributes.
				if (comp.toString().indexOf("Basic") != -1){
					updateImplicitlySetValue(comp, "type");										
				} else if (comp.toString().indexOf("Embedded") != -1){
					updateImplicitlySetValue(comp, "embeddedShapeNumber");
				} else if (comp.toString().indexOf("Ref") != -1){
					updateImplicitlySetValue(comp, "referencedShapeNumber");
					updateImplicitlySetValue(comp, "isShort");
				} else if (comp.toString().equals("RelationshipMember")){
					updateImplicitlySetValue(comp, "referencedShapeNumber");	
					updateImplicitlySetValue(comp, "isShort");
					updateImplicitlySetValue(comp, "isToMany");
					updateImplicitlySetValue(comp, "isInline");
					updateImplicitlySetValue(comp, "copyPolicy");
					updateImplicitlySetValue(comp, "versionPolicy");
					updateImplicitlySetValue(comp, "propagateLocks");
					updateImplicitlySetValue(comp, "propagateDelete");
					updateImplicitlySetValue(comp, "inverseMemberId");																		
				}else if (comp.toString().equals("OptimizedStringMember")){
					updateImplicitlySetValue(comp, "optimizedLength");
				}else if (comp.toString().equals("JArrayMember")){
					updateImplicitlySetValue(comp, "type");
				}
				
			}
		}		
	}

	/**
	 * Walks up parents until a schema is found, returning null at the top; obj and each parent
	 * must be IModelComponents or the cast fails.
	 */
	public static SchemaDomComponent getEnclosingSchema(Object obj){
		while (obj != null && !(obj instanceof SchemaDomComponent)){
			obj = ((IModelComponent)obj).getParent();
		}
		return (obj == null) ? null : (SchemaDomComponent)obj;
	}

	public void addListener(ISchemaListener listener){
		mListeners.add(listener);
	}
	
	@Override
	public void clearAssistApiState(){
		super.clearAssistApiState();
		mShapeMap.clear();
	}
	
	@Override
	public void dispatchEvent(IEvent event){
		super.dispatchEvent(event); 
		
		// Without a current project the event still reaches the base class but no edits are
		// tracked.
		if (ConnectionManager.getCurrentProject() == null){
			return;
		}
						
		try{		
			// Checked before this event is recorded, so listeners hear of edits whenever the sets
			// are empty at that moment, even if this event registers nothing.
			if (!haveUncommittedChanges() && !mRefreshing){
				onHaveEdits();
			}			
			
			if (event.getType() == IEvent.CHANGE){
				IModelComponent src = event.getSource();
				if (src instanceof IDomComponent){
					IDomComponent comp = (IDomComponent)src;
					// A CHANGE on a class re-registers each of its child shapes in the map instead
					// of counting as an edit.
					if (comp.toString().equals("Class")){
						try{
							Object[] shapes = comp.getChildren(true);
							IDomComponent shape;
							for (int i = 0; i < shapes.length; i++){
								shape = (IDomComponent)shapes[i];
								mShapeMap.put(shape.getAttribute("shapeNumber"), shape);
							}
						} catch (CoreException e){
							CorePlugin.getDefault().log("Error adding shape to shape map.", e);
						}
					}else{
						registerEdit(comp);
					}
				}
			}else if (event.getType() == IEvent.ADD){
				IModelComponent added = event.getAdded();
				if (added instanceof IDomComponent){
					IDomComponent comp = (IDomComponent)added;
					// Adding a class records nothing; adding a shape registers it in the map, and
					// any other addition marks the source's class as edited.
					if (!comp.toString().equals("Class")){
						if (comp.toString().equals("Shape")){
							try{
								mShapeMap.put(comp.getAttribute("shapeNumber"), comp);
							} catch (CoreException e){
								CorePlugin.getDefault().log("Error adding shape to shape map.", e);
							}
						}else{
							registerEdit(event.getSource());
						}
					}
				}
			}else if (event.getType() == IEvent.DELETE){
				registerDelete(event.getSource());
			}else{
				// Handled before registerEdit so a renamed class's old entries are gone before it
				// is re-added.
				handlePossibleNameChange(event);
				registerEdit(event.getSource());									
			}	
		} catch (CoreException e){
			CorePlugin.getDefault().log("Error dispatching event.", e);
		}
	}

	public TreeSet<ChangedClass> getDeletedClasses(){
		return mDeletedClasses;
	}
	
	public TreeSet<ChangedClass> getEditedClasses(){
		return mEditedClasses;
	}	
	
	public TreeSet<ChangedClass> getNewClasses(){
		return mNewClasses;
	}

	public IDomComponent getShape(String shapeNumber){
		return (IDomComponent)mShapeMap.get(shapeNumber);
	}
	
	public boolean haveUncommittedChanges(){
		if (!mNewClasses.isEmpty()){
			return true;
		}
		if (!mEditedClasses.isEmpty()){
			return true;
		}
		if (!mDeletedClasses.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * The sets are emptied in every case, but listeners are told only if there were changes.
	 */
	public void onSchemaCommittedOrAborted(){
		boolean haveChanges = haveUncommittedChanges();
	
		mEditedClasses.clear();
		mNewClasses.clear();
		mDeletedClasses.clear();
	
		if (haveChanges){
			onNoLongerHaveEdits();
		}
	}
	
	@Override
	public void refresh(boolean recursive) throws CoreException{
		mRefreshing = true;
		
		ooSchemaEditListener.setListener(mSchemaEditListener);
		try{
			// External changes are loaded only when nothing is pending; with pending edits the
			// base refresh runs with events suppressed instead.
			if (haveUncommittedChanges()){
				ModelComponent.setSupressEvents(true);
			} else{
				try{
					ooSchemaModel.loadExternalSchemaChanges();
				} catch (ooAssistApiException e){
					throw CorePlugin.createCoreException(e);
				}
			}
			super.refresh(recursive);
			if (haveUncommittedChanges()){
				fillShapeMap();
			}
		} finally{
			// Tested again after the base refresh, so events are turned back on only if pending
			// changes still exist.
			if (haveUncommittedChanges()){
				ModelComponent.setSupressEvents(false);
			}
			mRefreshing = false;
		}
		
		// Run after mRefreshing is cleared, so the map is rebuilt on every refresh path, including
		// the one that already filled it above.
		fillShapeMap();				
	}
	
	public void removeListener(ISchemaListener listener){
		mListeners.remove(listener);
	}
	
	@Override
	public void setParent(IModelComponent parent) throws CoreException{
		super.setParent(parent);
		
		// The map is filled once the schema is attached, and not when the parent is cleared.
		if (parent != null){
			fillShapeMap();
		}
	}
	
	@Override
	public boolean testAttribute(Object object, String property, String value){
		if (property.equals("haveUncommittedChanges")){
			// True when the state matches the value: with pending changes, "true" gives true and
			// "false" gives false.
			return (haveUncommittedChanges() ^ value.equals("true")) ? false : true;
		}
		
		return super.testAttribute(object, property, value);
	}

	/**
	 * Walks four levels below the schema (children, their children, type records, shape records)
	 * and maps every IDomComponent at the last level by its shapeNumber; children without API
	 * state are skipped.
	 */
	private void fillShapeMap(){
		mShapeMap.clear();
		if (!haveApiState()){
			return;
		}
		try{
			Object[] sourceComps = getChildren(true);				
			IDomComponent sourceComp;
			for (int i = 0; i < sourceComps.length; i++){
				sourceComp = (IDomComponent)sourceComps[i];
				if (sourceComp.haveApiState()){
					Object[] ownerRecords = sourceComp.getChildren(true);
					for (int j = 0; j < ownerRecords.length; j++){
						IModelComponent ownerRecord = (IModelComponent)ownerRecords[j];					
						Object[] typeRecords = ownerRecord.getChildren(true);
						IDomComponent typeRecord;
						for (int k = 0; k < typeRecords.length; k++){
							typeRecord = (IDomComponent)typeRecords[k];					
							Object[] shapeRecords = typeRecord.getChildren(true);
							IDomComponent shapeRecord = null;
							for (int l = 0; l < shapeRecords.length; l++){
								if (shapeRecords[l] instanceof IDomComponent){
									shapeRecord = (IDomComponent)shapeRecords[l];															
									mShapeMap.put(shapeRecord.getAttribute("shapeNumber"), shapeRecord);
								}
							}
						}
					}
				}	
			}			
		} catch (CoreException e){
			CorePlugin.getDefault().log("Error filling shape map.", e);
		} catch (Exception je){
			CorePlugin.getDefault().log("Error filling shape map.", je);
		}
	}
	
	/**
	 * Entries for the shape's class are removed by identity, not by TreeSet lookup, so an entry is
	 * found even if its ordering no longer matches.
	 */
	private void handlePossibleNameChange(IEvent event){
		if (event.getType() == IEvent.VALUE_CHANGE && event.getSource().toString().equals("Shape")){
			//the name for a class may have changed if the shape name got set
			IDomComponent classComp = (IDomComponent)((IModelComponent)event.getSource()).getParent();
			Iterator<ChangedClass> itr = mNewClasses.iterator();
			ChangedClass changedClass;
			while (itr.hasNext()){
				changedClass = (ChangedClass)itr.next();
				if (changedClass.getChangedClass() == classComp){
					itr.remove();
				}
			}
			itr = mEditedClasses.iterator();
			while(itr.hasNext()){
				changedClass = (ChangedClass)itr.next();
				if (changedClass.getChangedClass() == classComp){
					itr.remove();
				}
			}
		}
	}
	
	private void onHaveEdits(){
		Iterator<ISchemaListener> itr = mListeners.iterator();
		ISchemaListener listener;
		while (itr.hasNext()){
			listener = (ISchemaListener)itr.next();
			listener.onHaveEdits();
		}
	}
	
	private void onNoLongerHaveEdits(){
		Iterator<ISchemaListener> itr = mListeners.iterator();
		ISchemaListener listener;
		while (itr.hasNext()){
			listener = (ISchemaListener)itr.next();
			listener.onNoLongerHaveEdits();
		}
	}
	
	private void registerDelete(IModelComponent deletedObject)
		throws CoreException{
				
		if (mRefreshing){
			return;
		}
		
		// Only class deletions are tracked; deleting any other component records nothing here.
		if (deletedObject.toString().equals("Class")){
			ChangedClass thisClass = new ChangedClass(deletedObject);
			
			//if a new class is deleted, just get rid of it in lists
			if (mNewClasses.contains(thisClass)){
				mNewClasses.remove(thisClass);
			}else{
				//if an edited class is deleted, remove it from edited.
				//add to deleted
				if (mEditedClasses.contains(thisClass)){
					mEditedClasses.remove(thisClass);
				}
				mDeletedClasses.add(thisClass);			
								
			}
		}
		
	}
	
	private void registerEdit(IModelComponent changedObject)
		throws CoreException{
		
		if (mRefreshing){
			return;
		}
		
		// Climbs from the parent to the nearest "Class"; reaching "Derived" or "UsedBy" first
		// records nothing.
		IModelComponent possClass = changedObject.getParent();				
		while(possClass != null && !possClass.toString().equals("Class")){
							
			if (possClass.toString().equals("Derived") || //don't let bases get registered as a class
				  possClass.toString().equals("UsedBy")){  //don't let owner members get registered as a class
				possClass = null;
				break;
			}
			possClass = possClass.getParent();				
		}
	
		if (possClass != null){
			ChangedClass changedClass  = new ChangedClass(possClass);
			// A class already marked new stays new; otherwise one with a single child counts as
			// new and any other as edited.
			if (!mNewClasses.contains(changedClass)){														
				try{
					if (possClass.getChildren(true).length == 1){										
						mNewClasses.add(changedClass);
					}else{										
						mEditedClasses.add(changedClass);								
					}
				} catch (CoreException e){
					CorePlugin.getDefault().log("", e);
				}
			}									
		}
	}
}
