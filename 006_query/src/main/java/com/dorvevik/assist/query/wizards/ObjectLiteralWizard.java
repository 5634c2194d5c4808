package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * ObjectLiteralWizard is a wizard class that provides a UI for creating an object literal
 *
 */
public class ObjectLiteralWizard extends Wizard {

  private Predicate mPredicate;

  /**
   * This field is public so that the first page's getNextPage can reach the second page.
   */
  public ObjectLiteralWizardPage mObjectLiteralWizardPage1;

  public ObjectLiteralWizardSecondPage mObjectLiteralWizardPage2;

  /**
   * Constructor
   */
  public ObjectLiteralWizard(Predicate predicate) {
    mPredicate = predicate;

    // Set the title of the dialog
    setWindowTitle(MessageUtil.getString("ObjectLiteralWizard.title")); //$NON-NLS-1$
  }

  public void addPages() {
    super.addPages();

    mObjectLiteralWizardPage1 = new ObjectLiteralWizardPage(mPredicate);
    addPage(mObjectLiteralWizardPage1);
    mObjectLiteralWizardPage2 = new ObjectLiteralWizardSecondPage(mPredicate);
    addPage(mObjectLiteralWizardPage2);
  }

  public boolean performFinish() {

    // If there are some attribbutes, then create object literal
      if (!mObjectLiteralWizardPage2.getAttributeValues().isEmpty()){
        try {
          // This builds text like object:ClassName(a:1,b:'x').
          mPredicate.insertElement(new Literal(ooQDataType.getLiteral("Embedded-class"),
                  "object:" + mObjectLiteralWizardPage1.getSelectedClassName() 
                        + "(" + convertMapToString(mObjectLiteralWizardPage2.getAttributeValues(), 
                                                      mObjectLiteralWizardPage2.getAttributeNames(), 
                                                      mObjectLiteralWizardPage2.getAttributeTypes()) + ")"));
        } catch (CoreException e) {
          // On failure the error is reported and the wizard stays open.
          e.printStackTrace();
          ExceptionHandler.handle(e, getShell(), getWindowTitle(), null);
          return false;
        }
      }
    return true;
  }
  
  private String convertMapToString(Map<String, String> attributeValues, Map<String, String> attributeNames, 
                                                            Map<String, Integer> attributeTypes){
    StringBuffer sb = new StringBuffer();
    int i = 0;
    // Attributes are written in the iteration order of attributeValues. Each key must also be
    // present in attributeTypes, or unboxing the missing type throws a NullPointerException.
    for (Map.Entry<String, String> entry : attributeValues.entrySet()){
      String key = entry.getKey();
      String value = entry.getValue();
      String newName = attributeNames.get(key);
      Integer type = attributeTypes.get(key);
      // A comma goes before every entry except the first.
      if (i++ > 0)
        sb.append(",");
      // Types with the numeric bit set are written bare, and all others are quoted as QBEWizard
      // quotes them.
      if ((type & ooQDataType.oocQNumeric.getCode()) != 0)
        sb.append(newName + ":" + value);
      else
        sb.append(newName + ":" + QBEWizard.quote(value));
    }
    return sb.toString();
  }
}
