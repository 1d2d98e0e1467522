/*
 * Schedules ProxyJob on a given Quartz Scheduler under a cron trigger. The cron text and job name
 * are wrapped in a ScreenScraperJobDataObject, which is stored in the job's data map under
 * CONST_JOB_DATA_OBJECT so that ProxyJob can read it when it fires. Both public entry points
 * delegate to scheduleJobUsingTrigger with identical arguments.
 */
package com.jalmefen.sensors.servlets.batch;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;

/**
 * BlueLineJobs consists of helper methods that schedule ProxyJob instances
 * with a cron trigger on a given Scheduler.
 *
 */
public class BlueLineJobs {

    /**
     * Constants
     *
     */
    public static final String CONST_JOB_DATA_OBJECT = "jobDataObject";

// initialize logging
    private static Logger logger        	= Logger.getLogger(BlueLineJobs.class);

    /**
     * Constructor for BlueLineJobs.
     */
    public BlueLineJobs() {
        super();
    }

    
	public static void		scheduleCronJob(String timer, String jobname, Scheduler scheduler) throws Exception 
	{
		scheduleJobUsingTrigger(scheduler, new ScreenScraperJobDataObject(timer, jobname));		
	}

	/**
	 * Behaves exactly like scheduleCronJob.
	 */
	public static void		markCFforLatePaymentPenalty(String timer, String jobname, Scheduler scheduler) throws Exception 
	{
		scheduleJobUsingTrigger(scheduler, new ScreenScraperJobDataObject(timer, jobname));		
	}

	protected static void scheduleJobUsingTrigger(Scheduler scheduler, ScreenScraperJobDataObject scraperJob) throws Exception 
	{
		logger.debug("---> BlueLineJobs.scheduleJobUsingTrigger(Scheduler scheduler, ScreenScraperJobDataObject scraperJob) throws Exception");

        // The job key and the trigger key below both come from getJobUniqueID in group1, so
        // scheduling a second data object with the same unique id makes scheduleJob report that
        // the object already exists.
        JobDetail job =
            JobBuilder
                .newJob(ProxyJob.class)
                .withIdentity("job_"+scraperJob.getJobUniqueID(),"group1")
                .build();

        job.getJobDataMap().put(CONST_JOB_DATA_OBJECT,scraperJob);

        logger.debug("\t\t\t create new cron trigger");
        CronTrigger trigger =
            TriggerBuilder.newTrigger()
                .withIdentity("trigger_"+scraperJob.getJobUniqueID(), "group1")
                .withSchedule(CronScheduleBuilder.cronSchedule(scraperJob.getCronExpression()))
                .build();
        
        logger.debug("\t\t\t scheduler.scheduleJob(job, trigger);");
        scheduler.scheduleJob(job, trigger);

		logger.debug("<--- BlueLineJobs.scheduleJobUsingTrigger(Scheduler scheduler, ScreenScraperJobDataObject scraperJob) throws Exception");
        
    }

}
