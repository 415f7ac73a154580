/*
 * Lists bonded Bluetooth devices by name and builds a connected communicator for the one matching
 * a chosen name, remembering the last result in a static field.
 */
package org.zalnelix.robocityksorter.ev3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zalnelix.robocityksorter.SorterApp;

public class Ev3Util {
	/**
	 * Reset on every lookup, so it is null after a failed or unmatched lookup.
	 */
	private static Ev3Communicator currentEv3;
	
	public static List<String> getDevices(){
		List<String> devices = new ArrayList<>();
		
		for(BluetoothDevice bt : BluetoothAdapter.getDefaultAdapter().getBondedDevices()){
    		// a device without a name can't be chosen by name, and the spinner can't show it
    		if(bt.getName() != null) {
    			// Repeated names stay in the list; getDeviceByName then takes the first bonded
    			// match.
    			devices.add(bt.getName());
    		}
    	}
		
		return devices;
	}
	
	/**
	 * Returns null when no bonded device has this name or when connecting throws.
	 */
	public static Ev3Communicator getDeviceByName(String deviceName, Handler handler){
		currentEv3 = null;
		
		BluetoothDevice ev3 = null;
		
		for(BluetoothDevice bt : BluetoothAdapter.getDefaultAdapter().getBondedDevices()){
    		if(bt.getName() != null && bt.getName().equals(deviceName)) {
    			ev3 = bt;
    			break;
    		}
    	}
		
		if(ev3 == null){
			return null;
		}
		
        try {
            // The constructor connects, so this call blocks until the connection succeeds or
            // fails.
            currentEv3 = new Ev3CommunicatorImpl(ev3, SorterApp.getLogger(), handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return currentEv3;
	}
}
