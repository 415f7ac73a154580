/*
 * Contract for a device link: forward readings, close, report its name.
 */
package org.zalnelix.robocityksorter.ev3;

public interface Ev3Communicator {
	public void startListening();
	public void stopListening();
	public void finish();
	public String getName();
}
