package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * =============================================================================<br>
 * Title:			ClassEditor.java<br>
 * Description:		Shape Editor for editing UDTs<br>
 * =============================================================================
 */

public class ClassEditor extends ModelComponentEditor {
	
	// preference change listener
	private IPropertyChangeListener mPreferenceChangeListener;

	// sections
	private ClassSection mClassSection;
	private BaseClassesSection mBaseSection;
	private MembersSection mMembersSection;

	// the UDT
	private IDomComponent mClass;

	// modes
	private boolean mIsInternal;
	private boolean mIsLatestShape;

	// controls
	private Composite mMainComposite;
	
	/**
	 * Construct a ClassEditor
	 */
	public ClassEditor() {
		mBaseSection = new BaseClassesSection(this);
		mClassSection = new ClassSection(this);
		mMembersSection = new MembersSection(this);
	}

	/**
	 * Set the current Shape that defines the Class's members.
	 */
	public void setCurrentShape(IDomComponent shape) {
		try {
			// The first child of the Shapes' parent is the latest Shape, and only it can be edited
			// (see canEdit()).
			mIsLatestShape = (shape == shape.getParent().getChildren(true)[0]);
			mClassSection.setShape(shape);
			// A Shape's first child feeds the base classes section and its second child the
			// members section.
			Object[] shapeSections = shape.getChildren(true);
			mBaseSection.setInput((IDomComponent)shapeSections[0]);
			mMembersSection.setInput((IDomComponent)shapeSections[1]);
		} catch (CoreException e) {
			handleException(e);
		}
	}
	
	/*
	 * Action pre-requisites
	 */

	/**
	 * Set focus on the class section.
	 */
	public void setFocus() {
		mClassSection.setFocus();
	}

	/** 
	 * Is edits allowed on the current Shape?
	 * NOTE: Edits are not allowed on internal classes, on shapes other than the latest
	 * version, or when the connection is not read-write.
	 */   
	public boolean canEdit() {
		// All three must hold; the latest-shape flag comes from the last setCurrentShape() call.
		return (!isInternal() && mIsLatestShape && CorePlugin.isConnectionModeReadWrite());
	} 

	/** 
	 * Is the Class internal?
	 */
	public boolean isInternal() {

		// Caches the class and its internal flag on the first call. While there is no model
		// component it returns false and retries on the next call; after a failed attribute lookup
		// the flag stays false for good.
		if (mClass == null) {
			mClass = (IDomComponent)getModelComponent();
			if (mClass != null) {
				try {
					mIsInternal = mClass.getAttribute("isInternal").equals("true");
				} catch (CoreException e) {
					handleException(e);
				}
			}
		}

		return mIsInternal;
	}
	
	/*
	 * IWorkbenchPart
	 */

	/**
	 * Create and initialize all the GUI controls.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);
		// Removes the preference listener when the parent is disposed, so the shared preference
		// store no longer holds this editor.
		parent.addDisposeListener
			(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					onDisposed();
				}
			}
		);
		mMainComposite = new Composite(getEditorArea(),SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		mMainComposite.setLayoutData(gd);
		mMainComposite.setLayout(new GridLayout());
		// The single-column GridLayout stacks the sections in this order.
		mClassSection.addControls(mMainComposite);
		mBaseSection.addControls(mMainComposite);
		mMembersSection.addControls(mMainComposite);
		// mClass is assigned only in isInternal(), so the sections are filled here only if that
		// was called before this point.
		if (mClass != null) {
			try {
				setValues();
				mClassSection.setInput(mClass);
				// Opens on the latest Shape, which is the class's first child.
				setCurrentShape((IDomComponent)mClass.getChildren(true)[0]);
			} catch (CoreException e) {
				handleException(e);
			}
		}
		addPropertyListener();
	}

	/*
	 * ModelComponentEditor
	 */

	/**
	 * Handle a Class event.
	 */
	@Override
	public void handleEvent(IEvent event) {
		super.handleEvent(event);
		// Only type 2 events whose source is a Class or Shape refresh the name and titles.
		if (event.getType() == IEvent.VALUE_CHANGE) {
			if (event.getSource().toString().equals("Class") ||
				event.getSource().toString().equals("Shape")) {
				try {
					setValues();
				} catch (CoreException e) {
					handleException(e);
				}
			}
		}
	}

	/*
	 * ClassEditor
	 */

	/**
	 * Do a layout operation on the entire page
	 */
	public void layout() {
		mMainComposite.layout();
	}

	/**
	 * Select a sub-component within the Class viewer.
	 *
	 * @param	subComponent the sub-component
	 */ 
	public void selectSubComponent(IModelComponent subComponent) {
		// get the Shape
		IDomComponent shape = (IDomComponent)subComponent;
		// Walks up to the enclosing Shape; shape ends up null if there is none.
		while ((shape != null) && !shape.toString().equals("Shape")) {
			shape = (IDomComponent)shape.getParent();
		}
		if (subComponent.toString().equals("Shape")) {
			setCurrentShape(shape);
		}
		else if (subComponent.toString().equals("DerivedShape") ||
				 subComponent.toString().equals("UsedByMember") ||				 
				 (shape == null)) {
			// nothing to select
		} else {
			setCurrentShape(shape);
			if (subComponent.toString().equals("BaseShape")) {
				mBaseSection.selectSubComponent((IDomComponent)subComponent);
			} else if (subComponent.getParent().toString().equals("Members")) {
				mMembersSection.selectSubComponent((IDomComponent)subComponent);
			}
		}
	}
	
	/*
	 * Internal
	 */

	/**
	 * Handle an exception.
	 * @param	e the exception
	 */
	protected void handleException(CoreException e) {
		String errorTitle = MessageUtil.getString("ClassEditor.Error.Title");
		String errorMessage = MessageUtil.getString("ClassEditor.Error.Message");
		ExceptionHandler.handle(e,getEditorSite().getShell(),errorTitle,errorMessage);
	}
	
	/**
	 * Called when the editor is disposed.
	 */
	protected void onDisposed() {
		CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
	}

	/*
	 * Internal (title / title bar)
	 */

	/**
	 * Set the values based on the Class.
	 */
	private void setValues() throws CoreException {
		// Needs mClass to be set.
		String name = NameSpaceUtil.getQualifiedName(
			mClass.getAttribute("namespace"),
			mClass.getAttribute("name"));
		setPartName(name);
		setEditorTitle(MessageUtil.getString("ClassEditor.Title") + name);
		setDescription(MessageUtil.getString("ClassEditor.Description") + name);
	}

	/*
	 * Internal (preference change listener)
	 */

	/**
	 * Add a preference change listener.
	 */
	private void addPropertyListener() {
		mPreferenceChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Titles are rebuilt only when the "language" preference changes.
				if (event.getProperty().equals("language")) {
					try {
						setValues();
					} catch (CoreException e) {
						handleException(e);
					}
				}
			}
		};
		CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
	}
}
