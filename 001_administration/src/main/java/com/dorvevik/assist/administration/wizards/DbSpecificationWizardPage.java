package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.administration.AdministrationPlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page used for specifying a database.
 */
public class DbSpecificationWizardPage
    extends WizardPage
    implements Listener {

    /**
     * Minimum partitioning weight.
     */
    private static final int MIN_WEIGHT = 1;

    /**
     * Maximum partitioning weight.
     */
    private static final int MAX_WEIGHT = 65535;

    /**
     * Default partitioning weight.
     */
    private static final int DEFAULT_WEIGHT = 1;

    /**
     * Button for browsing for a database directory.
     */
    private Button mDbDirButton;

    /**
     * Shows the autonomous partitions in the project.
     */
    private Combo mApCombo;

    /**
     * ApSystems Dom component.
     */
    private IDomComponent mAps;

    /**
     * Dom component that represents this database.
     * If image is being added, then this is the databases
     * component it is being added to.  If this is an edit
     * operation, then it is the database be modified.
     * It is null if a database is being added.
     */
    private IDomComponent mDb;

    /**
     * Label used to display the results from the user's input
     * indicating what the full path of the database will by.
     */
    private Label mDbFileResultLabel;

    /**
     * Initial autonomous partition assignment.
     */
    private String mInitialAp;

    /**
     * Initial database file.
     */
    private String mInitialDbFile;

    /**
     * Initial database host.
     */
    private String mInitialDbHost;

    /**
     * Initial path to database.
     */
    private String mInitialDbPath;

    /**
     * Initial system name for database.
     */
    private String mInitialSystemName;

    /**
     * Initial partition weight.
     */
    private String mInitialWeight;

    /**
     * Text field used for entering the path to the database.
     * This does not contain the database name, just the path to the name
     * where the database file will be created.
     */
    private Text mDbDirText;

    /**
     * Used for entering the host name of where the database resides.
     */
    private Text mDbHostText;

    /**
     * Used for entering the database system name.
     */
    private Text mSystemNameText;

    /**
     * Used for entering the partitioning weight.
     */
    private Text mWeightText;

    /**
     * Indicates if database is being created.
     */
    private boolean mNewDb;

    /**
     * Indicates if an image is being added.
     */
    private boolean mNewImage;

    /**
     * Name of local host.
     */
    private String mLocalHost;

    /**
     * Class constructor.  Initial settings should be null if
     * database is being added.
     *
     * @param newDb     If true, then new database is being
     *                  created.
     * @param newImage  If true, then new image is being
     *                  created.
     * @param aps       ApSystems Dom component.
     * @param db        Databases Dom component. If null,
     *                  then any Ap can be specified.
     *                  If non-null, then only Ap's not
     *                  already part of the DB can be specified.
     * @param systemName    Database system name.
     * @param dbHost        Database host name.
     * @param dbPath        Database path.
     * @param dbFile        Database file.
     * @param weight        Database partition weight.
     * @param ap            Database Ap system name.
     */
    public DbSpecificationWizardPage(boolean newDb,
                                     boolean newImage,
                                     IDomComponent aps,
                                     IDomComponent db,
                                     String systemName,
                                     String dbHost,
                                     String dbPath,
                                     String dbFile,
                                     String weight,
                                     String ap) {
        super("DbSpecification");
        // The page stays incomplete until the handleEvent call at the end of createControl runs
        // the first validation.
        setPageComplete(false);
        mNewDb = newDb;
        mNewImage = newImage;
        mAps = aps;
        mDb = db;
        mInitialSystemName = systemName;
        mInitialDbHost = dbHost;
        mInitialDbPath = dbPath;
        mInitialDbFile = dbFile;
        mInitialWeight = weight;
        mInitialAp = ap;
        setTitle(MessageUtil.getString("DbSpecification.Title"));

        if (mNewDb) {
            setDescription(MessageUtil
                               .getString("DbSpecification.Description1"));
        } else {
            setDescription(MessageUtil
                               .getString("DbSpecification.Description2"));
        }
    }

    /**
     * Returns the Ap system name.
     *
     * @return
     *      Ap system name.
     */
    public String getApSystemName() {
        /*
         * If Ap combo exists, return its value, else
         * return initial value.  This is because when
         * APs are not shown, we don't display the
         * combo box to the user.
         */
        if (mApCombo != null) {
            // The combo exists only when showAPs was true at createControl time. Otherwise the
            // value passed to the constructor is returned unchanged, including null.
            return mApCombo.getText();
        }

        return mInitialAp;
    }

    /**
     * Returns the database file.  This is the full path
     * to where the database file will be created.
     *
     * @return
     *      Database file.
     */
    public String getDbFile() {
        // This reads the result label that handleEvent rebuilds on every change, so it reflects
        // the current field values. It needs createControl to have run first.
        return mDbFileResultLabel.getText().trim();
    }

    /**
     * Returns the database host name.
     *
     * @return
     *      Database host name.
     */
    public String getDbHost() {
        return mDbHostText.getText().trim();
    }

    /**
     * Returns the database system name.
     *
     * @return
     *      Database system name.
     */
    public String getDbSystemName() {
        return mSystemNameText.getText().trim();
    }

    /**
     * Returns the image weight.  This will be the default weight
     * if AP's are not shown.
     *
     * @return
     *      Image weight.
     */
    public String getImageWeight() {
        /*
         * If weight text field exists, return its value, else
         * return default weight because if APs are not shown
         * the user is not asked to enter a value for the weight.
         */
        if (mWeightText != null) {
            return mWeightText.getText().trim();
        }

        // Used only when the weight field was never created, giving "1".
        return Integer.toString(DEFAULT_WEIGHT);
    }

    /**
     * @see DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            mSystemNameText.setFocus();
        }
    }

    /**
     * Creates the UI controls.
     *
     * @param parent    Parent composite.
     */
    // CSOFF: MethodLength
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        setControl(container);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        layout.numColumns = 3;
        container.setLayout(layout);

        // System name
        addLabel(container, "SystemName");
        mSystemNameText = createText(container);
        // The system name can be edited only for a new database, which matches validateSystemName
        // checking it only in that case.
        mSystemNameText.setEnabled(mNewDb);
        // An empty filler label takes the third grid column so each row stays label, field, extra
        // cell.
        new Label(container, SWT.NULL);

        // Host of database file.
        addLabel(container, "DbHost");
        mDbHostText = createText(container);
        new Label(container, SWT.NULL);

        // Database file directory
        addLabel(container, "DbDir");
        mDbDirText = createText(container);
        mDbDirButton = new Button(container, SWT.PUSH);
        mDbDirButton.setText(MessageUtil.getString("DbSpecification.Browse"));

        mDbDirButton
            .addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    onBrowseDirectory(mDbDirText,
                                      "DbSpecification.BrowseForDbDirDialog.Title");
                }
            });
        // Result of database filename.
        addLabel(container, "DbFileResult");
        // A label rather than a text field: the user cannot edit the derived file path directly.
        mDbFileResultLabel = new Label(container, SWT.BORDER);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        mDbFileResultLabel.setLayoutData(gd);

        new Label(container, SWT.NULL);

        // The AP and weight rows exist only when the plugin shows APs. Otherwise mApCombo and
        // mWeightText stay null, and the getters and validators fall back.
        if (AdministrationPlugin.getDefault().showAPs()) {
            // AP
            addLabel(container, "AP");

            mApCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
            mApCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The AP name is part of the derived file name, so a selection change must also rerun
            // handleEvent.
            mApCombo.addListener(SWT.Modify, this);
            new Label(container, SWT.NULL);

            // Weight
            addLabel(container, "ImageWeight");
            mWeightText = createText(container);
            new Label(container, SWT.NULL);
        }

        // Setting text fires the Modify listeners, and handleEvent reads every field. So this must
        // run only after all controls are created.
        setInitialControlStates();

        // Kick start things.
        handleEvent(null);
    }
    // CSON: MethodLength

    /**
     * @see Listener#handleEvent(Event)
     */
    public void handleEvent(Event event) {
        // Update the database file result label from user entry.
        String dbFile = mDbDirText.getText().trim()
                        + File.separator
                        + mSystemNameText.getText().trim()
                        + "." + getApSystemName() + ".DB";
        // Example: directory "/data", system name "Sales" and AP "ap1" give "/data/Sales.ap1.DB"
        // where the separator is "/".
        mDbFileResultLabel.setText(dbFile);

        // Validation runs after the label is rebuilt, because validateFile checks the path read
        // back from that label.
        setPageComplete(validatePage());

        /*
         * If database host is not local host, then disable
         * browse button, else enable it.
         */
        mDbDirButton.setEnabled(mDbHostText.getText().equalsIgnoreCase(
                mLocalHost));
    }

    /**
     * Initializes all of the controls.
     */
    private void setInitialControlStates() {
        // A null initial value leaves the field empty.
        if (mInitialSystemName != null) {
            mSystemNameText.setText(mInitialSystemName);
        }

        // Initialize host name text.
        try {
            // The local host name decides whether directory and file checks touch the local file
            // system and whether browsing is enabled. Comparisons with it ignore case.
            mLocalHost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // With an empty name, no non-empty host matches. Since validateHost rejects an empty
            // host first, the local checks are then skipped.
            mLocalHost = "";
        }

        if (mInitialDbHost != null) {
            mDbHostText.setText(mInitialDbHost);
        } else {
            // When no host is given, it defaults to this machine.
            mDbHostText.setText(mLocalHost);
        }

        if (mInitialDbPath != null) {
            mDbDirText.setText(mInitialDbPath);
        }

        if (mInitialDbFile != null) {
            // The handleEvent call at the end of createControl rebuilds this label from the
            // fields.
            mDbFileResultLabel.setText(mInitialDbFile);

            // Update database directory text field.
            if (mInitialDbPath == null) {
                // Example: "/data/db/Sales.ap1.DB" gives the directory "/data/db", in the
                // platform's separator form.
                IPath path = new Path(mInitialDbFile);
                mDbDirText.setText(path.removeLastSegments(1).toOSString());
            }
        }

        // The weight field exists only when APs are shown.
        if (mWeightText != null) {
            if (mInitialWeight != null) {
                mWeightText.setText(mInitialWeight);
            } else {
                mWeightText.setText(Integer.toString(DEFAULT_WEIGHT));
            }
        }

        if (mApCombo != null) {
            try {
                // A TreeSet lists AP names in sorted order and drops duplicate names.
                TreeSet apNames = new TreeSet();
                IModelComponent[] aps = mAps.getChildren(true);

                for (int i = 0; i < aps.length; i++) {
                    IDomComponent ap = (IDomComponent) aps[i];
                    String apName = ap.getAttribute("systemName");

                    // When a database is given, an AP that already has an image in it is left out,
                    // so the user can add only one image per AP.
                    if (mDb != null) {
                        boolean found = false;
                        IModelComponent[] images = mDb.getChildren(true);

                        for (int j = 0; j < images.length; j++) {
                            IDomComponent image = (IDomComponent) images[j];

                            if (image.getAttribute("apSystemName").equals(
                                    apName)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            apNames.add(apName);
                        }
                    } else {
                        apNames.add(apName);
                    }
                }

                // A value of -1 leaves the combo unselected and empty, which validateApSystemName
                // then reports.
                int apToSelect = -1;
                int i = 0;

                for (Iterator itr = apNames.iterator(); itr.hasNext(); i++) {
                    String apName = (String) itr.next();
                    mApCombo.add(apName);

                    // i matches the combo index because names are added in the same sorted order
                    // they are iterated.
                    if ((mInitialAp != null) && apName.equals(mInitialAp)) {
                        apToSelect = i;
                    }
                }

                if (apToSelect != -1) {
                    mApCombo.select(apToSelect);
                }
            } catch (CoreException e) {
                // Leave the AP list as filled so far.
            }
        }
    }

    /**
     * Helper method that adds a label to the page.
     *
     * @param parent    Parent component.
     */
    private void addLabel(Composite parent, String textKey) {
        // The text key is prefixed with "DbSpecification.", so callers pass only the suffix.
        Label label = new Label(parent, SWT.RIGHT);
        label.setText(MessageUtil.getString("DbSpecification." + textKey));
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    }

    /**
     * Helper method that creates and returns a text control.
     *
     * @return
     *      Returns a text control.
     */
    private Text createText(Composite parent) {
        Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every text field feeds handleEvent, so each keystroke revalidates the page.
        text.addListener(SWT.Modify, this);

        return text;
    }

    /**
     * Helper method which checks if the specified directory exists.
     *
     * @param dir   Directory to validate.
     * @return
     *      Returns true if the directory exists, else returns false.
     */
    private boolean dirExists(String dir) {
        File file = new File(dir);

        // A plain file with the given name does not count as a directory.
        return file.exists() && file.isDirectory();
    }

    /**
     * Displays a file browser dialog that allows user
     * to select a directory.
     *
     * @param textControlToUpdate   Text field to update
     *                              with the directory the user
     *                              selected from the dialog.
     * @param titleKey              To select the title of the dialog.
     */
    private void onBrowseDirectory(Text textControlToUpdate, String titleKey) {
        DirectoryDialog dialog = new DirectoryDialog(textControlToUpdate
            .getShell());

        dialog.setMessage(MessageUtil.getString(titleKey));

        /*
         * Make sure that the directory we set the filter path
         * to exists.  If it doesn't, then leave this
         * setting alone.  That way, if the user
         * wants to make one up, they can.
         */
        String dirName = textControlToUpdate.getText().trim();

        if (!dirName.equals("")) {
            File path = new File(dirName);

            if (path.exists()) {
                dialog.setFilterPath(new Path(dirName).toOSString());
            }
        }

        String selectedDirectory = dialog.open();

        // Null means the dialog was cancelled, so the field keeps its current text.
        if (selectedDirectory != null) {
            textControlToUpdate.setText(selectedDirectory);
        }
    }

    /**
     * Validates the specified directory to make sure it
     * is not empty and, if the database host is the local
     * host, that it exists on the local file system.
     *
     * @param dirText   Text field the directory.
     * @param emptyMsg      Message to show is the dir is empty.
     * @param notExistMsg   Messaeg to show if
     *                      dir does not exist.
     *
     * @return
     *      Returns true if the dir is valid, else
     *      returns false.
     */
    private boolean validateDir(Text dirText, String emptyMsg,
                                String notExistMsg) {
        String dir = dirText.getText().trim();

        // Make sure path is not empty.
        if (dir.equals("")) {
            // Empty input is shown as a plain message rather than an error. Each branch clears the
            // other message kind so only one is visible.
            setErrorMessage(null);
            setMessage(MessageUtil.getString("DbSpecification." + emptyMsg));

            return false;
        }

        // If path exists on local file system, then validate it.
        if (mDbHostText.getText().equalsIgnoreCase(mLocalHost)) {
            if (!dirExists(dir)) {
                setMessage(null);
                setErrorMessage(MessageUtil
                    .getString("DbSpecification." + notExistMsg));

                return false;
            }
        }

        return true;
    }

    /**
     * Validates the specified file to make sure it
     * does not exist on the local file system in the
     * following cases:
     * <ul>
     * <li>If the data host and current host are identical.</li>
     * <li>This is a new database or new image being added
     * to an existing database.</li>
     * </ul>
     *
     * @param fileName  File to validate.
     * @param existMsg  Message to show if file already exists.
     *
     * @return
     *      Returns true if file is valid, else returns false.
     */
    private boolean validateFile(String fileName, String existMsg) {
        // An existing file blocks the page only when the host is local and a database or image is
        // being created. Edits and remote hosts skip the check.
        if (mDbHostText.getText().equalsIgnoreCase(this.mLocalHost)
            && (this.mNewDb || this.mNewImage)) {
            // Check that database file does not already exist.
            File file = new File(fileName);

            if (file.exists()) {
                setMessage(null);
                setErrorMessage(MessageUtil
                    .getString("DbSpecification." + existMsg));

                return false;
            }
        }

        return true;
    }

    /**
     * Helper method which validates the
     * specified host text field.
     *
     * @param hostText      Host field to validate.
     * @param emptyMsgKey   Key to the empty message.
     * @return
     *      Returns true if valid, else returns false.
     */
    private boolean validateHost(Text hostText, String emptyMsgKey) {
        String host = hostText.getText().trim();

        if (host.equals("")) {
            setErrorMessage(null);
            setMessage(MessageUtil
                .getString("DbSpecification." + emptyMsgKey));

            return false;
        }

        return true;
    }

    /**
     * Returns true if every field on this page has a valid value.
     *
     * @return
     *      True if every field on this page has a valid value.
     */
    private boolean validatePage() {
        // Checks run in this order and stop at the first failure, so only that failure's message
        // is shown. validateFile runs after validateDir has accepted the directory.
        if (!validateSystemName()) {
            return false;
        }

        if (!validateHost(mDbHostText, "DbHostEmpty")) {
            return false;
        }

        if (!validateDir(mDbDirText, "DbDirEmpty", "DbDirNotExist")) {
            return false;
        }

        if (!validateFile(getDbFile(), "DbFileExists")) {
            return false;
        }

        if (!validateApSystemName()) {
            return false;
        }

        if (!validatePartitionWeight()) {
            return false;
        }

        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    /**
     * Returns true if the weight is valid, otherwise false.
     *
     * @return
     *      True if the weight is valid, otherwise false.
     */
    private boolean validatePartitionWeight() {
        // Without a weight field there is nothing to check; getImageWeight then supplies the
        // default.
        if (mWeightText == null) {
            return true;
        }

        int val;
        String partitionWeightStr = mWeightText.getText().trim();

        if (partitionWeightStr.equals("")) {
            setErrorMessage(null);
            setMessage(MessageUtil
                .getString("DbSpecification.WeightEmpty"));

            return false;
        }

        try {
            // Non-numeric text such as "12a", and values beyond int range such as "99999999999",
            // land here rather than in the range check.
            val = Integer.parseInt(partitionWeightStr);
        } catch (RuntimeException e) {
            setMessage(null);
            setErrorMessage(MessageUtil
                .getString("DbSpecification.WeightInvalid"));

            return false;
        }

        // The accepted range is 1 to 65535 inclusive; "0" and "70000" are both rejected.
        if ((val < MIN_WEIGHT) || (val > MAX_WEIGHT)) {
            setMessage(null);
            setErrorMessage(MessageUtil
                .getString("DbSpecification.WeightOutOfRange"));

            return false;
        }

        return true;
    }

    /**
     * Returns true if system name is valid, otherwise
     * false.
     *
     * @return
     *      True if system name is valid, otherwise
     *      false.
     */
    private boolean validateSystemName() {
        // The name is required only for a new database; otherwise the field is disabled.
        if (mNewDb) {
            // System name.
            String systemName = mSystemNameText.getText().trim();

            if (systemName.equals("")) {
                setErrorMessage(null);
                setMessage(MessageUtil
                    .getString("DbSpecification.SystemNameEmpty"));

                return false;
            }
        }

        return true;
    }

    /**
     * Validates Ap system name.
     *
     * @return
     *      True if system name is valid, otherwise
     *      false.
     */
    private boolean validateApSystemName() {
        if (mApCombo != null) {
            // The combo is read-only, so it is empty only while nothing is selected.
            String apSystemName = mApCombo.getText().trim();

            if (apSystemName.equals("")) {
                setErrorMessage(null);
                setMessage(MessageUtil
                    .getString("DbSpecification.ApSystemNameEmpty"));

                return false;
            }
        }

        return true;
    }
}
