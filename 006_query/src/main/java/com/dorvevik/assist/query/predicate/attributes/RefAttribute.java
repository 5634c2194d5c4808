/*
 * Models a predicate attribute that points at another schema shape, such as a reference, a
 * relationship or a collection of references, and lets the query path continue into that shape's
 * attributes. The public constructors read every characteristic from the member component's
 * attributes. The collection flag derived there steers the type, the description and the operator
 * options. Child attributes are built on demand from a shape map held in static fields that all
 * instances share and that reload only when the project changes.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.editors.GeneralQuerySection;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class RefAttribute extends Attribute
    {
    /**
     * Maximum number of path levels; hasChildren stops offering children once a name reaches this
     * depth.
     */
    public static final int DEGREE_OF_SEPARATION = 5;
    
    protected String mReferencedType;
    protected String mMemberType;
    protected String mReferencedClassNamespace;
    protected String mReferencedClassName;
    protected String mClassName;
    protected String mSpecifiedClass;
    protected IDomComponent mMember;
    /**
     * The static schema, shape map and project are shared by every reference attribute and are
     * refreshed together in getShapes.
     */
    protected static SchemaDomComponent mSchema = null;
    protected AttributeList mReferencedAttributeList;
    protected static HashMap<String, IDomComponent> mShapes = new HashMap<String, IDomComponent>();
    protected static IModelComponent mFdProject;
    /**
     * Filled only by addChild; getChildren builds its result from the shape map and does not read
     * this list.
     */
    protected List<Attribute> mChildren = new ArrayList<Attribute>();
    /**
     * Cache for getAggregatedType; NONE means not yet computed.
     */
    protected int mAggregatedType = NONE;
    protected boolean mIsRelationship = false;
    protected boolean mIsToMany = false;
    protected boolean mIsVArray = false;
    protected boolean mIsShort;
    protected boolean mIsCollection = false;

    public RefAttribute(String inClassName, String inName, Attribute inPrevious, boolean inIsUnique, long inArrayIndex, IDomComponent inMember) 
    throws CoreException
        {
        super(inName, inPrevious, inIsUnique, inArrayIndex);
        mClassName = inClassName;
        // The specified class comes from the "class" attribute, or from "specifiedClass" when that
        // is empty.
        mSpecifiedClass = inMember.getAttribute("class");
        if(mSpecifiedClass.equals(""))
            mSpecifiedClass = inMember.getAttribute("specifiedClass");
        mMember = inMember;
        mArraySize = inMember.getAttribute("arraySize");
        mMemberType = mMember.getAttribute("type");
        mReferencedClassNamespace = inMember.getAttribute("referencedShapeNamespace");
        mReferencedClassName = inMember.getAttribute("referencedShapeName");
        mReferencedType = NameSpaceUtil.getQualifiedName(mReferencedClassNamespace, mReferencedClassName);
        mIsRelationship = inMember.toString().equals("RelationshipMember");
        mIsToMany = inMember.getAttribute("isToMany").equals("true");
        mIsShort = inMember.getAttribute("isShort").equals("true");
        mIsVArray = inMember.getAttribute("isVariableArray").equals("true");
        // mArraySize is assigned above before this check because isArray reads it, and since
        // isArray is virtual, a subclass override decides here. An arraySize of "3", a to-many
        // member, a variable array, or a referenced class name containing one of the listed
        // container names each makes the attribute a collection.
        if (mIsToMany || isArray() || isVArray() || mReferencedClassName.indexOf("ooTreeSet") != -1 || mReferencedClassName.indexOf("ooMap") != -1 || mReferencedClassName.indexOf("ooMHashSetX") != -1)
            mIsCollection = true;

        }

    public RefAttribute(String inClassName, String inName, Attribute inPrevious, boolean inIsUnique, IDomComponent inMember)
        throws CoreException
        {
        this(inClassName,inName, inPrevious, inIsUnique, -1, inMember);
        }

    protected RefAttribute(String inName, Attribute inPrevious, boolean inIsUnique, String inArraySize, long inArrayIndex, String inReferencedType, boolean inIsShort,
        boolean inIsVArray, boolean inIsCollection)
        {
        super(inName, inPrevious, inIsUnique, inArrayIndex);
        mArraySize = inArraySize;
        mReferencedType = inReferencedType;
        mIsShort = inIsShort;
        mIsVArray = inIsVArray;
        mIsCollection = inIsCollection;
        }

    public IPredicateElement duplicate() throws CoreException
        {
        // Goes through the protected constructor, so the copy keeps array size, index, referenced
        // type and the short, variable-array and collection flags, but no member component, class
        // name or referenced class name.
        return new RefAttribute(getLocalName(true), getPrevious(), isUnique(), mArraySize, mArrayIndex, mReferencedType, mIsShort, mIsVArray, mIsCollection);
        }

    @Override
    public String getDescription()
        {
        // Once every array level is subscripted, the description is just the qualified referenced
        // type, or empty when there is none.
        if(isCompletelySubscripted())
            {
            if(mReferencedType != null && mReferencedType.length() > 0)
                return mReferencedType;
            else
                {
                return "";
                }
            }
        else
            {
            if(mIsCollection)
                {
                // Collections take the variable-array name first and then a plain reference name;
                // any branch that falls through ends at the same reference type name below.
                if(isVArray())
                    return MemberTypeNameUtil.getVArrayOfRefTypeName(mReferencedType, mArraySize, mIsShort);
                else if(mReferencedType != null && mReferencedType.length() > 0)
                    return MemberTypeNameUtil.getRefTypeName(mReferencedType, mArraySize, mIsShort);
                else if(mReferencedClassName.indexOf("ooTreeSet") != -1 || mReferencedClassName.indexOf("ooMap") != -1)
                    return MemberTypeNameUtil.getRefTypeName(mReferencedType, mArraySize, mIsShort);
                }
            else if (isRelationship() && !mIsToMany)
                return MemberTypeNameUtil.getRelationshipTypeName(mReferencedType, false);
            
            return MemberTypeNameUtil.getRefTypeName(mReferencedType, mArraySize, mIsShort);
            }
        }
    
    private String getMemberDescription()
        {
        if(mReferencedType != null && mReferencedType.length() > 0)
            return MemberTypeNameUtil.getRefTypeName(mReferencedType, mArraySize, mIsShort);
        else
            return "";
        }

    public long getMaxArrayIndexValue()
        {
        // arraySize counts elements, so a size of "10" gives a last index of 9; a non-numeric size
        // throws NumberFormatException.
        return Long.parseLong(mArraySize) - 1;
        }

    public String getReferencedType()
        {
        return mReferencedType;
        }

    @Override
    public String getSeparator()
        {
        return ".";
        }

    public int getType()
        {
        if(isCompletelySubscripted())
            return REFERENCE;
        if(mIsCollection)
            return COLLECTION;
        else
            return REFERENCE;
        }

    @Override
    public int getMemberType()
        {
        return REFERENCE;
        }

    public String getClassName()
        {
        return mClassName;
        }

    public String getReferencedClassName()
        {
        return mReferencedClassName;
        }

    public String getReferencedClassNamespace()
        {
        return mReferencedClassNamespace;
        }

    public int getAggregatedType()
        {
        // Computed once and then cached; a result that is still NONE after the loop is recomputed
        // on the next call.
        if(mAggregatedType == NONE)
            {
            for(Attribute theAttribute: getChildren())
                {
                if(theAttribute instanceof RefAttribute)
                    {
                    // The child is asked whether its class already appears on the path from this
                    // attribute to the root. If it does, recursion stops there and the child
                    // contributes only its own type, which prevents endless descent through shapes
                    // that reference themselves.
                    if(!((RefAttribute)theAttribute).classInPath(this))
                        mAggregatedType |= ((RefAttribute)theAttribute).getAggregatedType();
                    else
                        mAggregatedType |= theAttribute.getType();
                    }
                else
                    mAggregatedType |= theAttribute.getType();
                }
            }
        return mAggregatedType;
        }

    /**
     * Walks the previous chain from inAttribute toward the root and returns true as soon as a
     * reference attribute there has the same class name as this one; other attributes are passed
     * over, and reaching null yields false.
     */
    public boolean classInPath(Attribute inAttribute)
        {
        if(inAttribute == null)
            return false;
        if(inAttribute instanceof RefAttribute)
            {
            RefAttribute theRefAttribute = (RefAttribute)inAttribute;
            if(theRefAttribute.getClassName().equals(getClassName()))
                return true;
            }
        return classInPath(inAttribute.getPrevious());
        }

    public boolean isArray()
        {
        return !mArraySize.equals("1");
        }

    public boolean isVArray()
        {
        return mIsVArray;
        }

    public boolean isRelationship()
        {
        return mIsRelationship;
        }

    public boolean isToMany()
        {
        return mIsToMany;
        }

    @Override
    public boolean isRefCollection()
        {
        return mIsCollection;
        }

    public boolean isShort()
        {
        return mIsShort;
        }

    @Override
    protected IDomComponent getActualDataMember(IDomComponent inDataMember) throws CoreException
        {
        // Reference data holds an oid, and the target node is resolved from it through the DOM
        // factory.
        String oid = inDataMember.getAttribute("oid");
        return DomComponentFactory.getNodeForOid(oid);
        }

    @Override
    protected String getDataValue(IDomComponent inDataMember, boolean inUseNativeValue) throws CoreException
        {
        return inDataMember.getAttribute("oid");
        }

    @Override
    protected void setDataValue(IDomComponent inDataMember, String inNewValue) throws CoreException
        {
        // The new value replaces the oid attribute through the command processor.
        CommandProcessor.execute(new SetAttributeValueCommand(inDataMember,  
                "oid", 
                inNewValue, true, true, false));
        }

    public Collection<Attribute> getChildren()
        {
        // Makes sure the shared shape map matches the current project before children are built.
        getShapes(ConnectionManager.getCurrentProject());
        try
            {
            // The attribute keys come from overridable methods, so a subclass can name the
            // referenced shape through other member attributes.
            String referencedClass = mMember.getAttribute(getReferencedShapeName());
            String referencedClassNamespace = mMember.getAttribute(getReferencedShapeNamespace());
            referencedClass = NameSpaceUtil.getQualifiedName(referencedClassNamespace, referencedClass);
            // A new attribute list is built on every call from the qualified class name and the
            // cached shapes, with this attribute passed along.
            mReferencedAttributeList = AttributeList.createAttributeList(referencedClass, mShapes, this, 0);
            }
        catch(CoreException e)
            {
            return new ArrayList<Attribute>();
            }
            
        return mReferencedAttributeList.getAttributes();
        }

    public void addChild(Attribute inChild)
        {
        mChildren.add(inChild);
        }

    /**
     * For example, "a.b.c" has two dots and still offers children, while "a.b.c.d.e" has four,
     * which meets DEGREE_OF_SEPARATION - 1, so it stops. A failure to read the name counts as no
     * children.
     */
    public boolean hasChildren()
        {
        try
            {
            // a path of DEGREE_OF_SEPARATION levels has one dot fewer
            if(StringUtil.countOccurrancesOfDot(getName()) >= DEGREE_OF_SEPARATION - 1)
                return false;
            else
                return true;
            }
        catch(CoreException e)
            {
            return false;
            }
        }

    protected void getShapes(IModelComponent fdProject)
        {
        // Reloading is skipped only when the cached project is the same one and the map is
        // non-empty, so an empty map is always reloaded.
        if(mFdProject != null && (mFdProject.equals(fdProject) && !mShapes.isEmpty()))
            return;

        try
            {
            mSchema = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
            mShapes.clear();
            mShapes = GeneralQuerySection.getShapes(mSchema);
            // The project is recorded last, so a failure above leaves it unchanged and the next
            // call tries again; the exception itself is swallowed.
            mFdProject = fdProject;
            }
        catch (CoreException e)
            {
            }
        }

    protected String getReferencedShapeName()
        {
        return "referencedShapeName";
        }

    protected String getReferencedShapeNamespace()
        {
        return "referencedShapeNamespace";
        }

    public IDomComponent getMember()
        {
        return mMember;
        }
    
    @Override
    public String[] getOperatorComboOptions()
        {
        if(mIsCollection)
            return ROComboBoxCellEditor.SET_OPTIONS;
        else
            return ROComboBoxCellEditor.EQUALITY_OPTIONS;
        }
    
    @Override
    public boolean isMultiElementAttribute()
        {
        return mIsCollection;
        }
    }
