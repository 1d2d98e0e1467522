package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.FileDescDataObject;
import com.jalmefen.util.global.dto.FileDescDataObjectCreatedTimeStampComparator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Deletes files older than one hour
 *
 */
public class CleanFromBrickFileDir 
 implements Serializable
{
	private static final long serialVersionUID = 498366963366775198L;

	private static Logger logger = Logger.getLogger(CleanFromBrickFileDir.class);

	
	/**
	 * constructor - empty
	 */
	public CleanFromBrickFileDir()
	{
		//empty
	}
	
	
	/**
	 * Lists the configured directory, sorts the entries and deletes every plain file whose
	 * timestamp is more than one hour old. The total is the number of files actually deleted. A
	 * file that fails to delete is only logged and is not counted.
	 */
	public BatchRunResultDataObject processBatchrequest()
	{
		logger.info("----> CleanFromBrickFileDir.processBatchrequest()");
		//read path to process out of batch config file
		String listentodir = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.frombrick");
		logger.info("\tListen to dir ["+listentodir+"] for filechanges - new brick values");

		ArrayList<FileDescDataObject> files = createFileListOfFolder(listentodir);
		orderFilesByCreatedtimeStamp(files);
		int filedelcounter = deleteFilesOlderThanOneHour(listentodir,files);

		BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.CLEAN_FROMBRICKS_FILEDIR);
		retval.setTotal(filedelcounter);
		logger.info("<---- CleanFromBrickFileDir.processBatchrequest() filedelcounter= "+filedelcounter);
		return retval;
	}
	
	/**
	 * Deletes files that are older than one hour
	 * @param listentodir
	 * @param files
	 * @return number of deleted files
	 */
	private int deleteFilesOlderThanOneHour(String listentodir,ArrayList<FileDescDataObject> files)
	{

		//create a timestamp that is one hour older
		Timestamp now =  TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
		// 60*60*1000L = 3,600,000 ms. The L keeps the arithmetic in long. Example: if now is
		// 10:30:00, the threshold is 09:30:00. A file stamped 09:29:59 is deleted; one stamped
		// exactly 09:30:00 is kept, because the test is strict less-than.
		long onehourago = now.getTime()-(60*60*1000L); //one hour in timestamp-notation
		
		//need to cleanup all files that are older than one hour
		int filedelcounter = 0;
		Iterator<FileDescDataObject> files_it = files.iterator();
		while (files_it.hasNext())
		{
		   FileDescDataObject fddo = files_it.next();
		   if (fddo.getTs()<onehourago)
		   {
			   try 
			   {
				   // A false result is turned into an IOException so both failure paths share the
				   // logging. The counter is then skipped, and the loop goes on with the next
				   // file.
				   if (!deleteFile(listentodir, fddo.getName())) throw new IOException("FILE NOT DELETED");
				   filedelcounter++;
			   } catch (IOException e) {
				logger.error("ERROR: CANT DELETE FILE WITh NAME ["+fddo.getName()+"] FROM DIRECTORY ["+listentodir+"]");
				e.printStackTrace();
			   }

		   }
		}
		return filedelcounter;
		
	}
	
	
	/**
	 * Collects name, size and last modification time of all plain files in the directory
	 * @param directory
	 * @return
	 */
	private ArrayList<FileDescDataObject> createFileListOfFolder(String directory)
	{
		File f = new File(directory);
		ArrayList<FileDescDataObject> fileinfolist = new ArrayList<FileDescDataObject>();
		// listFiles returns null when the path is not a directory or cannot be read. The empty
		// list then leads to a total of 0.
		File[] listed = f.listFiles();
		//directory missing or not readable
		if (listed == null)
		{
			return fileinfolist;
		}
		ArrayList<File> files = new ArrayList<File>(Arrays.asList(listed));
		Iterator<File> files_it = files.iterator();
		while (files_it.hasNext())
		{
		   File fi = files_it.next();
		   // Subdirectories are skipped, so they are never deleted.
		   if (fi.isFile())
		   {
			   FileDescDataObject ne = new FileDescDataObject();
			   ne.setName(fi.getName()); 
			   ne.setSize(fi.length());
			   // java.io.File exposes no creation time, so the last modification time stands in
			   // for it. lastModified returns 0 for a file that vanished after listing, and 0
			   // falls below any threshold.
			   ne.setCreatedtimestamp(fi.lastModified());
			   fileinfolist.add(ne);
		   }
			   
		}
		return fileinfolist;
	}
	

	/**
	 * Sorts the ListToSort by the creation timestamp
	 * @param listToSort
	 */
	private void orderFilesByCreatedtimeStamp(ArrayList<FileDescDataObject> listToSort) 
	{
	      //we need to pass a comparator object which determines how the list is sorted
	      Comparator<FileDescDataObject> byrules = new FileDescDataObjectCreatedTimeStampComparator();
	      // Sorts in place. The order only changes the sequence of deletions, not which files are
	      // deleted.
	      Collections.sort(listToSort,byrules);

	}

	
	
	/**
	 * The path is plain concatenation, so dir must end with a separator. For example, "/in/" +
	 * "a.txt" gives "/in/a.txt", but "/in" + "a.txt" gives "/ina.txt". File.delete reports failure
	 * by returning false, not by throwing.
	 */
	public boolean deleteFile(String dir, String name) throws IOException
	{
		boolean retval = true;
		String deletethis = dir+name;
		File file = new File(deletethis);
		retval = file.delete();
		return retval;
	}

	
	
}
