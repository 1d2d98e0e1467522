/*
 * Watches the directory named by the "filetrigger.dir" property and hands each newly created file,
 * with a freshly loaded list of all bricks, to FileMonitorSingleton. init resets a counter kept in
 * the JVM-wide system property "filecounter", caches all bricks in the servlet context under
 * "allbricks" and starts a recursive DefaultFileMonitor. The monitor calls back into
 * MyFileListener. A creation increments the counter, reloads the bricks and forwards the path, a
 * deletion decrements the counter, and a change is only logged. doGet only logs.
 */
package com.jalmefen.sensors.servlets.filetrigger;

import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.util.global.dto.BricksDataObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.apache.log4j.Logger;

public class FileEventServlet extends HttpServlet {


	private static final long serialVersionUID = 123452345L;
	/**
	 * Key of the system property that holds the file count as a decimal string; as a system
	 * property it is shared by all code in the same JVM.
	 */
	private static String CONST_FILECOUNTER = "filecounter";
	private static String CONST_ALL_BRICKS = "allbricks";
	
     

	/*
	 * Logging
	 * 
	 */
	private static Logger logger = Logger.getLogger(FileEventServlet.class);
	



	
	/**
	 * The counter must be set to "0" before the monitor starts, because the counter helpers parse
	 * the property and new Long(null) throws NumberFormatException.
	 */
	@Override
	public void init() throws ServletException {
		super.init();

		System.out.println("======> FileEventServlet.init()");
		
		// initialize filecounter[0]
		System.setProperty(CONST_FILECOUNTER, "0");
		
		// now at startup add all existing bricks to application context
		loadAllBricksToAppCtx();
		

		try {
			FileSystemManager fsManager;
			fsManager = VFS.getManager();

			FileObject listendir = null ;
			String listentodir = PropertiesFileReader.getInstance().getProperty("filetrigger.dir");

			System.out.println("      Listen to dir ["+listentodir+"] for filechanges - new brick values");
			// The configured value is passed unchanged to resolveFile; a missing property or an
			// unresolvable path ends up in the catch below.
			listendir = fsManager.resolveFile(listentodir);

			System.out.println("      Triggerfile directory is: "+listendir);
			
			// Once start is called, DefaultFileMonitor polls on its own thread, so the listener
			// callbacks run there and not on request threads.
			DefaultFileMonitor fm = new DefaultFileMonitor(new MyFileListener());
			fm.setRecursive(true);
			fm.addFile(listendir);
			fm.start();
					
			fm.setRecursive(true);

		} catch (Exception ex) {
			// Any failure here is printed and swallowed, so init still returns normally and the
			// servlet runs without file monitoring.
			ex.printStackTrace();
		}	
		
		System.out.println("<====== FileEventServlet.init()");
		
	}


	
	/**
	 * Handles GET only by logging; it writes no response body.
	 */
	protected synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

				logger.debug("Inside FileEventServlet...");
				
				



				logger.debug("Leaving FileEventServlet...");
				
			}//end doGet	

	/**
	 * Reads, parses, adds one and writes back the property, for example "3" becomes "4"; the
	 * property must hold a decimal long.
	 */
	private void fileCounterIncrement() {
		Long counter = new Long(0);

		System.out.println("- - -> fileCounterIncrement() "+this);
		
		String strcounter = System.getProperty(CONST_FILECOUNTER);
		 
		counter = new Long(strcounter);
		
		long incr = counter.longValue();
		incr += 1;
		System.setProperty(CONST_FILECOUNTER, new Long(incr).toString());
	
		System.out.println("<- - - fileCounterIncrement() "+this);
	}



	/**
	 * Same read-parse-write as the increment, with no lower bound, so "0" becomes "-1".
	 */
	private void fileCounterDecrement() {

		System.out.println("- - -> fileCounterDecrement() "+this);
		
		String strcounter = System.getProperty(CONST_FILECOUNTER);
		Long counter = new Long(strcounter);

		long incr = counter.longValue();
		
		incr -= 1;
		
		System.setProperty(CONST_FILECOUNTER, new Long(incr).toString());
		
		System.out.println("<- - - fileCounterDecrement() "+this);
		
		
	}



	private long fileCounterHowMuch() {
		String strcounter = System.getProperty(CONST_FILECOUNTER);
		Long counter = new Long(strcounter);
		return counter;
		
	}



	class MyFileListener implements FileListener {

		/**
		 * Increments first so the log line shows the updated count, then reloads the bricks so
		 * FileMonitorSingleton gets the current list for this file.
		 */
		public void fileCreated(FileChangeEvent fileChangeEvent) throws Exception {

			fileCounterIncrement();
			
			System.out.println(fileCounterHowMuch()+"\tCOUNTED: file created : "+fileChangeEvent.getFile().getName());
			String fn = transformFileNameToString(fileChangeEvent.getFile().getName());
			
		
			
			FileMonitorSingleton fileaccess = FileMonitorSingleton.getInstance();
			
			// reload all bricks and put them into the application context
			List<BricksDataObject> bricks = loadAllBricksToAppCtx();

			fileaccess.processFileAsDataPushEvent(fn, bricks);
		}



		public void fileDeleted(FileChangeEvent fileChangeEvent) throws Exception {

			fileCounterDecrement();
			System.out.println(fileCounterHowMuch()+"\tCOUNTED: file deleted : "+fileChangeEvent.getFile().getName());
		}

		public void fileChanged(FileChangeEvent fileChangeEvent) throws Exception {
			System.out.println(String.format("File [%s] changed event from [%s]", fileChangeEvent.getFile().getName(), this));
			
		}

	}




	private static String transformFileNameToString(FileName filename) {
		String retval ="";
		String fn = filename.toString();

		//file:///C:/temp/sensorconfigfiles/data_push.txt
		
		if (fn.contains("file:///")) {
			retval = fn.substring(7);
		}
		return retval;
	}



	/**
	 * Queries all bricks through BricksFacade, replaces the "allbricks" context attribute and
	 * returns that attribute as read back, so callers and the context see the same list.
	 */
	private List<BricksDataObject> loadAllBricksToAppCtx() {

		BricksFacade bf = new BricksFacade();
		List<BricksDataObject> allb = bf.findAllBricks();
		
		getServletContext().setAttribute(CONST_ALL_BRICKS, allb);
		
		List <BricksDataObject> retval = (List) getServletContext().getAttribute(CONST_ALL_BRICKS);
		
		
		return retval;
	}
	


}//eof
