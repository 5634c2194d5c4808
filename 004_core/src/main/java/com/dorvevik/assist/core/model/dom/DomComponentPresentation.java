/*
 * Supplies the tree label, icon and display flags for one kind of DOM component, all configured
 * through the constructor. getLabelText builds "type: (a)" or "type: (a) (b)" from up to two
 * attribute values read off the component. It qualifies class names with their namespace via
 * NameSpaceUtil and substitutes placeholder text when the database cannot be opened. The image is
 * created from the descriptor on first request and cached.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class DomComponentPresentation implements IModelComponentPresentation
{
	private String mNodeName;
	private ImageDescriptor mImageDescriptor;
	private Image mImage;
	private String mLabelAttribute1;
	private String mLabelAttribute2;
	private String mFixedTypeName;
	private boolean mIsSortable;
	private boolean mExpandInOutline;
	private boolean mShowAllChildren;
	private boolean mSupportsPrevious;
	
	public DomComponentPresentation(String nodeName, ImageDescriptor imageDescriptor,
			                        String nameAttribute1, String nameAttribute2,
			                        String fixedName, boolean isSortable, 
			                        boolean expandInOutline, 
			                        boolean supportsPrevious,
			                        boolean showAllChildren) 
	{
		mNodeName = nodeName;
		mImageDescriptor = imageDescriptor;
		mLabelAttribute1 = nameAttribute1;
		mLabelAttribute2 = nameAttribute2;
		mFixedTypeName = fixedName;
		mIsSortable = isSortable;
		mExpandInOutline = expandInOutline;
		mSupportsPrevious = supportsPrevious;
		mShowAllChildren = showAllChildren;
	}

	public Image getImage(IModelComponent component) 
	{
		// Cached after the first call, so every component sharing this presentation gets the same
		// Image instance.
		if (mImage == null) {
			mImage = CorePlugin.getDefault().getImage(mImageDescriptor);
		}
		
		return mImage;
	}

	public void setImageDescriptor(ImageDescriptor image) {
	}

	public ImageDescriptor getImageDescriptor(IModelComponent component) {
		return mImageDescriptor;
	}

	public String getLabelText(IModelComponent component) 
	{
		IDomComponent domComponent = (IDomComponent) component;
		String nodeType;
		if (mFixedTypeName != null) {
			nodeType = mFixedTypeName;
		}
		else {
			nodeType = mNodeName;
		}
		String label1 = null;
		if (mLabelAttribute1 != null) 
		{
			try 
			{
				label1 = getValue(domComponent, mLabelAttribute1);
				// A class attribute is shown with its namespace unless that is Default: class
				// "Product" in namespace "Retail_Sales" becomes "Retail.Sales.Product", or
				// "Retail::Sales::Product" in C++ mode.
				if (mLabelAttribute1.equals("class")) {
					String ns = getValue(domComponent, "namespace");
					if (!ns.equals("Default")) {
						label1 = NameSpaceUtil.getQualifiedName(ns, label1);
					}
				}
			} catch (CoreException e) {
				// exception will be thrown if the component is part of nonexistent database
				if (e.getMessage().indexOf("Attempt to open non-existent Database") != -1) {
					label1 = "oid unknown ";
				}
			}
		}
		if (mLabelAttribute2 != null) {
			String label2 = null;
			try {
				label2 = getValue(domComponent, mLabelAttribute2);
				if (mLabelAttribute2.equals("class")) {
					String ns = getValue(domComponent, "namespace");
					if (!ns.equals("Default")) {
						label2 = NameSpaceUtil.getQualifiedName(ns, label2);
					}
				}
			} catch (CoreException e) {
				// For either label, a CoreException whose message lacks the non-existent database
				// text is swallowed and leaves that label null.
				if (e.getMessage().indexOf("Attempt to open non-existent Database") != -1) {
					label2 = "Database offline ";
				}
			}
			// Example: node type "Class" with label values "Product" and "42" gives "Class:
			// (Product) (42)"; the two-label form is used whenever a second attribute is
			// configured, even if the first is null.
			return nodeType + ": (" + label1 + ") (" + label2 + ")";
		}
		else if (mLabelAttribute1 != null) {
			return nodeType + ": (" + label1 + ")";
		}
		else {
			return nodeType;
		}
	}

	
	public boolean isSortable() {
		return mIsSortable;
	}

	public boolean expandInOutline() {
		return mExpandInOutline;
	}

	public boolean showAllChildren() {
		return mShowAllChildren;
	}

	public boolean supportsPrevious() {
		return mSupportsPrevious;
	}

	/**
	 * Constant false, unlike the flags above that come from the constructor.
	 */
	public boolean useAllChildsChildren() {
		return false;
	}

	public boolean useFirstChildsChildren() {
		return false;
	}

	private String getValue(IDomComponent component, String attribute) throws CoreException 
	{
		// The pseudo-attribute "--text--" selects the element's text instead of an attribute; text
		// longer than 20 characters is cut to its first 19, while text of exactly 20 is kept
		// whole.
		if (attribute.equals("--text--"))
		{
			String value = component.getText();
			return (value.length() > 20 ? value.substring(0, 19) : value);
		}

		return component.getAttribute(attribute);
	}
	
}
