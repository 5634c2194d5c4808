/*
 * Builds a read-only page for an FD component, with a properties group, an AP locations section
 * and a license group stacked in that order in a single-column grid. The properties are DOM
 * attributes of the component plus the standalone flag of its parent FdProject. The license text
 * is the standard output of an external "oolicense" run on the project's boot file. After the
 * controls are built, the APs under the FD's catalog are searched for one whose systemName matches
 * the FD's, and that AP is handed to the locations section.
 */
package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * FD editor for viewing/configuring an FD.
 *
 */
public class FdEditor extends ModelComponentEditor {
    
    /**
     * Created along with the editor, so createPartControl can first add its controls and then call
     * setCurrentAp.
     */
    private ApLocationsSection mLocationsSection = new ApLocationsSection(false);

    /**
     * Title and description are fixed message strings set at construction, not taken from the
     * model.
     */
    public FdEditor() {
        setEditorTitle(MessageUtil.getString("FdEditor.Title"));
        setDescription(MessageUtil.getString("FdEditor.Description"));            
    }
    
    public void setFocus() {
        // TODO -- what to map focus to here???
    }

    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        
        // The single-column GridLayout stacks each group below the previous one in the order they
        // are added.
        Composite composite = new Composite(getEditorArea(), SWT.NONE);
        GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        composite.setLayoutData(gd);
        composite.setLayout(new GridLayout());

        // One try covers every step: a CoreException in addPropertyControls skips the locations
        // and license sections, the AP lookup and the part name.
        try {
            addPropertyControls(composite);            
            mLocationsSection.addControls(composite);
            addLicenseControls(composite);            

            DomComponent fdElement = (DomComponent) getModelComponent();
            String fdSystemName = fdElement.getAttribute("systemName");            
            // The tree is walked by position: the FD's second child is the catalog, and the
            // catalog's first child holds the APs.
            IModelComponent catalogElement = fdElement.getChildren(true)[1]; 
            IModelComponent apsElement = catalogElement.getChildren(true)[0];
            Object[] aps = apsElement.getChildren(true);
            // The first AP whose systemName equals the FD's wins; if none matches, setCurrentAp is
            // never called.
            for (int index = 0; index < aps.length; index++) {
                DomComponent ap = (DomComponent) aps[index];
                String apSystemName = ap.getAttribute("systemName");
                if (apSystemName.equals(fdSystemName)) {
                    mLocationsSection.setCurrentAp(ap);
                    break;
                }
            }
            setPartName("FD " + fdSystemName);
        } catch (CoreException e) {
            handleException(e);
        }
    }
    
    private void addLicenseControls(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            
        group.setLayout(new GridLayout());
        group.setText(MessageUtil.getString("FdEditor.License"));          
        Text currentLicenseText = new Text(group, SWT.MULTI | SWT.WRAP | 
                SWT.READ_ONLY | SWT.BORDER);
        currentLicenseText.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
        
        String currentLicense = null;
        FdProject project = (FdProject) getModelComponent().getParent();
        try {
            // Runs oolicense with -notitle on the parent project's boot file; its standard output
            // becomes the license text.
            String[] cmdArray = { "oolicense", "-notitle", project.getBootFile() };
            ProcessRunResult runResult = ProcessRunner.run(cmdArray);
            currentLicense = runResult.getStdout();            
        } catch (IOException e) {
            // On an IOException the group still shows a fixed message instead of staying empty.
            currentLicense = "Error getting current license information.";
        }
        // trim drops leading and trailing whitespace, such as the final newline of the command
        // output.
        currentLicenseText.setText(currentLicense.trim());        
    }
        

    private void addPropertyControls(Composite composite) throws CoreException {
        DomComponent fdElement = (DomComponent) getModelComponent();
        
        Group group = new Group(composite, SWT.NONE);
        group.setText(MessageUtil.getString("FdEditor.Properties"));          
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            
        // Two columns: each property is a plain caption label followed by a bordered value label
        // that fills the remaining width.
        group.setLayout(new GridLayout(2, false));
            
        Label label = new Label(group, SWT.NONE);
        label.setText(MessageUtil.getString("FdEditor.SystemName"));
        label = new Label(group, SWT.BORDER);
        // getAttribute may throw a CoreException, which passes up to createPartControl.
        label.setText(fdElement.getAttribute("systemName"));
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            

        label = new Label(group, SWT.NONE);
        label.setText(MessageUtil.getString("FdEditor.Number"));
        label = new Label(group, SWT.BORDER);
        label.setText(fdElement.getAttribute("number"));   
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            
        
        label = new Label(group, SWT.NONE);
        label.setText(MessageUtil.getString("FdEditor.PageSize"));
        label = new Label(group, SWT.BORDER);
        label.setText(fdElement.getAttribute("pageSize"));   
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            
        
        label = new Label(group, SWT.NONE);
        label.setText(MessageUtil.getString("FdEditor.Standalone"));
        label = new Label(group, SWT.BORDER);
        // Standalone is read from the parent FdProject, not from the DOM attributes.
        FdProject project = (FdProject) getModelComponent().getParent();
        label.setText(project.getStandalone().toString());
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));            
        
    }

    public void selectSubComponent(IModelComponent subComponent) {
           // nothing to do
    }

}
