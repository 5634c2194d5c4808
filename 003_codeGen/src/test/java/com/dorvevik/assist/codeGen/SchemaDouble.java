package com.dorvevik.assist.codeGen;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Mocked schema nodes for the generator tests. A node's toString() is its kind (the DOM node name
 * the generators dispatch on), attributes not given read "" as the engine's do, and each node is
 * appended to its parent's children.
 */
public class SchemaDouble
{
   public static IDomComponent node(IDomComponent parent, String kind, String... attributes) throws CoreException
   {
      IDomComponent node = mock(IDomComponent.class, withSettings().name(kind));
      when(node.getAttribute(anyString())).thenReturn("");
      for (int index = 0; index < attributes.length; index += 2)
         when(node.getAttribute(attributes[index])).thenReturn(attributes[index + 1]);
      when(node.getChildren(true)).thenReturn(new IModelComponent[0]);
      when(node.getParent()).thenReturn(parent);
      if (parent != null)
      {
         List<IModelComponent> children = new ArrayList<IModelComponent>(Arrays.asList(parent.getChildren(true)));
         children.add(node);
         when(parent.getChildren(true)).thenReturn(children.toArray(new IModelComponent[0]));
      }
      return node;
   }

   /**
    * A persistent-capable shape of class name in the given NameSpace, with its four sections.
    */
   public static IDomComponent shape(String nameSpace, String name) throws CoreException
   {
      IDomComponent clazz = node(node(null, "NameSpace", "name", nameSpace), "Class", "name", name);
      IDomComponent shape = node(clazz, "Shape", "name", name, "persistentCapable", "true");
      for (String section : new String[] { "Bases", "Members", "Derived", "UsedBy" })
         node(shape, section);
      return shape;
   }

   /**
    * Adds a member named "count" of the given kind; arraySize "1", visibility "private" and
    * isVariableArray "false" unless given. Attributes come as "key=value" words.
    */
   public static IDomComponent member(IDomComponent shape, String kind, String attributes) throws CoreException
   {
      List<String> all = new ArrayList<String>(Arrays.asList("name", "count", "arraySize", "1",
            "visibility", "private", "isVariableArray", "false"));
      for (String pair : attributes.trim().split("\\s+"))
         if (pair.length() > 0)
            all.addAll(Arrays.asList(pair.split("=", 2)));
      return node((IDomComponent)shape.getChildren(true)[1], kind, all.toArray(new String[0]));
   }
}
