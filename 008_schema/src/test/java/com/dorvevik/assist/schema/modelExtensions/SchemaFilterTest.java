/*
 * Checks ClassFilter and NamespaceFilter against mocked nodes whose only behaviour is attribute
 * lookup. SchemaPlugin is mocked statically around each test so that getDefault hands out a plugin
 * backed by a real in-memory PreferenceStore. Each row stores its showInternal value in that store
 * before it asks the filter.
 */
package com.dorvevik.assist.schema.modelExtensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.SchemaPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.MockedStatic;

/**
 * Which classes and namespaces the schema trees hide, with and without the showInternal
 * preference.
 */
class SchemaFilterTest
{
   private MockedStatic<SchemaPlugin> mSchema;
   /**
    * A PreferenceStore built without a file name; setValue takes effect at once and nothing is
    * saved.
    */
   private PreferenceStore mStore = new PreferenceStore();

   @BeforeEach
   void mockSchemaPlugin()
   {
      SchemaPlugin plugin = mock(SchemaPlugin.class);
      when(plugin.getPreferenceStore()).thenReturn(mStore);
      mSchema = mockStatic(SchemaPlugin.class);
      // Closed in closeSchemaPlugin, because a static mock stays active on the thread until it is
      // closed.
      mSchema.when(SchemaPlugin::getDefault).thenReturn(plugin);
   }

   @AfterEach
   void closeSchemaPlugin()
   {
      mSchema.close();
   }

   private static IDomComponent node(String... attributes) throws Exception
   {
      IDomComponent node = mock(IDomComponent.class);
      Map<String, String> values = new HashMap<String, String>();
      for (String attribute : attributes)
      {
         String[] pair = attribute.split("=", 2);
         values.put(pair[0], pair[1]);
      }
      when(node.getAttribute(anyString())).thenAnswer(call -> values.getOrDefault(call.getArgument(0), ""));
      return node;
   }

   /**
    * Columns are name, markedDeleted, isInternal, showInternal and expected. A deleted class stays
    * hidden even with showInternal. ooInlineVArray, ooShortInlineVArray and ooString_32 stay
    * hidden though not flagged internal, while "myooString_32" shows, so those names match only at
    * the start.
    */
   @ParameterizedTest
   @CsvSource({ "Person, false, false, false, true", "Person, true, false, false, false",
         "Person, true, false, true, false", "ooObj, false, true, false, false", "ooObj, false, true, true, true",
         "ooInlineVArray, false, false, true, false", "ooShortInlineVArray, false, false, true, false",
         "ooString_32, false, false, true, false", "myooString_32, false, false, false, true" })
   void classFilterHidesDeletedHelperAndUnrequestedInternalClasses(String name, boolean markedDeleted, boolean internal,
         boolean showInternal, boolean shown) throws Exception
   {
      mStore.setValue(SchemaPlugin.SHOW_INTERNAL_PREFERENCE, showInternal);
      IDomComponent clazz = node("name=" + name, "markedDeleted=" + markedDeleted, "isInternal=" + internal);
      // The parent is null, so the result rests on the child's attributes and the preference
      // alone.
      assertEquals(shown, new ClassFilter().childPassesFilter(null, clazz));
   }

   /**
    * "objy" and "infinitegraph" hide, as does "objy.db" below objy, but "objyx" and "com.objy"
    * show, so only the whole first segment is matched.
    */
   @ParameterizedTest
   @CsvSource({ "objy, false, false", "infinitegraph, false, false", "objy, true, true", "objy.db, false, false",
         "objyx, false, true", "com.objy, false, true", "Default, false, true" })
   void namespaceFilterHidesInternalTopLevelNamespacesUnlessRequested(String name, boolean showInternal,
         boolean shown) throws Exception
   {
      mStore.setValue(SchemaPlugin.SHOW_INTERNAL_PREFERENCE, showInternal);
      assertEquals(shown, new NamespaceFilter().childPassesFilter(null, node("name=" + name)));
   }
}
