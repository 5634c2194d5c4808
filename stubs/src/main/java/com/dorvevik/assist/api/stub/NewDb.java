package com.dorvevik.assist.api.stub;

import java.util.Map;

/**
 * Stand-in for the engine's oonewdb tool: "oonewdb -db NAME [-ap AP] [-host HOST] [-filepath FILE] BOOTFILE" adds a
 * database with one image (by default in the federation's initial AP) to the catalog, by the engine's catalog rules.
 */
public class NewDb
{
   public static void create(Map<String, String> options, String bootFile)
   {
      Federation federation = Federation.open(bootFile);
      String name = options.getOrDefault("db", "");
      Node image = new Node("DbImage").set("apSystemName",
            options.getOrDefault("ap", federation.getAps().getChildren().get(0).get("systemName")));
      if (options.containsKey("host"))
         image.set("host", options.get("host"));
      if (options.containsKey("filepath"))
         image.set("file", options.get("filepath"));
      Node db = new Node("Db").set("systemName", name);
      db.add(image);
      new CatalogRules(federation, new DataRules(federation)).append(federation.getDbs(), db);
      federation.save();
      System.out.println("Database " + name + " successfully created");
   }
}
