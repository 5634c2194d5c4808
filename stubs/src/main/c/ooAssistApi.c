/*
 * Stand-in for the engine's JNI library libooAssistApi.11.1.so.
 *
 * JNI_OnLoad registers the natives of com.dorvevik.assist.api that the project calls and binds each one to the static
 * method of the same name and signature in com.dorvevik.assist.api.stub.Engine (the receiver of instance natives is
 * dropped). The Java engine does all the work: it builds the node wrappers and throws ooAssistApiException itself; an
 * exception it throws is still pending when the native returns, so the JVM rethrows it to the caller.
 */
#include <jni.h>
#include <stdio.h>

enum
{
   CREATE_DOCUMENT, GET_NODE_FOR_OID, HAVE_PLACEMENT_MODEL, SHUTDOWN, STARTUP, GET_INSTALL_DIR, OPERATOR_GROUPS,
   OPERATORS, GET_OPERATOR, LOAD_LIBRARY,
   DELETE_NODE, APPEND_CHILD, GET_CHILD, FIRST_CHILD, LAST_CHILD, NEXT_SIBLING, NODE_NAME, NODE_VALUE, OWNER_DOCUMENT,
   PARENT_NODE, PREVIOUS_SIBLING, HAS_CHILD_NODES, REMOVE_CHILD, SET_NODE_VALUE,
   GET_ATTRIBUTE, SET_ATTRIBUTE, CREATE_ELEMENT, DOCUMENT_ELEMENT,
   CREATE_SESSION, DELETE_SESSION, BEGIN, COMMIT, ABORT, SET_IGNORE_OFFLINE, HAVE_ACTIVE_TRANSACTION,
   EDIT_MODE, LOAD_MODE, HAVE_UNACTIVATED_EDITS, ACTIVATE_PROPOSALS, LINK_MEMBERS, CLEAR_PROPOSALS, LOAD_EXTERNAL,
   REPORT_ISSUES,
   NUMBER_OF_FORWARDS
};

static jclass gEngine;
static jmethodID gMid[NUMBER_OF_FORWARDS];

#define FWD_V(id, params, ...) \
   static void JNICALL fn_##id params { (*e)->CallStaticVoidMethod(e, gEngine, gMid[id], ##__VA_ARGS__); }
#define FWD_R(id, type, call, params, ...) \
   static type JNICALL fn_##id params { return (*e)->CallStatic##call##Method(e, gEngine, gMid[id], ##__VA_ARGS__); }

FWD_R(CREATE_DOCUMENT, jobject, Object, (JNIEnv *e, jclass c))
FWD_R(GET_NODE_FOR_OID, jobject, Object, (JNIEnv *e, jclass c, jlong d, jstring o), d, o)
FWD_R(HAVE_PLACEMENT_MODEL, jboolean, Boolean, (JNIEnv *e, jclass c))
FWD_V(SHUTDOWN, (JNIEnv *e, jclass c))
FWD_V(STARTUP, (JNIEnv *e, jclass c, jstring b, jboolean s), b, s)
FWD_R(GET_INSTALL_DIR, jobject, Object, (JNIEnv *e, jclass c))
FWD_R(OPERATOR_GROUPS, jint, Int, (JNIEnv *e, jclass c))
FWD_R(OPERATORS, jint, Int, (JNIEnv *e, jclass c, jint g), g)
FWD_V(GET_OPERATOR, (JNIEnv *e, jclass c, jint g, jint i), g, i)
FWD_V(LOAD_LIBRARY, (JNIEnv *e, jclass c))

FWD_V(DELETE_NODE, (JNIEnv *e, jclass c, jlong n), n)
FWD_V(APPEND_CHILD, (JNIEnv *e, jobject t, jlong n, jlong k), n, k)
FWD_R(GET_CHILD, jobject, Object, (JNIEnv *e, jobject t, jlong n, jint i), n, i)
FWD_R(FIRST_CHILD, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(LAST_CHILD, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(NEXT_SIBLING, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(NODE_NAME, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(NODE_VALUE, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(OWNER_DOCUMENT, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(PARENT_NODE, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(PREVIOUS_SIBLING, jobject, Object, (JNIEnv *e, jobject t, jlong n), n)
FWD_R(HAS_CHILD_NODES, jboolean, Boolean, (JNIEnv *e, jobject t, jlong n), n)
FWD_V(REMOVE_CHILD, (JNIEnv *e, jobject t, jlong n, jlong k), n, k)
FWD_V(SET_NODE_VALUE, (JNIEnv *e, jobject t, jlong n, jstring v), n, v)

FWD_R(GET_ATTRIBUTE, jobject, Object, (JNIEnv *e, jobject t, jlong n, jstring a), n, a)
FWD_V(SET_ATTRIBUTE, (JNIEnv *e, jobject t, jlong n, jstring a, jstring v), n, a, v)
FWD_R(CREATE_ELEMENT, jobject, Object, (JNIEnv *e, jobject t, jlong d, jstring a), d, a)
FWD_R(DOCUMENT_ELEMENT, jobject, Object, (JNIEnv *e, jobject t, jlong d), d)

FWD_R(CREATE_SESSION, jlong, Long, (JNIEnv *e, jclass c, jstring n), n)
FWD_V(DELETE_SESSION, (JNIEnv *e, jclass c, jlong s), s)
FWD_V(BEGIN, (JNIEnv *e, jclass c, jlong s, jint m, jint r), s, m, r)
FWD_V(COMMIT, (JNIEnv *e, jclass c, jlong s), s)
FWD_V(ABORT, (JNIEnv *e, jclass c, jlong s), s)
FWD_V(SET_IGNORE_OFFLINE, (JNIEnv *e, jclass c, jlong s, jint i), s, i)
FWD_R(HAVE_ACTIVE_TRANSACTION, jboolean, Boolean, (JNIEnv *e, jclass c, jlong s), s)

FWD_V(EDIT_MODE, (JNIEnv *e, jclass c))
FWD_V(LOAD_MODE, (JNIEnv *e, jclass c))
FWD_R(HAVE_UNACTIVATED_EDITS, jboolean, Boolean, (JNIEnv *e, jclass c))
FWD_V(ACTIVATE_PROPOSALS, (JNIEnv *e, jclass c))
FWD_V(LINK_MEMBERS, (JNIEnv *e, jclass c, jint s), s)
FWD_V(CLEAR_PROPOSALS, (JNIEnv *e, jclass c))
FWD_V(LOAD_EXTERNAL, (JNIEnv *e, jclass c))
FWD_V(REPORT_ISSUES, (JNIEnv *e, jclass c))

/* The listeners' JNIRegisterClass: the Java engine finds their callbacks by reflection, so nothing to record here. */
static void JNICALL registerClass(JNIEnv *e, jclass c)
{
}

#define API "com/dorvevik/assist/api/"
#define STR "Ljava/lang/String;"
#define NODE "L" API "ooDomNode;"
#define ELEMENT "L" API "ooDomElement;"
#define DOCUMENT "L" API "ooDomDocument;"

static const struct
{
   const char *cls;
   const char *name;
   const char *sig;
   void *fn;
   int id; /* forward to Engine.<name><sig>, or -1 */
} gNatives[] =
{
   { "ooAssistApi", "JNICreateDocument", "()" DOCUMENT, fn_CREATE_DOCUMENT, CREATE_DOCUMENT },
   { "ooAssistApi", "JNIGetNodeForOid", "(J" STR ")" NODE, fn_GET_NODE_FOR_OID, GET_NODE_FOR_OID },
   { "ooAssistApi", "JNIhavePlacementModel", "()Z", fn_HAVE_PLACEMENT_MODEL, HAVE_PLACEMENT_MODEL },
   { "ooAssistApi", "JNIshutdown", "()V", fn_SHUTDOWN, SHUTDOWN },
   { "ooAssistApi", "JNIstartup", "(" STR "Z)V", fn_STARTUP, STARTUP },
   { "ooAssistApi", "JNIgetInstallDir", "()" STR, fn_GET_INSTALL_DIR, GET_INSTALL_DIR },
   { "ooAssistApi", "JNIgetNumberOfOperatorGroups", "()I", fn_OPERATOR_GROUPS, OPERATOR_GROUPS },
   { "ooAssistApi", "JNIgetNumberOfOperators", "(I)I", fn_OPERATORS, OPERATORS },
   { "ooAssistApi", "JNIgetOperator", "(II)V", fn_GET_OPERATOR, GET_OPERATOR },
   { "ooAssistApi", "JNIloadAssistLibrary", "()V", fn_LOAD_LIBRARY, LOAD_LIBRARY },
   { "ooDomNode", "JNIDeleteNode", "(J)V", fn_DELETE_NODE, DELETE_NODE },
   { "ooDomNode", "JNIAppendChild", "(JJ)V", fn_APPEND_CHILD, APPEND_CHILD },
   { "ooDomNode", "JNIGetChild", "(JI)" NODE, fn_GET_CHILD, GET_CHILD },
   { "ooDomNode", "JNIGetFirstChild", "(J)" NODE, fn_FIRST_CHILD, FIRST_CHILD },
   { "ooDomNode", "JNIGetLastChild", "(J)" NODE, fn_LAST_CHILD, LAST_CHILD },
   { "ooDomNode", "JNIGetNextSibling", "(J)" NODE, fn_NEXT_SIBLING, NEXT_SIBLING },
   { "ooDomNode", "JNIGetNodeName", "(J)" STR, fn_NODE_NAME, NODE_NAME },
   { "ooDomNode", "JNIGetNodeValue", "(J)" STR, fn_NODE_VALUE, NODE_VALUE },
   { "ooDomNode", "JNIGetOwnerDocument", "(J)" DOCUMENT, fn_OWNER_DOCUMENT, OWNER_DOCUMENT },
   { "ooDomNode", "JNIGetParentNode", "(J)" NODE, fn_PARENT_NODE, PARENT_NODE },
   { "ooDomNode", "JNIGetPreviousSibling", "(J)" NODE, fn_PREVIOUS_SIBLING, PREVIOUS_SIBLING },
   { "ooDomNode", "JNIHasChildNodes", "(J)Z", fn_HAS_CHILD_NODES, HAS_CHILD_NODES },
   { "ooDomNode", "JNIRemoveChild", "(JJ)V", fn_REMOVE_CHILD, REMOVE_CHILD },
   { "ooDomNode", "JNISetNodeValue", "(J" STR ")V", fn_SET_NODE_VALUE, SET_NODE_VALUE },
   { "ooDomElement", "JNIGetAttribute", "(J" STR ")" STR, fn_GET_ATTRIBUTE, GET_ATTRIBUTE },
   { "ooDomElement", "JNISetAttribute", "(J" STR STR ")V", fn_SET_ATTRIBUTE, SET_ATTRIBUTE },
   { "ooDomDocument", "JNICreateElement", "(J" STR ")" ELEMENT, fn_CREATE_ELEMENT, CREATE_ELEMENT },
   { "ooDomDocument", "JNIGetDocumentElement", "(J)" ELEMENT, fn_DOCUMENT_ELEMENT, DOCUMENT_ELEMENT },
   { "ooSession", "JniCreateSession", "(" STR ")J", fn_CREATE_SESSION, CREATE_SESSION },
   { "ooSession", "JniDeleteSession", "(J)V", fn_DELETE_SESSION, DELETE_SESSION },
   { "ooSession", "JniBegin", "(JII)V", fn_BEGIN, BEGIN },
   { "ooSession", "JniCommit", "(J)V", fn_COMMIT, COMMIT },
   { "ooSession", "JniAbort", "(J)V", fn_ABORT, ABORT },
   { "ooSession", "JniSetIgnoreOffline", "(JI)V", fn_SET_IGNORE_OFFLINE, SET_IGNORE_OFFLINE },
   { "ooSession", "JniHaveActiveTransaction", "(J)Z", fn_HAVE_ACTIVE_TRANSACTION, HAVE_ACTIVE_TRANSACTION },
   { "ooSchemaModel", "setToEditMode", "()V", fn_EDIT_MODE, EDIT_MODE },
   { "ooSchemaModel", "setToLoadMode", "()V", fn_LOAD_MODE, LOAD_MODE },
   { "ooSchemaModel", "haveUnactivatedEdits", "()Z", fn_HAVE_UNACTIVATED_EDITS, HAVE_UNACTIVATED_EDITS },
   { "ooSchemaModel", "activateProposals", "()V", fn_ACTIVATE_PROPOSALS, ACTIVATE_PROPOSALS },
   { "ooSchemaModel", "linkMembersToPreviousMembers", "(I)V", fn_LINK_MEMBERS, LINK_MEMBERS },
   { "ooSchemaModel", "clearProposals", "()V", fn_CLEAR_PROPOSALS, CLEAR_PROPOSALS },
   { "ooSchemaModel", "loadExternalSchemaChanges", "()V", fn_LOAD_EXTERNAL, LOAD_EXTERNAL },
   { "ooSchemaIssueListener", "reportIssues", "()V", fn_REPORT_ISSUES, REPORT_ISSUES },
   { "ooSchemaIssueListener", "JNIRegisterClass", "()V", registerClass, -1 },
   { "ooSchemaEditListener", "JNIRegisterClass", "()V", registerClass, -1 },
   { "ooLogListener", "JNIRegisterClass", "()V", registerClass, -1 },
};

/*
 * Loads a class through the loader of ooAssistApi without initializing it: the listeners' static initializers call
 * natives that are only registered here.
 */
static jclass loadClass(JNIEnv *e, jobject loader, const char *dottedName)
{
   jclass classClass = (*e)->FindClass(e, "java/lang/Class");
   jmethodID forName = (*e)->GetStaticMethodID(e, classClass, "forName",
         "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
   jstring name = (*e)->NewStringUTF(e, dottedName);
   jclass cls = (jclass) (*e)->CallStaticObjectMethod(e, classClass, forName, name, JNI_FALSE, loader);
   if ((*e)->ExceptionCheck(e))
      cls = NULL;
   (*e)->DeleteLocalRef(e, name);
   (*e)->DeleteLocalRef(e, classClass);
   return cls;
}

static jint fail(JNIEnv *e, const char *what)
{
   fprintf(stderr, "ooAssistApi stand-in: cannot set up %s\n", what);
   if ((*e)->ExceptionCheck(e))
      (*e)->ExceptionDescribe(e);
   return JNI_ERR;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
   JNIEnv *e;
   char name[128];
   int i;
   if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_8) != JNI_OK)
      return JNI_ERR;
   /* FindClass here uses the loader of the class that loaded this library: ooAssistApi's */
   jclass api = (*e)->FindClass(e, API "ooAssistApi");
   if (api == NULL)
      return fail(e, "ooAssistApi");
   jmethodID getLoader = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/Class"), "getClassLoader",
         "()Ljava/lang/ClassLoader;");
   jobject loader = (*e)->CallObjectMethod(e, api, getLoader);
   if ((*e)->ExceptionCheck(e))
      return fail(e, "the class loader");
   jclass engine = loadClass(e, loader, "com.dorvevik.assist.api.stub.Engine");
   if (engine == NULL)
      return fail(e, "com.dorvevik.assist.api.stub.Engine");
   gEngine = (jclass) (*e)->NewGlobalRef(e, engine);
   for (i = 0; i < (int) (sizeof(gNatives) / sizeof(gNatives[0])); i++)
   {
      JNINativeMethod method = { (char *) gNatives[i].name, (char *) gNatives[i].sig, gNatives[i].fn };
      snprintf(name, sizeof(name), "com.dorvevik.assist.api.%s", gNatives[i].cls);
      jclass cls = loadClass(e, loader, name);
      if (cls == NULL || (*e)->RegisterNatives(e, cls, &method, 1) != 0)
         return fail(e, gNatives[i].name);
      if (gNatives[i].id >= 0)
      {
         gMid[gNatives[i].id] = (*e)->GetStaticMethodID(e, gEngine, gNatives[i].name, gNatives[i].sig);
         if (gMid[gNatives[i].id] == NULL)
            return fail(e, gNatives[i].name);
      }
      (*e)->DeleteLocalRef(e, cls);
   }
   return JNI_VERSION_1_8;
}
