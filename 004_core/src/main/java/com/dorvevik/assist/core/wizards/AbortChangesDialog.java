/*
 * Lists a schema's pending new, edited and deleted classes in tables and, on Yes, discards those
 * pending changes. Yes goes through okPressed, which closes the dialog, runs AbortCommand through
 * CommandProcessor to clear the proposals held by ooSchemaModel, tells the schema the changes are
 * gone and then refreshes it. The abort and the refresh each report their own errors through
 * ExceptionHandler, so the refresh is attempted even when the abort failed. No only cancels.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooSchemaModel;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.ChangedClass;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;

import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A dialog for previewing schema changes and prompting to
 * abort the changes.
 */
public class AbortChangesDialog extends TitleAreaDialog
{
    /**
     * Name reported by AbortCommand.getName to the command processor.
     */
    private static String COMMAND_NAME = "Abort Schema Changes";

    /**
     * Column indexes used by the label provider when the module column is shown: icon at 0, module
     * at 1, class at 2.
     */
    private static final int MODULE = 1;
    private static final int NAME = 2;

    private SchemaDomComponent mSchema;
    private String mContextDescription;

    /**
     * Each table is only created when its class set is non-empty, so any of these may stay null.
     */
    private TableViewer mNewClassesTable;
    private TableViewer mEditedClassesTable;
    private TableViewer mDeletedClassesTable;

    /**
     * Replaced by every createTable call, so it only refers to the container of the last table
     * built.
     */
    private TableContainer mTableContainer;

    /**
     * Creates a dialog
     *
     * @param schema -
     *            schema whose pending changes are shown and aborted
     * @param contextDescription -
     *            Human-readable description shown as the dialog message.
     *            If null or empty, a default text message is used.
     */
    public AbortChangesDialog(SchemaDomComponent schema, String contextDescription)
    {
        // Parent is the active shell of the default display; RESIZE and MAX let the user enlarge
        // the tables.
        super(Display.getDefault().getActiveShell());
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

        mSchema = schema;
        mContextDescription = contextDescription;
    }

    protected Control createDialogArea(Composite parent)
    {
    	// Expects a current project: its label, taken from its definition's presentation, is
    	// appended to the dialog title.
    	IModelComponent fdProject = ConnectionManager.getCurrentProject();
    	String fdName = fdProject.getDefinition().getPresentation().getLabelText(fdProject);
        setTitle(MessageUtil.getString("AbortChangesDialog.title") + " " +fdName);

        // Falls back to the default message both for a null and for an empty description.
        if (mContextDescription != null && mContextDescription.length() > 0)
        {
            setMessage(mContextDescription);
        }
        else
        {
            setMessage(MessageUtil.getString("AbortChangesDialog.message"));
        }

        Composite top = (Composite)super.createDialogArea(parent);

        Composite composite = new Composite(top, SWT.WRAP);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // A heading and a table are added only for non-empty sets; the sets are passed directly as
        // table input, which TableContentProvider reads as a TreeSet.
        if (!mSchema.getNewClasses().isEmpty())
        {
            Label label = new Label(composite, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.newClasses"));
            mNewClassesTable = createTable(top);
            mNewClassesTable.setInput(mSchema.getNewClasses());
        }

        if (!mSchema.getEditedClasses().isEmpty())
        {
            Label label = new Label(top, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.editedClasses"));
            mEditedClassesTable = createTable(top);
            mEditedClassesTable.setInput(mSchema.getEditedClasses());
        }

        if (!mSchema.getDeletedClasses().isEmpty())
        {
            Label label = new Label(top, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.deletedClasses"));
            mDeletedClassesTable = createTable(top);
            mDeletedClassesTable.setInput(mSchema.getDeletedClasses());
        }

        return top;
    }

    /** {@inheritDoc} */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Yes is the default button, so pressing Enter confirms the abort.
        createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
        createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
    }

    /**
     * Only the two buttons created above are mapped; any other id does nothing here, since the
     * superclass handler is not called.
     */
    protected void buttonPressed(int buttonId)
    {
        if (IDialogConstants.YES_ID == buttonId)
        {
            okPressed();
        }
        else if (IDialogConstants.NO_ID == buttonId)
        {
            cancelPressed();
        }
    }

    private TableViewer createTable(Composite parent)
    {
        // Each table gets its own container, laid out to fill and take extra space in both
        // directions of the parent.
        mTableContainer = new TableContainer(parent, SWT.NONE, -1);

        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;

        mTableContainer.setLayoutData(gd);

        TableViewer table = new TableViewer(mTableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        mTableContainer.setTable(table.getTable());

        table.setLabelProvider(new TableLabelProvider());
        table.setContentProvider(new TableContentProvider());

        table.getTable().setHeaderVisible(true);
        table.getTable().setLinesVisible(true);

        // The first column only holds the class icon, with empty text.
        mTableContainer.addColumn("", 20, false); //$NON-NLS-1$ // Icon column

        // The module column exists only when the plug-in's showModules setting is on, which moves
        // the class column from index 1 to 2; TableLabelProvider checks the same setting.
        if (CorePlugin.getDefault().showModules())
        {
            mTableContainer.addColumn(MessageUtil.getString("SchemaChangesWizardPage.module"), 40, 100, true); //$NON-NLS-1$
        }

        mTableContainer.addColumn(MessageUtil.getString("SchemaChangesWizardPage.class"), 40, 100, true); //$NON-NLS-1$

        return table;
    }

    /** {@inheritDoc} */
    @Override
    protected void okPressed()
    {
        // The dialog is closed before the abort command runs.
        super.okPressed();
        
        try
        {
            CommandProcessor.execute(new AbortCommand());
            // Only reached when the command succeeded, so the schema is told of the abort only
            // after the proposals were cleared.
            mSchema.onSchemaCommittedOrAborted();
        } catch (CoreException e)
        {
            String title = MessageUtil.getString("Abort.Error.Title");
            String message = MessageUtil.getString("Abort.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
        }
        
        try
		{
			// Runs whether or not the abort succeeded, so the schema is reloaded in either case.
			mSchema.refresh(true);
		}
		catch (CoreException e)
		{
            String title = MessageUtil.getString("Refresh.Error.Title");
            String message = MessageUtil.getString("Refresh.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
		}

    }

    class TableContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {
        }

        public Object[] getElements(Object inputElement)
        {
            // The input must be a TreeSet; toArray returns the classes in the set's sorted order,
            // which becomes the row order.
            TreeSet set = (TreeSet)inputElement;
            return set.toArray();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    class TableLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            // Every row shows the same Class.gif icon in column 0; other columns have no image.
            if (columnIndex == 0)
            {
                return CorePlugin.getDefault().getImage("Class.gif"); //$NON-NLS-1$
            }
            
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            ChangedClass clazz = (ChangedClass)element;

            // With modules shown, column 0 is blank, column 1 is the module name and column 2 the
            // namespace-qualified class name; any other index is blank.
            if (CorePlugin.getDefault().showModules())
            {
                switch (columnIndex)
                {
                    case 0:
                        return ""; //$NON-NLS-1$
                    case MODULE:
                        return clazz.getModuleName();
                    case NAME:
                        return NameSpaceUtil.getQualifiedName(clazz.getNameSpaceName(), clazz.getClassName());
                    default:
                        break;
                }
                return ""; //$NON-NLS-1$
            }

            // Without the module column, the class name is in column 1.
            return (columnIndex == 1) ? NameSpaceUtil.getQualifiedName(clazz.getNameSpaceName(), clazz.getClassName()) : "";
        }

    }

    /**
     * Wraps the clearing of proposals so that it runs through CommandProcessor under COMMAND_NAME.
     */
    class AbortCommand extends Command
    {
        public String getName()
        {
            return COMMAND_NAME;
        }

        public void execute() throws CoreException
        {
            try
            {
                // An API failure is converted to a CoreException, which okPressed then reports to
                // the user.
                ooSchemaModel.clearProposals();
            } catch (ooAssistApiException e)
            {
                throw CorePlugin.createCoreException(e);
            }
        }

    }

}
