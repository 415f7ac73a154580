/*
 * Keeps the newest maxLines messages in arrival order, dropping the oldest first; getLog hands out
 * the live list rather than a copy.
 */
package org.zalnelix.robocityksorter.util;

import java.util.ArrayList;
import java.util.List;

public class Logger {
	private int maxLines;
	private List<String> log;

	public Logger(int maxLines){
		this.maxLines = maxLines;
		log = new ArrayList<>();
	}

	public List<String> getLog() {
		return log;
	}

	public void add(String logMsg){
		if(log.size() >= maxLines){
			log.remove(0);
		}
		log.add(logMsg);
	}
}
