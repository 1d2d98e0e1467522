/*
 * Maps one row of the bricksvalue table: a single reading of a brick, keyed by a 22-character
 * uniqueId and linked to its brick through brickuniqueId. BricksValueFacade stores these objects
 * and reads them back per brick, newest first by createdtimestamp.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One reading of a brick
 */
@Entity
@Table(name = "bricksvalue")
public class BricksValueDataObject implements Serializable {
	private static final long serialVersionUID = -3417716532245019841L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	// the uniqueId of the brick
	@Column(length = 22)
	private String brickuniqueId;
	/**
	 * Precision 20 with scale 6 allows at most 14 digits before the decimal point and 6 after it.
	 */
	@Column(precision = 20, scale = 6)
	private BigDecimal readingvalue;
	private Timestamp createdtimestamp;

	public BricksValueDataObject() {
		super();
	}

	/**
	 * Copies other field by field through the setters; the copy shares other's BigDecimal and
	 * Timestamp objects, so changing that Timestamp in place shows in both objects.
	 */
	public BricksValueDataObject(BricksValueDataObject other) {
		setUniqueId(other.getUniqueId());
		setBrickuniqueId(other.getBrickuniqueId());
		setReadingvalue(other.getReadingvalue());
		setCreatedtimestamp(other.getCreatedtimestamp());
	}

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getBrickuniqueId() { return brickuniqueId; }
	public void setBrickuniqueId(String brickuniqueId) { this.brickuniqueId = brickuniqueId; }

	public BigDecimal getReadingvalue() { return readingvalue; }
	public void setReadingvalue(BigDecimal readingvalue) { this.readingvalue = readingvalue; }

	public Timestamp getCreatedtimestamp() { return createdtimestamp; }
	public void setCreatedtimestamp(Timestamp createdtimestamp) { this.createdtimestamp = createdtimestamp; }
}
