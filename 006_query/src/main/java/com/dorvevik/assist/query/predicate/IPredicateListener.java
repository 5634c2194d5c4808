/*
 * Callbacks for predicate edits: a change code, a new caret position, a new current element.
 */
package com.dorvevik.assist.query.predicate;

public interface IPredicateListener
{
    void onChange(int change);
    void onNewCaretPos(int pos);
    void onNewCurrentElement();
}
