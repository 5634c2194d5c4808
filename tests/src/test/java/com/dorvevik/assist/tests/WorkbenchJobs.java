/*
 * Exercises the running workbench the way a user would: each test finds an action in a menu of the
 * active window's menu bar, by menu id and then by action id or predicate, runs it and checks what
 * it opened or changed. The tests cover the session log table, the outline page's context menu,
 * the preference pages, the welcome intro, standard window actions and the workspace switch
 * dialog. Modal dialogs go through dialog, which polls the display on a timer while the action's
 * run blocks, then hands the dialog to a checking lambda and rethrows its failure afterwards. Tree
 * checks use StartJobs.expand and JobSupport.spin so expand handling and queued UI work finish
 * before items are read.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.views.ModelComponentContentOutlinePage;
import com.dorvevik.assist.rcp.SelectWorkspaceAction;
import com.dorvevik.assist.rcp.SelectWorkspaceDialog;
import com.dorvevik.assist.rcp.WelcomeIntroPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.jupiter.api.Test;

/**
 * G.76-G.81: the session log, the outline, the preferences, the welcome page and the window's other actions,
 * reached through the menus ApplicationActionBarAdvisor fills.
 */
public class WorkbenchJobs
{
   // ------------------------------------------------------------------------------------------ the jobs ----

   /** G.76: File > Open Session Log, enabled once connected, lists the engine's items; Clear empties it. */
   @Test
   public void g76SessionLogShowsEngineItemsUntilCleared() throws Exception
   {
      FdProject project = JobSupport.project();
      // Fetched before the action is checked, since Open Session Log is expected to be enabled
      // only once connected.
      JobSupport.fd();
      IAction open = action(IWorkbenchActionConstants.M_FILE, "com.dorvevik.assist.rcp.logopen");
      assertTrue(open.isEnabled());
      open.run();
      IViewPart log = page().findView("com.dorvevik.assist.core.views.logViewer");
      assertNotNull(log);
      // The log table is not reached through the view, so it is searched for among every shell's
      // widgets by its three columns and its first header; get() fails the test if no table
      // matches.
      Table table = Arrays.stream(Display.getCurrent().getShells()).flatMap(s -> widgets(s, Table.class).stream())
            .filter(t -> t.getColumnCount() == 3 && t.getColumn(0).getText().equals("Time Stamp")).findFirst().get();

      // Disconnecting and then connecting again gives the log the Disconnected and Connected
      // entries checked below, and spin lets the view take them in before the table is read.
      assertTrue(ConnectionManager.disconnect(project));
      project.ensureConnected(false);
      JobSupport.spin();
      List<String> rows = new ArrayList<>();
      // Starting at Integer.MIN_VALUE lets the first row pass whatever its time stamp; each later
      // row must be no earlier than the row above it, so stamps 5, 5, 7 pass while 7, 5 fails.
      int time = Integer.MIN_VALUE;
      for (TableItem item : table.getItems())
      {
         assertTrue(Integer.parseInt(item.getText(0)) >= time, item.getText(0));
         time = Integer.parseInt(item.getText(0));
         // Each row is kept as its second and third cells joined by ": ", the form the connection
         // checks below match with startsWith.
         rows.add(item.getText(1) + ": " + item.getText(2));
      }
      for (String item : List.of("Connection: Disconnected", "Connection: Connected"))
      {
         // Each entry must also mention "jobs", the value WorkbenchJobsTest passes to createFd for
         // this run; on failure the message lists every row.
         assertTrue(rows.stream().anyMatch(r -> r.startsWith(item) && r.contains("jobs")), rows::toString);
      }

      IContributionItem[] tools = log.getViewSite().getActionBars().getToolBarManager().getItems();
      // The first action-backed toolbar item is taken as Clear, and its text is checked before it
      // runs, so a different first item fails the assertion instead of running something else.
      IAction clear = ((ActionContributionItem) Arrays.stream(tools).filter(i -> i instanceof ActionContributionItem)
            .findFirst().get()).getAction();
      assertEquals("Clear", clear.getText());
      clear.run();
      assertEquals(0, table.getItemCount());
   }

   /** G.77: Window > Show Outline View outlines the active editor, with the explorer's context menu contributions. */
   @Test
   public void g77OutlineOfTheEditorHasTheExplorersMenu() throws Exception
   {
      IModelComponent fd = JobSupport.fd();
      // The outline shows a page only for the active editor, so the Fd editor is opened and
      // activated first.
      CorePlugin.openEditor(fd, true);
      action(IWorkbenchActionConstants.M_WINDOW, IPageLayout.ID_OUTLINE).run();
      ContentOutline outline = (ContentOutline) page().findView(IPageLayout.ID_OUTLINE);
      ModelComponentContentOutlinePage outlinePage = (ModelComponentContentOutlinePage) outline.getCurrentPage();
      Tree tree = (Tree) outlinePage.getControl();
      // The Data node is selected because contributions reads the menu for the current selection;
      // the explorer below selects the matching node so both menus are built for the same kind of
      // element.
      outlinePage.setSelection(new StructuredSelection(item(tree.getItems(), "Data").getData()));
      Set<String> outlineMenu = contributions(tree);

      TreeViewer explorer = JobSupport.explorer();
      // The first expansion of the project item yields the Fd item, and expanding that yields its
      // Schema, Catalog and Data items.
      TreeItem[] fdItems = StartJobs.expand(StartJobs.expand(explorer.getTree().getItems()[0])[0]);
      explorer.getTree().setSelection(item(fdItems, "Data"));
      // The two context menus must carry the same set of assist ids, and that set must include
      // refresh.
      assertEquals(contributions(explorer.getTree()), outlineMenu);
      assertTrue(outlineMenu.contains("com.dorvevik.assist.core.refresh"), outlineMenu::toString);
   }

   /**
    * G.78: Window > Preferences holds the core page (connection mode shown, not editable; language) with the
    * administration and schema pages below it; saved changes refresh the explorer through the three
    * PreferenceChangeModelTreeRefresher classes.
    */
   @Test
   public void g78PreferencesTakeEffectAndRefreshTheTrees() throws Exception
   {
      JobSupport.fd();
      TreeItem[] fd = StartJobs.expand(StartJobs.expand(JobSupport.explorer().getTree().getItems()[0])[0]);
      TreeItem schema = item(fd, "Schema");
      TreeItem catalog = item(fd, "Catalog");
      // Baseline before any preference changes: Catalog has no Aps child and Schema has just the
      // NameSpace child.
      assertFalse(types(StartJobs.expand(catalog)).contains("Aps"));
      assertEquals(List.of("NameSpace"), types(StartJobs.expand(schema)));

      // The lambda runs while the modal Preferences dialog is open, and it must end by closing the
      // dialog so the action's run returns.
      dialog(action(IWorkbenchActionConstants.M_WINDOW, ActionFactory.PREFERENCES.getId()), PreferenceDialog.class, d -> {
         List<Button> core = choices(page(d, "com.dorvevik.assist.core.preferences"));
         // The first button mirrors the current connection mode and is shown disabled; the core
         // page has six radio and check buttons in all.
         assertEquals(CorePlugin.isConnectionModeReadWrite() ? "Read-write" : "Read-only", core.get(0).getText());
         assertFalse(core.get(0).isEnabled());
         assertEquals(6, core.size());
         // The Neutral radio is released before the Java radio is chosen, so the last Selection
         // event the page gets is for Java.
         press(core.get(3), false);  // Neutral -> Java, as a click sends it
         press(core.get(2), true);
         for (String page : List.of("administration", "schema"))
         {
            // Each child page is found by its id nested under the core page's id with a slash, and
            // every check box on it is turned on.
            for (Button check : choices(page(d, "com.dorvevik.assist.core.preferences/com.dorvevik.assist." + page
                  + ".preferences")))
            {
               press(check, true);
            }
         }
         // The default button stores the pages' values and closes the dialog, which ends the
         // action's run.
         press(d.getShell().getDefaultButton(), true);
      });
      // The items read here are the ones expanded before the dialog opened; they already show the
      // new children without being expanded again, so the saved preferences refreshed the explorer
      // in place.
      assertEquals(CorePlugin.JAVA_LANGUAGE, CorePlugin.getDefault().getPreferenceStore().getString("language"));
      assertTrue(types(catalog.getItems()).contains("Aps"));
      assertEquals(List.of("Module"), types(schema.getItems()));
      // With Java chosen, the node under Module is labelled as a package, and its two class
      // children each hold one Shape.
      TreeItem nameSpace = StartJobs.expand(schema.getItems()[0])[0];
      assertTrue(nameSpace.getText().startsWith("Package"), nameSpace.getText());
      TreeItem[] classes = StartJobs.expand(nameSpace);
      assertEquals(List.of("Class", "Class"), types(classes));
      assertEquals(List.of("Shape"), types(StartJobs.expand(classes[0])));

      // Writing neutral straight into the store, with no dialog, relabels the same item as
      // Namespace, so a store change alone is enough to update the label.
      CorePlugin.getDefault().getPreferenceStore().setValue("language", CorePlugin.NEUTRAL_LANGUAGE);
      assertTrue(nameSpace.getText().startsWith("Namespace"), nameSpace.getText());
   }

   /** G.79: the window showed the welcome page at start; Help > Welcome opens it again; showWelcome is kept on dispose. */
   @Test
   public void g79WelcomeShownAtStartAndFromHelp() throws Exception
   {
      IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
      // Start state: the welcome preference is on and the intro shown is the program's own welcome
      // part.
      assertTrue(CorePlugin.getDefault().getPreferenceStore().getBoolean(CorePlugin.SHOWWELCOME_PREFERENCE));
      assertTrue(intro.getIntro() instanceof WelcomeIntroPart);
      // With the intro closed, disposing the Help > Welcome action is expected to write false into
      // showWelcome.
      intro.closeIntro(intro.getIntro());
      IAction welcome = action(IWorkbenchActionConstants.M_HELP, "com.dorvevik.assist.rcp.showintro");
      ((IWorkbenchAction) welcome).dispose();
      assertFalse(CorePlugin.getDefault().getPreferenceStore().getBoolean(CorePlugin.SHOWWELCOME_PREFERENCE));

      // Running the action again opens the welcome part in full view, not standby.
      welcome.run();
      IIntroPart part = intro.getIntro();
      assertTrue(part instanceof WelcomeIntroPart);
      assertFalse(intro.isIntroStandby(part));
      ((IWorkbenchAction) welcome).dispose();
      // Disposed again while the intro is open, the action stores true, the value the test started
      // with; closing the intro then leaves no intro open.
      assertTrue(CorePlugin.getDefault().getPreferenceStore().getBoolean(CorePlugin.SHOWWELCOME_PREFERENCE));
      intro.closeIntro(part);
   }

   /** G.80: Exit, About, Help Contents, New Window, Navigate Back and Forward. */
   @Test
   public void g80StandardActions() throws Exception
   {
      // Quit is only checked for being enabled, since running it would end the program these tests
      // run in.
      assertTrue(action(IWorkbenchActionConstants.M_FILE, ActionFactory.QUIT.getId()).isEnabled());
      // The handler closes the About dialog itself so the action's run can return.
      dialog(action(IWorkbenchActionConstants.M_HELP, ActionFactory.ABOUT.getId()), Dialog.class, d -> {
         assertEquals("About Back end", d.getShell().getText());
         assertTrue(widgets(d.getShell(), StyledText.class).get(0).getText().contains("object database federation"));
         d.close();
      });
      action(IWorkbenchActionConstants.M_HELP, ActionFactory.HELP_CONTENTS.getId()).run();

      IWorkbenchWindow first = window();
      action(IWorkbenchActionConstants.M_WINDOW, ActionFactory.OPEN_NEW_WINDOW.getId()).run();
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      assertEquals(2, windows.length);
      // The new window is picked out by identity rather than by its position in the array.
      IWorkbenchWindow second = windows[0] == first ? windows[1] : windows[0];
      // The new window's File menu is filled the same way, so it also holds the fdopen action.
      assertNotNull(action(second, IWorkbenchActionConstants.M_FILE, a -> "com.dorvevik.assist.rcp.fdopen".equals(a.getId())));
      // Opening the new window opens no intro part.
      assertNull(PlatformUI.getWorkbench().getIntroManager().getIntro());
      assertTrue(second.close());
      // Reactivating the first window makes window() and page() refer to it again for the rest of
      // the test.
      first.getShell().setActive();

      // Opening the Fd editor and then the Schema editor, with a spin after each, builds the
      // navigation history that Back and Forward walk.
      IModelComponent fd = JobSupport.fd();
      CorePlugin.openEditor(fd, true);
      JobSupport.spin();
      IEditorPart fdEditor = page().getActiveEditor();
      CorePlugin.openEditor(JobSupport.child(fd, "Schema"), true);
      JobSupport.spin();
      IEditorPart schemaEditor = page().getActiveEditor();
      assertFalse(fdEditor == schemaEditor);
      // Back returns to the Fd editor, and Forward then returns to the Schema editor.
      action(IWorkbenchActionConstants.M_NAVIGATE, ActionFactory.BACKWARD_HISTORY.getId()).run();
      JobSupport.spin();
      assertEquals(fdEditor, page().getActiveEditor());
      action(IWorkbenchActionConstants.M_NAVIGATE, ActionFactory.FORWARD_HISTORY.getId()).run();
      JobSupport.spin();
      assertEquals(schemaEditor, page().getActiveEditor());
   }

   /** G.81: File > Switch Workspace (cancelled: nothing saved, no restart) and Window > Show Problems View. */
   @Test
   public void g81SwitchWorkspaceAndProblemsView() throws Exception
   {
      action(IWorkbenchActionConstants.M_WINDOW, "org.eclipse.ui.views.ProblemView").run();
      assertNotNull(page().findView("org.eclipse.ui.views.ProblemView"));

      // The Switch Workspace action is picked by its type rather than by an id.
      dialog(action(window(), IWorkbenchActionConstants.M_FILE, a -> a instanceof SelectWorkspaceAction),
            SelectWorkspaceDialog.class, d -> {
               Button cancel = JobSupport.button(d.getShell(), "Cancel");
               press(cancel, true);
            });
      // After Cancel no workspace is recorded, and the workbench is not closing for a restart.
      assertNull(SelectWorkspaceDialog.getLastWorkspace());
      assertFalse(PlatformUI.getWorkbench().isClosing());
   }

   // ------------------------------------------------------------------------------------------ helpers ----

   private static IWorkbenchWindow window()
   {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
   }

   private static IWorkbenchPage page()
   {
      // Every test and helper acts on the active page of the active window.
      return window().getActivePage();
   }

   /** The action of the given id in the menu of the given id of the active window. */
   private static IAction action(String menuId, String id)
   {
      return action(window(), menuId, a -> id.equals(a.getId()));
   }

   /** The first action the test accepts in the menu of the given id, as ApplicationActionBarAdvisor filled it. */
   private static IAction action(IWorkbenchWindow window, String menuId, Predicate<IAction> which)
   {
      // The menu bar manager is reached through the WorkbenchWindow class, not the
      // IWorkbenchWindow interface; a missing menu id ends the test with a NullPointerException.
      IMenuManager menu = (IMenuManager) ((WorkbenchWindow) window).getMenuBarManager().find(menuId);
      for (IContributionItem item : menu.getItems())
      {
         // Only action-backed items are tested, so separators, group markers and sub-menus are
         // skipped.
         if (item instanceof ActionContributionItem && which.test(((ActionContributionItem) item).getAction()))
         {
            return ((ActionContributionItem) item).getAction();
         }
      }
      // Reaching the end means no action-backed item in the menu matched.
      throw new AssertionError("no such action in the " + menuId + " menu");
   }

   /**
    * Runs an action that opens a modal dialog of the given type; once the dialog is up, the handler checks
    * and closes it.
    */
   private static <D extends Window> void dialog(IAction action, Class<D> type, Consumer<D> handler)
   {
      Display display = Display.getCurrent();
      // These one-element arrays let the lambda change values the caller reads afterwards, and
      // poll[0] lets the runnable reschedule itself.
      Throwable[] failure = new Throwable[1];
      boolean[] handled = new boolean[1];
      Runnable[] poll = new Runnable[1];
      poll[0] = () -> {
         for (Shell shell : display.getShells())
         {
            // The handled flag keeps the handler to one call, even if a poll is still pending
            // after the dialog has been handed over.
            if (type.isInstance(shell.getData()) && !handled[0])
            {
               handled[0] = true;
               D dialog = type.cast(shell.getData());
               try
               {
                  // A throwing handler leaves the dialog open, so it is closed here to let the
                  // blocked action.run return; the error is kept and rethrown afterwards.
                  handler.accept(dialog);
               }
               catch (Throwable e)
               {
                  failure[0] = e;
                  dialog.close();
               }
               return;
            }
         }
         // No dialog yet, so the poll is scheduled again 100 ms later and keeps repeating until
         // the dialog's shell appears.
         display.timerExec(100, poll[0]);
      };
      // The first poll is scheduled before run because run blocks inside the dialog's event loop,
      // and that loop still fires display timers.
      display.timerExec(100, poll[0]);
      action.run();
      // A negative delay cancels any poll still pending, as when the action returned without
      // opening a dialog.
      display.timerExec(-1, poll[0]);
      if (failure[0] != null)
      {
         throw new AssertionError(failure[0]);
      }
      // If run returned without the dialog ever being seen, handled is still false and the test
      // fails here.
      assertTrue(handled[0], "no dialog opened");
   }

   /** Shows the preference page of the given path in the dialog; returns its control. */
   private static Control page(PreferenceDialog dialog, String path)
   {
      // Nodes are found by their ids joined with slashes, so child pages are reached through the
      // core page's id.
      IPreferenceNode node = dialog.getPreferenceManager().find(path);
      assertNotNull(node, path);
      // Selecting the node makes the dialog create and show the page, so its control exists before
      // it is returned.
      dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
      return node.getPage().getControl();
   }

   /** Sets a button the way a click does. */
   private static void press(Button button, boolean selected)
   {
      // setSelection alone sends no event, so the Selection listeners are called by hand, as a
      // click would call them.
      button.setSelection(selected);
      button.notifyListeners(SWT.Selection, new Event());
   }

   /** The ids of the project's items in the tree's context menu, shown for the selection. */
   private static Set<String> contributions(Tree tree)
   {
      Menu menu = tree.getMenu();
      // The Show event lets the menu's listeners fill it for the current selection, and the Hide
      // event afterwards matches it.
      menu.notifyListeners(SWT.Show, new Event());
      // A TreeSet keeps the ids sorted and without duplicates, so two menus compare equal whatever
      // their item order.
      Set<String> ids = new TreeSet<>();
      for (MenuItem item : menu.getItems())
      {
         if (item.getData() instanceof IContributionItem && ((IContributionItem) item.getData()).getId() != null
               && ((IContributionItem) item.getData()).getId().startsWith("com.dorvevik.assist."))
         {
            ids.add(((IContributionItem) item.getData()).getId());
         }
      }
      menu.notifyListeners(SWT.Hide, new Event());
      return ids;
   }

   /** The radio buttons and check boxes of a preference page: its field editors. */
   private static List<Button> choices(Control page)
   {
      // The bitmask keeps only radio and check buttons, which leaves out push buttons such as
      // Restore Defaults and Apply.
      return widgets(page, Button.class).stream().filter(b -> (b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0).toList();
   }

   private static TreeItem item(TreeItem[] items, String type)
   {
      // Items are matched by their data's toString, such as "Data"; get() fails the test if none
      // matches.
      return Arrays.stream(items).filter(i -> i.getData().toString().equals(type)).findFirst().get();
   }

   private static List<String> types(TreeItem[] items)
   {
      // Data names are given in tree order, so tests can compare them against exact lists.
      return Arrays.stream(items).map(i -> i.getData().toString()).toList();
   }
}
