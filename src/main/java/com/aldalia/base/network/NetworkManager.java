package com.aldalia.base.network;

import org.json.JSONObject;

/**
 * Holds the exception of the old query API that NetworkConnection reads.
 */
class NetworkManager {

    /**
     * err is the reply's ERR object, or null when the query failed before one was read.
     */
    static class NetworkManagerException extends Exception {
        final JSONObject err;

        NetworkManagerException() {
            this(null);
        }

        NetworkManagerException(JSONObject err) {
            // The exception's message is the ERR object as JSON text, or null when there is none.
            super(err != null ? err.toString() : null);
            this.err = err;
        }
    }
}
