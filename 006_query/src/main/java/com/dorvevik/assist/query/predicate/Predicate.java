/*
 * Holds an editable predicate expression as a tree of IPredicateElement nodes rooted at the head
 * element, and tracks an editing cursor made of a current element, an entry point (LEFT, LEFT_ARG,
 * ELEMENT, RIGHT_ARG, RIGHT, or ARG plus an operand index) and a character caret offset. The text
 * layout is coded three times and the three must stay in step: addPredicateText renders the tree
 * to a StyledText or StringBuffer, setCaretPos walks the same layout to turn an offset into a
 * cursor, and findCaretPos walks it to turn the cursor back into an offset. Insertion and removal
 * edit the tree at the cursor, then rebuild the caret offset and call the listener's onChange.
 * Binary elements lay out as '(left) text (right)' and functional operators as 'text(arg , arg)',
 * and every recursive step picks the layout from the element's own isFunctional(). beginEdit,
 * commitEdit and abortEdit bracket an edit by keeping a duplicate of the head to restore.
 */
package com.dorvevik.assist.query.predicate;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;
import com.dorvevik.assist.query.predicate.literals.Literal;
import com.dorvevik.assist.query.predicate.operators.Operator;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * This is the main class that holds the expression. It keeps track of head
 * element and current element. For binary predicates it also keeps track of the 
 * current entry point (1 left, 2 left arg, 3 element, 4 right arg, 5 right).
 * For binary and functional elements it keeps track of the caret position.
 * It is initialized by calling 'setCaretPos'.
 */
public class Predicate
 {
  /**
   * Binary layout pieces: a left operand is wrapped as '(' + left + ') ' and a right one as ' (' +
   * right + ')', so '=' with operands a and b renders as '(a) = (b)'. The caret walks add these
   * lengths, so changing any of them moves every caret offset.
   */
  public static final String RIGHT_ARG_RIGHT_PARENS = ")";
  public static final String RIGHT_ARG_LEFT_PARENS = " (";
  public static final String LEFT_ARG_RIGHT_PARENS = ") ";
  public static final String LEFT_ARG_LEFT_PARENS = "(";
  /**
   * Brackets used only by the styled rendering of subscript operators.
   */
  private static final String RIGHT_BRACKET = "]";
  private static final String LEFT_BRACKET = " [";
  /**
   * Separates the operands of a functional operator, as in 'f(a , b)'; the caret walks count its
   * three characters.
   */
  private static final String DELIMITER = " , ";

  
  /**
   * Entry-point codes kept in mCurrentEntryPoint: LEFT and RIGHT are the positions just before and
   * after an element, LEFT_ARG and RIGHT_ARG are a binary operator's empty operand slots, ELEMENT
   * means the element itself is selected, and ARG is a functional operator's slot given by
   * mCurrentEntryIndex.
   */
  public static final int LEFT_ARG = 2;
  public static final int LEFT = 1;
  public static final int ELEMENT = 3;
  public static final int RIGHT_ARG = 4;
  public static final int RIGHT = 5;
  public static final int ARG = 6;
  /**
   * The element the cursor is on; null when nothing is located, as after commitEdit, abortEdit,
   * clear or a setCaretPos offset that matches no position.
   */
  private IPredicateElement mCurrentElement;
  private IPredicateElement mHeadElement;
  /**
   * Copy of the head taken by beginEdit, put back by abortEdit and dropped by commitEdit and
   * clear.
   */
  private IPredicateElement mOldHeadElement;	
  private IPredicateListener mListener;
  /**
   * Holds the caret offset after setCaretPos, but also serves as the running character count while
   * setCaretPos and findCaretPos walk the tree, which is why those walks zero it first.
   */
  private int mCaretPos = 0;
  private int mCurrentEntryPoint;
  /**
   * Operand index for the ARG entry point; it is only assigned where the entry point becomes ARG
   * and otherwise keeps its last value.
   */
  private int mCurrentEntryIndex;
	
  /**
   * Set the caret pos and set the current element and current entry point
   * (left, left arg, element, right arg, right) based on the position.
   * 
   * @param pos - the caret position
   * 
   * @throws CoreException
   */
  public void setCaretPos(int pos) throws CoreException 
  {
   // An unchanged offset returns at once with no listener call; after an insert or removal
   // findCaretPos has already stored the new offset here.
   if (mCaretPos == pos)
    return;
	
   // The previous cursor is kept so the listener is told only when the located element or its
   // selection state really changes.
   IPredicateElement originalCurrent = mCurrentElement;
   int originalEntryPoint = mCurrentEntryPoint;
	
   // mCaretPos is zeroed because the recursive walk uses it as the running offset; if no position
   // matches, mCurrentElement stays null.
   mCurrentElement = null;
   mCaretPos = 0;
   if (mHeadElement != null)
    setCaretPos(pos, mHeadElement);
   // Only after the walk does the field hold the requested offset.
   mCaretPos = pos;

   if (mListener != null)
   {
    // onNewCurrentElement fires when the element changes or when the cursor moves into or out of
    // ELEMENT (the XOR), for example from LEFT to ELEMENT on the same element.
    if ((mCurrentElement != originalCurrent) ||
        ((originalEntryPoint == ELEMENT) ^ 
		 (mCurrentEntryPoint == ELEMENT)))
     {
      mListener.onNewCurrentElement();
     }
   }

   if (mCurrentElement != originalCurrent)
   {
    if (mCurrentElement != null)
     {
   	
     }
   }
  
   // onNewCaretPos fires for every changed offset, even when the cursor stayed on the same
   // element.
   if (mListener != null)
   {
    mListener.onNewCaretPos(mCaretPos);	
   }
  }
    
  /**
   * Perform a deep copy of 'this' Predicate.
   * 
   * @return a Predicate
   * @throws CoreException
   */
  public Predicate duplicate() throws CoreException
   {
    // The copy gets the duplicated tree with its cursor on the new head at ELEMENT; the listener,
    // caret offset and any saved edit are not carried over.
    Predicate pred = new Predicate();
    pred.mHeadElement = getHeadElement().duplicate();
    pred.mCurrentElement = pred.mHeadElement;
    pred.mCurrentEntryPoint = ELEMENT;
    return pred;
   }
  
  /**
   * 
   * @param element
   * 
   * @param thisElementOnly - only attempt to match this element's type (as 
   * opposed to the type match for an aggregate e.g. path)   
   * @return
   */
  public boolean isCompatibleElement(IPredicateElement element, boolean thisElementOnly) {
  	
	  // With no cursor an element is accepted only when the predicate is empty, where it would
	  // become the head.
	  if (mCurrentElement == null) {
		  return mHeadElement == null;
	  }
	  // Two non-operators cannot be joined, since one of them has to supply the operand slot for
	  // the other.
	  if (!(element instanceof Operator) && !(mCurrentElement instanceof Operator)) {
		  
		  return false;
	  }
	  boolean isCurrentFunctional = false;
	  if (mCurrentElement instanceof Operator) {
		  isCurrentFunctional = ((Operator) mCurrentElement).isFunctional();
	  }
	  boolean isElementFunctional = false;
	  if (element instanceof Operator) {
		  isElementFunctional = ((Operator) element).isFunctional();
	  }
	  
	  // The kind of the current element, not of the new one, decides which compatibility rules
	  // apply.
	  if (!isCurrentFunctional) {
		  return isCompatibleBinaryElement(element, thisElementOnly);
	  } else {
		  return isCompatibleFunctionalElement(element, thisElementOnly);
	  }
  }
  
  /**
   * Verify that the type of 'element' is intersecting with the types
   * of the 'current element'.
   * 
   * @param element
   * @return true if intersection is non zero
   *
   */
  public boolean isCompatibleBinaryElement(IPredicateElement element, boolean thisElementOnly) {
	  int entryType, entryPoint;
	  // ELEMENT means the current operator would be replaced: the value-type bits must match
	  // exactly, and the new element's first and second operand types must fit the current
	  // operator's left and right slots, because insertBinaryIntoBinary moves those operands
	  // across.
	  if (mCurrentEntryPoint == ELEMENT) {
		  return ((mCurrentElement.getType() & IPredicateElement.VALUE_TYPES) == (element.getType() & IPredicateElement.VALUE_TYPES))
				  && 
				  (mCurrentElement instanceof Operator) && ((Operator) mCurrentElement).hasOperand()
				  && 
				  areCompatible(getEntryType(mCurrentElement, LEFT_ARG, false), element.getNthElementType(0)) &&
		  		  areCompatible(getEntryType(mCurrentElement, RIGHT_ARG, false), element.getNthElementType(1));
		  
	  } else if (mCurrentEntryPoint == LEFT_ARG || mCurrentEntryPoint == RIGHT_ARG) {
		  // Filling an empty slot: the slot's specific type, or its general type when no specific
		  // one is set, must be compatible with the new element's type.
		  entryType = getEntryType(mCurrentElement, mCurrentEntryPoint, false);
		  if (thisElementOnly) {
			  return areCompatible(entryType, element.getType()); 
		  }
		  // Unless only the element's own type is wanted, a reference attribute may also fit
		  // through the overlap of its aggregated type with the slot type.
		  if (element instanceof RefAttribute) {
			  return areCompatible(entryType, element.getType()) || intersect(((RefAttribute) element).getAggregatedType(), entryType);
		  }
		  return areCompatible(entryType, element.getType()); 
	  } else if (mCurrentEntryPoint == LEFT || mCurrentEntryPoint == RIGHT) {
		  // Inserting at LEFT puts the current element into the new element's right slot and
		  // inserting at RIGHT puts it into the left slot, so that opposite slot must accept the
		  // current element's type.
		  entryPoint = mCurrentEntryPoint == LEFT? RIGHT_ARG:LEFT_ARG;
		  entryType = getEntryType(element, entryPoint, false);
		  if (!areCompatible(entryType, mCurrentElement.getType())) {
			  return false;
		  }
		  // Check if parent of current does not match:
		  if (mCurrentElement.getParentElement() != null) {
			  IPredicateElement parent = mCurrentElement.getParentElement();
			  // The slot is found by comparing with operand 0 first, falling back to operand 1
			  // only when operand 0 is empty.
			  if (parent.getNthElement(0) != null) {
				  entryPoint = parent.getNthElement(0).equals(mCurrentElement)? LEFT_ARG : RIGHT_ARG;
			  } else if (parent.getNthElement(1) != null) {
				  entryPoint = parent.getNthElement(1).equals(mCurrentElement)? RIGHT_ARG : LEFT_ARG;
			  }
			  entryType = getEntryType(parent, entryPoint, false);
			  return areCompatible(entryType, element.getType());
		  }
		  return true;
	  } else if (element instanceof Operator){ 
		return areCompatible(mCurrentElement.getType(), element.getNthElementType(0)) || areCompatible(mCurrentElement.getType(), element.getNthElementType(1));
	  }
	  return false;
  }
  
  /**
   * Verify that the type of 'element' is intersecting with the types
   * of the 'current element'.
   * 
   * @param element
   * @param thisElementOnly - only attempt to match this element (as opposed to the aggregated type for path) 
   * @return true if intersection is non zero
   *
   */
  public boolean isCompatibleFunctionalElement(IPredicateElement element, boolean thisElementOnly) {
	  // Replacing a functional operator: value-type bits must match and the new operator needs at
	  // least one slot with a declared type that accepts the current operator's type.
	  if (mCurrentEntryPoint == ELEMENT) {
		  if ((mCurrentElement.getType() & IPredicateElement.VALUE_TYPES) == (element.getType() & IPredicateElement.VALUE_TYPES)
				  && 
				  element instanceof Operator && ((Operator) element).hasOperand()) {
			  int numOfElementTypes = ((Operator) element).getElementTypes().length;
			  boolean found = false;
			  for (int i = 0; i < numOfElementTypes && !found; i++) {
				  if (element.getNthElementType(i) != IPredicateElement.NONE &&
                      areCompatible(mCurrentElement.getType(), element.getNthElementType(i))) {
                	  found = true;
                  }
			  }
			  return found;
		  }
		  return false;
	  } else if (mCurrentEntryPoint == ARG) {
		  	// For ARG the selected slot decides; getEntryType receives mCurrentEntryIndex as the
		  	// operand index because the current element is functional here.
		  	int entryType = getEntryType(mCurrentElement, mCurrentEntryIndex, false);
			if (thisElementOnly) {
				return areCompatible(entryType, element.getType());
			}
			if (element instanceof RefAttribute) {
			  return areCompatible(entryType, element.getType()) || intersect(((RefAttribute) element).getAggregatedType(), entryType);
		  	}
		    return areCompatible(entryType, element.getType());
	  } else if ((mCurrentEntryPoint == LEFT || mCurrentEntryPoint == RIGHT) && element instanceof Operator && ((Operator) element).hasOperand()) {
		  int numOfElementTypes = ((Operator) element).getElementTypes().length;
		  boolean found = false;
		  for (int i = 0; i < numOfElementTypes && !found; i++) {
			  if (element.getNthElementType(i) != IPredicateElement.NONE &&
                  areCompatible(mCurrentElement.getType(), element.getNthElementType(i))) {
               	  found = true;
			  }
		  }
		  return found;
	  }
	  return false;
  }
  
  /**
   * Return true if no operations are missing in this predicate element.
   * 
   * @return true if predicate is consistent
   */
  public boolean isComplete() {
	// Only a head whose type is exactly BOOLEAN counts, so a fully filled expression of any other
	// type is still incomplete.
	if (mHeadElement != null) {
      if (mHeadElement.getType() != IPredicateElement.BOOLEAN)
        return false;
      return isComplete(mHeadElement);
    }
    return false;
  }
    
 
  /**
   * Set the predicate change listener.
   * 
   * @param listener - the listener
   */
  public void setListener(IPredicateListener listener) {
    mListener = listener;
  }
	
  /**
   * Get the predicate string.
   * 
   * @return the predicate text
   * @throws CoreException
   */
  public String getPredicateText() throws CoreException {
    // Uses the unstyled layout, which writes subscript operators and '[]' operators differently
    // from updateText.
    StringBuffer text = new StringBuffer();
    if (mHeadElement != null) {
      addPredicateText(text, mHeadElement);
    }
    return text.toString();
  }
	
  /**
   * Restore the data saved by beginEdit.
   */
  public void abortEdit() {
 	
	// Restores the copy saved by beginEdit; if none was saved the head becomes null. The cursor is
	// cleared, so a later setCaretPos call is needed to locate it again.
	mHeadElement = mOldHeadElement;
	mOldHeadElement = null;  	
	mCurrentElement = null;
	
  }
	
  /**
   * Start a transaction, save current data.
   * 
   * @throws CoreException
   */
  public void beginEdit() throws CoreException {
  	
	if (mHeadElement != null) {
	  // A duplicate rather than the live tree is saved because the edits that follow change the
	  // tree in place; with no head nothing new is saved.
	  mOldHeadElement = mHeadElement.duplicate();
	}
	
  }
  
  /**
   * Clear all data.
   */
  public void clear() {
 	
	// The caret offset, entry point and listener are kept; only the tree, cursor and saved copy
	// are dropped.
	mHeadElement = null;  	
	mCurrentElement = null;
	mOldHeadElement = null;
	
  }
	
  /**
   * Commit the current session.
   */
  public void commitEdit() {
	// Dropping the saved copy ends the edit so abortEdit can no longer undo it; the cursor is
	// cleared as in abortEdit.
	mOldHeadElement = null;  	
	mCurrentElement = null;
	
  }

  /**
   * Return true if the element at the caret position is currently in 'select'
   * mode and has been selected as indicated in the predicate text.
   * 
   * @return true if element is selected
   */
  public boolean elementSelected() {
	// Only ELEMENT counts as selected; LEFT, RIGHT and empty-slot positions on the same element do
	// not.
	return ((mCurrentElement != null) &&
		    (mCurrentEntryPoint == ELEMENT));
  }

  /**
   * Return the class name if the context has changed and is accessible.
   * Otherwise return null.
   * 
   * @param op - the operator to test
   * @return the class name or null
   */
  public static String classContextChangedforClass(Operator op) {
    // Any CoreException from the operator is swallowed and turns into a null result.
    try
	 {
	  if (! classContextChanged(op))
	    return null;	
	
	  // For a path operator the answer is the text of operand 0 of operand 0; a subscript operator
	  // gives the fixed text 'unknown'.
	  if (op.isPathOperator())
       {
        IPredicateElement leftElementOfAs  = op.getNthElement(0).getNthElement(0);
        return leftElementOfAs.getPredicateText(); 
       }
       
       
      else if (op.isSubscriptOperator())
		  return "unknown";	  
	 }
	catch (CoreException ex)
	 {
	 }
	// Operators of other kinds, or whose class context has not changed, give null.
	return null;
  }
  
  /**
   * Return the class name if the context has changed and is accessible.
   * Otherwise return null.
   * 
   * @param op - the operator to test
   * @return the class name or null
   */
  public static String classContextChangedToClass(Operator op) {
    try
	 {
	  if (! classContextChanged(op))
	    return null;	
	
      // Operand 0 is read once and shared by the path/set branch and the subscript branch.
      IPredicateElement leftElement = op.getNthElement(0);
	    
	  if (op.isPathOperator()||op.isSetOperator())
	   {
       if (leftElement != null)
        {
		 IPredicateElement rightElementOfAs = leftElement.getNthElement(1);
		 if (rightElementOfAs != null)
		  {
	       String classTypeText = rightElementOfAs.getPredicateText();
		   // The class name is everything after the first 'class:' marker, 6 being that marker's
		   // length, so 'x class:Order' yields 'Order'; the name is also stored on the operator as
		   // its result class.
		   if (classTypeText.indexOf("class:") != -1)
		    {
	         String className = classTypeText.substring(classTypeText.indexOf("class:")+6);
	         op.setResultAssociatedClass(className);
	         return className;
		     }
          }
        }
       }
      else if (op.isSubscriptOperator())
       {
       // A subscript operator takes the class from the type referenced by its left attribute; a
       // left operand that is not a reference attribute gives null.
       if (leftElement instanceof RefAttribute)
        {
         String className = ((RefAttribute)leftElement).getReferencedType();	
	     return className;  	
       }
      }             
	 }
	catch (CoreException ex)
	 {
	 }
	return null;
  }

  /**
   * Returns the status of the classContextChanged call on the operator.
   * 
   * @param op - the operator to test
   * 
   * @return true if operator is "is and is of subclass..."
   * @throws CoreException
   */
  public static boolean classContextChanged(Operator op) throws CoreException {
  	
  	// Wraps getChangeClassContext so both class lookups above share one test.
  	if (op.getChangeClassContext())
	  return true;
    else 
      return false;
  }

  /**
   * Insert passed element.
   * 
   * @param element - the element
   * @throws CoreException
   */
  public void insertElement(IPredicateElement element) throws CoreException {
	  // The branch depends on whether the current element and the new element are functional
	  // operators; with no current element isCurrentFunctional stays false and the binary path
	  // makes the element the head.
	  boolean isCurrentFunctional = false;
	  
	  if (mCurrentElement instanceof Operator) {
		  isCurrentFunctional = ((Operator) mCurrentElement).isFunctional();
	  }
	  boolean isElementFunctional = false;
	  if (element instanceof Operator) {
		  isElementFunctional = ((Operator) element).isFunctional();
	  } 
	 
	  // Anything placed while the cursor is on a functional operator goes through
	  // insertIntoFunctional, whatever kind it is.
	  if (!isCurrentFunctional && !isElementFunctional) {
		  insertBinaryIntoBinary(element);
	  } else if (!isCurrentFunctional && isElementFunctional) {
		  insertFunctionalIntoBinary(element);
	  } else if (isCurrentFunctional) {
		  insertIntoFunctional(element);
	  }
	    
  }

  /**
   * Inserts a binary predicate into a binary predicate (or empty predicate).
   * @param element
   * @throws CoreException
   */
  public void insertBinaryIntoBinary(IPredicateElement element) throws CoreException {
	  
	  // With no located cursor the element becomes the new head and the cursor, replacing any
	  // existing head.
	  if (mCurrentElement == null) {
		  
		  mHeadElement = element;
		  mCurrentElement = element;
	  } else if (mCurrentEntryPoint == ELEMENT) {
		  	// Replacing the current element: replaceCurrent removes it and re-inserts the new
		  	// element through insertElement, which moves the cursor, and then the removed
		  	// element's two operands are copied into the new element.
		  	IPredicateElement current = mCurrentElement;
		  	replaceCurrent(element);
		  	element.setNthElement(0, current.getNthElement(0)); 
		  	element.setNthElement(1, current.getNthElement(1));
	  } else if (mCurrentEntryPoint	== LEFT_ARG) {
		  	// Filling the empty left slot sets that slot's specific type from the new element when
		  	// unset, and a type-matching operator whose right slot is still empty makes the right
		  	// slot expect the same type.
		  	mCurrentElement.setNthElement(0, element); 
		  	if (mCurrentElement instanceof Operator) {
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(0) == IPredicateElement.NONE) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(0, element.getType());
		  		 }
		  		
		  		if (mCurrentElement.getNthElement(1) == null && mCurrentElement.typeMatching()) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(1, element.getType());
		  		 }
		  	}
		  	// The cursor moves onto the inserted element; the block at the end then picks its
		  	// first empty slot or RIGHT.
		  	mCurrentElement = element;
		  	
	  } else if (mCurrentEntryPoint == RIGHT_ARG) {
		  	// Mirror of the left-slot case, for the right slot.
		  	mCurrentElement.setNthElement(1, element); 
		  	if (mCurrentElement instanceof Operator) {
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(1) == IPredicateElement.NONE) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(1, element.getType());
		  		 }
		  		if (mCurrentElement.getNthElement(0) == null && mCurrentElement.typeMatching()) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(0, element.getType());
		  		 }
		  	}
		  	mCurrentElement = element;
		  
	  } else if (mCurrentEntryPoint	== LEFT) {
		  	// Inserting at LEFT wraps the current element: the new element takes its place in the
		  	// parent and the current element becomes its right operand, leaving the new left slot
		  	// open for the next entry.
		  	IPredicateElement current = mCurrentElement;
		  	if (current.getParentElement() != null) {
		  		element.setParentElement(current.getParentElement());
		  		current.getParentElement().setNthElement(current.getIndexInParent(), element);
		  	}
		  	element.setNthElement(1, current); 			 
		  	mCurrentElement = element;
		  	// Set to LEFT_ARG here but recomputed below from the new element's empty slots.
		  	mCurrentEntryPoint = LEFT_ARG;
		  	// When the wrapped element was the head, the new element becomes the head.
		  	if (current == mHeadElement) {
		  		mHeadElement = mCurrentElement;
		  	} 
		  	if (element instanceof Operator) {
		  		// mCurrentElement already refers to the new element here, so this cast checks the
		  		// new operator's right slot.
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(1) == IPredicateElement.NONE) {
		  			((Operator) element).setNthElementSpecificType(1, current.getType());
		  		 }
		  		if (element.getNthElement(0) == null && element.typeMatching()) {
		  			((Operator) element).setNthElementSpecificType(0, current.getType());
		  		 }
		  	}
		 
	  } else if (mCurrentEntryPoint	== RIGHT) {
		  	// Inserting at RIGHT is the mirror case: the current element goes into the new
		  	// element's left slot.
		  	IPredicateElement current = mCurrentElement;
		  	if (current.getParentElement() != null) {
		  		element.setParentElement(current.getParentElement());
		  		current.getParentElement().setNthElement(current.getIndexInParent(), element);
		  	}
		  	element.setNthElement(0, current); 	 
		  	mCurrentElement = element;
		  	mCurrentEntryPoint = RIGHT_ARG;
		  	if (current == mHeadElement) {
		  		mHeadElement = mCurrentElement;
		  	} 
		  	if (element instanceof Operator) {
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(0) == IPredicateElement.NONE) {
		  			((Operator) element).setNthElementSpecificType(0, current.getType());
		  		 }
		  		if (element.getNthElement(1) == null && element.typeMatching()) {
		  			((Operator) element).setNthElementSpecificType(1, current.getType());
		  		 }
		  }
	  }
	  
	  // Moves the cursor to the first declared but empty slot of the current element, left before
	  // right, else to its RIGHT; a freshly placed operator with both slots empty gets LEFT_ARG.
	  // The caret offset is then rebuilt from the head for that cursor.
	  if (mCurrentEntryPoint != ELEMENT) {
	   if (mCurrentElement.getNthElementType(0) != IPredicateElement.NONE &&
		   mCurrentElement.getNthElement(0) == null) {
		  mCurrentEntryPoint = LEFT_ARG;
	   } else if (mCurrentElement.getNthElementType(1) != IPredicateElement.NONE &&
		   mCurrentElement.getNthElement(1) == null) {
		  mCurrentEntryPoint = RIGHT_ARG;
	   } else {
		  mCurrentEntryPoint = RIGHT;
	   }
	   mCaretPos = 0;
	   findCaretPos(0, mHeadElement);
	  }
	  
	  // The listener receives the rebuilt offset with every insert.
	  if (mListener != null) {
		mListener.onChange(mCaretPos);
	  }  	
	
  }

  /**
   * Places a functional operator while the cursor is on a binary element or the predicate is
   * empty; the empty, replace and slot cases follow insertBinaryIntoBinary.
   */
  public void insertFunctionalIntoBinary(IPredicateElement element) throws CoreException {
	  if (mCurrentElement == null) {
		  mHeadElement = element;
		  mCurrentElement = element;
	  } else if (mCurrentEntryPoint == ELEMENT) {
		  	IPredicateElement current = mCurrentElement;
		  	replaceCurrent(element);
		  	// Right or left operand of current should be compatible with first operand of element
		  	element.setNthElement(0, current.getNthElement(0)); 
		  	element.setNthElement(1, current.getNthElement(1));
		  	
	  } else if (mCurrentEntryPoint	== LEFT_ARG) {
		  	mCurrentElement.setNthElement(0, element); 
		  	if (mCurrentElement instanceof Operator) {
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(0) == IPredicateElement.NONE) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(0, element.getType());
		  		 }
		  		
		  		if (mCurrentElement.getNthElement(1) == null && mCurrentElement.typeMatching()) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(1, element.getType());
		  		 }
		  	}
		  	mCurrentElement = element;
		  	
	  } else if (mCurrentEntryPoint == RIGHT_ARG) {
		  	mCurrentElement.setNthElement(1, element); 
		  	if (mCurrentElement instanceof Operator) {
		  		if (((Operator) mCurrentElement).getNthElementSpecificType(1) == IPredicateElement.NONE) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(1, element.getType());
		  		 }
		  		if (mCurrentElement.getNthElement(0) == null && mCurrentElement.typeMatching()) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(0, element.getType());
		  		 }
		  	}
		  	mCurrentElement = element;
		  
	  } else if (mCurrentEntryPoint	== LEFT || mCurrentEntryPoint == RIGHT) {
		  	// At LEFT or RIGHT the current element becomes operand 0 of the new operator if that
		  	// slot is empty and accepts it, otherwise operand 1 under the same test; if neither
		  	// fits the current element is not attached, though the new operator still takes its
		  	// place in the parent and as head.
		  	IPredicateElement current = mCurrentElement;
		  	if (current.getParentElement() != null) {
		  		element.setParentElement(current.getParentElement());
		  		current.getParentElement().setNthElement(current.getIndexInParent(), element);
		  	}
		  	if (element instanceof Operator) {
		  		if (element.getNthElement(0) == null && areCompatible(current.getType(), element.getNthElementType(0))) {
		  			 element.setNthElement(0, current);
		  			 if (((Operator) element).getNthElementSpecificType(0) == IPredicateElement.NONE) {
						 ((Operator) element).setNthElementSpecificType(0, current.getType());
					 }
		  			if (element.getNthElement(1) == null && element.typeMatching()) {
                       ((Operator) element).setNthElementSpecificType(1, current.getType());
					 }
		  		} else if (element.getNthElement(1) == null && areCompatible(current.getType(), element.getNthElementType(1))) {
		  			 element.setNthElement(1, current);
		  			 if (((Operator) element).getNthElementSpecificType(1) == IPredicateElement.NONE) {
						 ((Operator) element).setNthElementSpecificType(1, current.getType());
					 }
		  			 if (element.getNthElement(0) == null && element.typeMatching()) {
		  				 ((Operator) element).setNthElementSpecificType(0, current.getType());
		  			 }
		  		 }
		  	}
		  	mCurrentElement = element;
		  	if (current == mHeadElement) {
		  		mHeadElement = mCurrentElement;
		  	} 
		 
	  }
	  
	  // Same slot choice and caret rebuild as in insertBinaryIntoBinary; only slots 0 and 1 are
	  // examined.
	  if (mCurrentEntryPoint != ELEMENT) {
		  if (mCurrentElement.getNthElementType(0) != IPredicateElement.NONE &&
				   mCurrentElement.getNthElement(0) == null) {
				  mCurrentEntryPoint = LEFT_ARG;
			   } else if (mCurrentElement.getNthElementType(1) != IPredicateElement.NONE &&
				   mCurrentElement.getNthElement(1) == null) {
				  mCurrentEntryPoint = RIGHT_ARG;
			   } else {
				  mCurrentEntryPoint = RIGHT;
			   }
		  mCaretPos = 0;
		  findCaretPos(0, mHeadElement);
	  }
	  if (mListener != null) {
		  mListener.onChange(mCaretPos);
	  }
	
  }
  
  /**
   * Inserts while the cursor is on a functional operator, or into an empty predicate.
   */
  public void insertIntoFunctional(IPredicateElement element) throws CoreException {
	  int numberOfOperands, i;
	  
	  if (mCurrentElement == null) {
		  mHeadElement = element;
		  mCurrentElement = element;
	  } else if (mCurrentEntryPoint == ELEMENT) {
		  	IPredicateElement current = mCurrentElement;
		  	replaceCurrent(element);
		  	// Replacement copies each non-null operand of the removed operator to the same index
		  	// of the new one, setting that slot's specific type from the moved operand when unset;
		  	// the bound is the removed operator's operand count.
		  	numberOfOperands = current.getElementTypes().length;
			for (i = 0; i < numberOfOperands; i++) {
				if (current.getNthElement(i) != null) {
					element.setNthElement(i, current.getNthElement(i));
					if ((element instanceof Operator) && (current.getNthElement(i) != null)) { 
					  if (((Operator) element).getNthElementSpecificType(i) == IPredicateElement.NONE) {
                        ((Operator) element).setNthElementSpecificType(i, current.getNthElement(i).getType());
					  }
				    }					
				}
			}
	  } else if (mCurrentEntryPoint == ARG) {
		  	// Filling an ARG slot stores the element at mCurrentEntryIndex and selects the
		  	// inserted element as ELEMENT, so no caret rebuild follows.
		  	mCurrentElement.setNthElement(mCurrentEntryIndex, element); 
			if ((mCurrentElement instanceof Operator) && 
			    ((Operator) mCurrentElement).getNthElementSpecificType(mCurrentEntryIndex) == IPredicateElement.NONE) {
		  			((Operator) mCurrentElement).setNthElementSpecificType(mCurrentEntryIndex, element.getType());
			}
		  	
		  	mCurrentElement = element;
		  	mCurrentEntryPoint = ELEMENT;
		  	
	  } else if (mCurrentEntryPoint	== LEFT || mCurrentEntryPoint == RIGHT) {
		  	IPredicateElement current = mCurrentElement;
		  	if (current.getParentElement() != null) {
		  		element.setParentElement(current.getParentElement());
		  		current.getParentElement().setNthElement(current.getIndexInParent(), element);
		  	}
		  	// A binary operator wraps the functional current element as in insertBinaryIntoBinary:
		  	// at LEFT the current element becomes its right operand, at RIGHT its left operand.
		  	if (element instanceof Operator && !((Operator) element).isFunctional()) {
		  		if (mCurrentEntryPoint == LEFT) {
		  			element.setNthElement(1, current);
		  			if (element instanceof Operator) {
		  				if (((Operator) element).getNthElementSpecificType(1) == IPredicateElement.NONE) {
		  					((Operator) element).setNthElementSpecificType(1, current.getType());
		  				}
		  				if (element.getNthElement(0) == null && element.typeMatching()) {
		  					((Operator) element).setNthElementSpecificType(0, current.getType());
		  				}
		  			}
		  		} else if (mCurrentEntryPoint == RIGHT) {
		  			element.setNthElement(0, current);
		  			if (element instanceof Operator) {
		  				if (((Operator) element).getNthElementSpecificType(0) == IPredicateElement.NONE) {
		  					((Operator) element).setNthElementSpecificType(0, current.getType());
		  				}
		  				if (element.getNthElement(1) == null && element.typeMatching()) {
		  					((Operator) element).setNthElementSpecificType(1, current.getType());
		  				}
		  			}
		  		}
	  			
	  			mCurrentElement = element;
			    if (current == mHeadElement) {
			      mHeadElement = mCurrentElement;
			    }
		  	} else if ((element instanceof Operator) && ((Operator) element).hasOperand()) {
		  		// The element passed in is a functional operator - with operands
		  		// 'current' element is an operand of another element 
		  		// Set the 'current' element as an operand of the new element.
		  		numberOfOperands = ((Operator) element).getElementTypes().length;
		  		// A functional operator with operands takes the current element in the first
		  		// declared slot whose type accepts it; the break leaves i on that slot.
		  		boolean found = false;
	  			for (i = 0; i < numberOfOperands; i++) {
	  				if (element.getNthElementType(i) != IPredicateElement.NONE && 
	  					areCompatible(current.getType(), element.getNthElementType(i))) {
	  					found = true;
	  					break;
	  				}
	  			}
	  			// With no fitting slot, mCurrentElement and the head are left as they were.
	  			if (found) {
	  				element.setNthElement(i, current);
	  				if (((Operator) element).getNthElementSpecificType(i) == IPredicateElement.NONE) {
	  					((Operator) element).setNthElementSpecificType(i, current.getType());
	  				} 
	  				mCurrentElement = element;
		  			if (current == mHeadElement) {
		  				mHeadElement = mCurrentElement;
		  			} 
	  			}	  			
		  	
		  	}
		 
	  }
	  
	  // Only non-ELEMENT cursors get the caret rebuilt; unlike the binary inserts, the entry point
	  // is not recomputed here.
	  if (mCurrentEntryPoint != ELEMENT) {
		  mCaretPos = 0;
		  findCaretPos(0, mHeadElement);
	  }
	  if (mListener != null) {
		  mListener.onChange(mCaretPos);
	  }
	
  }

  /**
   * Remove the currently selected element.
   * 
   * @throws CoreException
   */
  public void removeCurrentElement() throws CoreException {
	// Nothing happens without both a cursor and a head.
	if ((mCurrentElement == null) || (mHeadElement == null))
	  return;
	
	IPredicateElement current = mCurrentElement;
	
	// Removing a reference attribute resets the array index of the attribute before it to -1.
	if (mCurrentElement instanceof RefAttribute) {
		Attribute previous = ((RefAttribute) mCurrentElement).getPrevious();
		if (previous != null) {
			previous.setArrayIndex(-1L);
		}
	} 
	
	// Removing the head promotes its first non-null operand as the new head, selected at ELEMENT,
	// so removing '=' from '(a) = (b)' leaves 'a'; a non-operator head or one with no operands
	// leaves the predicate empty.
	if (mCurrentElement.equals(mHeadElement))
	{
	  if (mCurrentElement instanceof Operator) {
         int numOperands = ((Operator) mCurrentElement).getAllElements().length;
         boolean hasNewCurrentElement = false;
         for(int i = 0; i < numOperands; i++) {
		  if (mCurrentElement.getNthElement(i) != null) {
            mCurrentElement = mCurrentElement.getNthElement(i);            
            if (current == mHeadElement) {
              mHeadElement = mCurrentElement;
            }
            mCurrentEntryPoint = ELEMENT;
            hasNewCurrentElement = true;
			break;
		  } 
		}
		if (!hasNewCurrentElement) {
		  mCurrentElement = null;
		  mHeadElement = null;	
		}
	  } else {
        mCurrentElement = null;
	    mHeadElement = null;		  
	  }
	}
	else
	{
	  // Any other element is cut out of its parent and the cursor moves to the parent at the
	  // emptied slot: ARG with its index for a functional parent, LEFT_ARG or RIGHT_ARG for a
	  // binary one.
	  IPredicateElement parent = mCurrentElement.getParentElement();
      if (parent instanceof Operator) {
	    boolean isFunctional = ((Operator) parent).isFunctional();
        Operator op = (Operator) parent;
	    if (isFunctional) {
		  int numberOfOperands = ((Operator) parent).getMaxNumberOfOperands();
		  for (int i = 0; i < numberOfOperands; i++) {
			  if (mCurrentElement.equals(parent.getNthElement(i)))
			  {
				  // The detached operand's index in parent is set to -1 and the slot's actual type
				  // reset, so later renders and type checks see an empty slot.
				  parent.getNthElement(i).setIndexInParent(-1);
				  parent.setNthElement(i, null);
				  ((Operator) parent).setNthElementActualType(i, IPredicateElement.NONE);
				  mCurrentEntryPoint = ARG;
				  mCurrentEntryIndex = i;
				  break;
			  } 
		  }	
	    } else {
	      if (mCurrentElement.equals(parent.getNthElement(0)))
          {
            op.getNthElement(0).setIndexInParent(-1);  
            op.setNthElement(0, null);
            op.setNthElementActualType(0, IPredicateElement.NONE);
            // For a type-matching operator the surviving right operand's type becomes the expected
            // type of both slots; otherwise both lose their specific type and fall back to the
            // operator's general slot types.
            if (op.typeMatching() && op.getNthElement(1) != null) {
              op.setNthElementSpecificType(0, op.getNthElement(1).getType());
              op.setNthElementSpecificType(1, op.getNthElement(1).getType());
            } else {
            	op.setNthElementSpecificType(0, IPredicateElement.NONE);
            	op.setNthElementSpecificType(1, IPredicateElement.NONE);
            }
            mCurrentEntryPoint = LEFT_ARG;
          } else {
        	// Any element of a binary parent other than operand 0 is treated as the right operand.
        	op.getNthElement(1).setIndexInParent(-1);  
            op.setNthElement(1, null);
            op.setNthElementActualType(1, IPredicateElement.NONE);
            if (op.typeMatching() && op.getNthElement(0) != null) {
              op.setNthElementSpecificType(0, op.getNthElement(0).getType());
              op.setNthElementSpecificType(1, op.getNthElement(0).getType());
            } else {
            	op.setNthElementSpecificType(0, IPredicateElement.NONE);
            	op.setNthElementSpecificType(1, IPredicateElement.NONE);
            }
            mCurrentEntryPoint = RIGHT_ARG;
          }
	    }
      }
	  // The removed element loses its parent link, and the caret is rebuilt for the parent at its
	  // new entry point.
	  mCurrentElement.setParentElement(null);
	  mCurrentElement = parent;
      mCaretPos = 0;
      findCaretPos(0, mHeadElement);
	}
	
  // The listener hears of every removal that passed the first check, including a head removal that
  // emptied the predicate.
  if (mListener != null)
    {
     mListener.onChange(mCaretPos);
    }

  }

  /**
   * Update the passed styled text with our predicate text and formatting.
   * 
   * @param text - the styled text to format
   * @throws CoreException
   */
  public void updateText(StyledText text) throws CoreException
  {
  	
	// Clearing first drops the text and styles of the previous render; an empty predicate leaves
	// the widget empty.
	text.setText("");
	if (mHeadElement != null) {
	  addPredicateText(text, mHeadElement, true);
	}
  	
  }

  /**
   * Update the passed styled text with our predicate text and formatting.
   * The parameter info is only used when the predicate text 
   * is not empty.
   * 
   * @param text - the styled text to format
   * @param newText - the predicate text from the user
   * @param predicateElement - the current selection
   * @param className
   * @param shapes
   * @throws CoreException
   */
  public void updateText(StyledText text, String newText, IPredicateElement predicateElement, String className, 
		  AttributeList attributeList, HashMap<String, IDomComponent> shapes) throws CoreException
  {  	
	// Unlike updateText(StyledText), the widget is not cleared first, so the render is appended to
	// what it already holds.
	if (mHeadElement != null) {
	  addPredicateText(text, mHeadElement, true);
	} else {
      // Only when the predicate is empty and newText is non-empty does the given element become
      // the head, selected at ELEMENT; only newText's length is used.
      if (newText.length() > 0) {
    	mHeadElement = predicateElement;
    	 	
    	mCurrentElement = mHeadElement;
    	mCurrentEntryPoint = ELEMENT;
    	addPredicateText(text, mHeadElement, true);
      }  	  
	}
  	
  }
  
  /**
   * Set this predicates current element and current entry point based on the
   * passed caret position.
   * 
   * @param caretPos -- the position
   * @param element - the predicate element to be positioned
   * 
   * @return true if position correctly set.
   * @throws CoreException
   */
  private boolean setCaretPos(int caretPos, IPredicateElement element) throws CoreException
  {
	 
	// setCaretPos, findCaretPos and addPredicateText each choose the layout from the element's own
	// isFunctional(), so binary and functional elements can nest inside each other.
	boolean isFunctional = false;
	if (element instanceof Operator) {
		isFunctional = ((Operator) element).isFunctional();
	}
	if (!isFunctional) {
		return setCaretPosForBinaryPredicate(caretPos, element);
	} else {
		return setCaretPosForFunctionalPredicate(caretPos, element);
	}
  }
    
  /**
   * Set this predicates current element and current entry point based on the
   * passed caret position.
   * 
   * @param caretPos -- the position
   * @param element - the predicate element to be positioned
   * 
   * @return true if position correctly set.
   * @throws CoreException
   */
  private boolean setCaretPosForBinaryPredicate(int caretPos, IPredicateElement element) throws CoreException
  {
	 
    // A walk returns false once the running offset has passed the target, which stops later
    // siblings from being searched.
    if (mCaretPos > caretPos)
      return false;
	
    // The offset where an element begins is its LEFT position, so caret 0 gives LEFT of the head.
    if (mCaretPos == caretPos)
     {
      mCurrentElement = element;
      mCurrentEntryPoint = LEFT;
      return true;
     }

    // leftElementComparePos marks where the element's own text starts: one past the start when
    // there is no left slot, or just after ') ' when there is.
    int leftElementComparePos = mCaretPos + 1;
	  
    // Example for '(a) = (b)' with one-character leaves a and b: caret 1 reaches a's start and
    // gives a at LEFT, caret 2 gives a at ELEMENT by the end rule below, and caret 4 falls in the
    // range 4 to 5 of '=' and gives '=' at ELEMENT.
    if (element.getNthElementType(0) != IPredicateElement.NONE)
     {
      mCaretPos += LEFT_ARG_LEFT_PARENS.length();

      IPredicateElement left = element.getNthElement(0);

      // A filled slot is searched recursively; an empty slot is hit only when the caret sits right
      // after its '(' and gives LEFT_ARG.
      if (left != null)
       {
        if (setCaretPos(caretPos, left) == true)
          return true; 
       }
      else if (mCaretPos == caretPos)
       {
        mCurrentElement = element;
        mCurrentEntryPoint = LEFT_ARG;
        return true;
       }									

      mCaretPos += LEFT_ARG_RIGHT_PARENS.length();

      leftElementComparePos = mCaretPos;
     }

    // The element's own text is counted here; rightElementComparePos marks its end.
    mCaretPos += element.getPredicateText().length();

    int rightElementComparePos = mCaretPos;
	  
    if (element.getNthElementType(1) != IPredicateElement.NONE)
     {
      mCaretPos += RIGHT_ARG_LEFT_PARENS.length();

      IPredicateElement right = element.getNthElement(1);

      if (right != null)
       {
        if (setCaretPos(caretPos, right) == true)
          return true; 
       }
      else if (mCaretPos == caretPos)
       {
        mCurrentElement = element;
        mCurrentEntryPoint = RIGHT_ARG;
        return true;
       }
		  
      mCaretPos += RIGHT_ARG_RIGHT_PARENS.length();
     }
		
    // Landing exactly at the end: operators and multi-character leaves get RIGHT, while a
    // one-character leaf gets ELEMENT so the caret just after 'a' selects 'a'.
    if (mCaretPos == caretPos)
     {
      mCurrentElement = element;
      if ((element instanceof Operator) || (element.getPredicateText().length() != 1))
        mCurrentEntryPoint = RIGHT;
      else
        mCurrentEntryPoint = ELEMENT;
      return true;
     }
	
    // A caret anywhere inside the element's own text, both ends included, selects it as ELEMENT.
    if ((caretPos >= leftElementComparePos) && (caretPos <= rightElementComparePos))
     {
	  mCurrentElement = element;
	  mCurrentEntryPoint = ELEMENT;
	  return true;
     }
	
    return false;
  }
  
  /**
   * Functional layout walk: text, '(', operands split by ' , ', ')', with '()' for an empty
   * operand; a '[]' operator skips its own text, the enclosing parens and the delimiters here.
   */
  private boolean setCaretPosForFunctionalPredicate(int caretPos, IPredicateElement element) throws CoreException {
	
	if (mCaretPos > caretPos)
      return false;
	
    if (mCaretPos == caretPos) {
      mCurrentElement = element;
      mCurrentEntryPoint = LEFT;
      return true;
    }
    // Any caret from the start through the end of the operator's text selects it as ELEMENT,
    // checked before its operands are visited.
    int elementStartPos = mCaretPos;    
    int elementEndPos = elementStartPos +  element.getPredicateText().length();        
    // predicate ends after caretPos then we are selecting this element
    if (caretPos >= elementStartPos && caretPos <= elementEndPos) {
	  mCurrentElement = element;
	  mCurrentEntryPoint = ELEMENT;
	  return true;
    } 
    
    // An operator without operands is stepped over as its text plus '()'.
    if (element instanceof Operator && !((Operator) element).hasOperand()) {
       mCaretPos += element.getPredicateText().length() + LEFT_ARG_LEFT_PARENS.length() 
    		   + RIGHT_ARG_RIGHT_PARENS.length();
    } else if (element instanceof Operator){
       int delimiterStartPos = 0;
       if (!element.getName().equals("[]")) {
          mCaretPos += element.getPredicateText().length() + LEFT_ARG_LEFT_PARENS.length();
       }
       // Example for an operator with text 'max' and two empty slots, rendered 'max(() , ())':
       // after 'max(' the offset is 4, so caret 5 gives ARG 0; the delimiter then spans 6 to 9, so
       // caret 7 or 8 selects the operator, and caret 10 gives ARG 1.
       for (int i = 0; i <= ((Operator) element).getMaxNumberOfOperands(); i++) {
      	 if (element.getNthElementType(i) != IPredicateElement.NONE) {
           if (i > 0 && !element.getName().equals("[]")) {
          	delimiterStartPos = mCaretPos;
          	mCaretPos += DELIMITER.length();
          	if (mCaretPos > caretPos && caretPos > delimiterStartPos) {       
                mCurrentElement = element;
          	    mCurrentEntryPoint = ELEMENT;
          	    return true;
          	}
          }
          IPredicateElement nth = element.getNthElement(i);
          if (nth != null) {
             if (setCaretPos(caretPos, nth)) {
        	   return true;
             }
          } else {
        	// An empty slot is hit only between its two parens; otherwise both are stepped over.
        	if (mCaretPos + 1 == caretPos) {
        	  mCurrentElement = element;
        	  mCurrentEntryPoint = ARG;
        	  mCurrentEntryIndex = i;
        	  return true;
        	} else {
        	  mCaretPos += LEFT_ARG_LEFT_PARENS.length() + RIGHT_ARG_RIGHT_PARENS.length();
        	}
          }
      	 }
	  }
      if (!element.getName().equals("[]")) {
	     mCaretPos += RIGHT_ARG_RIGHT_PARENS.length();
      }
    }   
   // The offset after the closing paren is the operator's RIGHT position.
   if (mCaretPos == caretPos) {
	   mCurrentElement = element;
	   mCurrentEntryPoint = RIGHT;
	   return true;
   }
   return false;
  }
  
  /**
   * Predicate element is consistent if all operands are valid.
   * 
   * @param element
   * @return true if consistent
   */
  private boolean isComplete(IPredicateElement element) {
	
	// Only the first three slots are checked; a slot with a declared type must be filled and
	// itself complete, so a leaf with no declared slots is complete.
	if (element.getNthElementType(0) != IPredicateElement.NONE)
     {
      IPredicateElement left = element.getNthElement(0);
      if (left == null)
        return false;
      else if (! isComplete(left))
        return false;	  
     }
	
	if (element.getNthElementType(1) != IPredicateElement.NONE)
     {
	  IPredicateElement right = element.getNthElement(1);
	  if (right == null)
		return false;
	  else if (! isComplete(right))
		return false;	  
     }

	if (element.getNthElementType(2) != IPredicateElement.NONE)
     {
	  IPredicateElement third = element.getNthElement(2);
	  if (third == null)
		return false;
	  else if (! isComplete(third))
		return false;	  
     }

	return true;
  }
  
  /**
   * Return the entry type at this entry point.
   * 
   * @return the entry type
   */
  private int getEntryType(IPredicateElement parent, int entryPoint, boolean actual) {
	 // For a functional parent the stored mCurrentEntryPoint decides between the element's own
	 // type and a slot type, and the entryPoint argument is used as the slot index.
	 boolean isFunctional = false; 
	  
	 if (parent instanceof Operator) {
		 isFunctional = ((Operator) parent).isFunctional();
	 }
	 if (!isFunctional) {
		 return getEntryTypeForBinaryElement(parent, entryPoint, actual);
	 } else {
		 return getEntryTypeForFunctionalElement(parent, getCurrentEntryPoint(), entryPoint, actual);
	 }
  }

  /**
   * Return the current entry point by checking if we have an operator,
   * if so get currently selected operator type or the specific type.
   * If no operator then return actual literal type.
   * 
   * @return type value for current element
   */
  public int getEntryType(boolean actual) {
	  // With no current element, actual types give NONE; a non-actual request falls through the
	  // checks below and also ends at NONE.
	  if (getCurrentElement() == null && actual) {
		return IPredicateElement.NONE;
	  } if (getCurrentElement() instanceof Literal) {
		  IPredicateElement parent = getCurrentElement().getParentElement();
		  if (parent instanceof Operator) {
			  int index = getCurrentElement().getIndexInParent();
			  if (actual) {
			    return ((Operator) parent).getNthElementActualType(index);
			  } else {
				 return ((Operator) parent).getNthElementSpecificType(index);
			  }
		  } else {
			  return getCurrentElement().getType();
		  }
	  } else if (getCurrentElement() instanceof Attribute) {
		  IPredicateElement parent = getCurrentElement().getParentElement();
		  if (parent instanceof Operator) {
			  int index = getCurrentElement().getIndexInParent();
			  if (actual) {
			    return ((Operator) parent).getNthElementActualType(index);
			  } else {
				 return ((Operator) parent).getNthElementSpecificType(index);
			  }
		  } else {
			  return getCurrentElement().getType();
		  }
	  } else {
		  boolean isFunctional = false; 
		  if (getCurrentElement() instanceof Operator) {
			  isFunctional = ((Operator) getCurrentElement()).isFunctional();
		  }
		  // For an operator current element the stored entry point and index pick the slot whose
		  // type is returned.
		  if (getCurrentElement() instanceof Operator && !isFunctional) {
		    return getEntryTypeForBinaryElement((Operator) getCurrentElement(), getCurrentEntryPoint(), actual);
		  } else if (getCurrentElement() instanceof Operator && isFunctional) {
			return getEntryTypeForFunctionalElement((Operator) getCurrentElement(), getCurrentEntryPoint(), getCurrentEntryIndex(), actual);
		  }
		  
	  }
	  return IPredicateElement.NONE;
  }

  /**
   * Helper method to return the entry type after checking for specific and
   * general entry points.
   * 
   * @param parent - the parent operator
   * @param entryPoint -- entry points LEFT or RIGHT
   * @return the entry type
   */
  private int getEntryTypeForBinaryElement(IPredicateElement parent, int entryPoint, boolean actual) {
    // 0 is returned for entry points other than LEFT_ARG, RIGHT_ARG and ELEMENT, and for slot
    // entry points on a non-operator.
    int entryType = 0;
    // The left slot prefers its specific type and falls back, to the actual or the general type,
    // only when the specific type is NONE.
    if ((parent instanceof Operator) && (entryPoint == LEFT_ARG)) {
      entryType = ((Operator) parent).getNthElementSpecificType(0);
      if (entryType == IPredicateElement.NONE) {
    	if (actual) {
    	  entryType = ((Operator) parent).getNthElementActualType(0);
    	} else {
	      entryType = ((Operator) parent).getNthElementType(0);
    	}
      }
    } else if ((parent instanceof Operator) && (entryPoint == RIGHT_ARG)) {
      // The right slot returns its actual type directly when asked for it; otherwise the specific
      // type with the general type as fallback.
      if (actual) {
        entryType = ((Operator) parent).getNthElementActualType(1);
      } else {
        entryType = ((Operator) parent).getNthElementSpecificType(1);
        if (entryType == IPredicateElement.NONE) {
      	  entryType = ((Operator) parent).getNthElementType(1);
        } 	
      }  
    } else if (entryPoint == ELEMENT) {
      entryType = parent.getType();
    } 
	
    return entryType;
  }  
  
  

  /**
   * ELEMENT, or a slot whose declared type is NONE, yields the operator's own type; any other slot
   * yields its actual or declared type.
   */
  private int getEntryTypeForFunctionalElement(IPredicateElement parent, int entryPoint, int entryPointIndex, boolean actual) {
	if (entryPoint == ELEMENT) {
	  return parent.getType();
	}
	if (parent.getNthElementType(entryPointIndex) == IPredicateElement.NONE) {
	  return parent.getType();
	}
	if (actual) {
	  return parent.getNthElementActualType(entryPointIndex);
	} else {
	  return parent.getNthElementType(entryPointIndex);
	}
  	  	
  }
  
  
  /**
   * Check if this predicate is valid. If at any level the predicate is
   * invalid then this should be reflected here. The default action
   * is to report false if there are any missing pieces. The predicate
   * check should result in a flag for the element.
   * 
   * @return true if current predicate is valid
   */
  public boolean isValid() {
	
    // An empty predicate counts as valid; otherwise the head's own check decides.
    if (mHeadElement != null)
      return mHeadElement.isValid();
    else
      return true;
		
  }

  /**
   * Helper method for adding the predicate text while also formating 
   * it.
   * 
   * @param text - the styled text to be updated
   * @param elementSelected - for adding trailing format
   * @param paren - the parens or brackets we are currently adding
   */
  private void addParens(StyledText text, boolean elementSelected, String paren)
   {
    // The style range starts at the current end of the text so only the appended piece is styled,
    // and a selected element's parens get the gray background too; Display.getCurrent() is only
    // non-null on the SWT UI thread, so rendering has to run there.
    StyleRange styleRange = new StyleRange();
    styleRange.start = text.getText().length();
	styleRange.length = paren.length();
    text.append(paren);
	if (elementSelected)
	   styleRange.background = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
	text.setStyleRange(styleRange);
   }
  
  /**
   * Add the predicate text as found in the passed element to
   * the passed buffer.
   * 
   * @param text - the styled text to be updated
   * @param element - the element being added
   * @param isTypeCompatible -- tells if we are compatible
   * @throws CoreException
   */
  private void addPredicateText(StyledText text, IPredicateElement element, boolean isTypeCompatible) throws CoreException
  {
    boolean isFunctional = false;
    if (element instanceof Operator) {
      isFunctional = ((Operator) element).isFunctional();
    }
    if (!isFunctional) {
      addBinaryPredicateText(text, element, isTypeCompatible);
    } else {
      addFunctionalPredicateText(text, element, isTypeCompatible);
    }
	
  }
   
  private void addBinaryPredicateText(StyledText text, IPredicateElement element, boolean isTypeCompatible) throws CoreException
  {
    // Only an element selected at ELEMENT is highlighted; cursors at LEFT, RIGHT or an empty slot
    // highlight nothing.
    boolean elementSelected = (element != null) && element.equals(mCurrentElement) &&
	    (mCurrentEntryPoint == ELEMENT);
	  
    if (element.getNthElementType(0) != IPredicateElement.NONE)
     {
	  boolean isLeftPredicateCompatible = true;
	  // A child is drawn in its incompatible color when the slot's specific and actual types are
	  // not compatible.
	  if (element instanceof Operator)
	   {
		Operator op = (Operator)element;
        isLeftPredicateCompatible = areCompatible(op.getNthElementSpecificType(0), op.getNthElementActualType(0));
	   }
      addParens(text, elementSelected, LEFT_ARG_LEFT_PARENS);

      IPredicateElement left = element.getNthElement(0);
      if (left != null)
      {
        addPredicateText(text, left, isLeftPredicateCompatible); 
      }   
      
	  addParens(text, elementSelected, LEFT_ARG_RIGHT_PARENS);
     }
		
    String elementText = element.getPredicateText();
    
    StyleRange styleRange = new StyleRange();
    styleRange.start = text.getText().length();
    
    // Handle subscript operations:
    if (element instanceof Operator && ((Operator) element).isSubscriptOperator()) {
    	// Subscript operators render as '(left) [ (right)]', without writing the operator's own
    	// text.
    	addParens(text, elementSelected, LEFT_BRACKET);
      
    	if (element.getNthElementType(1) != IPredicateElement.NONE) {
          boolean isRightPredicateCompatible = true;
	      if (element instanceof Operator) {
		    Operator op = (Operator)element;
            isRightPredicateCompatible = areCompatible(op.getNthElementSpecificType(1), op.getNthElementActualType(1));
	      }

	      addParens(text, elementSelected, RIGHT_ARG_LEFT_PARENS);      

	      IPredicateElement right = element.getNthElement(1);
	      if (right != null) {
            addPredicateText(text, right, isRightPredicateCompatible);
	      }
	      addParens(text, elementSelected, RIGHT_ARG_RIGHT_PARENS);      
    	}
	    addParens(text, elementSelected, RIGHT_BRACKET);

    } else {
	  // Other elements write their own text, colored by the compatibility flag passed down from
	  // the parent.
	  text.append(elementText); 
	
	  styleRange.length = elementText.length();
	
	  if (isTypeCompatible) {
	    styleRange.foreground = element.getPredicateTextColor();
	  } else {
	    styleRange.foreground = element.getIncompatiblePredicateTextColor();
	  }

      if (elementSelected)
	    styleRange.background = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

      text.setStyleRange(styleRange); 
	
      if (element.getNthElementType(1) != IPredicateElement.NONE)
      {
	    boolean isRightPredicateCompatible = true;
	    if (element instanceof Operator)
	    {
		  Operator op = (Operator)element;
          isRightPredicateCompatible = areCompatible(op.getNthElementSpecificType(1), op.getNthElementActualType(1));
	    }
	
	    addParens(text, elementSelected, RIGHT_ARG_LEFT_PARENS);      
  
        IPredicateElement right = element.getNthElement(1);
        if (right != null)
	    {
          addPredicateText(text, right, isRightPredicateCompatible);
        }
		
	    addParens(text, elementSelected, RIGHT_ARG_RIGHT_PARENS);      
      }
    }
  }
  
  
  /**
   * Functional rendering: text, '(', operands joined by ' , ', ')', with '()' for an empty slot; a
   * '[]' operator writes only '[' for its text and no parens or delimiters, so its operands follow
   * directly.
   */
  private void addFunctionalPredicateText(StyledText text, IPredicateElement element, boolean isTypeCompatible) throws CoreException {
	
	  boolean elementSelected = (element != null) && element.equals(mCurrentElement) &&
	      (mCurrentEntryPoint == ELEMENT);
	  String elementText = element.getPredicateText();
	  if (element.getName().equals("[]")) {
	     elementText = "["; 
	  }
	  StyleRange styleRange = new StyleRange();
	  styleRange.start = text.getText().length();
	  text.append(elementText);  
	  styleRange.length = elementText.length();
	
	  if (isTypeCompatible) {
	    styleRange.foreground = element.getPredicateTextColor();
	  } else {
	    styleRange.foreground = element.getIncompatiblePredicateTextColor();
	  }

      if (elementSelected)
	    styleRange.background = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
      
      text.setStyleRange(styleRange); 
      // The loop covers every entry of getElementTypes() but skips slots whose declared type is
      // NONE, and the delimiter goes before each shown slot after index 0.
      int numOfOperands = element.getElementTypes().length;
      if (!element.getName().equals("[]")) {
         addParens(text, elementSelected, LEFT_ARG_LEFT_PARENS);
      } 
      for (int i = 0; i < numOfOperands; i++) {
         if (element.getNthElementType(i) != IPredicateElement.NONE) {          
        	if (i > 0 && !element.getName().equals("[]")) {
        	  addParens(text, elementSelected, DELIMITER);
        	}
        	boolean isNthElementCompatible = true;
            if (element instanceof Operator) {
              Operator op = (Operator) element;
              isNthElementCompatible = areCompatible(op.getNthElementSpecificType(i), op.getNthElementActualType(i)); 
            }
        	IPredicateElement nth = element.getNthElement(i);
        	if (nth != null) {
              addPredicateText(text, nth, isNthElementCompatible);
        	} else {
        	  // An empty slot is drawn as '()' with the operator's highlight, matching the two
        	  // characters the caret walks step over.
        	  addParens(text, elementSelected, LEFT_ARG_LEFT_PARENS.concat(RIGHT_ARG_RIGHT_PARENS));
        	}
          }
               	
      }          
	        
      if (!element.getName().equals("[]")) {
		addParens(text, elementSelected, RIGHT_ARG_RIGHT_PARENS);
      }
  }
  
  /**
   * Add the predicate text as found in the passed element to
   * the passed buffer.
   * 
   * @param text - the buffer to be updated
   * @param element - the element being added
   * @throws CoreException
   */
  private void addPredicateText(StringBuffer text, IPredicateElement element) throws CoreException
  {
	boolean isFunctional = false;
	if (element instanceof Operator) {
	  isFunctional = ((Operator) element).isFunctional();
	}
	if (isFunctional) {
	  addFunctionalPredicateText(text, element);
	} else {
	  addBinaryPredicateText(text, element);
	}
  }
	
  /**
   * Writes '(left) text (right)' for every non-functional element, subscript operators included,
   * with empty slots written as '() ' and ' ()'.
   */
  private void addBinaryPredicateText(StringBuffer text, IPredicateElement element) throws CoreException {
	  
	if (element.getNthElementType(0) != IPredicateElement.NONE) {
	  text.append(LEFT_ARG_LEFT_PARENS);	
		
	  IPredicateElement left = element.getNthElement(0);
	   
	  if (left != null) {
        addPredicateText(text, left); 
	  }  
		
	  text.append(LEFT_ARG_RIGHT_PARENS);
	}
	
	text.append(element.getPredicateText()); 
		
	if (element.getNthElementType(1) != IPredicateElement.NONE) {
	  text.append(RIGHT_ARG_LEFT_PARENS);
		
	  IPredicateElement right = element.getNthElement(1);
	  if (right != null) {
        addPredicateText(text, right);
  	  }  
		
	  text.append(RIGHT_ARG_RIGHT_PARENS);
	}
  }
	
    
  /**
   * A non-operator stops after its text; a '[]' operator writes its full predicate text, unlike
   * the styled rendering which writes only '['.
   */
  private void addFunctionalPredicateText(StringBuffer text, IPredicateElement element) throws CoreException {
	
	  text.append(element.getPredicateText());  
	  if (!(element instanceof Operator)) {
		  return;
	  }
      int numOperands = ((Operator) element).getElementTypes().length;
      if (!element.getName().equals("[]")) {
        text.append(LEFT_ARG_LEFT_PARENS);
      }
      for (int i = 0; i < numOperands; i++) {
        if (element.getNthElementType(i) != IPredicateElement.NONE) {
        	if (i > 0 && !element.getName().equals("[]")) {
        		text.append(DELIMITER);
        	}
        	
          IPredicateElement nth = element.getNthElement(i);
          if (nth != null) {
            addPredicateText(text, nth);
          } else {
        	text.append(LEFT_ARG_LEFT_PARENS);
        	text.append(RIGHT_ARG_RIGHT_PARENS);
          }
        }
      }
      if (!element.getName().equals("[]")) {
		text.append(RIGHT_ARG_RIGHT_PARENS);
      }
  }
  
  /**
   * Return true if the two passed types are intersecting or the socket
   * is a collection and the plug is as well.
   * 
   * @param socket - to check
   * @param plug - to check
   * @return true if the two are compatible.
   */
  public static boolean areCompatible(int socket, int plug)
   {
    // Compatible when the two bit masks share any bit, for example 0b0110 and 0b0100, or when both
    // carry the COLLECTION bit.
    boolean intersect = intersect(socket, plug);
    if (intersect)
      return true;
	
	if (((socket & IPredicateElement.COLLECTION) != 0) && 
		((plug & IPredicateElement.COLLECTION) != 0))
	  return true;
	
	return false;
   }

  /**
   * Return true if the two passed types are intersecting.
   * 
   * @param socket - to check
   * @param plug - to check
   * @return true if the two are compatible.
   */
  private static boolean intersect(int socket, int plug)
   {
    // Plain bitwise overlap with no collection rule; used directly for a reference attribute's
    // aggregated type.
    int intersect = socket & plug;
	return intersect != 0;
   }

  /**
   * Inverse of setCaretPos: adds layout lengths to mCaretPos while walking from the given element
   * until the cursor is reached, so callers zero mCaretPos and start at the head; the caretPos
   * argument is only passed along.
   */
  private boolean findCaretPos(int caretPos, IPredicateElement element) throws CoreException {
	boolean isFunctional = false;
	if (element instanceof Operator) {
	  isFunctional = ((Operator) element).isFunctional();
	}
	if (!isFunctional) {
      return findCaretPosForBinaryPredicate(caretPos, element);
	} else {
	  return findCaretPosForFunctionalPredicate(caretPos, element);
    }
  }
  
  private boolean findCaretPosForBinaryPredicate(int caretPos, IPredicateElement element) throws CoreException
  {
	  // A null element, as for an empty head, stops the walk with the offset unchanged.
	  if (element == null)
		  return true;
	
	  // The cursor's LEFT position is the offset before any of the element is counted.
	  if (element.equals(mCurrentElement) && mCurrentEntryPoint == LEFT)
	    return true;
	  
      if (element.getNthElementType(0) != IPredicateElement.NONE) {
        mCaretPos += LEFT_ARG_LEFT_PARENS.length();
  
        IPredicateElement left = element.getNthElement(0);
  
        // An empty left slot holding the cursor stops right after '(', where setCaretPos finds
        // LEFT_ARG.
        if (left != null) {
          if (findCaretPos(caretPos, left) == true)
            return true; 
        } else if (element == mCurrentElement && 
        		   mCurrentEntryPoint == LEFT_ARG) {
          return true;
        }									
  
        mCaretPos += LEFT_ARG_RIGHT_PARENS.length();
      }
      mCaretPos += element.getPredicateText().length();
  
 	  if (element.getNthElementType(1) != IPredicateElement.NONE)
      {
        mCaretPos += RIGHT_ARG_LEFT_PARENS.length();
          
        IPredicateElement right = element.getNthElement(1);
  
        if (right != null) {
          if (findCaretPos(caretPos, right) == true)
            return true; 
        } else if (element == mCurrentElement && 
        		   mCurrentEntryPoint == RIGHT_ARG) {
          return true;
        }
 		  
        mCaretPos += RIGHT_ARG_RIGHT_PARENS.length();
      }
 		
      // RIGHT stops after the whole element, right operand and closing paren included.
      if (element == mCurrentElement && 
    	  mCurrentEntryPoint == RIGHT) {
        return true;
      }
 	
	  return false;
  }
  
  
  /**
   * Functional counterpart: text, '(', ' , ' before each shown slot after the first, two
   * characters per empty slot, then ')'.
   */
  private boolean findCaretPosForFunctionalPredicate(int caretPos, IPredicateElement element) throws CoreException
  {
	if (element == null)
		return true;
	
	if (element.equals(mCurrentElement) && mCurrentEntryPoint == LEFT)
	  return true;
    // A '[]' operator counts one character fewer than its predicate text and no parens or
    // delimiters.
    if (!element.getName().equals("[]")) {
      mCaretPos += element.getPredicateText().length(); 
    } else {
      mCaretPos += element.getPredicateText().length() - 1;
    }
		
		
    if (!(element instanceof Operator)) {
	  return true;
	}
	int maxNumOperands = ((Operator) element).getMaxNumberOfOperands();	

	if (!element.getName().equals("[]")) {
	  mCaretPos += LEFT_ARG_LEFT_PARENS.length();
	}
    for (int i = 0; i < maxNumOperands; i++) {
	  if (element.getNthElementType(i) != IPredicateElement.NONE) {
		if (i > 0 && !element.getName().equals("[]")) {
	      mCaretPos += DELIMITER.length();
		}
        IPredicateElement nth = element.getNthElement(i);
        if (nth != null) {
          if (findCaretPos(caretPos, nth) == true) {
            return true; 
          }
        } else {
          // ARG positions are not looked for in this walk, so an empty slot's '()' is always
          // stepped over.
          mCaretPos += LEFT_ARG_LEFT_PARENS.length();
  	      mCaretPos += RIGHT_ARG_RIGHT_PARENS.length();
	    }
	  }
    }
    // Any non-"[]" operator counts its closing paren here. The walk ends only at the current element's RIGHT.
    if (!element.getName().equals("[]")) {
	  mCaretPos += RIGHT_ARG_RIGHT_PARENS.length();
    }
    if (element == mCurrentElement && mCurrentEntryPoint == RIGHT) {
	  return true;
    }
    
	return false;
  
  }

  /**
   * Replace the current element with the passed element.
   * 
   * @param element - replacement
   * @throws CoreException
   */
  private void replaceCurrent(IPredicateElement element) throws CoreException {
 	
   // Removal runs first so the cursor sits on the emptied slot, or on the promoted head, when
   // insertElement places the new element; both steps call the listener.
   removeCurrentElement();
   insertElement(element);

  }

  /**
   * @param headElement The headElement to set.
   */
  public void setHeadElement(IPredicateElement headElement) {
    // Sets the head without touching the cursor or caret offset, so a setCaretPos call with a new
    // offset is needed to locate elements in it.
    mHeadElement = headElement;
  }

  /**
   * @param currentElement The currentElement to set.
   */
  public void setCurrentElement(IPredicateElement currentElement) {
    // The entry point and index are left as they were.
    mCurrentElement = currentElement;
  }

  /**
   * @return Returns the currentElement.
   */
  public IPredicateElement getCurrentElement() {
    return mCurrentElement;
  }

  /**
   * @return Returns the entry element for 'current' element
   */
  public IPredicateElement getCurrentEntryElement() {
	  // Returns the current element's operand at mCurrentEntryIndex when the index is in range;
	  // the index is only meaningful after an ARG cursor was set.
	  IPredicateElement currentElement = getCurrentElement();
	  if (currentElement != null) {
		IPredicateElement elements[] = currentElement.getAllElements();
		if (elements.length > getCurrentEntryIndex()) {
		  return  elements[getCurrentEntryIndex()];
		}   
	  }
	  return null;
  }
  
  /**
   * @return Returns the headElement.
   */
  public IPredicateElement getHeadElement() {
    return mHeadElement;
  }

  /**
   * @return Returns the currentEntryPoint.
   */
  public int getCurrentEntryPoint() {
    return mCurrentEntryPoint;
  }

  /**
   * @return Returns the currentEntryIndex.
   */
  public int getCurrentEntryIndex() {
    return mCurrentEntryIndex;
  }

}
