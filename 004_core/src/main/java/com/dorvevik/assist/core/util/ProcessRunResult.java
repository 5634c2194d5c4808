package com.dorvevik.assist.core.util;

/**
 * Stores results after executing a process.
 */
public class ProcessRunResult
{
	/**
	 * Fixed once built. Each output string holds every line followed by "\n", as collected by
	 * StreamReader.
	 */
	private int mReturnCode;
	private String mStdout;
	private String mStderr;

	/**
	 * Constructor.
	 */
	public ProcessRunResult(int returnCode, String stdout, String stderr)
	{
		mReturnCode = returnCode;
		mStdout = stdout;
		mStderr = stderr;
	}

	/**
	 * @return the return code from the process.
	 */
	public int getReturnCode()
	{
		return mReturnCode;
	}

	/**
	 * @return the stderr from the process;
	 */
	public String getStderr()
	{
		return mStderr;
	}

	/**
	 * @return the stdout from the process;
	 */
	public String getStdout()
	{
		return mStdout;
	}
}
