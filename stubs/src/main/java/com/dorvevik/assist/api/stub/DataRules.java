package com.dorvevik.assist.api.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the engine's object store: what appending, removing and writing nodes under the federation's Data
 * element does - containers and objects built from their schema class, member values, references and relationships
 * (with their inverses), scope names, read-only databases - and what deleting databases, containers and objects
 * takes with it.
 */
public class DataRules
{
   /** Objects per logical page when handing out oids D-C-P-S. */
   private static final int SLOTS_PER_PAGE = 64;

   private final Federation mFederation;

   public DataRules(Federation federation)
   {
      mFederation = federation;
   }

   // ---------------------------------------------------------------------------------------------- append ----

   public void append(Node parent, Node child)
   {
      String where = parent.getName() + "/" + child.getName();
      checkWritable(parent);
      if (where.equals("DbData/ContainerData"))
         newContainer(parent, child);
      else if (where.equals("ContainerData/Object"))
         newObject(parent, child);
      else if ((parent.is("ToMany") || parent.is("VariableArray") && parent.get("type").equals("ref"))
            && child.is("RefElement"))
         addReference(parent, child);
      else if ((parent.is("Object") || parent.is("ContainerObject")) && child.is("NameScopes"))
      {
         if (parent.child("NameScopes") != null)
            throw new FdException("The object " + parent.get("oid") + " already has its name scopes");
         List<Node> scopes = new ArrayList<Node>(child.getChildren());
         child.getChildren().clear();
         parent.add(1, child);
         for (Node scope : scopes)
            append(child, scope);
      }
      else if (parent.is("NameScopes") && child.getName().endsWith("NameScope"))
      {
         nameInScope(parent.getParent(), child);
         parent.add(child);
      }
      else if (parent.is("NamedObjects") && child.getName().startsWith("Named"))
      {
         Node object = objectOf(child.get("oid"));
         Node owner = parent.getParent();
         Node scope = owner.is("Data") ? new Node("FdNameScope")
               : owner.is("DbData") ? new Node("DbNameScope").set("dbOid", owner.get("oid"))
               : owner.is("ContainerObject") ? new Node("ContainerNameScope").set("containerOid",
                     Federation.containerOid(owner.get("oid")))
               : new Node("ObjectNameScope").set("objectOid", owner.get("oid"));
         scope.set("name", child.get("name"));
         nameInScope(object, scope);
         if (object.child("NameScopes") == null)
            object.add(1, new Node("NameScopes"));
         object.child("NameScopes").add(scope);
         // the appended element itself becomes the name entry
         parent.remove(findNamed(parent, child.get("name")));
         parent.add(child.set("oid", object.get("oid")));
      }
      else
         throw new FdException("Cannot add a " + child.getName() + " to a " + parent.getName());
   }

   /** Makes child a container of its class in the database of dbData (class systemName from the caller). */
   public Node newContainer(Node dbData, Node container)
   {
      Node clazz = schemaClass(container.get("namespace"), container.get("class"));
      if (!Federation.latestShape(clazz).get("isContainer").equals("true"))
         throw new FdException("Class " + container.get("class") + " is not a container class");
      String systemName = container.get("systemName");
      for (Node other : dbData.children("ContainerData"))
         if (systemName.length() > 0 && other.get("systemName").equals(systemName))
            throw new FdException("A container named " + systemName + " already exists in database "
                  + dbData.get("systemName"));
      int number = 0;
      for (Node other : dbData.children("ContainerData"))
         number = Math.max(number, Federation.parseOid(other.get("oid"))[1]);
      String oid = Federation.parseOid(dbData.get("oid"))[0] + "-" + (number + 1) + "-1-1";
      container.set("oid", oid).set("systemName", systemName).set("class", clazz.get("name"))
            .set("namespace", nameSpaceOf(clazz)).set("typeNumber", clazz.get("typeNumber"))
            .set("numberOfLogicalPages", "1");
      container.set("numberOfPhysicalPages", count(container, "numberOfPhysicalPages", "1", 1))
            .set("percentGrow", count(container, "percentGrow", "10", 0))
            .set("hashValue", count(container, "hashValue", "0", 0));
      Node containerObject = new Node("ContainerObject").set("oid", oid).set("class", clazz.get("name"))
            .set("namespace", nameSpaceOf(clazz)).set("isReadOnly", dbData.get("isReadOnly"));
      containerObject.add(new Node("NamedObjects"));
      addMembers(containerObject, clazz, dbData.get("isReadOnly"));
      container.add(0, containerObject);
      dbData.add(container);
      dbData.set("numberOfContainers", Integer.toString(dbData.children("ContainerData").size()));
      return container;
   }

   private void newObject(Node container, Node object)
   {
      Node clazz = schemaClass(object.get("namespace"), object.get("class"));
      Node shape = Federation.latestShape(clazz);
      if (shape.get("isContainer").equals("true"))
         throw new FdException("Class " + object.get("class") + " is a container class: add a container instead");
      if (!shape.get("persistentCapable").equals("true"))
         throw new FdException("Class " + object.get("class") + " is not persistent-capable");
      int last = 0;
      for (Node other : container.getChildren())
      {
         int[] oid = Federation.parseOid(other.get("oid"));
         last = Math.max(last, (oid[2] - 1) * SLOTS_PER_PAGE + oid[3] - 1);
      }
      int[] containerOid = Federation.parseOid(container.get("oid"));
      int page = (last + 1) / SLOTS_PER_PAGE + 1;
      String readOnly = container.getParent().get("isReadOnly");
      object.set("oid", containerOid[0] + "-" + containerOid[1] + "-" + page + "-" + ((last + 1) % SLOTS_PER_PAGE + 1))
            .set("class", clazz.get("name")).set("namespace", nameSpaceOf(clazz)).set("isReadOnly", readOnly);
      object.add(new Node("NamedObjects"));
      addMembers(object, clazz, readOnly);
      container.add(object);
      if (page > Integer.parseInt(container.get("numberOfLogicalPages")))
         container.set("numberOfLogicalPages", Integer.toString(page));
   }

   private Node schemaClass(String nameSpace, String className)
   {
      Node clazz = mFederation.findClass(nameSpace, className);
      if (clazz == null)
         throw new FdException("Class " + className + " does not exist in the schema");
      if (Federation.latestShape(clazz) == null)
         throw new FdException("Class " + className + " has no activated shape yet: commit the schema first");
      return clazz;
   }

   private static String nameSpaceOf(Node clazz)
   {
      String nameSpace = clazz.get("namespace");
      return nameSpace.equals("Default") ? "" : nameSpace;
   }

   private static String count(Node node, String attribute, String fallback, int minimum)
   {
      String value = node.get(attribute).length() == 0 ? fallback : node.get(attribute);
      checkNumber(attribute, value, minimum, Integer.MAX_VALUE);
      return value;
   }

   // --------------------------------------------------------------------------------------- member values ----

   /** Adds the member values of a class (inherited ones under Inherited elements first) with their defaults. */
   public void addMembers(Node target, Node clazz, String readOnly)
   {
      Node shape = Federation.latestShape(clazz);
      for (Node base : shape.child("Bases").getChildren())
      {
         Node baseShape = mFederation.findShape(base.get("baseShapeNumber"));
         if (baseShape != null && !baseShape.getParent().get("isInternal").equals("true"))
            addMembers(target.add(new Node("Inherited").set("name", baseShape.getParent().get("name"))),
                  baseShape.getParent(), readOnly);
      }
      for (Node member : shape.child("Members").getChildren())
         target.add(memberValue(member, readOnly));
   }

   private Node memberValue(Node member, String readOnly)
   {
      String kind = member.getName().replace("Member", "");
      Node shape = mFederation.findShape(member.get(kind.equals("Embedded") ? "embeddedShapeNumber"
            : "referencedShapeNumber"));
      Node value;
      if (kind.equals("Relationship"))
      {
         boolean toMany = member.get("isToMany").equals("true");
         value = new Node(toMany ? "ToMany" : "ToOne").set(toMany ? "size" : "oid", toMany ? "0" : Federation.NULL_OID)
               .set("class", "").set("isShort", member.get("isShort")).set("inverseMember", inverseName(member));
      }
      else if (kind.equals("JArray"))
         value = new Node("JArray").set("type", member.get("type")).set("numberOfDimensions", "1")
               .set("oid", Federation.NULL_OID).set("isShort", member.get("isShort"));
      else
      {
         String arrayType = kind.equals("Basic") ? member.get("type")
               : kind.endsWith("String") ? "string" : kind.equals("DateTime") ? "dateTime" : kind.toLowerCase();
         Node array = new Node("Array").set("type", arrayType).set("elementType", member.get("type"))
               .set("fixedLength", member.get("fixedLength")).set("isShort", member.get("isShort"))
               .set("isReadOnly", readOnly);
         boolean variable = member.get("isVariableArray").equals("true");
         int size = member.get("arraySize").length() == 0 ? 1 : Integer.parseInt(member.get("arraySize"));
         if (variable || size > 1)
         {
            value = new Node(variable ? "VariableArray" : "FixedArray");
            value.getAttributes().putAll(array.getAttributes());
            value.set("size", variable ? "0" : Integer.toString(size)).set("isVariableArray", Boolean.toString(variable));
            for (int index = 0; !variable && index < size; index++)
               value.add(element(value, index, shape));
         }
         else
            value = scalar(kind.endsWith("String") ? "String" : kind, member, shape);
      }
      if (shape != null && !value.is("Embedded"))
         value.set("specifiedClass", shape.get("name"))
               .set("specifiedClassNameSpace", nameSpaceOf(shape.getParent()));
      return value.set("name", member.get("name")).set("arraySize", member.get("arraySize").length() == 0 ? "1"
            : member.get("arraySize")).set("isReadOnly", readOnly);
   }

   private Node element(Node array, int index, Node shape)
   {
      String type = array.get("type");
      String kind = type.equals("string") ? "String" : type.equals("ref") ? "Ref" : type.equals("dateTime")
            ? "DateTime" : type.equals("embedded") || type.equals("date") || type.equals("time")
            || type.equals("interval") ? Character.toUpperCase(type.charAt(0)) + type.substring(1) : "Basic";
      Node template = new Node("Member").set("type", kind.equals("Basic") ? type : array.get("elementType"))
            .set("fixedLength", array.get("fixedLength"));
      Node element = scalar(kind, template, shape);
      Node result = new Node(kind + "Element");
      result.getAttributes().putAll(element.getAttributes());
      for (Node child : new ArrayList<Node>(element.getChildren()))
         result.add(child);
      return result.set("index", Integer.toString(index)).set("isReadOnly", array.get("isReadOnly"));
   }

   /** A single value of kind Basic, String, Date, Time, DateTime, Interval, Ref or Embedded. */
   private Node scalar(String kind, Node member, Node shape)
   {
      Node value = new Node(kind);
      String type = member.get("type");
      if (kind.equals("Basic"))
         value.set("type", type).set(valueAttribute(type), "0");
      else if (kind.equals("Ref"))
         value.set("oid", Federation.NULL_OID).set("class", "").set("isShort", member.get("isShort"));
      else if (kind.equals("Embedded"))
      {
         if (shape == null)
            throw new FdException("The embedded class of a member is not set");
         value.set("class", shape.get("name"));
         addMembers(value, shape.getParent(), "false");
      }
      else
      {
         value.set("type", type).set("value", "");
         if (kind.equals("String"))
            value.set("fixedLength", member.get("fixedLength")).set("hexRepresentation", "false")
                  .set("supportsHex", "true");
         value.add(Node.text(""));
      }
      return value;
   }

   private static String valueAttribute(String type)
   {
      return type.startsWith("float") ? "floatValue" : type.startsWith("uint") || type.equals("boolean")
            || type.equals("ptr") || type.equals("char16") || type.equals("char32") ? "uintValue" : "intValue";
   }

   /** The name of the inverse member of a relationship member, or "". */
   private String inverseName(Node member)
   {
      Node shape = mFederation.findShape(member.get("referencedShapeNumber"));
      if (shape != null && !member.get("inverseMemberId").equals("0"))
         for (Node inverse : shape.child("Members").getChildren())
            if (inverse.get("id").equals(member.get("inverseMemberId")))
               return inverse.get("name");
      return "";
   }

   // ------------------------------------------------------------------------------------------ attributes ----

   public void setAttribute(Node node, String name, String value)
   {
      if (!node.is("DbData"))
         checkWritable(node);
      String kind = node.getName().replace("Element", "");
      if ((node.is("DbData")) && name.equals("isReadOnly"))
         setReadOnly(node, checkBoolean(name, value));
      else if (node.is("ContainerData") && (name.equals("systemName") || name.equals("percentGrow")
            || name.equals("numberOfPhysicalPages")))
      {
         if (!name.equals("systemName"))
            checkNumber(name, value, name.equals("percentGrow") ? 0 : 1, Integer.MAX_VALUE);
         node.set(name, value);
      }
      else if (kind.equals("Basic") && name.equals(valueAttribute(node.get("type"))))
         node.set(name, basicValue(node.get("type"), value));
      else if (kind.equals("String") && name.equals("hexRepresentation"))
         node.set(name, checkBoolean(name, value));
      else if ((kind.equals("Date") || kind.equals("Time") || kind.equals("DateTime") || kind.equals("Interval"))
            && name.equals("value"))
      {
         node.set("value", value);
         node.child(0).setValue(value);
      }
      else if ((kind.equals("Ref") || node.is("ToOne") || kind.equals("JArray")) && name.equals("oid"))
         setReference(node, value);
      else if (node.is("VariableArray") && name.equals("size"))
         resize(node, Integer.parseInt(checkNumber(name, value, 0, Integer.MAX_VALUE)));
      else
         throw new FdException("The attribute " + name + " of a " + node.getName() + " cannot be changed");
   }

   /** The new value of a string, date, time or interval text node. */
   public void setText(Node text, String value)
   {
      Node owner = text.getParent();
      checkWritable(owner);
      if (owner.get("hexRepresentation").equals("true") && (!value.replaceAll("\\s", "").matches("([0-9a-fA-F]{2})*")))
         throw new FdException("A hexadecimal value needs two hex digits per byte");
      if (!owner.has("value"))
         throw new FdException("The text of a " + owner.getName() + " cannot be changed");
      text.setValue(value);
      owner.set("value", value);
   }

   public void setReadOnly(Node dbData, String value)
   {
      for (Node node : dbData.subtree())
         if (node.has("isReadOnly"))
            node.set("isReadOnly", value);
      Node db = mFederation.findDb(dbData.get("oid"));
      if (db != null)
         db.set("isReadOnly", value);
   }

   private void checkWritable(Node node)
   {
      Node dbData = node.is("DbData") ? node : node.ancestor("DbData");
      if (dbData != null && dbData.get("isReadOnly").equals("true"))
         throw new FdException("Database " + dbData.get("systemName") + " is read-only");
   }

   private static String basicValue(String type, String value)
   {
      value = value.trim();
      try
      {
         if (type.startsWith("float"))
            return Double.toString(Double.parseDouble(value)).replaceAll("\\.0$", "");
         long number = Long.parseLong(value);
         int bits = type.equals("boolean") ? 1 : type.equals("char") ? 8 : type.equals("ptr") ? 64
               : Integer.parseInt(type.replaceAll("[^0-9]", ""));
         boolean signed = type.startsWith("int") || type.equals("char");
         if (bits < 64 && (signed ? number < -(1L << bits - 1) || number >= 1L << bits - 1
               : number < 0 || number >= 1L << bits) || !signed && number < 0)
            throw new FdException("The value " + value + " is out of range for type " + type);
         return Long.toString(number);
      }
      catch (NumberFormatException e)
      {
         throw new FdException("The value " + value + " is not a valid " + type);
      }
   }

   private static String checkBoolean(String name, String value)
   {
      if (!value.equals("true") && !value.equals("false"))
         throw new FdException("The value of " + name + " must be true or false, not " + value);
      return value;
   }

   public static String checkNumber(String name, String value, int minimum, int maximum)
   {
      try
      {
         int number = Integer.parseInt(value.trim());
         if (number >= minimum && number <= maximum)
            return Integer.toString(number);
      }
      catch (NumberFormatException e)
      {
      }
      throw new FdException("The value of " + name + " must be a whole number from " + minimum + " to " + maximum
            + ", not " + value);
   }

   private void resize(Node array, int size)
   {
      List<Node> elements = array.getChildren();
      while (elements.size() > size)
         array.remove(elements.get(elements.size() - 1));
      Node shape = mFederation.findClass(array.get("specifiedClassNameSpace"), array.get("specifiedClass"));
      while (elements.size() < size)
         array.add(element(array, elements.size(), shape == null ? null : Federation.latestShape(shape)));
      array.set("size", Integer.toString(size));
   }

   // -------------------------------------------------------------------------- references, relationships ----

   /** The object (Object or ContainerObject) an oid names; D-C-0-0 names the container's object. */
   private Node objectOf(String oid)
   {
      Node node = mFederation.findData(Federation.cleanOid(oid));
      if (node != null && node.is("ContainerData"))
         node = node.child(0);
      if (node == null || !node.is("Object") && !node.is("ContainerObject"))
         throw new FdException("Object " + oid + " does not exist");
      return node;
   }

   private static Node ownerObject(Node node)
   {
      while (node != null && !node.is("Object") && !node.is("ContainerObject"))
         node = node.getParent();
      return node;
   }

   /** The object oid names, checked against the class specified by holder (the reference or its array). */
   private Node checkedTarget(Node holder, String oid)
   {
      Node target = objectOf(oid);
      String specified = holder.get("specifiedClass");
      String nameSpace = holder.get("specifiedClassNameSpace");
      if (specified.length() > 0 && !isKindOf(mFederation.findClass(target.get("namespace"), target.get("class")),
            mFederation.findClass(nameSpace, specified)))
         throw new FdException("Object " + oid + " of class " + target.get("class") + " is not a " + specified);
      return target;
   }

   private boolean isKindOf(Node clazz, Node wanted)
   {
      if (clazz == null || wanted == null || clazz == wanted)
         return clazz == wanted;
      for (Node base : Federation.latestShape(clazz).child("Bases").getChildren())
      {
         Node baseShape = mFederation.findShape(base.get("baseShapeNumber"));
         if (baseShape != null && isKindOf(baseShape.getParent(), wanted))
            return true;
      }
      return false;
   }

   private void setReference(Node reference, String value)
   {
      String oid = Federation.cleanOid(value);
      Node target = oid.equals(Federation.NULL_OID) ? null
            : checkedTarget(reference.getName().endsWith("Element") ? reference.getParent() : reference, oid);
      Node source = ownerObject(reference);
      if (reference.is("ToOne") && reference.get("inverseMember").length() > 0)
      {
         unlinkInverse(reference, source);
         if (target != null)
            linkInverse(reference, source, target);
      }
      reference.set("oid", target == null ? Federation.NULL_OID : target.get("oid"))
            .set("class", target == null ? "" : target.get("class"));
   }

   private void addReference(Node owner, Node element)
   {
      Node target = checkedTarget(owner, element.get("oid"));
      owner.add(element).set("oid", target.get("oid")).set("class", target.get("class"))
            .set("index", Integer.toString(owner.getChildren().size() - 1)).set("isReadOnly", owner.get("isReadOnly"));
      owner.set("size", Integer.toString(owner.getChildren().size()));
      if (owner.is("ToMany") && owner.get("inverseMember").length() > 0)
         linkInverse(owner, ownerObject(owner), target);
   }

   /** Makes the inverse member of relationship in target point back to source (taking target from its old owner). */
   private void linkInverse(Node relationship, Node source, Node target)
   {
      Node inverse = member(target, relationship.get("inverseMember"));
      if (inverse == null)
         return;
      if (inverse.is("ToOne"))
      {
         if (!inverse.get("oid").equals(Federation.NULL_OID) && mFederation.findData(inverse.get("oid")) != null)
            drop(member(objectOf(inverse.get("oid")), inverse.get("inverseMember")), target.get("oid"));
         inverse.set("oid", source.get("oid")).set("class", source.get("class"));
      }
      else if (inverse.is("ToMany"))
         inverse.add(new Node("RefElement").set("oid", source.get("oid")).set("class", source.get("class"))
               .set("index", Integer.toString(inverse.getChildren().size())).set("isReadOnly", inverse.get("isReadOnly")))
               .getParent().set("size", Integer.toString(inverse.getChildren().size()));
   }

   /** Removes source from the inverse side of the object a to-one relationship points to now. */
   private void unlinkInverse(Node relationship, Node source)
   {
      String oid = relationship.get("oid");
      if (!oid.equals(Federation.NULL_OID) && mFederation.findData(oid) != null)
         drop(member(objectOf(oid), relationship.get("inverseMember")), source.get("oid"));
   }

   /** Removes the links to oid from a to-one or to-many relationship (null: nothing). */
   private static void drop(Node relationship, String oid)
   {
      if (relationship == null)
         return;
      if (relationship.is("ToOne") && relationship.get("oid").equals(oid))
         relationship.set("oid", Federation.NULL_OID).set("class", "");
      for (Node element : new ArrayList<Node>(relationship.getChildren()))
         if (element.get("oid").equals(oid))
            relationship.remove(element);
      if (relationship.is("ToMany") || relationship.is("VariableArray"))
         renumber(relationship);
   }

   private static void renumber(Node array)
   {
      for (int index = 0; index < array.getChildren().size(); index++)
         array.getChildren().get(index).set("index", Integer.toString(index));
      array.set("size", Integer.toString(array.getChildren().size()));
   }

   /** The value element of a member (own or inherited) of an object. */
   private static Node member(Node object, String name)
   {
      for (Node child : object.getChildren())
      {
         if (child.get("name").equals(name) && !child.is("Inherited") && !child.getName().startsWith("Name"))
            return child;
         if (child.is("Inherited") && member(child, name) != null)
            return member(child, name);
      }
      return null;
   }

   // ------------------------------------------------------------------------------------------ scope names ----

   /** Names object in the scope a scope-name element (FdNameScope ... ObjectNameScope) designates. */
   private void nameInScope(Node object, Node scope)
   {
      String name = scope.get("name");
      if (name.length() == 0)
         throw new FdException("A scope name needs a name");
      Node owner;
      if (scope.is("FdNameScope"))
         owner = mFederation.getData();
      else if (scope.is("DbNameScope"))
      {
         owner = mFederation.findData(Federation.dbOid(scope.get("dbOid")));
         scope.set("dbOid", Federation.dbOid(scope.get("dbOid")));
      }
      else if (scope.is("ContainerNameScope"))
      {
         owner = objectOf(Federation.containerOid(scope.get("containerOid")));
         scope.set("containerOid", Federation.containerOid(scope.get("containerOid")));
      }
      else if (scope.is("ObjectNameScope"))
         owner = objectOf(scope.get("objectOid"));
      else if (scope.is("ApNameScope"))
      {
         for (Node ap : mFederation.getAps().getChildren())
            if (ap.get("id").equals(scope.get("apId")) || ap.get("systemName").equals(scope.get("apSystemName")))
               scope.set("apId", ap.get("id")).set("apSystemName", ap.get("systemName"));
         if (scope.get("apId").length() == 0 || mFederation.findAp(scope.get("apSystemName")) == null)
            throw new FdException("The autonomous partition of scope name " + name + " does not exist");
         owner = null;
      }
      else
         throw new FdException("Unknown kind of scope name: " + scope.getName());
      if (owner == null && !scope.is("ApNameScope"))
         throw new FdException("The scope of name " + name + " does not exist");
      if (owner != null)
      {
         Node names = owner.child("NamedObjects");
         if (findNamed(names, name) != null)
            throw new FdException("The name " + name + " is already used in this scope");
         names.add(new Node("NamedObject").set("name", name).set("oid", object.get("oid")));
      }
      else
         for (Node other : mFederation.getData().subtree())
            if (other.is("ApNameScope") && other.get("apId").equals(scope.get("apId"))
                  && other.get("name").equals(name))
               throw new FdException("The name " + name + " is already used in this scope");
   }

   private static Node findNamed(Node names, String name)
   {
      for (Node named : names.getChildren())
         if (named.get("name").equals(name))
            return named;
      return null;
   }

   // --------------------------------------------------------------------------------------------- removal ----

   public void remove(Node parent, Node child)
   {
      checkWritable(parent);
      if (parent.is("DbData") && child.is("ContainerData"))
      {
         parent.remove(child);
         parent.set("numberOfContainers", Integer.toString(parent.children("ContainerData").size()));
         purge(Federation.containerOid(child.get("oid")).replaceAll("0-0$", ""), true);
      }
      else if (parent.is("ContainerData") && child.is("Object"))
      {
         parent.remove(child);
         purge(child.get("oid"), false);
      }
      else if (parent.is("ToMany") && child.is("RefElement"))
      {
         parent.remove(child);
         renumber(parent);
         if (parent.get("inverseMember").length() > 0 && mFederation.findData(child.get("oid")) != null)
            drop(member(objectOf(child.get("oid")), parent.get("inverseMember")), ownerObject(parent).get("oid"));
      }
      else if (parent.is("VariableArray") && child.getName().endsWith("Element"))
      {
         parent.remove(child);
         renumber(parent);
      }
      else if (parent.is("NameScopes") && child.getName().endsWith("NameScope"))
      {
         parent.remove(child);
         Node names = scopeNames(child);
         if (names != null)
            names.remove(matchingNamed(names, child.get("name"), ownerObject(parent).get("oid")));
      }
      else if ((parent.is("Object") || parent.is("ContainerObject")) && child.is("NameScopes"))
      {
         for (Node scope : new ArrayList<Node>(child.getChildren()))
            remove(child, scope);
         parent.remove(child);
      }
      else if (parent.is("NamedObjects") && child.getName().startsWith("Named"))
      {
         parent.remove(child);
         Node object = mFederation.findData(child.get("oid"));
         if (object != null && object.child("NameScopes") != null)
            for (Node scope : new ArrayList<Node>(object.child("NameScopes").getChildren()))
               if (scope.get("name").equals(child.get("name")) && scopeNames(scope) == parent)
                  object.child("NameScopes").remove(scope);
      }
      else
         throw new FdException("Cannot remove a " + child.getName() + " from a " + parent.getName());
   }

   private Node scopeNames(Node scope)
   {
      String oid = scope.is("DbNameScope") ? scope.get("dbOid") : scope.is("ContainerNameScope")
            ? scope.get("containerOid") : scope.get("objectOid");
      Node owner = scope.is("FdNameScope") ? mFederation.getData() : scope.is("ApNameScope") || oid.length() == 0
            ? null : mFederation.findData(oid);
      if (owner != null && owner.is("ContainerData"))
         owner = owner.child(0);
      return owner == null ? null : owner.child("NamedObjects");
   }

   private static Node matchingNamed(Node names, String name, String oid)
   {
      Node named = findNamed(names, name);
      return named != null && named.get("oid").equals(oid) ? named : null;
   }

   /** Deletes a database's data element and everything that refers to its objects. */
   public void deleteDb(String dbOid)
   {
      Node dbData = mFederation.findData(dbOid);
      if (dbData != null)
         mFederation.getData().remove(dbData);
      purge(Federation.parseOid(dbOid)[0] + "-", true);
   }

   /**
    * After objects were deleted (those whose oid is gone, or starts with it when prefix): drops the names of them
    * and in their scopes, and the bidirectional relationship links to them.
    */
   private void purge(String gone, boolean prefix)
   {
      Predicate<String> isGone = oid -> prefix ? Federation.cleanOid(oid).startsWith(gone) : oid.equals(gone);
      for (Node node : mFederation.getData().subtree())
      {
         if (node.getParent() == null)
            continue;
         if (node.getName().startsWith("Named") && !node.is("NamedObjects") && isGone.test(node.get("oid"))
               || node.is("DbNameScope") && isGone.test(node.get("dbOid"))
               || node.is("ContainerNameScope") && isGone.test(node.get("containerOid"))
               || node.is("ObjectNameScope") && isGone.test(node.get("objectOid")))
            node.getParent().remove(node);
         if (node.get("inverseMember").length() > 0)
         {
            if (node.is("ToOne") && isGone.test(node.get("oid")))
               node.set("oid", Federation.NULL_OID).set("class", "");
            for (Node element : new ArrayList<Node>(node.getChildren()))
               if (isGone.test(element.get("oid")))
                  drop(node, element.get("oid"));
         }
      }
   }
}
