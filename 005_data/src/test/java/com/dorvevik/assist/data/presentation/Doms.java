package com.dorvevik.assist.data.presentation;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.ICommand;
import com.dorvevik.assist.core.model.dom.DomComponent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mockito.MockedStatic;

/**
 * Member nodes for the presentation tests: a mocked DomComponent whose attributes come from
 * name/value pairs, backed by a mocked DOM element that records what the commands write.
 */
final class Doms
{
   private Doms()
   {
   }

   /**
    * @param typeName the node name (toString) of the member
    * @param attributes name, value, name, value...; attributes not given read as ""
    */
   static DomComponent member(String typeName, String... attributes) throws CoreException
   {
      Map<String, String> values = new HashMap<String, String>();
      for (int i = 0; i < attributes.length; i += 2)
      {
         values.put(attributes[i], attributes[i + 1]);
      }
      DomComponent member = mock(DomComponent.class);
      ooDomElement element = mock(ooDomElement.class);
      when(member.toString()).thenReturn(typeName);
      when(member.getNodeName()).thenReturn(typeName);
      when(member.getAttribute(anyString())).thenAnswer(call -> values.getOrDefault(call.getArgument(0), ""));
      when(member.getDomElement()).thenReturn(element);
      return member;
   }

   /**
    * A member whose every attribute read fails, as when its database cannot be opened.
    */
   static DomComponent unreadable(String typeName) throws CoreException
   {
      DomComponent member = member(typeName);
      when(member.getAttribute(anyString())).thenThrow(
            new CoreException(new Status(IStatus.ERROR, "com.dorvevik.assist.core", "read failed")));
      when(member.getText()).thenThrow(
            new CoreException(new Status(IStatus.ERROR, "com.dorvevik.assist.core", "read failed")));
      return member;
   }

   /**
    * Runs each command handed to CommandProcessor at once, without a session or transaction.
    * Close the result after the test.
    */
   static MockedStatic<CommandProcessor> runCommandsDirectly()
   {
      MockedStatic<CommandProcessor> processor = mockStatic(CommandProcessor.class);
      processor.when(() -> CommandProcessor.execute(any())).thenAnswer(call ->
      {
         ((ICommand) call.getArgument(0)).execute();
         return null;
      });
      return processor;
   }
}
