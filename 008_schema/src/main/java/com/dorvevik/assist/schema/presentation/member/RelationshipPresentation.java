/*
 * Presents a relationship member in the schema tree. Its icon and label depend on whether isToMany
 * is exactly "true", and it refuses array-size and variable-array editing outright. It extends
 * ModelComponentPresentation directly, not MemberPresentation, so it repeats the name-plus-type
 * label and picks its own image. The four image fields are filled lazily by getImages, which each
 * image getter calls before reading them.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.schema.SchemaPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class RelationshipPresentation extends ModelComponentPresentation
                                        implements IMemberPresentation
{
    public Image getImage(IModelComponent aModelComponent)
    {
        // Loads the icons on first use so the fields returned below are set.
        getImages();

        IDomComponent lProxy = (IDomComponent) aModelComponent;

        try
        {
            String isToMany = lProxy.getAttribute("isToMany");
            if (isToMany.equals("true"))
                return mToManyImage;
            else
                return mToOneImage;
        }
        catch (CoreException e)
        {
        }
        // Reached only when reading isToMany fails, in which case the caller gets no image.
        return null;
    }

    /**
     * Same choice as getImage, but returns the descriptor the matching image was created from.
     */
    public ImageDescriptor getImageDescriptor(IModelComponent aModelComponent)
    {
        getImages();

        IDomComponent lProxy = (IDomComponent) aModelComponent;

        try
        {
            String isToMany = lProxy.getAttribute("isToMany");
            if (isToMany.equals("true"))
                return mToManyImageDescriptor;
            else
                return mToOneImageDescriptor;
        }
        catch (CoreException e)
        {
        }
        return null;
    }

    /**
     * Same label shape as MemberPresentation: the name, then the type in parentheses, or empty
     * text if an attribute read fails.
     */
    public String getLabelText(IModelComponent aModelComponent)
    {
        IDomComponent member = (IDomComponent)aModelComponent;
        try
        {
            String memberName = member.getAttribute("name");
            return memberName + " (" + getTypeName(member) + ")";
        }
        catch (CoreException e)
        {
            return "";
        }
    }

    public boolean isSortable()
    {
        return false;
    }

    public String getTypeName(IDomComponent aProxy) throws CoreException
    {
        String lRelationshipType = null;
        String referencedClass = aProxy
            .getAttribute("referencedClass");
        // Only the boolean given to the helper differs: "true" gives the to-many form, and any
        // other value the to-one form.
        if (aProxy.getAttribute("isToMany").equals("true"))
        {
            lRelationshipType = MemberTypeNameUtil.getRelationshipTypeName
                (referencedClass, true);
        }
        else
        {
            lRelationshipType = MemberTypeNameUtil.getRelationshipTypeName
                (referencedClass, false);
        }

        return lRelationshipType;
    }

    public boolean arraySizeIsSettable()
    {
        return false;
    }

    public boolean isVArrayIsSettable(IDomComponent aProxy)
    {
        return false;
    }

    public boolean isVArrayIsSettableEver()
    {
        return false;
    }

    public boolean supportsPrevious()
    {
        return true;
    }

    private void getImages()
    {
        // The to-one image doubles as the "already loaded" marker. Descriptors are fetched first
        // because each image is built from its descriptor.
        if (mToOneImage == null)
        {
            mToOneImageDescriptor =
                SchemaPlugin.getImageDescriptor("ToOne.gif");
            mToManyImageDescriptor =
                SchemaPlugin.getImageDescriptor("ToMany.gif");

            mToOneImage = SchemaPlugin.getImage(mToOneImageDescriptor);
            mToManyImage = SchemaPlugin.getImage(mToManyImageDescriptor);
        }
    }

    private Image       mToOneImage;
    private Image       mToManyImage;
    private ImageDescriptor mToOneImageDescriptor;
    private ImageDescriptor mToManyImageDescriptor;
}
