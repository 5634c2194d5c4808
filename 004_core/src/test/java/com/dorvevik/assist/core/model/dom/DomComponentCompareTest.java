/*
 * Tests DomComponentCompare against mocks. The existing component offers the attributes it was
 * read with through getReadAttributesMap, and the updated one answers getAttribute. areTheSameItem
 * compares only the identifying attributes given to the constructor. itemHasChanged compares every
 * read attribute.
 */
package com.dorvevik.assist.core.model.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DomComponentCompareTest
{
   /**
    * The existing component was read with oid 1 and name a.
    */
   private static IDomComponent existing()
   {
      // A fresh mock on every call, so stubbing done in one test does not carry into another.
      HashMap<String, String> read = new HashMap<String, String>();
      read.put("oid", "1");
      read.put("name", "a");
      IDomComponent existing = mock(IDomComponent.class);
      when(existing.getReadAttributesMap()).thenReturn(read);
      return existing;
   }

   private static IDomComponent updated(String oid, String name) throws CoreException
   {
      // For attributes not stubbed here, the mock's getAttribute returns null.
      IDomComponent updated = mock(IDomComponent.class);
      when(updated.getAttribute("oid")).thenReturn(oid);
      when(updated.getAttribute("name")).thenReturn(name);
      return updated;
   }

   /**
    * An empty unquoted CSV field becomes null, so a blank id column means no such id attribute.
    * With oid alone, a differing name still matches. An id that was never read (absent) does not
    * match. With no id at all, any pair counts as the same item.
    */
   @ParameterizedTest
   @CsvSource({
      "oid,    ,     1, b, true",
      "oid,    ,     2, a, false",
      "oid,    name, 1, a, true",
      "oid,    name, 1, b, false",
      "absent, ,     1, a, false",
      ",       ,     9, z, true" })
   void sameItemWhenEveryGivenIdAttributeMatches(String id1, String id2, String oid, String name, boolean same)
         throws CoreException
   {
      assertEquals(same, new DomComponentCompare(id1, id2).areTheSameItem(existing(), updated(oid, name)));
   }

   @Test
   void nothingReadMeansDifferentItemAndUnchanged() throws CoreException
   {
      IDomComponent unread = mock(IDomComponent.class);
      when(unread.getReadAttributesMap()).thenReturn(null);
      DomComponentCompare compare = new DomComponentCompare(null, null);
      assertEquals(false, compare.areTheSameItem(unread, updated("1", "a")));
      // Differing attributes still report no change when nothing was read.
      assertEquals(false, compare.itemHasChanged(unread, updated("2", "b")));
   }

   @Test
   void changedWhenAnyReadAttributeDiffersOrCannotBeRead() throws CoreException
   {
      DomComponentCompare compare = new DomComponentCompare("oid", null);
      assertEquals(false, compare.itemHasChanged(existing(), updated("1", "a")));
      assertEquals(true, compare.itemHasChanged(existing(), updated("1", "b")));
      IDomComponent unreadable = updated("1", "a");
      // A read that fails with CoreException counts as a change, although the values would
      // otherwise match.
      when(unreadable.getAttribute("name")).thenThrow(new CoreException(Status.CANCEL_STATUS));
      assertEquals(true, compare.itemHasChanged(existing(), unreadable));
   }
}
