package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.core.wizards.ApSpecification;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Page used for specifying the configuration of an
 * Autonomous Partition.
 */
public class ApSpecificationWizardPage
    extends WizardPage
    implements Listener {

    /**
     * Object that holds all of the controls.
     */
    private ApSpecification mApSpecification;

    /**
     * Class constructor.
     *
     * @param pageName          Wizard page name.
     */
    public ApSpecificationWizardPage(String pageName, boolean newAp) {
        super(pageName);
        // The page stays incomplete until handleEvent runs validatePage, so Finish is blocked
        // until the user's input passes validation.
        setPageComplete(false);
        setTitle(MessageUtil.getString("NewApWizardPage.Title"));
        // The page passes itself to ApSpecification, and validate later receives this page as
        // well. The last argument is passed as false on every path shown here.
        mApSpecification = new ApSpecification(this, ".ap", newAp, false);
    }

    /**
     * Class constructor with initial values of the AP.
     *
     * @param pageName          Wizard page name.
     * @param systemName        System name of AP.
     * @param bootFileHost      Host of boot file.
     * @param bootFile          Full path of boot file.
     * @param systemDbHost      Host of system database.
     * @param systemDb          Full path of system databse.
     * @param journalDirHost    Host of journal directory.
     * @param journalDir        Full path of journal directory.
     * @param lockServerHost    Host of lock server.
     * @param partitionWeight   Initial partitioning weight.
     */
    public ApSpecificationWizardPage(String pageName,
                                     String systemName,
                                     String bootFileHost,
                                     String bootFile,
                                     String systemDbHost,
                                     String systemDb,
                                     String journalDirHost,
                                     String journalDir,
                                     String lockServerHost,
                                     String partitionWeight,
                                     boolean newAp) {
        // Delegating first ensures mApSpecification exists before its initial values are set.
        this(pageName, newAp);
        mApSpecification.setInitialValues(systemName,
                                                   bootFileHost,
                                                   bootFile,
                                                   systemDbHost,
                                                   systemDb,
                                                   journalDirHost,
                                                   journalDir,
                                                   lockServerHost,
                                                   partitionWeight);
    }

    /**
     * Returns the boot file.
     *
     * @return
     *      The boot file.
     */
    public String getBootFile() {
        return mApSpecification.getBootFile();
    }

    /**
     * Returns the host of the boot file.
     *
     * @return
     *      Host of the boot file.
     */
    public String getBootFileHost() {
        return mApSpecification.getBootFileHost();
    }

    /**
     * Returns the journal directory.
     *
     * @return
     *      Journal directory.
     */
    public String getJournalDir() {
        return mApSpecification.getJournalDir();
    }

    /**
     * Returns the host of the journal directory.
     *
     * @return
     *      Host of the journal directory.
     */
    public String getJournalDirHost() {
        return mApSpecification.getJournalDirHost();
    }

    /**
     * Returns the lock server host.
     *
     * @return
     *      Lock server host.
     */
    public String getLockServerHost() {
        return mApSpecification.getLockServerHost();
    }

    /**
     * Returns the partition weight.
     *
     * @return
     *      Partition weight.
     */
    public String getPartitionWeight() {
        return mApSpecification.getPartitionWeight();
    }

    /**
     * Returns the system database.  This is full path
     * to the system database.
     *
     * @return
     *      System database.
     */
    public String getSystemDb() {
        return mApSpecification.getSystemDb();
    }

    /**
     * Returns the host of the system database.
     *
     * @return
     *      Host of the system database.
     */
    public String getSystemDbHost() {
        return mApSpecification.getSystemDbHost();
    }

    /**
     * Returns the system name.
     *
     * @return
     *      System name.
     */
    public String getSystemName() {
        return mApSpecification.getFDName();
    }

    /**
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            // Focus is moved only when the page is being shown, after createControl has built the
            // controls.
            mApSpecification.setFocus();
        }
    }

    /**
     * @see WizardPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        setControl(container);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        layout.numColumns = 3;
        container.setLayout(layout);

        // Controls must exist before their initial states are applied, so these two calls keep
        // this order.
        mApSpecification.createControls(container);
        mApSpecification.setInitialControlStates();
    }

    /**
     * @see Listener#handleEvent(Event)
     */
    public void handleEvent(Event event) {
        // The event itself is ignored; any change recomputes completeness from the whole page.
        setPageComplete(validatePage());
    }

    /**
     * Returns true if every field on this page has a valid value.
     *
     * @return
     *      True if every field on this page has a valid value.
     */
    private boolean validatePage() {
        // On failure, any messages are left to validate, which receives this page. Only a full
        // pass reaches the clearing below.
        if (!mApSpecification.validate(this)) {
            return false;
        }

        // Both are cleared so no text left over from an earlier failed check stays on the page.
        setErrorMessage(null);
        setMessage(null);

        return true;
    }
}
