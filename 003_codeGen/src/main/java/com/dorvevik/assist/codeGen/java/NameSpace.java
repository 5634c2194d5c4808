/*
 * Static entry points taking a namespace node: one for Java files, one for C++ files.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

public class NameSpace
{
  static public void createJavaFiles(IDomComponent nameSpace)
  {
  }

  static public void createCppFiles(IDomComponent nameSpace)
  {
  }
}
