/*
 * Drives the administration actions and editors on the shared federation from JobSupport and
 * AdminSupport, then checks the catalog model and, for each write, the model read again through
 * reconnected(). That second read makes a change kept only in memory fail the test. Each test
 * makes its own APs and databases under distinct names (ap13, db19 and so on), so tests don't see
 * each other's items. The AP named jobs, with id 65535, receives the first image of each new
 * database.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.AdminSupport.addAp;
import static com.dorvevik.assist.tests.AdminSupport.addDb;
import static com.dorvevik.assist.tests.AdminSupport.catalog;
import static com.dorvevik.assist.tests.AdminSupport.chooseAp;
import static com.dorvevik.assist.tests.AdminSupport.fdDir;
import static com.dorvevik.assist.tests.AdminSupport.imageAps;
import static com.dorvevik.assist.tests.AdminSupport.names;
import static com.dorvevik.assist.tests.AdminSupport.open;
import static com.dorvevik.assist.tests.AdminSupport.reconnected;
import static com.dorvevik.assist.tests.AdminSupport.row;
import static com.dorvevik.assist.tests.AdminSupport.run;
import static com.dorvevik.assist.tests.AdminSupport.texts;
import static com.dorvevik.assist.tests.JobSupport.child;
import static com.dorvevik.assist.tests.JobSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.administration.actions.AddApActionDelegate;
import com.dorvevik.assist.administration.actions.AddDbActionDelegate;
import com.dorvevik.assist.administration.actions.DeleteApsActionDelegate;
import com.dorvevik.assist.administration.actions.DeleteDbImagesActionDelegate;
import com.dorvevik.assist.administration.actions.DeleteDbsActionDelegate;
import com.dorvevik.assist.administration.actions.EditApActionDelegate;
import com.dorvevik.assist.administration.actions.EditDbImageActionDelegate;
import com.dorvevik.assist.administration.actions.MarkOfflineActionDelegate;
import com.dorvevik.assist.administration.actions.MarkOnlineActionDelegate;
import com.dorvevik.assist.administration.actions.ReplicateDbImageActionDelegate;
import com.dorvevik.assist.administration.actions.SetReadOnlyActionDelegate;
import com.dorvevik.assist.administration.actions.SetReadWriteActionDelegate;
import com.dorvevik.assist.administration.editors.ApsEditor;
import com.dorvevik.assist.administration.editors.DbImagesEditor;
import com.dorvevik.assist.administration.editors.DbsEditor;
import com.dorvevik.assist.administration.editors.FdEditor;
import com.dorvevik.assist.administration.editors.HostsEditor;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The Fd editor and the catalog jobs (APs, databases, database images, hosts), run from the
 * context menu's actions and the editors, each checked in the program and, where it writes the federation, after
 * connecting again.
 */
public class AdminJobs
{
   /** The Fd editor shows the FD's properties, its initial AP's locations and the licence oolicense prints. */
   @Test
   public void fdEditorShowsTheFdAndItsLicence() throws Exception
   {
      IDomComponent fd = (IDomComponent) JobSupport.fd();
      ModelComponentEditor editor = open(fd);
      assertTrue(editor instanceof FdEditor);
      // shown collects the texts the editor area displays, so the loop below only checks that each
      // attribute value appears somewhere, not in which field.
      List<String> shown = AdminSupport.shown(editor.getEditorArea());
      for (String attribute : new String[] {"systemName", "number", "pageSize"})
      {
         assertTrue(shown.contains(fd.getAttribute(attribute)), attribute + " in " + shown);
      }
      // The row keyed by the boot file path must carry that same path in its column 2.
      String bootFile = JobSupport.project().getBootFile();
      assertEquals(bootFile, row(editor, bootFile).get(2));
      // The licence field is compared with the trimmed stdout of the same command, and it must be
      // the last Text widget in the editor area for texts.get(size - 1) to find it.
      String licence = ProcessRunner.run(new String[] {"oolicense", "-notitle", bootFile}).getStdout().trim();
      List<Text> texts = JobSupport.widgets(editor.getEditorArea(), Text.class);
      assertEquals(licence, texts.get(texts.size() - 1).getText());
   }

   /** The hosts view lists every host of the catalog with the lock server and AMS checks run on each. */
   @Test
   public void hostsEditorChecksTheServersOfEachHost() throws Exception
   {
      // Field 0 is the AP name and field 5 its host; ".invalid" is a reserved top-level domain
      // that never resolves, so the server checks on that host come out negative.
      run(new AddApActionDelegate(), child(catalog(), "Aps"), page -> {
         texts(page).get(0).setText("ap11");
         texts(page).get(5).setText("nohost.invalid");
      });
      ModelComponentEditor editor = open(child(catalog(), "Hosts"));
      assertTrue(editor instanceof HostsEditor);
      String local = InetAddress.getLocalHost().getHostName();
      // The checks finish after the editor opens, so the test polls until none of the three cells
      // watched still reads NA or checking. Only column 3 of the unreachable host is watched,
      // because its column 4 is expected to stay NA.
      AdminSupport.await(() -> !String.join(",", row(editor, local).get(3), row(editor, local).get(4),
            row(editor, "nohost.invalid").get(3)).matches(".*(NA|checking).*"));
      // Columns 3 and 4 hold the lock server and AMS results; the local host passes both.
      assertEquals(List.of("Yes", "Yes"), row(editor, local).subList(3, 5));
      assertEquals(List.of("No", "NA"), row(editor, "nohost.invalid").subList(3, 5));
   }

   /** The APs editor lists each AP with its id, weight and state. */
   @Test
   public void apsEditorListsTheAps() throws Exception
   {
      ModelComponentEditor editor = open(child(catalog(), "Aps"));
      assertTrue(editor instanceof ApsEditor);
      // The row keyed by "65535" reads: an empty first column, name jobs, id 65535, weight 1 and
      // on-line state.
      assertEquals(List.of("", "jobs", "65535", "1", "on-line"), row(editor, "65535"));
   }

   /** Add AP appends an on-line AP with a new id, its files in the folder given. */
   @Test
   public void addApAppendsAnOnlineAp() throws Exception
   {
      IModelComponent aps = child(catalog(), "Aps");
      run(new AddApActionDelegate(), aps, page -> {
         // Only the name is set; every other field keeps the default the page offers.
         texts(page).get(0).setText("ap13");
         // Every label stands in the first column of the grid, beside its own field.
         assertEquals(1, JobSupport.widgets((Composite) page.getControl(), Label.class).stream()
               .filter(label -> (label.getStyle() & SWT.RIGHT) != 0).map(label -> label.getBounds().x).distinct().count());
      });
      IDomComponent ap = find(aps, "systemName", "ap13");
      assertEquals("true", ap.getAttribute("isOnline"));
      // The new AP must get an id of its own, not the 65535 of jobs.
      assertNotEquals("65535", ap.getAttribute("id"));
      // With no folder typed, the system file defaults to the AP name plus ".ap" in the federation
      // folder.
      assertEquals(fdDir().resolve("ap13.ap").toString(), ap.getAttribute("sysDbFile"));

      IDomComponent stored = find(child(reconnected(), "Aps"), "systemName", "ap13");
      // Matching ids after reconnecting show the id written to the federation is the same one the
      // model showed.
      assertEquals(ap.getAttribute("id"), stored.getAttribute("id"));
   }

   /** Edit AP runs oochange with what changed: here the weight and the journal folder. */
   @Test
   public void editApChangesTheApThroughOochange() throws Exception
   {
      IDomComponent ap = addAp("ap14");
      String host = ap.getAttribute("bootFileHost");
      // The journal folder exists on disk before it is typed in.
      String journal = Files.createDirectories(fdDir().resolve("journal14")).toString();
      run(new EditApActionDelegate(), ap, page -> {
         // Field 4 is the journal folder and field 6 the weight.
         texts(page).get(4).setText(journal);
         texts(page).get(6).setText("7");
      });
      assertEquals("7", ap.getAttribute("partitionWeight"));

      IDomComponent stored = find(child(reconnected(), "Aps"), "systemName", "ap14");
      // bootFileHost, which was not edited, must read back unchanged alongside the two edited
      // values.
      assertEquals(List.of("7", journal, host), Arrays.asList(stored.getAttribute("partitionWeight"),
            stored.getAttribute("jnlDir"), stored.getAttribute("bootFileHost")));
   }

   /** Deleting an AP deletes its images; a database whose only image was there goes, with its data. */
   @Test
   public void deleteApTakesItsImagesAndTheDatabasesOnlyThere() throws Exception
   {
      IDomComponent ap = addAp("ap15");
      IModelComponent dbs = child(catalog(), "Dbs");
      // only15 gets its single image in ap15, while shared15 starts in jobs and is then replicated
      // into ap15, giving it two images.
      run(new AddDbActionDelegate(), dbs, page -> {
         texts(page).get(0).setText("only15");
         chooseAp(page, "ap15");
      });
      IDomComponent shared = addDb(dbs, "shared15");
      run(new ReplicateDbImageActionDelegate(), shared.getChildren(true)[0], page -> chooseAp(page, "ap15"));
      assertEquals(2, shared.getChildren(true).length);

      run(new DeleteApsActionDelegate(), ap, null);
      assertNull(find(child(catalog(), "Aps"), "systemName", "ap15"));
      // only15 must be gone from the Dbs list and from the Data node, since its only image was in
      // ap15.
      assertFalse(names(dbs).contains("only15"));
      assertFalse(names(child(JobSupport.fd(), "Data")).contains("only15"));
      // shared15 survives and keeps just its jobs image.
      assertEquals(List.of("jobs"), imageAps(shared));

      IModelComponent catalog = reconnected();
      assertFalse(names(child(catalog, "Dbs")).contains("only15"));
      assertFalse(names(child(JobSupport.fd(), "Data")).contains("only15"));
      assertEquals(List.of("jobs"), imageAps(find(child(catalog, "Dbs"), "systemName", "shared15")));
   }

   /** Mark Offline and Mark Online set the AP's state. */
   @Test
   public void markApOfflineAndOnline() throws Exception
   {
      IDomComponent ap = addAp("ap16");
      run(new MarkOfflineActionDelegate(), ap, null);
      assertEquals("false", ap.getAttribute("isOnline"));
      // The AP is looked up again in the reconnected catalog, so Mark Online below acts on that
      // fresh model.
      ap = find(child(reconnected(), "Aps"), "systemName", "ap16");
      assertEquals("false", ap.getAttribute("isOnline"));

      run(new MarkOnlineActionDelegate(), ap, null);
      assertEquals("true", find(child(reconnected(), "Aps"), "systemName", "ap16").getAttribute("isOnline"));
   }

   /** The databases editor lists each database with its oid, read-only state and page size. */
   @Test
   public void dbsEditorListsTheDatabases() throws Exception
   {
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db18");
      ModelComponentEditor editor = open(child(catalog(), "Dbs"));
      assertTrue(editor instanceof DbsEditor);
      // Columns read: an empty first cell, the oid, the name, the read-only flag (false for a new
      // database) and the page size.
      assertEquals(List.of("", db.getAttribute("oid"), "db18", "false", db.getAttribute("pageSize")),
            row(editor, "db18"));
   }

   /** Add Database (here on the Data node) creates the database, its image in the boot AP and its data. */
   @Test
   public void addDbCreatesTheDatabaseItsImageAndItsData() throws Exception
   {
      // The database is added from the Data node rather than the catalog's Dbs.
      IDomComponent db = addDb(child(JobSupport.fd(), "Data"), "db19");
      String oid = db.getAttribute("oid");
      // The oid has a first number of 1 or more followed by -0-0-0, for example 3-0-0-0.
      assertTrue(oid.matches("[1-9][0-9]*-0-0-0"), oid);
      IDomComponent image = (IDomComponent) db.getChildren(true)[0];
      // The first image shares the database's oid, sits in jobs with weight 1, and its file is
      // named database.AP.DB in the federation folder, here db19.jobs.DB.
      assertEquals(List.of(oid, "jobs", "1", fdDir().resolve("db19.jobs.DB").toString()), Arrays.asList(
            image.getAttribute("oid"), image.getAttribute("apSystemName"), image.getAttribute("weight"),
            image.getAttribute("file")));
      assertEquals("db19", find(child(JobSupport.fd(), "Data"), "oid", oid).getAttribute("systemName"));

      IModelComponent catalog = reconnected();
      // After reconnecting, the database still has exactly one image.
      assertEquals(1, find(child(catalog, "Dbs"), "oid", oid).getChildren(true).length);
      assertEquals("db19", find(child(JobSupport.fd(), "Data"), "oid", oid).getAttribute("systemName"));
   }

   /** Deleting a database removes it from the catalog and from Data. */
   @Test
   public void deleteDbRemovesItAndItsData() throws Exception
   {
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db20");
      // The new component belongs to the same project JobSupport uses.
      assertEquals(JobSupport.project(), db.getFdProject());
      String oid = db.getAttribute("oid");
      run(new DeleteDbsActionDelegate(), db, null);
      // The database must disappear both from the catalog's Dbs and from the Data node, checked by
      // oid.
      assertNull(find(child(catalog(), "Dbs"), "oid", oid));
      assertNull(find(child(JobSupport.fd(), "Data"), "oid", oid));

      assertNull(find(child(reconnected(), "Dbs"), "oid", oid));
      assertNull(find(child(JobSupport.fd(), "Data"), "oid", oid));
   }

   /** Set Read-Only and Set Read-Write change the database, and its data follows. */
   @Test
   public void setDbReadOnlyAndReadWrite() throws Exception
   {
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db21");
      String oid = db.getAttribute("oid");
      run(new SetReadOnlyActionDelegate(), db, null);
      assertEquals("true", db.getAttribute("isReadOnly"));
      // From here on, db is the reconnected copy, so Set Read-Write below acts on that model and
      // the Data node must follow it too.
      db = find(child(reconnected(), "Dbs"), "oid", oid);
      assertEquals("true", db.getAttribute("isReadOnly"));
      assertEquals("true", find(child(JobSupport.fd(), "Data"), "oid", oid).getAttribute("isReadOnly"));

      run(new SetReadWriteActionDelegate(), db, null);
      assertEquals("false", db.getAttribute("isReadOnly"));
      assertEquals("false", find(child(JobSupport.fd(), "Data"), "oid", oid).getAttribute("isReadOnly"));
   }

   /** The database images editor lists each image with its AP, weight, host and file. */
   @Test
   public void dbImagesEditorListsTheImages() throws Exception
   {
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db22");
      IDomComponent image = (IDomComponent) db.getChildren(true)[0];
      ModelComponentEditor editor = open(child(catalog(), "DbImages"));
      assertTrue(editor instanceof DbImagesEditor);
      // Columns read: an empty first cell, the oid, the database name, the AP, the weight 1, the
      // host and the file.
      assertEquals(List.of("", db.getAttribute("oid"), "db22", "jobs", "1", image.getAttribute("host"),
            image.getAttribute("file")), row(editor, "db22"));
   }

   /** Editing an image sets its weight and moves it (oochangedb) to another folder. */
   @Test
   public void editDbImageChangesWeightAndLocation() throws Exception
   {
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db23");
      String oid = db.getAttribute("oid");
      String moved = Files.createDirectories(fdDir().resolve("moved23")).toString();
      run(new EditDbImageActionDelegate(), db.getChildren(true)[0], page -> {
         // Field 2 is the folder and field 3 the weight.
         texts(page).get(2).setText(moved);
         texts(page).get(3).setText("9");
      });
      // Only the folder changes; the file keeps its name db23.jobs.DB.
      String file = moved + File.separator + "db23.jobs.DB";
      // The image is fetched from the database again after the action rather than reused.
      IDomComponent image = (IDomComponent) db.getChildren(true)[0];
      assertEquals(List.of("9", file), Arrays.asList(image.getAttribute("weight"), image.getAttribute("file")));

      image = (IDomComponent) find(child(reconnected(), "Dbs"), "oid", oid).getChildren(true)[0];
      assertEquals(List.of("9", file), Arrays.asList(image.getAttribute("weight"), image.getAttribute("file")));
   }

   /** Replicating an image (from the images list) adds one in an AP that has none of the database yet. */
   @Test
   public void replicateDbImageAddsAnImageInAnotherAp() throws Exception
   {
      addAp("ap24");
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db24");
      // A second database, db24b, is added so the images list holds more than one row.
      addDb(child(catalog(), "Dbs"), "db24b");
      String oid = db.getAttribute("oid");
      ModelComponentEditor editor = open(child(catalog(), "DbImages"));
      // The action starts from the image as listed under DbImages, not from under the database.
      IModelComponent listed = find(child(catalog(), "DbImages"), "oid", oid);
      run(new ReplicateDbImageActionDelegate(), listed, page -> {
         Combo aps = JobSupport.widgets((Composite) page.getControl(), Combo.class).get(0);
         // The AP combo must not offer jobs, since db24 already has an image there.
         assertFalse(Arrays.asList(aps.getItems()).contains("jobs"));
         chooseAp(page, "ap24");
      });
      IDomComponent replica = find(db, "apSystemName", "ap24");
      // The replica keeps the oid and its file follows the database.AP.DB rule, here db24.ap24.DB.
      assertEquals(List.of(oid, fdDir().resolve("db24.ap24.DB").toString()), Arrays.asList(
            replica.getAttribute("oid"), replica.getAttribute("file")));
      // The editor opened before the replication shows the new row, so the list refreshes without
      // reopening.
      assertEquals("db24", row(editor, "ap24").get(2));

      assertEquals(List.of("jobs", "ap24"), imageAps(find(child(reconnected(), "Dbs"), "oid", oid)));
   }

   /** Deleting an image leaves the database its others; deleting its last image deletes it and its data. */
   @Test
   public void deleteDbImagesDropsTheDatabaseWithItsLastImage() throws Exception
   {
      addAp("ap25");
      IDomComponent db = addDb(child(catalog(), "Dbs"), "db25");
      String oid = db.getAttribute("oid");
      // The image is replicated first so the database has two images before any deletion.
      run(new ReplicateDbImageActionDelegate(), db.getChildren(true)[0], page -> chooseAp(page, "ap25"));

      // Deleting the jobs image leaves only the ap25 one, both in memory and after reconnecting.
      run(new DeleteDbImagesActionDelegate(), find(db, "apSystemName", "jobs"), null);
      assertEquals(List.of("ap25"), imageAps(db));
      db = find(child(reconnected(), "Dbs"), "oid", oid);
      assertEquals(List.of("ap25"), imageAps(db));

      // Deleting the last image, on the reconnected model, takes the database out of Dbs and Data,
      // checked in memory and again after reconnecting.
      run(new DeleteDbImagesActionDelegate(), db.getChildren(true)[0], null);
      assertNull(find(child(catalog(), "Dbs"), "oid", oid));
      assertNull(find(child(JobSupport.fd(), "Data"), "oid", oid));
      assertNull(find(child(reconnected(), "Dbs"), "oid", oid));
      assertNull(find(child(JobSupport.fd(), "Data"), "oid", oid));
   }
}
