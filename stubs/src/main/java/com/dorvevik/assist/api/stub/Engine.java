/*
 * Serves the api's native DOM, session and transaction calls as static methods over an in-memory
 * Node tree of the opened federation: startup builds the document node, wrap hands out numbered
 * handles that node() resolves back, and most calls run under one lock through call(), which turns
 * failures into ooAssistApiException. Attribute and child edits go first to any loaded
 * EngineExtension, then to the catalog or data rules for nodes in the federation tree, while
 * detached elements are changed directly; smChanged marks edits that commit saves and abort
 * reverts.
 */
package com.dorvevik.assist.api.stub;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.api.ooDomText;

/**
 * Stand-in for the database engine behind the JNI library: the library hands every native method of the api
 * bundle to the static method of the same name and signature here. It shows the federation of the boot file given
 * to startup as a live DOM (see Node, Federation), keeps sessions and transactions (the federation file is re-read
 * when a session or transaction starts, written at commit, and the catalog and data are rolled back by abort), and
 * reports what it does through ooLogListener. All calls hold one lock.
 */
public class Engine
{
   /** Optional parts of the engine, created when present on the class path (see EngineExtension). */
   private static final String[] EXTENSIONS = {"com.dorvevik.assist.api.stub.SchemaEditing",
         "com.dorvevik.assist.api.stub.QueryEvaluation"};
   /** System property naming the install directory, whose bin folder holds the command-line tools. */
   public static final String INSTALL_DIR_PROPERTY = "assist.installDir";

   private static final Object LOCK = new Object();
   private static final long START = System.currentTimeMillis();
   private static final List<EngineExtension> smExtensions = new ArrayList<EngineExtension>();
   private static final Map<Long, Node> smHandles = new HashMap<Long, Node>();
   private static final Set<Long> smSessions = new HashSet<Long>();
   private static long smNextHandle = 1;
   private static long smNextSession = 1;
   private static Federation smFederation;
   private static Node smDocument;
   private static DataRules smData;
   private static CatalogRules smCatalog;
   private static int smTransaction;
   private static boolean smChanged;

   static
   {
      for (String name : EXTENSIONS)
      {
         try
         {
            smExtensions.add((EngineExtension) Class.forName(name, true, Engine.class.getClassLoader())
                  .getDeclaredConstructor().newInstance());
         }
         catch (ClassNotFoundException e)
         {
            // that part of the engine is not there (yet)
         }
         catch (ReflectiveOperationException e)
         {
            throw new IllegalStateException(e);
         }
      }
   }

   private interface Call<T>
   {
      T run() throws Exception;
   }

   /** Runs a call under the engine lock, turning any failure into an ooAssistApiException with its message. */
   private static <T> T call(Call<T> call) throws ooAssistApiException
   {
      synchronized (LOCK)
      {
         try
         {
            return call.run();
         }
         catch (ooAssistApiException e)
         {
            throw e;
         }
         catch (Exception e)
         {
            throw new ooAssistApiException(e.getMessage() != null ? e.getMessage() : e.toString());
         }
      }
   }

   // --------------------------------------------------------------------------- for the engine's own parts ----

   /** The open federation, or null when not connected. */
   public static Federation getFederation()
   {
      return smFederation;
   }

   /** Records that the federation tree changed, so that the next commit writes it. */
   public static void markChanged()
   {
      smChanged = true;
   }

   /** Sends a log item to ooLogListener (time stamp: milliseconds since the library was loaded). */
   public static void log(String label, String text)
   {
      try
      {
         callback("com.dorvevik.assist.api.ooLogListener", "jniOnLogItem",
            new Class<?>[] {int.class, String.class, String.class},
            (int) (System.currentTimeMillis() - START), label, text);
      }
      catch (IllegalStateException e)
      {
         // a failing log listener does not fail the engine call
      }
   }

   /** Calls a static (possibly private) callback method of an api class on the current thread. */
   public static void callback(String className, String method, Class<?>[] types, Object... arguments)
   {
      try
      {
         Method target = Class.forName(className, true, Engine.class.getClassLoader()).getDeclaredMethod(method, types);
         target.setAccessible(true);
         target.invoke(null, arguments);
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException("Callback " + className + "." + method + " failed: " + e.getCause(), e);
      }
   }

   // --------------------------------------------------------------------------------------- ooAssistApi ----

   public static void JNIloadAssistLibrary()
   {
   }

   public static String JNIgetInstallDir()
   {
      String dir = System.getProperty(INSTALL_DIR_PROPERTY, System.getenv("OO_INSTALL_DIR"));
      if (dir != null)
         return dir;
      // default: the stubs folder when this class comes from stubs/target (its bin folder holds the tools)
      try
      {
         File location = new File(Engine.class.getProtectionDomain().getCodeSource().getLocation().toURI());
         for (File folder = location; folder != null; folder = folder.getParentFile())
            if (new File(folder, "bin/objy").isFile())
               return folder.getPath();
      }
      catch (Exception e)
      {
      }
      return "";
   }

   public static void JNIstartup(String bootFileName, boolean standalone) throws ooAssistApiException
   {
      call(() ->
      {
         disconnect();
         Federation federation = Federation.open(bootFileName);
         Licence.check(federation);
         String lockServer = federation.getBootValue("ooLockServerName");
         if (!standalone && !Federation.isLocalHost(lockServer))
            throw new FdException("Cannot connect to Lock Server on host " + lockServer + " for federated database "
                  + federation.getFd().get("systemName") + ": no lock server is running there");
         String bootFileHost = Federation.localHost();
         for (Node ap : federation.getAps().getChildren())
            if (ap.get("bootFile").equals(federation.getBootFile().getPath()))
               bootFileHost = ap.get("bootFileHost");
         smDocument = new Node(Node.DOCUMENT, "#document", null);
         smDocument.add(new Node("Federation").set("bootFile", federation.getBootFile().getPath())
               .set("bootFileHost", bootFileHost)).add(federation.getFd());
         smFederation = federation;
         smData = new DataRules(federation);
         smCatalog = new CatalogRules(federation, smData);
         log("Connection", "Connected to federated database " + federation.getFd().get("systemName") + " ("
               + bootFileName + ")" + (standalone ? " in standalone mode" : ""));
         return null;
      });
   }

   public static void JNIshutdown() throws ooAssistApiException
   {
      call(() ->
      {
         if (smFederation != null)
            log("Connection", "Disconnected from federated database " + smFederation.getFd().get("systemName"));
         disconnect();
         return null;
      });
   }

   private static void disconnect()
   {
      smFederation = null;
      smDocument = null;
      smHandles.clear();
      smSessions.clear();
      smTransaction = 0;
      smChanged = false;
   }

   public static ooDomDocument JNICreateDocument() throws ooAssistApiException
   {
      return call(() -> (ooDomDocument) wrap(document()));
   }

   public static ooDomNode JNIGetNodeForOid(long document, String oid) throws ooAssistApiException
   {
      return call(() ->
      {
         node(document);
         String clean = Federation.cleanOid(oid);
         if (smFederation.findData(Federation.dbOid(clean)) == null)
            throw new FdException("Attempt to open non-existent Database " + Federation.dbOid(clean));
         Node node = smFederation.findData(clean);
         if (node == null)
            throw new FdException("Object " + oid + " does not exist");
         return wrap(node);
      });
   }

   public static boolean JNIhavePlacementModel()
   {
      return false;
   }

   public static int JNIgetNumberOfOperatorGroups()
   {
      int groups = 0;
      for (EngineExtension extension : smExtensions)
         groups = Math.max(groups, extension.getNumberOfOperatorGroups());
      return groups;
   }

   public static int JNIgetNumberOfOperators(int group)
   {
      int operators = 0;
      for (EngineExtension extension : smExtensions)
         operators = Math.max(operators, extension.getNumberOfOperators(group));
      return operators;
   }

   public static void JNIgetOperator(int group, int index)
   {
      for (EngineExtension extension : smExtensions)
         extension.getOperator(group, index);
   }

   // ------------------------------------------------------------------------------------------- nodes ----

   private static final Constructor<?>[] WRAPPERS = new Constructor<?>[10];

   static
   {
      try
      {
         WRAPPERS[Node.ELEMENT] = ooDomElement.class.getDeclaredConstructor(long.class);
         WRAPPERS[Node.TEXT] = ooDomText.class.getDeclaredConstructor(long.class);
         WRAPPERS[Node.DOCUMENT] = ooDomDocument.class.getDeclaredConstructor(long.class);
         for (Constructor<?> constructor : WRAPPERS)
            if (constructor != null)
               constructor.setAccessible(true);
      }
      catch (NoSuchMethodException e)
      {
         throw new IllegalStateException(e);
      }
   }

   /** A wrapper of the right class around a fresh handle on node (null for null). */
   private static ooDomNode wrap(Node node) throws ReflectiveOperationException
   {
      if (node == null)
         return null;
      long handle = smNextHandle++;
      smHandles.put(handle, node);
      return (ooDomNode) WRAPPERS[node.getKind()].newInstance(handle);
   }

   private static Node node(long handle)
   {
      Node node = smHandles.get(handle);
      if (node == null)
         throw new FdException("Invalid node handle " + handle + " (freed, or from an earlier connection)");
      return node;
   }

   private static Node document()
   {
      if (smDocument == null)
         throw new FdException("Not connected to a federated database");
      return smDocument;
   }

   private static Node children(long handle)
   {
      Node node = node(handle);
      for (EngineExtension extension : smExtensions)
         extension.beforeChildAccess(node);
      return node;
   }

   private static Node sibling(long handle, int offset)
   {
      Node node = node(handle);
      if (node.getParent() != null)
         for (EngineExtension extension : smExtensions)
            extension.beforeChildAccess(node.getParent());
      return node.sibling(offset);
   }

   /** Whether node belongs to the federation tree (not a new element, nor one dropped from the tree). */
   private static boolean attached(Node node)
   {
      return smDocument != null && node.root() == smDocument;
   }

   public static void JNIDeleteNode(long handle)
   {
      synchronized (LOCK)
      {
         smHandles.remove(handle);
      }
   }

   public static ooDomNode JNIGetChild(long handle, int index) throws ooAssistApiException
   {
      return call(() -> wrap(children(handle).child(index)));
   }

   public static ooDomNode JNIGetFirstChild(long handle) throws ooAssistApiException
   {
      return call(() -> wrap(children(handle).child(0)));
   }

   public static ooDomNode JNIGetLastChild(long handle) throws ooAssistApiException
   {
      return call(() ->
      {
         Node node = children(handle);
         return wrap(node.child(node.getChildren().size() - 1));
      });
   }

   public static ooDomNode JNIGetNextSibling(long handle) throws ooAssistApiException
   {
      return call(() -> wrap(sibling(handle, 1)));
   }

   public static ooDomNode JNIGetPreviousSibling(long handle) throws ooAssistApiException
   {
      return call(() -> wrap(sibling(handle, -1)));
   }

   public static ooDomNode JNIGetParentNode(long handle) throws ooAssistApiException
   {
      return call(() -> wrap(node(handle).getParent()));
   }

   public static boolean JNIHasChildNodes(long handle) throws ooAssistApiException
   {
      return call(() -> !children(handle).getChildren().isEmpty());
   }

   public static String JNIGetNodeName(long handle) throws ooAssistApiException
   {
      return call(() -> node(handle).getName());
   }

   public static String JNIGetNodeValue(long handle) throws ooAssistApiException
   {
      return call(() -> node(handle).getValue());
   }

   public static ooDomDocument JNIGetOwnerDocument(long handle) throws ooAssistApiException
   {
      return call(() ->
      {
         node(handle);
         return (ooDomDocument) wrap(document());
      });
   }

   public static ooDomElement JNIGetDocumentElement(long handle) throws ooAssistApiException
   {
      return call(() -> (ooDomElement) wrap(node(handle).child(0)));
   }

   public static ooDomElement JNICreateElement(long document, String name) throws ooAssistApiException
   {
      return call(() ->
      {
         node(document);
         Node element = new Node(name);
         for (EngineExtension extension : smExtensions)
            extension.elementCreated(element);
         return (ooDomElement) wrap(element);
      });
   }

   public static String JNIGetAttribute(long handle, String name) throws ooAssistApiException
   {
      return call(() -> node(handle).get(name));
   }

   public static void JNISetAttribute(long handle, String name, String value) throws ooAssistApiException
   {
      call(() ->
      {
         Node node = node(handle);
         boolean handled = false;
         for (EngineExtension extension : smExtensions)
            handled = handled || extension.setAttribute(node, name, value);
         if (handled || !attached(node))
         {
            if (!handled)
               node.set(name, value);
         }
         else if (CatalogRules.owns(node))
            smCatalog.setAttribute(node, name, value);
         else if (node.ancestor("Data") != null)
            smData.setAttribute(node, name, value);
         else
            throw unsupported(node, "The attribute " + name + " of a " + node.getName() + " cannot be changed");
         smChanged |= attached(node);
         return null;
      });
   }

   public static void JNISetNodeValue(long handle, String value) throws ooAssistApiException
   {
      call(() ->
      {
         Node node = node(handle);
         if (node.getKind() != Node.TEXT)
            throw new FdException("Only text nodes have a value to set");
         if (attached(node))
         {
            smData.setText(node, value);
            smChanged = true;
         }
         else
            node.setValue(value);
         return null;
      });
   }

   public static void JNIAppendChild(long parentHandle, long childHandle) throws ooAssistApiException
   {
      call(() ->
      {
         Node parent = node(parentHandle);
         Node child = node(childHandle);
         if (child.getParent() != null || child.getKind() != Node.ELEMENT)
            throw new FdException("Only a new element can be appended");
         boolean handled = false;
         for (EngineExtension extension : smExtensions)
            handled = handled || extension.appendChild(parent, child);
         if (handled || !attached(parent))
         {
            if (!handled)
               parent.add(child);
         }
         else if (CatalogRules.owns(parent))
            smCatalog.append(parent, child);
         else if (parent.ancestor("Data") != null || parent.is("Data"))
            smData.append(parent, child);
         else
            throw unsupported(parent, "Cannot add a " + child.getName() + " to a " + parent.getName());
         smChanged |= attached(parent);
         return null;
      });
   }

   public static void JNIRemoveChild(long parentHandle, long childHandle) throws ooAssistApiException
   {
      call(() ->
      {
         Node parent = node(parentHandle);
         Node child = node(childHandle);
         if (child.getParent() != parent)
            throw new FdException("The " + child.getName() + " to remove is not a child of this " + parent.getName());
         boolean handled = false, wasAttached = attached(parent);
         for (EngineExtension extension : smExtensions)
            handled = handled || extension.removeChild(parent, child);
         if (handled || !wasAttached)
         {
            if (!handled)
               parent.remove(child);
         }
         else if (CatalogRules.owns(parent))
            smCatalog.remove(parent, child);
         else if (parent.ancestor("Data") != null || parent.is("Data"))
            smData.remove(parent, child);
         else
            throw unsupported(parent, "Cannot remove a " + child.getName() + " from a " + parent.getName());
         // the parent may be gone now (a database goes with its last image)
         smChanged |= wasAttached || handled;
         return null;
      });
   }

   private static FdException unsupported(Node node, String message)
   {
      boolean schema = node.is("Schema") || node.ancestor("Schema") != null;
      return new FdException(message + (schema ? ": schema editing is not available in this engine" : ""));
   }

   // ---------------------------------------------------------------------------- sessions, transactions ----

   private static void session(long session)
   {
      if (!smSessions.contains(session))
         throw new FdException("Invalid session handle " + session);
   }

   public static long JniCreateSession(String name) throws ooAssistApiException
   {
      return call(() ->
      {
         document();
         smFederation.reloadIfChanged();
         smSessions.add(smNextSession);
         return smNextSession++;
      });
   }

   public static void JniDeleteSession(long session) throws ooAssistApiException
   {
      call(() ->
      {
         session(session);
         if (smTransaction != 0)
            abort();
         smSessions.remove(session);
         return null;
      });
   }

   public static void JniBegin(long session, int mode, int mrow) throws ooAssistApiException
   {
      call(() ->
      {
         session(session);
         if (smTransaction != 0)
            commit();
         if (smFederation.reloadIfChanged())
            log("Transaction", "Read the changes made to " + smFederation.getFd().get("systemName")
                  + " by other processes");
         smTransaction = mode;
         return null;
      });
   }

   public static void JniCommit(long session) throws ooAssistApiException
   {
      call(() ->
      {
         session(session);
         commit();
         return null;
      });
   }

   public static void JniAbort(long session) throws ooAssistApiException
   {
      call(() ->
      {
         session(session);
         abort();
         return null;
      });
   }

   private static void commit()
   {
      if (smTransaction != 0 && smChanged)
      {
         smFederation.save();
         smChanged = false;
         log("Transaction", "Committed the changes to " + smFederation.getFd().get("systemName"));
      }
      smTransaction = 0;
   }

   /** Rolls the catalog and data back to the last commit; pending schema changes stay (to be written later). */
   private static void abort()
   {
      if (smTransaction != 0 && smChanged)
      {
         smFederation.revert();
         log("Transaction", "Rolled back the changes to " + smFederation.getFd().get("systemName"));
      }
      smTransaction = 0;
   }

   public static void JniSetIgnoreOffline(long session, int ignoreOffline) throws ooAssistApiException
   {
      call(() ->
      {
         session(session);
         return null;
      });
   }

   public static boolean JniHaveActiveTransaction(long session) throws ooAssistApiException
   {
      return call(() ->
      {
         session(session);
         return smTransaction != 0;
      });
   }

   // ---------------------------------------------------------------------------------------- schema model ----

   private static void schemaCall(String name, int argument) throws ooAssistApiException
   {
      call(() ->
      {
         boolean handled = false;
         for (EngineExtension extension : smExtensions)
            handled = handled || extension.schemaCall(name, argument);
         if (!handled && name.equals("loadExternalSchemaChanges") && smFederation != null)
            smFederation.reloadIfChanged();
         return null;
      });
   }

   public static void setToEditMode() throws ooAssistApiException
   {
      schemaCall("setToEditMode", 0);
   }

   public static void setToLoadMode() throws ooAssistApiException
   {
      schemaCall("setToLoadMode", 0);
   }

   public static boolean haveUnactivatedEdits()
   {
      synchronized (LOCK)
      {
         boolean edits = false;
         for (EngineExtension extension : smExtensions)
            edits = edits || extension.haveUnactivatedEdits();
         return edits;
      }
   }

   public static void activateProposals() throws ooAssistApiException
   {
      schemaCall("activateProposals", 0);
   }

   public static void linkMembersToPreviousMembers(int shapeNumber) throws ooAssistApiException
   {
      schemaCall("linkMembersToPreviousMembers", shapeNumber);
   }

   public static void clearProposals() throws ooAssistApiException
   {
      schemaCall("clearProposals", 0);
   }

   public static void loadExternalSchemaChanges() throws ooAssistApiException
   {
      schemaCall("loadExternalSchemaChanges", 0);
   }

   public static void reportIssues()
   {
      try
      {
         schemaCall("reportIssues", 0);
      }
      catch (ooAssistApiException e)
      {
         log("Schema", e.getMessage());
      }
   }
}
