package com.dorvevik.assist.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.model.project.FdProject;

import java.util.Arrays;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/**
 * The program started on a boot file shows its project in the explorer; expanding it connects and
 * shows the Fd with its Schema, Catalog and Data nodes.
 */
public class StartJobs
{
   /** Expands an explorer item the way a user's click does, so the tree's own expand handling runs. */
   static TreeItem[] expand(TreeItem item)
   {
      Event event = new Event();
      event.item = item;
      item.getParent().notifyListeners(SWT.Expand, event);
      item.setExpanded(true);
      JobSupport.spin();
      return item.getItems();
   }

   @Test
   public void explorerShowsTheConnectedFd() throws Exception
   {
      IViewPart explorer = JobSupport.view("com.dorvevik.assist.core.views.FdExplorer");
      TreeViewer viewer = (TreeViewer) explorer.getSite().getSelectionProvider();
      TreeItem[] projects = viewer.getTree().getItems();
      assertEquals(1, projects.length);
      FdProject project = (FdProject) projects[0].getData();
      assertEquals(JobSupport.project().getBootFile(), project.getBootFile());

      TreeItem[] fd = expand(projects[0]);
      assertTrue(project.testAttribute(project, "isConnected", "true"));
      assertEquals("Fd", fd[0].getData().toString());
      String[] children = Arrays.stream(expand(fd[0])).map(item -> item.getData().toString()).sorted().toArray(String[]::new);
      assertEquals(Arrays.asList("Catalog", "Data", "Schema"), Arrays.asList(children));
   }
}
