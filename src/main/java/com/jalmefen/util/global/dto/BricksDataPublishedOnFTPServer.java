/*
 * Copies every field of an existing brick into a new instance of this subclass through the
 * setters, so later changes to the source brick do not reach the copy. It adds no JPA annotations
 * of its own.
 */
package com.jalmefen.util.global.dto;

/**
 * A brick that is published on an FTP server
 */
public class BricksDataPublishedOnFTPServer extends BricksDataObject {
	private static final long serialVersionUID = -6318476526364930195L;

	public BricksDataPublishedOnFTPServer(BricksDataObject brick) {
		setUniqueId(brick.getUniqueId());
		setBrickuniqueid(brick.getBrickuniqueid());
		setBrickportid(brick.getBrickportid());
		setBricktype(brick.getBricktype());
		setPushpull(brick.getPushpull());
		setStatus(brick.getStatus());
		setCronschedule(brick.getCronschedule());
		setUserdescription(brick.getUserdescription());
	}
}
