/*
 * Holds the version numbers and app update info from a version check, either globally or for one
 * convention. The constructor copies convention-only values just for the convention type and marks
 * them -1 or null otherwise.
 */
package net.caldetra.mea.model.RequestMapperObjects;

import android.support.annotation.Nullable;

public class VersionEntity {

	public enum eVersionsType {
		eGlobal,
		eConvention
	}

	private Long mChatUnixTS = null;
	private Long mUserDataUnixTS = null;
	private eVersionsType mType;
	private int mPerson;
	private int mOffline;
	private int mConfig;
	private String mAppVersion;
	private String mAppLink;
	private int mErrorCode;

	/**
	 * Private, so every instance must go through the full constructor.
	 */
	private VersionEntity(){

	}

	public VersionEntity(eVersionsType type, int person, int offline,int config, String app, String appLink,@Nullable Long chatTS, @Nullable Long userDataTS){
		mType = type;


		// Global results carry no person or offline data versions and no timestamps, so those stay
		// -1 and null.
		if (type.equals(eVersionsType.eConvention)) {
			mPerson = person;
			mOffline = offline;

			if(null != chatTS) {
				// Seconds become milliseconds: 1500000000 gives 1500000000000.
				mChatUnixTS = chatTS * 1000;
			}

			if (null != userDataTS) {
				mUserDataUnixTS = userDataTS * 1000;
			}
		} else {
			mPerson = -1;
			mOffline = -1;
		}

		mConfig = config;
		mAppVersion = app;
		mAppLink = appLink;
		// -1 until a caller sets an error through setErrorCode.
		mErrorCode = -1;
	}

	@Nullable
	public Long getUserDataUnixTS() {
		return mUserDataUnixTS;
	}

	public eVersionsType getType() {
		return mType;
	}

	public int getPersonVersion() {
		return mPerson;
	}
	public int getOfflineDataVersion() {
		return mOffline;
	}
	public int getConfigurationVersion() {
		return mConfig;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getAppLink() {
		return mAppLink;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Nullable
	public Long getChatUnixTS() {
		return mChatUnixTS;
	}
}
