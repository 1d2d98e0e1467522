/*
 * Manual run: loads pull bricks from the database, then kicks the CGI URL for one fixed brick id.
 */
package com.jalmefen.sensors.batch.impl;

public class TestUpdatePullBricksValue 
{

	public TestUpdatePullBricksValue()
	{
		//empty
	}

	public static void main(String[] args) 
	{
		
		UpdatePullBrickValues np = new UpdatePullBrickValues();
		np.isKickBrickPortIDViaCGISuccessful("10000000001AM1_47");
		
		
	}
	

}
