/*
 * Operations the controller calls on each registered module.
 */
package com.rensanex.general.authority;

public interface IAuthorityModule {

	public boolean doAuthorization();
	
	public boolean cancelAuthorization();
	
	public boolean checkAuthorization();
	
}
