/*
 * Sends one report for an ExceptionReportJob and reacts to the result: success asks the manager to
 * send stored exceptions, while failure releases the job's md5 from the in-flight set and stores
 * the report for later.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

class ExceptionSendTask extends SendTask
{
	final String content;
	final ExceptionReportJob job;

	ExceptionSendTask(ExceptionReportJob job, String content)
	{
		this.job = job;
		this.content = content;
	}

	@Override
	public void onSuccess()
	{
		Logger.debug("send one exception " + this.content + " successful ");
		ExceptionReportManager.getInstance(this.job.context)
				.sendStoredExceptions();
	}

	@Override
	public void onFailure()
	{
		ExceptionReportManager manager = ExceptionReportManager.getInstance(this.job.context);
		synchronized (manager.sendingMd5s)
		{
			// Releasing the md5 lets a later occurrence of the same error be sent live again.
			manager.sendingMd5s.remove(this.job.md5);
		}
		ExceptionRecord record = this.job.buildRecord(this.job.reportContent);
		ExceptionReportManager.getInstance(this.job.context).insertException(record);
	}
}
