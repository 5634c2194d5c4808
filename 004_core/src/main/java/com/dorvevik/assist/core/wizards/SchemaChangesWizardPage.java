/*
 * Summarises schema changes for confirmation, with up to three tables for new, edited and deleted
 * classes, followed by a confirmation message. setSchema must be called before the framework calls
 * createControl. createControl reads the three class sets from that schema and skips the heading
 * and table for any set that is empty. createTable builds each table, which is filled from a
 * TreeSet of ChangedClass entries. The columns depend on the showModules preference, which
 * TableLabelProvider reads again when drawing so that its column indexes match.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.dom.ChangedClass;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;

import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SchemaChangesWizardPage extends WizardPage
{
    /**
     * Column indexes used when the module column is shown; column 0 holds only the class icon.
     */
    private static final int MODULE = 1;
    private static final int NAME = 2;

    private TableViewer mNewClassesTable;
    private TableViewer mEditedClassesTable;
    private TableViewer mDeletedClassesTable;

    private SchemaDomComponent mSchema;
    /**
     * Text for the closing label, shown whether or not any change table was created.
     */
    private String mConfirmationMessage;

    /**
     * Holds the container from the most recent createTable call; each call replaces it.
     */
    private TableContainer mTableContainer;

    /**
     * Constructor.
     * @param title
     * @param description
     * @param confirmationMessage
     */
    public SchemaChangesWizardPage(String title, String description, String confirmationMessage)
    {
        super("Changes");
        setPageComplete(true);
        setTitle(title);
        setDescription(description);
        mConfirmationMessage = confirmationMessage;
    }


    /**
     * Create this page.
     * Called by framework.
     * @param parent
     */
    public void createControl(Composite parent)
    {
        // Create the control, the standard page does this for us.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        setControl(composite);

        // An empty set produces neither a heading nor a table, so a schema with no changes shows
        // only the confirmation message.
        if (!mSchema.getNewClasses().isEmpty())
        {
            Label label = new Label(composite, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.newClasses"));
            mNewClassesTable = createTable(composite);
            // The TreeSet itself is the input; TableContentProvider casts the input to exactly
            // that type.
            mNewClassesTable.setInput(mSchema.getNewClasses());
        }

        if (!mSchema.getEditedClasses().isEmpty())
        {
            Label label = new Label(composite, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.editedClasses"));
            mEditedClassesTable = createTable(composite);
            mEditedClassesTable.setInput(mSchema.getEditedClasses());
        }

        if (!mSchema.getDeletedClasses().isEmpty())
        {
            Label label = new Label(composite, SWT.NONE);
            label.setText(MessageUtil.getString("SchemaChangesWizardPage.deletedClasses"));
            mDeletedClassesTable = createTable(composite);
            mDeletedClassesTable.setInput(mSchema.getDeletedClasses());
        }

        Label label = new Label(composite, SWT.NONE);
        label.setText(mConfirmationMessage);
}


    public void setSchema(SchemaDomComponent schema)
    {
        // Must be set before createControl, which reads the schema without a null check.
        mSchema = schema;
    }


    private TableViewer createTable(Composite composite)
    {
        // Create a table.
        mTableContainer = new TableContainer(composite, SWT.NONE, -1);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        mTableContainer.setLayoutData(gd);

        // Create the viewer and connect to the table container.
        TableViewer table = new TableViewer(mTableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        // The container is given the viewer's table so that the columns added below go onto it.
        mTableContainer.setTable(table.getTable());

        // Setup the viewer.
        table.setLabelProvider(new TableLabelProvider());
        table.setContentProvider(new TableContentProvider());
        table.getTable().setHeaderVisible(true);
        table.getTable().setLinesVisible(true);

        // Determine config mode from preferences.
        boolean modulesVisible = CorePlugin.getDefault().showModules();

        // Add the columns.
        mTableContainer.addColumn("", 20, false);
        if (modulesVisible)
        {
            // With modules shown the columns are icon, module and class (indexes 0, 1, 2);
            // otherwise they are icon and class (0, 1).
            mTableContainer.addColumn(MessageUtil.getString("SchemaChangesWizardPage.module"), 40, 100, true);
        }
        mTableContainer.addColumn(MessageUtil.getString("SchemaChangesWizardPage.class"), 40, 100, true);

        // Return the table.
        return table;
    }


    class TableContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {
        }


        public Object[] getElements(Object oInputElement)
        {
            TreeSet<?> theTree = (TreeSet<?>) oInputElement;
            // The array follows the TreeSet's sort order, so rows appear in that order.
            return theTree.toArray();
        }


        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

    }


    class TableLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            // The class icon goes only in the first column; the other columns have no image.
            return (columnIndex == 0) ? CorePlugin.getDefault().getImage("Class.gif") : null;
        }


        public String getColumnText(Object element, int columnIndex)
        {
            // Get the descriptor.
            ChangedClass changedClass = (ChangedClass) element;

            // Used preference to discern configuration mode and return data accordingly.
            boolean modulesVisible = CorePlugin.getDefault().showModules();

            if (modulesVisible)
            {
                switch (columnIndex)
                {
                    case 0:
                        return "";
                    case MODULE:
                        return changedClass.getModuleName();
                    case NAME:
                        // Qualified name built by NameSpaceUtil from the class's namespace and
                        // class name.
                        return NameSpaceUtil.getQualifiedName(changedClass.getNameSpaceName(), changedClass.getClassName());
                }
            }
            else
            {
                // Without the module column the class name is in the second column.
                if (columnIndex == MODULE)
                {
                    // Without the module column, index 1 is the class column: index 1 gives the
                    // qualified name and index 0 falls through to "".
                    return NameSpaceUtil.getQualifiedName(changedClass.getNameSpaceName(), changedClass.getClassName());
                }
            }
            // Reached for column 0 in either mode, and for any index the cases above do not match.
            return "";
        }
    }

}
