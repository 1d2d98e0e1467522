/*
 * JPA entity for table brickshistory that holds one day's summary of a brick, as
 * DataHistoryProducer fills it. It keeps the count of values, the minimum, maximum and average,
 * keyed by a 22-character uniqueId. It points at the brick through a plain string column.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The history of one day of a brick: count, minimum, maximum and average of its values
 */
@Entity
@Table(name = "brickshistory")
public class BricksHistoryDataObject implements Serializable {
	private static final long serialVersionUID = 5920147381205536612L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	@Column(length = 22)
	private String brickuniqueId;
	/**
	 * java.sql.Date carries only the day; nothing here prevents two rows for the same brick and
	 * day.
	 */
	private Date historydate;
	/**
	 * A long, while DataHistoryProducer sets it from an int list size.
	 */
	private long countvalues;
	/**
	 * Precision 20 with scale 6 allows 14 digits before the point and 6 after, fewer decimals than
	 * an average like 3.333333333333333 carries.
	 */
	@Column(precision = 20, scale = 6)
	private BigDecimal minvalue;
	@Column(precision = 20, scale = 6)
	private BigDecimal maxvalue;
	@Column(precision = 20, scale = 6)
	private BigDecimal avgvalue;

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getBrickuniqueId() { return brickuniqueId; }
	public void setBrickuniqueId(String brickuniqueId) { this.brickuniqueId = brickuniqueId; }

	public Date getHistorydate() { return historydate; }
	public void setHistorydate(Date historydate) { this.historydate = historydate; }

	public long getCountvalues() { return countvalues; }
	public void setCountvalues(long countvalues) { this.countvalues = countvalues; }

	public BigDecimal getMinvalue() { return minvalue; }
	public void setMinvalue(BigDecimal minvalue) { this.minvalue = minvalue; }

	public BigDecimal getMaxvalue() { return maxvalue; }
	public void setMaxvalue(BigDecimal maxvalue) { this.maxvalue = maxvalue; }

	public BigDecimal getAvgvalue() { return avgvalue; }
	public void setAvgvalue(BigDecimal avgvalue) { this.avgvalue = avgvalue; }
}
