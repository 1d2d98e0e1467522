/*
 * Builds chart files for every brick that is published to a configured SFTP server, writes them
 * into the upload folder, sends the changed ones over SFTP and then purges old entries from that
 * folder. processFTPServerCopyRequest drives a run: createFilesAndBulishToFTPServer walks the
 * servers and their bricks, createFilesIn produces histogram or time-weight files plus a value
 * chart, and transferFilesToFTPServer compares each file with the newest snapshot folder for that
 * brick and server before uploading it. The upload folder returned by obtainFTPUploadFolder is the
 * shared state: the generators write into it, the comparison reads from it, snapshots are created
 * under it and the purge deletes from it. JavaScript output is filled in from templates in the js
 * folder under the docroot property.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;
import com.tortario.serverside.hibernate.facade.FTPServerFacade;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jalmefen.sensors.businesslogic.HistogramCalculator;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.json.TransformDataToJasonFileFormat;
import com.jalmefen.sensors.servlets.batch.ScreenScraperJobDataObject;
import com.jalmefen.sensors.util.FileHandler;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.comperator.FileCreatedTimeStampNewestFirstComperator;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksDataPublishedOnFTPServer;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.jalmefen.util.global.dto.BricksValueStatistic01BucketDataObejct;
import com.jalmefen.util.global.dto.BricksValueStdDevDataObject;
import com.jalmefen.util.global.dto.FTPServerBrickListDataObject;
import com.jalmefen.util.global.dto.HistoGramDataObject;
import com.jalmefen.util.global.dto.HistoGramWrapperDataObject;
import com.jalmefen.util.global.dto.JSONBrickValueDataTimeSeries;
import com.jalmefen.util.global.dto.JSONHistgramDataObject;
import com.jalmefen.util.global.dto.JSONSimpleHistgramDataObject;

import flexjson.JSONSerializer;
import flexjson.transformer.DateTransformer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Holds no instance state besides the static loggers; the methods build their own facades and read
 * the configuration anew on each call, so one instance can serve repeated runs.
 */
public class FTPServerBatchImpl implements Serializable
{   //<f>
	private static final long serialVersionUID = 4918240188367884611L;

	private static Logger logger = Logger.getLogger(FTPServerBatchImpl.class);
	
	/**
	 * Named log4j logger that receives the transfer decisions and upload outcomes apart from the
	 * class logger, so these lines can be routed to their own appender by configuration.
	 */
	private static Logger loggerFTP = Logger.getLogger("ftpTransferLogger");


	/**
	 * <f>
	 * @param: job <f>
	 * @return BatchRunResultDataObject <f>
	 */
	public BatchRunResultDataObject processFTPServerCopyRequest(ScreenScraperJobDataObject job)
	{    //<m>
		logger.info("----> FTPServerBatchImpl.processFTPServerCopyRequest()");
		long start = System.currentTimeMillis();

		boolean success = false;
		// The result names the publish batch; the outcome of the whole run is recorded as a single
		// unit below.
		BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.PUBLISH_TO_FTP_SERVER);
		
		
		// All servers and bricks are folded into one boolean, so total is 1 and exactly one of
		// successful or failed is set, however many files were involved. A RuntimeException thrown
		// during generation or transfer is not caught here and ends the request without a result.
		success = createFilesAndBulishToFTPServer();
		
		if(success)
		{
		   retval.setTotal(1);	
		   retval.setCountsuccessful(1);
		}
		else
		{   //<f>
		   retval.setTotal(1);
		   retval.setCountfailed(1);	
		}	
		
		// The purge runs after publishing whether it succeeded or not. The property holds a count
		// followed by a unit letter such as 2d or 10h; deleteFilesOlderThanFromDir logs and
		// swallows its own errors, so a missing or malformed value does not stop the result from
		// being returned.
		String olderTHan = PropertiesFileReader.getInstance().getProperty("deletefilesfrom.ftpuploadroot.olderthan");
		deleteFilesOlderThanFromDir(olderTHan, obtainFTPUploadFolder());
		
		long end = System.currentTimeMillis();
		long dif = end - start;
		// Duration in milliseconds covers file generation, the uploads including the five-second
		// pause after each file, and the purge.
		retval.setTimeduration(dif);
		
		logger.info("<---- FTPServerBatchImpl.processFTPServerCopyRequest()");
		
		return retval;
		
	}   //</m>

	public boolean createFilesAndBulishToFTPServer()
	{    //<m>
		 boolean retval = false;
		 
		 
		 FTPServerFacade ftps = new FTPServerFacade();
		 // Each entry is one server together with the bricks to publish to it; a brick listed for
		 // two servers has its files regenerated and compared once per server.
		 ArrayList<FTPServerBrickListDataObject> ftpJobList = ftps.findAllFTPServersWihtTheirBricks();
		 
	     String docroot = PropertiesFileReader.getInstance().getProperty("docroot");
	      // isPresentationWarDeployed throws when the docroot property is missing, which aborts
	      // the whole run; when docroot is set but is not an existing directory, the process
	      // working directory is used instead.
	      if(!isPresentationWarDeployed())
		  {
			docroot = System.getProperty("user.dir");
		  }
		 
		 
		 // Starts true so that an empty server list, or servers without bricks, counts as success.
		 boolean isAllTransferred = true;
		 for(int g = 0; g < ftpJobList.size(); g++)
		 {   //<f>
			FTPServerBrickListDataObject aServer = ftpJobList.get(g);
			
			ArrayList<BricksDataPublishedOnFTPServer> pBrickList = aServer.getPublishedBricksList();
			
			for(int h = 0; h < pBrickList.size(); h++)
			{   //<f>
			   BricksDataPublishedOnFTPServer publishBrick = pBrickList.get(h);
			   ArrayList<String> createdFiles = createFilesIn(docroot, publishBrick);
			   // The transfer call stands left of && so it runs for every brick even after an
			   // earlier failure; with the operands swapped, the short circuit would skip all
			   // later transfers once one had failed.
			   isAllTransferred = transferFilesToFTPServer(aServer, createdFiles, publishBrick) && isAllTransferred;
			}   //</f>
			
		 }   //</f>
		 retval = isAllTransferred;
		
		return retval;
	}    //</m>
	



	/**
	 * Returns true only when every file of the brick was either unchanged or uploaded
	 * successfully.
	 */
	private boolean transferFilesToFTPServer(FTPServerBrickListDataObject targetServer, ArrayList<String> filesToTransfer, BricksDataObject publishBrick)
	{    //<m>
		 boolean retval = true;
		 loggerFTP.info("PREPARE FILE TRANSFER OF [" + filesToTransfer.size() +"] DIFFERENT FILES");
		 
		 //PLACE WHERE THE PREVIOUS UPLOAD OF THIS BRICK TO THIS SERVER IS HOUSED
		 String nameOfNewestFTPUploaededFOlder = lastCreatedFTPUploadFolderFortBrick(publishBrick, targetServer);
		 // CREATE THE SUB FOLDER 'now' - CLEAN THE FILENAMES
		 
		 String trgtDIR = prepareTransferredDir(publishBrick, targetServer);  //NAME IS BUILD ON THE ID OF THE BRICK, __, THE ID OF THE SERVER, __ AND THEN THE TIME is UTC
		
		
		 // The previous snapshot folder is looked up before the new timestamped one is made, so
		 // the comparison sees the last run's copies and not the empty folder just created. The
		 // generators return a mix of bare names and absolute paths; stripping them to bare names
		 // lets every file be addressed relative to the upload folder.
		 ArrayList<String> cleanFileNames = cleanFileNamesToTransfer(filesToTransfer);
		 
		 // Every file, uploaded or not, is followed by a five-second pause, so a brick with six
		 // files adds at least thirty seconds to the run.
		 for(int f = 0; f < cleanFileNames.size(); f++)
		 {  //<f>
		    String fileToSend = cleanFileNames.get(f);
		    
		    //if unchanged, do not upload, but copy to 'now' dir
		    //if changed upload to SFTP host
		    
		    // WARNING Content MAY be the same but TEMPLATE and DATE VER MIGHT BE DIFFERENT
		    boolean hasFileChanged = isCurrentFileChangedToPreviousFile(nameOfNewestFTPUploaededFOlder, fileToSend);
		    
		    // Starts true so that an unchanged file, which is not uploaded, still counts as done
		    // and is copied into the new snapshot; each snapshot thus holds the brick's full file
		    // set, and only the newest one is needed for the next comparison.
		    boolean isTransferred = true;
		    if(hasFileChanged)
		    {  //<f> UPLOAD IT TO THE FTP SERVER
              // sendFileToSFTPServer reports a failed connection or upload as false, but throws
              // for a null or empty name, a null server or a missing user, and such an exception
              // ends the whole run.
              isTransferred = sendFileToSFTPServer(obtainFTPUploadFolder() + fileToSend, targetServer);
		    }//</f>
		    else
		    { //<f>write out that the file did not cahnge - hence we do NOT copy it to the SFTP server
		      loggerFTP.info("FILE [" + obtainFTPUploadFolder() + fileToSend+ "] DID NOT CHANGE - NO TRANSFER TO HOST");	
		    }//</f>
		 
		 
		    //copy the file also to the now erected FTPUploaddirNow - not when the upload failed, so that the next run uploads it again
		    if(isTransferred) FileHandler.copyFile(obtainFTPUploadFolder() + fileToSend, trgtDIR + System.getProperty("file.separator") + fileToSend);
		    // Once any file fails the method returns false, yet the loop still handles the
		    // remaining files.
		    retval = retval && isTransferred;
		 
		    //pause five seconds before the next file
		    sleep(5000);
		    
		    
		 }  //</f>
		 return retval;
	}    //</m>


	/**
	 * <f>
	 * @param le nameOfNewestFTPUploaededFOlder
	 * @param le fileToCompare <f>
	 * @return boolean: true if something are different between the files, else false <f>
	 */
	private boolean isCurrentFileChangedToPreviousFile(String nameOfNewestFTPUploaededFOlder, String fileToCompare)
	{    //<m>
		 logger.info("---> isCurrentFileChangedToPreviousFile( " + nameOfNewestFTPUploaededFOlder + ", " + fileToCompare +")");
		 
		 // Defaults to changed, so every path that cannot prove equality (no earlier snapshot, a
		 // missing new file, an exception) leads to an upload.
		 boolean retval = true; //mean the are divergent we do NOT skip
         try
         {    //<f>
         
         // The previous copy is looked up in the snapshot subfolder under the same bare name. With
         // no earlier snapshot the folder name is null and the path contains the segment null,
         // which normally does not exist, so the file counts as changed.
         String preFileName = obtainFTPUploadFolder()+nameOfNewestFTPUploaededFOlder+System.getProperty("file.separator")+fileToCompare;
         File previousFile = new File(preFileName);
         if(!previousFile.exists() || previousFile.isDirectory())
         {  //<f> something wrong - like the last saved SubDir does not put files in
        	logger.info("File comparison does not work as file [" + preFileName + "] DOES NOT EXIST. IT MIGHT WE RUN THE FIRST TIME");
         }   //</f>
         else
         {  //<f>OK, the old File does exist
        	//get the new one for checking
        	String newlyCreated = obtainFTPUploadFolder() + fileToCompare;
        	File newlyCFile = new File(newlyCreated);
        	
            if((!newlyCFile.exists()) || newlyCFile.isDirectory())
            {  //<f> we courd NOT find the file that was just created in the last jumpstart of the cruncher
        	   logger.error("ERROR: File comparison of file [" + preFileName + "] and [" + newlyCreated + "] NOT POSSIBLE AS THE LATTER DOES NOT EXIST!!!");
            }  //</f>
            else
            {   //<f> compare both files on the string level
            	
            	//first we compare the length - if the are same we assume stuff is same and check further, else we KNOW
            	//the do differ
            	long lengthNew = newlyCFile.length();
            	long lengthPre = previousFile.length();
            	
            	// Different sizes settle the question without hashing; only equal sizes lead to
            	// comparing MD5 digests of both files, and only identical digests mark the file
            	// unchanged. Example: sizes 2048 and 2050 return true at once.
            	if(lengthNew == lengthPre)
            	{  //<f>
              	   String md5New = md5HashOfFile(newlyCreated);
              	   String md5previous = md5HashOfFile(preFileName);
              	   if(md5New.compareTo(md5previous) == 0) retval = false;
            	}  //</f>
            	else
            	{   //<f>
            		retval = true; // they are DIFFERENT
            		
            	}   //</f>
            }   //</f>
         }   //</f>
         
         
         }catch(Exception ex)
         {   //<n>
        	 // An exception leaves retval at true, so the file is uploaded.
        	 logger.error("ERROR: FTPUPLoad File comparison of file [" + fileToCompare + "] and with older SubDir[" + nameOfNewestFTPUploaededFOlder + "] NOT POSSIBLE AS EXCEPTION OCCURED", ex);
        	 ex.printStackTrace();
         }   //</n>
		 
		 logger.info("<--- isCurrentFileChangedToPreviousFile( " + nameOfNewestFTPUploaededFOlder + ", " + fileToCompare +") return= " + retval);
		 return retval;
	}    //</m>


	/**
	 * Returns the MD5 digest of the file's content as lowercase hexadecimal, or an empty string if
	 * any step throws. The file is read as text with the platform charset and encoded back with
	 * getBytes, so the digest is taken over that round-tripped text rather than over the raw
	 * bytes.
	 */
	private String md5HashOfFile(String filename)
	{    //<m>
		String retval = "";
		
		try
		{   //<f>
			FileInputStream fInputStream = new FileInputStream(filename);
			String asStream = IOUtils.toString(fInputStream);
			fInputStream.close();

			MessageDigest m = MessageDigest.getInstance("MD5");

            m.reset();
            m.update(asStream.getBytes());
            byte[] digest = m.digest();
            // Signum 1 makes the digest read as a positive number, so no minus sign appears when
            // its top bit is set.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);
            
            // toString(16) drops leading zeros, so this pads to the 32 hex digits of a 128-bit
            // digest; a digest whose first byte is 0x0a yields 31 digits and gets one leading
            // zero.
            while(hashtext.length() < 32 ){
              hashtext = "0"+hashtext;
            }
            retval = hashtext;
		}   //</f>
		catch(Exception es)
		{   //<n>
			logger.error("ERROR: MD5 calc can not work for file [" + filename + "] AS an EXCEPTION occured", es);
		}   //</n>
		
		return retval;
	}    //</m>


	/**
	 * <f>
	 * @param le bdo: BricksDataObject
	 * @param le targetServer: the server the folder was uploaded to <f>
	 * @return String: The name of the youngest subfolder in the ftpuploadroot folder <f>
	 */
	private String lastCreatedFTPUploadFolderFortBrick(BricksDataObject bdo, FTPServerBrickListDataObject targetServer)
	{    //<m>
		// Finds the snapshot folder from the latest earlier upload of this brick to this server,
		// or null when there is none, as on the first run for the pair.
		logger.info("---> lastCreatedFTPUploadFolderFortBrick( " + bdo.getUniqueId() + ")" );
		String retval = null;
		
	    String ftpuploadfolder = obtainFTPUploadFolder();
	    File file = new File(ftpuploadfolder);
		
		// Lists the upload folder, which obtainFTPUploadFolder has already tried to create; plain
		// files in it, such as the freshly generated chart files, are filtered out below.
		File[] fileList = file.listFiles();
		List<File> fileListA = Arrays.asList(fileList);
		
		ArrayList<File> fileListB = new ArrayList<File>();
		
		for(int j = 0; j < fileListA.size(); j++)
		{  //<f> only add if it is a dir and name starts with the ids of the brick and the server
		   File aFile = fileListA.get(j); 
		   
		   // The prefix matches folders named by prepareTransferredDir. The separator after each
		   // id keeps ids that merely share a prefix apart: brick A1 looks for A1__S2__ and does
		   // not pick up a folder starting A12__S2__.
		   if(aFile.isDirectory() && aFile.getName().startsWith(bdo.getUniqueId() + "__" + targetServer.getUniqueId() + "__"))
		   {
		      fileListB.add(aFile);		   
		   }
		}   //</f>
		
		// The first entry after this sort is taken as the youngest folder; its bare name, not its
		// path, is returned, since callers join it to the upload folder themselves.
		Collections.sort(fileListB, new FileCreatedTimeStampNewestFirstComperator());
		
		if(fileListB.size() > 0)
		{
		   retval = fileListB.get(0).getName();	
		}
		else
		{
			retval = null;
		}
		logger.info("<--- lastCreatedFTPUploadFolderFortBrick( " + bdo.getUniqueId() + ") YOUGEST= " + retval);
		
		return retval;
	}    //</m>
	



	/**
	 * <f>
	 * @param le filesToTransfer <f>
	 * @return the file names without their paths <f>
	 */
	private ArrayList<String> cleanFileNamesToTransfer(ArrayList<String> filesToTransfer)
	{    //<m>
		 ArrayList<String> retval = new ArrayList<String>();
		
		 Iterator<String> filesToTransfer_it = filesToTransfer.iterator();
		 while(filesToTransfer_it.hasNext())
		 {   //<l>
			String nextFileName = filesToTransfer_it.next();
			
			// Splits on the separator and keeps the last token:
			// /data/ftp/custom_brickvalue_histo_X.js becomes custom_brickvalue_histo_X.js, and a
			// bare name such as data_histogram_X.json passes through unchanged.
			StringTokenizer st = new StringTokenizer(nextFileName, System.getProperty("file.separator"));
			   
			   String lastToken = "";
			   while(st.hasMoreTokens())
			   {   //<f>
				  lastToken = st.nextToken();
			   }   //</f>
			   retval.add(lastToken);
			   
			   // An empty entry, or one made only of separators, leaves lastToken empty and aborts
			   // the run with a RuntimeException.
			   if(lastToken.isEmpty()) throw new RuntimeException("ERROR: CANT EXTRACT FILE NAME FROm ABSOLUTE PATH OF FILE [" + nextFileName +"] - CHECK FILE SYSTEM LOCATION [" + obtainFTPUploadFolder() + "]");
			
			
			
		 }   //</l>
		return retval;
	}    //</m>
	
	/**
	 * Creates the snapshot folder for this run of the brick on this server and returns its path
	 * without a trailing separator, which is why callers add one before the file name.
	 */
	private String prepareTransferredDir(BricksDataObject publishBrick, FTPServerBrickListDataObject targetServer)
	{    //<m>
		 //NAME IS BUILD ON THE ID OF THE BRICK, __, THE ID OF THE SERVER, __ AND THEN THE TIME is UTC
		 
		 String ftpuploaddirroot = obtainFTPUploadFolder();
		 String ts = TimeStampProducer.createTimestampWithTimeZoneUTCForFileName();

		 // Example: brick B7, server S2 and timestamp T give the upload folder followed by
		 // B7__S2__T, the pattern lastCreatedFTPUploadFolderFortBrick searches for. The
		 // concatenation relies on obtainFTPUploadFolder ending with a separator.
		 String targetDir = ftpuploaddirroot + publishBrick.getUniqueId() + "__" + targetServer.getUniqueId() + "__" + ts;
		 
		 
		 
		 File f = new File(targetDir);
		 // mkdir creates only the last level, which is enough because obtainFTPUploadFolder has
		 // tried to create the upload folder itself; the path is returned whether or not creation
		 // worked.
		 if (!((f.exists()) && (f.isDirectory())))
		 {   //<f>
			try
			{   //<f>
			  f.mkdir();  
			}   //</f>
			catch(SecurityException se)
			{   //<n>
				logger.error("ERROR: CAN NOT CREATE UPLOADED DIR IN THE FTP UPLOAD FOLDER ["+ targetDir+"]");
			}   //</n>
		 }   //</f>
		return targetDir;//<m>
	}    //</m>


	/**
	 * Histogram files are made first because their names are handed on to prepChart. The result
	 * mixes bare names and absolute paths, which transferFilesToFTPServer strips to bare names
	 * before use.
	 */
	private ArrayList<String> createFilesIn(String directory, BricksDataPublishedOnFTPServer brickToPublish)
	{    //<m>
		 ArrayList<String> retVal = new ArrayList<String>();
		 
		 ArrayList<String> probHistoFiles = prepareHistogram(brickToPublish);
		 retVal.addAll(probHistoFiles);

		 // Appends the value data JSON file and the value chart script for this brick.
		 ArrayList<String> dataCharts = prepChart(brickToPublish, probHistoFiles);
		 retVal.addAll(dataCharts);
		 
		 
		return retVal;
	}    //</m>

	/**
	 * Writes the value JSON file and the value chart script and returns their names in that order,
	 * the JSON as a bare name and the script as an absolute path.
	 */
	private ArrayList<String> prepChart(BricksDataPublishedOnFTPServer brickToPublish, ArrayList<String> jsFileListWhen01)
	{   //<m>

		String brickuniqueId = brickToPublish.getUniqueId();
		 

		ArrayList<String> retVal = new ArrayList<String>();
		
		String jsonFile = createJsonFileBrickValue(brickToPublish);
		retVal.add(jsonFile);

		String jsFile = createJSFilesForBrickValueList(brickToPublish);
		retVal.add(jsFile);

		
		 String jsfilename = "<script src=\"js/custom_brickvalue_"+new IDGenerator().comformIDToJS(brickuniqueId)+".js\"></script>";

		 ArrayList<String> jsfilenames = new ArrayList<String>();
		 jsfilenames.add(jsfilename);
		 
		 
		 jsfilename = "<script src=\"js/custom_brickvalue_histo_"+new IDGenerator().comformIDToJS(brickuniqueId)+".js\"></script>";
		 jsfilenames.add(jsfilename);
		 
         jsfilename = "<script src=\"js/custom_brickvalue_probabilitydensity_"+new IDGenerator().comformIDToJS(brickuniqueId)+".js\"></script>";
		 jsfilenames.add(jsfilename); 
		 

         
         jsfilename = "<script src=\"js/custom_brickvalue_timeweight_"+new IDGenerator().comformIDToJS(brickuniqueId)+".js\"></script>";
		 jsfilenames.add(jsfilename);

         
         if(jsFileListWhen01 != null)
         {  //<f> we PRODUCE NOT ONLY ONE FILE
        	for(int ii = 0; ii < jsFileListWhen01.size(); ii++)
        	{  //<l>
        	   String filenameFromList = jsFileListWhen01.get(ii);
 			   jsfilename = "<script src=\"js/"+filenameFromList+"\"></script>";
 			   jsfilenames.add(jsfilename);          			 
        	}  //</l>
        	return retVal;
         }  //</f>
         else
         {  //<f>
        	return retVal; 
         }  //</f>
	}   //</m>
	
	/**
	 * Fills the value chart template for one brick and saves it as custom_brickvalue_ftp_ plus the
	 * converted id plus .js in the upload folder, returning the absolute path.
	 */
	private String createJSFilesForBrickValueList(BricksDataPublishedOnFTPServer brickToPublish)
	{  //<m> 
		 logger.info("---> FTPServerBatchImpl.createJSFilesForBrickValueList("+ brickToPublish + ")");	
		 
		 String prebrickid = brickToPublish.getUniqueId();
		 
		 // The converted id is used both inside the template and in the file name, so the script
		 // and its file name carry the same identifier.
		 String brickid = new IDGenerator().comformIDToJS(prebrickid);
		 
		 logger.info("---> ID used: ["+brickid+"] instead of ["+prebrickid+"]"); 	 
		 
		 // readJSTemplateFile throws when the template cannot be read, which ends the run.
		 String templatecontent = readJSTemplateFile(obtainJSDir()+"custom_brickvalue_ftp_template.js");
		 // String.replace substitutes every occurrence of the placeholder, not only the first.
		 String newcontent = templatecontent.replace("{IDTOREPLACE}", brickid);

		 
		 String jsonData = createJsonDataForBrickValue(brickToPublish);
		 // String.replace drops every occurrence of this literal pair from the JSON text, wherever
		 // it appears, before the text is placed into the template.
		 String jsonDataCleaned = jsonData.replace(",[null,null]", "");  //cleaning up the last data element
		 
		 
		 String newcontentwithjson = newcontent.replace("{DATA_BRICKVALUES_JSON}", jsonDataCleaned);
		 
		 String filepathandname = obtainFTPUploadFolder()+"custom_brickvalue_ftp_"+brickid+".js";
 		 saveNewJSFile(filepathandname, newcontentwithjson);
		 logger.info("<--- FTPServerBatchImpl.createJSFilesForBrickValueList("+ brickToPublish + ")");	 
		return filepathandname;
	}   //</m>




    /**
     * <f>
     * @param le brickToPublish <f>
     * @return String: the brick values serialized as JSON<f>
     */
	private String createJsonDataForBrickValue(
		    BricksDataPublishedOnFTPServer brickToPublish) {
    
		// Loads up to the configured number of values of the brick and returns them serialized as
		// JSON for embedding into the value chart script.
		logger.info("----> FTPServerBatchImpl.createJsonDataForBrickValue()");	
		
		String retval = "";
		
		String brickId = brickToPublish.getUniqueId(); 
		
		BricksValueFacade bvf = new BricksValueFacade();
	
		BricksFacade bf = new BricksFacade();
		
		BricksDataObject bdo = bf.findBrick(brickId);
		
		int length = 
				PropertiesFileReader.getInstance().getPropertyAsInt("jspvalues.jsonlastXBrickValues.listlength");
		logger.debug("CONFIG jspvalues.jsonlastXBrickValues.listlength= " + length + "\tdefault: 5000");			
		
		
		// At most length values are loaded; the configured length caps the size of the embedded
		// data.
		List<BricksValueDataObject> datatoplot = bvf.findBrickValueByBrickUniqueID(brickId, length);
		
		// For step-type bricks each change of reading gets an extra point, so the chart draws a
		// step instead of a slope. Lower indexes are treated as newer; walking from the end means
		// an insert at i only shifts entries already visited. Example, newest first: (t=1000, 1),
		// (t=0, 0); at i=1 the readings differ, so a copy of (t=0, 0) stamped 990 is inserted,
		// giving (1000, 1), (990, 0), (0, 0).
		if(bdo.getBricktype().equals("01"))
		{   //<l> append an identical copy  - just put the value by time stamp 10millis earlier than the next one
			for(int i = datatoplot.size() - 1; i > -1; i--)
			{   //<f>
				
				BricksValueDataObject older = datatoplot.get(i);
				
				if(i!=0)
				{  //<f>
				  
					BricksValueDataObject newer = datatoplot.get(i-1);
				  
					if(newer.getReadingvalue().compareTo(older.getReadingvalue())!=0)
					{
					   Timestamp nextts = newer.getCreatedtimestamp();
					   BricksValueDataObject inject = new BricksValueDataObject(older);
					   inject.setCreatedtimestamp(new java.sql.Timestamp(nextts.getTime()-10L));
					   datatoplot.add(i, inject);
					}
				}  //</f>
				
			}   //</f>
		}	//</l>
		
		List<JSONBrickValueDataTimeSeries> jsonformwewant = TransformDataToJasonFileFormat.transform(datatoplot, brickToPublish); 
	    // Date fields are written as MM-dd-yyyy; only the data, label and lines members are
	    // included, and class entries are excluded.
	    JSONSerializer serializer = new JSONSerializer().transform(new DateTransformer("MM-dd-yyyy"), Date.class);
	    String val = serializer.include("data").include("label").include("lines").exclude("*.class").serialize(jsonformwewant);
	    logger.debug(val);
	    
	    retval = val;
		
		
		logger.info("<---- FTPServerBatchImpl.createJsonDataForBrickValue()");
		return retval;
	}




	/**
	 * <f>
	 * @param le brickToPublish <f>
	 * @return String: the name of the written JSON file<f>
	 */
	public String createJsonFileBrickValue(
		    BricksDataPublishedOnFTPServer brickToPublish) {
    
		// Repeats the loading and step insertion of createJsonDataForBrickValue but writes the
		// JSON to data_brickvalues_ plus the brick id plus .json in the upload folder and returns
		// that bare name; the raw brick id is used here, not the converted one.
		logger.info("----> FTPServerBatchImpl.createJsonFileBrickValue()");
		
		String retval = "";
		
		String brickId = brickToPublish.getUniqueId(); 
		
		BricksValueFacade bvf = new BricksValueFacade();
	
		BricksFacade bf = new BricksFacade();
		
		BricksDataObject bdo = bf.findBrick(brickId);
		
		int length = 
				PropertiesFileReader.getInstance().getPropertyAsInt("jspvalues.jsonlastXBrickValues.listlength");
		logger.debug("CONFIG jspvalues.jsonlastXBrickValues.listlength= " + length + "\tdefault: 5000");			
		
		
		List<BricksValueDataObject> datatoplot = bvf.findBrickValueByBrickUniqueID(brickId, length);
		
		// Same step insertion as in createJsonDataForBrickValue; a change to one copy has to be
		// made in the other as well, or the JSON file and the embedded script data will differ.
		if(bdo.getBricktype().equals("01"))
		{   //<l> append an identical copy  - just put the value by time stamp 10millis earlier than the next one
			for(int i = datatoplot.size() - 1; i > -1; i--)
			{   //<f>
				
				BricksValueDataObject older = datatoplot.get(i);
				
				if(i!=0)
				{  //<f>
				  
					BricksValueDataObject newer = datatoplot.get(i-1);
				  
					if(newer.getReadingvalue().compareTo(older.getReadingvalue())!=0)
					{
					   Timestamp nextts = newer.getCreatedtimestamp();
					   BricksValueDataObject inject = new BricksValueDataObject(older);
					   inject.setCreatedtimestamp(new java.sql.Timestamp(nextts.getTime()-10L));
					   datatoplot.add(i, inject);
					}
				}  //</f>
				
			}   //</f>
		}	//</l>
		
		List<JSONBrickValueDataTimeSeries> jsonformwewant = TransformDataToJasonFileFormat.transform(datatoplot, bdo);
		
		
		
		
		
		// prepareFile opens the file for writing from the start, so the previous run's content is
		// replaced.
		BufferedWriter bw = prepareFile("data_brickvalues_"+brickId+".json");
	    retval = "data_brickvalues_"+brickId+".json";
	    
	    
	    JSONSerializer serializer = new JSONSerializer().transform(new DateTransformer("MM-dd-yyyy"), Date.class);
	    String val = serializer.include("data").include("label").include("lines").exclude("*.class").serialize(jsonformwewant);
	    logger.debug(val);
	    
	    // A write failure is turned into a RuntimeException that ends the whole run.
	    try {
           bw.write(val);
           bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("ERROR: CAN NOT WRITE FILE [" + retval + "]", e);
		}
		

		
		logger.info("<---- FTPServerBatchImpl.createJsonFileBrickValue()");
		return retval;
	}


	/**
	 * <f>
	 * @param jsFilename <f>
	 * @return String <f>
	 */
	private String generateKeyFromJSFileName(String jsFilename)
	{    //<m>
		 
		 // Recovers the key part of a time-weight script name: the text after the prefix, minus
		 // the .js suffix. The name must start with the prefix and end with a three-character
		 // suffix, since the cut uses the prefix length and not the found position. Example:
		 // custom_brickvalue_timeweight_ABC.js sets pos to 29 and returns ABC.
		 int pos = jsFilename.indexOf("custom_brickvalue_timeweight_");
		 String key = "";
		 
		 if(pos < 0) throw new RuntimeException("ERROR: JS FILE NAME [" + jsFilename  + "] SHOULD CONTAIN custom_brickvalue_timeweight_ AS THE TEMPLATE NAME FOR JS FILES THAT DO FREQUEnCY CAHRTS OR 01 BRICKS");
		
		 pos = ("custom_brickvalue_timeweight_").length();
		//without .js
		 key = jsFilename.substring(pos, jsFilename.length() - 3);
		 
		 
		return key;
	}    //</m>

	//////////////// THE DOC ROOT ===========
		protected boolean isPresentationWarDeployed()
		{   //<m>
			 // Returns true when the docroot property names an existing directory and false
			 // otherwise; a missing property throws instead.
			 boolean retval = false;
			 String docroot = null;
			 
			 docroot = PropertiesFileReader.getInstance().getProperty("docroot");
			 
			 if(docroot == null) 
			 {  //<f>
				logger.error("ERROR: docroot PROPERTY IS NOT CONFIGURED - IT IS NULL - CHECK FILE tmor.properties WITH PROPERTY docroot");
				throw new RuntimeException("ERROR: docroot PROPERTY IS NOT CONFIGURED - IT IS NULL - CHECK FILE tmor.properties  WITH PROPERTY docroot");
			 }  //</f>
			 
			 try
			 {  //<f>
				File file = new File(docroot);
				// isDirectory is false both for a missing path and for a plain file; an exception
				// from the check is caught and counted as not deployed.
				if (file.isDirectory())
				{
				   retval = true;	
				}
				
			 }  //</f>
			 catch(Exception ioe)
			 {  //<n>
				retval = false; 
			 }  //</n>
			 
			 return retval;
		}   //</m>


	/**
	 * Uploads one local file into the server's remote working directory under the file's bare
	 * name. Returns false when connecting or uploading fails, but throws for bad arguments or a
	 * missing user.
	 */
	private boolean sendFileToSFTPServer(String fileName, FTPServerBrickListDataObject targetServer)
	{    //<m>
		logger.info("---> sendFileToSFTPServer (" + fileName + ", " + targetServer +")");
		if(fileName == null || fileName.isEmpty())
		{
			throw new RuntimeException("ERROR: FTP FILETRANSFER NOT POSSIBLE - FILENAME Is EMPTY OR NULL");
		}

		if(targetServer == null)
		{
			throw new RuntimeException("ERROR: FTP FILETRANSFER NOT POSSIBLE - FTP SERVER Is NULL");
		}
		
		
		String SFTPHOST = targetServer.getServerip();
		int    SFTPPORT = targetServer.getPort();
		String SFTPUSER = targetServer.getUser();
		String SFTPPASS = targetServer.getPasswordNotEncrypted();
		String SFTPWORKINGDIR = targetServer.getPathtowriteto(); 
		
		try
		{   //<f>
			// Three outcomes: a non-empty IP is used as is after trimming; an empty IP together
			// with a missing URL throws in the middle branch; a null IP, or an empty IP with a
			// URL, reaches the last branch, which looks up the URL's host by DNS and uses its
			// address.
			if((targetServer.getServerip() != null) && (!targetServer.getServerip().isEmpty()))
			{    //first use the serverip from the DB
				
				SFTPHOST = targetServer.getServerip().trim();
				
				//we switched to use the IP address then we do NOT need the URL any more
			}
			else if( (targetServer.getServerip() != null) && ((!targetServer.getServerip().isEmpty()) || (targetServer.getServerurl() == null) || targetServer.getServerurl().isEmpty()) )
			{   //<f> not both variables are set
				if((targetServer.getServerip() == null) || targetServer.getServerip().isEmpty() || 
				   (targetServer.getServerurl() == null) || targetServer.getServerurl().isEmpty())
				{
					throw new RuntimeException("ERROR: FTP FILETRANSFER NOT POSSIBLE - FTP SERVER INFORMATION (IP ADDRESS OR URL) ARE NOT PROVIDED");
				}
				
				InetAddress address;
				// The URL must be one java.net.URL can parse, and only its host part is used; the
				// port still comes from getPort.
				address = InetAddress.getByName(new URL(targetServer.getServerurl()).getHost());
				SFTPHOST = address.getHostAddress();
				
				//URL AND IP SHOULD NOT DIFFER - write a warning if they do
				
				if(!SFTPHOST.equals(targetServer.getServerip().trim()))
				{
				   logger.warn("WARNING: FTP URL [" + targetServer.getServerurl() + "] POINTS TO IP ADDRESS [" 
				         + SFTPHOST + "] WHEREAS THE DB HOLDS AS IP ADDRESS [" + targetServer.getServerip() 
						+ "] FOR SERVER WITH ID [" + targetServer.getUniqueId() + "] - IP ADDRESS [" 
				         + SFTPHOST + "] DERIVED FROM URL IS USED. PLEASE CHECK THE DB ENTRY AND UPDATE THE IP ADDRESS.") ;

				   loggerFTP.warn("WARNING: FTP URL [" + targetServer.getServerurl() + "] POINTS TO IP ADDRESS [" 
				         + SFTPHOST + "] WHEREAS THE DB HOLDS AS IP ADDRESS [" + targetServer.getServerip() 
						+ "] FOR SERVER WITH ID [" + targetServer.getUniqueId() + "] - IP ADDRESS [" 
				         + SFTPHOST + "] DERIVED FROM URL IS USED. PLEASE CHECK THE DB ENTRY AND UPDATE THE IP ADDRESS.") ;

				}
			}   //</f>
			else // resolve the IP address from the url
			{    //<f>
				InetAddress address;
				address = InetAddress.getByName(new URL(targetServer.getServerurl()).getHost());
				SFTPHOST = address.getHostAddress();
			}    //</f>
			
		}   //</f>
		catch(UnknownHostException e)
		{
		   e.printStackTrace();	
		}
		catch(MalformedURLException e)
		{
		   e.printStackTrace();	
		}
		// A missing user throws rather than returning false, so it ends the whole run instead of
		// marking one file as failed.
		if(targetServer.getUser() == null || targetServer.getUser().isEmpty()) throw new RuntimeException("ERROR: FTP Transfer not possible - USER IS NULL OR EMPTY!!! - CHECK DB ENTRY [" + targetServer.getUniqueId() +"]");
		
		
		boolean isSuccess = false;
		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		FileInputStream fInputStream = null;
		System.out.println("preparing the host information for sftp.");
		try {
			JSch jsch = new JSch();
			// Host keys are read from the known_hosts file under the user's home, and only when
			// that file exists.
			File knownHosts = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ".ssh" + System.getProperty("file.separator") + "known_hosts");
			if(knownHosts.isFile())
			{
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			session = jsch.getSession(SFTPUSER, SFTPHOST, SFTPPORT);  
			session.setPassword(SFTPPASS);
			Properties config = new Properties();
			// With strict checking JSch refuses any host whose key is not already known, including
			// when no known_hosts file was loaded; that failure is caught below and yields false.
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			System.out.println("Host connected.");
			channel = session.openChannel("sftp");
			channel.connect();
			System.out.println("sftp channel opened and connected.");
			channelSftp = (ChannelSftp) channel;
			// Changes into the remote working directory so that the bare file name used in put
			// lands there; a missing remote directory fails here and yields false.
			channelSftp.cd(SFTPWORKINGDIR);

			File f = new File(fileName);
			fInputStream = new FileInputStream(f);
			channelSftp.put(fInputStream, f.getName());
			isSuccess = true;
			System.out.println("File transfered successfully to host.");
			
			 loggerFTP.info("SUCCESSFUL TRANSFER OF FILE [" + fileName + "] TO HOST [" + SFTPHOST + "] WITH USER ["+ SFTPUSER + "] TO REMOTE DIRECTORY [" + SFTPWORKINGDIR + "]");
			 logger.info("SUCCESSFUL TRANSFER OF FILE [" + fileName + "] TO HOST [" + SFTPHOST + "] WITH USER ["+ SFTPUSER + "] TO REMOTE DIRECTORY [" + SFTPWORKINGDIR + "]");
			
			
		} catch (Exception ex) {
			System.out.println("Exception found while tranfer the response.");
			
			loggerFTP.error(
					"FAILED TRANSFER OF FILE [" + fileName + "] TO HOST [" + SFTPHOST + "] WITH USER ["+ SFTPUSER + "] TO REMOTE DIRECTORY [" + SFTPWORKINGDIR + "] NOT SUCCESSFUL"
					,ex
					);
			logger.error(
					"FAILED TRANSFER OF FILE [" + fileName + "] TO HOST [" + SFTPHOST + "] WITH USER ["+ SFTPUSER + "] TO REMOTE DIRECTORY [" + SFTPWORKINGDIR + "] NOT SUCCESSFUL"
					,ex
					);
		} finally{
			// Resources are released in reverse order of opening; each is null-checked because the
			// failure may have happened before it was assigned.
			IOUtils.closeQuietly(fInputStream);
			if(channelSftp != null) channelSftp.exit();
			System.out.println("sftp Channel exited.");
			if(channel != null) channel.disconnect();
			System.out.println("Channel disconnected.");
			if(session != null) session.disconnect();
			System.out.println("Host Session disconnected.");
		}
		
		logger.info("<--- sendFileToSFTPServer (" + fileName + ", " + targetServer + ") isSuccessful= " + isSuccess);
		return isSuccess;



	}    //</m>



	/**
	 * Blocks the calling thread for the given time; an interruption is printed and swallowed, so
	 * the pause may end early.
	 */
	private static void sleep(long millis) 
	{   //<m>
	    logger.info("-----> sleep()");
		long start = System.currentTimeMillis();
		
		try 
		{ 
			Thread.sleep(millis); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		
		long end = System.currentTimeMillis();
		
		
		// Elapsed time in whole seconds, rounded down at scale 0: 5003 ms gives 5.
		BigDecimal res = new BigDecimal(end-start).divide(new BigDecimal(1000),RoundingMode.FLOOR);
		
		logger.info("<----- sleep() \tSLEPT = ["+res+"] s");
		
	}   //</m> 
	
	
    /**
     * <f>
     * @return String: absolute path <f>
     */
	 protected String obtainJSDir()
	{   //<m>
		// Reads the docroot property directly, so templates are taken from docroot/js even when
		// createFilesAndBulishToFTPServer has fallen back to the working directory. Example:
		// /var/www gives /var/www/js/ with a trailing separator.
		String docRoot = PropertiesFileReader.getInstance().getProperty("docroot"); 
		String jspath = docRoot+System.getProperty("file.separator")+"js"+System.getProperty("file.separator");
		return jspath;	
	}   //</m>
    

	    /**
	     * <f>
	     * @return String: absolute path <f>
	     */
		 protected String obtainFTPUploadFolder()
		{   //<m>
			logger.info("-----> obtainFTPUploadFolder()");
			String ftpuploaddir = PropertiesFileReader.getInstance().getProperty("ftpuploadroot");
	        
			// Ensures a trailing separator so callers can append a file or folder name directly:
			// /data/ftp becomes /data/ftp/, while /data/ftp/ stays as it is.
			if(ftpuploaddir != null && !ftpuploaddir.isEmpty()) 
			{
			   String lastChar = ftpuploaddir.substring(ftpuploaddir.length()-1, ftpuploaddir.length());
              
               if(!lastChar.equalsIgnoreCase(System.getProperty("file.separator")))
               {
            	   ftpuploaddir = ftpuploaddir+System.getProperty("file.separator");
				   
               }
			}   
			
			
			
			
			
			// Called many times per run; each call re-reads the property and tries to create the
			// folder if it is missing, and mkdir creates only the last level.
			File f = new File(ftpuploaddir);
			if (!((f.exists()) && (f.isDirectory())))
			{
				try
				{
					f.mkdir();
				}
				catch(SecurityException se){
					logger.error("ERROR: CAN NOT CREATE THE FTP UPLOAD FOLDER ["+ftpuploaddir+"]");
				}
			}
			
			
			
			logger.info("<----- obtainFTPUploadFolder() "+ftpuploaddir);
			return ftpuploaddir;
		}   //</m>
	
	
	
	
	

	/**
	 * Reads the template line by line and ends every line with a newline, so Windows line ends
	 * become plain newlines and the text gains a final newline. Read errors are printed; the check
	 * at the end then throws because no content was produced.
	 */
	protected String readJSTemplateFile(String filename)
	{   //<m>
		BufferedReader br = null;
		String everything = null;
		
		try {
		   br = new BufferedReader(new FileReader(filename));
		    StringBuilder sb = new StringBuilder();
		    String line = br.readLine();

		    while (line != null) {
		        sb.append(line);
		        sb.append("\n");
		        line = br.readLine();
		    }
		     everything = sb.toString();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
		    try {
				if (br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (everything == null) throw new RuntimeException("ERROR: JS TEMPLATE FILE [" + filename + "] CAN NOT BE READ - CHECK THE js FOLDER OF PROPERTY docroot");
		
	    return everything;
	}   //</m>
	
	/**
	 * Synchronized on the instance, so two threads writing through the same instance do not
	 * interleave; the old file is deleted first and the text written anew. Any write error becomes
	 * a RuntimeException.
	 */
	protected synchronized void saveNewJSFile(String filepathandname, String textToSave)
	{   //<m>
        File file = new File(filepathandname);
        file.delete();
		
		try
		{ 
			  BufferedWriter out = new BufferedWriter(new FileWriter(file));
		            out.write(textToSave);
		            out.close();
		} 
		catch (IOException e) 
		{
		  throw new RuntimeException("ERROR: CAN NOT WRITE FILE [" + filepathandname + "]", e);
		}
	}   //</m>
	
	/**
	 * Returns a writer on the named file in the upload folder, creating the file if needed; the
	 * caller must close it. On an exception the error is logged and null is returned.
	 */
	protected BufferedWriter prepareFile(String filename)
	{   //<m>
		
		logger.info("---> prepareFile("+filename+")");
		BufferedWriter bw = null;
		String ftpuploadfolder = null;
		try
		{   //<f>
			
			ftpuploadfolder = obtainFTPUploadFolder();
			logger.trace("prepareFile("+filename+") to: "+ftpuploadfolder+filename);
			File file = new File(ftpuploadfolder+filename);
			logger.info("does ["+ftpuploadfolder+filename+"] exist?");
			if(!file.exists()) 
			{   //<f>
				logger.info("["+ftpuploadfolder+filename+"] does not exist - we create it");
				file.createNewFile();
			}   //</f>
		
			// FileWriter without the append flag truncates the file, so a file left from an
			// earlier run is overwritten rather than extended.
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			bw = new BufferedWriter(fw);
			
		}   //</f>
		catch(IOException e)
		{
			logger.error("ERROR: SOME IO EXCPETION THROWN WHEN WRITING FILE [" + ftpuploadfolder+ filename + "] - IS THE TMOR_BATCH WAR DEPLOYED?", e);
			e.printStackTrace();
		}
		catch(Exception e)
		{
			logger.error("ERROR: SOMETHING ELSE WENT WRONG WHEN WRITING FILE [" + ftpuploadfolder+ filename + "] - IS THE TMOR_BATCH WAR DEPLOYED?", e);
			e.printStackTrace();
		}
		
		logger.info("<--- prepareFile("+filename+")");
		return bw;
	}   //</m>
	
	
	
	
	/**
	 * <f>
	 * @param le bvf: BricksValueFacade
	 * @param le bdo: BricksDataPublishedOnFTPServer <f>
	 * @return ArrayList<String> filenames of the JSON and JS script files  <f>
	 */
	private ArrayList<String> prepareHistogranForContinuousDataSets(BricksValueFacade bvf, BricksDataPublishedOnFTPServer bdo)
	{    //<m>
		// retVal also collects the two JSON file names that
		// createJsonFileHistogramProbDensityForContinuousData appends, so the result holds, in
		// order: histogram JSON name, density JSON name, histogram script path, density script
		// path.
		ArrayList<String> retVal = new ArrayList<String>();
         
		// HistogramCalculator computes the bins; mean and standard deviation are then set on its
		// result from BricksValueFacade.
		HistogramCalculator calcu = new HistogramCalculator(bdo);
		HistoGramWrapperDataObject histodata = calcu.calcHistogram();
		
		Double avg = bvf.calcAvgBrickValueByBrickUniqueIDImpl(bdo.getUniqueId());
		histodata.setMean(avg);
		
		BricksValueStdDevDataObject stddev = bvf.calculateStdDevOfBrickValuesForBrick(bdo.getUniqueId());
		histodata.setStddev(stddev.getStddev());
		
		
		List<String> jsondata = null;
		// the densitiy json is the 2nd entry, the count json the first
		jsondata = createJsonFileHistogramProbDensityForContinuousData(histodata, bdo , retVal);
		
        // Element 0 is the histogram JSON text itself, not a file name; it is embedded into the
        // histogram script.
        ArrayList<String> jsFileHisto = createJSFilesForBrickHistogramList(bdo.getUniqueId(), jsondata.get(0) );
        
        retVal.addAll(jsFileHisto);
        
        
        // Bin size as text, placed into the density template as the bar width.
        String barwidth = ""+calcu.getBinzise();
	    ArrayList<String> jsFileProb = createJSFilesForBrickProbDensity(bdo.getUniqueId(), histodata, barwidth, jsondata.get(1));  //the 0th is the count
        retVal.addAll(jsFileProb);
        
		return retVal;
	}    //</m>

	
	
	/**
	 * <f>
	 * @param le bvf: BricksValueFacade
	 * @param le bdo: BricksDataObject 
	 * @return ArrayList<String>: a list of filenames WHERE THE BEFORE CALCULATED HISTOGRAM DATA ARE STOREd <f>
	 */
	private ArrayList<String> prepareHistogranFor01DataSets(BricksValueFacade bvf, BricksDataObject bdo)
	{    //<m>
		// Builds one time-weighted density script per distinct reading value of a step-type brick
		// and returns the bare script names.
		ArrayList<String> retVal = new ArrayList<String>();
		
		long count = bvf.countBrickValueByBrickUniqueID(bdo.getUniqueId());
		
		Collection<BricksValueDataObject> data_l = null;
		
		// At most 1000 values are loaded: a count of 1000 or fewer loads them all, and anything
		// larger loads 1000 through the limited query.
		if(count < 1001)
		{
		   //load all data [BAD FOR MANY DATA]
		   data_l = bvf.findBrickValueByBrickUniqueID(bdo.getUniqueId());
		}
		else
		{
		   // laod data
		   data_l = bvf.findBrickValueByBrickUniqueID(bdo.getUniqueId(),1000);
		}	
		
	    if(data_l == null) throw new RuntimeException("ERROR: BRICKSDATAVALUES FRO BRICK [" + bdo.getUniqueId() + "] CAN NOT BE NULL");
	    
	    //At this stage we have to estimated how many different data VALUES we have - we might ONLY HAVE 0 and 1 (a lp like arrangement)
	    //or -1,0,1 upwards
	    
	    ArrayList<BricksValueStatistic01BucketDataObejct> buckets = new ArrayList<BricksValueStatistic01BucketDataObejct>();
        
	    // One bucket per distinct reading value, compared by intValue, so 0.7 and 0 fall into the
	    // same bucket.
	    Iterator<BricksValueDataObject> data_l_it = data_l.iterator();
        while(data_l_it.hasNext())
        {  //<l>
           BricksValueDataObject bvdo = data_l_it.next(); 
           boolean found = false;
           
           for(BricksValueStatistic01BucketDataObejct aBucket: buckets)
           {
        	  if(aBucket.getBucketReadingValue() == bvdo.getReadingvalue().intValue())
        	  {
        		found = true;
        		
        		break;
        	  }
           }
           //here we are outside the search for an equal bucket:
           if(!found)
           {
              BricksValueStatistic01BucketDataObejct newBucket = new BricksValueStatistic01BucketDataObejct(bvdo.getReadingvalue());	
              buckets.add(newBucket);
           }
       }  //</l>

	    //we do calculate over the buckets and do nto do it for each bucket
	   
	    
	    long nowTime = System.currentTimeMillis();
	    
	    // dataCount also becomes the total in the ratio written to each script, so it counts
	    // loaded values, not time spans.
	    int dataCount = data_l.size();
	    long nPointer = nowTime;
	    long mPointer = nowTime;
	    
	    
	    long betweenPointernm = 0;
	    
	    int bucketClass = -3;
	    
	    // The loop below needs the facade to have returned an ArrayList; any other collection type
	    // fails this cast. Lower indexes are treated as newer.
	    ArrayList<BricksValueDataObject> data_l_a = ((ArrayList<BricksValueDataObject>)data_l);
 	    // Assigns a time span to readings: index 0 gets the span from its timestamp to now, each
 	    // following reading its own timestamp minus the next one's, and at the second-to-last the
 	    // same span is also given to the last reading before the loop stops. Example, now 10000
 	    // with timestamps 9000 (1), 6000 (0), 2000 (1): bucket 1 gets 1000, then at n=1 bucket 0
 	    // gets 4000 and bucket 1 gets 4000 too. With only two readings the second gets no span.
 	    for(int n = 0; n < data_l_a.size(); n++)
	    {   
 	    	BricksValueDataObject bdvoN = data_l_a.get(n);
 	   
	    	if(n == 0)
	    	{
	    		logger.info("POS 1 COUNTER ["+n+"]\t" + "TOTAL DATACOUNT ["+dataCount+"]");
	    		nPointer = nowTime;
	    		mPointer = bdvoN.getCreatedtimestamp().getTime();
	    		betweenPointernm = nPointer - mPointer;
	    		bucketClass = bdvoN.getReadingvalue().intValue();
	    		
	    		//find corresponding bucket and add
	    		addTimeSpanToCorrespondingBucket(buckets, betweenPointernm, bucketClass);
	    		
	    		
	    	}
	    	else if ((dataCount - n) > 2)
	    	{  	
	    		logger.info("POS 2 COUNTER ["+n+"]\t" + "TOTAL DATACOUNT ["+dataCount+"]");
	    		nPointer = bdvoN.getCreatedtimestamp().getTime();
	    	
	    	    BricksValueDataObject bdvoM = data_l_a.get(n+1); 
	    		mPointer = bdvoM.getCreatedtimestamp().getTime();
	    		
	    		betweenPointernm = nPointer - mPointer;
	    		bucketClass = bdvoN.getReadingvalue().intValue();
	    		
	    		//find corresponding bucket and add
	    		addTimeSpanToCorrespondingBucket(buckets, betweenPointernm, bucketClass);
		    		
	    	}
	    	else if ((dataCount - n) == 2)
	    	{   logger.info("POS 3 COUNTER ["+n+"]\t" + "TOTAL DATACOUNT ["+dataCount+"]");
	    		nPointer = bdvoN.getCreatedtimestamp().getTime();
	    	
	    	    BricksValueDataObject bdvoM = data_l_a.get(n+1); 
	    		mPointer = bdvoM.getCreatedtimestamp().getTime();
	    		
	    		betweenPointernm = nPointer - mPointer;
	    		bucketClass = bdvoN.getReadingvalue().intValue();
	    		
	    		//find corresponding bucket and add
	    		addTimeSpanToCorrespondingBucket(buckets, betweenPointernm, bucketClass);
	    		
	    		//the last TWO
	    		addTimeSpanToCorrespondingBucket(buckets, betweenPointernm, bdvoM.getReadingvalue().intValue());
	    		
	    		break;
	    	}
	       
	    }
	    
	    // Logs each bucket with up to twenty of its spans.
	    printOutTimeWeightedStatistics(buckets);
		
	    
	    
	    //so we have data here - lets try to write the JSON/JS file to the append out dir
	   
	    for(int kk = 0; kk < buckets.size(); kk++)
	    {  //<f>
	    	BricksValueStatistic01BucketDataObejct aBucket = buckets.get(kk);

	        // The categories computed by the bucket are written as JSON, and that text is embedded
	        // into this bucket's own script.
	        String jsondata = createJsonFileHistogramProbDensityFor01Data(aBucket.calcCategories(), bdo);
		    String aBucketValueStr = "VAL_"+aBucket.getBucketReadingValue(); 
	        // The key part joins brick id and bucket value before conversion: brick B with value 1
	        // converts BVAL_1, and generateKeyFromJSFileName later recovers that converted part
	        // from this name.
	        String filename = "custom_brickvalue_timeweight_"+new IDGenerator().comformIDToJS(bdo.getUniqueId()+aBucketValueStr)+".js";  
	        
		    // categoryCount is the number of spans recorded in the bucket, passed beside the total
		    // number of loaded values.
		    createJSFilesForBrickTimeWeight(dataCount, aBucket.getBucketReadingValue(), bdo.getUniqueId(), aBucket.getTimespanList().size(), jsondata, filename);
	    	
	        // Bare name, resolved against the upload folder when transferred.
	        retVal.add(filename);
	    }  //</f>
		return retVal;
	}    //</m>






	/**
	 * <f>
	 * @param le prebrickid <f>
	 * @param le jsondata (replaces ${jsondata} in the template)<f> 
	 * @return ArrayList<String> how many JS files have been prodcued and where they are stored on the system  <f>
	 */
	private ArrayList<String> createJSFilesForBrickHistogramList(String prebrickid, String jsondata)
	{  //<m> 
		 // Fills the histogram template with the converted id and the histogram JSON text and
		 // saves it as custom_brickvalue_histo_ plus the converted id plus .js; returns a
		 // one-element list with the absolute path.
		 logger.info("---> FTPServerBatchImpl.createJSFilesForBrickHistogramList("+prebrickid+")");	
		 
		 String brickid = new IDGenerator().comformIDToJS(prebrickid);
		 ArrayList<String> retVal = new ArrayList<String>();

		 logger.info("---> ID used: ["+brickid+"] instead of ["+prebrickid+"]"); 
		 
		 String templatecontent = readJSTemplateFile(obtainJSDir()+"custom_brickvalue_histo_template.js");
		 String newcontent = templatecontent.replace("{IDTOREPLACE}", brickid);
		 
		 String jsoninit = newcontent.replace("${jsondata}",jsondata);
		 
		 String filepathandname = obtainFTPUploadFolder()+"custom_brickvalue_histo_"+brickid+".js";
		 saveNewJSFile(filepathandname, jsoninit);
		 retVal.add(filepathandname);
		 logger.info("<--- FTPServerBatchImpl.createJSFilesForBrickHistogramList("+prebrickid+")");	 
		
		 return retVal;
	}   //</m>



	private ArrayList<String> createJSFilesForBrickProbDensity(String prebrickid, HistoGramWrapperDataObject histodata, String barwidth, String jsondata)
	{  //<m>
		 // Fills the probability density template with the converted id, mean, standard deviation,
		 // maximum bin density, bin width and density JSON, then saves it as
		 // custom_brickvalue_probabilitydensity_ plus the converted id plus .js.
		 logger.info("---> FTPServerBatchImpl.createJSFilesForBrickProbDensity("+prebrickid+")");
		 
		 
		 String brickid = new IDGenerator().comformIDToJS(prebrickid);
		 ArrayList<String> retVal = new ArrayList<String>();
		 
		 logger.info("\tID used: ["+brickid+"] instead of ["+prebrickid+"]"); 
		 
		 String templatecontent = readJSTemplateFile(obtainJSDir()+"custom_brickvalue_probabilitydensity_template.js");
		 String newcontent = templatecontent.replace("{IDTOREPLACE}", brickid);
		 
		//avg, stddev, maxdensi, binsize, jsondata
		
		 //mean
		 String avg = String.format("%.2f%n", histodata.getMean());
		 // The %n added by format is stripped, and a comma from a locale with decimal commas
		 // becomes a dot so the value reads as a number in the script: 12.3456 gives 12.35, and
		 // under such a locale 12,35 is turned into 12.35.
		 avg = avg.replace("\r", "").replace("\n", "");
		 avg = avg.replace(",", ".");
		 
		 String newcontent_avg = newcontent.replace("${avg}", avg);
		 
		 //stddev
		 String stddev = String.format("%.2g%n", histodata.getStddev());
		 // %.2g keeps two significant digits and switches to exponent form for large values:
		 // 0.004567 gives 0.0046, while 1234.5 gives 1.2e+03.
		 stddev = stddev.replace("\r", "").replace("\n", "");
		 stddev = stddev.replace(",", ".");
		 
		 String newcontent_stddev = newcontent_avg.replace("${stddev}", stddev);
		 
		 //maxdensi & yaxis
		 String maxdensi_yaxis = String.format("%.2g%n", histodata.getMaxbincountdensity());
		 maxdensi_yaxis = maxdensi_yaxis.replace("\r", "").replace("\n", "");
		 maxdensi_yaxis = maxdensi_yaxis.replace(",", ".");
		 
		 
		 // The maximum bin density is formatted the same way; the bin width is inserted as given
		 // by the caller.
		 String newcontent_maxdensi = newcontent_stddev.replace("${maxdensi}", maxdensi_yaxis);
	     
		 //binsize
		 String newcontent_maxdensi2 = newcontent_maxdensi.replace("${binsize}",barwidth);
		 
		 
		 //${jsondata}
		 String newcontent_json = newcontent_maxdensi2.replace("${jsondata}",jsondata);
		 
		 String filepathandname = obtainFTPUploadFolder()+"custom_brickvalue_probabilitydensity_"+brickid+".js";
		 saveNewJSFile(filepathandname, newcontent_json);
		 retVal.add(filepathandname);
		 logger.info("<--- FTPServerBatchImpl.createJSFilesForBrickProbDensity("+prebrickid+")");	 
		
		 return retVal;
	}   //</m>


	
	 /* <f>
	 * 
	 * @param buckets
	 * @param betweenPointernm
	 * @param bucketClass
	 * <f>
	 */
	private void addTimeSpanToCorrespondingBucket(ArrayList<BricksValueStatistic01BucketDataObejct> buckets, long betweenPointernm, int bucketClass) 
   {    //<m>
		// Adds the span to the first bucket whose reading value equals bucketClass. Buckets were
		// built from the same readings with the same intValue rule, so a miss means the two passes
		// disagree, and the run is aborted.
		boolean foundB = false;
		for(BricksValueStatistic01BucketDataObejct aBucket: buckets)
		 {
			 	if(aBucket.getBucketReadingValue() == bucketClass)
			 	{
			 		foundB = true;
			 		aBucket.addTimeSpan(betweenPointernm, bucketClass);
			 		break;
			 	}
		}
		if(!foundB) throw new RuntimeException("ERROR: IT SEEMS WE MISSED BUCKET CLASS ["+bucketClass+"] WHEN SETTING UP THE BUCKETS");
	}    //</m>



	/**
	 * <f>
	 * @param le hgwdo
	 * @param le bdo
	 * @param le filenames
	 * @return List<String> of JSON Data.  [Index0] is the histogram json, [Index1] is the density json
	 * <f>
	 */
	private List<String> createJsonFileHistogramProbDensityForContinuousData(
			HistoGramWrapperDataObject hgwdo, 
			BricksDataObject bdo,
	        ArrayList<String> filenames
			)
	{    //<m>
        // Writes the histogram and density JSON files, appends their bare names to filenames, and
        // returns the two JSON texts for embedding.
        logger.info("----> FTPServerBatchImpl.createJsonFileHistogramProbDensityForContinuousData()");

        
        ArrayList<HistoGramDataObject> histodata = hgwdo.getDatapoints();
		
        ArrayList<String> retval_a = new ArrayList<String>();
        
        List<JSONHistgramDataObject> jsonformwewant = TransformDataToJasonFileFormat.transformHistoGram(histodata, bdo);
        //jsonDensity
		List<JSONHistgramDataObject> jsonDensity   = TransformDataToJasonFileFormat.transformHistoGramToDensity(histodata, bdo);
		
		// Example: for brick B the files are data_histogram_B.json and data_probdensity_B.json in
		// the upload folder, named with the raw id.
		String frequencyjson = writeJsonFile(bdo, jsonformwewant, "data_histogram_", filenames);
		
		String densityjson = writeJsonFile(bdo, jsonDensity, "data_probdensity_", filenames);
		
		
		//back to List
		retval_a.add(0,frequencyjson);  //histogram
		retval_a.add(1,densityjson);    //density

	    logger.info("<---- FTPServerBatchImpl.createJsonFileHistogramProbDensityForContinuousData()");
	    
	    

		return retval_a;
	}    //</m>


	/**
	 * 	// <m>writes the JSON data for the probDensity OR for the histo
	 * @param bdo
	 * @param jsonformwewant
	 * @param filename
	 * @param filenames
	 * @return the JSON string
	 */
	private String writeJsonFile(BricksDataObject bdo, List<JSONHistgramDataObject> jsonformwewant, String filename, ArrayList<String> filenames) 
	{ //<m>
		
		// Writes prefix plus raw brick id plus .json into the upload folder and returns the JSON
		// text, while the bare file name goes into the caller's list.
		BufferedWriter bw = prepareFile(filename+bdo.getUniqueId()+".json");

		filenames.add(filename+bdo.getUniqueId()+".json");
	    
	    JSONSerializer serializer = new JSONSerializer().transform(new DateTransformer("MM-dd-yyyy"), Date.class);
	    String val = serializer.include("data").include("label").include("lines").exclude("*.class").serialize(jsonformwewant);
	    
	    try {
        bw.write(val);
        bw.close();
	    } catch (IOException e) {
		e.printStackTrace();
		throw new RuntimeException("ERROR: CAN NOT WRITE FILE [" + filename + bdo.getUniqueId() + ".json]", e);
	    }
	    return val;
	} //</m>


	/**
	 * @param totalDatacount
	 * @param category
	 * @param prebrickid
	 * @param categoryCount
	 * @param jsondata
	 * @param targetFileName
	 */
	private void createJSFilesForBrickTimeWeight(int totalDatacount, int category, String prebrickid, int categoryCount, String jsondata, String targetFileName)
	{  //<m>
		 
		 logger.info("---> FTPServerBatchImpl.createJSFilesForBrickTimeWeight("+prebrickid+")");
		 
		 String brickid = new IDGenerator().comformIDToJS(prebrickid);
		 logger.info("\tID used: ["+brickid+"] instead of ["+prebrickid+"]"); 
		 
		 String templatecontent = readJSTemplateFile(obtainJSDir()+"custom_brickvalue_timeweight_template.js");
		 String newcontent = templatecontent.replace("{IDTOREPLACE}", brickid);
		
		 // Ratio of this bucket's span count to all loaded values, to seven significant digits;
		 // the total is not zero here because buckets exist only when values were loaded. Example:
		 // 3 of 7 gives 0.4285714.
		 BigDecimal res = new BigDecimal(categoryCount).divide(new BigDecimal(totalDatacount), MathContext.DECIMAL32);
		 
		 String ratioCatToTotalStr = formatNumberToRatio(res);
		 
		 // Each placeholder is replaced in turn on the output of the previous step.
		 String newcontent_category = newcontent.replace("${BucketCategory}",""+category);
		 String newcontent_catTotalCount = newcontent_category.replace("${TotalCount}",""+totalDatacount);
		 String newcontent_catTotCatCount = newcontent_catTotalCount.replace("${CategoryCount}", ""+categoryCount);
		 String newcontent_catTotCatCountRatio = newcontent_catTotCatCount.replace("${CategoryRatio}", ""+ratioCatToTotalStr);
         //${BrickKey}
		 
		 String brickKey = generateKeyFromJSFileName(targetFileName);
		 

		 // The brick key is the converted id-and-value part of the target name.
		 String newcontent_catTotCatCountRatioBK = newcontent_catTotCatCountRatio.replace("${BrickKey}", ""+brickKey);
		 
		 String newcontent_json = newcontent_catTotCatCountRatioBK.replace("${jsondata}",jsondata);

		 
		 // The caller supplies the bare target name, so the file lands directly in the upload
		 // folder.
		 String filepathandname = obtainFTPUploadFolder()+targetFileName;
		 saveNewJSFile(filepathandname, newcontent_json);
		 logger.info("<--- FTPServerBatchImpl.createJSFilesForBrickTimeWeight("+prebrickid+")");	 
		
		 
	}   //</m>


	/**
	 * <f>
	 * @param le res
	 * @return String
	 * <f>
	 */
	private String formatNumberToRatio(BigDecimal res)
	{    //<m>
		 // Truncates to four decimal places and prints exactly four: 0.4285714 gives 0.4285 and 1
		 // gives 1.0000. DecimalFormat uses the default locale, so the separator may be a comma.
		 res = res.setScale(4, RoundingMode.DOWN);
		 DecimalFormat df = new DecimalFormat();
		 df.setMaximumFractionDigits(4);
		 df.setMinimumFractionDigits(4);
		 df.setGroupingUsed(false);
		 
		 String ratioCatToTotalStr = df.format(res);	
		 
		return ratioCatToTotalStr;
	}    //</m>



	/**
	 * 
	 * @param histodata
	 * @param bdo
	 * @return JSON
	 */
	private String createJsonFileHistogramProbDensityFor01Data(ArrayList<HistoGramDataObject> histodata, BricksDataObject bdo)
	{    //<m>
		// Serializes the first element's data array of the transformed density to
		// data_timeweighted_probdensity_ plus the brick id plus .json and returns the JSON text.
		logger.info("----> FTPServerBatchImpl.createJsonFileHistogramProbDensityFor01Data()");

		
		String retval = "";
		
		
		//jsonDensity
		List<JSONSimpleHistgramDataObject> jsonDensity = TransformDataToJasonFileFormat.transformHistoGramToDensityBinLabelAsCategory(histodata, bdo);
		
	    
		// get(0) needs the transform to return at least one element; only that element's data
		// array is written.
		retval = writeJsonFile(jsonDensity.get(0).getData(), "data_timeweighted_probdensity_"+bdo.getUniqueId()+".json");
		
		
		
		logger.info("<---- FTPServerBatchImpl.createJsonFileHistogramProbDensityFor01Data()");
 		return retval; 
	}    //</m>

/**
 * Serializes a two-dimensional string array, writes it under the given name in the upload folder
 * and returns the JSON text; the name is used as given, and a write failure ends the run.
 */
private String writeJsonFile(String[][] cateroriesDataFrequencyDiagram, String filename) {
	BufferedWriter bw = prepareFile(filename);
	
	JSONSerializer serializer = new JSONSerializer().transform(new DateTransformer("MM-dd-yyyy"), Date.class);
    String val = serializer.include("lines").exclude("*.class").serialize(cateroriesDataFrequencyDiagram);
    logger.info("JSON SERIALIZER VAL= " + val);
    
    try {
       bw.write(val);
       bw.close();
	} catch (IOException e) {
		e.printStackTrace();
		throw new RuntimeException("ERROR: CAN NOT WRITE FILE [" + filename + "]", e);
	}
	return val;	
}

	/**
	 * <f>
	 * @param le buckets <f>
	 */
	private void printOutTimeWeightedStatistics(ArrayList<BricksValueStatistic01BucketDataObejct> buckets)
	{//<m> 

		Iterator<BricksValueStatistic01BucketDataObejct> data_l_it = buckets.iterator();
        while(data_l_it.hasNext())
        {   //<f>
       	  BricksValueStatistic01BucketDataObejct aBucket = data_l_it.next();
       	  logger.info(aBucket);
       	  
       	  // The cap of twenty keeps the log short for buckets with many spans.
       	  for(int i = 0; (i < aBucket.getTimespanList().size()) && (i < 20); i++)
       	  {
       		  logger.info("ELEMENT ["+i+"]\tVALUE ["+aBucket.getTimespanList().get(i)+"]" );
       	  }
       	  
       	  
        }   //</f>




	}//<m> 


	/**
	 * Chooses by brick type: type 01 gets one time-weighted script per reading value, any other
	 * type a frequency histogram and a probability density. The two conditions are complementary,
	 * so one branch runs and the returned list is not null.
	 */
	public ArrayList<String> prepareHistogram(BricksDataPublishedOnFTPServer brick)
	{    //<m>
		 logger.debug("---> prepareHistogram(" + brick + ")");

		 ArrayList<String> retVal = null;
         
		 
		 String brickId = brick.getUniqueId(); 
		 
		 BricksFacade bf = new BricksFacade();
		    BricksValueFacade bvf = new BricksValueFacade();
		    
	    BricksDataObject bdo = bf.findBrick(brickId);
	    
	    if(!(bdo.getBricktype()).equals("01"))
	    {  //<f> data is continuous
	    	   retVal = prepareHistogranForContinuousDataSets(bvf, brick);
	    }   //</f>
	    else if((bdo.getBricktype()).equals("01"))
	    {  //<f> 01 brick - do the time weighted histogram per reading value
	       retVal = prepareHistogranFor01DataSets(bvf, bdo);
	    }  //</f>
	    
	    logger.debug("<--- prepareHistogram(" + brick + ")");
	    return retVal;
	}    //</m>
	
	
   
	/**
	 * <f>
	 * deldirectory
	 * @param olderThan: might be 2d, 1w, 4D, 10H eg. interges >= 0
	 * @param directory <f>
	 * @return int: How many files were deleted <f>
	 */
	protected static int deleteFilesOlderThanFromDir(String olderThan, String directory)
	{    //<f>
	// Deletes entries in the directory last modified before now minus the given age. The age is a
	// whole count followed by a unit letter: w for weeks, d for days, h for hours, in either case.
	logger.info("---> deleteFilesOlderThanFromDir(" + olderThan +", "+directory+")");
	int retvalCountDel = 0;
	
	try
	{   //<f>
		
        int daysBack = 1;
        int multiplier = 1;
        int number = -1;
        long basehours = 24 * 60 * 60*1000;
        
		// The unit is found by searching the whole string, checking w before d before h; a value
		// without any of these letters throws.
		if(olderThan.contains("w") || olderThan.contains("W"))
		{
			multiplier = 7;
		}
		else if (olderThan.contains("d") || olderThan.contains("D"))
		{
			multiplier = 1;
		}
		else if (olderThan.contains("h") || olderThan.contains("H"))
		{
			basehours = 60 * 60*1000;
		}
		else
		{
			logger.error("ERROR: PARAMETER ["+olderThan +"] NOT SUPPORTED - EXPECTED IS 1d, 2D, 3w, 4W");
			throw new RuntimeException("PARAMETER [" + olderThan+"] h or H NOT SUPPORTED");
		}
		
		//get the number
	    try
	    {
		   // All but the last character must be the number: 2w gives 2, while d alone leaves an
		   // empty string and throws.
		   number = new Integer(olderThan.substring(0, olderThan.length() - 1));	
	    }
	    catch(NumberFormatException nfe)
	    {
		   logger.error("ERROR: PARAMETER ["+olderThan +"] NOT SUPPORTED - EXPECTED IS 1h, 1d, 2D, 3w, 4W", nfe);
		   throw new RuntimeException("ERROR: PARAMETER [" + olderThan+"] NOT SUPPORTED - EXPECTED IS 1d, 2D, 3w, 4W", nfe);
	    }
	    
	    if(number < 0) 
	    {
	    	logger.error("ERROR: PARAMETER ["+olderThan +"] CAN NOT BE NEGATIVE - EXPECTED IS 0h, 1h, 1d, 2D, 3w, 4W");
		    throw new RuntimeException("ERROR: PARAMETER [" + olderThan+"] CAN NOT BE NEGATIVE - EXPECTED IS 1d, 2D, 3w, 4W");
	    }
	   
		// Example: 2w gives multiplier 7 and number 2, so 14 units of one day; 10h keeps
		// multiplier 1 and sets the unit to one hour.
		daysBack = multiplier * number; //the number of units back, e.g. 2w -> 14d
	
	    
		long filecounter = 0;
		long purgeTime = 0;
		long delcounter = 0;
		
		
		
		final File dir = new File(directory);
		// A missing directory deletes nothing and the method returns 0.
		if (dir.exists())
		{   //<f>
		    final File[] listFiles = dir.listFiles();
		    filecounter = listFiles.length;
		    // int times long is computed in long, so large ages do not overflow int: 14 days is
		    // 1,209,600,000 ms. An age of 0 sets the cutoff to now, so every entry modified before
		    // this moment qualifies.
		    purgeTime = System.currentTimeMillis() - (daysBack  * basehours);
		    
		    for (final File listFile : listFiles)
		    {   //<l>
		        
		    	// Old directories, including snapshot folders, are removed with all their content
		    	// and are not counted; only plain files are counted.
		    	if (listFile.lastModified() < purgeTime) 
		        {   //<f>
		    		
		    		if(listFile.isDirectory())
		    		{   //<f>
		    			//old folders are deleted too
		    			FileUtils.deleteDirectory(listFile);
		    		}   //</f>
		    		else if(listFile.isFile())
		    		{    //<f>
		    		    boolean isDelSuccess = listFile.delete();
		            
		    		    delcounter++;
			    	    retvalCountDel++;
			    	    
			    	    if (!isDelSuccess)
		    		    {   //<f>
			    	        // delcounter, used in the log line, counts only deletions that
			    	        // succeeded.
			    	        delcounter--;	
		    		        logger.error("Unable to delete file: " + listFile);
		    		    }   //</f>
		    		}    //</f>
		    		
		    		
		        }   //</f>
		    	
		    }   //</l>
	    }   //</f>
		
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date deldate = new Date();
		deldate.setTime(purgeTime);
	    logger.info("DELETED ["+delcounter+"] FILES FROM TOTAL [" + filecounter +"] THAT WERE OLDER THAN [" + dateFormat.format(deldate) + "] ACCORDING TO PARAMETER [" + olderThan + "]");
	    
	}   //</f>
	catch(Exception ex)
	{    //<n>
         // Any error, including a bad age or a failed directory removal, is logged here and the
         // count reached so far is returned.
         logger.error("ERROR: ERROR WHILE DELETING FILES", ex);
	}    //</n>
	
	logger.info("<--- deleteFilesOlderThanFromDir(" + olderThan +", "+directory+") COUNT DELETED FILES= "+retvalCountDel);
	return retvalCountDel;
	}    //</f>


}   //</f>
