package com.raldalix.alive.keep;

import java.io.Serializable;

/**
 * Set by the library's caller; KeepService keeps it across restarts and calls it on each start.
 */
public interface OnModuleListener extends Serializable {
	public void onAddModule();
}
