// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib.DAO;

import java.io.Serializable;

/**
 * Base of the Box data objects.
 */
public class DAO implements Serializable {
	private static final long serialVersionUID = 1L;
}
