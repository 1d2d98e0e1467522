/*
 * Drives brick calibration through two separate entry points. processCalibrationRequest walks
 * every running calibration and, for each of its bricks, writes a tab-separated readOW request
 * file into the configured to-brick directory through FileMonitorSingleton. It picks the
 * XBee-radio or base-station format by the length of the brick id. calculateEmptyCalibartionValues
 * takes the stored readings that still have no calibration value and groups them per running
 * calibration and per brick. It then lines up the k-th reading of every brick and, when those
 * readings lie within one minute, persists a common reference value on all of them: the average,
 * the median or one reference brick's reading.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.tortario.serverside.hibernate.facade.CalibrationFacade;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.servlets.batch.ScreenScraperJobDataObject;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.CalibrationDataBag;
import com.jalmefen.util.global.dto.CalibrationDataObject;
import com.jalmefen.util.global.dto.CalibrationValueDataBagByBrick;
import com.jalmefen.util.global.dto.CalibrationValueDataObject;
import com.jalmefen.util.global.dto.CalibrationValueDataObjectWithBrickID;
import com.jalmefen.util.global.dto.CalibrationValueUpdateObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 
 * This implementation handles the situation when a new calibration is started for a brick.
 * The calibration needs data
 * 
 */
public class CalibrationBatchImpl implements Serializable {
	private static final long serialVersionUID = 4908240188367884622L;

	private static Logger logger = Logger.getLogger(CalibrationBatchImpl.class);
	
	public CalibrationBatchImpl() {
		super();
	}
	
	/**
	 * Sends a read request to every brick of each running calibration
	 * 
	 * @param job
	 * @return the result of the batch run
	 */
	public BatchRunResultDataObject processCalibrationRequest(ScreenScraperJobDataObject job) {
		logger.info("----> CalibrationBatchImpl.processCalibrationRequest()");	
		
		CalibrationFacade cf = new CalibrationFacade();
		ArrayList<CalibrationDataBag> runList = cf.findAllRunningCalibrations();
		Iterator<CalibrationDataBag> runList_it = runList.iterator();
		while (runList_it.hasNext()) {
			CalibrationDataBag aBag = runList_it.next();
			ArrayList<BricksDataObject> brickListOfOneClibration = aBag.getBricks();
			
			queryBrickList(brickListOfOneClibration, aBag.getCalibration());		
		}
		// Only the batch name is set here; total, successful, failed and duration keep their
		// defaults of 0, so toString shows N/A for the time.
		BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.CALIBRATION_PULL_BRICKVALUES);
		logger.info("<---- CalibrationBatchImpl.processCalibrationRequest()");	

		return retval;
	}
	
	/**
	 * Processes bricks one at a time; an exception on one brick is caught and logged, so the
	 * remaining bricks still get their request files.
	 */
	private void queryBrickList(ArrayList<BricksDataObject> brickList, CalibrationDataObject cali) {
		// 1) now we have to get the brickportid to know the type of connection and with that information the query procedure is selected
		Iterator<BricksDataObject> brickList_it = brickList.iterator();
		while(brickList_it.hasNext()) {
			BricksDataObject brick = brickList_it.next();
			try {
				prepareXBeeCommand(brick, cali);
			} catch (Exception ire){
				ire.printStackTrace();	
				logger.error("ERROR WHILE PREP XBEE COMMAND: "+ire);
			}			
			try {
				// Pauses 100 ms after each brick, whether its request succeeded or not; an
				// interrupt is only printed and the loop goes on.
				Thread.sleep(100);
			} catch (InterruptedException ire){
				ire.printStackTrace();
			}
		}
	}
	
	/**
	 * get the information about the source of the data: the OI port or the OW port
	 * 
	 * @param brick
	 * @param cali
	 */
	private void prepareXBeeCommand(BricksDataObject brick, CalibrationDataObject cali) {
		logger.info("--> CalibrationBatchImpl.prepareXBeeCommand("+brick+")");
		// Only the exact port id OW leads to a request file; ids containing A or B are only
		// logged, and any other id throws, which queryBrickList catches. The OW check runs first
		// and A is tested before B, so an id containing both letters takes the A branch.
		if (brick.getBrickportid().equals("OW")) {
			//first check what kind of brick it is: an xbee radio or the base station, they have different syntax
			String brickidRaw = brick.getBrickuniqueid();
			// The id format is told apart purely by length, measured against the sample strings:
			// 33 characters (16-character XBee address, underscore, 16-character sensor address)
			// for a radio, 27 for the base station; any other length throws.
			if (brickidRaw.length() == "0013a200400a4a0a_28040F0105000017".length()) {
				writeRequestFileForXBeeRadio(brick, cali);
			} else if (brickidRaw.length() == "BASESTATION_28-00000460d5b1".length()) {
				writeRequestFileForBaseStation(brick, cali);
			} else {
				logger.error("ERROR: FORMAT OF THE BRICK NOT CORRECT - EXPECT SOMETHING LIKE 0013a200400a4a0a_28040F0105000017 OR BASESTATION_28-00000460d5b1 BUT IS ["+brickidRaw+"]");
				throw new RuntimeException("ERROR: THE BRICK ID SHOULD CONSIST OF XBEE ADDRESS + _ + OW SENSOR ADDRESS BUT IS: ["+brickidRaw+"] CHECK THE FORMAT OF THE ADDRESS");
			}
			
		} else if (brick.getBrickportid().contains("A")) {
			logger.debug("its a OI port");
		}	else if (brick.getBrickportid().contains("B")) {
			logger.debug("its an output port");
		} else {
			logger.error("ERROR: THE PORT TYPE ["+brick.getBrickportid()+"] IS NOT SUPPORTED - PROGRAM IT!!!");
			throw new RuntimeException("ERROR: THE PORT TYPE ["+brick.getBrickportid()+"] IS NOT SUPPORTED - PROGRAM IT!!!");
		}
		
		logger.info("<-- CalibrationBatchImpl.prepareXBeeCommand("+brick+")");
	}
	
	/**
	 * Builds and writes one base-station read request; since only the length routed the id here,
	 * the BASESTATION prefix is checked again before the fixed 12-character cut.
	 */
	private void writeRequestFileForBaseStation(BricksDataObject brick, CalibrationDataObject cali) {
		String filename = "CALIB_PULL_TASKID_"+cali.getUniqueId()+"__BRICKID_";
		String brickidRaw = brick.getBrickuniqueid();
		//from Brickid_raw to filename,selectedcommand, parameter:
		//BASESTATION_28-00000460d5b1
		
		if (!brickidRaw.startsWith("BASESTATION")) {
			logger.error("ERROR: IT SHOULD BE A REQUEST FOR THE BASESTATION BUT THE ADDRESS DOES NOT START WITH BASESTATION... CHECK THIS ["+brickidRaw+"]");
			throw new RuntimeException("ERROR: IT SHOULD BE A REQUEST FOR THE BASESTATION BUT THE ADDRESS DOES NOT START WITH BASESTATION... CHECK THIS ["+brickidRaw+"]");
		}
		
		String buid = "BASESTATION";
		String selectedcommand = "readOW";
		// Skips the 12 characters of BASESTATION_, so the parameter is the sensor address; for
		// BASESTATION_28-00000460d5b1 it is 28-00000460d5b1.
		String parameter = brickidRaw.substring(12, brickidRaw.length());
		
		String correlId = createCorrelationId();
		// Resulting name: CALIB_PULL_TASKID_<calibration
		// id>__BRICKID_BASESTATION__CORR_CALIBRATION_<correlation id>__<generated id>.txt.
		filename = filename+buid+"__CORR_CALIBRATION_"+correlId+"__"+new IDGenerator().getNewID()+".txt";
		
		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick");
		// The configured directory is joined by plain concatenation, so the property value has to
		// end with a path separator.
		pathfilename = pathfilename + filename;
		logger.debug("send command by writing file into  "+pathfilename);
		
		// The request timestamp is taken in the configured three-letter time zone and written in
		// Timestamp.toString form.
		Timestamp tsnow = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
		String tsnowstr = tsnow.toString();
		logger.debug("tsnowstr "+tsnowstr);
		
		// Line format: address, command, sensor address, correlation id and timestamp, separated
		// by tabs; the same correlation id also appears in the file name.
		String content = buid+"\t"+selectedcommand+"\t"+parameter+"\t"+correlId+"\t"+tsnowstr;
		FileMonitorSingleton fm = FileMonitorSingleton.getInstance();				
		fm.createFileAsEvent(pathfilename, content);
	}
	
	/**
	 * Each call creates a new IDGenerator and returns its correlation id; both request writers
	 * call it once per file.
	 */
	private String createCorrelationId() {
		String retval = new IDGenerator().createCorrelationID();
		return retval;
	}

	/**
	 * Builds the same request as for the base station, but the address field is the brick's XBee
	 * address from obtainXBeeAddress; no prefix check is made here.
	 */
	private void writeRequestFileForXBeeRadio(BricksDataObject brick, CalibrationDataObject cali) {
		String filename = "CALIB_PULL_TASKID_"+cali.getUniqueId()+"__BRICKID_";
		String brickidRaw = brick.getBrickuniqueid();
		
		// brick id: XBee address + "_" + OW sensor address, e.g. 0013a200400a4a0a_28040F0105000017
		// the sensor address starts at position 17
		
		String buid = brick.obtainXBeeAddress();
		String selectedcommand = "readOW";
		// Cuts from index 17, right after the 16-character address and the underscore; for
		// 0013a200400a4a0a_28040F0105000017 this yields 28040F0105000017.
		String parameter = brickidRaw.substring(17, brickidRaw.length());
		
		String correlId = createCorrelationId();
		filename = filename+buid+"__CORR_CALIBRATION_"+correlId+"__"+new IDGenerator().getNewID()+".txt";
		
		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick");
		pathfilename = pathfilename + filename;
		logger.debug("send command by writing file into  "+pathfilename);
		
		Timestamp tsnow = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
		String tsnowstr = tsnow.toString();
		logger.debug("tsnowstr "+tsnowstr);
		
		String content = buid+"\t"+selectedcommand+"\t"+parameter+"\t"+correlId+"\t"+tsnowstr;
		FileMonitorSingleton fm = FileMonitorSingleton.getInstance();				
		fm.createFileAsEvent(pathfilename, content);
	}
	
	/**
	 * Reads only stored data. The empty values are fetched once and passed to manipulateDataBags
	 * for every running calibration, which returns them grouped per brick of that calibration.
	 */
	public void calculateEmptyCalibartionValues() {
	 // 1) find empty values
		CalibrationFacade cf = new CalibrationFacade();
		ArrayList<CalibrationValueDataObject> calibValuesList = cf.findAllCalibrationValuesWithCalibrationValueNull();
		/* the calibration value objects are listed by the brick id.
		 * now it is important to cluster those calibration values into the time they are produces and the calibration task / id
		 *   so for every calbiriation_task there is a list of values
		 */
	// 2) find the calibrations that are still running
		ArrayList<CalibrationDataBag> runningCalis = cf.findAllRunningCalibrations();
	// 3) cluster the empty values by bricks and sort the bricks by ID, only the bricks of the running calibrations
		for (int i = 0; i < runningCalis.size(); i++) {
			ArrayList<CalibrationValueDataBagByBrick> valuesByBrick = cf.manipulateDataBags(runningCalis.get(i), calibValuesList);
			parseAndCalculateValuesINChronologicalOrder(valuesByBrick, runningCalis.get(i).getCalibration());
		}
	}
	
	/**
	 * Prints a per-brick row view for the log first, then the per-index view, which is the one
	 * that computes and persists values.
	 */
	private void parseAndCalculateValuesINChronologicalOrder(ArrayList<CalibrationValueDataBagByBrick> valuesByBrick, CalibrationDataObject c) {
		
		printOutCalibrationValuesHorizontally(valuesByBrick);
		printOutAndCalculateCalibrationValuesVertically(c, valuesByBrick);
	}

	/**
	 * Takes the first brick's list length as the number of sample rounds and, for round k, reads
	 * the k-th value of every brick, so all lists are expected in the same order and at least as
	 * long. Each value is tagged with its brick's unique id, which the reference-brick rule later
	 * matches.
	 */
	private void printOutAndCalculateCalibrationValuesVertically(CalibrationDataObject cali, ArrayList<CalibrationValueDataBagByBrick> valuesByBrick) {
		System.out.println("VERTICAL");
		//calculate the values
		for (int k = 0; k < valuesByBrick.get(0).getCalibrationValuesList().size(); k++) {
			String res = "["+k+"]\t";	
			//calculate max and min date. 
			//if diff is less than one minute, than calculate, else not
			//we take the time of the sample and remember the brick-id under the timestamp
			long timestampMax = 0L;
			long timestampMin = System.currentTimeMillis();
			ArrayList<CalibrationValueDataObjectWithBrickID>dataOfOneDataPoint = new ArrayList<CalibrationValueDataObjectWithBrickID>();
			
			for (int j = 0; j < valuesByBrick.size(); j++) {
				CalibrationValueDataObject cv = valuesByBrick.get(j).getCalibrationValuesList().get(k);
				dataOfOneDataPoint.add(new CalibrationValueDataObjectWithBrickID(cv, valuesByBrick.get(j).getBrick().getUniqueId()));
				if (cv.getCreatedtimestamp().getTime() > timestampMax) timestampMax = cv.getCreatedtimestamp().getTime();
				if (cv.getCreatedtimestamp().getTime() < timestampMin) timestampMin = cv.getCreatedtimestamp().getTime();
				res = res+"|"+cv.getNmbrickscalibrationuniqueId()+"\t"+cv.getReadingvalue()+"\t"+cv.getCreatedtimestamp()+"\t\t";
			}
			long timediffFirstLastSample = timestampMax-timestampMin;
			if (timediffFirstLastSample <= 60000L) {
				calculateCalibrationValueAndPersist(dataOfOneDataPoint, cali);
			}
			
			res = res+"TIME DIFF= "+timediffFirstLastSample;
			System.out.println(res);
		}
		
	}

	/**
	 * Reads the calibration's reference setting and hands it to the string overload.
	 */
	private void calculateCalibrationValueAndPersist(ArrayList<CalibrationValueDataObjectWithBrickID> dataOfOneTimePoint, CalibrationDataObject cali) {
		String reference = cali.getReference();
		calculateCalibrationValueAndPersist(dataOfOneTimePoint, reference);
	}

	/**
	 * The reference picks the rule: REF_AVERAGE or REF_MEDIAN, compared ignoring case, or else a
	 * string of IDGenerator.CONST_ID_LENGTH characters taken as a brick unique id; any other value
	 * updates nothing. In every branch all values of the time point get the same calibration
	 * value, each persisted by its own updateCalibrationValue call.
	 */
	private void calculateCalibrationValueAndPersist(ArrayList<CalibrationValueDataObjectWithBrickID> dataOfOneTimePoint, String ref) {
		CalibrationFacade cf = new CalibrationFacade();
		
		if (ref.equalsIgnoreCase(CalibrationDataObject.REF_AVERAGE)) {
			//calculate avg
			BigDecimal sum = new BigDecimal("0.0", MathContext.DECIMAL128);
			for (int j = 0; j < dataOfOneTimePoint.size(); j++) {
				CalibrationValueDataObjectWithBrickID ele = dataOfOneTimePoint.get(j);
				sum = sum.add(ele.getReadingvalue(), MathContext.DECIMAL128) ;
			}
			// Sum and quotient use DECIMAL128 (34 significant digits); readings 20.1, 20.3 and
			// 20.8 give 61.2 / 3 = 20.4.
			BigDecimal avg = sum.divide(new BigDecimal(dataOfOneTimePoint.size()), MathContext.DECIMAL128); 
			//set avr to all point and end the function
			for (int u = 0; u < dataOfOneTimePoint.size(); u++) {
				CalibrationValueDataObjectWithBrickID ele = dataOfOneTimePoint.get(u);	
				ele.setCalibrationvalue(avg);
				CalibrationValueUpdateObject cdvu = new CalibrationValueUpdateObject(ele);
				CalibrationValueDataObject cvdo = cf.updateCalibrationValue(cdvu);
				System.out.println("UPDATED AVG THE FOLLOWING CALIBRATION VALUE DATA OBJECT: "+cvdo);
			}
		} else if (ref.equalsIgnoreCase(CalibrationDataObject.REF_MEDIAN)) {
			BigDecimal refVal = null;
			//sort the main array to order it by reading
			ArrayList<CalibrationValueDataObjectWithBrickID> sortedData = new ArrayList<CalibrationValueDataObjectWithBrickID>();
			// Insertion sort by reading: each value goes before the first sorted value that is
			// strictly greater, otherwise at the end, so equal readings keep their arrival order.
			// Example: 21, 19, 20 becomes 19, 20, 21.
			for (int s = 0; s < dataOfOneTimePoint.size(); s++) {
				CalibrationValueDataObjectWithBrickID cvdo = dataOfOneTimePoint.get(s);
				
				if (sortedData.size() > 0) {
					boolean inserted = false;
					for (int is = 0; is < sortedData.size(); is++) {
						CalibrationValueDataObjectWithBrickID sorted = sortedData.get(is);
						if (sorted.getReadingvalue().compareTo(cvdo.getReadingvalue()) == 1) {
							sortedData.add(is, cvdo);
							inserted = true;
							break;
						}
					}
					if (inserted == false) {
						sortedData.add(cvdo);
					}
				} else {
					sortedData.add(cvdo);
				}
			}
			
			//check
			for (int jj = 0; jj < sortedData.size(); jj++) {
				CalibrationValueDataObjectWithBrickID sor = sortedData.get(jj);
				CalibrationValueDataObjectWithBrickID uso = dataOfOneTimePoint.get(jj);
				System.out.println("["+jj+"]\t"+" SORTED: "+sor+"\t\t"+"UNSORTED: "+uso);
			}
			
			//calculate even and uneven
			int sCount  = dataOfOneTimePoint.size();
			// An even count averages the two middle values: 19, 20, 21, 22 uses indexes 1 and 2,
			// giving (20 + 21) / 2 = 20.5. An odd count takes index (n-1)/2, so 19, 20, 21 gives
			// 20.
			if (sCount%2 ==0) {
				//even: average of the two middle values
				BigDecimal uVal = sortedData.get(((sCount/2)-1)).getReadingvalue();
				BigDecimal oVal = sortedData.get((sCount/2)).getReadingvalue();
				refVal = uVal.add(oVal, MathContext.DECIMAL128).divide(new BigDecimal("2"), MathContext.DECIMAL128);
			} else {
				refVal = sortedData.get(((sCount-1)/2)).getReadingvalue();
			}
			
			for (int u = 0; u < dataOfOneTimePoint.size(); u++) {
				CalibrationValueDataObjectWithBrickID ele = dataOfOneTimePoint.get(u);	
				ele.setCalibrationvalue(refVal);
				CalibrationValueUpdateObject cdvu = new CalibrationValueUpdateObject(ele);
				CalibrationValueDataObject cvdo = cf.updateCalibrationValue(cdvu);
				System.out.println("UPDATED AVG THE FOLLOWING CALIBRATION VALUE DATA OBJECT: "+cvdo);
			}
			
		} else if (ref.length() == IDGenerator.CONST_ID_LENGTH) {
			//find value with samples
			CalibrationValueDataObjectWithBrickID refSensor = null;
			// The first value whose brick id equals the reference is used; if the reference brick
			// has no value at this time point, nothing is updated.
			for (int h = 0; h < dataOfOneTimePoint.size(); h++) {
				if (dataOfOneTimePoint.get(h).getBrickId().equals(ref)) {
					refSensor = dataOfOneTimePoint.get(h);
					break;
				}
			}
			if (refSensor != null) {
				for (int j = 0; j < dataOfOneTimePoint.size(); j++) {
					CalibrationValueDataObjectWithBrickID obj = dataOfOneTimePoint.get(j);
					obj.setCalibrationvalue(refSensor.getReadingvalue());
					CalibrationValueUpdateObject cdvu = new CalibrationValueUpdateObject(obj);
					CalibrationValueDataObject cvdo = cf.updateCalibrationValue(cdvu);
					System.out.println("UPDATED REF THE FOLLOWING CALIBRATION VALUE DATA OBJECT: "+cvdo);
				}				
			}
		}
	}

	/**
	 * Prints one line per brick to standard output, listing each sample's
	 * getNmbrickscalibrationuniqueId result and reading; nothing is computed here.
	 */
	private void printOutCalibrationValuesHorizontally(ArrayList<CalibrationValueDataBagByBrick> listOfCalibrationValueList) {
		System.out.println("HORIZONTAL");
		for (int j = 0; j < listOfCalibrationValueList.size(); j++) {
			String res = "["+j+"]\t";
			for (int k = 0; k < listOfCalibrationValueList.get(j).getCalibrationValuesList().size(); k++) {
				CalibrationValueDataObject cv = listOfCalibrationValueList.get(j).getCalibrationValuesList().get(k);
				res = res+"|"+cv.getNmbrickscalibrationuniqueId()+"\t"+cv.getReadingvalue()+"\t\t";
			}
			System.out.println(res);
		}
	}
}
