/*
 * Triggers readouts of active pull-type bricks, either by writing one-wire read command files into
 * the outgoing directory or, in simulation mode, by calling a configured CGI URL. The constructor
 * loads every brick through BricksFacade and keeps only pull bricks with status 1 in pullbricks,
 * which processBatchrequest then walks. In simulation mode each brick's last stored value and
 * standard deviation go to the CGI. Otherwise a brick is handled only when its cron schedule
 * equals the job's, and prepareXBeeCommand picks a base-station file, an XBee radio file, an ADC
 * request or nothing from the port id and brick id format. Attempt and success counters form the
 * returned result.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.servlets.batch.ScreenScraperJobDataObject;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.sensors.xbee.facade.XBeeFileFacade;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.jalmefen.util.global.dto.BricksValueStdDevDataObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 
 * For pull bricks a readout has to be triggered so that a value for the requested id is provided.
 */
public class UpdatePullBrickValues 
{
	
	private static Logger logger = Logger.getLogger(UpdatePullBrickValues.class);
	
	/**
	 * Filled once by the constructor and replaceable through setPullBricks; processBatchrequest
	 * reads it on every call without reloading from the database.
	 */
	private List<BricksDataObject> pullbricks = new ArrayList<BricksDataObject>();

	/**
	 * constructor - loads all active pull bricks
	 */
	public UpdatePullBrickValues()
	{
		logger.info("----> UpdatePullBrickValues.UpdatePullBrickValues()");
		List<BricksDataObject> res = loadAllBricksFromFacade();
		Iterator<BricksDataObject> res_it = res.iterator();
		while (res_it.hasNext()) 
		{
		  BricksDataObject bdo = res_it.next();
		  // Both conditions must hold: a pull brick with any status other than 1 is dropped here
		  // and is never triggered.
		  if ((bdo.getPushpull().equals("pull")) && (bdo.getStatus()==1))
		  {
		   pullbricks.add(bdo);
		  }
		}
		logger.info("total brickss read from db: "+getPullBricks().size());
		logger.info("<---- UpdatePullBrickValues.UpdatePullBrickValues()");
	}

	
	
	
	
	/** 
	 * loads all bricks from the database
	 */
	private List<BricksDataObject> loadAllBricksFromFacade() 
	{
		logger.info("--> UpdatePullBrickValues.loadAllBricksFromFacade()");
		BricksFacade bf = new BricksFacade();
		List<BricksDataObject> allb = bf.findAllBricks();
		logger.info("<-- UpdatePullBrickValues.loadAllBricksFromFacade()");

		return allb;
	}
	
	

	/**
	 *
	 *  triggers a readout for every pull brick whose cron schedule matches the job
	 *  (or kicks the CGI script in simulation mode)
	 */
	public BatchRunResultDataObject processBatchrequest(ScreenScraperJobDataObject job)
	{
		logger.info("----> UpdatePullBrickValues.processBatchrequest()");
		int runcounter = 0;
		int successcounter = 0;
		List<BricksDataObject> pull = getPullBricks(); 

		logger.trace("# found number of bricks: "+pull.size());
		Iterator<BricksDataObject> pull_it = pull.iterator();
		while (pull_it.hasNext()) 
		{
		  BricksDataObject brick = pull_it.next();
		  //only process pull bricks
		  if (brick.getPushpull().equals("pull")) 
		  {
			  logger.info("#");
			  logger.info("# "+brick.getUniqueId()+" is a pull brick ");
			  
			  // The property is read again for each brick rather than once per run.
			  boolean isSimulation = PropertiesFileReader.getInstance().getPropertyAsBoolean("simulate.pullbricks");
			  logger.info("# is this a simulation: "+isSimulation);
			  logger.info("# is this a simulation: check property simulate.pullbricks");
			  logger.info("#");

			  boolean successful = false;
			  if (isSimulation)
			  {
				  	logger.info("# It is a simulation");

				  	//get the brick (last) value from the database
				  	String techid  = brick.getUniqueId();
				  	BricksValueFacade bvf = new BricksValueFacade();
				  	BricksValueDataObject bvdo = bvf.findLastBrickValueForBrick(techid);
				  	
				  	//calculate the parameter setting to pass them to the CPP code
				  	String param1 = brick.getBrickuniqueid();
				  	// The last stored reading becomes param2. The standard deviation of the
				  	// brick's values becomes param3 and the brick type becomes param4.
				  	String param2 = bvdo.getReadingvalue().toString();
				  	
				  	BricksValueStdDevDataObject stddev = bvf.calculateStdDevOfBrickValuesForBrick(techid);
				  	logger.info("# standard deviation (StdDev) "+stddev.getStddev());
				  	String param3 = ""+stddev.getStddev();
				  	String param4 = brick.getBricktype().toString();
				  	
					logger.info("# prepare to kick CGI script");
				  	successful = isKickBrickPortIDViaCGISuccessful(param1, param2, param3, param4);
				  	// In simulation mode every pull brick counts as a run. A connection error is
				  	// not counted, because the kick method rethrows it as a RuntimeException that
				  	// leaves this loop.
				  	runcounter++;
				    logger.info("# is this Kick successful: "+successful);
				} else
				{
					String cronExprssion = job.getCronExpression();
					String cronOfAnBrick = brick.getCronschedule();
					//only if the cron setting the brick and the Jobs are the same a readout will be tiggered 
					if (cronExprssion.compareTo(cronOfAnBrick)==0)
					{

						  //notify the XBE
						  try
						  {
							prepareXBeeCommand(brick);
						    successful = true;
						    runcounter++;
						  } catch (Exception ire)
						  {
							ire.printStackTrace();
							logger.error("ERROR WHILE PREP XBEE COMMAND: "+ire);
							successful = false;
							runcounter++;
						  }
						  
						  //pause one second between commands
						  try 
						  {
							// Runs after every cron-matched brick, successful or not, so a run
							// with three matching bricks takes at least three seconds.
							Thread.sleep(1000);
						  } catch (InterruptedException ire)
						  {
							ire.printStackTrace();
						  }
					}
				}

			  if (successful) 
			  {
				  successcounter++;
				  logger.debug("# call to pull bick ["+brick.getBrickuniqueid()+"] successful placed");
			  }
			  else 
			  {
				  logger.debug("# call to pull bick ["+brick.getBrickuniqueid()+"] not successful");
			  }
		  }
		}
		
		BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES);
		retval.setTotal(runcounter);
		retval.setCountsuccessful(successcounter);
		// Failures are attempts minus successes; skipped non-matching bricks appear in neither
		// count.
		retval.setCountfailed(runcounter - successcounter);
				
		logger.info("<---- UpdatePullBrickValues.processBatchrequest()");

		return retval;
	}
	

	
	
	/**
	 *  notify the XBee
	 */
	private void prepareXBeeCommand(BricksDataObject brick)
	{
		 logger.info("--> UpdatePullBrickValues.prepareXBeeCommand("+brick+")");
		 String brickidRaw = brick.getBrickuniqueid();
		 //one-wire port
		  if (brick.getBrickportid().equals("OW"))
		  {
			  // if you get something like: 0013a200400a4a0a_28040F0105000017 
			  //- the first 16 are the XBEE address and the next onees are the Onewire(28) sensor bus addsress...submit the request to one-wire ports
			  if (brickidRaw.length()=="0013a200400a4a0a_28040F0105000017".length())
			  {
			     writeRequestFileForXBeeRadio(brick);
			  } 
				  else
			  if ((brickidRaw.length()=="BASESTATION_28-00000460d5b1".length()) && (brickidRaw.startsWith("BASESTATION_")))
			  {
				  writeRequestFileForBaseStation(brick);
			  } else 
			  {
					logger.error("ERROR: FORMAT OF THE BRICK NOT CORRECT - EXPECT SOMETHING LIKE 0013a200400a4a0a_28040F0105000017 OR BASESTATION_28-00000460d5b1 BUT IS ["+brickidRaw+"]");
					throw new RuntimeException("ERROR: THE BRICK ID SHOULD CONSIST OF XBEE ADDRESS + _ + OW SENSOR ADDRESS BUT IS: ["+brickidRaw+"] CHECK THE FORMAT OF THE ADDRESS");					
			  }
		  } else
		  {
			// The tests run in order, so a port id containing E or D counts as an input port even
			// if it also contains F or B.
			if ( (brick.getBrickportid().contains("E")) ||
				 (brick.getBrickportid().contains("D")) )
			{
				//input port - nothing to send
				logger.debug("its a OI port");
			} else if ( (brick.getBrickportid().contains("F")) && ( (brick.getBricktype().equals("AN")) || (brick.getBricktype().equals("AD")) ) )
			{
				XBeeFileFacade xf = new XBeeFileFacade();
				xf.sendRADC(brickidRaw);
				
			} else if (brick.getBrickportid().contains("B"))
			{
				logger.debug("its an output port");
			}
			else
			{
				logger.error("ERROR: THE PORT TYPE ["+brick.getBrickportid()+"] IS NOT SUPPORTED - PROGRAM IT!!!");
				throw new RuntimeException("ERROR: THE PORT TYPE ["+brick.getBrickportid()+"] IS NOT SUPPORTED - PROGRAM IT!!!");
			}
		  }
		  logger.info("<-- UpdatePullBrickValues.prepareXBeeCommand("+brick+")");
    }


	
	/**
	 * mostly code-duplication with writeRequestFileForXBeeRadio()
	 * @param brick
	 */
	private void writeRequestFileForBaseStation(BricksDataObject brick)
	{
		String filename = "BATCH_PULL__";
		String brickidRaw = brick.getBrickuniqueid(); //BASESTATION_28-00000460d5b1
		
		//first check if the format is correct
		if (!brickidRaw.startsWith("BASESTATION"))
		{
			logger.error("ERROR: IT SHOULD BE A REQUEST FOR THE BASESTATION BUT THE ADDRESS DOES NOT START WITH BASESTATION... CHECK THIS ["+brickidRaw+"]");
			throw new RuntimeException("ERROR: IT SHOULD BE A REQUEST FOR THE BASESTATION BUT THE ADDRESS DOES NOT START WITH BASESTATION... CHECK THIS ["+brickidRaw+"]");			
		}
		//now built correct base station key
		String buid = "BASESTATION";
		String selectedcommand = "readOW";
		//the one-wire sensor address after the "BASESTATION_" prefix
		String parameter = brickidRaw.substring("BASESTATION_".length(),brickidRaw.length());
		String correlId = createCorrelationId();
		// The name looks like BATCH_PULL__BASESTATION__CORR_<correlation id>__<new id>.txt. The
		// directory property is prepended below with no separator added.
		filename=filename+buid+"__CORR_"+correlId+"__"+new IDGenerator().getNewID()+".txt";

		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick");
		pathfilename=pathfilename+filename;
	    logger.debug("send command by writing file into  "+pathfilename);
	    //write the current UTC tiemstamp
	    String tsnowstr = TimeStampProducer.createTimestampWithTimeZoneUTC();
	    logger.debug("tsnowstr "+tsnowstr);
		
	    //build the content
	    String content = buid+"\t"+selectedcommand+"\t"+parameter+"\t"+correlId+"\t"+tsnowstr;
	    FileMonitorSingleton fm = FileMonitorSingleton.getInstance();
	    // The result of createFileAsEvent is not returned, so processBatchrequest marks the brick
	    // successful as soon as this method returns without throwing.
	    fm.createFileAsEvent(pathfilename,content);
	}
	
	
	/**
	 * writes a one-wire read request for a brick attached to an XBee radio
	 */
	private void writeRequestFileForXBeeRadio(BricksDataObject brick)
	{
		String filename = "BATCH_PULL__";
		String brickidRaw = brick.getBrickuniqueid();
		
		String buid = brick.obtainXBeeAddress();
		
		String selectedcommand = "readOW";
		//the one-wire sensor address after the XBee address and the separator
		String parameter = brickidRaw.substring(17,brickidRaw.length());
		String correlId = createCorrelationId();
			
		// The file layout matches the base-station request, but the sender field and file name
		// carry the XBee address from obtainXBeeAddress instead of BASESTATION.
		filename=filename+buid+"__CORR_"+correlId+"__"+new IDGenerator().getNewID()+".txt";

		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick");
		pathfilename=pathfilename+filename;
	    logger.debug("send command by writing file into  "+pathfilename);
	    //write the current UTC tiemstamp
	    String tsnowstr = TimeStampProducer.createTimestampWithTimeZoneUTC();
	    logger.debug("tsnowstr "+tsnowstr);
		
	    //build the content
	    String content = buid+"\t"+selectedcommand+"\t"+parameter+"\t"+correlId+"\t"+tsnowstr;
	    FileMonitorSingleton fm = FileMonitorSingleton.getInstance();
	    fm.createFileAsEvent(pathfilename,content);
	}
	

	/**
	 * create a new correlation id
	 * @return
	 */
	private String createCorrelationId()
	{
	   String retval = new IDGenerator().createCorrelationID();
	   return retval;
	}

	

	/**
	 * Appends the brick id directly to the configured urlcallpullbricks value, so that property
	 * must already end with whatever the CGI expects before the id. Returns true when any response
	 * line matches; malformed URLs and I/O errors become a RuntimeException.
	 */
	public boolean isKickBrickPortIDViaCGISuccessful(String brickuniqueID)
	{				
		boolean retval = false;
		BufferedReader in = null;
		try 
		{
			String url = PropertiesFileReader.getInstance().getProperty("urlcallpullbricks");
			
			logger.debug("KICK CPP CODE BY USING URL: "+url+brickuniqueID);

			URL myURL = new URL(url+brickuniqueID);
			URLConnection myURLConnection = myURL.openConnection();

			myURLConnection.connect(); 
			in = new BufferedReader(
			                            new InputStreamReader(
			                            myURLConnection.getInputStream()));

			String inputLine="";
			   while ((inputLine = in.readLine()) != null)
			   {
				   inputLine = inputLine + inputLine;
				   // The line is joined with itself before the test; one matching line is enough,
				   // and later lines never reset the flag.
				   if ( inputLine.contains("Parameter 1:"+brickuniqueID) )
				   {
					   retval = true;
				   }
			   }
			in.close();

			logger.debug(inputLine);
			Object obj = myURLConnection.getContent();
			logger.debug(obj);
		}
		catch (MalformedURLException e) {
			throw new RuntimeException("ERROR: KICKING PULL CPP CODE NOT SUCCESSFUL");
		}catch (IOException e1) {
			throw new RuntimeException("ERROR: KICKING PULL CPP CODE NOT SUCCESSFUL");
		}finally {
			// closeQuietly handles the exception path. On the normal path the reader is already
			// closed, and closing a BufferedReader again has no effect.
			IOUtils.closeQuietly(in);
		}
		return retval;
	}
	

	/**
	 * Call the CPP code to read the Brick id
	 * @param brickuniqueID
	 * @param lastvalue
	 * @param stddev
	 * @param type
	 */
	protected boolean isKickBrickPortIDViaCGISuccessful(String brickuniqueID,String lastvalue,String stddev, String type)
	{
		logger.debug("---> UpdatePullBrickValues.isKickBrickPortIDViaCGISuccessful("+brickuniqueID+", "+lastvalue+", "+stddev+", "+type+")");
		boolean retval = false;
		BufferedReader in = null;
		try 
		{
			String url = PropertiesFileReader.getInstance().getProperty("urlcallpullbricks");
			
			// The brick id follows the base URL directly, and the other three values are appended
			// unencoded as param2 to param4. For example, last value 21.5, deviation 0.3 and type
			// AN give <url><id>&param2=21.5&param3=0.3&param4=AN.
			String callingUrl = url+brickuniqueID+"&param2="+lastvalue+"&param3="+stddev+"&param4="+type;
			logger.debug("KICK CPP CODE FOR BRICK ["+brickuniqueID+"] BY USING URL: "+callingUrl);

			URL myURL = new URL(callingUrl);
			URLConnection myURLConnection = myURL.openConnection();

			myURLConnection.connect(); 
			in = new BufferedReader(
			                            new InputStreamReader(
			                            myURLConnection.getInputStream()));

			String inputLine="";
			   while ((inputLine = in.readLine()) != null)
			   {
				   inputLine = inputLine + inputLine;
				   // This uses the same success test as the one-argument variant: any line
				   // containing Parameter 1: plus the brick id sets the result to true.
				   if ( inputLine.contains("Parameter 1:"+brickuniqueID) )
				   {
					   retval = true;
				   }
			   }
			in.close();

			logger.debug(inputLine);
			Object obj = myURLConnection.getContent();
			logger.debug(obj);
		    logger.debug("<--- UpdatePullBrickValues.isKickBrickPortIDViaCGISuccessful("+brickuniqueID+", "+lastvalue+", "+stddev+", "+type+")");

		}// end of try block
		catch (MalformedURLException e) {
			throw new RuntimeException("ERROR: KICKING PULL CPP CODE NOT SUCCESSFUL");
		}catch (IOException e) {
			throw new RuntimeException("ERROR: KICKING PULL CPP CODE NOT SUCCESSFUL");
		}finally {
			IOUtils.closeQuietly(in);
		}
	   logger.debug("<--- UpdatePullBrickValues.isKickBrickPortIDViaCGISuccessful("+brickuniqueID+", "+lastvalue+", "+stddev+", "+type+")= "+retval);
	    return retval;

	}
	
	
	/**
	 * @return the pullbricks
	 */
	public List<BricksDataObject> getPullBricks() 
	{
		// Returns the field itself, so callers that change the list change what the next batch run
		// processes.
		return pullbricks;
	}


	/**
	 * @param bricks the pullbricks to set
	 */
	public void setPullBricks(List<BricksDataObject> bricks) 
	{
		// Installs the list as given, without the pull and status filtering the constructor
		// applies.
		this.pullbricks = bricks;
	}

	
	
}
