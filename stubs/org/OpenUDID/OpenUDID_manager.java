package org.OpenUDID;

import java.security.SecureRandom;

/** Replacement for the OpenUDID library, which no registry serves: one random id, kept. */
public class OpenUDID_manager {
	private static String openUDID = null;

	public static synchronized String getOpenUDID() {
		if (openUDID == null) {
			openUDID = String.format("%016x", new SecureRandom().nextLong());
		}
		return openUDID;
	}
}
