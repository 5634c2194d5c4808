/*
 * Tests drive the workbench through the File menu, the context-menu action delegates and wizard
 * dialogs, on federations created in temporary folders. Each test queues its dialog handlers in a
 * Dialogs chain before the step that opens them, calls done() afterwards, and reads the dialogs'
 * texts through shown(). open and connect wrap opening a boot file and expanding its tree item.
 * Every test that opens its own project ends by removing it, and the remaining tests reuse the
 * shared project from JobSupport.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.ConnectionSupport.choose;
import static com.dorvevik.assist.tests.ConnectionSupport.doubleClick;
import static com.dorvevik.assist.tests.ConnectionSupport.field;
import static com.dorvevik.assist.tests.ConnectionSupport.fileMenu;
import static com.dorvevik.assist.tests.ConnectionSupport.find;
import static com.dorvevik.assist.tests.ConnectionSupport.item;
import static com.dorvevik.assist.tests.ConnectionSupport.remove;
import static com.dorvevik.assist.tests.ConnectionSupport.tool;
import static com.dorvevik.assist.tests.ConnectionSupport.wizard;
import static com.dorvevik.assist.tests.JobSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.actions.DeleteFdProjectActionDelegate;
import com.dorvevik.assist.core.actions.DisconnectActionDelegate;
import com.dorvevik.assist.core.actions.Next20ActionDelegate;
import com.dorvevik.assist.core.actions.RefreshActionDelegate;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.editors.FdProjectEditor;
import com.dorvevik.assist.core.editors.IModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.wizards.ConnectionWizard;
import com.dorvevik.assist.core.wizards.FdProjectWizard;
import com.dorvevik.assist.core.wizards.LicenseWizard;
import com.dorvevik.assist.core.wizards.MessageUtil;
import com.dorvevik.assist.core.wizards.RemoveWizard;
import com.dorvevik.assist.rcp.FDOpenBootfileAction;
import com.dorvevik.assist.tests.ConnectionSupport.Dialogs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Opening and creating FDs, connecting (standalone and licence paths), disconnecting,
 * deleting projects, refresh, paging, opening editors and the File menu, on federations made with
 * the stand-in. Each job leaves the program as it found it: only the project "jobs" open.
 */
public class ConnectionJobs
{
   /**
    * This empty Action only fills the IAction argument. Each delegate here gets setActivePart,
    * selectionChanged and run in that order, as a menu would call them.
    */
   private final IAction mAction = new Action()
   {
   };

   /** Opens a boot file as the program does for one on its command line. */
   private static FdProject open(Path boot) throws Exception
   {
      // The UI is spun so that the project the action creates is registered before it is looked up
      // by boot path.
      new FDOpenBootfileAction("Open FD", PlatformUI.getWorkbench().getActiveWorkbenchWindow(), boot.toString()).run();
      JobSupport.spin();
      FdProject project = ConnectionSupport.project(boot.toString());
      assertNotNull(project, boot + " opened");
      return project;
   }

   private static FdProject connect(FdProject project) throws Exception
   {
      // Expanding the project's tree item is what connects it. The same instance must then be the
      // current project.
      StartJobs.expand(item(project));
      assertSame(project, ConnectionManager.getCurrentProject());
      return project;
   }

   /** The New FD radio button of the FD project page. */
   private static Button newFd(Shell shell)
   {
      // The radio that is not selected is taken to be New FD. This holds only while the page's
      // other radio is still selected, so it must be looked up before choose.
      return find(shell, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && !b.getSelection());
   }

   private static void fillNewFd(Shell shell, String name, Path dir)
   {
      choose(newFd(shell));
      field(shell, "ApSpecification.FdSystemName").setText(name);
      // The database folder and the journal folder both get the same temporary folder.
      field(shell, "ApSpecification.FdSystemDbDir").setText(dir.toString());
      field(shell, "ApSpecification.JournalDir").setText(dir.toString());
   }

   @Test
   public void aOpensAnExistingFdFromTheFileMenu() throws Exception
   {
      Path boot = JobSupport.createFd(Files.createTempDirectory("open"), "opened");
      Dialogs dialogs = new Dialogs().then(wizard(FdProjectWizard.class), shell -> {
         field(shell, "FdProjectPage.BootFile").setText(boot.toString());
         press(shell, IDialogConstants.FINISH_LABEL);
      });
      fileMenu("Open FD").notifyListeners(SWT.Selection, new Event());
      dialogs.done();

      FdProject project = ConnectionSupport.project(boot.toString());
      assertNotNull(project);
      // The project is named after the FD's system name.
      assertEquals("opened", project.getProject().getName());
      assertTrue(project.getProject().hasNature("com.dorvevik.assist.core.objectivityNature"));
      remove(project);
   }

   @Test
   public void bCreatesANewFdThatThenConnects() throws Exception
   {
      // toRealPath resolves symbolic links, so the boot path built from dir matches the path the
      // project is looked up by.
      Path dir = Files.createTempDirectory("create").toRealPath();
      Dialogs dialogs = new Dialogs().then(wizard(FdProjectWizard.class), shell -> {
         // The trailing space is dropped. The boot file becomes created.boot and the system name
         // "created", as the checks below expect.
         fillNewFd(shell, "created ", dir);
         press(shell, IDialogConstants.FINISH_LABEL);
      });
      fileMenu("Open FD").notifyListeners(SWT.Selection, new Event());
      dialogs.done();

      FdProject project = ConnectionSupport.project(dir.resolve("created.boot").toString());
      assertNotNull(project);
      connect(project);
      assertEquals("created", ((IDomComponent) project.getChildren(true)[0]).getAttribute("systemName"));
      remove(project);
   }

   @Test
   public void cConnectsWhenExpanded() throws Exception
   {
      FdProject project = JobSupport.project();
      connect(project);
      // The project's first tree child is the FD, shown as "Fd".
      assertEquals("Fd", item(project).getItems()[0].getData().toString());
      // The status label is the first child of the composite that holds the explorer tree.
      Label label = (Label) JobSupport.explorer().getTree().getParent().getChildren()[0];
      assertEquals("Current Project: jobs", label.getText());
   }

   @Test
   public void dFileMenuFollowsTheConnection() throws Exception
   {
      // After JobSupport.fd(), all five File menu actions must be enabled.
      JobSupport.fd();
      for (String action : List.of("Open FD", "Disconnect FD", "Delete FD", "Query FD", "Open Session Log"))
      {
         assertTrue(fileMenu(action).isEnabled(), action);
      }
      // Disconnecting clears the current project and disables Disconnect and Query, while Open
      // stays available.
      fileMenu("Disconnect FD").notifyListeners(SWT.Selection, new Event());
      assertNull(ConnectionManager.getCurrentProject());
      assertFalse(fileMenu("Disconnect FD").isEnabled());
      assertFalse(fileMenu("Query FD").isEnabled());
      assertTrue(fileMenu("Open FD").isEnabled());
   }

   @Test
   public void eDisconnectsFromTheContextMenu() throws Exception
   {
      FdProject project = connect(JobSupport.project());
      assertTrue(project.testAttribute(project, "isConnected", "true"));
      DisconnectActionDelegate disconnect = new DisconnectActionDelegate();
      disconnect.setActivePart(mAction, JobSupport.explorerPart());
      disconnect.selectionChanged(mAction, new StructuredSelection(project));
      disconnect.run(mAction);
      assertNull(ConnectionManager.getCurrentProject());
      assertFalse(project.testAttribute(project, "isConnected", "true"));
      // Disconnecting also collapses the project's tree item.
      assertFalse(item(project).getExpanded());
   }

   @Test
   public void fDeletesTheProjectButNotTheFederation() throws Exception
   {
      Path boot = JobSupport.createFd(Files.createTempDirectory("delete"), "doomed");
      FdProject project = connect(open(boot));
      DeleteFdProjectActionDelegate delete = new DeleteFdProjectActionDelegate();
      delete.setActivePart(mAction, JobSupport.explorerPart());
      delete.selectionChanged(mAction, new StructuredSelection(project));
      Dialogs dialogs = new Dialogs().then(wizard(RemoveWizard.class),
            shell -> press(shell, IDialogConstants.FINISH_LABEL));
      delete.run(mAction);
      dialogs.done();
      JobSupport.spin();

      // The project is gone, but opening and connecting the boot file again still works, which
      // shows the federation's files remain.
      assertNull(ConnectionSupport.project(boot.toString()));
      assertFalse(project.getProject().exists());
      assertNull(ConnectionManager.getCurrentProject());
      remove(connect(open(boot)));
   }

   @Test
   public void gRefreshShowsWhatOthersChanged() throws Exception
   {
      IModelComponent dbs = JobSupport.child(JobSupport.child(JobSupport.fd(), "Catalog"), "Dbs");
      // The database is added by an outside tool, so the cached children stay unchanged until
      // Refresh.
      int before = dbs.getChildren(true).length;
      tool("oonewdb", "-db", "refreshed", JobSupport.project().getBootFile());
      assertEquals(before, dbs.getChildren(true).length);

      RefreshActionDelegate refresh = new RefreshActionDelegate();
      refresh.setActivePart(mAction, JobSupport.explorerPart());
      refresh.selectionChanged(mAction, new StructuredSelection(dbs));
      refresh.run(mAction);
      IModelComponent[] after = dbs.getChildren(true);
      assertEquals(before + 1, after.length);
      // The new database is appended after the old ones, at index before.
      assertEquals("refreshed", ((IDomComponent) after[before]).getAttribute("systemName"));
   }

   /** Over 45 databases: 20 shown, then 20 more by double-clicking the marker, then the rest by Next 20. */
   @Test
   public void hPagesThroughTheDatabases() throws Exception
   {
      Path boot = JobSupport.createFd(Files.createTempDirectory("paging"), "many");
      for (int i = 1; i <= 45; i++)
      {
         tool("oonewdb", "-db", "db" + i, boot.toString());
      }
      FdProject project = connect(open(boot));
      IModelComponent dbs = JobSupport.child(JobSupport.child(project.getChildren(true)[0], "Catalog"), "Dbs");
      TreeItem item = item(dbs);
      StartJobs.expand(item);
      // 20 databases plus the marker node make 21 items.
      assertEquals(21, item.getItemCount());

      // Double-clicking the marker adds 20 more: 40 databases plus the marker make 41.
      doubleClick(last(dbs));
      assertEquals(41, item.getItemCount());
      Next20ActionDelegate next = new Next20ActionDelegate();
      next.setActivePart(mAction, JobSupport.explorerPart());
      next.selectionChanged(mAction, new StructuredSelection(last(dbs)));
      // Next 20 on the marker loads the last 5. That gives 45 children and 45 items, with no
      // marker left.
      next.run(mAction);
      JobSupport.spin();
      assertEquals(45, dbs.getChildren(true).length);
      assertEquals(45, item.getItemCount());
      remove(project);
   }

   private static IModelComponent last(IModelComponent parent) throws Exception
   {
      IModelComponent[] children = parent.getChildren(true);
      // The marker is always the last child, and its toString is "NextMarker".
      assertEquals("NextMarker", children[children.length - 1].toString());
      return children[children.length - 1];
   }

   @Test
   public void iDoubleClickOpensTheNearestEditor() throws Exception
   {
      FdProject project = JobSupport.project();
      IModelComponent fd = JobSupport.fd();
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

      doubleClick(project);
      assertTrue(page.getActiveEditor() instanceof FdProjectEditor);
      // Catalog has no editor of its own, so the FD editor opens with the FD, Catalog's parent, as
      // its input.
      doubleClick(JobSupport.child(fd, "Catalog"));
      IEditorPart editor = page.getActiveEditor();
      assertEquals("com.dorvevik.assist.administration.FdEditor", editor.getSite().getId());
      assertSame(fd, ((IModelComponentEditorInput) editor.getEditorInput()).getModelComponent());
      // All editors are closed without saving so that later tests start with none.
      page.closeAllEditors(false);
   }

   @Test
   public void jOffersStandaloneWithoutLockServer() throws Exception
   {
      // The lock server host name cannot be resolved, so connecting fails and the ConnectionWizard
      // offers to work standalone.
      Path boot = JobSupport.createFd(Files.createTempDirectory("remote"), "remote", "-lockserverhost",
            "lockserver.invalid");
      FdProject project = open(boot);
      // Pressing Finish accepts standalone. The handler is queued before connect so it answers the
      // dialog that opens during the expand.
      Dialogs dialogs = new Dialogs().then(wizard(ConnectionWizard.class),
            shell -> press(shell, IDialogConstants.FINISH_LABEL));
      connect(project);
      dialogs.done();
      assertTrue(dialogs.shown().contains("Cannot connect to Lock Server"), dialogs.shown());
      assertTrue(project.getStandalone());
      remove(project);
   }

   /** A licence error on connecting offers the LicenseWizard; its oolicense refuses, and that is shown. */
   @Test
   public void kShowsTheRefusedLicence() throws Exception
   {
      Path dir = Files.createTempDirectory("licence");
      // This licence file has a past expiry date, so connecting raises a licence error.
      Path licence = Files.writeString(dir.resolve("old.lic"), "expires=2000-01-01\n");
      FdProject project = open(JobSupport.createFd(dir, "lapsed", "-licensefile", licence.toString()));
      // There are four dialogs in order: the wizard is finished and its licence is refused with an
      // error, then the wizard is offered again, cancelled, and a final error follows.
      Dialogs dialogs = new Dialogs()
            .then(wizard(LicenseWizard.class), shell -> press(shell, IDialogConstants.FINISH_LABEL))
            .thenError()
            .then(wizard(LicenseWizard.class), shell -> press(shell, IDialogConstants.CANCEL_LABEL))
            .thenError();
      StartJobs.expand(item(project));
      dialogs.done();
      assertTrue(dialogs.shown().contains("expired on 2000-01-01"), dialogs.shown());
      assertTrue(dialogs.shown().contains("no licence can be shown or installed"), dialogs.shown());
      // Both licence attempts fail, so no project ends up connected.
      assertNull(ConnectionManager.getCurrentProject());
      remove(project);
   }

   @Test
   public void lWizardRejectsWhatIsNoBootFile() throws Exception
   {
      Path dir = Files.createTempDirectory("noboot");
      Path notes = Files.writeString(dir.resolve("notes.txt"), "not a boot file");
      FdProjectWizard wizard = new FdProjectWizard();
      WizardDialog dialog = new WizardDialog(JobSupport.shell(), wizard);
      // The dialog does not block, so the test can type into the boot file field and read the
      // page's state while it is open.
      dialog.setBlockOnOpen(false);
      dialog.open();
      // The cases are a missing file, a file that is not a boot file, and an empty field. Each has
      // the message key the page must show.
      String[][] cases = {
         {dir.resolve("missing.boot").toString(), "FdProjectPage.BootFileNotExist"},
         {notes.toString(), "FdProjectPage.NotABootFile"},
         {"", "FdProjectPage.BootFileEmpty"}};
      for (String[] c : cases)
      {
         field(dialog.getShell(), "FdProjectPage.BootFile").setText(c[0]);
         String shown = wizard.getFdProjectPage().getErrorMessage();
         // When there is no error message, the page's plain message is compared instead.
         assertEquals(MessageUtil.getString(c[1]), shown != null ? shown : wizard.getFdProjectPage().getMessage(),
               c[0]);
         // canFinish must stay false for every case.
         assertFalse(wizard.canFinish(), c[0]);
      }
      dialog.close();
   }

   @Test
   public void mShowsAFailedCreateFd() throws Exception
   {
      Path dir = Files.createTempDirectory("clash").toRealPath();
      FdProjectWizard wizard = new FdProjectWizard();
      WizardDialog dialog = new WizardDialog(JobSupport.shell(), wizard);
      dialog.setBlockOnOpen(false);
      dialog.open();
      fillNewFd(dialog.getShell(), "clash", dir);
      // Before the clash, the page accepts the new FD.
      assertTrue(wizard.canFinish());

      // Someone else makes the same FD before Finish is pressed.
      JobSupport.createFd(dir, "clash");
      // Only an error dialog is expected when Finish runs into the FD that already exists.
      Dialogs dialogs = new Dialogs().thenError();
      press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
      dialogs.done();
      assertTrue(dialogs.shown().contains("already exists"), dialogs.shown());
      assertNull(ConnectionSupport.project(dir.resolve("clash.boot").toString()));
      // A non-null shell means Finish did not close the wizard.
      assertNotNull(dialog.getShell(), "wizard stays open");
      dialog.close();
   }
}
