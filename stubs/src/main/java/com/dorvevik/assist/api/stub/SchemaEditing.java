package com.dorvevik.assist.api.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's schema editor: every change to the federation's schema tree (modules, namespaces,
 * classes, the bases and members of their shapes) is a proposal - a class changes through a newer, proposed shape -
 * until activateProposals makes the proposals the schema of the federation file (with permanent numbers, and the
 * objects of changed classes brought to their new shape) or clearProposals puts the schema back as it was. The
 * attributes that follow from others (names of base, referenced and embedded classes, inverse members, the Derived
 * and UsedBy lists) are kept up to date; the client hears of what it did not do itself through ooSchemaEditListener.
 */
public class SchemaEditing extends EngineExtension
{
   /** Shape and type numbers of unactivated classes and shapes are taken from here on. */
   private static final int FIRST_TEMPORARY = 950000;
   private static final String EDIT_LISTENER = "com.dorvevik.assist.api.ooSchemaEditListener";
   private static final String[] SECTIONS = {"Bases", "Members", "Derived", "UsedBy"};
   private static final List<String> VISIBILITIES = Arrays.asList("private", "protected", "public");
   /** The member kinds with the values of their type attribute ("" = no type). */
   private static final Map<String, List<String>> TYPES = new HashMap<String, List<String>>();

   static
   {
      String[][] types = {{"BasicMember", "int8 uint8 int16 uint16 int32 uint32 int64 uint64 float32 float64 boolean "
            + "char char16 char32 ptr"}, {"StringMember", "vString utf8String utf16String utf32String fixedArrayOfChar "
            + "fixedArrayOfChar16 fixedArrayOfChar32 vStringOptimized utf8StringOptimized"},
            {"OptimizedStringMember", ""}, {"DateMember", "standardDate odmgDate sqlDate nullableSqlDate"},
            {"TimeMember", "standardTime odmgTime sqlTime nullableSqlTime javaTime"},
            {"DateTimeMember", "standardDateTime odmgTimestamp sqlTimestamp nullableSqlTimestamp javaDate "
            + "javaTimestamp"},
            {"IntervalMember", "standardInterval odmgInterval"}, {"RefMember", ""}, {"RelationshipMember", ""},
            {"EmbeddedMember", ""}, {"JArrayMember", "char boolean int8 int16 int32 int64 float32 float64 ref"}};
      for (String[] type : types)
         TYPES.put(type[0], Arrays.asList(type[1].split(" ")));
   }

   /** What a schema node held when the proposals began. */
   private static class Saved
   {
      final Map<String, String> mAttributes;
      final List<Node> mChildren;

      Saved(Node node)
      {
         mAttributes = new LinkedHashMap<String, String>(node.getAttributes());
         mChildren = new ArrayList<Node>(node.getChildren());
      }
   }

   /** The federation the state below belongs to. */
   private Federation mFederation;
   /** Each node of the schema as last activated; null while there are no proposals. */
   private Map<Node, Saved> mSaved;
   private boolean mLoadMode;
   private int mNextTemporary = FIRST_TEMPORARY;
   /** Shapes the client is told to read again after the current call. */
   private final Set<Node> mRefresh = new LinkedHashSet<Node>();
   /** The numbers of the shapes that classes evolved from in the current call. */
   private final List<String> mEvolved = new ArrayList<String>();

   // ------------------------------------------------------------------------------------------- dispatch ----

   private Node schema()
   {
      Federation federation = Engine.getFederation();
      if (federation != mFederation)
      {
         mFederation = federation;
         mSaved = null;
         mLoadMode = false;
         mNextTemporary = FIRST_TEMPORARY;
      }
      return federation == null ? null : federation.getSchema();
   }

   private boolean inSchema(Node node)
   {
      Node schema = schema();
      return schema != null && (node == schema || node.ancestor("Schema") == schema);
   }

   private static boolean isMember(Node node)
   {
      return TYPES.containsKey(node.getName());
   }

   @Override
   public void elementCreated(Node element)
   {
      if (isMember(element))
      {
         String[] defaults = {"arraySize", "1", "isVariableArray", "false", "isShort", "false", "isToMany", "false",
               "isInline", "false", "fixedLength", "0", "referencedShapeNumber", "0", "embeddedShapeNumber", "0",
               "inverseMemberId", "0", "isNew", "true", "isProposed", "true", "position", "0", "id", "0",
               "shapeNumber", "0", "visibility", "public", "copyPolicy", "move", "versionPolicy", "drop",
               "propagateLocks", "false", "propagateDelete", "false", "isBidirectional", "false",
               "inverseIsToMany", "false"};
         for (int i = 0; i < defaults.length; i += 2)
            element.set(defaults[i], defaults[i + 1]);
         if (element.is("StringMember"))
            element.set("type", "vString");
      }
      else if (element.is("BaseShape"))
         element.set("baseShapeNumber", "0").set("visibility", "public").set("position", "0").set("id", "0");
   }

   @Override
   public boolean appendChild(Node parent, Node child)
   {
      if (!inSchema(parent))
         return false;
      Node edited = parent.is("Class") ? child : shapeOf(parent);
      change(() ->
      {
         String where = parent.getName() + "/" + (isMember(child) ? "Member" : child.getName());
         if (where.equals("Schema/Module"))
            addModule(parent, child);
         else if (where.equals("Module/NameSpace"))
            addNameSpace(parent, child);
         else if (where.equals("NameSpace/Class"))
            addClass(parent, child);
         else if (where.equals("Class/Shape"))
            addShape(parent, child);
         else if (where.equals("Bases/BaseShape"))
            addBase(parent, child);
         else if (where.equals("Members/Member"))
            addMember(parent, child);
         else
            throw new FdException("Cannot add a " + child.getName() + " to a " + parent.getName());
      }, edited);
      return true;
   }

   @Override
   public boolean removeChild(Node parent, Node child)
   {
      if (!inSchema(parent))
         return false;
      change(() ->
      {
         if (parent.is("Schema"))
         {
            for (Node clazz : child.subtree())
               if (clazz.get("isInternal").equals("true"))
                  throw new FdException("Module " + child.get("name") + " holds system classes and cannot be deleted");
            parent.remove(child);
         }
         else if (parent.is("Module") && !child.get("name").equals("Default"))
            parent.remove(child);
         else if (parent.is("NameSpace"))
            deleteClass(parent, child);
         else if (parent.is("Bases") || parent.is("Members"))
         {
            proposedShape(parent);
            unlinkInverse(child);
            parent.remove(child);
            renumber(parent);
         }
         else
            throw new FdException("Cannot remove a " + child.getName() + " from a " + parent.getName());
      }, shapeOf(parent));
      return true;
   }

   @Override
   public boolean setAttribute(Node written, String name, String value)
   {
      if (!inSchema(written))
         return false;
      Node node = written.is("BaseShape") || isMember(written) ? proposed(written) : written;
      change(() ->
      {
         if (node.is("Module") && name.equals("name"))
         {
            List<Node> others = node.getParent().children("Module");
            others.remove(node);
            node.set(name, checkNew("Module", others, value.trim()));
         }
         else if (node.is("NameSpace") && name.equals("name"))
            renameNameSpace(node, value);
         else if (node.is("Class") && name.equals("namespace"))
            moveClass(node, value);
         else if (node.is("Shape"))
            setShapeAttribute(node, name, value);
         else if (node.is("BaseShape") || isMember(node))
            setEntryAttribute(node, name, value);
         else
            throw new FdException("The attribute " + name + " of a " + node.getName() + " cannot be changed");
      }, shapeOf(node));
      return true;
   }

   @Override
   public boolean schemaCall(String name, int argument)
   {
      if (schema() == null)
         return name.equals("reportIssues") || name.equals("setToEditMode") || name.equals("setToLoadMode");
      if (name.equals("setToEditMode") || name.equals("setToLoadMode"))
         mLoadMode = name.equals("setToLoadMode");
      else if (name.equals("activateProposals"))
         activate();
      else if (name.equals("clearProposals"))
         clear();
      else if (name.equals("linkMembersToPreviousMembers"))
         linkMembers(Integer.toString(argument));
      else if (name.equals("reportIssues"))
      {
         for (String issue : issues())
            Engine.callback("com.dorvevik.assist.api.ooSchemaIssueListener", "jniOnSchemaIssue",
               new Class<?>[] {String.class}, issue);
      }
      else
         // external changes to the schema are read only while nothing is proposed
         return name.equals("loadExternalSchemaChanges") && mSaved != null;
      return true;
   }

   @Override
   public boolean haveUnactivatedEdits()
   {
      return schema() != null && mSaved != null;
   }

   private interface Edit
   {
      void run();
   }

   /**
    * Makes one change as a proposal (the schema is saved first if it is the first one), brings the derived
    * attributes up to date and tells the client which shapes other than edited (the one it changes itself) to
    * read again.
    */
   private void change(Edit edit, Node edited)
   {
      boolean first = mSaved == null;
      if (first)
      {
         mSaved = new HashMap<Node, Saved>();
         for (Node node : schema().subtree())
            mSaved.put(node, new Saved(node));
         mFederation.setFileSchema(schema().copy());
      }
      mEvolved.clear();
      try
      {
         edit.run();
      }
      catch (RuntimeException e)
      {
         if (first)
            clear();
         mRefresh.clear();
         throw e;
      }
      Set<Node> refresh = derive();
      refresh.remove(edited);
      refresh.addAll(mRefresh);
      mRefresh.clear();
      for (String number : mLoadMode ? new ArrayList<String>() : new ArrayList<String>(mEvolved))
         Engine.callback(EDIT_LISTENER, "jniOnShapeAdded", new Class<?>[] {int.class}, Integer.parseInt(number));
      if (!mLoadMode)
         for (Node shape : refresh)
            if (inSchema(shape))
               Engine.callback(EDIT_LISTENER, "jniRefreshShape", new Class<?>[] {int.class},
                  Integer.parseInt(shape.get("shapeNumber")));
   }

   // ------------------------------------------------------------------------------------------ additions ----

   private void addModule(Node schema, Node module)
   {
      schema.add(module.set("name", checkNew("Module", schema.children("Module"), module.get("name").trim())));
      if (module.child("NameSpace") == null)
         module.add(new Node("NameSpace").set("name", "Default"));
   }

   private void addNameSpace(Node module, Node nameSpace)
   {
      String name = nameSpaceName(nameSpace.get("name"));
      checkNew("Namespace", nameSpaces(), name);
      module.add(nameSpace.set("name", name));
   }

   private void addClass(Node nameSpace, Node clazz)
   {
      nameSpace.add(clazz.set("namespace", nameSpace.get("name")).set("typeNumber", temporary())
            .set("isInternal", "false").set("markedDeleted", "false"));
   }

   /** A class's first shape, or a newer one that evolves it: a copy of its latest bases and members. */
   private void addShape(Node clazz, Node shape)
   {
      List<Node> shapes = clazz.children("Shape");
      Node previous = shapes.isEmpty() ? null : shapes.get(shapes.size() - 1);
      if (clazz.get("isInternal").equals("true"))
         throw new FdException("System class " + clazz.get("name") + " cannot be changed");
      if (previous != null && previous.get("isProposed").equals("true"))
         throw new FdException("Class " + clazz.get("name") + " already has a proposed shape");
      if (!mLoadMode || shape.get("shapeNumber").length() == 0)
         shape.set("shapeNumber", temporary());
      shape.set("id", Integer.toString(shapes.size() + 1)).set("isProposed", "true").set("isLatestShape", "false")
            .set("dimension", "0");
      String[] defaults = {"name", clazz.get("name"), "hasVirtualTable", "false", "persistentCapable", "false",
            "isContainer", "false", "isVariableArray", "false"};
      for (int i = 0; i < defaults.length; i += 2)
         if (!shape.has(defaults[i]))
            shape.set(defaults[i], previous != null ? previous.get(defaults[i]) : defaults[i + 1]);
      shape.getChildren().clear();
      for (String section : SECTIONS)
         shape.add(new Node(section));
      if (previous != null && !mLoadMode)
         for (int section = 0; section < 2; section++)
            for (Node entry : previous.child(section).getChildren())
               shape.child(section).add(entry.copy().set("isNew", "false").set("isProposed", "true"));
      clazz.add(shape);
      clazz.set("name", shape.get("name"));
      if (previous != null)
         mEvolved.add(previous.get("shapeNumber"));
   }

   private void addBase(Node bases, Node base)
   {
      Node shape = proposedShape(bases);
      checkBase(shape, base.get("baseShapeNumber"));
      Node clazz = classOf(base.get("baseShapeNumber"));
      for (Node other : bases.getChildren())
         if (classOf(other.get("baseShapeNumber")) == clazz)
            throw new FdException("Class " + className(shape.getParent()) + " already has the base class "
                  + className(clazz));
      check("visibility", base.get("visibility"), VISIBILITIES);
      newEntry(shape, bases, base);
   }

   private void addMember(Node members, Node member)
   {
      Node shape = proposedShape(members);
      if (!mLoadMode)
         member.set("isNew", "true");
      newEntry(shape, members, member);
      // an inverse member the client adds without its own list: it reads the shape again
      if (!member.get("inverseMemberId").equals("0"))
         mRefresh.add(shape);
   }

   /** Gives a new base or member an id unique in its class (unless the client gives one in load mode). */
   private void newEntry(Node shape, Node list, Node entry)
   {
      if (!mLoadMode || entry.get("id").equals("0"))
      {
         int id = 0;
         for (Node node : shape.getParent().subtree())
            if (node.getParent() != null && (node.getParent().is("Bases") || node.getParent().is("Members")))
               id = Math.max(id, number(node.get("id")));
         entry.set("id", Integer.toString(id + 1));
      }
      entry.set("isProposed", "true");
      int position = number(entry.get("position"));
      int size = list.getChildren().size();
      list.add(position >= 1 && position <= size ? position - 1 : size, entry);
      renumber(list);
   }

   // ---------------------------------------------------------------------------------------------- changes ----

   private void deleteClass(Node nameSpace, Node clazz)
   {
      if (clazz.get("isInternal").equals("true"))
         throw new FdException("System class " + clazz.get("name") + " cannot be deleted");
      if (Federation.latestShape(clazz) == null)
         nameSpace.remove(clazz);
      else
         clazz.set("markedDeleted", "true");
      // a namespace lives as long as it has classes
      if (!nameSpace.get("name").equals("Default") && liveClasses(nameSpace).isEmpty())
         nameSpace.getParent().remove(nameSpace);
   }

   private void renameNameSpace(Node nameSpace, String value)
   {
      if (nameSpace.get("name").equals("Default"))
         throw new FdException("The Default namespace cannot be renamed");
      String name = nameSpaceName(value);
      if (name.equals(nameSpace.get("name")))
         return;
      checkNew("Namespace", nameSpaces(), name);
      nameSpace.set("name", name);
      for (Node clazz : nameSpace.children("Class"))
         clazz.set("namespace", name);
   }

   /** Moves a class into the namespace of its module that value names ("a.b", "a::b" or "a_b"), made if need be. */
   private void moveClass(Node clazz, String value)
   {
      if (clazz.get("isInternal").equals("true"))
         throw new FdException("System class " + clazz.get("name") + " cannot be moved");
      String name = value.trim().length() == 0 ? "Default" : nameSpaceName(value);
      Node module = clazz.getParent().getParent();
      Node target = null;
      for (Node nameSpace : module.children("NameSpace"))
         if (nameSpace.get("name").equals(name))
            target = nameSpace;
      if (target == null)
         target = module.add(new Node("NameSpace").set("name", checkNew("Namespace", nameSpaces(), name)));
      if (target != clazz.getParent())
         target.add(clazz);
      clazz.set("namespace", name);
   }

   private void setShapeAttribute(Node shape, String name, String value)
   {
      if (name.equals("shapeNumber") && mLoadMode)
         shape.set(name, DataRules.checkNumber(name, value, 1, Integer.MAX_VALUE));
      else if (name.equals("name"))
      {
         proposedShape(shape);
         shape.set(name, value.trim());
         if (shape.getParent().getChildren().indexOf(shape) == shape.getParent().getChildren().size() - 1)
            shape.getParent().set("name", value.trim());
      }
      else if (name.equals("hasVirtualTable"))
      {
         proposedShape(shape);
         shape.set(name, check(name, value, Arrays.asList("true", "false")));
      }
      else
         throw new FdException("The attribute " + name + " of a shape cannot be changed");
   }

   /** Writes an attribute of a base or member of a proposed shape (only the writable ones). */
   private void setEntryAttribute(Node entry, String name, String value)
   {
      Node shape = proposedShape(entry);
      List<String> bools = Arrays.asList("true", "false");
      boolean base = entry.is("BaseShape");
      String kind = entry.getName();
      if (name.equals("position"))
      {
         Node list = entry.getParent();
         int position = Math.min(number(DataRules.checkNumber(name, value, 1, Integer.MAX_VALUE)),
               list.getChildren().size());
         list.add(position - 1, entry);
         renumber(list);
         return;
      }
      if (name.equals("id") && mLoadMode)
         value = DataRules.checkNumber(name, value, 1, Integer.MAX_VALUE);
      else if (name.equals("visibility"))
         check(name, value, VISIBILITIES);
      else if (base && name.equals("baseShapeNumber"))
         checkBase(shape, value);
      else if (base)
         throw new FdException("The attribute " + name + " of a base class cannot be changed");
      else if (name.equals("name") && value.trim().length() > 0)
         value = value.trim();
      else if (name.equals("arraySize"))
         value = DataRules.checkNumber(name, value, 1, Integer.MAX_VALUE);
      else if (name.equals("fixedLength") || name.equals("optimizedLength"))
         value = DataRules.checkNumber(name, value, 0, 65535);
      else if (name.equals("inverseMemberId") && kind.equals("RelationshipMember"))
      {
         value = DataRules.checkNumber(name, value, 0, Integer.MAX_VALUE);
         unlinkInverse(entry);
      }
      else if (Arrays.asList("isVariableArray", "isShort", "isToMany", "isInline", "propagateLocks", "propagateDelete")
            .contains(name))
         check(name, value, bools);
      else if (name.equals("type") && TYPES.get(kind).size() > 1)
         check(name, value, TYPES.get(kind));
      else if (name.equals("copyPolicy"))
         check(name, value, Arrays.asList("copy", "drop", "move"));
      else if (name.equals("versionPolicy"))
         check(name, value, Arrays.asList("none", "copy", "drop", "move"));
      else if (name.equals("defaultIntValue") || name.equals("defaultUIntValue") || name.equals("defaultFloatValue"))
         value = defaultValue(name, value);
      else if (name.equals(kind.equals("EmbeddedMember") ? "embeddedShapeNumber" : "referencedShapeNumber")
            && !kind.equals("BasicMember") && (value.equals("0") || shape(value) != null))
      {
         if (kind.equals("EmbeddedMember") && !value.equals("0") && shape(value).getParent() == shape.getParent())
            throw new FdException("Class " + className(shape.getParent()) + " cannot embed itself");
      }
      else
         throw new FdException("The attribute " + name + " of a " + kind + " cannot be set to " + value);
      entry.set(name, value);
   }

   private static String defaultValue(String name, String value)
   {
      try
      {
         if (name.equals("defaultFloatValue"))
            return Double.toString(Double.parseDouble(value.trim())).replaceAll("\\.0$", "");
         long number = Long.parseLong(value.trim());
         if (name.equals("defaultUIntValue") && number < 0)
            throw new NumberFormatException();
         return Long.toString(number);
      }
      catch (NumberFormatException e)
      {
         throw new FdException("The value " + value + " is not valid for " + name);
      }
   }

   // ------------------------------------------------------------------------------- activation, rollback ----

   /** Makes the proposals the schema: permanent numbers, deleted classes gone, objects of changed classes updated. */
   private void activate()
   {
      if (mSaved == null)
         return;
      List<String> issues = issues();
      if (!issues.isEmpty())
         throw new FdException("The schema changes cannot be activated: " + String.join("; ", issues));
      Node schema = schema();
      int next = 0;
      for (Node node : schema.subtree())
         for (String attribute : new String[] {"shapeNumber", "typeNumber"})
            if (number(node.get(attribute)) < FIRST_TEMPORARY)
               next = Math.max(next, number(node.get(attribute)) + 1);
      Map<String, String> numbers = new LinkedHashMap<String, String>();
      List<Node> changed = new ArrayList<Node>();
      for (Node clazz : classes())
      {
         if (clazz.get("markedDeleted").equals("true"))
         {
            clazz.getParent().remove(clazz);
            continue;
         }
         for (Node shape : clazz.children("Shape"))
            if (shape.get("isProposed").equals("true"))
            {
               String number = Integer.toString(next++);
               numbers.put(shape.get("shapeNumber"), number);
               if (number(clazz.get("typeNumber")) >= FIRST_TEMPORARY)
                  clazz.set("typeNumber", number);
               shape.set("shapeNumber", number).set("isProposed", "false");
               for (Node entry : shape.subtree())
                  if (entry.has("isNew"))
                     entry.set("isProposed", "false").set("isNew", "false");
            }
         changed.add(clazz);
      }
      for (Node node : schema.subtree())
         for (String attribute : new String[] {"shapeNumber", "baseShapeNumber", "referencedShapeNumber",
               "embeddedShapeNumber", "derivedShapeNumber"})
            if (numbers.containsKey(node.get(attribute)))
               node.set(attribute, numbers.get(node.get(attribute)));
      derive();
      for (Node clazz : changed)
         for (Node shape : clazz.children("Shape"))
            if (numbers.containsValue(shape.get("shapeNumber")))
               shape.set("dimension", Integer.toString(dimension(shape)));
      for (Node clazz : changed)
         updateObjects(clazz);
      mSaved = null;
      mFederation.setFileSchema(null);
      Engine.markChanged();
      for (Map.Entry<String, String> number : numbers.entrySet())
         Engine.callback(EDIT_LISTENER, "jniShapeNumberChange", new Class<?>[] {int.class, int.class},
            Integer.parseInt(number.getKey()), Integer.parseInt(number.getValue()));
   }

   /** Puts every schema node back as it was when the proposals began (the same nodes, so handles stay valid). */
   private void clear()
   {
      if (mSaved == null)
         return;
      for (Map.Entry<Node, Saved> saved : mSaved.entrySet())
      {
         Node node = saved.getKey();
         node.getAttributes().clear();
         node.getAttributes().putAll(saved.getValue().mAttributes);
         node.getChildren().clear();
      }
      for (Map.Entry<Node, Saved> saved : mSaved.entrySet())
         for (Node child : saved.getValue().mChildren)
            saved.getKey().add(child);
      mSaved = null;
      mFederation.setFileSchema(null);
   }

   private void linkMembers(String shapeNumber)
   {
      Node shape = shape(shapeNumber);
      Node previous = shape == null ? null : shape.sibling(-1);
      if (previous != null)
         for (Node member : shape.child("Members").getChildren())
            for (Node old : previous.child("Members").getChildren())
               if (old.get("id").equals(member.get("id")))
                  member.set("isNew", "false");
   }

   /**
    * Brings the objects (and containers) of a class that was renamed, moved or given a new shape to its latest
    * shape: values of members kept by the new shape stay (found by member id), new members get their defaults.
    */
   private void updateObjects(Node clazz)
   {
      Saved saved = mSaved.get(clazz);
      Node shape = Federation.latestShape(clazz);
      if (saved == null || shape == null)
         return;
      Node old = null;
      for (Node child : saved.mChildren)
         if (child.is("Shape"))
            old = child;
      String oldName = saved.mAttributes.get("name");
      String oldNameSpace = dataNameSpace(saved.mAttributes.get("namespace"));
      if (old == shape && oldName.equals(clazz.get("name"))
            && oldNameSpace.equals(dataNameSpace(clazz.get("namespace"))))
         return;
      DataRules rules = new DataRules(mFederation);
      for (Node node : mFederation.getData().subtree())
      {
         if (!node.get("class").equals(oldName) || !node.get("namespace").equals(oldNameSpace)
               || !node.is("Object") && !node.is("ContainerObject") && !node.is("ContainerData"))
            continue;
         node.set("class", clazz.get("name")).set("namespace", dataNameSpace(clazz.get("namespace")));
         if (node.is("ContainerData") || old == shape)
            continue;
         Node fresh = new Node("Object");
         rules.addMembers(fresh, clazz, node.get("isReadOnly"));
         List<Node> values = new ArrayList<Node>();
         for (Node value : fresh.getChildren())
         {
            String name = value.get("name");
            if (!value.is("Inherited"))
               for (Node member : shape.child("Members").getChildren())
                  for (Node oldMember : old.child("Members").getChildren())
                     if (member.get("name").equals(name) && oldMember.get("id").equals(member.get("id")))
                        name = oldMember.get("name");
            Node kept = null;
            for (Node child : node.getChildren())
               if (child.getName().equals(value.getName()) && child.get("name").equals(name)
                     && child.get("type").equals(value.get("type")))
                  kept = child;
            values.add(kept != null ? kept.set("name", value.get("name")) : value);
         }
         for (Node child : new ArrayList<Node>(node.getChildren()))
            if (child.has("name"))
               node.remove(child);
         for (Node value : values)
            node.add(value);
      }
   }

   private static String dataNameSpace(String nameSpace)
   {
      return nameSpace.equals("Default") ? "" : nameSpace;
   }

   /** The instance size of an activated shape: its bases' and its members' sizes. */
   private int dimension(Node shape)
   {
      int size = shape.get("hasVirtualTable").equals("true") ? 8 : 0;
      for (Node base : shape.child("Bases").getChildren())
         size += dimension(base.get("baseShapeNumber"));
      for (Node member : shape.child("Members").getChildren())
      {
         String type = member.get("type");
         int bits = type.matches("u?int\\d+|float\\d+|char\\d+") ? number(type.replaceAll("\\D", "")) : 8;
         int one = member.is("BasicMember") ? (type.equals("ptr") ? 8 : Math.max(1, bits / 8))
               : member.is("EmbeddedMember") ? dimension(member.get("embeddedShapeNumber"))
               : type.startsWith("fixedArrayOfChar") ? number(member.get("fixedLength")) * Math.max(1, bits / 8)
               : member.is("RefMember") && member.get("isShort").equals("true") ? 4 : 8;
         size += one * (member.get("isVariableArray").equals("true") ? 1 : number(member.get("arraySize")));
      }
      return size;
   }

   private int dimension(String shapeNumber)
   {
      Node shape = shape(shapeNumber);
      return shape == null ? 0 : number(shape.get("dimension"));
   }

   // --------------------------------------------------------------------------------------------- issues ----

   /** The problems that keep the proposals from being activated. */
   private List<String> issues()
   {
      List<String> issues = new ArrayList<String>();
      if (mSaved == null)
         return issues;
      Set<Node> deleted = new HashSet<Node>();
      for (Node node : mSaved.keySet())
         if (node.is("Class") && (node.get("markedDeleted").equals("true") || !inSchema(node)))
         {
            deleted.add(node);
            Saved saved = mSaved.get(node);
            String nameSpace = dataNameSpace(saved.mAttributes.get("namespace"));
            for (Node object : mFederation.getData().subtree())
               if ((object.is("Object") || object.is("ContainerObject")) && object.get("namespace").equals(nameSpace)
                     && object.get("class").equals(saved.mAttributes.get("name")))
               {
                  issues.add("Class " + saved.mAttributes.get("name") + " cannot be deleted: the federation holds "
                        + "objects of it");
                  break;
               }
         }
      for (Node nameSpace : nameSpaces())
      {
         Set<String> names = new HashSet<String>();
         for (Node clazz : liveClasses(nameSpace))
         {
            String name = className(clazz);
            if (clazz.get("name").length() == 0)
               issues.add("A class of namespace " + nameSpace.get("name") + " has no name");
            else if (!names.add(clazz.get("name")))
               issues.add("Class " + name + " is defined twice");
            Node shape = clazz.getChildren().get(clazz.getChildren().size() - 1);
            boolean proposed = shape.get("isProposed").equals("true");
            for (Node base : shape.child("Bases").getChildren())
               if (deleted.contains(classOf(base.get("baseShapeNumber"))))
                  issues.add("Class " + name + " derives from a deleted class");
            Set<String> members = new HashSet<String>();
            for (Node member : shape.child("Members").getChildren())
            {
               String label = "Member " + member.get("name") + " of class " + name;
               if (proposed && !members.add(member.get("name")))
                  issues.add(label + " is defined twice");
               boolean embeds = member.is("EmbeddedMember");
               String target = member.get(embeds ? "embeddedShapeNumber" : "referencedShapeNumber");
               boolean refers = embeds || member.is("RefMember") || member.is("RelationshipMember");
               if (refers && proposed && target.equals("0"))
                  issues.add(label + (embeds ? " has no embedded class" : " has no referenced class"));
               else if (refers && !target.equals("0") && deleted.contains(classOf(target)))
                  issues.add(label + " refers to a deleted class");
               else if (member.is("RelationshipMember") && proposed && !member.get("inverseMemberId").equals("0")
                     && member.get("isBidirectional").equals("false"))
                  issues.add(label + " has an inverse member that does not exist");
            }
         }
      }
      return issues;
   }

   // ----------------------------------------------------------------------------------- derived attributes ----

   /** Sets every derived attribute and the Derived and UsedBy lists; returns the shapes that changed. */
   private Set<Node> derive()
   {
      Set<Node> changed = new LinkedHashSet<Node>();
      Map<Node, List<Node>> derived = new HashMap<Node, List<Node>>();
      Map<Node, List<Node>> usedBy = new HashMap<Node, List<Node>>();
      List<Node> shapes = new ArrayList<Node>();
      for (Node clazz : classes())
      {
         Node latest = Federation.latestShape(clazz);
         for (Node shape : clazz.children("Shape"))
         {
            shapes.add(shape);
            set(changed, shape, "isLatestShape", Boolean.toString(shape == latest));
            if (!clazz.get("isInternal").equals("true"))
            {
               set(changed, shape, "persistentCapable",
                  Boolean.toString(derivesFrom(shape, "ooObj", new HashSet<Node>())));
               set(changed, shape, "isContainer",
                  Boolean.toString(derivesFrom(shape, "ooContObj", new HashSet<Node>())));
            }
            for (Node base : shape.child("Bases").getChildren())
            {
               Node target = shape(base.get("baseShapeNumber"));
               describe(changed, base, "baseShape", target);
               set(changed, base, "persistentCapable", target == null ? "false" : target.get("persistentCapable"));
               if (target != null)
                  list(derived, target).add(new Node("DerivedShape").set("derivedShapeNumber",
                     shape.get("shapeNumber")));
            }
            for (Node member : shape.child("Members").getChildren())
               deriveMember(changed, shape, member, usedBy);
         }
      }
      for (Node shape : shapes)
      {
         sync(changed, shape, shape.child("Derived"), list(derived, shape));
         sync(changed, shape, shape.child("UsedBy"), list(usedBy, shape));
      }
      return changed;
   }

   private void deriveMember(Set<Node> changed, Node shape, Node member, Map<Node, List<Node>> usedBy)
   {
      set(changed, member, "shapeNumber", shape.get("shapeNumber"));
      set(changed, member, "isProposed", shape.get("isProposed"));
      if (member.is("EmbeddedMember"))
      {
         Node target = shape(member.get("embeddedShapeNumber"));
         describe(changed, member, "embeddedShape", target);
         if (target != null)
            list(usedBy, target).add(new Node("UsedByMember").set("shapeNumber", shape.get("shapeNumber"))
                  .set("memberId", member.get("id")));
      }
      if (!member.is("RefMember") && !member.is("RelationshipMember"))
         return;
      Node target = shape(member.get("referencedShapeNumber"));
      describe(changed, member, "referencedShape", target);
      set(changed, member, "referencedClass", target == null ? "" : qualified(target.getParent().get("namespace"),
         target.get("name")));
      if (target != null)
         list(usedBy, target).add(new Node("UsedByMember").set("shapeNumber", shape.get("shapeNumber"))
               .set("memberId", member.get("id")));
      if (!member.is("RelationshipMember"))
         return;
      Node inverse = inverse(member);
      set(changed, member, "inverseMemberName", inverse == null ? "" : inverse.get("name"));
      set(changed, member, "inverseIsToMany", inverse == null ? "false" : inverse.get("isToMany"));
      set(changed, member, "isBidirectional", Boolean.toString(inverse != null));
   }

   /**
    * The inverse member of a relationship member, or null: it lives in the newest shape of the referenced class
    * (member ids stay the same across the shapes of a class).
    */
   private Node inverse(Node member)
   {
      Node clazz = classOf(member.get("referencedShapeNumber"));
      if (clazz == null || member.get("inverseMemberId").equals("0"))
         return null;
      List<Node> shapes = clazz.children("Shape");
      for (Node candidate : shapes.get(shapes.size() - 1).child("Members").getChildren())
         if (candidate.get("id").equals(member.get("inverseMemberId")))
            return candidate;
      return null;
   }

   /**
    * Ends the link from the inverse of a relationship member back to it (the inverse's class evolves if its
    * newest shape is activated), so that both ends of a relationship agree.
    */
   private void unlinkInverse(Node member)
   {
      Node inverse = member.is("RelationshipMember") ? inverse(member) : null;
      if (inverse == null || inverse == member || !inverse.get("inverseMemberId").equals(member.get("id"))
            || classOf(inverse.get("referencedShapeNumber")) != shapeOf(member).getParent())
         return;
      Node shape = shapeOf(inverse);
      if (!shape.get("isProposed").equals("true"))
      {
         addShape(shape.getParent(), new Node("Shape"));
         inverse = proposed(inverse);
      }
      inverse.set("inverseMemberId", "0");
      if (shapeOf(inverse) != shapeOf(member))
         mRefresh.add(shapeOf(inverse));
   }

   /** Sets <prefix>Name, <prefix>Namespace and <prefix>IsInternal of entry after the shape it refers to. */
   private void describe(Set<Node> changed, Node entry, String prefix, Node target)
   {
      String isInternal = prefix.equals("baseShape") ? "baseShapeIsInternal" : prefix.replace("Shape", "IsInternal");
      set(changed, entry, prefix + "Name", target == null ? "" : target.get("name"));
      set(changed, entry, prefix + "Namespace",
         target == null ? "" : dataNameSpace(target.getParent().get("namespace")));
      set(changed, entry, isInternal, target == null ? "false" : target.getParent().get("isInternal"));
   }

   private boolean derivesFrom(Node shape, String className, Set<Node> seen)
   {
      if (shape == null || !seen.add(shape))
         return false;
      if (shape.getParent().get("isInternal").equals("true") && shape.getParent().get("name").equals(className))
         return true;
      for (Node base : shape.child("Bases").getChildren())
         if (derivesFrom(shape(base.get("baseShapeNumber")), className, seen))
            return true;
      return false;
   }

   private static void set(Set<Node> changed, Node node, String attribute, String value)
   {
      if (!node.get(attribute).equals(value) || !node.has(attribute))
      {
         node.set(attribute, value);
         changed.add(node.is("Shape") ? node : node.ancestor("Shape"));
      }
   }

   private static List<Node> list(Map<Node, List<Node>> lists, Node shape)
   {
      List<Node> list = lists.get(shape);
      if (list == null)
         lists.put(shape, list = new ArrayList<Node>());
      return list;
   }

   /** Makes the children of section equal to wanted, keeping the nodes that are there already. */
   private static void sync(Set<Node> changed, Node shape, Node section, List<Node> wanted)
   {
      List<Node> old = new ArrayList<Node>(section.getChildren());
      List<Node> result = new ArrayList<Node>();
      for (Node entry : wanted)
      {
         Node kept = entry;
         for (Node candidate : old)
            if (candidate.getAttributes().equals(entry.getAttributes()))
               kept = candidate;
         old.remove(kept);
         result.add(kept);
      }
      if (!result.equals(section.getChildren()))
      {
         section.getChildren().clear();
         for (Node entry : result)
            section.add(entry);
         changed.add(shape);
      }
   }

   // ------------------------------------------------------------------------------------------- lookups ----

   private List<Node> classes()
   {
      List<Node> classes = new ArrayList<Node>();
      for (Node nameSpace : nameSpaces())
         classes.addAll(nameSpace.children("Class"));
      return classes;
   }

   private List<Node> nameSpaces()
   {
      List<Node> nameSpaces = new ArrayList<Node>();
      for (Node module : schema().children("Module"))
         nameSpaces.addAll(module.children("NameSpace"));
      return nameSpaces;
   }

   private static List<Node> liveClasses(Node nameSpace)
   {
      List<Node> classes = new ArrayList<Node>();
      for (Node clazz : nameSpace.children("Class"))
         if (!clazz.get("markedDeleted").equals("true") && !clazz.getChildren().isEmpty())
            classes.add(clazz);
      return classes;
   }

   /** The shape of a number in the schema, or null. */
   private Node shape(String number)
   {
      for (Node clazz : classes())
         for (Node shape : clazz.children("Shape"))
            if (shape.get("shapeNumber").equals(number))
               return shape;
      return null;
   }

   private Node classOf(String shapeNumber)
   {
      Node shape = shape(shapeNumber);
      return shape == null ? null : shape.getParent();
   }

   private static Node shapeOf(Node node)
   {
      return node.is("Shape") ? node : node.ancestor("Shape");
   }

   /** The same base or member (by id) in the proposed shape of its class, if it has one; else entry itself. */
   private static Node proposed(Node entry)
   {
      List<Node> shapes = shapeOf(entry).getParent().children("Shape");
      Node newest = shapes.get(shapes.size() - 1);
      if (newest.get("isProposed").equals("true"))
         for (Node candidate : newest.child(entry.getParent().getName()).getChildren())
            if (candidate.get("id").equals(entry.get("id")))
               return candidate;
      return entry;
   }

   /** The shape holding node, which must be a proposed one (the newest shape of its class). */
   private Node proposedShape(Node node)
   {
      Node shape = shapeOf(node);
      if (!shape.get("isProposed").equals("true"))
         throw new FdException("Shape " + shape.get("shapeNumber") + " of class " + className(shape.getParent())
               + " is activated and cannot be changed: evolve the class first");
      return shape;
   }

   /** Checks that number names a shape that the class of shape may derive from. */
   private void checkBase(Node shape, String number)
   {
      Node base = shape(number);
      if (base == null)
         throw new FdException("There is no shape " + number + " to derive from");
      if (base.getParent() == shape.getParent() || derivesFrom(base, shape.getParent(), new HashSet<Node>()))
         throw new FdException("Class " + className(shape.getParent()) + " cannot derive from "
               + className(base.getParent()) + ": that class derives from it");
   }

   private boolean derivesFrom(Node shape, Node clazz, Set<Node> seen)
   {
      if (shape == null || !seen.add(shape))
         return false;
      for (Node base : shape.child("Bases").getChildren())
      {
         Node target = shape(base.get("baseShapeNumber"));
         if (target != null && (target.getParent() == clazz || derivesFrom(target, clazz, seen)))
            return true;
      }
      return false;
   }

   /** The class name with its namespace, e.g. a.b.C (C in the Default namespace). */
   private static String className(Node clazz)
   {
      return qualified(clazz.get("namespace"), clazz.get("name"));
   }

   private static String qualified(String nameSpace, String name)
   {
      nameSpace = dataNameSpace(nameSpace);
      return nameSpace.length() == 0 ? name : nameSpace.replace('_', '.') + "." + name;
   }

   /** A namespace name as the schema keeps it: a.b and a::b become a_b. */
   private static String nameSpaceName(String name)
   {
      name = name.trim().replace("::", "_").replace('.', '_');
      if (name.length() == 0)
         throw new FdException("A namespace needs a name");
      return name;
   }

   private static String checkNew(String what, List<Node> others, String name)
   {
      if (name.length() == 0)
         throw new FdException("A " + what.toLowerCase() + " needs a name");
      for (Node other : others)
         if (other.get("name").equals(name))
            throw new FdException(what + " " + name + " already exists");
      return name;
   }

   private static String check(String name, String value, List<String> allowed)
   {
      if (!allowed.contains(value))
         throw new FdException("The value of " + name + " must be one of " + allowed + ", not " + value);
      return value;
   }

   private static void renumber(Node list)
   {
      for (int i = 0; i < list.getChildren().size(); i++)
         list.getChildren().get(i).set("position", Integer.toString(i + 1));
   }

   private String temporary()
   {
      return Integer.toString(mNextTemporary++);
   }

   private static int number(String value)
   {
      try
      {
         return Integer.parseInt(value.trim());
      }
      catch (NumberFormatException e)
      {
         return 0;
      }
   }
}
