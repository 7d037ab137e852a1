/*
 * Stand-in for afinal's HttpHandler (afinal is served by no registry): the handle of a running
 * download, which stop() ends with onFailure(null, 0, "user stop download thread").
 */
package net.tsz.afinal.http;

public class HttpHandler {

	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
