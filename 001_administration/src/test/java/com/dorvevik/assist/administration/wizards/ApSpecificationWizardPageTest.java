/*
 * Builds the AP page on a real SWT shell with valid values pointing into a temporary folder. It
 * then breaks one Text field at a time, finding the fields by their order among the page's
 * children, and checks completion and the message shown. A second test compares existing files for
 * a new AP against an edited one.
 */
package com.dorvevik.assist.administration.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.wizards.MessageUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The checks of the AP page (core's ApSpecification) on bad input. Needs an X display (Xvfb).
 */
class ApSpecificationWizardPageTest
{
   /**
    * Indices into mTexts in child order; the cases also use 1 and 5, which the expected keys tie
    * to the system database host and the lock server host.
    */
   private static final int NAME = 0, SYSDB_DIR = 2, WEIGHT = 6;

   @TempDir
   Path mDir;

   private Shell mShell;
   private ApSpecificationWizardPage mPage;
   private List<Text> mTexts;

   @BeforeEach
   void setUp()
   {
      mShell = new Shell(Display.getDefault());
   }

   @AfterEach
   void tearDown()
   {
      mShell.dispose();
   }

   /** The page as NewApWizard (newAp) or EditApWizard builds it: AP ap2 on the local host in mDir, weight 1. */
   private void createPage(boolean newAp) throws Exception
   {
      String host = InetAddress.getLocalHost().getHostName();
      // Every host argument is the local host name and every path lies in the empty mDir, so the
      // page starts complete.
      mPage = new ApSpecificationWizardPage("page", "ap2", host, mDir.resolve("ap2.boot").toString(), host,
            mDir.resolve("ap2.ap").toString(), host, mDir.toString(), host, "1", newAp);
      mPage.createControl(mShell);
      mTexts = new ArrayList<Text>();
      // Only Text children are kept, in creation order, which the index constants depend on.
      for (Control control : ((Composite) mPage.getControl()).getChildren())
      {
         if (control instanceof Text)
         {
            mTexts.add((Text) control);
         }
      }
   }

   @ParameterizedTest
   @CsvSource({
      "0, '',      FDNameEmpty,              false",
      "1, '',      SystemDbHostEmpty,        false",
      "2, missing, SystemDbDirNotExist,      true",
      "5, '',      LockServerHostEmpty,      false",
      "6, x1,      PartitionWeightInvalid,   true",
      "6, 0,       PartitionWeightOutOfRange, true",
      "6, 65536,   PartitionWeightOutOfRange, true" })
   void badInputKeepsThePageIncomplete(int field, String value, String key, boolean isError) throws Exception
   {
      createPage(true);
      assertTrue(mPage.isPageComplete());

      // The directory case resolves the value under mDir, e.g. mDir/missing, a folder that does
      // not exist.
      mTexts.get(field).setText(field == SYSDB_DIR ? mDir.resolve(value).toString() : value);

      assertFalse(mPage.isPageComplete());
      String text = MessageUtil.getString("ApSpecification." + key);
      // Empty fields give a hint through getMessage with no error, while invalid values give an
      // error with no hint. The weight accepts 1 to 65535, so 0 and 65536 fail.
      assertEquals(isError ? text : null, mPage.getErrorMessage());
      assertEquals(isError ? null : text, mPage.getMessage());
   }

   @Test
   void aNewApMustNotReuseTheFilesOfAnotherWhileAnEditedOneKeepsItsOwn() throws Exception
   {
      // With ap2.boot and ap2.ap already present, the new page starts incomplete with the boot
      // file error.
      assertTrue(new File(mDir.toFile(), "ap2.boot").createNewFile());
      assertTrue(new File(mDir.toFile(), "ap2.ap").createNewFile());

      createPage(true);
      assertFalse(mPage.isPageComplete());
      assertEquals(MessageUtil.getString("ApSpecification.BootFileExists"), mPage.getErrorMessage());
      mTexts.get(NAME).setText("ap3");
      assertTrue(mPage.isPageComplete());
      // Renaming to ap3 moves the derived system database file to ap3.ap in mDir, which does not
      // exist yet.
      assertEquals(mDir + File.separator + "ap3.ap", mPage.getSystemDb());
      mShell.dispose();

      mShell = new Shell(Display.getDefault());
      createPage(false);
      // For an edited AP the name field is disabled, and its existing files no longer block
      // completion.
      assertFalse(mTexts.get(NAME).isEnabled());
      mTexts.get(WEIGHT).setText("65535");
      assertTrue(mPage.isPageComplete());
      assertEquals("65535", mPage.getPartitionWeight());
   }
}
