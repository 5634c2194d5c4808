package com.dorvevik.assist.core.util;

import com.dorvevik.assist.core.CorePlugin;

import java.io.File;
import java.io.IOException;

/**
 * Runs a process and retrieves command line output.
 */
public class ProcessRunner
{
    public static final String PLATFORM = System.getProperty("os.name");

    private static final String INSTALL_DIR = "OO_INSTALL_DIR";

    /**
     * Run a process with the specified command.
     *
     * @param cmd the command to run
     * @return stdout and stderr results from running the command
     * @throws IOException if there is an issue with the process communications
     */
    public static ProcessRunResult run(String []cmd) throws IOException
    {
        // The length check keeps an empty command from indexing cmd[0]. The caller's array is
        // changed in place. The path is prefixed only if the install directory exists; otherwise
        // the bare name is passed to exec.
        if (PLATFORM.startsWith("Mac") && cmd.length != 0)
        {
            // On Mac, objy commands are run with the full executable path
            // taken from the installation directory.
            if (cmd[0].startsWith("objy"))
            {
                    String ooInstallDir = CorePlugin.getObjyInstallDir();
                    if (ooInstallDir == null || ooInstallDir.length() == 0)
                    {
                        ooInstallDir = System.getenv(INSTALL_DIR);
                    }

                    if (ooInstallDir != null && new File(ooInstallDir).exists())
                    {
                        cmd[0] = ooInstallDir + "/bin/" + cmd[0];
                    }
            }
        }

        Process p = Runtime.getRuntime().exec(cmd);
        // Both streams are drained on their own threads while waiting, so a child that fills a
        // pipe buffer cannot block before it exits.
        StreamReader stdout = new StreamReader(p.getInputStream());
        StreamReader stderr = new StreamReader(p.getErrorStream());
        stdout.start();
        stderr.start();
        int returnVal = 0;
        try
        {
            // If interrupted, the result carries return code 0 and whatever output was read so
            // far.
            returnVal = p.waitFor();
            stdout.setProcessDone();
            stderr.setProcessDone();
            // The joins may not be necessary, but if it is, they don't take much time
            // since we will probably wait quite a while for the process to finish
            // anyway.
            stdout.join();
            stderr.join();
        }
        catch (InterruptedException e)
        {
        }

        return new ProcessRunResult(returnVal, stdout.getString(), stderr.getString());
    }
}
