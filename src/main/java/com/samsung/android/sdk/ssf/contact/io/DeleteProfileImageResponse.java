/*
 * Result of deleting a profile image: object id, path, revision, type, timestamp and size, all
 * read-only through getters. timestamp and size are boxed Long values, so they are null when
 * absent, and unboxing them then throws.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class DeleteProfileImageResponse extends SsfResult {
	protected String oid;
	protected String path;
	protected String revision;
	protected String type;
	protected Long timestamp;
	protected Long size;
	public String getOid() {
		return oid;
	}
	public String getPath() {
		return path;
	}
	public String getRevision() {
		return revision;
	}
	public Long getSize() {
		return size;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public String getType() {
		return type;
	}
}
