package com.dorvevik.assist.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature (CorePlugin.NATURE_ID) that marks a workspace project as an FD project. It adds no
 * builders.
 */
public class ObjectivityNature implements IProjectNature
{
   private IProject mProject;

   public void configure()
   {
   }

   public void deconfigure()
   {
   }

   public IProject getProject()
   {
      return mProject;
   }

   public void setProject(IProject project)
   {
      mProject = project;
   }
}
