/*
 * Describes one stored file by four strings, its path, suffix and two IDs, with a getter and
 * setter each and no checks.
 */
package com.lanrovio.highway.bean;

public class ImageList {
	private String FILE_PATH;
	private String MSG_ID;
	/**
	 * The suffix is kept apart from the path, and nothing here joins or compares them.
	 */
	private String FILE_SUFFIX;
	private String BUSI_ID;

	public String getFILE_PATH() {
		return FILE_PATH;
	}

	public void setFILE_PATH(String fILE_PATH) {
		FILE_PATH = fILE_PATH;
	}

	public String getMSG_ID() {
		return MSG_ID;
	}

	public void setMSG_ID(String mSG_ID) {
		MSG_ID = mSG_ID;
	}

	public String getFILE_SUFFIX() {
		return FILE_SUFFIX;
	}

	public void setFILE_SUFFIX(String fILE_SUFFIX) {
		FILE_SUFFIX = fILE_SUFFIX;
	}

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String bUSI_ID) {
		BUSI_ID = bUSI_ID;
	}

}
