package com.dorvevik.assist.api.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's DOM nodes: one node of the federation tree (element, text or document). The tree the
 * engine shows is made of these nodes, and the federation file is their XML form.
 */
public class Node
{
   public static final int ELEMENT = 1;
   public static final int TEXT = 3;
   public static final int DOCUMENT = 9;

   private final int mKind;
   private final String mName;
   private String mValue;
   private Node mParent;
   private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
   private final List<Node> mChildren = new ArrayList<Node>();

   public Node(String name)
   {
      this(ELEMENT, name, null);
   }

   public Node(int kind, String name, String value)
   {
      mKind = kind;
      mName = name;
      mValue = value;
   }

   public static Node text(String value)
   {
      return new Node(TEXT, "#text", value);
   }

   public int getKind()
   {
      return mKind;
   }

   public String getName()
   {
      return mName;
   }

   public boolean is(String name)
   {
      return mKind == ELEMENT && mName.equals(name);
   }

   public String getValue()
   {
      return mValue;
   }

   public void setValue(String value)
   {
      mValue = value;
   }

   public Node getParent()
   {
      return mParent;
   }

   /** An attribute the node does not have reads as "". */
   public String get(String name)
   {
      String value = mAttributes.get(name);
      return value == null ? "" : value;
   }

   public boolean has(String name)
   {
      return mAttributes.containsKey(name);
   }

   public Node set(String name, String value)
   {
      mAttributes.put(name, value);
      return this;
   }

   /** Sets the attribute only when the node has no value for it. */
   public Node setDefault(String name, String value)
   {
      if (get(name).length() == 0)
         mAttributes.put(name, value);
      return this;
   }

   public Map<String, String> getAttributes()
   {
      return mAttributes;
   }

   public List<Node> getChildren()
   {
      return mChildren;
   }

   public Node add(Node child)
   {
      return add(mChildren.size(), child);
   }

   public Node add(int index, Node child)
   {
      if (child.mParent != null)
         child.mParent.remove(child);
      child.mParent = this;
      mChildren.add(index, child);
      return child;
   }

   public void remove(Node child)
   {
      if (child == null)
         return;
      mChildren.remove(child);
      child.mParent = null;
   }

   public Node child(String name)
   {
      for (Node child : mChildren)
         if (child.is(name))
            return child;
      return null;
   }

   public List<Node> children(String name)
   {
      List<Node> result = new ArrayList<Node>();
      for (Node child : mChildren)
         if (child.is(name))
            result.add(child);
      return result;
   }

   /** The child at index, or null out of range. */
   public Node child(int index)
   {
      return index >= 0 && index < mChildren.size() ? mChildren.get(index) : null;
   }

   public Node sibling(int offset)
   {
      return mParent == null ? null : mParent.child(mParent.mChildren.indexOf(this) + offset);
   }

   public Node ancestor(String name)
   {
      Node node = mParent;
      while (node != null && !node.is(name))
         node = node.mParent;
      return node;
   }

   public Node root()
   {
      return mParent == null ? this : mParent.root();
   }

   /** This node and all nodes below it, in document order. */
   public List<Node> subtree()
   {
      List<Node> result = new ArrayList<Node>();
      result.add(this);
      for (Node child : mChildren)
         result.addAll(child.subtree());
      return result;
   }

   public Node copy()
   {
      Node copy = new Node(mKind, mName, mValue);
      copy.mAttributes.putAll(mAttributes);
      for (Node child : mChildren)
         copy.add(child.copy());
      return copy;
   }

   /**
    * Makes this node equal to fresh while keeping every node object of this tree that has a counterpart in fresh, so
    * that handles on them stay valid. Children are paired in order by name and identifying attributes.
    */
   public void merge(Node fresh)
   {
      mValue = fresh.mValue;
      mAttributes.clear();
      mAttributes.putAll(fresh.mAttributes);
      List<Node> old = new ArrayList<Node>(mChildren);
      List<Node> merged = new ArrayList<Node>();
      for (Node f : fresh.mChildren)
      {
         Node match = null;
         for (Node o : old)
            if (o.mName.equals(f.mName) && o.key().equals(f.key()))
            {
               match = o;
               break;
            }
         if (match != null)
         {
            old.remove(match);
            match.merge(f);
            merged.add(match);
         }
         else
            merged.add(f);
      }
      for (Node o : old)
         o.mParent = null;
      mChildren.clear();
      for (Node child : merged)
      {
         child.mParent = this;
         mChildren.add(child);
      }
   }

   private String key()
   {
      return get("oid") + '|' + get("apSystemName") + '|' + get("shapeNumber") + '|' + get("systemName") + '|'
            + get("name") + '|' + get("index");
   }

   public String toString()
   {
      return mName + mAttributes;
   }
}
