/*
 * Shared integer constants: bit flags combined with | for the options argument of dump and load,
 * and DOM node type codes, numbered as in the W3C DOM Node interface, that getNodeType overrides
 * return.
 */
package com.dorvevik.assist.api;

public interface ooDom 
{
    /* option flags for dump [ and load ] */
    public static final int NO_TYPE = 0x0000;
    /**
     * Each option is a distinct bit, so flags combine without clashing, e.g. SHORT_NAMES |
     * COMPRESS is 0x0042.
     */
    public static final int NO_WHITE_SPACE = 0x0001;
    public static final int SHORT_NAMES = 0x0002;
    public static final int VERBOSE = 0x0004;
    public static final int INCLUDE_INTERNALS = 0x0008;
    public static final int HANDLE_EXCEPTIONS = 0x0010;
    public static final int CREATE_INSTALL_FILE = 0x0020;
    public static final int COMPRESS = 0x0040;

    /* DOM node types */
    public static final int ELEMENT_NODE = 1;
    public static final int ATTRIBUTE_NODE = 2;
    public static final int TEXT_NODE = 3;
    public static final int CDATA_SECTION_NODE = 4;
    public static final int ENTITY_REFERENCE_NODE = 5;
    public static final int ENTITY_NODE = 6;
    public static final int PROCESSING_INSTRUCTION_NODE = 7;
    public static final int COMMENT_NODE = 8;
    public static final int DOCUMENT_NODE = 9;
    public static final int DOCUMENT_TYPE_NODE = 10;
    public static final int DOCUMENT_FRAGMENT_NODE = 11;
    public static final int NOTATION_NODE = 12;
}
