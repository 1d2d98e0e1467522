/*
 * Reads bricks through HibernateUtil: all of them, those whose pushpull is pull or push, one by
 * uniqueId, or one per distinct cron schedule. The list queries order by uniqueId, and
 * findDistinctCronSchedule relies on that order to choose which brick stands for a schedule.
 */
package com.tortario.serverside.hibernate.facade;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads the bricks from the database
 */
public class BricksFacade {

	private static Logger logger = Logger.getLogger(BricksFacade.class);

	public List<BricksDataObject> findAllBricks() {
		// Every unbounded list query in these facades passes 0 here, while
		// findBrickValueByBrickUniqueID passes its n in this place.
		List<BricksDataObject> retval = HibernateUtil.list("from BricksDataObject order by uniqueId", 0);
		return retval;
	}

	public List<BricksDataObject> findAllPullBricks() {
		List<BricksDataObject> retval = HibernateUtil.list("from BricksDataObject where pushpull = 'pull' order by uniqueId", 0);
		return retval;
	}

	public List<BricksDataObject> findAllPushBricks() {
		List<BricksDataObject> retval = HibernateUtil.list("from BricksDataObject where pushpull = 'push' order by uniqueId", 0);
		return retval;
	}

	public BricksDataObject findBrick(String uniqueId) {
		BricksDataObject retval = HibernateUtil.get(BricksDataObject.class, uniqueId);
		return retval;
	}

	// one brick for each distinct cron schedule
	public List<BricksDataObject> findDistinctCronSchedule() {
		logger.debug("----> BricksFacade.findDistinctCronSchedule()");
		ArrayList<BricksDataObject> retval = new ArrayList<BricksDataObject>();
		Set<String> seen = new HashSet<String>();
		Iterator<BricksDataObject> bricks_it = findAllBricks().iterator();
		while (bricks_it.hasNext()) {
			BricksDataObject brick = bricks_it.next();
			// HashSet.add returns true only the first time a schedule is seen, so the brick with
			// the lowest uniqueId is kept. For A and B on one schedule and C on another, the
			// result is A and C.
			if (seen.add(brick.getCronschedule())) {
				retval.add(brick);
			}
		}
		logger.debug("<---- BricksFacade.findDistinctCronSchedule() " + retval.size());
		return retval;
	}
}
