/*
 * Checks CatalogFilter.childPassesFilter for each node kind, given through the child's toString,
 * under both showAPs settings; each case creates a TestAdministrationPlugin holding that setting.
 */
package com.dorvevik.assist.administration.modelExtensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.administration.TestAdministrationPlugin;
import com.dorvevik.assist.core.model.IModelComponent;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CatalogFilterTest
{
   /**
    * With showAPs off the AP side of the catalog (Aps, DbImages, DbImage) is hidden; with it on,
    * everything passes. Other nodes always pass.
    */
   @ParameterizedTest
   @CsvSource({
      "Aps,      false, false",
      "DbImages, false, false",
      "DbImage,  false, false",
      "Dbs,      false, true",
      "Db,       false, true",
      "Hosts,    false, true",
      "Aps,      true,  true",
      "DbImages, true,  true",
      "DbImage,  true,  true" })
   void hidesApNodesUnlessShowAPs(String type, boolean showAPs, boolean passes)
   {
      // Created before the filter runs so that its showAPs value applies to this case; the
      // reference itself is not kept.
      new TestAdministrationPlugin(showAPs);
      IModelComponent child = mock(IModelComponent.class);
      when(child.toString()).thenReturn(type);

      // The parent is a bare mock, so only the child's kind and the preference decide the result.
      assertEquals(passes, new CatalogFilter().childPassesFilter(mock(IModelComponent.class), child));
   }
}
