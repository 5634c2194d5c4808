/*
 * Static entry point into the native ooAssist library. Loading this class loads the JNI library,
 * and each public method forwards to a private native method, handing over the raw pointer of any
 * ooDomNode argument through ptr(). Library names are built from the Version constants, with a
 * dotted form used whenever os.name does not start with "Win". getNodeForOid first drains
 * CleanupUtil's queue, so queued native nodes are freed before a new node wrapper is returned.
 */
package com.dorvevik.assist.api;

import java.io.PrintStream;

public class ooAssistApi {
    
    private static PrintStream initErr = System.err;
    public static final String PLATFORM = System.getProperty("os.name");
    /**
     * The Windows name is the prefix plus INTERFACE_VERSION, e.g. "ooAssistApi111" with the shown
     * constants; System.loadLibrary maps it to the platform's file name.
     */
    public static final String ASSIST_API_LIB = "ooAssistApi" + Version.INTERFACE_VERSION;
    /**
     * Other platforms use release major and minor joined by dots, e.g. "ooAssistApi.11.1".
     */
    private static final String ASSIST_API_LIB_UNIX = "ooAssistApi." + Version.RELEASE_MAJOR + "." + Version.RELEASE_MINOR;
    /**
     * Debug names append "d" to the release names, giving "ooAssistApi111d" and
     * "ooAssistApi.11.1d".
     */
    public static final String ASSIST_API_DBG_LIB = ASSIST_API_LIB + "d";
    private static final String ASSIST_API_DBG_LIB_UNIX = "ooAssistApi." + Version.RELEASE_MAJOR + "." + Version.RELEASE_MINOR + "d";
    
    // load the AssistApi JNI dynamic library
    static {
        // Runs once, when the class is first initialized, so the native methods below are linked
        // before any of them is called; repeated loads of the same library name by
        // System.loadLibrary are ignored, so other classes calling init() again is harmless.
        ooAssistApi.init();
    }

    /**
	 * Loads the ooAssistApi native library, falling back to the debug build.
	 */
	public static void init() {
        // Only an UnsatisfiedLinkError on the release name leads to the debug attempt; a
        // SecurityException goes straight to exit.
        try
        {
            // first try the non-debug library
            if (!PLATFORM.startsWith("Win"))
                System.loadLibrary(ASSIST_API_LIB_UNIX);
            else
                System.loadLibrary(ASSIST_API_LIB);
        }
        catch (UnsatisfiedLinkError ule)
        {
            // try to load the debug library
            try
            {
                if (!PLATFORM.startsWith("Win"))
                    System.loadLibrary(ASSIST_API_DBG_LIB_UNIX);
                else
                    System.loadLibrary(ASSIST_API_DBG_LIB);
            }
            catch (UnsatisfiedLinkError ule1)
            {
                // If the debug load fails too, the trace printed is the one from the first,
                // release-library failure, and the JVM exits with status -1.
                initErr.println("Load of ooAssistApi library failed");
                ule.printStackTrace(initErr);
                System.exit(-1);
            }
        }
        catch (SecurityException se)
        {
            initErr.println("Security exception loading library: ooAssistApi ");
            System.exit(-1);
        }
    }
    
    public static ooDomDocument createDocument() throws ooAssistApiException
    {
        return JNICreateDocument();
    }
    
    /**
     * Returns the dump as a String; options combine the ooDom flag bits, e.g. NO_WHITE_SPACE |
     * VERBOSE is 0x0005.
     */
    public static String dump(ooDomNode node, int options, int nestedLevel, ooExportProgressListener progressListener) throws ooAssistApiException
    {
        return JNIdump(node.ptr(), options, nestedLevel, progressListener);
    }
    
    /**
     * Writes the dump to filename instead of returning it; maxFileSize is passed to native code
     * unchanged.
     */
    public static void dump(ooDomNode node, String filename, int options, int nestedLevel, long maxFileSize, ooExportProgressListener progressListener) throws ooAssistApiException
    {
        JNIdump(node.ptr(), filename, options, nestedLevel, maxFileSize, progressListener);
    }
    
    public static ooDomNode getNodeForOid(ooDomDocument document, String oid) throws ooAssistApiException
    {
        // free any nodes queued for cleanup
        CleanupUtil.processCleanupList();
        // A null document throws NullPointerException here, after the queue has already been
        // drained.
        return JNIGetNodeForOid(document.ptr(), oid);
    }
    
    public static boolean haveNewCatalogs()
    {
        return JNIhaveNewCatalogs();
    }
    
    public static boolean havePlacementModel()
    {
        return JNIhavePlacementModel();
    }
    
    public static void load(String filename)
    {
        
    }
    
    public static void load(String filename, ooDomNode node, int options, ooImportProgressListener progressListener) throws ooAssistApiException
    {
        // A null node throws NullPointerException at node.ptr() before any native call is made.
        JNIload(filename, node.ptr(), options, progressListener);
    }
    
    public static void shutdown() throws ooAssistApiException
    {
        JNIshutdown();
    }
    
    /**
     * startup and shutdown only forward to native code; no Java state records whether startup has
     * run.
     */
    public static void startup(String bootFileName, boolean standalone) throws ooAssistApiException
    {
        JNIstartup(bootFileName, standalone);
    }
    
    public static String getInstallDir()
    {
        return JNIgetInstallDir();
    }

    public static int getNumberOfOperatorGroups()
    {
        return JNIgetNumberOfOperatorGroups();
    }
    
    public static int getNumberOfOperators(int indexGroup)
    {
        return JNIgetNumberOfOperators(indexGroup);
    }
    
    public static void getOperator(int indexGroup, int indexOperator)
    {
        JNIgetOperator(indexGroup, indexOperator);
    }

    public static void loadAssistLibrary() throws ooAssistApiException
    {
        JNIloadAssistLibrary();
    }

    public static void unloadAssistLibrary() throws ooAssistApiException
    {
        JNIunloadAssistLibrary();
    }

    private static native ooDomDocument JNICreateDocument() throws ooAssistApiException;
    private static native String JNIdump(long aNodePtr, int aOptionFlags, int aNestedLevel, ooExportProgressListener aProgressListener) throws ooAssistApiException;
    private static native void JNIdump(long aNodePtr, String aFilename, int aOptionFlags, int aNestedLevel, long aMaxFileLength, ooExportProgressListener aProgressListener) throws ooAssistApiException;
    private static native ooDomNode JNIGetNodeForOid(long documentPtr, String oid) throws ooAssistApiException;
    private static native boolean JNIhaveNewCatalogs();
    private static native boolean JNIhavePlacementModel();
    private static native void JNIload(String filename, long nodePtr, int options, ooImportProgressListener progressListener) throws ooAssistApiException;
    private static native void JNIshutdown() throws ooAssistApiException;
    private static native void JNIstartup(String bootFileName, boolean standalone) throws ooAssistApiException;
    private static native boolean JNIsupportsReconnect();
    private static native String JNIgetInstallDir();
    private static native int JNIgetNumberOfOperatorGroups();
    private static native int JNIgetNumberOfOperators(int indexGroup);
    private static native void JNIgetOperator(int indexGroup, int indexOperator);
    private static native void JNIloadAssistLibrary() throws ooAssistApiException;
    private static native void JNIunloadAssistLibrary();
    
	/**
	 * The static initializer has already run init() before main is entered, so this load repeats
	 * it with no debug fallback and no error handling.
	 */
	public static void main(String args[])
    {
        if (!PLATFORM.startsWith("Win"))
            System.loadLibrary(ASSIST_API_LIB_UNIX);
        else
            System.loadLibrary(ASSIST_API_LIB);
    }
}
