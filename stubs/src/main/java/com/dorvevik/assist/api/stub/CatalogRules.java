package com.dorvevik.assist.api.stub;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the engine's catalog: what appending, removing and writing autonomous partitions (Ap), databases (Db)
 * and database images (DbImage) does, with the cascades to the databases' data (DbData).
 */
public class CatalogRules
{
   private final Federation mFederation;
   private final DataRules mData;

   public CatalogRules(Federation federation, DataRules data)
   {
      mFederation = federation;
      mData = data;
   }

   public static boolean owns(Node node)
   {
      return node.is("Aps") || node.is("Ap") || node.is("Dbs") || node.is("Db") || node.is("DbImage");
   }

   public void append(Node parent, Node child)
   {
      if (parent.is("Aps") && child.is("Ap"))
         newAp(child);
      else if (parent.is("Dbs") && child.is("Db"))
         newDb(child);
      else if (parent.is("Db") && child.is("DbImage"))
         newImage(parent, child);
      else
         throw new FdException("Cannot add a " + child.getName() + " to a " + parent.getName());
   }

   private void newAp(Node ap)
   {
      String name = ap.get("systemName");
      if (name.length() == 0 || mFederation.findAp(name) != null)
         throw new FdException(name.length() == 0 ? "An autonomous partition needs a system name"
               : "Autonomous partition " + name + " already exists");
      int id = 0;
      for (Node other : mFederation.getAps().getChildren())
         if (!other.get("id").equals(Federation.INITIAL_AP_ID))
            id = Math.max(id, Integer.parseInt(other.get("id")));
      String host = Federation.localHost();
      ap.setDefault("bootFileHost", host).setDefault("sysDbHost", host).setDefault("jnlDirHost", host)
            .setDefault("lockServerHost", host).setDefault("partitionWeight", "1");
      for (String file : new String[] {"bootFile", "sysDbFile", "jnlDir"})
         if (ap.get(file).length() == 0)
            throw new FdException("Autonomous partition " + name + " needs a value for " + file);
      DataRules.checkNumber("partitionWeight", ap.get("partitionWeight"), 1, 65535);
      ap.set("id", Integer.toString(id + 1)).set("isOnline", "true");
      mFederation.getAps().add(ap);
   }

   private void newDb(Node db)
   {
      String name = db.get("systemName");
      for (Node other : mFederation.getDbs().getChildren())
         if (other.get("systemName").equals(name))
            throw new FdException("Database " + name + " already exists");
      if (name.length() == 0)
         throw new FdException("A database needs a system name");
      int number = 1; // database 1 is the federation's own: the lookup by oid takes 2 and up
      for (Node other : mFederation.getDbs().getChildren())
         number = Math.max(number, Federation.parseOid(other.get("oid"))[0]);
      String oid = (number + 1) + "-0-0-0";
      ArrayList<Node> images = new ArrayList<Node>(db.getChildren());
      db.getChildren().clear();
      db.set("oid", oid).set("pageSize", mFederation.getFd().get("pageSize")).set("isReadOnly", "false");
      mFederation.getDbs().add(db);
      Node dbData = mFederation.getData().add(new Node("DbData").set("oid", oid).set("systemName", name)
            .set("numberOfContainers", "0").set("isReadOnly", "false"));
      dbData.add(new Node("NamedObjects"));
      mData.newContainer(dbData, new Node("ContainerData").set("class", "ooContObj")
            .set("systemName", "_ooDefaultContObj"));
      for (Node image : images)
         newImage(db, image);
   }

   private void newImage(Node db, Node image)
   {
      Node ap = mFederation.findAp(image.get("apSystemName"));
      if (ap == null)
         throw new FdException("Autonomous partition " + image.get("apSystemName") + " does not exist");
      for (Node other : db.getChildren())
         if (other.get("apSystemName").equals(ap.get("systemName")))
            throw new FdException("Database " + db.get("systemName") + " already has an image in autonomous partition "
                  + ap.get("systemName"));
      image.setDefault("weight", "1").setDefault("host", ap.get("sysDbHost")).setDefault("file",
            new File(new File(ap.get("sysDbFile")).getParentFile(), db.get("systemName") + "." + ap.get("systemName")
                  + ".DB").getPath());
      DataRules.checkNumber("weight", image.get("weight"), 1, 65535);
      image.set("oid", db.get("oid")).set("systemName", db.get("systemName"));
      db.add(image);
   }

   public void remove(Node parent, Node child)
   {
      if (parent.is("Aps") && child.is("Ap"))
      {
         if (child.get("id").equals(Federation.INITIAL_AP_ID))
            throw new FdException("The initial autonomous partition " + child.get("systemName") + " cannot be deleted");
         parent.remove(child);
         for (Node db : new ArrayList<Node>(mFederation.getDbs().getChildren()))
            for (Node image : db.getChildren())
               if (image.get("apSystemName").equals(child.get("systemName")))
               {
                  removeImage(db, image);
                  break;
               }
      }
      else if (parent.is("Dbs") && child.is("Db"))
         deleteDb(child);
      else if (parent.is("Db") && child.is("DbImage"))
         removeImage(parent, child);
      else
         throw new FdException("Cannot remove a " + child.getName() + " from a " + parent.getName());
   }

   /** Removes an image; a database without images is deleted. */
   private void removeImage(Node db, Node image)
   {
      db.remove(image);
      if (db.getChildren().isEmpty())
         deleteDb(db);
   }

   private void deleteDb(Node db)
   {
      mFederation.getDbs().remove(db);
      mData.deleteDb(db.get("oid"));
   }

   public void setAttribute(Node node, String name, String value)
   {
      if (node.is("Ap") && name.equals("isOnline") && (value.equals("true") || value.equals("false")))
         node.set(name, value);
      else if (node.is("Ap") && name.equals("partitionWeight") || node.is("DbImage") && name.equals("weight"))
         node.set(name, DataRules.checkNumber(name, value, 1, 65535));
      else if (node.is("Db") && name.equals("isReadOnly") && (value.equals("true") || value.equals("false")))
      {
         node.set(name, value);
         Node dbData = mFederation.findData(node.get("oid"));
         if (dbData != null)
            mData.setReadOnly(dbData, value);
      }
      else
         throw new FdException("The attribute " + name + " of a " + node.getName() + " cannot be set to " + value);
   }
}
