/*
 * Runs the core plugin: keeps the single running instance, resolves resource strings, images and
 * per-plugin preference stores, and opens model-component editors. start() must run before most
 * static helpers, because they reach the plugin through getDefault(), which is null before start
 * and after stop. On start the connection mode is computed from a system property and copied into
 * the preference store, and the native assist library is loaded. openEditor walks up a component's
 * parents until one has a registered default editor, opens that editor, then selects the requested
 * sub-component inside it.
 */
package com.dorvevik.assist.core;

import com.dorvevik.assist.api.ooAssistApi;
import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.editors.IModelComponentEditor;
import com.dorvevik.assist.core.editors.IModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends AbstractUIPlugin
{

    /**
     * This marker and RIGHT_EDITABLE_MARKER wrap a value in getEditableValue when it is editable.
     */
    public final static String LEFT_EDITABLE_MARKER = "{"; //$NON-NLS-1$

    public final static String RIGHT_EDITABLE_MARKER = "}"; //$NON-NLS-1$

    public static final String PERSPECTIVE_ID = "com.dorvevik.assist.core.perspective"; //$NON-NLS-1$

    public static final String PLUGIN_ID = "com.dorvevik.assist.core"; //$NON-NLS-1$

    public static final String NATURE_ID = "com.dorvevik.assist.core.objectivityNature"; //$NON-NLS-1$

    public static final String LANGUAGE_PREFERENCE = "language"; //$NON-NLS-1$

    public static final String CPP_LANGUAGE = "C++"; //$NON-NLS-1$

    public static final String JAVA_LANGUAGE = "Java"; //$NON-NLS-1$

    public static final String NEUTRAL_LANGUAGE = "Neutral"; //$NON-NLS-1$

    public static final String LANGUAGE_DEFAULT = "Neutral"; //$NON-NLS-1$

    public static final String SHOWWELCOME_PREFERENCE = "showWelcome"; //$NON-NLS-1$

    public static final boolean SHOWWELCOME_DEFAULT = true;

    public static final String CONTENTASSIST_PREFERENCE = "autocomplete"; //$NON-NLS-1$

    public static final String CONTENTASSIST_ON = "On"; //$NON-NLS-1$

    public static final String CONTENTASSIST_OFF = "Off"; //$NON-NLS-1$

    public static final String SHOW_MODULES_PREFERENCE = "showModules"; //$NON-NLS-1$

    public static boolean SHOW_MODULES_DEFAULT = false;

    public static final String CONNECTION_PREFERENCE = "connectionMode";

    /**
     * System property read by getConnectionMode; at each start its value replaces the stored
     * connection preference.
     */
    public static final String CONNECTION_MODE_CONFIGURATION = "assist.connectionMode";

    public static final String CONNECTION_MODE_READ_WRITE = "readWrite";

    public static final String CONNECTION_MODE_READ_ONLY = "readOnly";

    public static final String CONNECTION_MODE_READ_WRITE_DATA = "readWriteData";

    public static final String CURRENT_FD_HASPLACEMENTMODEL = "hasPlacementModel";
    
    public static final String SHOW_INTERNAL_DBS_PREFERENCE = "showInternal";

    public static boolean SHOW_INTERNAL_DBS_DEFAULT = false;

    /**
     * Set only by initOperatorList after the assist library loads, so it stays null before start
     * or when loading fails.
     */
    public static String getObjyInstallDir()
    {
        return mObjyInstallDir;
    }

    // ---------------------------------------------------- Static Methods ----
    public static CoreException createCoreException(Throwable exception)
    {
        // The status is logged when the exception is created, so each call writes one log entry
        // even if the caller never throws the result.
        Status status = new Status(IStatus.ERROR, PLUGIN_ID, 0, exception.getMessage(), exception);
        getDefault().getLog().log(status);
        return new CoreException(status);
    }

     public static CoreException createCoreException(String message)
     {
         Status status = new Status(IStatus.ERROR, PLUGIN_ID, 0, message, null);
         getDefault().getLog().log(status);
         return new CoreException(status);
     }

    /**
     * Returns null when there is no active workbench window; the window's active page may also be
     * null.
     */
    public static IWorkbenchPage getActivePage()
    {
        IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (window == null) return null;
        IWorkbenchPage activepage = window.getActivePage();
        return activepage;
    }

    /**
     * Requires an active workbench window, since the window is dereferenced without a check.
     */
    public static Shell getActiveWorkbenchShell()
    {
        return getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Null until start() has run and again after stop().
     */
    public static CorePlugin getDefault()
    {
        return smInstance;
    }

    public static String getEditableValue(String aValue, boolean isEditable)
    {
        // For example, "abc" with isEditable true gives "{abc}", and with false gives "abc".
        if (isEditable) return LEFT_EDITABLE_MARKER + aValue + RIGHT_EDITABLE_MARKER;
        else return aValue;
    }

    public static String getResourceString(String key)
    {
        try
        {
            // A key missing from the bundle is returned unchanged, so the UI shows the key itself
            // rather than failing.
            return smInstance.mResourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    
    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    public static void openEditor(IModelComponent modelComponent, boolean activate) throws PartInitException
    {
        // mainComponent is either modelComponent or its nearest ancestor that has a default
        // editor; a PartInitException is thrown when none has one.
        IModelComponent mainComponent = CorePlugin.doOpenEditor(modelComponent);
        IEditorDescriptor editorDescriptor = getEditorDescriptor(mainComponent);
        IWorkbenchPage workbenchPage = CorePlugin.getActivePage();
        
        // The input carries both components so the editor knows which sub-component was requested.
        IModelComponentEditorInput editorInput = new ModelComponentEditorInput(mainComponent, modelComponent); 
        workbenchPage.openEditor(editorInput, editorDescriptor.getId(), activate);
        // The opened part is looked up again by its input so that it can be checked for the
        // model-component editor interface.
        IEditorPart editor = workbenchPage.findEditor(editorInput);
        if (editor instanceof IModelComponentEditor)
        {
            IModelComponentEditor asModelComponentEditor = (IModelComponentEditor)editor;
            // When the editor was opened on an ancestor, the originally requested component is
            // selected inside it.
            if (mainComponent != modelComponent)
            {
                asModelComponentEditor.selectSubComponent(modelComponent);
            }
        }
    }
    
    // ------------------------------------------------------ Constructors ----
    public CorePlugin()
    {
        try
        {
            // If the bundle is not on the classpath, mResourceBundle stays null.
            mResourceBundle = ResourceBundle.getBundle("com.dorvevik.assist.core.CorePluginResources");
        }
        catch (MissingResourceException x)
        {
            mResourceBundle = null;
        }
        
        // mPreferenceStoreRegistry is already set here, because field initializers run before the
        // constructor body; this makes the plugin's own store retrievable through
        // getPreferenceStore(PLUGIN_ID).
        registerPreferenceStore(PLUGIN_ID, getPreferenceStore());
    }

    // --------------------------------------------------- Instance Methods ----
    public boolean cppMode()
    {
        // The comparison is case-sensitive; with the "Neutral" default both cppMode and javaMode
        // return false.
        return getPreferenceStore().getString(LANGUAGE_PREFERENCE).equals(CPP_LANGUAGE);
    }


    public Image getImage(ImageDescriptor imageDescriptor)
    {
        if (imageDescriptor == null)
            return null;
        // Images are cached in the image registry under the descriptor's toString(); the first
        // request creates and stores the image, and later requests return the same Image.
        Image image = getImageRegistry().get(imageDescriptor.toString());
        if (image == null)
        {
            image = imageDescriptor.createImage();
            getImageRegistry().put(imageDescriptor.toString(), image);
        }
        return image;
    }

    public Image getImage(String icon)
    {
        return getImage(getImageDescriptor(icon));
    }

    public static ImageDescriptor getImageDescriptor(String icon)
    {
        if (icon == null) return null;
        String iconpath = "icons/";
        try
        {
            // Icons are resolved against the bundle root, so the icon "open.gif" becomes the entry
            // icons/open.gif.
            URL installURL = getDefault().getBundle().getEntry("/");
            URL url = new URL(installURL, iconpath + icon);
            return ImageDescriptor.createFromURL(url);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL yields the platform's missing-image descriptor rather than null,
            // while a null icon name yields null.
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    public IPreferenceStore getPreferenceStore(String pluginId)
    {
        // Returns null for a plugin id that was never registered; the cast is needed because the
        // map is untyped.
        return (IPreferenceStore)mPreferenceStoreRegistry.get(pluginId);
    }

    public boolean javaMode()
    {
        return getPreferenceStore().getString(LANGUAGE_PREFERENCE).equals(JAVA_LANGUAGE);
    }
    
    public void log(String msg)
    {
        log(msg, null);
    }

    public void log(String msg, Exception e)
    {
        // Messages are logged at INFO severity, with the optional exception attached.
        IStatus status = new Status(IStatus.INFO, PLUGIN_ID, 0, msg, e);
        getLog().log(status);
    }
    
    public void registerPreferenceStore(String pluginId, IPreferenceStore preferenceStore)
    {
        mPreferenceStoreRegistry.put(pluginId, preferenceStore);
    }
    
    // ------------------------------------- Overridden Superclass Methods ----
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // The instance must be set before getConnectionMode, which reaches the preference store
        // through getDefault().
        smInstance = this;
        
        // The result is stored once per start: a property value of "READONLY" makes this false,
        // and an absent or unrecognised property makes it true.
        mIsConnectionReadWrite = getConnectionMode().equalsIgnoreCase(CONNECTION_MODE_READ_WRITE);

        // Runs after the instance is set, because a load failure is logged through getDefault().
        initOperatorList();
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        // From here on getDefault() returns null, so the static helpers must not be used after
        // stop.
        smInstance = null;
    }

    protected void initializeDefaultPreferences(IPreferenceStore store)
    {
        // The language defaults to Neutral and the connection to read-write; showModules has no
        // default here, so getBoolean reads false until it is set.
        store.setDefault(LANGUAGE_PREFERENCE, NEUTRAL_LANGUAGE);
        store.setDefault(CONNECTION_PREFERENCE, CONNECTION_MODE_READ_WRITE);
        store.setDefault(SHOWWELCOME_PREFERENCE, SHOWWELCOME_DEFAULT);
        store.setDefault(SHOW_INTERNAL_DBS_PREFERENCE, SHOW_INTERNAL_DBS_DEFAULT);
    }

    // -------------------------------------------------- Private Static ------
    private static IModelComponent doOpenEditor(IModelComponent modelComponent) throws PartInitException
    {
        // The recursion climbs one parent per call; for example, a child with no editor whose
        // parent has one returns the parent, and a root with no editor raises "Editor not found".
        IEditorDescriptor editorDescriptor = getEditorDescriptor(modelComponent);
        if (editorDescriptor == null)
        {
            IModelComponent parent = modelComponent.getParent();
            if (parent != null)
                return CorePlugin.doOpenEditor(parent);
            else
                throw new PartInitException("Editor not found");
        }
        else
        {
            return modelComponent;
        }
    }

    private static IEditorDescriptor getEditorDescriptor(IModelComponent modelComponent)
    {
        IEditorRegistry editorRegistry = WorkbenchPlugin.getDefault().getEditorRegistry();        
        // The component's toString() is used as the file name when querying the registry for a
        // default editor; null means none is registered.
        IEditorDescriptor editorDescriptor = editorRegistry.getDefaultEditor(modelComponent.toString());
        return editorDescriptor;
    }

    private static void initOperatorList()
    {
        try 
        {
                // On failure the error is logged and the method returns early, leaving
                // mObjyInstallDir null and skipping the operator walk.
                ooAssistApi.loadAssistLibrary();
        } 
        catch (ooAssistApiException ex) 
        {
            final IStatus status = new Status(4, "com.dorvevik.assist.core", 0, ex.getMessage(), null);
            CorePlugin.getDefault().getLog().log(status);        
            return;
        }

        mObjyInstallDir = ooAssistApi.getInstallDir();

        int objyNumberOfOperators = 0;
        // Visits every operator index j of every group i through getOperator; the returned values
        // are not kept here.
        int objyNumberOfOperatorGroups = ooAssistApi.getNumberOfOperatorGroups();

        for (int i = 0; i < objyNumberOfOperatorGroups; i++)
        {
            objyNumberOfOperators = ooAssistApi.getNumberOfOperators( i );
            for (int j = 0; j < objyNumberOfOperators; j++)
            {
                ooAssistApi.getOperator(i, j);                
            }
        }

    }

    // ------------------------------------------------- Instance Data ------
    private HashMap mPreferenceStoreRegistry = new HashMap();
    /**
     * Null when the resource bundle could not be loaded in the constructor.
     */
    private ResourceBundle mResourceBundle;

    // ---------------------------------------------- Static Data ------
    private static CorePlugin smInstance;
    private static String mObjyInstallDir;
    /**
     * Fixed once in start() from getConnectionMode and read by isConnectionModeReadWrite.
     */
    private static boolean mIsConnectionReadWrite;
    
    public boolean showModules()
    {
        return getPreferenceStore().getBoolean(SHOW_MODULES_PREFERENCE);
    }

    /**
     * getConnectionMode
     * 
     * @return String, with value:
     *         - CONNECTION_MODE_READ_ONLY if the system property asks for it (any case)
     *         - CONNECTION_MODE_READ_WRITE otherwise
     */
    static public String getConnectionMode()
    {
        // Only a case-insensitive match of "readOnly" is kept, in the caller's own spelling; any
        // other value, or none, becomes "readWrite".
        String sysPropVal = System.getProperty(CONNECTION_MODE_CONFIGURATION);

        if (sysPropVal == null || !sysPropVal.equalsIgnoreCase(CONNECTION_MODE_READ_ONLY))
            sysPropVal = CONNECTION_MODE_READ_WRITE;

        //
        // update the preference store to reflect the system property value and
        // set DEFAULT
        //
        CorePlugin.getDefault().getPreferenceStore().setValue(
                        CorePlugin.CONNECTION_PREFERENCE, 
                        sysPropVal);
        // Both the current value and the default are overwritten, so restoring defaults on the
        // preference page still shows the mode forced at start-up.
        CorePlugin.getDefault().getPreferenceStore().setDefault(
                        CorePlugin.CONNECTION_PREFERENCE, 
                        sysPropVal);
        
        return sysPropVal;
    }

    /**
     * isConnectionModeReadWrite
     * 
     * @return true if the connection mode determined at start-up is read-write.
     */
    static public boolean isConnectionModeReadWrite()
    {
        // Reflects the mode at start-up only; later preference changes do not update it.
        return mIsConnectionReadWrite;
    }

    /**
     * showInternalDbs
     *
     * @return true if internal databases should be shown.
     */
    public boolean showInternalDbs()
    {
        // Read from the plugin's own store, where initializeDefaultPreferences sets the default to
        // false.
        return getPreferenceStore().getBoolean(SHOW_INTERNAL_DBS_PREFERENCE);
    }
}
