package com.tortario.serverside.hibernate.facade;

import com.jalmefen.util.global.dto.BricksHistoryDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.util.ArrayList;

/**
 * Reads and stores the daily history of the bricks
 */
public class BricksHistoryFacade {

	// stores the history of a day of a brick, in place of one stored before for that day
	public void saveHistory(BricksHistoryDataObject history) {
		// Delete and insert share one transaction, so saving a day again leaves one row per brick
		// and day, never two.
		HibernateUtil.execute("delete from BricksHistoryDataObject where brickuniqueId = ?1 and historydate = ?2", new Object[] { history.getBrickuniqueId(), history.getHistorydate() }, history);
	}

	// the history of a brick, oldest day first
	public ArrayList<BricksHistoryDataObject> findHistoryByBrickUniqueID(String brickuniqueId) {
		// maxResults 0 returns every day of the brick.
		ArrayList<BricksHistoryDataObject> retval = HibernateUtil.list("from BricksHistoryDataObject where brickuniqueId = ?1 order by historydate", 0, brickuniqueId);
		return retval;
	}
}
