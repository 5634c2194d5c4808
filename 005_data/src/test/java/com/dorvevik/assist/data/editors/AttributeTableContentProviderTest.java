package com.dorvevik.assist.data.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.core.model.dom.DomComponent;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Which children of an object the attribute table of the object page lists: not its name lists, not the members
 * the engine keeps for itself.
 */
class AttributeTableContentProviderTest
{
   @ParameterizedTest(name = "{0} {1} -> {2}")
   @CsvSource({
      "NamedObjects,  '',       false",
      "NameScopes,    '',       false",
      "ToOne,         owner,    false",
      "VariableArray, nameObj,  false",
      "ToMany,        Owner,    true",
      "Basic,         count,    true",
      "Inherited,     Part,     true"})
   void nameListsAndInternalMembersAreHidden(String tag, String name, boolean listed) throws Exception
   {
      DomComponent child = mock(DomComponent.class);
      when(child.getNodeName()).thenReturn(tag);
      when(child.getAttribute("name")).thenReturn(name);
      assertEquals(listed, new AttributeTableContentProvider().passesFilter(child));
   }
}
