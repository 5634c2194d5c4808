package com.dorvevik.assist.core.model;

/**
 * Model Event Implementation.
 */
public class Event implements IEvent
{
   /**
    * Added or removed model component, used with ADD and REMOVE event types.
    */
   private IModelComponent mTarget;
   
   /**
    * Source of the event.
    */
   private IModelComponent mSource;
   
   /**
    * The event type.
    */
   private int mType;
   
   /**
    * addedAt model component, used with ADD event type.
    */
   private IModelComponent mAddedAt;
   
   /**
    * Generic Event Ctor.
    */
   public Event(IModelComponent source, int type)
   {
      mSource = source;
      mType = type;
   }
   
   /**
    * ADD Event Ctor.
    */
   public Event(IModelComponent source, int type, IModelComponent added, IModelComponent addedAt)
   {
      mSource = source;
      mTarget = added;
      mAddedAt = addedAt;
      mType = IEvent.ADD; 
   }
   
   /**
    * REMOVE Event Ctor.
    */
   public Event(IModelComponent source, int type, IModelComponent removed)
   {
      mSource = source;
      mTarget = removed;
      mType = IEvent.REMOVE; 
   }
   
   /**
    * mTarget holds either the added or the removed component, so the type decides which accessor
    * returns it. Others get null.
    */
   public IModelComponent getAdded()
   {
      return mType == ADD ? mTarget : null;
   }

   public IModelComponent getSource()
   {
      return mSource;
   }

   public int getType()
   {
      return mType;
   }

   /**
    * Returns null unless this is a REMOVE event.
    */
   public IModelComponent getRemoved()
   {
      return mType == REMOVE ? mTarget : null;
   }

   public IModelComponent getAddedAt()
   {
      return mType == ADD ? mAddedAt : null;
   }

   /**
    * Delivery goes through the source component, so the source must not be null.
    */
   public void dispatch()
   {
      mSource.dispatchEvent(this);
   }
}
