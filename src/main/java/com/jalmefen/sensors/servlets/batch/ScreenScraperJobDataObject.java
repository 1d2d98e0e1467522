/*
 * Holds the settings that go with one scheduled job: a cron expression and the job ID that
 * ProxyJob dispatches on. Other identifiers, a data source name and a creation timestamp sit
 * alongside them. It must be Serializable because it is stored in the Quartz job data map and cast
 * back from there when the job fires.
 */
package com.jalmefen.sensors.servlets.batch;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * DataObject, welches dem Quartz Job Objekt beigefuegt und bei einem Job-Fired 
 * ausgewertet wird.
 */
public class ScreenScraperJobDataObject implements Serializable {
    private static final long serialVersionUID = -559163621010879518L;
    private static Logger logger = Logger.getLogger(ScreenScraperJobDataObject.class);
    private String uniqueId = "";
    private String useruniqueId = "";
    /**
     * This is the default for every new instance unless the setter replaces it.
     */
    private String datasourcename = "REUTER_FX_RATES";
    private String jobUniqueID = "";
    /**
     * This stays null only until the single constructor sets it.
     */
    private String cronExpression;
    private Timestamp createdtimestamp = null;

    /**
     * 
     * @param cronExpression die Cron-Expression fuer das Scheduling
     * @param dataSourceUniqueID die Job-ID, anhand derer der Batch gewaehlt wird
     */
    public ScreenScraperJobDataObject(String cronExpression, String dataSourceUniqueID) {
        // The constructor stores dataSourceUniqueID as the job ID. That is the value ProxyJob
        // compares against the batch name constants.
        logger.debug("---> ScreenScraperJobDataObject.ScreenScraperJobDataObject(String cronExpression, String dataSourceUniqueID)");
        setCronExpression(cronExpression);
        setJobUniqueID(dataSourceUniqueID);
        logger.debug("<--- ScreenScraperJobDataObject.ScreenScraperJobDataObject(String cronExpression, String dataSourceUniqueID)");
    }



    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public String getUseruniqueId() { return useruniqueId; }
    public void setUseruniqueId(String useruniqueId) { this.useruniqueId = useruniqueId; }

    public String getDatasourcename() { return datasourcename; }
    public void setDatasourcename(String datasourcename) { this.datasourcename = datasourcename; }

    /**
     * ProxyJob calls this once per branch test. A null ID would fail at the first equals check
     * there.
     */
    public String getJobUniqueID() {
        return jobUniqueID;
    }
    public void setJobUniqueID(String jobUniqueID) {
        this.jobUniqueID = jobUniqueID;
    }

    public String getCronExpression() {
        return cronExpression;
    }
    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public Timestamp getCreatedtimestamp() { return createdtimestamp; }
    public void setCreatedtimestamp(Timestamp createdtimestamp) { this.createdtimestamp = createdtimestamp; }


}
