package com.dorvevik.assist.api.stub;

/**
 * Stand-in engine: a part of the engine kept out of the core class Engine (schema editing, query evaluation). Engine
 * creates one instance of each class named in Engine.EXTENSIONS that is present and offers it every call below
 * first; the defaults decline or do nothing.
 */
public abstract class EngineExtension
{
   /** A new (detached) element was created, e.g. to give it default attributes. */
   public void elementCreated(Node element)
   {
   }

   /** Handles parent.appendChild(child) on the federation tree; false = not this extension's business. */
   public boolean appendChild(Node parent, Node child)
   {
      return false;
   }

   public boolean removeChild(Node parent, Node child)
   {
      return false;
   }

   public boolean setAttribute(Node node, String name, String value)
   {
      return false;
   }

   /** Called before the children of node are read (e.g. to evaluate a query lazily). */
   public void beforeChildAccess(Node node)
   {
   }

   /**
    * One of the ooSchemaModel calls (setToEditMode, setToLoadMode, activateProposals, linkMembersToPreviousMembers,
    * clearProposals, loadExternalSchemaChanges) or ooSchemaIssueListener.reportIssues; false = not handled.
    */
   public boolean schemaCall(String name, int argument)
   {
      return false;
   }

   public boolean haveUnactivatedEdits()
   {
      return false;
   }

   public int getNumberOfOperatorGroups()
   {
      return 0;
   }

   public int getNumberOfOperators(int group)
   {
      return 0;
   }

   /** Registers operator index of group through ooOperatorsList.jniRegister. */
   public void getOperator(int group, int index)
   {
   }
}
