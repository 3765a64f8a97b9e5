/*
 * Receives the user's answer to the EULA dialog shown by Legal.show.
 */
package com.melvario.legal;

public interface ILegalCallback {

	public void accepted();

	public void declined();

}
