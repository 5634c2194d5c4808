/*
 * Tests ModelComponent through Node. testAttribute resolves dotted paths through parent, previous
 * and next over a folder's children. getChildren and getNextChildren keep a paged child window,
 * with PrevMarker and NextMarker entries at its ends.
 */
package com.dorvevik.assist.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.when;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ModelComponentTest
{
   /**
    * The folder's provider serves mSource in order, so each expected child is known by its index.
    */
   private static Node folder(int items)
   {
      Node folder = new Node("Folder");
      for (int i = 0; i < items; i++)
         folder.mSource.add(new Node("Item"));
      return folder;
   }

   /**
    * Names testAttribute understands on the middle one of three children of a Folder, which sits
    * in a Root.
    */
   @ParameterizedTest
   @CsvSource({
      "typeName,               Item,   true",
      "typeName,               item,   false",
      "parent.typeName,        Folder, true",
      "parent.parent.typeName, Root,   true",
      "isFirstChild,           false,  true",
      "isLastChild,            false,  true",
      "isLastChild,            yes,    false",
      "previous.isFirstChild,  true,   true",
      "next.isLastChild,       true,   true",
      "next.next.typeName,     Item,   false",
      "unknown,                Item,   false" })
   void testAttributeOnMiddleChild(String name, String value, boolean result) throws CoreException
   {
      Node folder = folder(3);
      // Root becomes the folder's parent so that parent.parent resolves.
      folder.setParent(new Node("Root"));
      // Index 1 is the middle of three children.
      IModelComponent middle = folder.getChildren(true)[1];
      // Values must match exactly: "item" fails against Item and "yes" fails against false.
      // next.next runs past the last child and fails.
      assertEquals(result, middle.testAttribute(middle, name, value));
   }

   @Test
   void testAttributeWithoutParentFails()
   {
      // Without a parent, every attribute based on the parent, the position or a neighbour is
      // false.
      Node orphan = new Node("Item");
      assertEquals(false, orphan.testAttribute(orphan, "parent.typeName", "Folder"));
      assertEquals(false, orphan.testAttribute(orphan, "isFirstChild", "true"));
      assertEquals(false, orphan.testAttribute(orphan, "previous.typeName", "Item"));
   }

   /**
    * Without previous support the window grows; the NextMarker goes once all children are shown.
    */
   @Test
   void nextChildrenGrowTheWindow() throws CoreException
   {
      // FOLDER is one static mock shared by all Folder nodes, so each paging test stubs
      // supportsPrevious itself.
      when(Node.FOLDER.supportsPrevious()).thenReturn(false);
      Node folder = folder(45);
      // The first read shows 20 of the 45 children, plus a NextMarker.
      assertPage(folder.getChildren(true), false, 0, 20, true, folder);
      folder.getNextChildren(20);
      assertPage(folder.getChildren(false), false, 0, 40, true, folder);
      folder.getNextChildren(20);
      // 40 + 20 would reach 60, but only 45 children exist, so the window stops at 45 and the
      // NextMarker goes.
      assertPage(folder.getChildren(false), false, 0, 45, false, folder);
   }

   /**
    * With previous support the window moves on past the children shown, behind a PrevMarker.
    */
   @Test
   void nextChildrenMoveTheWindow() throws CoreException
   {
      when(Node.FOLDER.supportsPrevious()).thenReturn(true);
      Node folder = folder(45);
      // Loads the first page before paging on.
      folder.getChildren(true);
      folder.getNextChildren(20);
      assertPage(folder.getChildren(false), true, 20, 20, true, folder);
      // Asking for 100 children after child 40 yields only the last 5; the PrevMarker stays and no
      // NextMarker follows.
      folder.getNextChildren(100);
      assertPage(folder.getChildren(false), true, 40, 5, false, folder);
   }

   private static void assertPage(IModelComponent[] shown, boolean prev, int first, int count, boolean next, Node folder)
   {
      // Index of the first real child: 1 behind a PrevMarker, otherwise 0. For example, prev true,
      // first 40, count 5 and next false expect length 6, with shown[1..5] equal to mSource
      // entries 40 to 44.
      int at = prev ? 1 : 0;
      assertEquals(at + count + (next ? 1 : 0), shown.length);
      assertEquals(prev, shown[0] instanceof PrevMarker);
      assertEquals(next, shown[shown.length - 1] instanceof NextMarker);
      for (int i = 0; i < count; i++)
         assertSame(folder.mSource.get(first + i), shown[at + i]);
   }
}
