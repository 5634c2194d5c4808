package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IAttribute;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Provides the abstract member properties widgetry and behaviors.
 * The specific membership type properties widgetry and behaviors are provided
 *   by subclasses.
 */
public abstract class MemberProperties extends ScrolledComposite
	implements IAttribute, IEventListener
{
	// constants
	protected static final String IS_NEW_ATTR = "isNew";
	protected static final String IS_PROPOSED_ATTR = "isProposed";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";
	
	// fields
	private ClassEditor mClassEditor;
	private Composite mComposite;
	private IDomComponent mMember;
	
	// widgets
	private Label mTitleLabel;
	private Label mCodeGenTitleLabel;
	/**
	 * indexOf falls back to index 0, so an unknown visibility is shown as "public".
	 */
	private static final String[] VISIBILITY_TYPES = {"public", "private", "protected"};
	private Combo mSetterVisibilityCombo;
	private Combo mGetterVisibilityCombo;
	private Text  mNamingEdit;
	private String naming = null;
	// single-letter member name prefixes stripped when deriving method names
	private static final HashSet smPrefixes = new HashSet();
    static {
        // A leading "m" or "d" followed by an uppercase letter is dropped when deriving method
        // names.
        smPrefixes.add("m");
        smPrefixes.add("d");
    }

	
	/**
	 * Builds the superclass property UI and creates a composite for the subclass.
	 * @param	Composite		parent
	 * @param	ClassEditor		classEditor
	 */
	protected MemberProperties(Composite parent, ClassEditor classEditor)
	{
		// initialize superclass
		super(parent, SWT.V_SCROLL);
		// create composite for subclass
		mComposite = new Composite(this, 0);
		// All add* helpers create their widgets in this composite, which is the scrolled content.
		setContent(mComposite);
		
		mClassEditor = classEditor;
		// Members of internal classes get a disabled composite, so none of their widgets accept
		// edits.
		mComposite.setEnabled(!mClassEditor.isInternal());
		
		// add dispose listener
		parent.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event) {onDisposed();}
		});
		
		// establish composite for all widgets
		mComposite.setLayout(new GridLayout(3, false));

		mTitleLabel = new Label(mComposite, SWT.CENTER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The title spans the whole row.
		gridData.horizontalSpan = 3;
		mTitleLabel.setLayoutData(gridData);
 	}
	
	protected void onSetGetterVisibility(){
		// get get value and set member attribute
		String attrValue = mGetterVisibilityCombo.getItem(mGetterVisibilityCombo.getSelectionIndex());
		// The value goes onto the member and into a project property keyed by the member's full
		// name, so refresh can restore it when the member lacks it.
		getMember().addSetAttribute("getterVisibility", attrValue);
		// also save in the workspace properties - so it persists
		this.setAttributeValueToWorkspace("getterVisibility", attrValue);
	}

	protected void onSetSetterVisibility(){
		// get get value and set member attribute
		String attrValue = mSetterVisibilityCombo.getItem(mSetterVisibilityCombo.getSelectionIndex());
		getMember().addSetAttribute("setterVisibility", attrValue);
		// also save in the workspace properties - so it persists
		this.setAttributeValueToWorkspace("setterVisibility", attrValue);
	}
	
	protected void onSetNaming(){
		// The local variable shadows the naming field; the text is saved when it loses focus.
		String naming = this.mNamingEdit.getText();
		getMember().addSetAttribute("methodNaming", naming);
		// also save in the workspace properties - so it persists
		this.setAttributeValueToWorkspace("methodNaming", naming);
	}

	/**
	 * Returns the class editor.
	 * @return	ClassEditor classEditor
	 */
	public ClassEditor getClassEditor()
	{
		return mClassEditor;
	}
	
	@Override
	public void handleEvent(IEvent event)
	{
		// Events that arrive after the member is cleared are ignored.
		if (mMember != null)
		{
			refresh();
			updateTitle();
		}
	}
	
	/**
	 * Sets the member to be edited by the property UI.
	 * @param	Member	member
	 */
	public void setCurrentMember(IDomComponent member)
	{
		// remove existing listeners
		if (mMember != null)
		{
			// Unregister from the previous member so its events no longer refresh this view.
			mMember.removeEventListener(this);
		}
		
		// update local data
		mMember = member;
		
		// register new listeners and update UI
		if (mMember != null)
		{
			mMember.addEventListener(this);
			// Passing null leaves the title and widgets showing the previous member.
			updateTitle();
			refresh();
		}
	}
	
	/**
	 * Gets the member attributes to enable or disable the UI, if the member
	 *   can or cannot be updated.
	 */
	protected void refresh()
	{
        // When the class editor is internal the code generation widgets are never created, so
        // there is nothing to refresh.
        if (this.mGetterVisibilityCombo == null || this.mSetterVisibilityCombo == null) return;
        // Precedence: member attribute, then workspace property (copied onto the member), then the
        // default "public", which is not stored.
        String visibility = getMember().getSetAttribute("getterVisibility");
        //If null value, check workspace property
        if(visibility == null || visibility.length() == 0){
            visibility = this.getAttributeValueFromWorkspace("getterVisibility");
            // if not in workspace, set to standard
            if(visibility == null || visibility.length() == 0){
                visibility = "public";
            } else {
                // found in workspace add to member
                getMember().addSetAttribute("getterVisibility", visibility);
            }
        }     
        this.mGetterVisibilityCombo.select(this.indexOf(visibility, VISIBILITY_TYPES));
        
        visibility = getMember().getSetAttribute("setterVisibility");
        //If null value, check workspace property
        if(visibility == null || visibility.length() == 0){
            visibility = this.getAttributeValueFromWorkspace("setterVisibility");
            // if not in workspace, set to standard
            if(visibility == null || visibility.length() == 0){
                visibility = "public";
            } else {
                // found in workspace add to member
                getMember().addSetAttribute("setterVisibility", visibility);
            }
        } 
		this.mSetterVisibilityCombo.select(this.indexOf(visibility, VISIBILITY_TYPES));
		
        // use new value to set getter and setter in code gen
        String naming = getMember().getSetAttribute("methodNaming");
        //If null value check workspace property
        if(naming == null || naming.length() == 0){
            naming = this.getAttributeValueFromWorkspace("methodNaming");
        }
        
		// A stored naming is copied onto the member; otherwise the derived name is only displayed,
		// not stored.
		if(  naming != null && naming.length() > 0 ){
			this.mNamingEdit.setText(naming);
			getMember().addSetAttribute("methodNaming", naming);
		} else {
			try {
				// With no naming stored, "mCount" is shown as "Count".
				this.mNamingEdit.setText(this.getCapMemberName(this.mMember));

			} catch (CoreException e) {
				mNamingEdit.setText("");
			}
		}
		
	}
	
	/**
	 * Adds a button to the UI with the given associated text key.
	 * @param	String	textKey - key to associated label
	 * @return	Button button - created button
	 */
	protected Button addButton(String textKey)
	{
		Button button = new Button(mComposite, 0);
		button.setLayoutData(new GridData());
		button.setText(MessageUtil.getString("ClassEditor.Member." + textKey));
		return button;
	}
	
	/**
	 * Adds a combo to the UI with the given items.
	 * @param	String[]	items - items to add
	 * @return	Combo combo - created combo
	 */
	protected Combo addCombo(String[] items)
	{
		// The combo is read-only, so getItem(getSelectionIndex()) always yields one of the listed
		// items.
		Combo combo = new Combo(mComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(items);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}
	
	/**
	 * Adds a label to the UI with the given associated text key.
	 * @param	String	textKey - key to associated label
	 * @return	Label label - created label
	 */
	protected Label addLabel(String textKey)
	{
		Label label = new Label(mComposite, SWT.RIGHT); 
		label.setText(MessageUtil.getString("ClassEditor.Member." + textKey));
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return label;
	}

	/**
	 * Adds a label to the UI, used for spacing controls in the UI.
	 */
	protected void addSpacer()
	{
		// Fills exactly one grid cell.
		new Label(mComposite, SWT.NONE); 
	}
	
	/**
	 * Added an empty label for getting to a certain column.
	 */
	protected Label createLabel(){
		return new Label(mComposite, SWT.NONE);
	}
	
	/**
	 * Adds a label to the UI that will hold a value display.
	 * @return	Label label - created value label
	 */
	protected Label addValueLabel()
    {
		Label label = new Label(mComposite, SWT.LEFT | SWT.BORDER);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return label;
    }

	/**
	 * Adds a text to the UI that will hold a value display.
	 * @return	Text label - created value text
	 */
	protected Text addValueText()
	{
		Text text = new Text(mComposite, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}
	
	/**
	 * Evolves the member if necessary to get a newer member that can be edited.
	 */
	protected void evolveIfNecessary()
	{
		try
		{
			// Replaces the edited member with its proposed form. On failure the member is
			// unchanged and an error dialog is shown.
			IDomComponent proposed = EvolveUtil.getProposedMember(mMember);
			if (proposed != mMember)
			{
				if (mMember != null) mMember.removeEventListener(this);
				mMember = proposed;
				if (mMember != null) mMember.addEventListener(this);
			}
		}
		catch (CoreException e)
		{
			String title = MessageUtil.getString("Evolve.Error.Title");
			String message = MessageUtil.getString("Evolve.Error.Message");
			ExceptionHandler.handle(e, mClassEditor.getSite().getShell(), title, message);
		}
	}
	
	/**
	 * Gets the currently selected member.
	 * @return	Member member
	 */
	protected IDomComponent getMember()
	{
		return mMember;
	}
	
	/**
	 * Gets the index of the given value into the given string array.
	 * @param	String		value - value to find in array
	 * @param	String[]	strings - array of strings to search
	 * @return	int index - value's index into array
	 */
	protected int indexOf(String value, String[] strings)
	{
		// Returns 0 when the value is null or not in the array, so the first item is selected
		// instead of none.
		int index = 0;
		
		for (int i = 0; i < strings.length; i++)
		{
			if (strings[i].equals(value))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Responds to the disposal of the property UI.
	 */
	protected void onDisposed()
	{
		if (mMember != null)
		{
			mMember.removeEventListener(this);
		}
		mMember = null;
	}
	
	/**
	 * Setup scrolling for this scrolled container.  Should typically be
	 *   called by subclass at the conclusion of its UI setup.
	 */
	protected void prepareScrolling()
	{
		setExpandHorizontal(true);
		setExpandVertical(true);
		// The minimum size comes from the composite's size at call time, so this must run again
		// after widgets are added.
		setMinSize(mComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Updates the member properties title with the name of the
	 *   selected member.
	 */
	private void updateTitle()
	{
		if (mMember != null)
		{
			try
			{
				// Example: a member named mCount gives "(mCount) Additional Member Properties".
				mTitleLabel.setText("("+mMember.getAttribute("name") +
					") Additional Member Properties");
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			mTitleLabel.setText("");
		}
	}
	protected void showCodeGenProperties(){
		//internal classes don't show code gen options.
		if(mClassEditor.isInternal()) return;
		
		// empty label to go to 3rd column
		createLabel().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
        // code generation section label
		mCodeGenTitleLabel = new Label(mComposite, SWT.LEFT); 
		mCodeGenTitleLabel.setText(MessageUtil.getString("ClassEditor.Member.codeGenConfiguration"));
		mCodeGenTitleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// empty label
		addSpacer();
		
		addLabel("GetterVisibility");
		mGetterVisibilityCombo = addCombo(VISIBILITY_TYPES);
		
		//empty labels
		addSpacer();
		
		addLabel("SetterVisibility");
		mSetterVisibilityCombo = addCombo(VISIBILITY_TYPES);
		
		//empty labels
		addSpacer();
		
		addLabel("MethodNaming");
		mNamingEdit = addValueText();
		
		addSpacer();
		
		// Called again so that the minimum size includes the widgets just added.
		this.prepareScrolling();
		
		this.mGetterVisibilityCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				onSetGetterVisibility();
			}
		});
		this.mSetterVisibilityCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				onSetSetterVisibility();
			}
		});
		
		// The naming is saved only when the text loses focus, not on every keystroke.
		this.mNamingEdit.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent event) {}
			@Override
			public void focusLost(FocusEvent event) {onSetNaming();	}
		});
		
	}
	
	public String getCapMemberName(IDomComponent member) throws CoreException {
		// this returns the name of the member with 
		//   leading prefix removed, with capitalized leading letter.
		if (this.naming != null)
			return naming;
		String name = member.getAttribute("name");
		// Examples: "mCount" becomes "Count", "dValue" becomes "Value", "count" and "median"
		// become "Count" and "Median", and "MyName" is unchanged.
		if (name.length() > 1 && smPrefixes.contains(name.substring(0, 1)) && Character.isUpperCase(name.charAt(1))) {
				name = name.substring(1);
		} else if (Character.isLowerCase(name.charAt(0))) {
			Character c = new Character(Character.toUpperCase(name.charAt(0)));
			name = c.toString() + name.substring(1);
		}
		
		// A stored methodNaming is appended after the derived name.
		if(member.getSetAttribute("methodNaming") != null)
			name += member.getSetAttribute("methodNaming");
		
		return name;
		
	}
	
	/*
	 * Used to get and set the member attribute in the project's persistent properties.
	 */
    private String getAttributeValueFromWorkspace(String attr){
        
    	String val = null;
		IProject project;
		
		// getCurrentProject must return a connection; only the project it holds is checked for
		// null.
		project = ConnectionManager.getCurrentProject().getProject();
		if (project != null){
			try {
				// The key is package, class, member and attribute names joined with no separator,
				// so package "p", class "C", member "mX" and getterVisibility give
				// "pCmXgetterVisibility". If the full name cannot be built, the key is the
				// attribute name alone.
				val = project.getPersistentProperty(new QualifiedName("com.dorvevik.assist.schema", this.getMemberFullName()+attr));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		return val;
    }
    
    private void setAttributeValueToWorkspace(String attr, String value){
		IProject project;
		
		project = ConnectionManager.getCurrentProject().getProject();
		if (project != null){
			
			try {
				project.setPersistentProperty(new QualifiedName("com.dorvevik.assist.schema", this.getMemberFullName() + attr), value);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

    }
    
    private String getMemberFullName(){
    	String packName = null;
    	String className = null;
    	String memberName = null;
    	IDomComponent comp = this.getMember();

		try {
			memberName = this.getMember().getAttribute("name");
    	
	    	// get the class name
			while(!comp.toString().equals("Class")){
	    		comp = (IDomComponent)comp.getParent();
	    	}
			className = comp.getAttribute("name");
	    	
	    	// get the package name
			while(!comp.toString().equals("NameSpace")){
	    		comp = (IDomComponent)comp.getParent();
	    	}
			packName = comp.getAttribute("name");
		} catch (CoreException e) {
			e.printStackTrace();
		}
    	
    	// if all the name parts are valid, return concatenation, else return empty String.
    	if(packName != null && className != null && memberName != null)
    		return packName + className +memberName;
    	else
    		return "";
    }
}
