/*
 * Loads every SFTP server, ordered by uniqueId, with its eagerly fetched bricks. It then fills
 * each server's transient publishedBricksList with one BricksDataPublishedOnFTPServer per brick,
 * in the bricks' uniqueId order.
 */
package com.tortario.serverside.hibernate.facade;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksDataPublishedOnFTPServer;
import com.jalmefen.util.global.dto.FTPServerBrickListDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the SFTP servers and the bricks published on them
 */
public class FTPServerFacade {

	public ArrayList<FTPServerBrickListDataObject> findAllFTPServersWihtTheirBricks() {
		ArrayList<FTPServerBrickListDataObject> retval = HibernateUtil.list("from FTPServerBrickListDataObject order by uniqueId", 0);
		Iterator<FTPServerBrickListDataObject> retval_it = retval.iterator();
		while (retval_it.hasNext()) {
			FTPServerBrickListDataObject server = retval_it.next();
			// A new list replaces any earlier one on every call, since the transient field is
			// never loaded from the database.
			ArrayList<BricksDataPublishedOnFTPServer> published = new ArrayList<BricksDataPublishedOnFTPServer>();
			Iterator<BricksDataObject> bricks_it = server.getBricks().iterator();
			while (bricks_it.hasNext()) {
				published.add(new BricksDataPublishedOnFTPServer(bricks_it.next()));
			}
			server.setPublishedBricksList(published);
		}
		return retval;
	}
}
