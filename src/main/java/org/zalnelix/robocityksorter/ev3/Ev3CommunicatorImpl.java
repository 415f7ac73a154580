/*
 * Connects to a bonded Bluetooth device over an RFCOMM serial-port socket when constructed, then
 * reads it on one background thread created by the first startListening. Every read is hex-logged
 * and parsed as one framed message. While forwarding is on, the payload parsed as an integer is
 * posted as the what of a Handler message. stopListening only stops forwarding; the thread keeps
 * reading until the stream ends or a read fails, which closing the socket in finish brings about.
 */
package org.zalnelix.robocityksorter.ev3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.zalnelix.robocityksorter.util.Logger;

public class Ev3CommunicatorImpl implements Ev3Communicator {
	private Logger logger;

    private static final String TAG = "BT_EV3";

	private BluetoothDevice device;
	private BluetoothSocket socket;
	private EV3ReaderThread ev3ReaderThread;

	private Handler mHandler;

	/**
	 * Blocks in connect until the link is up; on failure the socket is closed before rethrowing,
	 * so no instance exists for a failed connection.
	 */
	public Ev3CommunicatorImpl(BluetoothDevice device, Logger logger, Handler handler) throws IOException {
		this.device = device;
		// standard UUID for SPP serial
		socket = device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		try {
			socket.connect();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		this.logger = logger;
		this.mHandler = handler;
	}

	public String getName(){
		return device.getName();
	}

	public void startListening(){
		// The thread is created and started once; later calls only turn forwarding back on.
		if(ev3ReaderThread == null){
            ev3ReaderThread = new EV3ReaderThread(socket);
			ev3ReaderThread.start();
        }
		ev3ReaderThread.startListening();
	}

	public void finish(){
		if(socket.isConnected()){
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "Socket close error:", e);
            }
        }
	}

	public void stopListening(){
		if(ev3ReaderThread != null){
			ev3ReaderThread.stopListening();
		}
	}

	private void addToLog(String logMsg){
        logger.add(logMsg);
    }

	private class EV3ReaderThread extends Thread {
		private InputStream mmInStream = null;
		/**
		 * Volatile because the caller's thread sets these flags while the reader thread polls
		 * them.
		 */
		private volatile boolean active;
		private volatile boolean sendData;

		/**
		 * If the stream can't be obtained, active stays false and run returns at once.
		 */
		public EV3ReaderThread(BluetoothSocket socket) {
			try {
				mmInStream = socket.getInputStream();
				active = true;
				sendData = false;
			} catch (IOException e) {
				Log.e(TAG, "Socket is not created", e);
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while(active){
				int bytes;
				try {
					// One read is taken as one whole message; read returns -1 once the brick closes
					// its side, which ends the loop for good.
					bytes = mmInStream.read(buffer);
					if(bytes < 0){
						active = false;
						continue;
					}
					String logData = " << " + getLogMsg(buffer, bytes);
					Log.i(TAG, logData);
					addToLog(logData);

					String msg = getDataFromMsg(buffer, bytes);
					// skip reads that are not a complete message
					if(msg == null){
						continue;
					}
					Log.i(TAG, msg);
					addToLog("result: " + msg);

					// Payloads read while forwarding is off are logged but dropped; a payload "3"
					// becomes what 3.
					if(sendData){
						int what;
						try {
							what = Integer.parseInt(msg.trim());
						} catch (NumberFormatException e) {
							Log.e(TAG, "Unexpected message content: " + msg, e);
							continue;
						}
						mHandler.obtainMessage(what).sendToTarget();
					}
				} catch (IOException e) {
					Log.e(TAG, "BT read error", e);
					active = false;
				}
			}
		}

		public void startListening(){
			sendData = true;
		}

		public void stopListening(){
			sendData = false;
		}
	}

	private String getLogMsg(byte[] data){
		return getLogMsg(data, data.length);
	}

	/**
	 * Hex-dumps the first size bytes, e.g. {0x0A, 0xFF} gives "0A FF " with a trailing space.
	 */
	private String getLogMsg(byte[] data, int size){
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < size; i++) {
			sb.append(String.format("%02X", data[i]));
			sb.append(" ");
		}

		return sb.toString();
	}

	/**
	 * Bytes 0–1 hold a little-endian count of the bytes after them, byte 6 a title length, and the
	 * two bytes after the title a value length; the value minus its last byte is returned.
	 * Example: title length 3 and value length 2 at bytes 10–11 need a 14-byte read (count 12),
	 * and only byte 12 is returned.
	 */
	private String getDataFromMsg(byte[] data, int size){
		if(size < 2 || size > data.length){
			return null;
		}
		int length = data[0] + (data[1] << 8);
		if(length+2 != size){
			return null;
		}
		if(size < 7){
			return null;
		}

		int titleSize = data[6];
		// The +9 bound keeps both value-length bytes inside the read.
		if(titleSize < 0 || titleSize + 9 > size){
			return null;
		}

		int infoSize = data[titleSize + 7] + (data[titleSize + 8] << 8) - 1;
		if(infoSize < 0 || infoSize > size - (titleSize + 9)){
			return null;
		}
		byte[] resBytes = new byte[infoSize];
		System.arraycopy(data, titleSize + 9, resBytes, 0, infoSize);

		return new String(resBytes);
	}
}
