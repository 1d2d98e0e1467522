/*
 * Sets up the Quartz cron jobs when the container initialises this servlet, then prebuilds JSON
 * data files for the bricks. init takes the Scheduler from the StdSchedulerFactory that
 * QuartzInitializerServlet stored in the ServletContext, so that servlet must initialise first;
 * every job is added through BlueLineJobs.scheduleCronJob. The steps run in a fixed order inside
 * one try block: fixed pull intervals, pull schedules read from the bricks, the property-driven
 * and fixed batch jobs, then three preload passes. The first exception stops every later step,
 * while the servlet itself still starts. doGet only logs a request parameter.
 */
package com.jalmefen.sensors.servlets.batch;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.CreateJsonFileForDataPull;
import com.jalmefen.sensors.filetrigger.CreateJsonFileForDataPushEvent;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.util.global.dto.BricksDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.quartz.CronExpression;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.ee.servlet.QuartzInitializerServlet;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Servlet that sets up the Quartz cron jobs for the batch runs.
 */
public class BatchControlServlet extends HttpServlet {

 
	private static final long serialVersionUID = 123452345L;

	
	
	// initialize logging
	private static Logger logger = Logger.getLogger(BatchControlServlet.class);
	
	
	/**
	 * Checks cron text read from bricks: null and empty strings give false before Quartz's parser
	 * is asked, so bricks without a schedule are skipped rather than scheduled.
	 */
	private boolean	isValidCronJobExpression(String cronjobexpression)
	{
		boolean	retval = false;
		
		if (cronjobexpression == null || cronjobexpression.isEmpty())
		{
			retval = false;
		}
		else
		{
			if (CronExpression.isValidExpression(cronjobexpression))
			{
				retval = true;
			}
			else
			{
				retval = false;
			}
		}
		
		return retval;
	}
	
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public BatchControlServlet() {
        super();
    }

    @Override
    public void init() throws ServletException {
        super.init();

		logger.info("======> BatchControlServlet.init()");
		logger.info("SOME LOG4J LOGGING LEVEL TEST FOR BATCH CONTROL SERVLET V 20150708 10:10 - WE TEST FATAL, ERROR, WARN, INFO, DEBUG");
		logger.fatal("LOG4J *FATAL* ERROR WARN INFO DEBUG LEVEL");
		logger.error("LOG4J FATAL *ERROR* WARN INFO DEBUG LEVEL");
		logger.warn("LOG4J FATAL ERROR *WARN* INFO DEBUG LEVEL");
		logger.info("LOG4J FATAL ERROR WARN *INFO* DEBUG LEVEL");
		logger.debug("LOG4J FATAL ERROR WARN INFO *DEBUG* LEVEL");

		logger.debug("\t\t\tgetClasspathString();");
		getClasspathString();

		logger.debug("\t\t\tServletContext ctx = getServletContext()");
      ServletContext ctx = getServletContext();
      Scheduler scheduler = null;

		logger.debug("\t\t\tfactory = (StdSchedulerFactory)ctx.getAttribute(QuartzInitializerServlet.QUARTZ_FACTORY_KEY);");
      // QuartzInitializerServlet sets this attribute. If it is absent, factory is null,
      // getScheduler throws NullPointerException inside the try, and no job is scheduled.
      StdSchedulerFactory factory = (StdSchedulerFactory)ctx.getAttribute(QuartzInitializerServlet.QUARTZ_FACTORY_KEY);

      try {
			logger.debug("\t\t\tscheduler = factory.getScheduler();");
        scheduler = factory.getScheduler();

		
			// UPDATE PULL BRICKVALUES
		  logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0 0/3 1/1 * ? * , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			// Seven-field Quartz expression (seconds, minutes, hours, day of month, month, day of
			// week, year) that fires at minute 0 of every third hour from midnight. The job name
			// is the prefix plus the cron text, the same form initBatchPullQuartzScheduler builds
			// from brick schedules.
			BlueLineJobs.scheduleCronJob("0 0 0/3 1/1 * ? *", "UPDATE_PULL_BRICKVALUES_0 0 0/3 1/1 * ? *", scheduler);

		  logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0 0/2 1/1 * ? * , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			BlueLineJobs.scheduleCronJob("0 0 0/2 1/1 * ? *", "UPDATE_PULL_BRICKVALUES_0 0 0/2 1/1 * ? *", scheduler);

			  logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0 0/1 1/1 * ? * , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			// Hourly at minute 0. The 2-hour and 3-hour jobs above fall on the same moments at
			// hours divisible by them; at 06:00, for example, all three fire.
			BlueLineJobs.scheduleCronJob("0 0 0/1 1/1 * ? *", "UPDATE_PULL_BRICKVALUES_0 0 0/1 1/1 * ? *", scheduler);

			
		  // update for once every 30 minutes
		  logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0/30 * * * ? , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			BlueLineJobs.scheduleCronJob("0 0/30 * * * ?", "UPDATE_PULL_BRICKVALUES_0 0/30 * * * ?", scheduler);

			// update for once every 20 minutes
			  logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0/20 * * * ? , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			// Fires at minutes 0, 20 and 40 of every hour.
			BlueLineJobs.scheduleCronJob("0 0/20 * * * ?", "UPDATE_PULL_BRICKVALUES_0 0/20 * * * ?", scheduler);
			
			// update for once every 15 minutes
			logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0/15 * * * ? , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			BlueLineJobs.scheduleCronJob("0 0/15 * * * ? ", "UPDATE_PULL_BRICKVALUES_0 0/15 * * * ? ", scheduler);

			// update for once every 10 minutes
			logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0/10 * * * ? , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			BlueLineJobs.scheduleCronJob("0 0/10 * * * ?", "UPDATE_PULL_BRICKVALUES_0 0/10 * * * ?", scheduler);

			// update for once every 5 minutes
			logger.debug("\t\t\tBlueLineJobs.scheduleCronJob(0 0/05 * * * ? , BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES, scheduler);");
			BlueLineJobs.scheduleCronJob("0 0/05 * * * ?", "UPDATE_PULL_BRICKVALUES_0 0/05 * * * ?", scheduler);


			// Runs after the fixed intervals, so a brick schedule whose text matches one of them
			// yields the same job name string as that fixed job.
			initBatchPullQuartzScheduler(scheduler);


			// The push batch's cron text comes from the properties file and is not passed through
			// isValidCronJobExpression before it is scheduled.
			String chronexpression = PropertiesFileReader.getInstance().getProperty("batch.update_push_brickvalues.cronexpression");
			   		
			BlueLineJobs.scheduleCronJob(chronexpression, BATCHNAMECONSTANTS.UPDATE_PUSH_BRICKVALUES, scheduler);
	      
			logger.info("CRON JOB [UPDATE_PUSH_BRICKVALUES] CONFIGURED VIA [batch.update_push_brickvalues.cronexpression] HAS THE EXPRESSION ["+chronexpression+"] STARTED - DEFAULT CRON EXPRESSION IS: \"0/50 * * * * ?\"");

						
			logger.debug("\t\t\t0 0 01,03,05,07,09,11,13,15,17,19,21,23 ??, BATCHNAMECONSTANTS.UPDATE_COLLECTED_DATAPOINTSVALUES, scheduler");
			// Fires at minute 0 of each odd hour, 01 through 23.
			BlueLineJobs.scheduleCronJob("0 0 01,03,05,07,09,11,13,15,17,19,21,23 ? * *", BATCHNAMECONSTANTS.UPDATE_COLLECTED_DATAPOINTSVALUES, scheduler);
			// Fires at minute 35 of every hour.
			BlueLineJobs.scheduleCronJob("0 35 0/1 ? * *", BATCHNAMECONSTANTS.CLEAN_FROMBRICKS_FILEDIR, scheduler);
			// Calibration pull and heartbeat both fire every two minutes, each under its own job
			// name.
			BlueLineJobs.scheduleCronJob("0 0/02 * * * ?", BATCHNAMECONSTANTS.CALIBRATION_PULL_BRICKVALUES, scheduler);
			BlueLineJobs.scheduleCronJob("0 0/02 * * * ?", BATCHNAMECONSTANTS.HEARTBEAT, scheduler);


			// Like the push job, the historical calculation schedule is taken straight from the
			// properties file, without the validity check used for brick schedules.
			String chronexpressionHistoCalc = PropertiesFileReader.getInstance().getProperty("batch.update_calc_histor_data.cronexpression");
			BlueLineJobs.scheduleCronJob(chronexpressionHistoCalc, BATCHNAMECONSTANTS.CALCUALTE_HISTORICAL_DATA, scheduler);
	      logger.info("CRON JOB [CALCUALTE_HISTORICAL_DATA] CONFIGURED VIA [batch.update_calc_histor_data.cronexpression] HAS THE EXPRESSION ["+chronexpressionHistoCalc+"] STARTED - DEFAULT CRON EXPRESSION IS: \"0 34 02 ? * *\"");


			// Same timing as the first pull interval: every third hour from midnight.
			BlueLineJobs.scheduleCronJob("0 0 0/3 1/1 * ? *", BATCHNAMECONSTANTS.PUBLISH_TO_FTP_SERVER, scheduler);

			// The preloads run only after all jobs are scheduled. All three read the property
			// preloadpullbrickjsonfiles, so one YES or NO switches them together.
			preloadPullBrickJsonFiles();
			preloadPushBrickJsonFiles();
			preloadPushBrickJsonFilesShortView();

		} catch (Exception ex) {
		    ex.printStackTrace();
		    logger.error("Exception while setting up the cron jobs: " + ex, ex);
		}
		logger.info("<====== BatchControlServlet.init()");
    }
    

	// schedules one pull job per distinct valid cron schedule of the bricks
	@SuppressWarnings("unchecked")
	protected void initBatchPullQuartzScheduler(Scheduler sched) throws Exception
	{
		BricksFacade bf	= new BricksFacade();
		// The cast needs the facade to return an ArrayList. Each entry is read only for its cron
		// schedule and its brick unique id.
		ArrayList<BricksDataObject> res	= (ArrayList<BricksDataObject>) bf.findDistinctCronSchedule();	
		for(int i = 0; i < res.size(); i++)
		{
			BricksDataObject expression = res.get(i);
			// Invalid or empty schedules are skipped without a log line.
			if (isValidCronJobExpression(expression.getCronschedule()))
			{
				logger.info("ADD [UPDATE_PULL_BRICKVALUES_"+expression.getBrickuniqueid()+"] TO CRON JOB LIST");
				try
				{
					// The job name is built from the schedule text, not the brick id, so bricks
					// that share a schedule share one name; the id appears only in the log lines.
					BlueLineJobs.scheduleCronJob(expression.getCronschedule(), "UPDATE_PULL_BRICKVALUES_"+expression.getCronschedule(), sched);
				}
				catch	(ObjectAlreadyExistsException	ex)
				{
					logger.info("["+"UPDATE_PULL_BRICKVALUES_"+expression.getBrickuniqueid()+"] CAN NOT BE ADDED TO CRON JOB LIST BECAUSE IT ALREADY EXISTS. WE IGNORE THIS EXCEPTION...");
				}				
			}
			
		}								
	}
    
	private void	preloadPullBrickJsonFiles()
	{
		logger.info("----> BatchControlServlet.preloadPullBrickJsonFiles()");
		String	preload = PropertiesFileReader.getInstance().getProperty("preloadpullbrickjsonfiles");
		// Accepts only YES or NO in any letter case. Any other value throws, and because this runs
		// inside init's try block, the error is logged there.
		if (preload.equalsIgnoreCase("YES"))
		{
			logger.debug("yes - preload Pull BrickJsonFiles()");
			
			BricksFacade	bf	= new BricksFacade();
			List<BricksDataObject>	bl	= bf.findAllPullBricks();
			
			Iterator<BricksDataObject> bl_it = bl.iterator();
			while (bl_it.hasNext())
			{
				BricksDataObject bdo = bl_it.next();
				
				CreateJsonFileForDataPull	pushit	= new CreateJsonFileForDataPull();
				//--------------------------------------------------------------
				//--- FULL JSON FILE
				//--------------------------------------------------------------
				String jsonfilename = "data_"+ new IDGenerator().comformIDToJS(bdo.getUniqueId())+".json";
				logger.debug("creating json file ["+jsonfilename+"] ");
				pushit.createMinMaxAvgDataJsonFile(bdo, jsonfilename);
				//--------------------------------------------------------------				
			}
			
		}
		else if (preload.equalsIgnoreCase("NO"))
		{
			logger.debug("no we do not preloadPullBrickJsonFiles()");
		}
		else
		{
			throw new RuntimeException("ERROR: property preloadpullbrickjsonfiles has the value ["+preload+"] but only YES | NO is accepted");
		}
		logger.info("<---- BatchControlServlet.preloadPullBrickJsonFiles()");
	}
	
	private void	preloadPushBrickJsonFiles()
	{
		logger.info("----> BatchControlServlet.preloadPushBrickJsonFiles()");
		// Reads the pull preload switch as well, so push preloading cannot be turned on or off
		// separately.
		String	preload = PropertiesFileReader.getInstance().getProperty("preloadpullbrickjsonfiles");
		if (preload.equalsIgnoreCase("YES"))
		{
			logger.debug("yes - preload Push BrickJsonFiles()");
			
			BricksFacade	bf	= new BricksFacade();
			List<BricksDataObject>	bl	= bf.findAllPushBricks();
			
			Iterator<BricksDataObject> bl_it = bl.iterator();
			while (bl_it.hasNext())
			{
				BricksDataObject bdo = bl_it.next();
				
				// Push bricks get the same min/max/avg file from the pull writer, under the same
				// data_ naming as pull bricks.
				CreateJsonFileForDataPull	pushit	= new CreateJsonFileForDataPull();
				//--------------------------------------------------------------
				//--- FULL JSON FILE
				//--------------------------------------------------------------
				String jsonfilename = "data_"+ new IDGenerator().comformIDToJS(bdo.getUniqueId())+".json";
				logger.debug("creating json file ["+jsonfilename+"] ");
				pushit.createMinMaxAvgDataJsonFile(bdo, jsonfilename);
				//--------------------------------------------------------------				
			}
			
		}
		else if (preload.equalsIgnoreCase("NO"))
		{
			logger.debug("no we do not preloadPushBrickJsonFiles()");
		}
		else
		{
			throw new RuntimeException("ERROR: property preloadpullbrickjsonfiles has the value ["+preload+"] but only YES | NO is accepted");
		}
		logger.info("<---- BatchControlServlet.preloadPushBrickJsonFiles()");
	}
	
	
	private void	preloadPushBrickJsonFilesShortView()
	{
		logger.info("----> BatchControlServlet.preloadPushBrickJsonFilesShortView()");
		String	preload = PropertiesFileReader.getInstance().getProperty("preloadpullbrickjsonfiles");
		if (preload.equalsIgnoreCase("YES"))
		{
			logger.debug("yes - preload Push BrickJsonFiles()");
			
			BricksFacade	bf	= new BricksFacade();
			List<BricksDataObject>	bl	= bf.findAllPushBricks();
			
			Iterator<BricksDataObject> bl_it = bl.iterator();
			
			BricksValueFacade	bvf	= new BricksValueFacade();
			while (bl_it.hasNext())
			{
				BricksDataObject bdo = bl_it.next();
				
				// Active (status 1) type "01" bricks get the digital two-hour window file and
				// other active types the non-digital one, while status -1 is skipped. Any other
				// status, 0 included, throws and stops the preload for all later bricks.
				if (bdo.getStatus() == 1 && bdo.getBricktype().equals("01"))
				{
					// This name is built only for the log line; the writer receives the brick
					// itself.
					String	jsonfilename	= "data_pushevent_"+ new IDGenerator().comformIDToJS(bdo.getBrickuniqueid())+".json";
					
					logger.debug("creating small windows timeframe json file ["+jsonfilename+"] ");
					
					CreateJsonFileForDataPushEvent	pushit	= new CreateJsonFileForDataPushEvent();			
					pushit.create2HoursWindowPushDigitalDataJsonFile(bdo);
				}
				else if (bdo.getStatus() == 1 && !bdo.getBricktype().equals("01"))
				{
					String	jsonfilename	= "data_pushevent_"+ new IDGenerator().comformIDToJS(bdo.getBrickuniqueid())+".json";
					
					logger.debug("creating small windows timeframe json file ["+jsonfilename+"] ");

					CreateJsonFileForDataPushEvent	pushit	= new CreateJsonFileForDataPushEvent();			
					pushit.create2HoursWindowPushDataJsonFile(bdo);
				}
				else if (bdo.getStatus() == -1)
				{
					// inactive bricks are skipped
				}
				else
				{
					throw new RuntimeException("ERROR: THIS BRICK TYPE IS PUSH AND ACTIVE - BUT IT MUST BE EITHER ANALOG OR DIGITAL");
				}
				
			}
			
		}
		else if (preload.equalsIgnoreCase("NO"))
		{
			logger.debug("no we do not preloadPushBrickJsonFiles()");
		}
		else
		{
			throw new RuntimeException("ERROR: property preloadpullbrickjsonfiles has the value ["+preload+"] but only YES | NO is accepted");
		}
		logger.info("<---- BatchControlServlet.preloadPushBrickJsonFilesShortView()");
	}		
	

	/**
	 * Does get related operations.
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             the IO exception
	 */
	protected synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		// The method is synchronized, so GET requests are served one at a time. It reads
		// source_url only to log it and writes nothing to the response.
		logger.debug("Inside BatchControlServlet...");

		// Get the source URL from the request
		
		String sourceURL = request.getParameter("source_url");
		logger.debug("Scraper recieved Source URL : " + sourceURL);
		
		logger.debug("Leaving ScraperServlet...");
		
	}


	public String getClasspathString() 
	{		
	    StringBuffer classpath = new StringBuffer();
		logger.debug("=======================================================================================================================================================");
		logger.debug("PRINT OUT SYSTEM PROPERTIES 2  START ==================================================================================================================");
		logger.debug("=======================================================================================================================================================");
	    // Falls back to the system class loader when getClassLoader returns null. Nothing is
	    // appended to the buffer, so the method's effect is the debug logging, and init ignores
	    // the returned value.
	    ClassLoader applicationClassLoader = this.getClass().getClassLoader();
	    if (applicationClassLoader == null)
	    {
	      applicationClassLoader = ClassLoader.getSystemClassLoader();
	    }
	    logger.debug("applicationClassLoader " + applicationClassLoader);

		logger.debug("=======================================================================================================================================================");
		logger.debug("PRINT OUT SYSTEM PROPERTIES 2  START ==================================================================================================================");
		logger.debug("=======================================================================================================================================================");
	    	    
	    return classpath.toString();
	}

}
