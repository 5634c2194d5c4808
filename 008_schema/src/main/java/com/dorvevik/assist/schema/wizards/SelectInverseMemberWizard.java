/*
 * Links a relationship member to its inverse when the user finishes the page. addPages builds one
 * SelectInverseMemberWizardPage from the member given to init, so init must be called before the
 * pages are added. On finish the wizard does one of two things: it creates a new
 * RelationshipMember in the related shape's member container, or it takes the existing candidate
 * chosen on the page. It then points that other member back at this member's shape and id, and
 * stores the other member's id in this member's inverseMemberId. Core failures, including API
 * exceptions turned into CoreException, are shown in a dialog, and returning false keeps the
 * wizard open.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * <p>Title: SelectInverseMemberWizard</p>
 * <p>This class is the primary wizard class for selecting the inverse member of a binary relationship.</p>
 */

public class SelectInverseMemberWizard extends Wizard
{
    /**
     * The member whose inverse is being chosen. performFinish replaces it with the component
     * returned by EvolveUtil.getProposedMember, so later writes and back-references use that
     * component.
     */
    private IDomComponent mThisMember;
    private SelectInverseMemberWizardPage mSelectInverseMemberWizardPage;

    public void addPages()
    {
        super.addPages();
        // The page receives the member set by init and this wizard, which the page uses to report
        // read errors through handleException.
        mSelectInverseMemberWizardPage = new SelectInverseMemberWizardPage(mThisMember, this);
        addPage(mSelectInverseMemberWizardPage);
    }

    public void init(IWorkbench workbench, IDomComponent member)
    {
        mThisMember = member;
        setWindowTitle(MessageUtil.getString("SelectInverseMemberWizard.Title"));
    }

    public boolean performFinish()
    {
        try
        {
            // set the whichever member was selected (or created) to be the inverse member
            //   of the selected member and vice-versa
            mThisMember = EvolveUtil.getProposedMember(mThisMember);
            // The member's grandparent is taken as its shape; that shape's shapeNumber becomes the
            // other member's referencedShapeNumber.
            IDomComponent thisShape = (IDomComponent) mThisMember.getParent().getParent();

            if (mSelectInverseMemberWizardPage.doCreateNewMember())
            {
                // create new inverse member
                IDomComponent relatedShape = mSelectInverseMemberWizardPage.getRelatedShape();
                try
                {
                    relatedShape = EvolveUtil.getProposedShape(relatedShape);
                    // The second child of a shape is used as its member container, as on the page.
                    // The new element is created from that container's document so it can be
                    // appended there.
                    IDomComponent members = (IDomComponent) relatedShape.getChildren(true)[1];
                    DomComponent inverseMember = (DomComponent) DomComponentFactory. create(
                        members.getDocument().createElement("RelationshipMember"),
                        members.getFdProject());

                    // set the name and cardinality
                    CommandProcessor.execute(new SetAttributeValueCommand(
                        inverseMember, "name",
                        mSelectInverseMemberWizardPage.getNewMemberName(),
                        true, false, false));
                    // Cardinality is written as the literal string "true" or "false", following
                    // the page's to-many radio button.
                    if (mSelectInverseMemberWizardPage.newMemberIsToMany())
                    {
                        CommandProcessor.execute(new SetAttributeValueCommand(
                            inverseMember, "isToMany", 
                            "true", false, false, false));
                    }
                    else
                    {
                        CommandProcessor.execute(new SetAttributeValueCommand(
                            inverseMember, "isToMany", 
                            "false", false, false, false));
                    }

                    // set the class and inverse member property
                    setInverseMemberAttributes(inverseMember, thisShape);
                    // The back-references are written while the new element is still detached. It
                    // joins the container only afterwards, and the change event is then sent for
                    // this member before this member's own inverseMemberId is set.
                    members.getDomElement().appendChild(inverseMember.getDomElement());
                    new Event(mThisMember, IEvent.VALUE_CHANGE).dispatch();

                    // set the inverseMemberId of the selected member
                    CommandProcessor.execute(new SetAttributeValueCommand(
                        mThisMember, "inverseMemberId",
                        inverseMember.getAttribute("id"),
                        true, false, false));
                }
                catch (ooAssistApiException e)
                {
                    // Wrapping the API exception lets the outer catch report it like any other
                    // core failure.
                    throw CorePlugin.createCoreException(e);
                }
            }
            else
            {
                // select an inverse member
                IDomComponent inverseMember = mSelectInverseMemberWizardPage.getInverseMember();

                // make sure the referencedShapeNumber is specified and consistent
                String invReferencedShapeNumber = inverseMember.getAttribute("referencedShapeNumber");
                // Example: a chosen member with referencedShapeNumber "0", or with a number that
                // differs from this member's shapeNumber attribute, is replaced by its proposed
                // copy. That copy is then rewritten to point back here. A matching number leaves
                // the chosen member's attributes untouched.
                if (invReferencedShapeNumber.equals("0") ||
                    (!invReferencedShapeNumber.equals(mThisMember.getAttribute("shapeNumber"))))
                {
                    inverseMember = EvolveUtil.getProposedMember(inverseMember);
                    setInverseMemberAttributes(inverseMember, thisShape);
                }

                // set the inverseMemberId of the selected member
                CommandProcessor.execute(new SetAttributeValueCommand(
                    mThisMember, "inverseMemberId",
                    inverseMember.getAttribute("id"),
                    true, false, false));

                // Here the change event goes to the inverse member, whereas the creation branch
                // sends it for this member.
                new Event(inverseMember, IEvent.VALUE_CHANGE).dispatch();
            }
            return true;
        }
        catch (CoreException e)
        {
            String errorTitle = MessageUtil.getString("SelectInverseMemberWizard.Error.Title");
            String errorMessage = MessageUtil.getString("SelectInverseMemberWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), errorTitle, errorMessage);
            // Returning false keeps the wizard dialog open after the error dialog closes.
            return false;
        }
    }

    /**
     * Called by the page when reading attributes fails while it is being built or labelled; it
     * only reports the error, using the read-error texts.
     */
    public void handleException(CoreException e)
    {
        String errorTitle = MessageUtil.getString("SelectInverseMemberWizard.ReadError.Title");
        String errorMessage = MessageUtil.getString("SelectInverseMemberWizard.ReadError.Message");
        ExceptionHandler.handle(e, getShell(), errorTitle, errorMessage);
    }

    /**
     * Makes inverseMember reference thisShape and mThisMember's id, and copies mThisMember's
     * isShort and isInline values, so both ends agree on those flags.
     */
    private void setInverseMemberAttributes(IDomComponent inverseMember, IDomComponent thisShape)
        throws CoreException
    {
        CommandProcessor.execute(new SetAttributeValueCommand(
                inverseMember, "referencedShapeNumber",
                thisShape.getAttribute("shapeNumber"),
                false, false, false));
            CommandProcessor.execute(new SetAttributeValueCommand(
                inverseMember, "inverseMemberId",
                mThisMember.getAttribute("id"),
                false, false, false));
        CommandProcessor.execute(new SetAttributeValueCommand(
                inverseMember, "isShort",
                mThisMember.getAttribute("isShort"),
                false, false, false));
        CommandProcessor.execute(new SetAttributeValueCommand(
                inverseMember, "isInline",
                mThisMember.getAttribute("isInline"),
                false, false, false));
    }

}
