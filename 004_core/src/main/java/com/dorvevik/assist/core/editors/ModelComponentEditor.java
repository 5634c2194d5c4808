package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.views.ModelComponentContentOutlinePage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Simple editor that displays the properties of a model element.
 */
public abstract class ModelComponentEditor extends EditorPart implements IModelComponentEditor, IEventListener
{
	
	
	/**
	 * A new outline page is built on every request. Subclasses turn the outline off through
	 * doShowOutline.
	 */
	@Override
	public Object getAdapter(Class key) {
		if (key.equals(IContentOutlinePage.class) &&
				doShowOutline()) {
			return new ModelComponentContentOutlinePage(this);
		}
		
		return super.getAdapter(key);
	}


	/**
	 * The description is kept so updateTitleBar can fall back to it while no message has been set,
	 * and it is shown now as a plain message with no image.
	 */
	public void setDescription(String description)
	{
		mDescription = description;
		setMessage(mDescription);
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#isDirty()
	 */
	public boolean isDirty()
	{
		return false;
	}
	
	public Composite getEditorArea()
	{
		return mEditorArea;
	}
	/**
	 * The title is stored even before the title area exists, and updateTitleBar applies it once
	 * createPartControl has built the label. A null title shows as empty text here.
	 */
	public void setEditorTitle(String newTitle)
	{
		mTitle = newTitle;
		if (mTitleLabel == null)
		{
			return;
		}
		String title = newTitle;
		if (title == null)
		{
			title = ""; //$NON-NLS-1$
		}
		mTitleLabel.setText(title);
	}
	public IModelComponent getModelComponent()
	{
		return getModelComponentEditorInput().getModelComponent();
	}

	/**
	 * The cast holds because init rejects any other input type with a PartInitException.
	 */
	public IModelComponentEditorInput getModelComponentEditorInput()
	{
        return (IModelComponentEditorInput) super.getEditorInput();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#isSaveAsAllowed()
	 * @return boolean
	 */
	public boolean isSaveAsAllowed()
	{
		return false;
	}
	
	public IModelComponent getSubComponent() 
	{
		return getModelComponentEditorInput().getSubComponent();
	}

	/**
	 * Valid only after createPartControl, which creates the title image label.
	 */
	public void setTitleImage(Image newTitleImage)
	{
		// a null image just makes the title image disappear
		mTitleImageLabel.setImage(newTitleImage);
		mTitleImageLabel.setVisible(newTitleImage != null);
	}
	/**
	 * Clears the message and error message.
	 */
	public void clearStatus()
	{
		setMessage(null);
		setErrorMessage(null);
	}
	
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		// Font metrics must be set before createTitleArea, because its DLU spacing conversions
		// read them.
		initializeDialogUnits(parent);
	
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 100);
		parent.setLayoutData(data);
		
		// The content composite is attached below the control returned here, which is whichever of
		// the banner image and the message label reaches lower.
		Control top = createTitleArea(parent);
	    Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout childLayout = new GridLayout();
	    childLayout.marginHeight = 0;
	    childLayout.marginWidth = 0;
	    childLayout.verticalSpacing = 0;
	    composite.setLayout(childLayout);
	
	    FormData childData = new FormData();
	    childData.top = new FormAttachment(top);
	    childData.right = new FormAttachment(100, 0);
	    childData.left = new FormAttachment(0, 0);
	    childData.bottom = new FormAttachment(100, 0);
	    composite.setLayoutData(childData);
	
	    composite.setFont(JFaceResources.getDialogFont());
	    // Measured again with the dialog font, so that DLU conversions in createEditorArea match
	    // the content area's font.
	    initializeDialogUnits(composite);
	    
		// create the editor area.
		mEditorArea = createEditorArea(composite);
		
		// Pushes the title, description and message set before the controls existed into the new
		// labels.
		updateTitleBar();
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// Balances the listener added in init.
		getModelComponent().removeEventListener(this);
		if (mImage != null)
		{
			mImage.dispose();
			mImage = null;
		}
		super.dispose();
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor)
	{ /* Not used in a read only Editor */ }

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs()
	{ /* Not used in a read only Editor */ }

	public void gotoMarker(IMarker marker)
	{ /* Not used in a read Editor */}

	/*
	 * @see IEventListener#handleEvent
	 */	
	public void handleEvent(IEvent event)
	{
		// close the editor on event type 5 from its own component
		if (event.getType() == IEvent.DELETE && event.getSource() == getModelComponent())
		{
			getEditorSite().getPage().closeEditor(this, false);
		}
	}
		
	/**
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		if (!(input instanceof IModelComponentEditorInput))
		{
			throw new PartInitException("IModelComponentEditorInput Expected"); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
		// Must follow setInput, since getModelComponent reads the component from the editor input.
		getModelComponent().addEventListener(this);
	}
			
   /**
    * Shows the given error on the area for communicating problems with the user.
    * <p>
    * Supported status severities: OK, INFO, WARNING, ERROR
    * </p>
    * 
    * @param newStatus the status to show to the user
    */
	public void showStatus(IStatus newStatus)
	{
		// OK clears both lines. ERROR goes to the error line, which takes precedence. Every other
		// severity becomes a plain message without an image.
		if (newStatus.isOK())
		{
			clearStatus();
		}
		else if (newStatus.getSeverity() == IStatus.ERROR)
		{
			// The plain message is emptied first, so clearing the error later does not bring back
			// an older message.
			setMessage(null);
			setErrorMessage(newStatus.getMessage());
		}
		else
		{
			setErrorMessage(null);
			setMessage(newStatus.getMessage());
		}			
	}
	public void updateTitleBar()
	{
		// Does nothing until createPartControl has built the title area.
		if (mTitleLabel == null)
		{
			return;
		}
		mTitleLabel.setText(mTitle);
	
		// The description is used only while no message has been set. updateMessage then
		// re-applies the message and the error to the labels.
		updateDescriptionMessage();
		updateMessage();
	}

	/**
	 * Convert height in characters to pixels.
	 * Utility method.
	 *
	 * @param chars   Number of characters (vertically) required
	 *
	 * @return        Returns the number of pixels
	 */
	protected int convertHeightInCharsToPixels(int chars)
	{
		// All four conversions read mFontMetrics, so they are valid only after
		// initializeDialogUnits has run.
		return Dialog.convertHeightInCharsToPixels(mFontMetrics, chars);
	}
	/**
	 * Convert horizontal DLUs to pixels.
	 * Utility method for derived classes
	 *
	 * @param dlus   Number of DLUs to convert
	 *
	 * @return       Returns the number of pixels
	 */
	protected int convertHorizontalDLUsToPixels(int dlus)
	{
		return Dialog.convertHorizontalDLUsToPixels(mFontMetrics, dlus);
	}
	/**
	 * Convert vertical DLUs to pixels.
	 *
	 * @param dlus   Number of DLUs to convert
	 *
	 * @return       Returns the number of pixels
	 */
	protected int convertVerticalDLUsToPixels(int dlus)
	{
		return Dialog.convertVerticalDLUsToPixels(mFontMetrics, dlus);
	}
	/**
	 * Convert width in characters to pixels.
	 * Utility method.
	 *
	 * @param chars   Number of characters (horizontally) required
	 *
	 * @return       Returns the number of pixels
	 */
	protected int convertWidthInCharsToPixels(int chars)
	{
		return Dialog.convertWidthInCharsToPixels(mFontMetrics, chars);
	}
	/**
	 * Creates the editor area below the title area. By default it only
	 * contains a separator line.
	 *
	 * @param parent
	 */
	protected Composite createEditorArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(parent.getFont());

        // Build the separator line
		Label mTitleBarSeparator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		mTitleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}
	/**
	 * Return false to stop getAdapter from offering an outline page.
	 */
	protected boolean doShowOutline() {
		return true;
	}

	
	protected void handleException(CoreException e)
	{
		// The component's label text is appended to both localized strings, so the dialog names
		// the component that failed.
		String type = getModelComponent().getDefinition()
				.getPresentation().getLabelText(getModelComponent());
		String errorTitle = MessageUtil.getString("Error.Title") + type; //$NON-NLS-1$
		String errorMessage = MessageUtil.getString("Error.Message") + type; //$NON-NLS-1$
		ExceptionHandler.handle(e, getEditorSite().getShell(), errorTitle, errorMessage);
	}

	/**
	 * Initialize the dialog units.
	 */
	protected void initializeDialogUnits(Control control)
	{
		// The GC is disposed right after reading. Only the FontMetrics is kept.
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		mFontMetrics = gc.getFontMetrics();
		gc.dispose();
	}
	/**
	* Sets or clears the error message.
	*
	* @param newErrorMessage the error message, or <code>null</code> to clear
	*/
	private void setErrorMessage(String newErrorMessage)
	{
		// Don't do anything if there is no change
		if (mErrorMessage == null ? newErrorMessage == null : mErrorMessage.equals(newErrorMessage))
		{
			return;
		}
		mErrorMessage = newErrorMessage;
		if (mErrorMessage == null)
		{
			// we were previously showing the error
			if (mShowingError)
			{
				mShowingError = false;
				setMessageBackgrounds(false);
			}
	
			// restore faded message
			if (mMessage == null)
			{
				// Label text cannot be null, so a message that was never set is restored as empty
				// text.
				mMessage = ""; //$NON-NLS-1$
			}
			updateMessage(mMessage);
			mMessageImageLabel.setImage(mMessageImage);
			setImageLabelVisible(mMessageImage != null);
			mMessageLabel.setToolTipText(mMessage);
		}
		else
		{
			// The leading space separates the text from the error image beside it.
			mErrorMessage = " " + mErrorMessage; //$NON-NLS-1$
			// show the newMessage 
			updateMessage(mErrorMessage);
			mMessageLabel.setToolTipText(mErrorMessage);
	
			// now showing error?
			if (!mShowingError)
			{
				mShowingError = true;
				// The error colour and image are looked up once and reused for later errors.
				if (mErrorMsgAreaBackground == null)
				{
					mErrorMsgAreaBackground = JFaceColors.getErrorBackground(mMessageLabel.getDisplay());
					mErrorMsgImage = JFaceResources.getImage("dialog_message_error_image"); //$NON-NLS-1$
				}
				// The current background is saved each time an error starts, so clearing the error
				// restores it.
				mNormalMsgAreaBackground = mMessageLabel.getBackground();
				setMessageBackgrounds(true);
				mMessageImageLabel.setImage(mErrorMsgImage);
				setImageLabelVisible(true);
			}
		}
		
		// The image column appears or disappears with the error, so the labels are attached again.
		layoutForNewMessage();
	}
	/**
	 * The filler spans from under the image down to the bottom of the message label, so the two
	 * are shown and hidden together.
	 */
	private void setImageLabelVisible(boolean visible)
	{
		mMessageImageLabel.setVisible(visible);
		mFillerLabel.setVisible(visible);
	}
	/**
	 * Layout with no message image: both the image label and the message sit one vertical spacing
	 * under the title. The image label is at the left margin, and the message starts one
	 * horizontal spacing to its right.
	 */
	private void setLayoutsForNormalMessage(int verticalSpacing, int horizontalSpacing)
	{
		// set image position, just below the title label.
		FormData mMessageImageData = new FormData();
		mMessageImageData.top = new FormAttachment(mTitleLabel, verticalSpacing);
		mMessageImageData.left = new FormAttachment(0, horizontalSpacing);
		mMessageImageLabel.setLayoutData(mMessageImageData);
		FormData mMessageLabelData = new FormData();
		mMessageLabelData.top = new FormAttachment(mTitleLabel, verticalSpacing);
		mMessageLabelData.right = new FormAttachment(mTitleImageLabel);
		mMessageLabelData.left = new FormAttachment(mMessageImageLabel, horizontalSpacing);
		
		// When the banner image is taller than the title and message text, the message is
		// stretched to the image's bottom so the title area ends at the image.
		if (mTitleImageLargest)
		{
			mMessageLabelData.bottom = new FormAttachment(mTitleImageLabel, 0, SWT.BOTTOM);
		}
		mMessageLabel.setLayoutData(mMessageLabelData);
		
		// filler label
		FormData config = new FormData();
		config.top = new FormAttachment(mMessageImageLabel, 0);
		config.left = new FormAttachment(0, horizontalSpacing);
		config.bottom = new FormAttachment(mMessageLabel, 0, SWT.BOTTOM);
		mFillerLabel.setLayoutData(config);
	}
	private void setMessage(String newMessage)
	{
		setMessage(newMessage, IMessageProvider.NONE);
	}
	/**
	 * Picks the image for the message type. NONE, any other type and a null message get no image.
	 */
	private void setMessage(String newMessage, int newType)
	{
		Image newImage = null;
		if (newMessage != null)
		{
			switch (newType)
			{
				case IMessageProvider.INFORMATION:
					newImage = JFaceResources.getImage("dialog_messasge_info_image"); //$NON-NLS-1$
					break;
				case IMessageProvider.WARNING:
					newImage = JFaceResources.getImage("dialog_messasge_warning_image"); //$NON-NLS-1$
					break;
				case IMessageProvider.ERROR:
					newImage = JFaceResources.getImage("dialog_message_error_image"); //$NON-NLS-1$
					break;
			}
		}
		showMessage(newMessage, newImage);
	}
	private void setMessageBackgrounds(boolean showingError)
	{
		Color color;
		if (showingError)
		{
			color = mErrorMsgAreaBackground;
		}
		else
		{
			color = mNormalMsgAreaBackground;
		}
		mMessageLabel.setBackground(color);
		mMessageImageLabel.setBackground(color);
		mFillerLabel.setBackground(color);
	}
	/**
	 * Create the Editor title area
	 * @param parent
	 * @return Control
	 */
	private Control createTitleArea(Composite parent)
	{
	    // Dispose but don't null out the error background.
	    parent.addDisposeListener(new DisposeListener()
	    {
			public void widgetDisposed(DisposeEvent e)
			{
				if (mErrorMsgAreaBackground != null)
				{
					mErrorMsgAreaBackground.dispose();
				}
			}
		});
		Display display = parent.getDisplay();
		Color background = JFaceColors.getBannerBackground(display);
		Color foreground = JFaceColors.getBannerForeground(display);
		// Four dialog units of spacing around the banner controls. This relies on mFontMetrics
		// from initializeDialogUnits.
		int verticalSpacing = convertVerticalDLUsToPixels(4);
		int horizontalSpacing = convertHorizontalDLUsToPixels(4);

		parent.setBackground(background);
		// set title banner image
		mTitleImageLabel = new Label(parent, SWT.CENTER);
		mTitleImageLabel.setBackground(background);
		mTitleImageLabel.setImage(JFaceResources.getImage("dialog_title_banner_image")); //$NON-NLS-1$
		FormData mImageData = new FormData();
		mImageData.top = new FormAttachment(0, verticalSpacing);
		mImageData.right = new FormAttachment(100, horizontalSpacing);
		mTitleImageLabel.setLayoutData(mImageData);
		mTitleLabel = new Label(parent, SWT.LEFT);
		JFaceColors.setColors(mTitleLabel, foreground, background);
		mTitleLabel.setFont(JFaceResources.getBannerFont());
		// A single space gives the title label a height before any title is set, because
		// determineTitleImageLargest measures it.
		mTitleLabel.setText(" "); //$NON-NLS-1$
		FormData mTitleData = new FormData();
		mTitleData.top = new FormAttachment(0, verticalSpacing);
		mTitleData.right = new FormAttachment(mTitleImageLabel);
		mTitleData.left = new FormAttachment(0, horizontalSpacing);
		mTitleLabel.setLayoutData(mTitleData);
		mMessageImageLabel = new Label(parent, SWT.CENTER);
		mMessageImageLabel.setBackground(background);
		mMessageLabel = new Label(parent, SWT.WRAP);
		JFaceColors.setColors(mMessageLabel, foreground, background);
		// Two blank lines reserve room for a two-line message when the sizes are measured below.
		mMessageLabel.setText(" \n "); //$NON-NLS-1$
		mMessageLabel.setFont(JFaceResources.getDialogFont());
		// new filler label
		mFillerLabel = new Label(parent, SWT.CENTER);
		mFillerLabel.setBackground(background);
		// All labels must exist before the layout data refers to them, and sizes are measured only
		// after the initial texts are set.
		setLayoutsForNormalMessage(verticalSpacing, horizontalSpacing);
		determineTitleImageLargest();
		if (mTitleImageLargest)
		{
			return mTitleImageLabel;
		}
	
		return mMessageLabel;
	}
	private void determineTitleImageLargest()
	{
		// Compares the banner image height with the title height plus the two-line message height.
		int imageY = mTitleImageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int labelY = mTitleLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		labelY += mMessageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		mTitleImageLargest = imageY > labelY;
	}
	
	private void layoutForNewMessage()
	{
		int verticalSpacing = convertVerticalDLUsToPixels(4);
		int horizontalSpacing = convertHorizontalDLUsToPixels(4);
		
		// Without an error or a message image, the normal layout hides the image column. Otherwise
		// the image sits flush left and the message follows it with no gap.
		if (mErrorMessage == null && mMessageImage == null)
		{
			setImageLabelVisible(false);
			setLayoutsForNormalMessage(verticalSpacing, horizontalSpacing);
		}
		else
		{
			mMessageImageLabel.setVisible(true);
			mFillerLabel.setVisible(true);
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(mTitleLabel, verticalSpacing);
			mMessageImageLabel.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(mMessageImageLabel, 0);
			data.left = new FormAttachment(0, 0);
			data.bottom = new FormAttachment(mMessageLabel, 0, SWT.BOTTOM);
			data.right = new FormAttachment(mMessageImageLabel, 0, SWT.RIGHT);
			mFillerLabel.setLayoutData(data);
			FormData mMessageLabelData = new FormData();
			mMessageLabelData.top = new FormAttachment(mTitleLabel, verticalSpacing);
			mMessageLabelData.right = new FormAttachment(mTitleImageLabel);
			mMessageLabelData.left = new FormAttachment(mMessageImageLabel, 0);
			
			if (mTitleImageLargest)
			{
				mMessageLabelData.bottom = new FormAttachment(mTitleImageLabel, 0, SWT.BOTTOM);
			}
			mMessageLabel.setLayoutData(mMessageLabelData);
		}
		
		if (mEditorArea != null)
		{
		}
	}
	/**
	 * Show a title and message banner.
	 * @param newMessage the message
	 * @param newImage the image
	 */
	private void showMessage(String newMessage, Image newImage)
	{
		// Don't do anything if there is no change
		if (mMessageLabel != null && mMessageLabel.getText().equals(newMessage) && mMessageImage == newImage)
		{
			return;
		}
	
		mMessage = newMessage;
		// A null message is stored as empty text, and a leading space separates the text from its
		// image.
		if (mMessage == null)
		{
			mMessage = ""; //$NON-NLS-1$
		}
		
		if (newImage != null)
		{
			mMessage = " " + mMessage; //$NON-NLS-1$
		}
		
		mMessageImage = newImage;
	
		// Don't show message now if an error message is showing, since the
		// error has precedence.
		if (mShowingError || mMessageLabel == null)
		{
			return;
		}
	
		updateMessage(mMessage);
		mMessageImageLabel.setImage(mMessageImage);
		setImageLabelVisible(mMessageImage != null);
		mMessageLabel.setToolTipText(mMessage);
		
		layoutForNewMessage();
	}
	private void updateDescriptionMessage()
	{
		// After the first showMessage, mMessage holds at least empty text, so from then on this
		// never fires.
		if (mMessage == null)
		{
			setMessage(mDescription);
		}
	}
	private void updateMessage()
	{
		if (mMessageLabel == null)
		{
			return;
		}
		if (mMessage == null)
		{
			setMessage(mDescription);
		}
		else
		{
			setMessage(mMessage, mMessageType);
		}
		setErrorMessage(mErrorMessage);
	}
	private void updateMessage(String newMessage)
	{
		// single line messages get a second line so the label keeps two lines
		if (newMessage != null && newMessage.indexOf('\n') == -1)
		{
			newMessage = newMessage + "\n "; //$NON-NLS-1$
		}
		mMessageLabel.setText(newMessage);
	}

	Composite mEditorArea;
	private Image mErrorMsgImage;
	private Color mErrorMsgAreaBackground;
	// Font metrics to use for determining pixel sizes.
	private FontMetrics mFontMetrics;
	private Image mImage = null;
	private Label mMessageImageLabel;
	private Label mFillerLabel;
	private Label mMessageLabel;

	private Label mTitleImageLabel;
	private Label mTitleLabel;
	private Color mNormalMsgAreaBackground;
	private String mDescription = ""; //$NON-NLS-1$
	private String mErrorMessage = null;
	private String mMessage = null;
	private String mTitle = ""; //$NON-NLS-1$
	private boolean mShowingError = false;
	private Image mMessageImage;
	/**
	 * Starts true, and createTitleArea recomputes it from the measured sizes.
	 */
	private boolean mTitleImageLargest = true;
	private int mMessageType = IMessageProvider.NONE;

	public boolean canEdit() {
		return CorePlugin.isConnectionModeReadWrite();
	}
	
}
