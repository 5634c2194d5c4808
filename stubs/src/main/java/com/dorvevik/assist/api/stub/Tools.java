/*
 * Each call imitates one tool: the first argument picks it, the remaining "-name value" words are
 * read by options(), and the last word names the boot file or database where a tool needs one. Any
 * FdException ends as one line on stderr beginning "error" and exit status 1.
 */
package com.dorvevik.assist.api.stub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's command-line tools (objy CreateFd, oofile, oonewdb, oolicense, oocheckls, oocheckams,
 * oochange, oochangedb), run by the scripts of the same names in bin/ as "Tools <tool> <arguments>". They work on the
 * boot and federation files like the engine; messages go to stdout, errors to stderr (exit status 1).
 */
public class Tools
{
   public static void main(String[] args)
   {
      int status = 0;
      try
      {
         String tool = args.length == 0 ? "" : args[0];
         String[] rest = java.util.Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
         // Of these tools, oolicense always fails here, whereas the engine's oolicense prints or
         // installs a licence.
         if (tool.equals("objy") && rest.length > 0 && rest[0].equals("CreateFd"))
            createFd(options(java.util.Arrays.copyOfRange(rest, 1, rest.length)));
         else if (tool.equals("oofile") && rest.length == 1)
            status = fileType(rest[0]);
         else if (tool.equals("oonewdb") && rest.length > 0)
            NewDb.create(options(java.util.Arrays.copyOf(rest, rest.length - 1)), rest[rest.length - 1]);
         else if (tool.equals("oolicense"))
            throw new FdException("Error: no licence can be shown or installed: the licence service is not available");
         else if (tool.equals("oocheckls") && rest.length == 1)
            status = check("The Lock Server", rest[0]);
         else if (tool.equals("oocheckams") && rest.length == 1)
            status = check("AMS", rest[0]);
         else if ((tool.equals("oochange") || tool.equals("oochangedb")) && rest.length > 0)
         {
            Map<String, String> options = options(java.util.Arrays.copyOf(rest, rest.length - 1));
            Federation federation = Federation.open(rest[rest.length - 1]);
            if (tool.equals("oochange"))
               changeAp(federation, options);
            else
               changeDb(federation, options);
         }
         else
            throw new FdException("error: unknown tool or wrong arguments: " + String.join(" ", args));
      }
      catch (FdException e)
      {
         String message = e.getMessage();
         System.err.println(message.toLowerCase().startsWith("error") ? message : "error: " + message);
         status = 1;
      }
      System.exit(status);
   }

   /** "-name value" pairs (a flag without value, like -notitle, maps to ""). */
   private static Map<String, String> options(String[] args)
   {
      Map<String, String> options = new HashMap<String, String>();
      for (int i = 0; i < args.length; i++)
      {
         if (!args[i].startsWith("-"))
            throw new FdException("error: unexpected argument " + args[i]);
         boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
         options.put(args[i].substring(1), hasValue ? args[++i] : "");
      }
      return options;
   }

   private static String option(Map<String, String> options, String name, String fallback)
   {
      String value = options.get(name);
      return value == null || value.length() == 0 ? fallback : value;
   }

   private static void createFd(Map<String, String> options)
   {
      String name = option(options, "fdname", "");
      if (name.length() == 0)
         throw new FdException("error: -fdname is required");
      String dir = option(options, "fddirpath", ".");
      String host = option(options, "fddirhost", Federation.localHost());
      File bootFile = Federation.create(name, dir, host, option(options, "lockserverhost", Federation.localHost()),
            option(options, "jnldirhost", host), option(options, "jnldirpath", dir),
            option(options, "fdnumber", "1"), option(options, "pagesize", "16384"));
      if (options.containsKey("licensefile"))
         Licence.install(bootFile, options.get("licensefile"));
      System.out.println("Boot file: " + bootFile);
      System.out.println("Federated Database successfully created");
   }

   private static int fileType(String fileName)
   {
      File file = new File(fileName);
      if (!file.isFile())
         throw new FdException("error: cannot open file " + fileName);
      String type = Federation.readBootFile(file) != null ? "Boot File" : fileName.endsWith(".fdb")
            ? "Federated Database System Database" : "Unknown";
      System.out.println("File Name : " + Federation.canonical(file).getPath());
      System.out.println("File Type : " + type);
      return type.equals("Unknown") ? 1 : 0;
   }

   private static int check(String server, String host)
   {
      // A server counts as running only when the host given is the local one, and nothing is
      // contacted, unlike the engine's checks, which query the server on that host.
      boolean running = Federation.isLocalHost(host);
      System.out.println(server + " is " + (running ? "" : "not ") + "running on host " + host + ".");
      return running ? 0 : 1;
   }

   private static void changeAp(Federation federation, Map<String, String> options)
   {
      String name = option(options, "ap", "");
      Node ap = federation.findAp(name);
      if (ap == null)
         throw new FdException("error: autonomous partition " + name + " does not exist");
      String[][] changes = {{"lockserverhost", "lockServerHost"}, {"bootfilehost", "bootFileHost"},
            {"bootfilepath", "bootFile"}, {"sysfilehost", "sysDbHost"}, {"sysfilepath", "sysDbFile"},
            {"jnldirhost", "jnlDirHost"}, {"jnldirpath", "jnlDir"}, {"weight", "partitionWeight"}};
      if (options.containsKey("weight"))
         DataRules.checkNumber("weight", options.get("weight"), 1, 65535);
      boolean ownsBootFile = ap.get("bootFile").equals(federation.getBootFile().getPath());
      for (String[] change : changes)
         ap.set(change[1], option(options, change[0], ap.get(change[1])));
      federation.save();
      if (ownsBootFile && options.containsKey("lockserverhost"))
         federation.setBootValue("ooLockServerName", options.get("lockserverhost"));
      System.out.println("Autonomous partition " + name + " successfully changed");
   }

   private static void changeDb(Federation federation, Map<String, String> options)
   {
      String oid = option(options, "id", "");
      Node db = oid.length() == 0 ? null : federation.findDb(oid);
      if (db == null)
         throw new FdException("error: database " + oid + " does not exist");
      String apName = option(options, "ap", "");
      Node image = null;
      for (Node candidate : db.getChildren())
         if (candidate.get("apSystemName").equals(apName))
            image = candidate;
      if (image == null)
         throw new FdException("error: database " + db.get("systemName") + " has no image in autonomous partition "
               + apName);
      String target = option(options, "movetoap", apName);
      if (federation.findAp(target) == null)
         throw new FdException("error: autonomous partition " + target + " does not exist");
      for (Node other : db.getChildren())
         if (other != image && other.get("apSystemName").equals(target))
            throw new FdException("error: database " + db.get("systemName")
                  + " already has an image in autonomous partition " + target);
      image.set("apSystemName", target).set("host", option(options, "host", image.get("host")))
            .set("file", option(options, "filepath", image.get("file")));
      federation.save();
      System.out.println("Database successfully updated");
   }
}
