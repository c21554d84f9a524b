/*
 * Names the kinds of network events: version checks, downloads of offline data, configuration,
 * members, images and documents, posting of questions and ratings, token validation, and version
 * and global configuration calls.
 */
package net.caldetra.mea.constants;

public enum EEventType {

	//Downloads and Saving Data
	getOfflineDataVersion,
	getConfigVersion,
	getAppVersion,
	getMemberVersion,
	getConvention,
	downloadSingleImage,
	downloadSingleDocument,
	downloadConfigurationPictures,
	getOfflineData,
	getConfiguration,
	getAppV,
	getEventSurvey,
	getMembers,
	getWeather,
	getWOIPostFeed,
	//--------------

	//posting data
	postQuestion,
	postRating,
	//------------

	//Security / Session
	validateToken,
	//------------------

	//Evsw
	getVersions,
	globalConfig
	//----
}
