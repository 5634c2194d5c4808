/*
 * Builds the database page with a TestAdministrationPlugin that sets showAPs and with mocked AP
 * data holding one AP named ap1. Each case breaks a single Text field, found by child order, and
 * checks completion and messages. Other tests cover the weight bounds, an existing database file
 * and the page without APs.
 */
package com.dorvevik.assist.administration.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.administration.TestAdministrationPlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
 * The checks of the database page on bad input. Needs an X display (Xvfb).
 */
class DbSpecificationWizardPageTest
{
   /**
    * Positions in mTexts with showAPs on; without APs only three Text fields exist.
    */
   private static final int NAME = 0, HOST = 1, DIR = 2, WEIGHT = 3;

   @TempDir
   Path mDir;

   private Shell mShell;
   private DbSpecificationWizardPage mPage;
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

   /** A page for a new database in AP ap1, filled with valid values: name Sales, the local host, mDir. */
   private void createPage(boolean newDb, boolean newImage, boolean showAPs) throws Exception
   {
      // Must come before the page is built, since the showAPs value it stores decides which fields
      // the page shows.
      new TestAdministrationPlugin(showAPs);
      IDomComponent ap = mock(IDomComponent.class);
      when(ap.getAttribute("systemName")).thenReturn("ap1");
      IDomComponent aps = mock(IDomComponent.class);
      // getChildren(true) yields the single AP, so ap1 is the only AP the mocked collection holds.
      when(aps.getChildren(true)).thenReturn(new IModelComponent[] { ap });
      mPage = new DbSpecificationWizardPage(newDb, newImage, aps, null, "Sales", null, mDir.toString(), null,
            "1", "ap1");
      mPage.createControl(mShell);
      mTexts = new ArrayList<Text>();
      for (Control control : ((org.eclipse.swt.widgets.Composite) mPage.getControl()).getChildren())
      {
         if (control instanceof Text)
         {
            mTexts.add((Text) control);
         }
      }
   }

   @ParameterizedTest
   @CsvSource({
      "0, '',      SystemNameEmpty,  false",
      "1, '',      DbHostEmpty,      false",
      "2, '',      DbDirEmpty,       false",
      "2, missing, DbDirNotExist,    true",
      "3, '',      WeightEmpty,      false",
      "3, 12a,     WeightInvalid,    true",
      "3, 0,       WeightOutOfRange, true",
      "3, 65536,   WeightOutOfRange, true" })
   void badInputKeepsThePageIncomplete(int field, String value, String key, boolean isError) throws Exception
   {
      createPage(true, true, true);
      assertTrue(mPage.isPageComplete());

      // An empty directory value is not resolved, so it reaches DbDirEmpty rather than the
      // not-existing check; a non-empty value becomes a path under mDir.
      mTexts.get(field).setText(field == DIR && !value.isEmpty() ? mDir.resolve(value).toString() : value);

      assertFalse(mPage.isPageComplete());
      String text = MessageUtil.getString("DbSpecification." + key);
      assertEquals(isError ? text : null, mPage.getErrorMessage());
      // Empty fields give hints through getMessage and invalid ones give errors. For example, 12a
      // is not a number, and the weight must lie between 1 and 65535.
      assertEquals(isError ? null : text, mPage.getMessage());
   }

   @Test
   void weightRangeIncludesItsBounds() throws Exception
   {
      createPage(true, true, true);
      // 65535 is the upper bound and is accepted, so the range includes its ends.
      mTexts.get(WEIGHT).setText("65535");
      assertTrue(mPage.isPageComplete());
      assertEquals("65535", mPage.getImageWeight());
   }

   @Test
   void anExistingFileBlocksOnlyANewDatabaseOrImage() throws Exception
   {
      // The file name is built as name.AP.DB, so Sales in ap1 gives Sales.ap1.DB, the name the new
      // page checks for.
      assertTrue(new File(mDir.toFile(), "Sales.ap1.DB").createNewFile());

      createPage(true, true, true);
      assertFalse(mPage.isPageComplete());
      assertEquals(MessageUtil.getString("DbSpecification.DbFileExists"), mPage.getErrorMessage());
      mShell.dispose();

      // editing an image: the name field is off and its file exists already
      mShell = new Shell(Display.getDefault());
      createPage(false, false, true);
      mTexts.get(NAME).setText("");
      // Clearing the name still leaves the page complete with no error, so neither the empty-name
      // check nor the file check applies when editing.
      assertTrue(mPage.isPageComplete());
      assertNull(mPage.getErrorMessage());
   }

   @Test
   void withoutAPsTheFileNameUsesTheGivenApAndTheWeightDefaults() throws Exception
   {
      // Without APs the page has no weight field, takes ap1 from the constructor for the file name
      // and reports weight 1.
      createPage(true, true, false);
      assertEquals(3, mTexts.size());
      assertTrue(mPage.isPageComplete());
      assertEquals(mDir + File.separator + "Sales.ap1.DB", mPage.getDbFile());
      assertEquals("ap1", mPage.getApSystemName());
      assertEquals("1", mPage.getImageWeight());
   }
}
