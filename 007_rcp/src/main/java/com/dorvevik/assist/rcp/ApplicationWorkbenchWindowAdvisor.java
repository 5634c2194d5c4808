package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.CorePlugin;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.intro.IIntroManager;

/**
 * Configures each workbench window: its menus and tool bar come from ApplicationActionBarAdvisor.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
   // Workbench configurer data key set once the first window has decided about the intro.
   private static final String INTRO_OPENED = "com.dorvevik.assist.rcp.introOpened";

   public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
   {
      super(configurer);
   }

   public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
   {
      return new ApplicationActionBarAdvisor(configurer);
   }

   public void preWindowOpen()
   {
      IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
      configurer.setShowCoolBar(true);
      configurer.setShowStatusLine(true);
      configurer.setTitle("Back end");
   }

   /**
    * Shows the intro at start while core's showWelcome preference is true. ShowWelcomeAction
    * stores on exit whether the intro was still open. Later windows of the session don't show it.
    */
   public void openIntro()
   {
      IWorkbenchConfigurer workbenchConfigurer = getWindowConfigurer().getWorkbenchConfigurer();
      if (workbenchConfigurer.getData(INTRO_OPENED) != null)
         return;
      workbenchConfigurer.setData(INTRO_OPENED, Boolean.TRUE);

      IIntroManager introManager = workbenchConfigurer.getWorkbench().getIntroManager();
      if (introManager.hasIntro()
            && CorePlugin.getDefault().getPreferenceStore().getBoolean(CorePlugin.SHOWWELCOME_PREFERENCE))
         introManager.showIntro(getWindowConfigurer().getWindow(), false);
   }
}
