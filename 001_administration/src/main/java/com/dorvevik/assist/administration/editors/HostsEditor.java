/*
 * Lists each child host of the edited component in a table and checks every host in the
 * background: a ping for reachability, plus lock server and AMS check commands when the host has
 * ports of that kind. Each row has a Host object whose constructor starts one Checker thread per
 * check. Each thread runs its command through ProcessRunner and writes the status into its row's
 * cell on the UI thread. mHosts is kept in row order so selectSubComponent can turn a component
 * into a row index. The titles come from the systemName of the component's grandparent.
 */
package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.administration.modelExtensions.HostModelComponent;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table of host information for FD
 *
 */
public class HostsEditor extends ModelComponentEditor {
    
    /**
     * Cell indexes; column 0 holds only the host image.
     */
    private static final int NAME_COLUMN = 1;
    private static final int REACHABLE_COLUMN = 2;  
    private static final int LS_COLUMN = 3;  
    private static final int AMS_COLUMN = 4;  
    
    /**
     * Host objects in the same order as the table rows, since each is added right after its
     * TableItem is created; selectSubComponent uses a list index as the row index.
     */
    private ArrayList mHosts = new ArrayList();
    private Table mHostsTable;

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        
        TableContainer tableContainer = new TableContainer(getEditorArea(), SWT.NONE, -1);
        tableContainer.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
        // Without SWT.MULTI, only one row can be selected at a time.
        mHostsTable = new Table(tableContainer, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        mHostsTable.setHeaderVisible(true);
        mHostsTable.setLinesVisible(true);
        
        tableContainer.setTable(mHostsTable);
        tableContainer.addColumn("", 20, false);
        tableContainer.addColumn(MessageUtil.getString("HostsEditor.name"), 100, 100, true);
        tableContainer.addColumn(MessageUtil.getString("HostsEditor.reachable"), 0, false);
        tableContainer.addColumn(MessageUtil.getString("HostsEditor.ls"), 0, false);
        tableContainer.addColumn(MessageUtil.getString("HostsEditor.ams"), 0, false);
        
        hookContextMenu();
        try {
            Object[] hostComponents = getModelComponent().getChildren(true);
            for (int index = 0; index < hostComponents.length; index++) {
                // Every child must be a HostModelComponent; a child of any other kind throws
                // ClassCastException.
                HostModelComponent hostComponent = (HostModelComponent) hostComponents[index];
                TableItem tableItem = new TableItem(mHostsTable, SWT.NONE);
                // The Host constructor starts its checker threads at once. Their cell writes go
                // through syncExec, so they run on the UI thread rather than racing these setText
                // calls.
                mHosts.add(new Host(hostComponent, tableItem));
                IModelComponentPresentation presentation = hostComponent.getDefinition().getPresentation();
                tableItem.setImage(0, presentation.getImage(hostComponent));
                tableItem.setText(NAME_COLUMN, hostComponent.getName());
                // "NA" stays only for a host with no lock server or AMS ports, because no checker
                // is started for that column.
                tableItem.setText(LS_COLUMN, "NA");  
                tableItem.setText(AMS_COLUMN, "NA");
            }
            
            // A CoreException here or in the loop skips the titles and any rows not yet created.
            IDomComponent catalog = (IDomComponent) getModelComponent().getParent();
            IDomComponent fd = (IDomComponent) catalog.getParent();
            String name = fd.getAttribute("systemName");
            setPartName(MessageUtil.getString("HostsEditor.Title") + ": (" + name + ")");
            setEditorTitle(name + " " + MessageUtil.getString("HostsEditor.Title"));         
            setDescription(MessageUtil.getString("HostsEditor.Description") + name);            
            
        } catch (CoreException e) {
            handleException(e);
        }
    }
    
    public void selectSubComponent(IModelComponent subComponent) {
        // Matches by identity and selects the first matching row; if nothing matches, the
        // selection is left unchanged.
        for (int index = 0; index < mHosts.size(); index++) {
            Host host = (Host) mHosts.get(index);
            if (host.mDomComponent == subComponent) {
                mHostsTable.select(index);
                break;
            }
        }
    }

    
    public void setFocus() {
        mHostsTable.setFocus();
    }
    
    /**
     * Adds the additions group to the context menu.
     * 
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager) {
        // Rebuilt on every showing, because hookContextMenu sets remove-all.
        manager.add(new Separator("Additions"));
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                HostsEditor.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(mHostsTable);
        mHostsTable.setMenu(menu);
    }
    
    class Host {
        private AvailabilityChecker mAvailabilityChecker;
        private LockServerChecker mLockServerChecker;
        private AmsChecker mAmsChecker;
        private HostModelComponent mDomComponent;        
        
        Host(IModelComponent modelComponent, TableItem tableItem) {
            mDomComponent = (HostModelComponent) modelComponent;
            String hostName = mDomComponent.getName();
            
            // The ping count depends on the OS: " -c 5" on Mac OS or Linux, " -n 5" on HP UX, and
            // no extra arguments otherwise. For a Linux host "alpha", the command becomes ping,
            // -c, 5, alpha.
            String arg = "";
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Mac OS") || osName.startsWith("Linux")) {
                arg = " -c 5";
            } else if (osName.startsWith("HP UX")) {
                arg = " -n 5";
            } 
            mAvailabilityChecker = new AvailabilityChecker(hostName, arg, tableItem);
            mAvailabilityChecker.start();
            
            // The lock server target uses the first port that is not "Default", as host@port; with
            // ports ["Default","6780"] on host "alpha" it is "alpha@6780". If every port is
            // "Default", the plain host name is used, and an empty list starts no checker.
            ArrayList ports = mDomComponent.getLockServerPorts();
            if (!ports.isEmpty()) {
                String lsHostName = hostName;
                for (int index = 0; index < ports.size(); index++) {
                    String port = (String) ports.get(index);
                    if (!port.equals("Default")) {
                        lsHostName = hostName + "@" + port;
                        break;
                    }
                }
                mLockServerChecker = new LockServerChecker(lsHostName, tableItem);
                mLockServerChecker.start();                
            }
            
            // The AMS target follows the same rule as the lock server target.
            ports = mDomComponent.getAmsServerPorts();
            if (!ports.isEmpty()) {
                String amsHostName = hostName;
                for (int index = 0; index < ports.size(); index++) {
                    String port = (String) ports.get(index);
                    if (!port.equals("Default")) {
                        amsHostName = hostName + "@" + port;
                        break;
                    }
                }                
                mAmsChecker = new AmsChecker(amsHostName, tableItem);
                mAmsChecker.start();            
            }
        }        
    }
    
    /**
     * One thread per check, holding the row, the column, the command and the current cell text.
     */
    abstract class Checker extends Thread {
        private TableItem mTableItem;
        /**
         * Written by the worker thread and read by the runnable on the UI thread; syncExec keeps
         * the worker waiting until the UI thread has copied the value into the cell.
         */
        private String mResult;
        private String[] mCmdArray;
        private int mColIndex;
        
        Checker(TableItem treeItem, String processingTitle, String[] cmdArray, int colIndex) {
            mTableItem = treeItem;
            mResult = processingTitle;
            mCmdArray = cmdArray;
            mColIndex = colIndex;
        }
        
        /**
         * First shows the processing title, then assumes "Yes" and runs the command. An
         * IOException gives "Error"; otherwise a false checkRunResult gives "No". The final
         * updateCell writes the outcome.
         */
        public void run() {
            updateCell();
            mResult = "Yes";
            ProcessRunResult runResult = null;
            try {
                runResult = ProcessRunner.run(mCmdArray);
            } catch (IOException e) {
                mResult = "Error";
            }
            if (runResult != null) {
                if (!checkRunResult(runResult)) { 
                    mResult = "No";
                }
            }
            updateCell();
        }
        
        protected abstract boolean checkRunResult(ProcessRunResult runResult);
        
        protected void updateCell() { 
            // SWT widgets may only be touched on the UI thread; syncExec runs the update there and
            // blocks the worker until it is done.
            Display.getDefault().syncExec(new Runnable()  {
                public void run() {
                    try {
                        // The editor may be closed while a command runs. A disposed row is
                        // skipped, and an SWTException from a dispose between the check and
                        // setText is swallowed.
                        if (!mTableItem.isDisposed()) {
                            mTableItem.setText(mColIndex, mResult);
                        }
                    } catch (SWTException e) {
                        // item has been disposed 
                    }
                }
            });
        }        
    }
    
    class AvailabilityChecker extends Checker {
        AvailabilityChecker(String hostName, String arg, TableItem treeItem) {
            // The command is built by splitting one string on single spaces, and the cell shows
            // "pinging" while the command runs.
            super(treeItem, "pinging", ("ping" + arg + " " + hostName).split(" "), REACHABLE_COLUMN);
        }
        
        protected boolean checkRunResult(ProcessRunResult runResult) {
            // A host counts as reachable only if the output shows an echo reply: a "ttl=" or
            // "bytes from" reply line, or an "is alive" message. Any other output gives "No".
            String output = runResult.getStdout().toLowerCase();
            return output.indexOf("ttl=") != -1 || output.indexOf("bytes from") != -1
                    || output.indexOf(" is alive") != -1;
        }
    }

    class LockServerChecker extends Checker {
        LockServerChecker(String hostName, TableItem treeItem) {
            // Runs oocheckls with host or host@port; the answer is "Yes" only if the output
            // contains this exact, case-sensitive phrase.
            super(treeItem, "checking", new String[] {"oocheckls", hostName}, LS_COLUMN);
        }
        
        protected boolean checkRunResult(ProcessRunResult runResult) {
            return runResult.getStdout().indexOf("The Lock Server is running") != -1;
        }
    }
    
    class AmsChecker extends Checker {
        AmsChecker(String hostName, TableItem treeItem) {
            // Runs oocheckams with host or host@port; the answer is "Yes" only if the output
            // contains "AMS is running" exactly.
            super(treeItem, "checking", new String[] {"oocheckams", hostName}, AMS_COLUMN);
        }
        
        protected boolean checkRunResult(ProcessRunResult runResult) {
            return runResult.getStdout().indexOf("AMS is running") != -1;
        }
    }
    


} // HostsEditor
