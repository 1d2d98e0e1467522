/*
 * JPA entity for table bricks describing one sensor or port. The uniqueId is the primary key,
 * while brickuniqueid is the network address text that lookups such as the reading-file parser
 * match on. The other fields are plain columns without constraints, and obtainXBeeAddress derives
 * the radio address from brickuniqueid.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A brick: one sensor or port of the network, addressed by its brickuniqueid
 * (XBee address + _ + one-wire address, BASESTATION_ + one-wire address, or XBee address + _ + port)
 */
@Entity
@Table(name = "bricks")
public class BricksDataObject implements Serializable {
	private static final long serialVersionUID = 2358742331477562810L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	private String brickuniqueid;
	private String brickportid;
	private String bricktype;
	private String pushpull;
	private int status;
	private String cronschedule;
	private String userdescription;

	/**
	 * The no-argument constructor is what JPA needs to create rows; the copying subclass
	 * constructor calls it implicitly.
	 */
	public BricksDataObject() {
		super();
	}

	// the XBee address: the part of the brickuniqueid before the _
	public String obtainXBeeAddress() {
		// X1_28FF gives X1, and a BASESTATION_ id gives BASESTATION. An id without _ makes indexOf
		// return −1 and substring throw; a null brickuniqueid throws as well.
		String retval = brickuniqueid.substring(0, brickuniqueid.indexOf("_"));
		return retval;
	}

	@Override
	public String toString() {
		// cronschedule and userdescription are left out of this text.
		String retval = "BricksDataObject[" + uniqueId + " " + brickuniqueid + " " + brickportid + " " + bricktype + " " + pushpull + " " + status + "]";
		return retval;
	}

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getBrickuniqueid() { return brickuniqueid; }
	public void setBrickuniqueid(String brickuniqueid) { this.brickuniqueid = brickuniqueid; }

	public String getBrickportid() { return brickportid; }
	public void setBrickportid(String brickportid) { this.brickportid = brickportid; }

	public String getBricktype() { return bricktype; }
	public void setBricktype(String bricktype) { this.bricktype = bricktype; }

	public String getPushpull() { return pushpull; }
	public void setPushpull(String pushpull) { this.pushpull = pushpull; }

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public String getCronschedule() { return cronschedule; }
	public void setCronschedule(String cronschedule) { this.cronschedule = cronschedule; }

	public String getUserdescription() { return userdescription; }
	public void setUserdescription(String userdescription) { this.userdescription = userdescription; }
}
