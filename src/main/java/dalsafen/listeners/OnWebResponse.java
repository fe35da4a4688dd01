/*
 * Callback contract that passes a response string together with an integer service-type code.
 */
package dalsafen.listeners;

public interface OnWebResponse {
        public void onWebResponse(String response, int serviceType);
    }
