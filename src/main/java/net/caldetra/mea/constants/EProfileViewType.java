/*
 * Four profile view scopes: global or convention, each either plain or as a profile view.
 */
package net.caldetra.mea.constants;

public enum  EProfileViewType {

	global,
	convention,
	profile_global,
	profile_convention

}
