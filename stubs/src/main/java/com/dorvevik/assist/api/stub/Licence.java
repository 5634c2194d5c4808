package com.dorvevik.assist.api.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Properties;

/**
 * Stand-in for the licence installed in a federation. objy CreateFd -licensefile F installs the licence file F
 * (key=value lines; "expires" gives the last day, yyyy-mm-dd) beside the federation file, as N.fdb.license; a
 * federation without one has the stand-in's own licence, which never expires. Connecting checks it.
 */
public class Licence
{
   private static File installed(String federationFile)
   {
      return new File(federationFile + ".license");
   }

   public static void install(File bootFile, String licenceFile)
   {
      try
      {
         File installed = installed(Federation.readBootFile(bootFile).getProperty("ooFDDBFileName"));
         Files.copy(new File(licenceFile).toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException e)
      {
         throw new FdException("error: cannot read license file " + licenceFile);
      }
   }

   /** Refuses a federation whose installed licence has expired (or gives no date). */
   public static void check(Federation federation)
   {
      File file = installed(federation.getBootValue("ooFDDBFileName"));
      if (!file.isFile())
         return;
      Properties licence = new Properties();
      try (InputStream in = Files.newInputStream(file.toPath()))
      {
         licence.load(in);
      }
      catch (IOException e)
      {
         throw new FdException("Cannot read the license of federated database " + federation.getFd().get("systemName"));
      }
      String expires = licence.getProperty("expires", "");
      if (expires.compareTo(LocalDate.now().toString()) < 0)
         throw new FdException("The license installed in federated database " + federation.getFd().get("systemName")
               + (expires.length() == 0 ? " gives no expiry date" : " expired on " + expires)
               + "; install a valid license with oolicense");
   }
}
