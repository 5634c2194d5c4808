package com.dorvevik.assist.codeGen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;

/**
 * Opens the files the code generators write.
 */
public class FileWriterUtil
{
   /**
    * Opens a writer on fileName in directoryPath and creates the missing folders of the path first.
    * An existing file is replaced only when overwrite is true; otherwise it is left as it is and
    * FileAlreadyExistsException names it.
    */
   public static FileWriter openFileWriter(String directoryPath, String fileName, boolean overwrite)
      throws IOException
   {
      File directory = new File(directoryPath);
      directory.mkdirs();
      File file = new File(directory, fileName);
      if (file.exists() && !overwrite)
      {
         throw new FileAlreadyExistsException(file.getPath());
      }
      return new FileWriter(file);
   }
}
