/*
 * Finds every compiled class whose name ends in Jobs and starts the installed program once for
 * each one, in a child process with its own temporary boot file, configuration and workspace. The
 * child's config.ini is the product's own, with the test bundle and the JUnit jars put first in
 * osgi.bundles. The result file the program writes is split into one dynamic test per PASS or FAIL
 * record, and a program that leaves no results becomes one failing "start" test carrying its
 * output.
 */
package com.dorvevik.assist.tests;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicContainer;
import org.junit.jupiter.api.DynamicNode;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;
import org.opentest4j.TestAbortedException;

/**
 * Starts the program once per *Jobs class, the way its users do (backend.sh with a boot file made by the
 * stand-in's objy CreateFd), with this module's test bundle added; JobRunner runs the class inside it.
 */
class WorkbenchJobsTest
{
   private static final Path PRODUCT = Path.of(System.getProperty("assist.product"));

   @TestFactory
   Stream<DynamicNode> jobs() throws Exception
   {
      Path classes = Path.of(WorkbenchJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      List<String> names;
      try (Stream<Path> files = Files.walk(classes))
      {
         // A relative path such as com/dorvevik/assist/tests/StartJobs.class becomes
         // com.dorvevik.assist.tests.StartJobs. WorkbenchJobsTest.class does not end in Jobs.class
         // and is left out, and the empty default of assist.jobs.only keeps every name.
         names = files.map(p -> classes.relativize(p).toString())
               .filter(n -> n.endsWith("Jobs.class") && n.contains(System.getProperty("assist.jobs.only", "")))
               .map(n -> n.replace(".class", "").replace('/', '.'))
               .sorted().collect(Collectors.toList());
      }
      return names.stream().map(name -> DynamicContainer.dynamicContainer(name.substring(name.lastIndexOf('.') + 1),
            Stream.of(name).flatMap(WorkbenchJobsTest::run)));
   }

   private static Stream<DynamicNode> run(String jobsClass)
   {
      List<DynamicNode> tests = new ArrayList<>();
      try
      {
         Path dir = Files.createTempDirectory("jobs");
         Path boot = JobSupport.createFd(dir.resolve("fd"), "jobs");
         Path config = Files.createDirectories(dir.resolve("configuration"));
         // The replace puts these bundles ahead of the existing entries, and each ends in a comma:
         // osgi.bundles=a becomes osgi.bundles=reference:file:/x.jar,...,a.
         String extra = "osgi.bundles=" + bundle(Path.of(System.getProperty("assist.testBundle"))) + bundle(jar(Test.class))
               + bundle(jar(TestAbortedException.class)) + bundle(jar(org.apiguardian.api.API.class))
               + bundle(jar(org.junit.platform.commons.util.ReflectionUtils.class));
         Files.writeString(config.resolve("config.ini"),
               Files.readString(PRODUCT.resolve("configuration/config.ini")).replace("osgi.bundles=", extra));
         Path results = dir.resolve("results");
         Path log = dir.resolve("log");
         ProcessBuilder builder = new ProcessBuilder(PRODUCT.resolve("backend.sh").toString(), boot.toString());
         builder.environment().put("BACKEND_CONFIG", config.toString());
         builder.environment().put("BACKEND_DATA", dir.resolve("workspace").toString());
         builder.environment().put("BACKEND_VMARGS", "-Dassist.jobs=" + jobsClass + " -Dassist.jobs.out=" + results
               + " -DpersistState=false");
         Process process = builder.redirectErrorStream(true).redirectOutput(log.toFile()).start();
         // After five minutes the child is killed, and any result file it already wrote is still
         // read.
         if (!process.waitFor(5, TimeUnit.MINUTES))
         {
            process.destroyForcibly();
         }
         if (!Files.exists(results))
         {
            String output = Files.readString(log);
            tests.add(DynamicTest.dynamicTest("start", () -> fail("no results; program output:\n" + output)));
         }
         else
         {
            // The lookahead splits before each PASS or FAIL line and keeps that word with its
            // record, so "PASS a\nFAIL b\ntrace" gives "PASS a" and "FAIL b\ntrace".
            for (String record : Files.readString(results).split("\n(?=PASS |FAIL )"))
            {
               // Both prefixes are five characters with their space, so the name is the rest of
               // the record's first line.
               String name = record.substring(5).split("\n", 2)[0];
               tests.add(DynamicTest.dynamicTest(name, () -> {
                  if (record.startsWith("FAIL"))
                  {
                     fail(record);
                  }
               }));
            }
         }
      }
      catch (Exception e)
      {
         tests.add(DynamicTest.dynamicTest("start", () -> fail(e)));
      }
      return tests.stream();
   }

   private static Path jar(Class<?> type) throws Exception
   {
      return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
   }

   private static String bundle(Path jar)
   {
      return "reference:file:" + jar.toAbsolutePath() + ",";
   }
}
