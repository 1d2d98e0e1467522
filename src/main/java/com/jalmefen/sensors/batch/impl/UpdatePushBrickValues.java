/*
 * Runs the push-brick batch. The constructor reads bricks through BricksFacade into a list.
 * processBatchrequest walks that list and, for each active push brick that already has a stored
 * value, asks CreateJsonFileForDataPushEvent to write a two-hour window JSON file: the digital
 * variant for type "01" and the other variant for any other type. The number of files requested
 * comes back in a BatchRunResultDataObject tagged UPDATE_PUSH_BRICKVALUES. All database reads for
 * the brick list happen at construction, so a later run sees the bricks as they were then unless
 * setPushBricks replaces the list.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;
import com.jalmefen.sensors.filetrigger.CreateJsonFileForDataPushEvent;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdatePushBrickValues 
{
	/**
	 * List that processBatchrequest iterates; the constructor fills it and setPushBricks can
	 * replace it.
	 */
	private	List<BricksDataObject>	pushbricks	= new ArrayList<BricksDataObject>();
	
	public UpdatePushBrickValues()
	{
		List<BricksDataObject> res = loadAllBricksFromFacade();
		Iterator<BricksDataObject> res_it = res.iterator();
		while (res_it.hasNext())
		{
			BricksDataObject bdo = res_it.next();
			// The equals call is made on the brick's value, so every loaded brick needs a non-null
			// pushpull value.
			if (bdo.getPushpull().equals("push"))
			{
				pushbricks.add(bdo);				
			}
		}
		
		// Replaces the list just built with a second full load from the facade, so
		// processBatchrequest makes its own pushpull and status checks for each brick.
		this.setPushBricks(loadAllBricksFromFacade());
	}
	
	
	private List<BricksDataObject>	loadAllBricksFromFacade()
	{
		BricksFacade	bf	= new BricksFacade();
		List<BricksDataObject>	allb	= bf.findAllBricks();
		return allb;
	}
	
	
	public	BatchRunResultDataObject	processBatchrequest()
	{
		// Counts only bricks for which a file is requested; pull, out and inactive push bricks add
		// nothing, and so do push bricks with no stored value. Example: three active push bricks,
		// one of which has never reported, give a total of 2.
		int	runcounter = 0;
		Iterator<BricksDataObject> push_it = this.getPushBricks().iterator();
		while (push_it.hasNext())
		{
			BricksDataObject brick = push_it.next();
			if (brick.getPushpull().equals("pull"))
			{
				continue;
			}
			else if (brick.getPushpull().equals("push") && brick.getStatus() == -1)
			{
				continue;
			}
			else if (brick.getPushpull().equals("push") && brick.getStatus() == 0)
			{
				continue;
			}
			else if (brick.getPushpull().equals("push") && brick.getStatus() == 1)
			{
				BricksValueFacade bvf = new BricksValueFacade();
				// Null means the brick has no stored value yet; then no file is written and the
				// counter is unchanged.
				BricksValueDataObject bvdo = bvf.findLastBrickValueForBrick(brick.getUniqueId());
				if (bvdo != null)
				{
					// Type code "01" selects the digital file; every other type code gets the
					// non-digital data file.
					if (brick.getStatus() == 1 && brick.getBricktype().equals("01"))
					{					
						CreateJsonFileForDataPushEvent	pushit	= new CreateJsonFileForDataPushEvent();			
						pushit.create2HoursWindowPushDigitalDataJsonFile(brick);
						runcounter++;	
					}
					else if (brick.getStatus() == 1 && !brick.getBricktype().equals("01"))
					{
						CreateJsonFileForDataPushEvent	pushit	= new CreateJsonFileForDataPushEvent();			
						pushit.create2HoursWindowPushDataJsonFile(brick);
						runcounter++;
					}
					else if (brick.getStatus() == 0 || brick.getStatus() == -1)
					{
						// inactive bricks are skipped
					}
					else
					{
						throw new RuntimeException("ERROR: THIS BRICK WITH UID ["+brick.getUniqueId()+"] AND DESCRIPTION ["+brick.getUserdescription()+"] TYPE IS PUSH AND ACTIVE - BUT IT MUST BE EITHER ANALOG OR DIGITAL BUT IS ["+brick.getBricktype()+"]");
					}
				}			
				
			}
			else if (brick.getPushpull().equals("out"))
			{
				// nothing to do for out bricks
			}
			else
			{
				// Reached for any pushpull value other than pull, push or out, and also for a push
				// brick whose status is not -1, 0 or 1. The exception ends the whole run, so later
				// bricks are not handled and no result object is returned.
				throw new RuntimeException("ERROR: THIS BRICK WITH UID ["+brick.getUniqueId()+"] AND DESCRIPTION ["+brick.getUserdescription()+"] AND TYPE IS NOT PUSH NOR PULL BUT ["+brick.getPushpull()+"] WHICH IS NOT SUPPORTED YET - IMPLEMENT IT");		 			
			}
		}
		
		
		// The result carries the batch name constant, with the file count as its total.
		BatchRunResultDataObject	retval	= new BatchRunResultDataObject(BATCHNAMECONSTANTS.UPDATE_PUSH_BRICKVALUES);
		retval.setTotal(runcounter);
		return	retval;
	}


	public List<BricksDataObject> getPushBricks() {
		return pushbricks;
	}


	public void setPushBricks(List<BricksDataObject> bricks) {
		this.pushbricks = bricks;
	}
}
