package com.dorvevik.assist.core.model;

/**
 * Model Event Interface.
 */
public interface IEvent
{
   /**
    * Event type codes. In Event, only ADD and REMOVE carry a target component, and only ADD
    * carries an addedAt component.
    */
   public static final int CHANGE = 1;
   public static final int VALUE_CHANGE = 2;
   public static final int ADD = 3;
   public static final int REMOVE = 4;
   public static final int DELETE = 5;
   public static final int PROMOTE = 6;
   public static final int DEMOTE = 7;

   /**
    * Returns the added model component if the type of this event is ADD,
    * returns null otherwise.
    * 
    * @return added model component or null.
    */
   public IModelComponent getAdded();
   
   /**
    * Returns the model component the added component was added at if the
    * type of this event is ADD, returns null otherwise.
    * @return addedAt model component or null.
    */
   public IModelComponent getAddedAt();

   /**
    * Returns the removed model component if the type of this event is REMOVE,
    * returns null otherwise.
    * 
    * @return removed model component or null.
    */
   public IModelComponent getRemoved();
   
   /**
    * Returns the source of the event.
    * @return source of the event
    */
   public IModelComponent getSource();

   /**
    * Returns the type of this event.
    * @return type of this event.
    */
   public int getType();

   /**
    * Delivers this event through its source component's dispatchEvent.
    */
   public void dispatch();
}
