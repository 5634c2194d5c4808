/*
 * Builds and keeps current an SWT group in the class editor showing a schema class's name,
 * internal flag and type number, plus details of the selected shape and, when the "showShapes"
 * preference is on, a shape picker. setInput binds the section to a class component and registers
 * it for that component's events, which handleEvent uses to refresh labels and the combo. setShape
 * fills the shape-dependent labels. Name edits are validated on every change and committed on
 * focus loss or Enter. A preference listener rebuilds the group when "showShapes" changes, and
 * disposal of the parent unregisters both listeners. addControls must run before setInput, because
 * setInput writes into the widgets it creates.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.Verify;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ClassSection implements IEventListener {

	/**
	 * Decides whether the shapes combo exists; when false mShapesCombo is never created, so every
	 * use of the combo is guarded by this flag.
	 */
	private boolean mShowShapes;
	private IDomComponent mClass;
	private ClassEditor mClassEditor;
	private IPropertyChangeListener mPreferenceChangeListener;
	private Composite mMainComposite;
	private Text mClassNameEdit;
	private Label mIsInternalLabel;
	private Label mPersistentCapableLabel;
	private Label mDimensionLabel;
	private Label mShapeNumberLabel;
	private Combo mShapesCombo;
	/**
	 * Result of the last validateName call; updateName refuses to commit while it is false.
	 */
	private boolean mClassNameIsValid = true;
	/**
	 * Set only by setShape; resetName and updateName dereference it, so they rely on setShape
	 * having run first.
	 */
	private DomComponent mCurrentShape;
	private Label mTypeNumberLabel;
	private Group mGroup;

public ClassSection(ClassEditor classEditor) {
	super();
	mClassEditor = classEditor;
	mShowShapes = SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showShapes"); //$NON-NLS-1$
}

public void addControls(Composite parent) {
	mMainComposite = new Composite(parent, SWT.NONE);
	mMainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	mMainComposite.setLayout(new FillLayout());
	// Disabling the composite also disables every child control, so the whole section is read-only
	// unless the connection is read-write.
	mMainComposite.setEnabled(CorePlugin.isConnectionModeReadWrite());
	
	// onDisposed dereferences mClass, so this cleanup assumes setInput was called before the
	// parent is disposed.
	parent.addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			onDisposed();
		}	
	});
	
	addGroupControls();
	addPropertyListener();
}

public void handleEvent(IEvent event) {
	if (event.getType() == IEvent.DELETE)
		return;
	
	try {
		// Sources are told apart by their toString text: "Bases" refreshes the persistent-capable
		// label, "Shape" refreshes the shape list, and otherwise only events from the bound class
		// itself are handled.
		if (event.getSource().toString().equals("Bases")) { //$NON-NLS-1$
			if (mCurrentShape != null && !mCurrentShape.isDeleted())
				mPersistentCapableLabel.setText(mCurrentShape.isTrue("persistentCapable")); //$NON-NLS-1$
		} else if (event.getSource().toString().equals("Shape")) { //$NON-NLS-1$
			if (event.getType() == IEvent.VALUE_CHANGE) {
				fillShapesCombo();
				// After the shape list changes, the editor is moved to the class's first child
				// shape; indexing [0] throws if the class has no shapes.
				mClassEditor.setCurrentShape((IDomComponent)mClass.getChildren(true)[0]);
			}
		} else if (event.getSource() == mClass) {
			if (event.getType() == IEvent.VALUE_CHANGE) {
				mClassNameEdit.setText(mClass.getAttribute("name")); //$NON-NLS-1$
			} else if (event.getType() == IEvent.CHANGE || event.getType() == IEvent.ADD) {
				fillShapesCombo();
				mClassEditor.setCurrentShape((IDomComponent)mClass.getChildren(true)[0]);
			}
		}
	}
	catch (CoreException e) {
		mClassEditor.handleException(e);
	}
}

public void setFocus() {
	mClassNameEdit.setFocus();
}

public void setInput(IDomComponent clazz) throws CoreException {
	// Detaching first means events from a previously shown class no longer reach this section, and
	// rebinding the same class never registers it twice.
	if (mClass != null)
		mClass.removeEventListener(this);
	mClass = clazz;
	mClass.addEventListener(this);

	mClassNameEdit.setText(mClass.getAttribute("name")); //$NON-NLS-1$
	updateTypeNumber();
	mIsInternalLabel.setText(mClass.isTrue("isInternal")); //$NON-NLS-1$
	fillShapesCombo();
}

public void setShape(IDomComponent shape) throws CoreException {
	mCurrentShape = (DomComponent)shape;

	mPersistentCapableLabel.setText(shape.isTrue("persistentCapable")); //$NON-NLS-1$
	
	// Proposed shapes show no size, since only an existing shape's dimension is reported.
	if (shape.getAttribute("isProposed").equals("true")) //$NON-NLS-1$ //$NON-NLS-2$
		mDimensionLabel.setText(""); //$NON-NLS-1$
	else
		mDimensionLabel.setText(shape.getAttribute("dimension") + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		
	String shapeNumber = shape.getAttribute("shapeNumber"); //$NON-NLS-1$
	// numbers from 950,000 up to (but excluding) 1,000,000 are temporary
	int shapeNumberVal = Integer.parseInt(shapeNumber);
	// For example "950123" becomes "950123 -temporary", while "1000000" is shown unchanged; a
	// non-numeric value makes parseInt throw NumberFormatException, which is not caught here.
	if (shapeNumberVal >= 950000 && shapeNumberVal < 1000000)
		shapeNumber += " -temporary";
	mShapeNumberLabel.setText(shapeNumber);
	
	if (mShowShapes) {
		// The combo was filled in the same child order, so a shape's position among its parent's
		// children is its combo index, provided the parent is mClass.
		Object shapes[] = shape.getParent().getChildren(true);
		for (int index = 0; index < shapes.length; index++) {
			if (shapes[index] == shape) {
				mShapesCombo.select(index);
				break;
			}
		}
	}
	
	// Re-evaluated on every shape change, so the name field follows the editor's current edit
	// permission.
	mClassNameEdit.setEnabled(mClassEditor.canEdit());
	updateTypeNumber();
}

// == Private methods ===========================================

private void addGroupControls() {
	mGroup = new Group(mMainComposite,SWT.NONE);
	mGroup.setText(MessageUtil.getString("ClassEditor.classGroup"));
    
	GridLayout layout = new GridLayout();
	// Six columns hold three caption/value pairs per row, so the add order below fixes where each
	// field appears.
	layout.numColumns = 6;
	layout.horizontalSpacing = 20;
	mGroup.setLayout(layout);
		
	addLabel(mGroup, "classNameLabel");
	mClassNameEdit = new Text(mGroup, SWT.BORDER); 
	mClassNameEdit.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent event) {
			validateName();
		}
	});
	mClassNameEdit.addFocusListener(new FocusListener() {
		public void focusGained(FocusEvent event) {
			// nothing
		}
		public void focusLost(FocusEvent event) {
			updateName();
		}
	});
	mClassNameEdit.addKeyListener(new KeyListener() {
		public void keyPressed(KeyEvent event) {
			// Enter commits the name; Escape (character 27) restores the stored name.
			if (event.character == '\r')
				updateName();
			if (event.character == '\33')
				resetName();
		}
		public void keyReleased(KeyEvent event) {
			// nothing
		}
	});
	mClassNameEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	addLabel(mGroup, "isInternalLabel");
	mIsInternalLabel = addLabel(mGroup);

	addLabel(mGroup, "typeNumberLabel"); //$NON-NLS-1$
	mTypeNumberLabel = addLabel(mGroup);
	
	addLabel(mGroup, "persistentCapableLabel");	//$NON-NLS-1$
	mPersistentCapableLabel = addLabel(mGroup);
	
	addLabel(mGroup, "dimensionLabel");	//$NON-NLS-1$
	mDimensionLabel = addLabel(mGroup);

	addLabel(mGroup, "shapeNumberLabel");	//$NON-NLS-1$
	mShapeNumberLabel = addLabel(mGroup);
	
	if (mShowShapes) {
		addLabel(mGroup, "shapesLabel");	//$NON-NLS-1$
		mShapesCombo = new Combo(mGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		mShapesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mShapesCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onShapeSelection();
			}
		});
	}
}

/**
 * Bordered, horizontally stretched label used for displaying a value, returned so the caller can
 * set its text later.
 */
private Label addLabel(Composite parent) {
	Label label = new Label(parent, SWT.LEFT | SWT.BORDER);
	label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	return label;
}

/**
 * Right-aligned caption whose text comes from the message key "ClassEditor.Class." plus the given
 * suffix.
 */
private void addLabel(Composite parent, String textKey) {
	Label label = new Label(parent, SWT.RIGHT);
	label.setText(MessageUtil.getString("ClassEditor.Class." + textKey));
	label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
}

private void addPropertyListener() {
	mPreferenceChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("showShapes")) { //$NON-NLS-1$
				mShowShapes = SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showShapes"); //$NON-NLS-1$
				// The group is rebuilt from scratch so the combo row appears or disappears;
				// setInput then refills every label, the first shape is reselected, and layout
				// makes the editor recompute sizes.
				mGroup.dispose();
				addGroupControls();
				try {
					fillShapesCombo();
					setInput(mClass);
					mClassEditor.setCurrentShape((IDomComponent)mClass.getChildren(true)[0]);
				} catch (CoreException e) {
					mClassEditor.handleException(e);
				}
				mClassEditor.layout();
			}
		}
	};
	SchemaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
}

private void fillShapesCombo() throws CoreException {
    if (mShowShapes) {
	    // Each entry is the shape id plus " (Proposed)" or " (Latest)"; a shape flagged both ways
	    // is labelled Proposed.
	    Object[] shapes = mClass.getChildren(true);
	    mShapesCombo.removeAll();
	    for (int index = 0; index < shapes.length; index++) {
	    	IDomComponent shape = (IDomComponent)shapes[index];
	    	String id = shape.getAttribute("id"); //$NON-NLS-1$
	    	String note = "";
			if (shape.getAttribute("isProposed").equals("true")) //$NON-NLS-1$ //$NON-NLS-2$
				note = " (Proposed)";
			else if (shape.getAttribute("isLatestShape").equals("true")) //$NON-NLS-1$ //$NON-NLS-2$
				note = " (Latest)";
	    	mShapesCombo.add(id + note);
	    }
    }
}

private void onDisposed() {
	mClass.removeEventListener(this);
	SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
}

private void onShapeSelection() {
	int index = mShapesCombo.getSelectionIndex();
	// Index -1 means nothing is selected, and mClass is null before setInput, so either case is
	// ignored.
	if (index == -1  || mClass == null)
		return;
	try {
		Object[] shapes = mClass.getChildren(true);
		mClassEditor.setCurrentShape((IDomComponent)shapes[index]);
	} catch (CoreException e) {
		mClassEditor.handleException(e);
	}
}

private void resetName() {
	// cancelled editing
	if (!mCurrentShape.haveApiState())
		return;
	
	try {
		mClassNameEdit.setText(mClass.getAttribute("name")); //$NON-NLS-1$
	} catch (CoreException e) {
		mClassEditor.handleException(e);
	}
}

private void updateName() {
	// Nothing is committed while the name is invalid or the shape lacks API state, so the field
	// keeps the typed text.
	if (!mClassNameIsValid || !mCurrentShape.haveApiState())
		return;

	String newName = mClassNameEdit.getText().trim();
	try {
		String originalName = mClass.getAttribute("name"); //$NON-NLS-1$
		// The comparison uses the trimmed text, so whitespace-only changes issue no command and
		// dispatch no event.
		if (!newName.equals(originalName)) {
			// The rename is applied to the proposed shape derived from the first child and run
			// through CommandProcessor; the VALUE_CHANGE event on the class then reaches
			// handleEvent, which copies the stored name back into the field.
			IDomComponent latestShape = EvolveUtil.getProposedShape((IDomComponent)mClass.getChildren(true)[0]);
			CommandProcessor.execute(new SetAttributeValueCommand(latestShape, "name", newName)); //$NON-NLS-1$
			new Event(mClass, IEvent.VALUE_CHANGE).dispatch();
		}
	} catch (CoreException e) {
		// Failures are reported in a dialog on the editor's shell rather than through
		// mClassEditor.handleException.
		String title = MessageUtil.getString("ClassName.Error.Title");
		String message = MessageUtil.getString("ClassName.Error.Message");
		ExceptionHandler.handle(e, mClassEditor.getEditorSite().getShell(), title, message);
	}
}

private void updateTypeNumber() throws CoreException {
	String typeNumber = mClass.getAttribute("typeNumber"); //$NON-NLS-1$
	// numbers from 950,000 up to (but excluding) 1,000,000 are temporary
	int typeNumberVal = Integer.parseInt(typeNumber);
	if (typeNumberVal >= 950000 && typeNumberVal < 1000000)
		typeNumber += " -temporary";
	mTypeNumberLabel.setText(typeNumber);	
}

private void validateName() {
	// Runs on every text modification, including programmatic setText calls, and its status is
	// shown in the editor.
	Status status = Verify.verifyClassName(mClass, mClassNameEdit.getText().trim());
	mClassEditor.showStatus(status);
	mClassNameIsValid = status.isOK();
}


}
