/*
 * Base presentation that gives every component of a type one image, built lazily from a
 * descriptor, with fixed default flags that subclasses override.
 */
package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.CorePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base abstract class providing a generic implementation of the IModelComponentPresentation
 * interface for model componentes with a single fixed image.
 */
public abstract class FixedImageModelComponentPresentation implements IModelComponentPresentation
{
   private Image mImage;
   private ImageDescriptor mImageDescriptor;

   public Image getImage(IModelComponent component)
   {
      // The image is created on the first call and cached; a later setImageDescriptor does not
      // replace an image that has already been made.
      if (mImage == null)
      {
         mImage = CorePlugin.getDefault().getImage(mImageDescriptor);
      }
      return mImage;
   }
   
   public void setImageDescriptor(ImageDescriptor imageDescriptor)
   {
      mImageDescriptor = imageDescriptor;
   }

   public ImageDescriptor getImageDescriptor(IModelComponent component)
   {
      return mImageDescriptor;
   }

   public boolean isSortable()
   {
      return true;
   }
   
   public boolean expandInOutline()
   {
      return false;
   }
   
   public boolean showAllChildren()
   {
      return false;
   }
   
   public boolean useAllChildsChildren()
   {
      return false;
   }
   
   public boolean useFirstChildsChildren()
   {
      return false;
   }
}
