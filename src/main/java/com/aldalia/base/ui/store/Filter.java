/*
 * Serializable pair of a branch id and its name, carried between activities in intent extras.
 */
package com.aldalia.base.ui.store;

import java.io.Serializable;

class Filter implements Serializable {

	public final int id;
	public final String name;

	Filter(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

}
