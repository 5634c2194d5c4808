/*
 * Wizard that adds one or more containers to a database. A single page collects the class, count,
 * pages, hash, growth and system name. On finish, a runnable builds an AddContainerCommand from
 * the page values and runs it through CommandProcessor with a progress monitor. The command
 * appends a new element under the database for each container. On failure, the error is shown and
 * the database is refreshed. The last created container can be opened in an editor.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.actions.Refresh;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPart;

/**
 * AddContainer wizard
 */
public class AddContainerWizard extends Wizard {
  /**
   * Created in addPages and read by the runnable, so the page must exist before finish.
   */
  private AddContainerWizardPage mAddContainerWizardPage;
  /**
   * The database that receives the containers. The runnable casts it to DomComponent.
   */
  private IDomComponent          mDb;
  private SchemaDomComponent     mSchema;

	/**
	 * The window title is set here, before the pages are added.
	 */
	public AddContainerWizard(SchemaDomComponent schema, IDomComponent db){
		mSchema = schema;
    mDb = db;
		setWindowTitle(MessageUtil.getString("AddContainerWizard.Title"));
	}
  
	public void addPages() {
		super.addPages();
		// The page is given the schema.
		mAddContainerWizardPage = new AddContainerWizardPage(mSchema);
		addPage(mAddContainerWizardPage);
	}

	public boolean performFinish() {
		IRunnableWithProgress op = getRunnable();
		try {
			// fork is false, so the operation runs on the calling thread, and cancelable is true.
			getContainer().run(false, true, op);
		} catch (InvocationTargetException e) {
			String title = MessageUtil.getString("AddContainerWizard.Error.Title");
      String message = MessageUtil.getString("AddContainerWizard.Error.Message");
			// After an error, the database is refreshed below so the view matches whatever state
			// the failed command left.
			ExceptionHandler.handle(e, getShell(), title, message);
      // refresh the database after the failure
      IWorkbenchPart part = CorePlugin.getActivePage().getActivePart();
      Refresh refreshAction = new Refresh(part, mDb, false);
      refreshAction.performRefresh();
			return false;
		} catch (InterruptedException e) {
			// A cancelled run returns false, so the wizard stays open.
			return false;
		}
		return true;
	}
	
	/**
	 * The runnable reads the page fields when run, not when it is built.
	 */
	private IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// A null monitor is replaced so that the later monitor calls can be made.
				if (monitor == null)
					monitor = new NullProgressMonitor();
				// The total work is the container count, and the command reports one unit per
				// container.
				int number = mAddContainerWizardPage.getNumberToAdd();
        // Set figures
				monitor.beginTask(MessageUtil.getString("AddContainerWizard.TaskName"), number);
        // Execute command
        try {
          // mDb must be a DomComponent or the cast throws. The page's openObject choice also
          // serves as the ad-hoc fallback flag.
          AddContainerCommand command = new AddContainerCommand((DomComponent)mDb,
                                                                mAddContainerWizardPage.getClassName(),
                                                                mAddContainerWizardPage.getNumberToAdd(),
                                                                mAddContainerWizardPage.getInitialNumberOfPages(),
                                                                mAddContainerWizardPage.getHashValue(),
                                                                mAddContainerWizardPage.getPercentGrow(),
                                                                mAddContainerWizardPage.getSystemName(),
                                                                monitor,
                                                                mAddContainerWizardPage.openObject());
          CommandProcessor.execute(command);
          // Opens the container created last, since the command keeps only the last one.
          if (mAddContainerWizardPage.openObject())
            CorePlugin.openEditor(command.getCreatedContainer(), true);
        }
        catch (CoreException e) {
          // Wrapping the CoreException lets performFinish's InvocationTargetException handler
          // report it.
          throw new InvocationTargetException(e);
        } finally {
          // The monitor is finished even when the command fails.
          monitor.done();
        }
			}
		};
	}


  /**
   * Command that creates mNumberToAdd container elements under the database in one execution.
   */
  class AddContainerCommand extends Command {
    private DomComponent    mDb;
    /**
     * Overwritten on each loop pass, so it ends as the last container created, or stays null when
     * the count is zero.
     */
    private IDomComponent   mContainer;
    private IProgressMonitor mMonitor;
    private String           mClassName;
    private String           mHashValue;
    private String           mInitialNumberOfPages;
    private String           mPercentGrow;
    private String           mSystemName;
    private int              mNumberToAdd;
    /**
     * When true, a container refused by the windowed list is added as an ad-hoc child instead.
     */
    private boolean          mAddAsAdHocIfNeccessary;

    AddContainerCommand(DomComponent db, String className, int numberToAdd, String initialNumberOfPages, String hashValue, String percentGrow, String systemName, IProgressMonitor monitor, boolean addAsAdHocIfNeccessary) {
      mDb                     = db;
      mClassName              = className;
      mNumberToAdd            = numberToAdd;
      mInitialNumberOfPages   = initialNumberOfPages;
      mHashValue              = hashValue;
      mPercentGrow            = percentGrow;
      mSystemName             = systemName;
      mMonitor                = monitor;
      mAddAsAdHocIfNeccessary = addAsAdHocIfNeccessary;
    }

    public IDomComponent getCreatedContainer() {
      return mContainer;
    }

    public String getName() {
      return "Add Container";
    }

    /**
     * The database is connected and its children loaded first, so new children are added to a
     * current list.
     */
    public void execute() throws CoreException {
      try {
        mDb.ensureConnected(false);
        mDb.getChildren(true);
        String systemName;
        for (int i = 0; i < mNumberToAdd; i++) {
          // Each container gets a new element from the database's document.
          mContainer = DomComponentFactory.create(mDb.getDocument().createElement("ContainerData"), mDb.getFdProject());
          mContainer.getDomElement().setAttribute("class", mClassName);
          mContainer.getDomElement().setAttribute("numberOfPhysicalPages", mInitialNumberOfPages);
          mContainer.getDomElement().setAttribute("percentGrow", mPercentGrow);
          mContainer.getDomElement().setAttribute("hashValue", mHashValue);
          // With count 1 the name is used as given. With count 3 and name "c" the names are c_0,
          // c_1 and c_2. With several containers and an empty name, no systemName attribute is
          // set.
          systemName = null;
          if (mNumberToAdd == 1)
            systemName = mSystemName;
          else if (mSystemName.length() > 0)
            systemName = mSystemName+"_"+Integer.toString(i);
          if(systemName != null)
            mContainer.getDomElement().setAttribute("systemName", systemName);
          // The new element is attached to the database's DOM element before it is registered in
          // the list.
          mDb.getDomElement().appendChild(mContainer.getDomElement());
          // The ad-hoc fallback runs only when the windowed-list add returns false and the flag is
          // set.
          if (!mDb.addChildToWindowedList(mContainer, null, true) && mAddAsAdHocIfNeccessary)
            mDb.addAddHockChild(mContainer);
          // One unit of work per container, matching the total set in beginTask.
          mMonitor.worked(1);
        }
      }
      catch (ooAssistApiException e) {
        // Converts the API exception into a CoreException, which the runnable wraps in turn.
        throw CorePlugin.createCoreException(e);
      }
    }

    /**
     * Returns true, so this command asks for an update transaction.
     */
    public boolean needsUpdateTransaction() {
      return true;
    }
  }
}
