/*
 * Lists schema issues in a single-column table between a heading and a closing instruction. The
 * constructor takes the issue list and leaves the page incomplete. createControl builds the table
 * and picks the closing text by whether the list is empty. It then sets the input, and at that
 * point the content provider pads the list to at least ten entries. Only String entries show text;
 * any other entry is a blank row.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.ui.TableContainer;

import java.util.ArrayList;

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

public class SchemaIssuesWizardPage extends WizardPage
{
    /**
     * Replaced by the constructor's argument; the content provider adds padding entries to this
     * same list.
     */
    private ArrayList mIssues = new ArrayList();
    private TableViewer mIssuesTable;

    /**
     * Constructor.
     * @param issues
     */
    public SchemaIssuesWizardPage(ArrayList issues)
    {
        super("Issues");
        mIssues = issues;
        // The page starts incomplete.
        setPageComplete(false);
        setTitle(MessageUtil.getString("SchemaIssuesWizardPage.title"));
        setDescription(MessageUtil.getString("SchemaIssuesWizardPage.description"));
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

        Label label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SchemaIssuesWizardPage.issues"));

        // Create the table.
        createTable(composite);

        // Instructions.
        label = new Label(composite, SWT.NONE);
        // Checked before setInput, because getElements adds padding entries and the list is no
        // longer empty after that.
        if (mIssues.isEmpty())
        {
            label.setText(MessageUtil.getString("SchemaIssuesWizardPage.noIssuesFound"));
        }
        else
        {
            label.setText(MessageUtil.getString("SchemaIssuesWizardPage.instructions"));
        }

        // Set input of the table viewer.
        mIssuesTable.setInput(this);
    }


    private void createTable(Composite composite)
    {
        // Create a table.
        TableContainer tableContainer = new TableContainer(composite, SWT.NONE, -1);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        tableContainer.setLayoutData(gd);

        // Create the viewer and connect to the table container.
        mIssuesTable = new TableViewer(tableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        tableContainer.setTable(mIssuesTable.getTable());

        // Setup the viewer.
        mIssuesTable.setLabelProvider(new TableLabelProvider());
        mIssuesTable.setContentProvider(new TableContentProvider());
        mIssuesTable
                .getTable()
                .setLinesVisible(true);

        // Add the columns.
        tableContainer.addColumn("", 100, 100, true);
    }


    class TableContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {
        }


        public Object[] getElements(Object oInputElement)
        {
            // Pad the list with empty entries so the table shows at least
            // ten rows.
            while (mIssues.size() < 10)
            {
                mIssues.add(new Object());
            }

            return mIssues.toArray();
        }


        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }


    class TableLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            // The table shows no icons.
            return null;
        }


        public String getColumnText(Object element, int columnIndex)
        {
            // Return the object as a string.
            if (element instanceof String)
            {
                // Issue text is shown as it is; padding objects and any other non-String entry get
                // an empty cell.
                return (String) element;
            }

            return "";
        }
    }
}
