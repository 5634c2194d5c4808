/*
 * Runs eight date, time, date-time and interval presentations through one shared check, each with
 * its own text and expected value type. The check writes the text with setValue, reads it back
 * with getValue, verifies the setAttribute("value", ...) call on the mocked element and reads an
 * unreadable member. Only the non-Element kinds expect a real type code; the four Element kinds
 * expect NO_TYPE.
 */
package com.dorvevik.assist.data.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Named.named;
import static org.mockito.Mockito.verify;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;

import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.mockito.MockedStatic;

/**
 * Dates, times, date-times and intervals keep their text in the "value" attribute. Only the
 * member kinds report a value type, which is what makes their table cells editable.
 */
class DateTimePresentationTest
{
   /**
    * The texts keep leading spaces and unpadded fields such as " 1:5:9 pm", so any trimming or
    * reformatting on either side would fail the test.
    */
   static Stream<Arguments> kinds()
   {
      return Stream.of(
            kind(new DatePresentation(), "1/2/2024", IAttributePresentation.DATE_TYPE),
            kind(new DateElementPresentation(), "12/31/1999", IAttributePresentation.NO_TYPE),
            kind(new TimePresentation(), " 1:5:9 pm", IAttributePresentation.TIME_TYPE),
            kind(new TimeElementPresentation(), " 12:0:0 am", IAttributePresentation.NO_TYPE),
            kind(new DateTimePresentation(), "1/2/2024 1:5:9 pm", IAttributePresentation.DATETIME_TYPE),
            kind(new DateTimeElementPresentation(), "2/29/2000 11:59:59 pm", IAttributePresentation.NO_TYPE),
            kind(new IntervalPresentation(), "3 days 04:05:06", IAttributePresentation.INTERVAL_TYPE),
            kind(new IntervalElementPresentation(), "0", IAttributePresentation.NO_TYPE));
   }

   private static Arguments kind(IAttributePresentation presentation, String text, int valueType)
   {
      // named makes each test case show the presentation's simple class name instead of its
      // toString.
      return Arguments.of(named(presentation.getClass().getSimpleName(), presentation), text, valueType);
   }

   @ParameterizedTest
   @MethodSource("kinds")
   void valueTextIsReadAndWrittenUnchanged(IAttributePresentation presentation, String text, int valueType)
         throws Exception
   {
      // The mocked member always reads its value from this map, and setAttribute on the element
      // never changes it. So the getValue assertion checks reading and the verify checks writing,
      // each on its own.
      DomComponent member = Doms.member("Date", "value", text);
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         presentation.setValue(member, text);
      }

      assertEquals(text, presentation.getValue(member, false));
      assertEquals(valueType, presentation.getValueType(member));
      verify(member.getDomElement()).setAttribute("value", text);
      // A separate member whose every read throws; the presentation must show "" rather than pass
      // the exception on.
      assertEquals("", presentation.getValue(Doms.unreadable("Date"), false));
   }
}
