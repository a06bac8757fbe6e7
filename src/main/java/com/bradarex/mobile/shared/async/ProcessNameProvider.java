package com.bradarex.mobile.shared.async;

import android.app.ActivityManager;
import android.content.Context;

import com.bradarex.core.ProcessInfo;

import java.util.List;

public class ProcessNameProvider implements ProcessInfo
{
	private Context context;
	
	public ProcessNameProvider( Context context )
	{
		this.context = context;
	}
	
	@Override
	public long getPid() {
		return android.os.Process.myPid();
	}
	
	@Override
	public long getTid() {
		return android.os.Process.myTid();
	}
	
	
	/**
	 * The name of the process for this task.
	 */
	private String processName = null;
	@Override
	public String getProcessName()
	{
		// Synchronized so that concurrent first calls do a single lookup; after that the cached
		// name is returned.
		synchronized (this)
		{
			// A failed lookup leaves processName null, so the next call searches again.
			if (null == processName)
			{
				// Get our PID and call a System Service
				// to get the names of all application processes.
				// Then we look for our name entry.
				long myPid = getPid();
                ActivityManager am = (ActivityManager)context
                		.getSystemService("activity");

                if ( null == am )
                {
                	// Returns an empty string without caching it, so a later call retries.
                	return "";
                }

		
                List<ActivityManager.RunningAppProcessInfo> runningProcesses
                = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
                {
                    if (myPid == processInfo.pid) 
                    {
                        processName = processInfo.processName;
                        return processName;
                    }
                }
			}
		}
		// Null when no running process matched this PID.
		return processName;
	}
}
