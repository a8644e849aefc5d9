/*
 * Serializable wrapper that lets a whole list of Filter objects go into an intent as one extra.
 */
package com.aldalia.base.ui.store;

import java.io.Serializable;
import java.util.List;

class FilterArray implements Serializable {

	public List<Filter> list;

	FilterArray(final List<Filter> list) {
		this.list = list;
	}

}
