/*
 * Each constant matches one temp-file prefix in Constants.
 */
package hu.dalronor.common;

/**
 * Cloud storages a CV can be picked from.
 */
public enum StorageProvider {
	DROPBOX, GOOGLEDRIVE, BOXNET
}
