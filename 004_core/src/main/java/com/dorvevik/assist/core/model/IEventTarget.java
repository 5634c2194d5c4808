package com.dorvevik.assist.core.model;

/**
 * Model Event Target Interface.
 */
public interface IEventTarget
{
   /**
    * Adds the event listener to the list of listeners that should be notified
    * when events are dispatched via this event target.
    * @param listener
    */
   public void addEventListener(IEventListener listener);

   /**
    * Dispatches the specified event via this event target.
    * @param event
    */
   public void dispatchEvent(IEvent event);

   /**
    * Removes the event listener from the list of listeners that should be
    * notified when events are dispatched via this event target.
    * @param listener
    */
   public void removeEventListener(IEventListener listener);
}
