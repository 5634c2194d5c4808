/*
 * Shows a single-column table of the items involved in a removal, with a warning label beneath it.
 * The selection given to the constructor becomes the table input. RemovalTableContentProvider
 * turns it into rows, and RemovalTableLabelProvider draws each row from the component's
 * presentation. A row shows no text or image when the component's definition has no presentation.
 * When the type name is "FD Project", the rows are the project each selected component belongs to
 * instead of the components themselves.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Generic page for object removal.
 *
 */
public class RemoveWizardPage extends WizardPage
{
    /**
     * Selection of model components to list; it becomes the viewer input in createControl.
     */
    private IStructuredSelection mSelection;
    private String mWarning;
    private TableViewer mRemovalTable;
    /**
     * The exact value "FD Project" switches the content provider to listing the owning projects.
     */
    private String mTypeName;


    public RemoveWizardPage(IStructuredSelection selection, String windowTitle, String warning, String typeName)
    {
        super("Remove");
        mSelection = selection;
        mWarning = warning;
        mTypeName = typeName;
        setTitle(windowTitle);
        setPageComplete(true);
    }


    /**
     * Create the control for this page.
     * @param parent The parent composite
     */
    public void createControl(Composite parent)
    {
        // Create the control, the standard page does this for us.
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        
        // General container layout
        GridLayout gl = new GridLayout();
        gl.marginWidth = 3;
        gl.marginHeight = 3;
        gl.numColumns = 1;
        composite.setLayout(gl);
        
        // Table to display what is being removed
        mRemovalTable = new TableViewer(composite, SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION );
        mRemovalTable.setLabelProvider(new RemovalTableLabelProvider());
        mRemovalTable.setContentProvider(new RemovalTableContentProvider());
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        mRemovalTable.getControl().setLayoutData(gd);
        TableColumn tableColumn = new TableColumn(mRemovalTable.getTable(), SWT.NONE, 0);
        TableLayout mTableLayout = new TableLayout();
        mRemovalTable.getTable().setLayout(mTableLayout);
        // One fixed 300-pixel column that the user cannot resize; each row's text and image come
        // from column index 0.
        mTableLayout.addColumnData(new ColumnPixelData(300, false));
        tableColumn.setResizable(false);
        // Setting the input makes the viewer ask the content provider for rows, so both providers
        // must be set before this call.
        mRemovalTable.setInput(mSelection);

        // Warning
        Label label = new Label(composite, SWT.WRAP );
        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        label.setLayoutData(gd);
        // Wrapping label below the table that carries the caller's warning text.
        label.setText(mWarning);
    }


    class RemovalTableContentProvider implements IStructuredContentProvider 
    {
        public void dispose()
        {
        }

        
        /**
         * Receives the selection passed to setInput and returns one element per row.
         */
        public Object[] getElements(Object oInputElement)
        {
            if (mTypeName.equals("FD Project"))
            {
                // Get the list of items to remove
                IStructuredSelection selection = (IStructuredSelection)oInputElement;
                // One slot per selected item, filled in selection order; two selected components
                // in the same project give that project twice.
                Object[] projects = new Object[selection.size()];
                Iterator<IModelComponent> itr = selection.iterator();
                int idx = 0;
                while (itr.hasNext())
                {
                    IModelComponent comp = (IModelComponent)itr.next();
                    // Climbs parent links from the selected component until it reaches an
                    // FdProject.
                    while (!(comp instanceof FdProject))
                    {
                        comp = (IModelComponent)comp.getParent();
                    }
                    
                    // Show the project the selected component belongs to
                    if (comp instanceof FdProject)
                    {
                        projects[idx++] = comp;
                    }
                }
                return projects;                
            }
            else
            {
                // Just return the set of the selection (the components to be removed)
                return ((IStructuredSelection)oInputElement).toArray();
            }
        }


        public void inputChanged(Viewer viewer, Object oOldInput, Object oNewInput)
        {
        }
    }


    class RemovalTableLabelProvider extends LabelProvider implements ITableLabelProvider 
    {

        public Image getColumnImage(Object element, int columnIndex)
        {
            // Rows are cast to IModelComponent, so every input element must be one.
            IModelComponent comp = (IModelComponent)element;
            IModelComponentPresentation pres = comp.getDefinition().getPresentation();
            return (pres != null) ? pres.getImage(comp) : null;
        }


        public String getColumnText(Object element, int columnIndex)
        {
            IModelComponent comp = (IModelComponent)element;
            IModelComponentPresentation pres = comp.getDefinition().getPresentation();
            // A component without a presentation shows an empty label, matching the null image
            // above.
            return (pres != null) ? pres.getLabelText(comp) : "";
        }

    }


}
