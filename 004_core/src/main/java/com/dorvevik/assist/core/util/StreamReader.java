package com.dorvevik.assist.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Used to read the InputStream of spawned processes and can
 * be used for reading both stdout and stderr from the process.
 */
class StreamReader extends Thread
{
	private InputStream mInputStream;
	private StringBuffer mRead = new StringBuffer();
	private volatile boolean mProcessDone = false;
	private BufferedReader mBufferedReader;

	StreamReader(InputStream is)
	{
		mInputStream = is;
	}
	
	public void setProcessDone()
	{
		mProcessDone = true;
	}
	
	public String getString()
	{
		return mRead.toString();
	}
	
	@Override
	public void run()
	{
		super.run();
		mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
		try
		{
			// The loop reads to end of stream. Reading stops at end of stream, or before it
			// starts if the process is already marked done.
			if (!mProcessDone)
			{
				for (String line = mBufferedReader.readLine(); line != null; line = mBufferedReader.readLine())
				{
					// Line endings become '\n'. An IOException ends reading, and the text already
					// read is kept.
					mRead.append(line);
					mRead.append('\n');
				}
			}
		}
		catch (IOException e)
		{
			
		}
	}
	
}
