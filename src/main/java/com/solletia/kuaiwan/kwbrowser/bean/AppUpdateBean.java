/*
 * Holds one update-check result: a release note, integer version numbers and download URLs for the
 * app, ion and rom parts, plus a directupdate value. The int fields are set from strings and
 * parsed on the way in. Each getter returns a plain int that stays 0 until a parse succeeds.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

public class AppUpdateBean {

	private String whats_new;
	private int app_version;
	private int ion_version;
	private int rom_version;
	private int directupdate;
	private String app_url;
	private String ion_url;
	private String rom_url;

	public String getWhats_new() {
		return whats_new;
	}

	public void setWhats_new(String whats_new) {
		this.whats_new = whats_new;
	}

	public int getApp_version() {
		return app_version;
	}

	/**
	 * A string that Integer.parseInt rejects, such as "12a", "" or null, only prints a stack trace
	 * and leaves the field at its previous value; "12" stores 12.
	 */
	public void setApp_version(String app_version) {
		try {
			this.app_version = Integer.parseInt(app_version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getIon_version() {
		return ion_version;
	}

	public void setIon_version(String ion_version) {
		try {
			this.ion_version = Integer.parseInt(ion_version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRom_version() {
		return rom_version;
	}

	public void setRom_version(String rom_version) {
		try {
			this.rom_version = Integer.parseInt(rom_version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDirectupdate() {
		return directupdate;
	}

	public void setDirectupdate(String directupdate) {
		try {
			this.directupdate = Integer.parseInt(directupdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public String getIon_url() {
		return ion_url;
	}

	public void setIon_url(String ion_url) {
		this.ion_url = ion_url;
	}

	public String getRom_url() {
		return rom_url;
	}

	public void setRom_url(String rom_url) {
		this.rom_url = rom_url;
	}

}
