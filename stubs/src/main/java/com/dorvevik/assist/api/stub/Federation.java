package com.dorvevik.assist.api.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a federated database on disk: its boot file (key=value lines) and the federation file beside it (the
 * XML form of the Fd tree, named by the boot file's ooFDDBFileName). Used by the engine and by the command-line tools.
 */
public class Federation
{
   public static final String NULL_OID = "0-0-0-0";
   public static final String INITIAL_AP_ID = "65535";
   private static final String TEXT_TAG = "_text";

   private final File mBootFile;
   private final Properties mBoot;
   private final File mFile;
   private Node mFd;
   private byte[] mLastBytes;
   /** The schema the federation file keeps while the tree's holds unactivated proposals (null: the tree's). */
   private Node mFileSchema;

   private Federation(File bootFile, Properties boot)
   {
      mBootFile = bootFile;
      mBoot = boot;
      mFile = new File(boot.getProperty("ooFDDBFileName"));
   }

   /** Opens the federation of a boot file and reads it. */
   public static Federation open(String bootFileName)
   {
      File bootFile = canonical(new File(bootFileName));
      Properties boot = readBootFile(bootFile);
      if (boot == null)
         throw new FdException("Cannot open boot file " + bootFileName + ": it does not exist or is not a boot file");
      Federation federation = new Federation(bootFile, boot);
      federation.reloadIfChanged();
      return federation;
   }

   /** The keys of a boot file, or null if file is not one. */
   public static Properties readBootFile(File file)
   {
      Properties boot = new Properties();
      try (InputStream in = new FileInputStream(file))
      {
         boot.load(in);
      }
      catch (IOException | IllegalArgumentException e)
      {
         return null;
      }
      return boot.getProperty("ooFDDBFileName") == null ? null : boot;
   }

   public File getBootFile()
   {
      return mBootFile;
   }

   public String getBootValue(String key)
   {
      return mBoot.getProperty(key, "");
   }

   public Node getFd()
   {
      return mFd;
   }

   public Node getSchema()
   {
      return mFd.child("Schema");
   }

   public Node getAps()
   {
      return mFd.child("Catalog").child("Aps");
   }

   public Node getDbs()
   {
      return mFd.child("Catalog").child("Dbs");
   }

   public Node getData()
   {
      return mFd.child("Data");
   }

   // ------------------------------------------------------------------ reading and writing the federation file ----

   /**
    * Reads the federation file again if it differs from what was last read or written, merging it into the tree in
    * place so that nodes keep their identity. Returns whether it changed.
    */
   public boolean reloadIfChanged()
   {
      byte[] bytes = readFile();
      if (Arrays.equals(bytes, mLastBytes))
         return false;
      Node fresh = parse(bytes);
      if (mFd == null)
         mFd = fresh;
      else if (mFileSchema == null)
         mFd.merge(fresh);
      else
      {
         // while schema changes are proposed, all but the schema is read again
         mFd.getAttributes().putAll(fresh.getAttributes());
         mFd.child("Catalog").merge(fresh.child("Catalog"));
         mFd.child("Data").merge(fresh.child("Data"));
      }
      mLastBytes = bytes;
      return true;
   }

   /** Puts the catalog and the data back as the federation file has them; the schema is left as it is. */
   public void revert()
   {
      byte[] bytes = readFile();
      Node fresh = parse(bytes);
      mFd.getAttributes().clear();
      mFd.getAttributes().putAll(fresh.getAttributes());
      mFd.child("Catalog").merge(fresh.child("Catalog"));
      mFd.child("Data").merge(fresh.child("Data"));
      mLastBytes = bytes;
   }

   public void save()
   {
      Node fd = mFd;
      if (mFileSchema != null)
      {
         fd = mFd.copy();
         fd.remove(fd.child("Schema"));
         fd.add(0, mFileSchema.copy());
      }
      mLastBytes = write(mFile, fd);
   }

   /** Sets the schema to write while the tree's holds unactivated proposals (null: the tree's). */
   public void setFileSchema(Node schema)
   {
      mFileSchema = schema;
   }

   private byte[] readFile()
   {
      try
      {
         return Files.readAllBytes(mFile.toPath());
      }
      catch (IOException e)
      {
         throw new FdException("Cannot read the federation file " + mFile + " named by boot file " + mBootFile);
      }
   }

   private Node parse(byte[] bytes)
   {
      try
      {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         Document document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bytes));
         Element fd = (Element) document.getDocumentElement().getElementsByTagName("Fd").item(0);
         return toNode(fd);
      }
      catch (Exception e)
      {
         throw new FdException("The federation file " + mFile + " is damaged: " + e.getMessage());
      }
   }

   private static Node toNode(Element element)
   {
      if (element.getTagName().equals(TEXT_TAG))
         return Node.text(element.getAttribute("value"));
      Node node = new Node(element.getTagName());
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
         node.set(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      NodeList children = element.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
         if (children.item(i) instanceof Element)
            node.add(toNode((Element) children.item(i)));
      return node;
   }

   private static Element toElement(Document document, Node node)
   {
      if (node.getKind() == Node.TEXT)
      {
         Element text = document.createElement(TEXT_TAG);
         text.setAttribute("value", node.getValue());
         return text;
      }
      Element element = document.createElement(node.getName());
      for (java.util.Map.Entry<String, String> attribute : node.getAttributes().entrySet())
         element.setAttribute(attribute.getKey(), attribute.getValue());
      for (Node child : node.getChildren())
         element.appendChild(toElement(document, child));
      return element;
   }

   /** Writes the Fd tree to file (by a rename, so that readers never see half a file) and returns the bytes. */
   private static byte[] write(File file, Node fd)
   {
      try
      {
         Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element root = document.createElement("Federation");
         document.appendChild(root);
         root.appendChild(toElement(document, fd));
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "1");
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         transformer.transform(new DOMSource(document), new StreamResult(out));
         byte[] bytes = out.toByteArray();
         File temp = new File(file.getPath() + ".tmp");
         Files.write(temp.toPath(), bytes);
         Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
         return bytes;
      }
      catch (Exception e)
      {
         throw new FdException("Cannot write the federation file " + file + ": " + e.getMessage());
      }
   }

   /** Rewrites one key of the boot file. */
   public void setBootValue(String key, String value)
   {
      mBoot.setProperty(key, value);
      writeBootFile(mBootFile, mBoot);
   }

   private static void writeBootFile(File file, Properties boot)
   {
      StringBuilder text = new StringBuilder();
      for (String key : new String[] {"ooFDNumber", "ooLFDNumber", "ooPageSize", "ooLockServerName", "ooFDDBHost",
            "ooFDDBFileName", "ooJNLHost", "ooJNLPath"})
         text.append(key).append('=').append(boot.getProperty(key, "")).append('\n');
      try
      {
         Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e)
      {
         throw new FdException("Cannot write boot file " + file + ": " + e.getMessage());
      }
   }

   // ------------------------------------------------------------------------------------------- creation ----

   /**
    * Creates the boot file dir/name.boot and the federation file dir/name.fdb of a new federation: its initial AP
    * (named as the federation, id 65535), no databases, and a schema with the built-in classes.
    */
   public static File create(String name, String dir, String fdHost, String lockServerHost, String jnlHost,
         String jnlDir, String number, String pageSize)
   {
      File directory = canonical(new File(dir));
      File bootFile = new File(directory, name + ".boot");
      File fdbFile = new File(directory, name + ".fdb");
      if (bootFile.exists() || fdbFile.exists())
         throw new FdException("Federated database " + name + " already exists in " + directory);
      if (!directory.isDirectory() && !directory.mkdirs())
         throw new FdException("Cannot create directory " + directory);
      Node fd = new Node("Fd").set("systemName", name).set("number", number).set("pageSize", pageSize);
      fd.add(initialSchema());
      Node catalog = fd.add(new Node("Catalog"));
      catalog.add(new Node("Aps")).add(new Node("Ap").set("systemName", name).set("id", INITIAL_AP_ID)
            .set("partitionWeight", "1").set("isOnline", "true").set("bootFileHost", fdHost)
            .set("bootFile", bootFile.getPath()).set("sysDbHost", fdHost).set("sysDbFile", fdbFile.getPath())
            .set("jnlDirHost", jnlHost).set("jnlDir", canonical(new File(jnlDir)).getPath())
            .set("lockServerHost", lockServerHost));
      catalog.add(new Node("Dbs"));
      fd.add(new Node("Data")).add(new Node("NamedObjects"));
      write(fdbFile, fd);
      Properties boot = new Properties();
      boot.setProperty("ooFDNumber", number);
      boot.setProperty("ooLFDNumber", INITIAL_AP_ID);
      boot.setProperty("ooPageSize", pageSize);
      boot.setProperty("ooLockServerName", lockServerHost);
      boot.setProperty("ooFDDBHost", fdHost);
      boot.setProperty("ooFDDBFileName", fdbFile.getPath());
      boot.setProperty("ooJNLHost", jnlHost);
      boot.setProperty("ooJNLPath", canonical(new File(jnlDir)).getPath());
      writeBootFile(bootFile, boot);
      return bootFile;
   }

   /** A module with its Default namespace holding the persistent root class ooObj and the container class ooContObj. */
   private static Node initialSchema()
   {
      Node schema = new Node("Schema");
      Node nameSpace = schema.add(new Node("Module").set("name", "Default"))
            .add(new Node("NameSpace").set("name", "Default"));
      Node ooObj = builtInClass(nameSpace, "ooObj", "1001", "false");
      Node ooContObj = builtInClass(nameSpace, "ooContObj", "1002", "true");
      ooObj.child("Derived").add(new Node("DerivedShape").set("derivedShapeNumber", "1002"));
      ooContObj.child("Bases").add(new Node("BaseShape").set("id", "1").set("position", "1")
            .set("visibility", "public").set("baseShapeNumber", "1001").set("baseShapeName", "ooObj")
            .set("baseShapeNamespace", "").set("baseShapeIsInternal", "true").set("persistentCapable", "true"));
      return schema;
   }

   private static Node builtInClass(Node nameSpace, String name, String number, String isContainer)
   {
      Node shape = nameSpace.add(new Node("Class").set("name", name).set("namespace", "Default")
            .set("typeNumber", number).set("isInternal", "true").set("markedDeleted", "false"))
            .add(new Node("Shape").set("name", name).set("shapeNumber", number).set("id", number)
                  .set("isProposed", "false").set("isLatestShape", "true").set("persistentCapable", "true")
                  .set("isContainer", isContainer).set("dimension", "8").set("hasVirtualTable", "true")
                  .set("isVariableArray", "false"));
      for (String section : new String[] {"Bases", "Members", "Derived", "UsedBy"})
         shape.add(new Node(section));
      return shape;
   }

   // -------------------------------------------------------------------------------------------- lookups ----

   public Node findAp(String systemName)
   {
      for (Node ap : getAps().getChildren())
         if (ap.get("systemName").equals(systemName))
            return ap;
      return null;
   }

   public Node findDb(String oid)
   {
      String dbOid = dbOid(oid);
      for (Node db : getDbs().getChildren())
         if (db.get("oid").equals(dbOid))
            return db;
      return null;
   }

   /** The DbData, ContainerData or Object (or ContainerObject) element of an oid D-0-0-0, D-C-0-0 or D-C-P-S. */
   public Node findData(String oid)
   {
      int[] fields = parseOid(oid);
      for (Node dbData : getData().children("DbData"))
         if (dbData.get("oid").equals(dbOid(oid)))
         {
            if (fields[1] == 0)
               return dbData;
            for (Node container : dbData.children("ContainerData"))
               if (parseOid(container.get("oid"))[1] == fields[1])
               {
                  if (fields[2] == 0 && fields[3] == 0)
                     return container;
                  for (Node object : container.getChildren())
                     if (object.get("oid").equals(oid))
                        return object;
               }
         }
      return null;
   }

   /** The Class element of a class name ("C", "a.b.C", "a::b::C") and namespace ("", "Default" or "a_b"). */
   public Node findClass(String nameSpace, String className)
   {
      String name = className.replace("::", ".");
      int dot = name.lastIndexOf('.');
      if (dot >= 0)
      {
         nameSpace = name.substring(0, dot);
         name = name.substring(dot + 1);
      }
      Node clazz = findClassIn(nameSpace.length() == 0 ? "Default" : nameSpace.replace('.', '_'), name);
      // a class given without any namespace (as containers are) may live in any namespace
      return clazz == null && nameSpace.length() == 0 ? findClassIn(null, name) : clazz;
   }

   /** The class of that name in a namespace (any namespace for null). */
   private Node findClassIn(String nameSpace, String name)
   {
      for (Node module : getSchema().children("Module"))
         for (Node ns : module.children("NameSpace"))
            if (nameSpace == null || ns.get("name").equals(nameSpace))
               for (Node clazz : ns.children("Class"))
                  if (clazz.get("name").equals(name))
                     return clazz;
      return null;
   }

   /** The newest activated shape of a class, or null if it has none. */
   public static Node latestShape(Node clazz)
   {
      Node latest = null;
      for (Node shape : clazz.children("Shape"))
         if (!shape.get("isProposed").equals("true"))
            latest = shape;
      return latest;
   }

   public Node findShape(String shapeNumber)
   {
      for (Node shape : getSchema().subtree())
         if (shape.is("Shape") && shape.get("shapeNumber").equals(shapeNumber))
            return shape;
      return null;
   }

   // ----------------------------------------------------------------------------------------- oids, hosts ----

   /** An oid without a leading '#'. */
   public static String cleanOid(String oid)
   {
      oid = oid.trim();
      return oid.startsWith("#") ? oid.substring(1) : oid;
   }

   public static int[] parseOid(String oid)
   {
      String[] parts = cleanOid(oid).split("-");
      try
      {
         if (parts.length == 4)
            return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                  Integer.parseInt(parts[3])};
      }
      catch (NumberFormatException e)
      {
      }
      throw new FdException("Invalid object identifier " + oid + ": expected D-C-P-S");
   }

   public static String dbOid(String oid)
   {
      return parseOid(oid)[0] + "-0-0-0";
   }

   public static String containerOid(String oid)
   {
      int[] fields = parseOid(oid);
      return fields[0] + "-" + fields[1] + "-0-0";
   }

   /** This machine's host name. */
   public static String localHost()
   {
      try
      {
         return InetAddress.getLocalHost().getHostName();
      }
      catch (IOException e)
      {
         String name = System.getenv("HOSTNAME");
         return name == null ? "localhost" : name;
      }
   }

   /** Whether a host name (possibly host@port; empty = none given) names this machine. */
   public static boolean isLocalHost(String host)
   {
      String name = host.split("@")[0].trim();
      String local = localHost();
      if (name.length() == 0 || name.equalsIgnoreCase("localhost") || name.equalsIgnoreCase(local)
            || name.equalsIgnoreCase(local.split("\\.")[0]))
         return true;
      try
      {
         InetAddress address = InetAddress.getByName(name);
         return address.isLoopbackAddress() || address.isAnyLocalAddress()
               || NetworkInterface.getByInetAddress(address) != null;
      }
      catch (IOException e)
      {
         return false;
      }
   }

   public static File canonical(File file)
   {
      try
      {
         return file.getCanonicalFile();
      }
      catch (IOException e)
      {
         return file.getAbsoluteFile();
      }
   }
}
