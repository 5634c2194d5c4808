/*
 * Runs five reference presentations through the same tests, passed in as Named values so each case
 * shows its kind. The value shown is the member's "oid" attribute, and the type code is REF_TYPE.
 * setValue writes the given text to "oid" through CommandProcessor, which runCommandsDirectly
 * makes run at once. Empty input must reach no command at all.
 */
package com.dorvevik.assist.data.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Named.named;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;

import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.mockito.MockedStatic;

/**
 * References (Ref, ToOne, JArray and their elements): the value is the target's oid, and an empty
 * input leaves the reference alone.
 */
class ReferencePresentationTest
{
   /**
    * Each stream entry feeds every parameterized test below, so adding a kind here tests it in all
    * three.
    */
   static Stream<Named<IAttributePresentation>> references()
   {
      return Stream.of(named("Ref", new RefPresentation()), named("RefElement", new RefElementPresentation()),
            named("ToOne", new ToOnePresentation()), named("JArray", new JArrayPresentation()),
            named("JArrayElement", new JArrayElementPresentation()));
   }

   @ParameterizedTest
   @MethodSource("references")
   void valueIsTheTargetOid(IAttributePresentation presentation) throws Exception
   {
      // The "class" attribute is present but must not appear in the value; only the oid is shown.
      DomComponent member = Doms.member("Ref", "oid", "3-5-7-9", "class", "Person");

      assertEquals("3-5-7-9", presentation.getValue(member, false));
      assertEquals(IAttributePresentation.REF_TYPE, presentation.getValueType(member));
   }

   @ParameterizedTest
   @MethodSource("references")
   void pickedOidIsWrittenAsGiven(IAttributePresentation presentation) throws Exception
   {
      // The old oid differs from the input, and the input keeps its leading '#', so the verify
      // proves the text is written as given.
      DomComponent member = Doms.member("Ref", "oid", "0-0-0-0");
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         presentation.setValue(member, "#3-5-7-9");
      }

      verify(member.getDomElement()).setAttribute("oid", "#3-5-7-9");
   }

   @ParameterizedTest
   @MethodSource("references")
   void emptyInputWritesNothing(IAttributePresentation presentation) throws Exception
   {
      DomComponent member = Doms.member("Ref", "oid", "3-5-7-9");
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         presentation.setValue(member, "");
         // The check sits inside the try because the static mock can only be verified while it is
         // still open.
         processor.verify(() -> CommandProcessor.execute(any()), never());
      }
   }

   @Test
   void unreadableReferenceShowsEmpty() throws Exception
   {
      // Only ToOne is tried with an unreadable member; the read failure must turn into "".
      assertEquals("", new ToOnePresentation().getValue(Doms.unreadable("ToOne"), false));
   }
}
