/*
 * Receives one request's outcome: task id, body, error code, error text, status.
 */
package com.vallafen.service.httplibrary;

public interface HttpCallback {
    void handleNativeHttpResponseData(int taskId, String response, int errorType, String errorData, int responseCode);
}
