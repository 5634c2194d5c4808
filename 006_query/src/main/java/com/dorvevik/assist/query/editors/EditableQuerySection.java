/*
 * Provides an editable query panel: the user picks a class, writes or builds a predicate, and runs
 * the query into a result table. Picking a class switches to a per-class ShapeInfo kept in a map,
 * resets the predicate, wizards and table, and points content assist at that class. The QBE and
 * advanced wizards are kept between openings so a second opening can resume while the predicate
 * text is unchanged. Before running, placeholders written as $name:type are gathered, filled in
 * through a binding wizard, and substituted into the text given to the query; the editor keeps the
 * placeholders. The class label text "ooObj" counts as no class chosen, and setEnables blocks most
 * actions while it is shown.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.VariableElement;
import com.dorvevik.assist.query.predicate.attributes.VariableList;
import com.dorvevik.assist.query.wizards.BindVariablesWizard;
import com.dorvevik.assist.query.wizards.BuildPredicateWizard;
import com.dorvevik.assist.query.wizards.QBEWizard;
import com.dorvevik.assist.query.wizards.SavePredicateWizard;
import com.dorvevik.assist.query.wizards.SelectPredicateWizard;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The EditableQuerySection is a <code>GeneralQuerySection</code> subclass
 * that lets the user select a class, edit a predicate (with content assist),
 * build it with a simple (QBE) or advanced wizard, save, select or clear
 * named predicates, and execute the query into the result table.
 * For each class selected, a <code>ShapeInfo</code> object is cached in a
 * local <code>HashMap</code>. Variables in the predicate of the form
 * <code>$name:type</code> are bound through a wizard before execution.
 * 
 * @see GeneralQuerySection
 * @see ShapeInfo
 */

public class EditableQuerySection extends GeneralQuerySection {

    /**
     * Shows the name of the saved predicate now loaded; emptied whenever the text is cleared, the
     * class changes, or that predicate is deleted in the select wizard.
     */
    private Label mCurrentNamedPredicate;
    private Button mSelectNamedPredicateButton;
    private Button mSavePredicateButton;
    private Button mQBEButton = null;
    private SourceViewer mPredText;

    /**
     * Cache of ShapeInfo objects keyed by class name; entries are only added, so going back to a
     * class reuses its ShapeInfo and its predicate.
     */
    private HashMap<String, ShapeInfo> mShapeInfos = new HashMap<String, ShapeInfo>();
    private IPropertyChangeListener mPreferenceChangeListener;
    /**
     * Shared with the content assist processor; type 0 is the default, and the F5 and F6 handlers
     * set 1 or 2 just for one popup.
     */
    private SuggestionTracker mSuggestionTracker;
    private ContentAssistant mAssistant;
    private KeyListener mKeyListener;
    private ITextListener mTextListener;
    /**
     * Values bound by earlier executions, used to prefill the binding wizard the next time the
     * same variable name appears.
     */
    private VariableList mVariableList;

    /**
     * Kept between openings so a wizard can resume its state; both are set to null when a
     * different class is selected so they are rebuilt for that class's attributes.
     */
    BuildPredicateWizard mAdvancedWizard = null;
    QBEWizard mSimpleWizard = null;

    /**
     * Constructor
     */
    public EditableQuerySection(IQuerySectionHandler querySectionHandler) {
        // The suggestion tracker must exist before addPredicateControl runs, because the content
        // assist processor is built with it there.
        super(querySectionHandler);
        mVariableList = new VariableList();
        mSuggestionTracker = new SuggestionTracker();

    }

    /**
     * <b>addControls</b> - lays out the class, predicate and result table
     * controls in the given parent.
     */
    @Override
    public void addControls(Composite parent, Composite specComposite) {
        // Create a composite for predicate-related controls
        Composite predicateComposite = new Composite(parent, SWT.BORDER);
        // A two-column grid: labels and buttons on one side, the class label, predicate viewer and
        // wizard buttons on the other.
        predicateComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        predicateComposite.setLayout(new GridLayout(2, false));

        // Create a composite to hold the results table
        Composite tableComposite = new Composite(parent, SWT.BORDER);
        tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        tableComposite.setLayout(new GridLayout(3, false));

        // Add Class and Predicate controls to the predicate-related composite
        addClassControl(predicateComposite);
        // Multi-line, wrapping and vertically scrollable, so long predicates stay visible in the
        // viewer.
        int predType = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
        // The predicate controls must exist before addResultTableControl runs, since that calls
        // setEnables, which uses the predicate viewer and its buttons.
        addPredicateControl(predicateComposite, predType);

        // Add the result table to the table composite
        addResultTableControl(tableComposite);
        // Listener to deal with disposing controls

        parent.addDisposeListener(new DisposeListener() {
            // Disposing the parent takes this section's listener off the plugin preference store.
            public void widgetDisposed(DisposeEvent e) {
                onDisposed();
            }
        });

    }

    /**
     * Without this the plugin-wide preference store would keep calling a listener that touches
     * disposed widgets.
     */
    protected void onDisposed() {
        CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);

    }

    /**
     * Builds the class picker button and the label holding the current class name, which
     * onClassSelected and the other actions read back.
     */
    @Override
    protected void addClassControl(Composite specComposite) {
        Composite classComposite = new Composite(specComposite, SWT.NONE);
        GridData gd0 = new GridData(GridData.FILL_HORIZONTAL);
        gd0.horizontalAlignment = SWT.RIGHT;
        gd0.grabExcessHorizontalSpace = true;
        classComposite.setLayout(new GridLayout(2, false));
        classComposite.setLayoutData(gd0);

        Label classLabel = new Label(classComposite, SWT.NONE);
        classLabel.setText(MessageUtil.getString("PqlQueryEditor.class"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        classLabel.setLayoutData(gd);

        mSelectClassButton = new Button(classComposite, SWT.PUSH);
        mSelectClassButton.setText(MessageUtil.getString("PqlQueryEditor.threeDots"));
        mSelectClassButton.setToolTipText(MessageUtil.getString("PqlQueryEditor.selectClassButton"));
        mSelectClassButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                selectClass();
            }
        });

        // This label is the source of the class name for every action; it can also be set by the
        // select and advanced wizards without going through onClassSelected.
        mCurrentClass = new Label(specComposite, SWT.BORDER);

        // With no base class, or an empty one, the label shows "ooObj", which setEnables and the
        // button handlers treat as "no class chosen".
        if ((mBaseClass != null) && (!mBaseClass.equals(""))) {
            mCurrentClass.setText(mBaseClass);
        } else {
            mCurrentClass.setText("ooObj");
        }

        GridData gd1 = new GridData();
        gd1.verticalSpan = 1;
        gd1.horizontalSpan = 1;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.grabExcessHorizontalSpace = true;
        mCurrentClass.setLayoutData(gd1);
    }

    /**
     * Adds Execute, Select Attributes and the table, then sets the enabled state and starts
     * listening for preference changes.
     */
    protected void addResultTableControl(Composite tableComposite) {

        // Add Execute button
        mExecuteQueryButton = new Button(tableComposite, SWT.PUSH);
        mExecuteQueryButton.setText(MessageUtil.getString("PqlQueryEditor.execute"));

        // Execute selection listener
        mExecuteQueryButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // No query object means nothing to run, so the click is ignored.
                if (mPqlQuery != null) {
                    execute();
                }
            }
        });

        // Add Select Attributes button
        mSelectAttributesButton = new Button(tableComposite, SWT.PUSH);
        mSelectAttributesButton.setText(MessageUtil.getString("PqlQueryEditor.selectAttributes"));

        // Select Attributes selection listener
        mSelectAttributesButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // The class name is trimmed before the check, so padding around "ooObj" still
                // counts as no class.
                if (!mCurrentClass.getText().trim().equals("ooObj")) { //$NON-NLS-1$
                    selectAttributes();
                }
            }
        });

        // Now we add the result table
        addTable(tableComposite);

        // Called here because all buttons from the class, predicate and table controls now exist.
        setEnables();

        addPropertyListener();

    }

    /**
     * Turning the "autocomplete" preference on or off adds or removes the F5/F6 key handler
     * without rebuilding the viewer.
     */
    private void addPropertyListener() {
        mPreferenceChangeListener = new IPropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                // Only the key listener follows the preference; the per-keystroke popup in the
                // text listener checks enableContentAssist itself each time.
                if (event.getProperty().equals("autocomplete")) {
                    if (enableContentAssist()) {
                        mPredText.getControl().addKeyListener(mKeyListener);
                    } else {
                        mPredText.getControl().removeKeyListener(mKeyListener);

                    }
                }

            }

        };
        CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);

    }

    /**
     * Builds the named-predicate picker, the predicate viewer with content assist, the Simple and
     * Advanced wizard buttons, and the Save and Clear buttons.
     */
    @Override
    protected void addPredicateControl(Composite specComposite, int style) {

        Composite predComposite = new Composite(specComposite, SWT.NONE);
        GridData gd0 = new GridData(GridData.FILL_HORIZONTAL);
        gd0.horizontalAlignment = SWT.RIGHT;
        gd0.grabExcessHorizontalSpace = true;
        predComposite.setLayout(new GridLayout(2, false));
        predComposite.setLayoutData(gd0);

        addLabel(predComposite, "namedPredicate", 1, SWT.RIGHT);
        mSelectNamedPredicateButton = new Button(predComposite, SWT.PUSH);

        mSelectNamedPredicateButton.setText(""); //$NON-NLS-1$
        mSelectNamedPredicateButton.setText(MessageUtil.getString("PqlQueryEditor.threeDots"));
        mSelectNamedPredicateButton.setToolTipText(MessageUtil.getString("PqlQueryEditor.selectNamedPredicate"));
        GridData gd5 = new GridData();

        mSelectNamedPredicateButton.setLayoutData(gd5);

        // Select named predicate selection listener
        mSelectNamedPredicateButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                selectNamedPredicate();
            }
        });
        // The padding text gives the label some width before any predicate name is shown.
        mCurrentNamedPredicate = new Label(specComposite, SWT.BORDER); // current named predicate reporter
        mCurrentNamedPredicate.setText("         "); //$NON-NLS-1$
        GridData gd1 = new GridData();
        gd1.verticalSpan = 1;
        gd1.horizontalSpan = 1;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.grabExcessHorizontalSpace = true;
        mCurrentNamedPredicate.setLayoutData(gd1);
        addLabel(specComposite, "predicate", 1, SWT.RIGHT);
        // The document is set empty before the text listener is attached, so that listener never
        // runs before the Save and Clear buttons are created further down.
        mPredText = new SourceViewer(specComposite, null, style);
        mPredText.setDocument(new Document());
        mPredText.getDocument().set("");
        mAssistant = new ContentAssistant();
        // The processor gets the suggestion tracker and the current shapes; onClassSelected later
        // passes it fresh shapes and the class name.
        PqlContentAssistProcessor pqlContentAssistProcessor = new PqlContentAssistProcessor(mSuggestionTracker, mShapes);
        mAssistant.setContentAssistProcessor(pqlContentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
        mAssistant.enableAutoActivation(true);
        mAssistant.enablePrefixCompletion(true);
        mAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        mAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

        // Installing binds the assistant to this viewer; showPossibleCompletions below then opens
        // its popup over the predicate text.
        mAssistant.install(mPredText);

        // F5 and F6 show completions of a specific suggestion type
        mKeyListener = new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                // F5 asks the tracker for type 1 suggestions and F6 for type 2, then each puts it
                // back to 0 so later popups use the default type.
                switch (e.keyCode) {
                    case SWT.F5:
                        mSuggestionTracker.setSuggestionType(1);
                        mAssistant.showPossibleCompletions();
                        mSuggestionTracker.setSuggestionType(0);
                        break;
                    case SWT.F6:
                        mSuggestionTracker.setSuggestionType(2);
                        mAssistant.showPossibleCompletions();
                        mSuggestionTracker.setSuggestionType(0);
                        break;

                }

            }

            @Override
            public void keyReleased(KeyEvent e) {

            }

        };
        // Keeps Save and Clear in step with whether the predicate is empty, and opens completions
        // while the user types.
        mTextListener = new ITextListener() {

            @Override
            public void textChanged(TextEvent e) {
                boolean hasPredicateText = false;
                if (mPredText != null && !mPredText.getDocument().get().isEmpty()) {
                    hasPredicateText = true;
                }
                if (hasPredicateText) {
                    mSavePredicateButton.setEnabled(true);
                    mClearPredicateButton.setEnabled(true);

                } else {
                    mSavePredicateButton.setEnabled(false);
                    mClearPredicateButton.setEnabled(false);
                }
                // The popup opens only for a single inserted character that is not whitespace, a
                // digit or a parenthesis, and only while the preference is "On". For example,
                // typing "a" opens it; pasting "ab", typing "7" or typing "(" does not.
                if (e.getText().length() >= 1) {
                    char c = e.getText().charAt(e.getText().length() - 1);
                    if (enableContentAssist()&&e.getText().length() == 1 && !Character.isWhitespace(c) && !Character.isDigit(c) && c != '(' && c != ')') {
                        mAssistant.showPossibleCompletions();

                    }

                }

            }

        };
        // The key handler is attached only if the preference is on now; addPropertyListener
        // handles later changes.
        if (enableContentAssist()) {
            mPredText.getControl().addKeyListener(mKeyListener);
        }
        mPredText.addTextListener(mTextListener);

        GridData gd2 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        gd2.verticalSpan = 3;
        gd2.horizontalSpan = 1;
        gd2.grabExcessHorizontalSpace = true;
        // Keeps the predicate viewer at least 500 pixels wide inside the grid.
        gd2.minimumWidth = 500;
        mPredText.getControl().setLayoutData(gd2);

        addBuildSimplePredicate(specComposite);
        addBuildAdvancedQuery(specComposite);

        // An empty label fills a grid cell so the Save and Clear row lines up under the predicate
        // viewer.
        new Label(specComposite, SWT.NONE);

        // to select Save Predicate button

        Composite selectSavePredicate = new Composite(specComposite, SWT.NONE);
        selectSavePredicate.setLayout(new GridLayout(2, false));
        GridData gd4 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        gd4.horizontalSpan = 1;

        selectSavePredicate.setLayoutData(gd4);

        mSavePredicateButton = new Button(selectSavePredicate, SWT.PUSH);
        mSavePredicateButton.setText(MessageUtil.getString("PqlQueryEditor.save"));
        mSavePredicateButton.setToolTipText(MessageUtil.getString("PqlQueryEditor.savePredicate"));
        // Set enabled here, but the text listener and setEnables change this as soon as the text
        // or the class changes.
        mSavePredicateButton.setEnabled(true);

        mSavePredicateButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // Saving needs a real class and some predicate text, even if the button is
                // enabled.
                if (!mCurrentClass.getText().trim().equals("ooObj") //$NON-NLS-1$
                        && !mPredText.getDocument().get().isEmpty()) {
                    savePredicate();
                }
            }
        });

        // Clear Predicate button
        mClearPredicateButton = new Button(selectSavePredicate, SWT.PUSH);
        mClearPredicateButton.setText(MessageUtil.getString("PqlQueryEditor.clearPredicate"));
        GridData gd6 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);

        mClearPredicateButton.setLayoutData(gd6);
        mClearPredicateButton.setEnabled(true);
        mClearPredicateButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // Clear does nothing when the predicate is already empty.
                if (mPredText != null && !mPredText.getDocument().get().isEmpty()) {
                    clearPredicate();
                }
            }
        });
    }

    /**
     * Switching to a different class resets the predicate, wizards and results; reselecting the
     * same class only pushes the ShapeInfo's predicate to the query.
     */
    @Override
    protected void onClassSelected() {
        String className = mCurrentClass.getText();
        mPqlQuery.setQueryClass(className);
        try {
            // The reset runs only when there is no ShapeInfo yet or it belongs to another class
            // name.
            if (mCurrentShapeInfo == null || !mCurrentShapeInfo.getClassName().equals(className)) {

                // If we already seen this class, reuse the ShapeInfo
                ShapeInfo previousShapeInfo = mCurrentShapeInfo;
                // A cache hit reuses the ShapeInfo built for that class earlier.
                mCurrentShapeInfo = mShapeInfos.get(className);
                if (mCurrentShapeInfo == null) {
                    try {
                        // If building the ShapeInfo fails, the previous one is put back and the
                        // method returns before content assist and button states are updated.
                        mCurrentShapeInfo = new ShapeInfo(className);
                    } catch (CoreException e) {
                        mCurrentShapeInfo = previousShapeInfo;
                        handleException(e);
                        return;
                    }

                    // Cached only after it was built, so a failed class is retried on the next
                    // selection.
                    mShapeInfos.put(className, mCurrentShapeInfo);
                }

                // We need to clear the QueryResult
                mPqlQuery.clearResults();

                // Clear the current Named Predicate and associated text.
                mCurrentNamedPredicate.setText(""); //$NON-NLS-1$

                // Clear the current predicate text
                mPredText.getDocument().set("");

                // We need to create new instances of any wizards we use.
                if (mSimpleWizard != null) {
                    // Setting both wizards to null makes the next Simple or Advanced click build a
                    // new wizard for the new class.
                    mSimpleWizard = null;
                }
                if (mAdvancedWizard != null) {
                    mAdvancedWizard = null;
                }

                // Clear the result table
                while (mQueryResultTable.getTable().getItemCount() > 0) {
                    // Removes the first element until none are left, emptying the table.
                    mQueryResultTable.remove(mQueryResultTable.getElementAt(0));
                }

                // The columns follow the newly selected class.
                updateResultsTableColumns();
            }

            // Runs for both a new and the same class, so the query always carries the current
            // ShapeInfo's predicate text.
            mPqlQuery.setQueryPredicate(mCurrentShapeInfo.getPredicate().getPredicateText());
        } catch (CoreException e) {
            handleException(e);
        }
        ((PqlContentAssistProcessor) mAssistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)).setShapes(mShapes);
        ((PqlContentAssistProcessor) mAssistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)).setClassName(className);

        setEnables();
    }

    /**
     * Table.clearAll clears the rows' cached contents but keeps the rows, so the table fills them
     * again from its content.
     */
    protected void clearResult() {
        mQueryResultTable.getTable().clearAll();
        setEnables();

    }

    /**
     * Adds the Simple button, which opens the QBE wizard for the current class.
     */
    protected void addBuildSimplePredicate(Composite specComposite) {

        // Add simple (QBE) predicate button
        mQBEButton = new Button(specComposite, SWT.PUSH);
        mQBEButton.setText(MessageUtil.getString("QBEEditor.simple"));
        mQBEButton.setToolTipText(MessageUtil.getString("QBEEditor.qbe"));
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.RIGHT;
        mQBEButton.setLayoutData(gd);
        mQBEButton.setEnabled(true);
        // Simple predicate selection listener
        mQBEButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // With no real class there are no attributes to build from, so the click is
                // ignored.
                if (!mCurrentClass.getText().trim().equals("ooObj")) { //$NON-NLS-1$
                    buildSimplePredicate();
                }
            }
        });
    }

    /**
     * Adds the Advanced button; a CoreException from the wizard is shown through handleException
     * rather than thrown out of the listener.
     */
    protected void addBuildAdvancedQuery(Composite specComposite) {

        // Add Build Predicate button
        mBuildPredicateButton = new Button(specComposite, SWT.PUSH);
        mBuildPredicateButton.setText(MessageUtil.getString("PqlQueryEditor.advanced"));
        mBuildPredicateButton.setToolTipText(MessageUtil.getString("PqlQueryEditor.buildPredicate"));
        GridData gd3 = new GridData();
        gd3.horizontalAlignment = SWT.RIGHT;
        mBuildPredicateButton.setLayoutData(gd3);
        mBuildPredicateButton.setEnabled(true);
        // Build Predicate selection listener
        mBuildPredicateButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                if (!mCurrentClass.getText().trim().equals("ooObj")) { //$NON-NLS-1$
                    try {
                        buildAdvancedPredicate();
                    } catch (CoreException e) {
                        handleException(e);
                    }
                }
            }
        });
    }

    /**
     * protected void buildAdvancedPredicate method - called after the
     * Build Predicate button is pressed. The user is provided with the
     * BuildPredicateWizard supporting the assembly of the text to be used
     * for the predicate of the query.
     * <br><br>
     * If the class of the current ShapeInfo doesn't match the selected class,
     * the ShapeInfo is switched to the selected class.
     * <br><br>
     * If a previous wizard exists and its predicate text matches the current
     * text, its state is preserved and passed into the new wizard. If the
     * dialog is not confirmed with OK, the preserved predicate element,
     * predicate text and predicate are restored.
     *
     * @throws CoreException
     *
     * @see ShapeInfo
     * @see Predicate
     */
    @Override
    protected void buildAdvancedPredicate() throws CoreException {

        // Ensure Consistency between the class of the ShapeInfo and the class currently selected
        if (!mCurrentClass.getText().equals(mCurrentShapeInfo.getClassName())) {
            // The class label can change without onClassSelected (the select wizard, an earlier
            // advanced build), so the ShapeInfo is renamed to match before the wizard reads its
            // attributes.
            try {
                mCurrentShapeInfo.setClassName(mCurrentClass.getText());
            } catch (CoreException ex) {
                handleException(ex);
                return;

            }
        }

        // Saved values to restore on Cancel; they stay null, "" and an empty Predicate unless a
        // previous wizard can be resumed.
        IPredicateElement predicateElement = null;
        String predicateText = ""; //$NON-NLS-1$
        Predicate predicate = new Predicate();

        // If a wizard exists and the predicate text has not been changed, continue from its state
        if (mAdvancedWizard != null
                && StringUtil.isTheSamePredicate(mAdvancedWizard.getPredicateText(), mPredText.getDocument().get())) {
            // Resuming needs the old wizard and an unchanged predicate text, as judged by
            // StringUtil.isTheSamePredicate.
            IPredicateElement prevPredicateElement = mAdvancedWizard.getPredicateElement();
            if (prevPredicateElement != null) {
                // The duplicate() results are kept apart from the objects handed to the new
                // wizard, which receives the previous element itself.
                predicateElement = mAdvancedWizard.getPredicateElement().duplicate();
                predicate = mAdvancedWizard.getPredicate().duplicate();
                predicateText = mAdvancedWizard.getPredicateText();
            }
            // preserve the state of the advanced query predicate, its associated predicate text and the predicate
            mAdvancedWizard = new BuildPredicateWizard(mCurrentClass.getText(), mCurrentShapeInfo.getAttributeList(), mCurrentShapeInfo.getPredicate(),
                    mPredText.getDocument().get(), prevPredicateElement, mShapes);
        } else {
            // create a new instance of the wizard
            mAdvancedWizard = new BuildPredicateWizard(mCurrentClass.getText(), mCurrentShapeInfo.getAttributeList(), predicate, "", null, mShapes);

        }

        // The wizard opens as a modal dialog over the active workbench window.
        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        WizardDialog dialog = new WizardDialog(activeShell, mAdvancedWizard);

        // On OK, the built class and text go to both the query and the editor, so a class chosen
        // inside the wizard replaces the label.
        if (dialog.open() == Dialog.OK) {
            String builtPredicateClass = mAdvancedWizard.getPredicateClass();
            String builtPredicateText = mAdvancedWizard.getPredicateText();
            // An empty class or empty text from the wizard leaves the editor and the query as they
            // were.
            if (builtPredicateClass != null && !builtPredicateClass.isEmpty() && !builtPredicateText.isEmpty()) {

                mPqlQuery.setQueryClass(builtPredicateClass);
                mCurrentClass.setText(builtPredicateClass);
                mPqlQuery.setQueryPredicate(builtPredicateText);
                mPredText.getDocument().set(builtPredicateText);
            }
        } else {
            // Preserve the predicate element, predicate text and the predicate
            mAdvancedWizard.setPredicateText(predicateText);
            // On Cancel, the wizard gets back the state saved before it opened, and the ShapeInfo
            // gets the saved predicate, so a later resume starts from there. When no wizard was
            // resumed this is null, "" and the new Predicate.
            mAdvancedWizard.setPredicateElement(predicateElement);
            mAdvancedWizard.setPredicate(predicate);
            mCurrentShapeInfo.setPredicate(predicate);
        }
    } // buildAdvancedPredicate

    /**
     * Empties the query predicate, the editor, the ShapeInfo's predicate and the named-predicate
     * label.
     */
    @Override
    protected void clearPredicate() {
        mPqlQuery.setQueryPredicate(""); //$NON-NLS-1$
        mPredText.getDocument().set(""); //$NON-NLS-1$
        // Clearing the ShapeInfo's predicate too means a later onClassSelected for this class does
        // not put the old text back into the query.
        mCurrentShapeInfo.getPredicate().clear();
        mCurrentNamedPredicate.setText("");
        setEnables();
    }

    /**
     * savePredicate method - the save predicate wizard is used to name and
     * save the current predicate text.
     */
    private void savePredicate() {
        // The wizard gets the class, the current name (which may be empty) and the text; the label
        // changes only if the dialog ends with OK.
        SavePredicateWizard wizard;
        wizard = new SavePredicateWizard(mCurrentClass.getText(), mCurrentNamedPredicate.getText(), mPredText.getDocument().get());

        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        WizardDialog dialog = new WizardDialog(activeShell, wizard);
        if (dialog.open() == Dialog.OK)
            mCurrentNamedPredicate.setText(wizard.getSelectedPredicateName());
    }

    /**
     * selectNamedPredicate method - lets the user pick a saved predicate and
     * clears the current one if it was deleted in the wizard.
     */
    private void selectNamedPredicate() {

        // Present the select predicate wizard for the current class
        SelectPredicateWizard wizard = new SelectPredicateWizard(mCurrentClass.getText());

        // The result is read after the dialog closes whatever button ended it; a null class or
        // name means nothing was chosen.
        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        WizardDialog dialog = new WizardDialog(activeShell, wizard);
        dialog.open();
        String selectedPredicate = wizard.getSelectedPredicateName();
        String selectedClassName = wizard.getSelectedClassName();
        // A chosen predicate replaces the class label, the name and the editor text, without going
        // through onClassSelected.
        if (selectedClassName != null && selectedPredicate != null) {
            mCurrentClass.setText(selectedClassName);
            mCurrentNamedPredicate.setText(selectedPredicate);
            mPredText.getDocument().set(wizard.getSelectedPredicateString());
            setEnables();

        }
        // handle deletion case
        List<String> predicatesDeleted = wizard.getPredicatesDeleted();
        // If the loaded predicate's name is in the wizard's deleted list, the label and the text
        // are emptied so nothing points at a removed predicate.
        if (mCurrentNamedPredicate != null && !predicatesDeleted.isEmpty() && predicatesDeleted.contains(mCurrentNamedPredicate.getText())) {
            mCurrentNamedPredicate.setText("");
            mPredText.getDocument().set("");
        }
    }

    /**
     * protected void buildSimplePredicate() method
     */
    protected void buildSimplePredicate() {
        // Ensure Consistency between the class of the ShapeInfo and the class
        // currently selected
        if (!mCurrentClass.getText().equals(mCurrentShapeInfo.getClassName())) {
            // Same class check as the advanced build, so the QBE wizard is built from the label's
            // class.
            try {
                mCurrentShapeInfo.setClassName(mCurrentClass.getText());
            } catch (CoreException ex) {
                handleException(ex);
                return;
            }
        }
        // If exactly one result row is selected, it is passed to the wizard as the starting item;
        // any other selection size passes null.
        IStructuredSelection selection = (IStructuredSelection) mQueryResultTable.getSelection();
        IModelComponent item = null;
        if (selection.size() == 1) {
            item = (IModelComponent) selection.getFirstElement();
        }
        // need to instantiate this only if no wizard exists or a predicate text
        // has been changed
        if (mSimpleWizard == null
                || (!StringUtil.isTheSamePredicate(mSimpleWizard.getPredicateText(), mPredText.getDocument().get()))) {
            // A new QBE wizard is made when there is none or the text changed since its last
            // build; otherwise the old one reopens with its values.
            mSimpleWizard = new QBEWizard(mCurrentShapeInfo.getAttributeList(), item);
        }

        // Show a wizard

        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        WizardDialog dialog = new WizardDialog(activeShell, mSimpleWizard);

        // On OK, a non-null predicate replaces the editor text and the old results are cleared;
        // Cancel changes nothing.
        if (dialog.open() == Dialog.OK) {
            String selectedPredicate = mSimpleWizard.getPredicateText();
            if (selectedPredicate != null) {
                mPredText.getDocument().set("");
                mPredText.getDocument().set(selectedPredicate);
                mPqlQuery.clearResults();

            }
        }
    }

    /**
     * setEnables()
     */
    @Override
    protected void setEnables() {
        // ooObjSelected stays false when there is no query, so the QBE button and the editor stay
        // usable in that state.
        boolean ooObjSelected = false;
        boolean hasPredicateToSave = false;
        if (mPredText != null && !mPredText.getDocument().get().isEmpty()) {
            hasPredicateToSave = true;
        }
        // Button states that depend on the query are set only once a query object exists.
        if (mPqlQuery != null) {
            ooObjSelected = mCurrentClass.getText().trim().equals("ooObj");

            // Save needs a real class and non-empty text; Clear below uses the same two checks.
            mSavePredicateButton.setEnabled(!ooObjSelected&&hasPredicateToSave);
            mBuildPredicateButton.setEnabled(!ooObjSelected);
            mClearPredicateButton.setEnabled((!ooObjSelected) && mPredText.getDocument().get().length() > 0);
            try {
                // Select Attributes needs results; if asking for them fails, the error is shown
                // with the table's shell and the button keeps its state.
                mSelectAttributesButton.setEnabled(!ooObjSelected && mPqlQuery.haveResults());
            } catch (CoreException e) {

                String errorTitle = MessageUtil.getString("PqlQueryEditor.Error.Title");
                String errorMessage = MessageUtil.getString("PqlQueryEditor.Error.Message");
                ExceptionHandler.handle(e, mQueryResultTable.getControl().getShell(), errorTitle, errorMessage);
            }

            mSelectClassButton.setEnabled(true);

            mExecuteQueryButton.setEnabled(true);
        }
        // The QBE button may not exist yet when this runs, hence the null check.
        if (mQBEButton != null) {
            mQBEButton.setEnabled(!ooObjSelected);
        }
        // The predicate becomes read-only while "ooObj" is shown; this runs even with no query, so
        // the viewer must already exist.
        mPredText.setEditable(!ooObjSelected);
    }

    /**
     * @see com.dorvevik.assist.query.editors.GeneralQuerySection#execute()
     */
    @Override
    protected void execute() {
        // Placeholders found in the text decide the path: with any, the query runs only after the
        // binding wizard ends with OK.
        VariableList variableList = getVariableList();
        if (!variableList.getVariables().isEmpty()) {
            BindVariablesWizard wizard = new BindVariablesWizard(variableList);

            Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

            WizardDialog dialog = new WizardDialog(activeShell, wizard);
            if (dialog.open() == Dialog.OK) {
                mPqlQuery.setQueryClass(mCurrentClass.getText());
                // The query gets the substituted text; the editor keeps the $name:type
                // placeholders, so the next run asks again.
                mPqlQuery.setQueryPredicate(bindVariablesInPredicate(wizard.getVariableList()));
                // Remembered values prefill the wizard next time; see getVariableList.
                mVariableList.addVariables(wizard.getVariableList().getVariables());
                mPqlQuery.clearResults();
                mQueryResultTable.setInput(mPqlQuery);
                setEnables();
            }
        } else {
            // Set the query class and predicate and execute the query
            mPqlQuery.setQueryClass(mCurrentClass.getText());
            // Without placeholders the editor text goes to the query as it is; results are cleared
            // and the query is handed to the table as its input.
            mPqlQuery.setQueryPredicate(mPredText.getDocument().get());
            mPqlQuery.clearResults();
            mQueryResultTable.setInput(mPqlQuery);
            setEnables();
        }
    }

    /**
     * Collects the variables of the form $name:type in the predicate text,
     * prefilled with previously bound values.
     *
     * @return VariableList
     */
    private VariableList getVariableList() {
        // Rebuilt from the current text on each call, so variables removed from the text drop out.
        VariableList vList = new VariableList();
        String predText = mPredText.getDocument().get();
        int ind1;
        int ind2;
        int ind3;
        int fromIndex = 0;
        // Each pass takes the next '$', the ':' after it, and the end of the type from
        // getEndIndexForVariableType, then moves fromIndex past the type.
        while (hasVariables(predText, fromIndex)) {
            ind1 = predText.indexOf('$', fromIndex);
            ind2 = predText.indexOf(':', ind1);
            ind3 = getEndIndexForVariableType(predText, ind2);
            // The name is everything between '$' and ':', trimmed; "$ n :int" gives "n".
            String variName = predText.substring(ind1 + 1, ind2).trim();
            // A value bound earlier for the same name is prefilled; unknown names start as "".
            int index = mVariableList.getIndex(variName);
            String value = "";
            if (index != -1)
                value = mVariableList.getValue(index);
            String variableType = predText.substring(ind2 + 1, ind3).trim();
            // Only types that ooQDataType.getVariable recognises are offered for binding; others
            // stay unbound and are left as they are in bindVariablesInPredicate.
            if (ooQDataType.getVariable(variableType) != null)
                vList.addVariable(new VariableElement(variName, variableType, value));
            fromIndex = ind3;
        }

        return vList;
    }

    /**
     * @param vList
     * @return String - predicate text
     */
    private String bindVariablesInPredicate(VariableList vList) {
        // Copies the text piece by piece: the part before each '$', then either the bound value or
        // the placeholder itself.
        StringBuffer sb = new StringBuffer();

        int fromIndex = 0;
        int ind1;
        int ind2;
        String predText = mPredText.getDocument().get();
        // Same scan as getVariableList, so the names found here match those that were offered for
        // binding.
        while (hasVariables(predText, fromIndex)) {
            ind1 = predText.indexOf('$', fromIndex);
            ind2 = predText.indexOf(':', ind1);
            String variName = predText.substring(ind1 + 1, ind2).trim();
            int index = vList.getIndex(variName);
            // The text between the previous placeholder and this '$' is copied unchanged.
            sb.append(predText.substring(fromIndex, ind1));
            // A name with no binding keeps its whole placeholder. Otherwise String values are
            // quoted, Class values get a "Class:" prefix, and other types use the value, or "0" if
            // empty. For example, with n bound to "5" as int, "x == $n:int && y" gives "x == 5 &&
            // y".
            if (index == -1)
                sb.append(predText.substring(ind1, getEndIndexForVariableType(predText, ind2)));
            else if (vList.getType(index).equalsIgnoreCase("String"))
                sb.append("\"" + vList.getValue(index) + "\"");
            else if (vList.getType(index).equalsIgnoreCase("Class"))
                sb.append("Class:" + vList.getValue(index));
            else if (vList.getValue(index).length() > 0) {
                sb.append(vList.getValue(index));
            } else {
                sb.append("0");// no value defaults to 0
            }
            fromIndex = getEndIndexForVariableType(predText, ind2);

        }
        // The rest after the last placeholder is appended, so text with no placeholders comes back
        // whole.
        sb.append(predText.substring(fromIndex));

        return sb.toString();
    }

    /**
     * True when a '$' at or after fromIndex has a ':' somewhere after it.
     */
    private boolean hasVariables(String predicateText, int fromIndex) {
        int ind1;
        int ind2;
        int ind3;
        ind1 = predicateText.indexOf('$', fromIndex);
        ind2 = predicateText.indexOf(':', ind1);
        ind3 = getEndIndexForVariableType(predicateText, ind2);
        // getEndIndexForVariableType returns an index or the text length, so only the '$' and ':'
        // checks can make this false.
        return (ind1 != -1) && (ind2 != -1) && (ind3 != -1);
    }

    /**
     * @param predText
     * @param startIndex
     * @return int
     */
    private int getEndIndexForVariableType(String predText, int startIndex) {
        int commaInd;
        int parensInd;
        int spaceInd;
        int opInd;
        // Finds where a variable's type ends, searching from the ':' at startIndex. The nearest of
        // ')', ',' and a space after the type's first character wins; failing all three, a binary
        // operator character, then the text length. The result is therefore never -1. Example: in
        // "f($n:int, 2)" the ':' is at 4, ',' at 8 and ')' at 11, so 8 is returned and the type is
        // "int".
        commaInd = predText.indexOf(',', startIndex);
        parensInd = predText.indexOf(')', startIndex);
        int typeStart = startIndex + 1;
        // Spaces right after ':' are skipped so "$n: int)" is not cut off at the space before the
        // type. Here ':' is at 2, typeStart moves to 4, and the ')' at 7 is returned, giving type
        // "int".
        while (typeStart < predText.length() && predText.charAt(typeStart) == ' ') {
            typeStart++;
        }
        spaceInd = predText.indexOf(' ', typeStart);
        // A space wins only if it comes before any ')' and any ','.
        if ((spaceInd != -1) && ((parensInd == -1) || (spaceInd < parensInd)) && ((commaInd == -1) || (spaceInd < commaInd))) {
            return spaceInd;
        } else if ((parensInd != -1) && ((commaInd == -1) || (parensInd < commaInd))) {
            return parensInd;
        } else if ((commaInd != -1) && ((parensInd == -1) || (commaInd < parensInd))) {
            return commaInd;
        } else if (spaceInd != -1) {
            return spaceInd;
        } else {
            // With no space, comma or parenthesis after the ':', the first binary operator
            // character found by StringUtil from that point is the end.
            opInd = StringUtil.getIndexOfBinaryOperatorCharacter(predText, startIndex);
            if (opInd != -1)
                return opInd;
        }
        // With no delimiter at all the type runs to the end of the text, as in "$n:int" alone.
        return predText.length();
    }

    /**
     * Content assist counts as on only when the "autocomplete" preference string is exactly "On";
     * any other value, including a different case, counts as off.
     */
    private boolean enableContentAssist() {
        String contentAssist = CorePlugin.getDefault().getPreferenceStore().getString("autocomplete");
        if (contentAssist.equals("On")) {
            return true;
        } else {
            return false;
        }
    }

}
