/*
 * Maps the ftpserver table: the connection details of an SFTP server, the directory to write to,
 * and the bricks linked to it. The bricks are loaded eagerly with the server through the join
 * table nmftpserverbricks, ordered by uniqueId. FTPServerFacade then wraps each of them into
 * publishedBricksList, which is not persisted.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * An SFTP server and the bricks published on it
 */
@Entity
@Table(name = "ftpserver")
public class FTPServerBrickListDataObject implements Serializable {
	private static final long serialVersionUID = -7460127392915524836L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	private String serverip;
	private String serverurl;
	private int port;
	/**
	 * The field user is stored in the column username.
	 */
	@Column(name = "username")
	private String user;
	private String password;
	private String pathtowriteto;

	/**
	 * EAGER loads the bricks together with the server row. Each join row pairs ftpserveruniqueId
	 * with brickuniqueId, and the list follows the bricks' uniqueId order.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "nmftpserverbricks",
		joinColumns = @JoinColumn(name = "ftpserveruniqueId"),
		inverseJoinColumns = @JoinColumn(name = "brickuniqueId"))
	@OrderBy("uniqueId")
	private List<BricksDataObject> bricks = new ArrayList<BricksDataObject>();

	/**
	 * Transient, so it is neither read from nor written to the database; it stays empty until
	 * FTPServerFacade.findAllFTPServersWihtTheirBricks fills it.
	 */
	@Transient
	private ArrayList<BricksDataPublishedOnFTPServer> publishedBricksList = new ArrayList<BricksDataPublishedOnFTPServer>();

	@Override
	public String toString() {
		// Port and path are joined without a separator, so port 22 and path /out print as :22/out;
		// the password is left out.
		String retval = "FTPServer[" + uniqueId + " " + user + "@" + serverip + ":" + port + pathtowriteto + "]";
		return retval;
	}

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getServerip() { return serverip; }
	public void setServerip(String serverip) { this.serverip = serverip; }

	public String getServerurl() { return serverurl; }
	public void setServerurl(String serverurl) { this.serverurl = serverurl; }

	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }

	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }

	// the password is kept as it is given
	public String getPasswordNotEncrypted() { return password; }
	public void setPassword(String password) { this.password = password; }

	public String getPathtowriteto() { return pathtowriteto; }
	public void setPathtowriteto(String pathtowriteto) { this.pathtowriteto = pathtowriteto; }

	public List<BricksDataObject> getBricks() { return bricks; }
	public void setBricks(List<BricksDataObject> bricks) { this.bricks = bricks; }

	public ArrayList<BricksDataPublishedOnFTPServer> getPublishedBricksList() { return publishedBricksList; }
	public void setPublishedBricksList(ArrayList<BricksDataPublishedOnFTPServer> publishedBricksList) { this.publishedBricksList = publishedBricksList; }
}
