package com.dorvevik.assist.core.model;

/**
 * Model Event Listener Interface
 */
public interface IEventListener
{
   /**
    * Method invoked by an IEventTarget when it receives an event.
    * @param event
    */
   public void handleEvent(IEvent event);
}
